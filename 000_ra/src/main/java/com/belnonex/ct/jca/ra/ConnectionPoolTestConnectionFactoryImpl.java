/*
 * Hands components a connection by asking the container's ConnectionManager to allocate one for
 * the managed connection factory that created this object. It also keeps the JNDI Reference the
 * container sets, so the factory can be bound and looked up.
 */
package com.belnonex.ct.jca.ra;

import com.belnonex.ct.jca.ra.api.ConnectionPoolTestConnection;

import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

/** The connection factory that the container binds under a resource's JNDI name. */
public class ConnectionPoolTestConnectionFactoryImpl
        implements ConnectionPoolTestNonValidatingConnectionFactory, Referenceable {

    private final ManagedConnectionFactory managedConnectionFactory;

    private final ConnectionManager connectionManager;

    private Reference reference;

    ConnectionPoolTestConnectionFactoryImpl(ManagedConnectionFactory managedConnectionFactory,
            ConnectionManager connectionManager) {
        this.managedConnectionFactory = managedConnectionFactory;
        this.connectionManager = connectionManager;
    }

    public ConnectionPoolTestConnection getConnection() throws ResourceException {
        // The request info is null, so the factory's matching sees every request alike. The cast
        // holds because the managed connection's getConnection returns a
        // ConnectionPoolTestConnectionImpl.
        return (ConnectionPoolTestConnection) connectionManager.allocateConnection(
                managedConnectionFactory, null);
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public Reference getReference() {
        return reference;
    }
}
