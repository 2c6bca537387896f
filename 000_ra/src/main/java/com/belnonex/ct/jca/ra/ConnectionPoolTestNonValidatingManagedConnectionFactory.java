package com.belnonex.ct.jca.ra;

import java.io.PrintWriter;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * A managed connection factory that the container can match connections with but not validate;
 * its subclass ConnectionPoolTestManagedConnectionFactory adds validation. Counters and settings
 * are JVM system properties whose keys start with the resource's JNDI name, which the pool hands
 * in through the ResourceName config property. They are read and written under the monitor of
 * System.class, as the EJB reads them.
 */
public class ConnectionPoolTestNonValidatingManagedConnectionFactory
        implements ManagedConnectionFactory {

    private static final String FAULT = "FaultConnection";

    private String resourceName;

    private transient PrintWriter logWriter;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /** Key of one of this factory's settings or counters. */
    String key(String name) {
        return resourceName + ".ConnectionPoolTestManagedConnectionFactory." + name;
    }

    static void increment(String key) {
        synchronized (System.class) {
            System.setProperty(key, String.valueOf(Long.parseLong(System.getProperty(key, "0")) + 1));
        }
    }

    public Object createConnectionFactory(ConnectionManager cm) {
        return new ConnectionPoolTestConnectionFactoryImpl(this, cm);
    }

    public Object createConnectionFactory() throws ResourceException {
        throw new NotSupportedException("Only a container-managed connection factory is supported");
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) {
        return new ConnectionPoolTestManagedConnection(this);
    }

    /** Connections carry no credentials, so any connection of this adapter matches. */
    public ManagedConnection matchManagedConnections(Set connections, Subject subject,
            ConnectionRequestInfo info) {
        detectFault(connections);
        for (Object connection : connections) {
            if (connection instanceof ConnectionPoolTestManagedConnection) {
                return (ManagedConnection) connection;
            }
        }
        return null;
    }

    /**
     * Returns the ValidationAction in force. A FaultConnection... action is a single fault: the
     * first check of connections that meets it has each of them signal a connection error before
     * anything else, and the action is spent.
     */
    String detectFault(Set connections) {
        String action;
        synchronized (System.class) {
            action = System.getProperty(key("ValidationAction"), "");
            if (action.startsWith(FAULT)) {
                System.setProperty(key("ValidationAction"), "");
            }
        }
        if (action.startsWith(FAULT)) {
            signalError(connections);
        }
        return action;
    }

    /** Has each of the managed connections tell the container that a connection error occurred. */
    static void signalError(Set connections) {
        for (Object connection : connections) {
            ((ConnectionPoolTestManagedConnection) connection).connectionErrorOccurred(null);
        }
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }
}
