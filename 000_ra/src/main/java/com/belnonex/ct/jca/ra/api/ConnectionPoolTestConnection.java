package com.belnonex.ct.jca.ra.api;

/**
 * A connection handle. close() gives the managed connection back to the pool; causeError() makes
 * the managed connection report a connection error to the container.
 */
public interface ConnectionPoolTestConnection {

    public void close();

    public void causeError();
}
