/*
 * Stands for one pooled connection. The factory creates it, the container registers listeners, and
 * getConnection hands out a new handle on each call. Handles call back connectionClosed or
 * connectionErrorOccurred, which build a ConnectionEvent and pass it to every listener. Creation,
 * destroy and cleanup each bump a system-property counter keyed by the factory's resource name.
 * Transactions, metadata and reassociation are refused with NotSupportedException.
 */
package com.belnonex.ct.jca.ra;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection to no real EIS. It counts its creation and the container's destroy() and
 * cleanup() calls, and tells the container's listeners when a handle is closed or an error
 * occurs.
 */
public class ConnectionPoolTestManagedConnection implements ManagedConnection {

    private final ConnectionPoolTestNonValidatingManagedConnectionFactory factory;

    // A listener removes itself while it handles an error, so events go to a snapshot.
    private final List<ConnectionEventListener> listeners =
            new CopyOnWriteArrayList<ConnectionEventListener>();

    private PrintWriter logWriter;

    ConnectionPoolTestManagedConnection(ConnectionPoolTestNonValidatingManagedConnectionFactory factory) {
        this.factory = factory;
        // Counted at construction, so the created counter rises once for each
        // createManagedConnection call of the factory.
        count("created");
    }

    private void count(String event) {
        // With resource name "eis/pool" and event "destroyed", the key is
        // "eis/pool.ConnectionPoolTestManagedConnection.destroyed". An unset key counts from "0",
        // so the first call stores "1".
        ConnectionPoolTestNonValidatingManagedConnectionFactory.increment(
                factory.getResourceName() + ".ConnectionPoolTestManagedConnection." + event);
    }

    public Object getConnection(Subject subject, ConnectionRequestInfo info) {
        // No handle is tracked, so several live handles may share this managed connection.
        return new ConnectionPoolTestConnectionImpl(this);
    }

    public void destroy() {
        count("destroyed");
    }

    public void cleanup() {
        count("cleanedup");
    }

    public void associateConnection(Object connection) throws ResourceException {
        // A handle cannot be moved to another managed connection, so the container must not try to
        // reassociate handles.
        throw new NotSupportedException("associateConnection");
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    void connectionClosed(Object handle) {
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        // The handle lets the container tell which handle was closed.
        event.setConnectionHandle(handle);
        for (ConnectionEventListener listener : listeners) {
            listener.connectionClosed(event);
        }
    }

    void connectionErrorOccurred(Object handle) {
        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED);
        event.setConnectionHandle(handle);
        // The factory's signalError also calls this with a null handle, and listeners still
        // receive that event.
        for (ConnectionEventListener listener : listeners) {
            listener.connectionErrorOccurred(event);
        }
    }

    public XAResource getXAResource() throws ResourceException {
        // Neither XA nor local transactions exist, so the adapter can run only without
        // transactions.
        throw new NotSupportedException("NoTransaction adapter");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        throw new NotSupportedException("NoTransaction adapter");
    }

    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("getMetaData");
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }
}
