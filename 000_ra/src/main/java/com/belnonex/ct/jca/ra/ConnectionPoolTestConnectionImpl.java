/*
 * Wraps one managed connection and forwards close() and causeError() to it. The managed connection
 * then tells the container's listeners, with this handle in the event, that the handle was closed
 * or failed.
 */
package com.belnonex.ct.jca.ra;

import com.belnonex.ct.jca.ra.api.ConnectionPoolTestConnection;

/** The connection handle that the container hands out for a managed connection. */
public class ConnectionPoolTestConnectionImpl implements ConnectionPoolTestConnection {

    private final ConnectionPoolTestManagedConnection managedConnection;

    ConnectionPoolTestConnectionImpl(ConnectionPoolTestManagedConnection managedConnection) {
        this.managedConnection = managedConnection;
    }

    public void close() {
        managedConnection.connectionClosed(this);
    }

    public void causeError() {
        managedConnection.connectionErrorOccurred(this);
    }
}
