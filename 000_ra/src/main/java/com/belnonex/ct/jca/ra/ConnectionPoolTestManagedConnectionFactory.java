package com.belnonex.ct.jca.ra;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ValidatingManagedConnectionFactory;

/**
 * The managed connection factory whose connections the container validates. ValidationAction
 * chooses the answer of getInvalidConnections: ReturnNull, ReturnEmptySet, ReturnResourceException,
 * or FaultConnection followed by ResourceException or SetSizeOne, where the connections first
 * signal a connection error. Without an action, the answer holds as many of the connections as
 * the invalidate setting still asks for, and each of them signals a connection error unless
 * InvokeConnectionErrorOccurred is false.
 */
public class ConnectionPoolTestManagedConnectionFactory
        extends ConnectionPoolTestNonValidatingManagedConnectionFactory
        implements ValidatingManagedConnectionFactory {

    public Set getInvalidConnections(Set connections) throws ResourceException {
        increment(key("GetInvalidConnMethodInvokeCount"));
        String action = detectFault(connections);
        if (action.endsWith("Null")) {
            return null;
        }
        if (action.endsWith("ResourceException")) {
            throw new ResourceException(action);
        }
        Set invalid = new HashSet();
        if (action.endsWith("EmptySet")) {
            return invalid;
        }
        Iterator it = connections.iterator();
        if (action.endsWith("SetSizeOne")) {
            if (it.hasNext()) {
                invalid.add(it.next());
            }
            return invalid;
        }
        boolean notify;
        synchronized (System.class) {
            int left = Integer.parseInt(System.getProperty(key("invalidate"), "0"));
            while (it.hasNext() && invalid.size() < left) {
                invalid.add(it.next());
            }
            if (!invalid.isEmpty()) {
                System.setProperty(key("invalidate"), String.valueOf(left - invalid.size()));
            }
            notify = !"false".equals(System.getProperty(key("InvokeConnectionErrorOccurred")));
        }
        if (notify) {
            signalError(invalid);
        }
        return invalid;
    }
}
