package com.belnonex.ct.jca.ra;

import com.belnonex.ct.jca.ra.api.ConnectionPoolTestConnectionFactory;

/**
 * The connection factory interface of the connection definition whose managed connection factory
 * does not validate. A pool names a connection definition by its interface, so this one needs its
 * own name; components still use it as a ConnectionPoolTestConnectionFactory.
 */
public interface ConnectionPoolTestNonValidatingConnectionFactory
        extends ConnectionPoolTestConnectionFactory {
}
