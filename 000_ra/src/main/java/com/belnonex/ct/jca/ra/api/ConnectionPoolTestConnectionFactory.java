package com.belnonex.ct.jca.ra.api;

import javax.resource.ResourceException;

/**
 * The connection factory that a component looks up by the resource's JNDI name. Each call asks the
 * container's pool for a connection, so a pool failure such as ResourceAllocationException reaches
 * the caller unchanged.
 */
public interface ConnectionPoolTestConnectionFactory {

    public ConnectionPoolTestConnection getConnection() throws ResourceException;
}
