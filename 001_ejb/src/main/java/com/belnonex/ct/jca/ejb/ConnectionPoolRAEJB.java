/*
 * Runs connection pool checks as public methods of a stateless session bean, each started by a
 * client call. A method looks up a connection factory under a JNDI name that also prefixes the JVM
 * system property keys holding its counters. It then requests a fixed number of connections, may
 * call causeError on the first handle or set control properties first, and compares the counters
 * with fixed expected values. The created, destroyed and cleaned-up counters are only read here. A
 * mismatch throws RuntimeException from an assert helper, after which most methods close held
 * handles, reset properties and rethrow.
 */
package com.belnonex.ct.jca.ejb;

import com.belnonex.ct.jca.ra.api.ConnectionPoolTestConnection;
import com.belnonex.ct.jca.ra.api.ConnectionPoolTestConnectionFactory;

import java.io.Serializable;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.resource.spi.ResourceAllocationException;

/**
 * Stateless suits this class because it has no instance fields. Every method works only on locals
 * and on JVM system properties, so any pooled instance the container picks for a call gives the
 * same result.
 */
@Stateless(mappedName = "ejb/ConnectionPoolRAEJB")
public class ConnectionPoolRAEJB implements ConnectionPoolRAEJBRemote,
        ConnectionPoolRAEJBLocal, Serializable {

    private static final String ERROR_MSG_PREFIX = "ERROR: ";

    /**
     * Builds the opening banner. Together with endTestMessage it brackets each test's log lines
     * between two markers that carry the test name.
     */
    private static String startTestMessage(String test) {
        return ("-------START TEST: --- " + test + " -----------------------------");
    }

    /**
     * Closing banner. Tests print it on the success path and also just before rethrowing on the
     * failure path, so a failed run is still bracketed in the log.
     */
    private static String endTestMessage(String test) {
        return ("-------END TEST: ----- " + test + " -----------------------------");
    }

    /**
     * All output, including the counter dumps and caught stack messages, goes to standard output
     * through this one method.
     */
    private static void log(String msg) {
        System.out.println(msg);
    }

    private static void logAndThrowError(String msg) throws Exception {
        System.out.println(ERROR_MSG_PREFIX + msg);
        throw new RuntimeException(ERROR_MSG_PREFIX + msg);
    }

    /**
     * Test Key : test001_ConnectionValidation_CnnValNo_OnAnyFailNo_EISNormal
     * Description of the test: Basic test: calls getConnection() once. 8 managed
     * connections are created and the invalid connection method invoke count stays at 0.
     */
    public void test001_ConnectionValidation_CnnValNo_OnAnyFailNo_EISNormal()
            throws Exception {

        // TEST_NAME only labels log lines. resourceName serves as the JNDI name looked up below
        // and as the prefix of every counter property the assert helpers read, so it must match
        // the resource configuration exactly.
        final String TEST_NAME =
                "test001_ConnectionValidation_CnnValNo_OnAnyFailNo_EISNormal";
        final String resourceName =
                "ConnectionPoolRA_cnnValNo_OnAnyFailNo_EISNormal";


        log(startTestMessage(TEST_NAME));

        // The lookup sits outside the try. A NamingException, or a ClassCastException from a
        // binding of another type, ends the method here with no end banner and nothing to close.
        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 1
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // The try covers both acquiring and asserting, so the catch below handles a failed
        // getConnection as well as a counter mismatch.
        try {
            // The array length alone decides how many connections are requested; here it is one.
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

            // One request with an expected creation count of 8 means this passes only if the pool
            // creates 8 managed connections on first use, not one per request. The value is the
            // created property for this resource name, parsed as a long.
            assertManagedConnectionCreateCount(resourceName, 8L);
            //When a connection from the pool is allocated to an application component, there is no check whether the connection is valid
            //so the count is still zero.
            assertInvalidConnectionMethodInvokeCount(resourceName, 0L);


            // Closing inside the try puts a throwing close under the same catch as the asserts.
            conn[0].close();
            // Nulling the slot marks the handle as done. Both cleanup loops treat a non-null slot
            // as still open, so without this line the same handle would be closed a second time.
            conn[0] = null;
            log(TEST_NAME + ": Closed connection #1");

        } catch (Throwable e) {

            // Any Throwable lands here, whether from getConnection or from an assert helper. Slots
            // filled before the failure are non-null and get closed; unfilled slots are skipped.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            // The end banner is written before rethrowing, so the failed run's log is still closed
            // off.
            log(endTestMessage(TEST_NAME));

            // Rethrows the caught failure to the client after cleanup. This method resets no
            // property on either path.
            throw e;
        }

        //Closing remaining connections 
        for (int i = 0; i < conn.length; i++) {
            // On the normal path conn[0] was already closed and nulled inside the try, so this
            // loop finds nothing open.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        log(endTestMessage(TEST_NAME));
    }

    /**
     * Test Key : test002_ConnectionValidation_CnnValNo_OnAnyFailNo_EISFailure 
     * Description of the test: Basic test, cause an error on one of the connections 
     * from the pool: calls getConnection() twice using same thread; one managed 
     * connection is destroyed and the invalid connection method invoke count stays at 0.
     */
    public void test002_ConnectionValidation_CnnValNo_OnAnyFailNo_EISFailure()
            throws Exception {

        // Same skeleton as test001, but with two concurrent handles and an error raised on one of
        // them after both exist.
        final String TEST_NAME =
                "test002_ConnectionValidation_CnnValNo_OnAnyFailNo_EISFailure";
        // The counters under this name are separate from test001's, because every counter key
        // begins with the resource name.
        final String resourceName =
                "ConnectionPoolRA_cnnValNo_OnAnyFailNo_EISFailure";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 2
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[2];
        // Both connections are obtained before any error is raised. Compare test004 and test006,
        // which raise it between the two requests.
        try {
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

            // Two creations for two requests, against 8 for a single request in test001. For this
            // resource the pool is expected to create managed connections one per request.
            assertManagedConnectionCreateCount(resourceName, 2L);
            // causeError runs on the first handle after both are held. The destroy check on the
            // next line follows with no wait, so it passes only if the destroy is counted before
            // causeError returns.
            conn[0].causeError();
            assertManagedConnectionDestroyCount(resourceName, 1L);
            // The invalid-connection counter is still expected to be 0 after the error on conn[0].
            assertInvalidConnectionMethodInvokeCount(resourceName, 0L);


        } catch (Throwable e) {

            // On a failure either slot may be null, for example if the second getConnection threw.
            // The null check skips such a slot.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    // conn[0] is closed here even though causeError was called on it; this test
                    // never nulls a slot.
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            // After the reset just above, a later read of the invalid-connection counter under
            // this name parses as 0. The created and destroyed counters keep their values.
            log(endTestMessage(TEST_NAME));

            // Rethrows only after both the closes and the reset, so the failure path leaves the
            // same property state as the success path.
            throw e;


        }

        //Closing remaining connections here
        for (int i = 0; i < conn.length; i++) {
            // On success both slots are still set, so both handles close here, the errored conn[0]
            // included.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        // Both exits reset the invalid-connection counter before printing the end banner.
        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test003_ConnectionValidation_CnnValNo_OnAnyFailYes_EISNormal
     * Description of the test: Basic test: calls getConnection() once. 8 managed
     * connections are created and the invalid connection method invoke count stays at 0.
     */
    public void test003_ConnectionValidation_CnnValNo_OnAnyFailYes_EISNormal()
            throws Exception {

        // Shares test001's code path line for line; only the names differ.
        final String TEST_NAME =
                "test003_ConnectionValidation_CnnValNo_OnAnyFailYes_EISNormal";
        // Because the code and expected counts match test001, any difference in outcome comes from
        // how the resource bound to this name is configured.
        final String resourceName =
                "ConnectionPoolRA_cnnValNo_OnAnyFailYes_EISNormal";


        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 1
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // Same single-request flow as test001: acquire, assert, then close and null the slot, all
        // inside the try.
        try {
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

            // The creation count is read after the loop finishes, so it includes everything the
            // pool created while serving the one request.
            assertManagedConnectionCreateCount(resourceName, 8L);
            //When a connection from the pool is allocated to an application component, there is no check whether the connection is valid
            //so the count is still zero.
            assertInvalidConnectionMethodInvokeCount(resourceName, 0L);


            // conn[0] is closed on the normal path before the shared cleanup loop runs.
            conn[0].close();
            // Clearing the slot stops the cleanup loop below from closing this handle again.
            conn[0] = null;
            log(TEST_NAME + ": Closed connection #1");

        } catch (Throwable e) {

            // Reached only on failure. conn[0] is non-null here only if the failure happened
            // before the close inside the try.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            // As in test001, the failure path resets no property before rethrowing.
            log(endTestMessage(TEST_NAME));

            throw e;
        }

        //Close remaining connections
        for (int i = 0; i < conn.length; i++) {
            // Finds nothing open on the normal path, since conn[0] was nulled inside the try.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        log(endTestMessage(TEST_NAME));


    }

    /**
     * Test Key : test004_ConnectionValidation_CnnValNo_OnAnyFailYes_EISFailure 
     * Description of the test: cause an error on one of the connections from the 
     * pool: calls getConnection() twice using same thread; due to the error on the 
     * 1st connection the pool is refreshed, so 16 managed connections are created 
     * and 8 destroyed.
     */
    public void test004_ConnectionValidation_CnnValNo_OnAnyFailYes_EISFailure()
            throws Exception {

        final String TEST_NAME =
                "test004_ConnectionValidation_CnnValNo_OnAnyFailYes_EISFailure";
        // Names the resource that pairs no connection validation with a refresh of the whole pool
        // on any failure; the expected counts below differ from test002 only because of that
        // resource's setup.
        final String resourceName =
                "ConnectionPoolRA_cnnValNo_OnAnyFailYes_EISFailure";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 2
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[2];
        // The try again spans acquisition and asserts, so an error from either reaches the same
        // catch.
        try {
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
                // The error is raised right after the first connection is obtained, so the second
                // getConnection runs after the failure. In test002, by contrast, both handles
                // exist before the error.
                if (i == 0) {
                    conn[0].causeError();
                }
            }

            //on failure Pool will be flushed, then this caused more managed connections to be created
            assertManagedConnectionCreateCount(resourceName, 16L);
            // With 16 created and 8 destroyed, 16 - 8 = 8 managed connections are still alive when
            // the asserts run, the same number as after the first fill of 8 in test001.
            assertManagedConnectionDestroyCount(resourceName, 8L);

            // Even with the larger create and destroy counts, no invalid-connection query is
            // expected.
            assertInvalidConnectionMethodInvokeCount(resourceName, 0L);


        } catch (Throwable e) {

            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    // conn[1] may still be null here if the second getConnection was the call that
                    // failed; the null check skips it.
                    conn[i].close();
                }
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // The rethrow happens only after the invalid-connection counter has been reset, so the
            // next run under this name reads it from zero.
            throw e;

        }

        //Closing remaining connections here
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                // On success both handles close here, the errored conn[0] first.
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory

        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test005_ConnectionValidation_CnnValYes_OnAnyFailNo_EISNormal
     * Description of the test: Basic test: calls getConnection() once. 
     * 8 managed connections are created and the invalid connection method 
     * is invoked once.
     */
    public void test005_ConnectionValidation_CnnValYes_OnAnyFailNo_EISNormal()
            throws Exception {

        final String TEST_NAME =
                "test005_ConnectionValidation_CnnValYes_OnAnyFailNo_EISNormal";
        // Names the resource for which validation is switched on. Only the expected
        // invalid-connection count differs from test001.
        final String resourceName =
                "ConnectionPoolRA_cnnValYes_OnAnyFailNo_EISNormal";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 1
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // One request, and both asserts are inside the try.
        try {

            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

            assertManagedConnectionCreateCount(resourceName, 8L);
            // 1 here against 0 in test001 for the same single request means the pool is expected
            // to query the factory for invalid connections once while serving it.
            assertInvalidConnectionMethodInvokeCount(resourceName, 1L);


            // The handle is closed and nulled inside the try, so the success-path loop below has
            // nothing left to close.
            conn[0].close();
            conn[0] = null;
            log(TEST_NAME + ": Closed connection #1");


        } catch (Throwable e) {

            // Closes the single handle only if the failure came before the close inside the try.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount", "0");

            // The counter reset just above also runs on the failure path, so whatever count was
            // reached is cleared before the rethrow.
            log(endTestMessage(TEST_NAME));

            throw e;
        }

        //close the remaining connections
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                // Skipped on the normal path because conn[0] is already null.
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");


        // Unlike test001, both paths here reset the invalid-connection counter.
        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test006_ConnectionValidation_CnnValYes_OnAnyFailNo_EISFailure 
     * Description of the test: cause an error on one of the connections from the pool: 
     * calls getConnection() twice using same thread. The invalid connection method 
     * invoke count should increase to 2.
     */
    public void test006_ConnectionValidation_CnnValYes_OnAnyFailNo_EISFailure()
            throws Exception {

        final String TEST_NAME =
                "test006_ConnectionValidation_CnnValYes_OnAnyFailNo_EISFailure";
        // The validation-on counterpart of test002, with the error raised between the two requests
        // instead of after them.
        final String resourceName =
                "ConnectionPoolRA_cnnValYes_OnAnyFailNo_EISFailure";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 2
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[2];
        // Acquisition, the error and the three asserts all sit in this try.
        try {
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
                if (i == 0) {
                    // Raising the error between requests means the second getConnection is served
                    // after the first managed connection has failed.
                    conn[0].causeError();
                }
            }

            // 2 created and 1 destroyed leave 2 - 1 = 1 managed connection alive at assert time,
            // with both handles still held.
            assertManagedConnectionCreateCount(resourceName, 2L);
            assertManagedConnectionDestroyCount(resourceName, 1L);
            // 2 invalid-connection calls for 2 requests, the same one-per-request ratio as
            // test005's 1 call for 1 request.
            assertInvalidConnectionMethodInvokeCount(resourceName, 2L);


        } catch (Throwable e) {

            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    // conn[0] is closed here on failure even after causeError was called on it.
                    conn[i].close();
                }
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            throw e;
        }

        //close remaining of the connections
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                // Both slots are non-null on success, so both are closed.
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));
    }

    /**
     * Test Key : test007_ConnectionValidation_ValidConnInPool_ConnReEstInMaxTime
     * Description of the test: requests up to 35 connections using same thread and 
     * causes an error on the first one; an expected ResourceAllocationException 
     * stops the requests. 33 managed connections are created and 1 destroyed.
     */
    public void test007_ConnectionValidation_ValidConnInPool_ConnReEstInMaxTime()
            throws Exception {

        final String TEST_NAME =
                "test007_ConnectionValidation_ValidConnInPool_ConnReEstInMaxTime";
        // Named for the case where a valid connection is still in the pool; it requests far more
        // connections than the 8 of a first fill.
        final String resourceName =
                "ConnectionPoolRA_validConnInPool_ConnReEstInMaxTime";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 35
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[35];
        // The outer try catches any Throwable for cleanup. The inner one absorbs only the expected
        // ResourceAllocationException, so the asserts still run after it.
        try {
            try {
                for (int i = 0; i < conn.length; i++) {
                    // When a request throws, its slot stays null and the loop stops. For example,
                    // a failure on the 33rd request (index 32) leaves slots 0 to 31 holding 32
                    // handles and slots 32 to 34 null.
                    conn[i] = cf.getConnection();
                    log(TEST_NAME + ": Got connection #" + (i + 1));
                    if (i == 0) {
                        // The error is raised once, on the first handle only, right after it is
                        // obtained; the later requests run with that failure already reported.
                        conn[0].causeError();
                    }
                }
            } catch (ResourceAllocationException rae) {

                // The expected exception is logged, its message and stack trace printed, and then
                // dropped. From here on, only the asserts decide the outcome.
                log(
                        TEST_NAME
                        + "Expected Exception (ResourceAllocationException) encountered ");

                log(rae.getMessage());
                rae.printStackTrace();

            }

            // The counters are dumped before the asserts, so their values reach the log even when
            // an assert throws.
            DebugPrintCounters(resourceName);

            // 33 created minus 1 destroyed gives 32 managed connections alive at assert time, the
            // same 32 as the cleanup loops' fixed bound.
            assertManagedConnectionCreateCount(resourceName, 33L);
            assertManagedConnectionDestroyCount(resourceName, 1L);

        } catch (Throwable e) {

            //Clean up the connections
            for (int i = 0; i < 32; i++) {
                // The bound is a fixed 32, not conn.length, so only slots 0 to 31 are visited;
                // slots 32 to 34 are left as they are.
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrows after the 32-slot cleanup and the reset of the invalid-connection counter.
            throw e;

        }

        //Clean up the connections

        for (int i = 0; i < 32; i++) {
            // The success path uses the same 32-slot bound. conn[0], the errored handle, is closed
            // like the rest.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test008_ConnectionValidation_NoValidConnInPool
     * Description of the test: cause an error on one of the connections from 
     * the pool: calls getConnection() 8 times using same thread; 8 managed 
     * connections are created and 1 destroyed.
     */
    public void test008_ConnectionValidation_NoValidConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test008_ConnectionValidation_NoValidConnInPool";
        // Named for the case where no valid connection remains in the pool; it makes exactly 8
        // requests.
        final String resourceName =
                "ConnectionPoolRA_noValidConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        // Eight requests with no inner catch: a ResourceAllocationException here goes straight to
        // the catch below and fails the test.
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        try {

            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
                if (i == 0) {
                    // The error hits the first handle while 7 more requests are still to come.
                    conn[0].causeError();
                }
            }
            // 8 created for 8 requests with 1 destroyed leaves 8 - 1 = 7 managed connections alive
            // at assert time, while all 8 handles are still held.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 1L);


        } catch (Throwable e) {

            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    // Closes each handle acquired before the failure; conn.length bounds the loop
                    // because all 8 slots can be filled.
                    conn[i].close();
                }
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            throw e;
        }

        //close all connections

        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                // All 8 handles close here on success, including conn[0].
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test009_ConnectionValidation_NoValidConnInPool_ConnNotReEstInMaxTime 
     * Description of the test: requests up to 35 connections using same thread and 
     * causes an error on the first one; an expected ResourceAllocationException 
     * stops the requests. 33 managed connections are created and 1 destroyed.
     */
    public void test009_ConnectionValidation_NoValidConnInPool_ConnNotReEstInMaxTime()
            throws Exception {

        final String TEST_NAME =
                "test009_ConnectionValidation_NoValidConnInPool_ConnNotReEstInMaxTime";
        // Same flow and same expected counts (33 created, 1 destroyed) as test007; only the
        // resource name, and so the configuration behind it, differs.
        final String resourceName =
                "ConnectionPoolRA_noValidConnInPool_ConnNotReEstInMaxTime";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 35
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[35];
        try {
            // As in test007, the inner try absorbs only ResourceAllocationException from the loop.
            // Any other failure goes to the outer catch.
            try {
                for (int i = 0; i < conn.length; i++) {
                    // A failing request leaves its own slot and all later slots null, which the
                    // cleanup null checks rely on.
                    conn[i] = cf.getConnection();
                    log(TEST_NAME + ": Got connection #" + (i + 1));
                    if (i == 0) {
                        // The error is raised once, right after the first handle is obtained.
                        conn[0].causeError();
                    }
                }
            } catch (ResourceAllocationException rae) {

                // The caught exception is reported and not rethrown, so reaching the asserts does
                // not depend on where the loop stopped.
                log(
                        TEST_NAME
                        + "Expected Exception (ResourceAllocationException) encountered ");
                log(rae.getMessage());
                rae.printStackTrace();
            }
            // Prints all four counters, the cleanup and invalid-connection counts included,
            // although only two are asserted here.
            DebugPrintCounters(resourceName);

            // 33 - 1 = 32 managed connections alive, matching the 32-slot cleanup bound below.
            assertManagedConnectionCreateCount(resourceName, 33L);
            assertManagedConnectionDestroyCount(resourceName, 1L);


        } catch (Throwable e) {

            // Only slots 0 to 31 are visited here, the same fixed bound as the success path.
            for (int i = 0; i < 32; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            throw e;
        }
        //close remaining connections

        for (int i = 0; i < 32; i++) {
            // The success-path cleanup also stops at index 31.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test010_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnReEstInMaxTime 
     * Description of the test: calls getConnection() 8 times and causes an error on 
     * the first connection; 16 managed connections are created, 8 destroyed and the 
     * invalid connection method is invoked 8 times.
     */
    
    public void test010_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnReEstInMaxTime()
            throws Exception {

        final String TEST_NAME =
                "test010_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnReEstInMaxTime";
        // Combines validation on, a full refresh on failure, and a pool that still holds a valid
        // connection; it requests exactly 8 connections.
        final String resourceName =
                "ConnectionPoolRA_cnnValYes_OnAnyFailYes_ValidConnInPool_ConnReEstInMaxTime";


        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 8
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // The outer try handles cleanup on any failure. The inner try lets an expected
        // ResourceAllocationException end the loop without skipping the asserts.
        try {
            try {
                for (int i = 0; i < conn.length; i++) {
                    // A failed request leaves that slot null and ends the loop early.
                    conn[i] = cf.getConnection();
                    log(TEST_NAME + ": Got connection #" + (i + 1));
                    if (i == 0) {
                        // The first handle's error comes before requests 2 to 8.
                        conn[0].causeError();
                    }
                }
            } catch (ResourceAllocationException rae) {

                // Swallowed as in the 35-request tests, so the asserts run whether or not all 8
                // requests succeeded.
                log(
                        TEST_NAME
                        + "Expected Exception (ResourceAllocationException) encountered ");

                log(rae.getMessage());
                rae.printStackTrace();

            }
            // 16 created minus 8 destroyed leaves 8 managed connections alive, matching the 8
            // requests.
            assertManagedConnectionCreateCount(resourceName, 16L);
            assertManagedConnectionDestroyCount(resourceName, 8L);
            // 8 invalid-connection calls for 8 requests, one per request.
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);

        } catch (Throwable e) {
            // This test cleans up by conn.length (8), unlike the 35-request tests with their fixed
            // bound of 32.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after cleanup and the counter reset, as in the other tests.
            throw e;
        }
        //close remaining connections
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                // On success all 8 handles are closed, conn[0] included.
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory

        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test011_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnNotReEstInMaxTime 
     * Description of the test: requests up to 35 connections and causes an error on 
     * the first one; an expected ResourceAllocationException stops the requests. 
     * 40 managed connections are created and 8 destroyed.
     */
    
    public void test011_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnNotReEstInMaxTime()
            throws Exception {

        final String TEST_NAME =
                "test011_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnNotReEstInMaxTime";
        // Same validation settings as test010, but with 35 requests and a resource configured for
        // the case named "not re-established in max time".
        final String resourceName =
                "ConnectionPoolRA_cnnValYes_OnAnyFailYes_ValidConnInPool_ConnNotReEstInMaxTime";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 35
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[35];
        // Nested try as in test007: the outer one catches everything for cleanup, the inner one
        // only the expected allocation failure.
        try {
            try {
                for (int i = 0; i < conn.length; i++) {
                    // The slot of a failing request stays null, and so do all slots after it.
                    conn[i] = cf.getConnection();
                    log(TEST_NAME + ": Got connection #" + (i + 1));
                    if (i == 0) {
                        // One error, raised on the first handle immediately after it is obtained.
                        conn[0].causeError();
                    }
                }
            } catch (ResourceAllocationException rae) {

                // The exception is logged and dropped; the asserts decide pass or fail.
                log(
                        TEST_NAME
                        + "Expected Exception (ResourceAllocationException) encountered ");

                log(rae.getMessage());
                rae.printStackTrace();

            }
            // Prints the counters before asserting, so a mismatch can be read from the log.
            DebugPrintCounters(resourceName);

            // 40 created minus 8 destroyed leaves 32 alive, again equal to the cleanup bound. The
            // 8 destroyed equals the refresh count seen in test004 and test010.
            assertManagedConnectionCreateCount(resourceName, 40L);
            assertManagedConnectionDestroyCount(resourceName, 8L);

        } catch (Throwable e) {

            //Cleaning Up Connections.   
            for (int i = 0; i < 32; i++) {
                // Visits slots 0 to 31 only, by the fixed bound.
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            throw e;

        }

        //Cleaning Up Connections.   
        for (int i = 0; i < 32; i++) {
            // Success-path cleanup with the same 32-slot limit.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));
    }

    /**
     * Test Key : test012_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnReEstInMaxTime 
     * Description of the test: cause an error on one of the connections from the pool: 
     * calls getConnection() 8 times using same thread; 10 managed connections are 
     * created, 2 destroyed and the invalid connection method is invoked 3 times.
     */
    
    public void test012_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnReEstInMaxTime()
            throws Exception {

        final String TEST_NAME =
                "test012_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnReEstInMaxTime";
        // Validation on and refresh on failure, for a pool with no valid connection left; exactly
        // 8 requests.
        final String resourceName =
                "ConnectionPoolRA_cnnValYes_OnAnyFailYes_NoValidConnInPool_ConnReEstInMaxTime";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 8
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // There is no inner catch here, so any exception from the 8 requests goes to the catch
        // below.
        try {
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
                if (i == 0) {
                    // The first handle's error precedes the other 7 requests.
                    conn[0].causeError();
                }
            }
            // Dumps all four counters before the three asserts.
            DebugPrintCounters(resourceName);

            // 10 created minus 2 destroyed leaves 8 alive, one per request.
            assertManagedConnectionCreateCount(resourceName, 10L);
            assertManagedConnectionDestroyCount(resourceName, 2L);
            // 3 invalid-connection calls for 8 requests, so here the query is not made once per
            // request as in test010.
            assertInvalidConnectionMethodInvokeCount(resourceName, 3L);

        } catch (Throwable e) {
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    // Closes whatever was acquired; all 8 slots are checked.
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            throw e;
        }
        //Clean up all the connections
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                // All 8 handles are non-null on success and are closed here.
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test013_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnNotReEstInMaxTime 
     * Description of the test: requests up to 35 connections using same thread and 
     * causes an error on the first one; an expected ResourceAllocationException 
     * stops the requests. 34 managed connections are created and 2 destroyed.
     */
    
    public void test013_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnNotReEstInMaxTime()
            throws Exception {

        final String TEST_NAME =
                "test013_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnNotReEstInMaxTime";
        // The no-valid-connection counterpart of test011, with 35 requests and the expected
        // allocation failure.
        final String resourceName =
                "ConnectionPoolRA_cnnValYes_OnAnyFailYes_NoValidConnInPool_ConnNotReEstInMaxTime";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);

        //Connection req count = 35
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[35];
        try {
            // The inner try absorbs only ResourceAllocationException, so the counter checks below
            // still run.
            try {
                for (int i = 0; i < conn.length; i++) {
                    // The loop stops at the first failed request, leaving that slot and the later
                    // ones null.
                    conn[i] = cf.getConnection();
                    log(TEST_NAME + ": Got connection #" + (i + 1));
                    if (i == 0) {
                        // The single error comes right after the first handle is obtained.
                        conn[0].causeError();
                    }
                }
            } catch (ResourceAllocationException rae) {

                // Logged and dropped; a different exception type would go to the outer catch
                // instead.
                log(
                        TEST_NAME
                        + "Expected Exception (ResourceAllocationException) encountered ");

                log(rae.getMessage());
                rae.printStackTrace();

            }

            // The dump precedes the asserts, so the values are visible on failure.
            DebugPrintCounters(resourceName);
            // 34 created minus 2 destroyed leaves 32 alive, matching the cleanup bound once more.
            assertManagedConnectionCreateCount(resourceName, 34L);
            assertManagedConnectionDestroyCount(resourceName, 2L);

        } catch (Throwable e) {

            //cleaning up connections
            for (int i = 0; i < 32; i++) {
                // Only slots 0 to 31 are closed, by the fixed bound.
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            throw e;
        }

        //cleaning up connections
        for (int i = 0; i < 32; i++) {
            // The same 32-slot cleanup runs on the success path.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");


        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test001_ValidationResult_WithoutVMCFFactory
     * Description of the test: gets 8 connections with the default validation action 
     * and closes them; 8 managed connections are created and cleaned up, none are 
     * destroyed and the invalid connection method is not invoked.
     */
    
    public void test001_ValidationResult_WithoutVMCFFactory()
            throws Exception {

        final String TEST_NAME =
                "test001_ValidationResult_WithoutVMCFFactory";
        // This resource is used without setting ValidationAction, so the counts reflect the
        // factory's behaviour with that property unset or left as a previous test wrote it.
        final String resourceName =
                "ConnectionPoolRA_withoutVMCFFactory";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        // Eight connections are requested and held until the finally closes them.
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // Uses try/finally instead of try/catch: the closes, asserts and resets run whether or not
        // getConnection succeeded, and nothing is caught or rethrown by hand.
        try {
            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

        } finally {

            // All handles are closed before asserting, so the cleanup count below already includes
            // every close.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }
            // The counters are dumped after the closes, so the cleanup count is printed as well.
            DebugPrintCounters(resourceName);

            // These asserts run inside the finally. If the try threw and an assert also fails, the
            // assert's exception replaces the original. If an assert fails, the resets and end
            // banner below it are skipped.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 0L);
            assertManagedConnectionDestroyCount(resourceName, 0L);
            // 8 cleanups match the 8 close calls just above, with none destroyed.
            assertManagedConnectionCleanupCount(resourceName, 8L);

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            // Printed only if every assert in the finally passed.
            log(endTestMessage(TEST_NAME));

        }
    }

    /**
     * Test Key : test002_ValidationResult_WithoutVMCFFactory_ConnFaultDetectedPrior
     * Description of the test: validation action FaultConnectionResourceException; 
     * gets and closes 8 connections. 9 managed connections are created, 1 destroyed 
     * and 8 cleaned up.
     */
    
    public void test002_ValidationResult_WithoutVMCFFactory_ConnFaultDetectedPrior()
            throws Exception {

        final String TEST_NAME =
                "test002_ValidationResult_WithoutVMCFFactory_ConnFaultDetectedPrior";
        // Its ValidationAction value is set inside the method, not only by the resource
        // configuration.
        final String resourceName =
                "ConnectionPoolRA_withoutVMCFFactory_ConnFaultDetectedPrior";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // ValidationAction is set inside the try but before the first getConnection, so it is in
        // place for every request this method makes. The finally overwrites it with an empty
        // string.
        try {

            //set the validation action of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "FaultConnectionResourceException");


            for (int i = 0; i < conn.length; i++) {
                // Eight requests with the FaultConnectionResourceException action in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

        } finally {

            // Closing before the asserts lets the cleanup count include these 8 closes.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }
            // The dump comes after the closes and before the asserts.
            DebugPrintCounters(resourceName);

            // 9 created minus 1 destroyed leaves 8 managed connections for 8 handles, while 0
            // invalid-connection calls are expected.
            assertManagedConnectionCreateCount(resourceName, 9L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 0L);
            assertManagedConnectionDestroyCount(resourceName, 1L);
            // Cleanups equal the 8 closes above, not the 9 creations.
            assertManagedConnectionCleanupCount(resourceName, 8L);


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            // Reached only if all four asserts in the finally passed.
            log(endTestMessage(TEST_NAME));

        }
    }

    /**
     * Test Key : test003_ValidationResult_ReturnNull
     * Description of the test: validation action ReturnNull; gets 8 connections. 
     * 8 managed connections are created, none destroyed and the invalid connection 
     * method is invoked 8 times.
     */
    
    public void test003_ValidationResult_ReturnNull()
            throws Exception {

        final String TEST_NAME =
                "test003_ValidationResult_ReturnNull";
        // Resource used with the ReturnNull action.
        final String resourceName =
                "ConnectionPoolRA_returnNull";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // Setting ValidationAction inside the try puts it in force before any request, and lets
        // the catch reset it if anything fails.
        try {

            //set the validation action of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "ReturnNull");


            for (int i = 0; i < conn.length; i++) {
                // Each of the 8 requests runs with ReturnNull in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

            // 8 created and 8 invalid-connection calls for 8 requests, with none destroyed: one
            // query per request and no connection removed.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 0L);

        } catch (Throwable e) {

            // On failure, closes whatever was acquired and then clears both the action and the
            // counter.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));


            // Rethrown after cleanup, so the property state matches the success path.
            throw e;
        }

        //Clean Up Connections
        for (int i = 0; i < conn.length; i++) {
            // The asserts have already passed, so this closes all 8 handles. Cleanup counts are
            // not asserted in this test.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");
        log(endTestMessage(TEST_NAME));


    }

    /**
     * Test Key : test004_ValidationResult_ReturnEmptySet
     * Description of the test: validation action ReturnEmptySet; gets 8 connections. 
     * 8 managed connections are created, none destroyed and the invalid connection 
     * method is invoked 8 times.
     */
    
    public void test004_ValidationResult_ReturnEmptySet()
            throws Exception {

        final String TEST_NAME =
                "test004_ValidationResult_ReturnEmptySet";
        // Same code as test003_ValidationResult_ReturnNull except for the resource name and the
        // ValidationAction value set below; the expected counts are the same.
        final String resourceName =
                "ConnectionPoolRA_returnEmptySet";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // The action is again set inside the try, so the catch can reset it on any failure.
        try {

            //set the validation action of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "ReturnEmptySet");

            for (int i = 0; i < conn.length; i++) {
                // Eight requests, each made with ReturnEmptySet in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            
            // 8, 8 and 0 again: with this action too, every request causes one query and nothing
            // is destroyed.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 0L);


        } catch (Throwable e) {

            // Closes the handles acquired before a failure; unfilled slots are null and skipped.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrows after restoring both properties.
            throw e;
        }

        //Clean Up Connections
        for (int i = 0; i < conn.length; i++) {
            // All 8 handles close here on success.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }



        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));



    }

    /**
     * Test Key : test005_ValidationResult_ReturnResourceException
     * Description of the test: validation action ReturnResourceException; gets 
     * 8 connections. 8 managed connections are created, none destroyed and the 
     * invalid connection method is invoked 8 times.
     */
    
    
    public void test005_ValidationResult_ReturnResourceException()
            throws Exception {

        final String TEST_NAME =
                "test005_ValidationResult_ReturnResourceException";
        // Resource used with the ReturnResourceException action.
        final String resourceName =
                "ConnectionPoolRA_returnResourceException";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // The action is set before the first request and inside the try.
        try {

            //set the validation action of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "ReturnResourceException");

            for (int i = 0; i < conn.length; i++) {
                // Eight requests with ReturnResourceException in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }

            // Same 8/8/0 expectations as the two previous validation actions.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 0L);


        } catch (Throwable e) {

            // Closes acquired handles on failure before clearing the action and the counter.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown with both properties restored.
            throw e;
        }

        // The success-path close of all 8 handles, followed by the resets of both properties.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));


    }

    /**
     * Test Key : test006_ValidationResult_ReturnSetSizeOne 
     * Description of the test: one managed connection is invalidated; gets 
     * 8 connections. 9 managed connections are created, 1 destroyed and the 
     * invalid connection method is invoked 8 times.
     */
    
    public void test006_ValidationResult_ReturnSetSizeOne()
            throws Exception {

        final String TEST_NAME =
                "test006_ValidationResult_ReturnSetSizeOne";
        // Resource for the case where one managed connection is reported invalid.
        final String resourceName =
                "ConnectionPoolRA_returnSetSizeOne";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // Here the invalidate property is set instead of ValidationAction. The resets below cover
        // ValidationAction and the invalid-connection counter, so invalidate keeps "1" after the
        // method returns.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");

            for (int i = 0; i < conn.length; i++) {
                // Eight requests with invalidate set to 1.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Dumped before asserting, so all four counters show in the log.
            DebugPrintCounters(resourceName);

            // 9 created minus 1 destroyed leaves 8 alive for 8 handles, and 8 invalid-connection
            // calls is one per request.
            assertManagedConnectionCreateCount(resourceName, 9L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 1L);


        } catch (Throwable e) {

            // Closes what was acquired; the invalidate property is left as set.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after cleanup and the two resets.
            throw e;
        }

        // All 8 handles close on the success path.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));



    }

    /**
     * Test Key : test007_ValidationResult_ConnFaultDetectedPrior_ReturnResourceException
     * Description of the test: validation action FaultConnectionResourceException; 
     * gets one connection. 8 managed connections are created, 1 destroyed and the 
     * invalid connection method is invoked twice.
     */
    
    public void test007_ValidationResult_ConnFaultDetectedPrior_ReturnResourceException()
            throws Exception {

        final String TEST_NAME =
                "test007_ValidationResult_ConnFaultDetectedPrior_ReturnResourceException";
        // Resource that combines a fault detected before validation with the
        // ReturnResourceException outcome.
        final String resourceName =
                "ConnectionPoolRA_connFaultDetectedPrior_ReturnResourceException";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        // Only one connection is requested, yet the counts below are far above one.
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // ValidationAction is set inside the try and before the single request.
        try {

            //set the validation action of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "FaultConnectionResourceException");

            for (int i = 0; i < conn.length; i++) {
                // The one request runs with FaultConnectionResourceException in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Printed before the asserts so that unexpected counts are visible.
            DebugPrintCounters(resourceName);

            // A single request yet 8 created, 2 invalid-connection calls and 1 destroy; 8 - 1
            // leaves 7 managed connections alive.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 2L);
            assertManagedConnectionDestroyCount(resourceName, 1L);

        } catch (Throwable e) {

            // Closes the single handle if it was obtained.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after clearing ValidationAction and the counter.
            throw e;
        }

        // Closes the single handle on success.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory

        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));


    }

    /**
     * Test Key : test008_ValidationResult_ConnFaultDetectedPrior_ReturnSetSizeOne
     * Description of the test: validation action FaultConnectionSetSizeOne; gets 
     * one connection. 8 managed connections are created, 1 destroyed and the 
     * invalid connection method is invoked twice.
     */
    
    
    public void test008_ValidationResult_ConnFaultDetectedPrior_ReturnSetSizeOne()
            throws Exception {

        final String TEST_NAME =
                "test008_ValidationResult_ConnFaultDetectedPrior_ReturnSetSizeOne";
        // Counterpart of the previous test for the set-size-one outcome.
        final String resourceName =
                "ConnectionPoolRA_connFaultDetectedPrior_ReturnSetSizeOne";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // Same flow as the previous test with a different ValidationAction value; the expectations
        // are the same 8/2/1.
        try {

            //set the validation action of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "FaultConnectionSetSizeOne");

            for (int i = 0; i < conn.length; i++) {
                // The single request runs with FaultConnectionSetSizeOne in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // The counters are printed before the checks.
            DebugPrintCounters(resourceName);

            // Again 8 created, 2 queries and 1 destroyed for one request, leaving 7 alive.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 2L);
            assertManagedConnectionDestroyCount(resourceName, 1L);


        } catch (Throwable e) {
            // Closes the handle if one was acquired before the failure.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrows with the action and counter cleared.
            throw e;
        }

        //Clean Up Connections
        for (int i = 0; i < conn.length; i++) {
            // The single handle is closed on success.
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    
//    Failure Operation Tests////////
    /**
     * Test Key : test001_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseNo
     * Description of the test: gets one connection. 8 managed connections are 
     * created, none destroyed and the invalid connection method is invoked once.
     */
    
    public void test001_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseNo()
            throws Exception {

        final String TEST_NAME =
                "test001_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseNo";
        // First of the failure-operation group, which uses its own set of resource names.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailYes_NewConnReqDuringCloseNo";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // No control property is set here. The resets later clear ValidationAction even though
        // this test never sets it.
        try {
            for (int i = 0; i < conn.length; i++) {
                // One request.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Dumps the counters before asserting.
            DebugPrintCounters(resourceName);


            // One request gives 8 created, 0 destroyed and 1 invalid-connection call, the same
            // counts as test005_ConnectionValidation under a different resource.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 0L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 1L);

        } catch (Throwable e) {

            // Closes the single handle if it was obtained.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after both resets.
            throw e;

        }
        // The success path closes the single handle.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount", "0");

        log(endTestMessage(TEST_NAME));




    }

    /**
     * Test Key : test002_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes
     * Description of the test: gets 8 connections, then requests a new connection 
     * on the same thread while closing them. 8 managed connections are created and 
     * cleaned up, none destroyed and the invalid connection method is invoked 9 times.
     */
    
 

    public void test002_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes()
            throws Exception {

        final String TEST_NAME =
                "test002_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes";
        // Resource for the case where a new connection is requested while others are being closed.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailNo_NewConnReqDuringCloseYes";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        // conn holds the first 8 handles.
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // newconn is a one-slot array for the extra request made halfway through the closes.
        ConnectionPoolTestConnection newconn[] = new ConnectionPoolTestConnection[1];
        // The try covers only acquisition and the counter dump. The close-and-request sequence and
        // the asserts appear in both the catch and the success path.
        try {
            for (int i = 0; i < conn.length; i++) {
                // Eight requests, all held open before any close.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // The dump here shows the counts after acquisition and before any close.
            DebugPrintCounters(resourceName);

        } catch (Throwable e) {

            // The failure path replays the close-and-request sequence on whatever was acquired and
            // then asserts, so a failed acquisition is followed by the same checks.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {

                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();

                    // If acquisition failed at or before index 4, conn[4] is null and this branch
                    // never runs, leaving newconn[0] null; hence the null check before closing it.
                    if (i == 4) {
                        log(
                                TEST_NAME
                                + "Sending request for connection while closing other connections....");
                        // The extra request is made with indexes 5 to 7 still open.
                        newconn[0] = cf.getConnection();
                    }


                }
            }

            // Prints the counters after the replayed closes and before the asserts.
            DebugPrintCounters(resourceName);

            // If one of these asserts throws, that exception leaves the catch in place of e, and
            // the resets and end banner after it are skipped.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 0L);
            assertManagedConnectionCleanupCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 9L);
            // Guards the close for the case where the index-4 request never happened.
            if (newconn[0] != null) {
                newconn[0].close();
            }


            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Reached only if the four asserts passed; it then rethrows the original acquisition
            // failure.
            throw e;

        }
        // The success path closes the 8 handles in order and, right after closing index 4 (the
        // fifth handle), asks for one more connection while indexes 5 to 7 are still open.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {

                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();

                // The check is placed after the close, so the extra request follows the fifth
                // close.
                if (i == 4) {
                    log(
                            TEST_NAME
                            + "Sending request for connection while closing other connections....");
                    // The extra handle stays open through the rest of the loop and the asserts.
                    newconn[0] = cf.getConnection();
                }


            }

        }

        // Shows the counts after all 8 closes, with the extra handle still open.
        DebugPrintCounters(resourceName);

        // The counts are checked with newconn[0] still open, so its close is not among the 8
        // cleanups.
        assertManagedConnectionCreateCount(resourceName, 8L);
        assertManagedConnectionDestroyCount(resourceName, 0L);
        assertManagedConnectionCleanupCount(resourceName, 8L);
        // 9 invalid-connection calls match the 9 requests made: 8 in the first loop plus the one
        // at index 4.
        assertInvalidConnectionMethodInvokeCount(resourceName, 9L);
        // The extra connection goes back to the pool once the counts are checked.
        newconn[0].close();


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));



    }

    /**
     * Test Key : test003_FailureOperation_OnAnyFailNo_SomeFailedConnInPool
     * Description of the test: one managed connection is invalidated; gets one 
     * connection. 8 managed connections are created, 1 destroyed and the invalid 
     * connection method is invoked twice.
     */
    
    public void test003_FailureOperation_OnAnyFailNo_SomeFailedConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test003_FailureOperation_OnAnyFailNo_SomeFailedConnInPool";
        // Resource for the case where some pooled connections have failed but only the failed one
        // is handled.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailNo_SomeFailedConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // invalidate is set to 1 inside the try and before the request; the resets below do not
        // cover it.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");

            for (int i = 0; i < conn.length; i++) {
                conn[i] = cf.getConnection();
                // A single request with one connection marked invalid.
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // The counters are printed before the checks.
            DebugPrintCounters(resourceName);

            // With one connection invalidated, a single request gives 8 created, 1 destroyed and 2
            // invalid-connection calls, one more call than test001_FailureOperation, where nothing
            // was invalidated.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 1L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 2L);


        } catch (Throwable e) {

            // Closes the handle if it was acquired.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after the ValidationAction and counter resets.
            throw e;

        }

        // Closes the single handle on success.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");
        log(endTestMessage(TEST_NAME));


    }

    /**
     * Test Key : test004_FailureOperation_OnAnyFailYes_SomeFailedConnInPool
     * Description of the test: one managed connection is invalidated; gets one 
     * connection. 17 managed connections are created, 8 destroyed and the invalid 
     * connection method is invoked once.
     */
    
    public void test004_FailureOperation_OnAnyFailYes_SomeFailedConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test004_FailureOperation_OnAnyFailYes_SomeFailedConnInPool";
        // Same invalidate setting as test003 but for a resource with refresh on any failure.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailYes_SomeFailedConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // invalidate is set to 1 before the single request.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");


            for (int i = 0; i < conn.length; i++) {
                // The one request that runs with a connection marked invalid.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Printed before asserting.
            DebugPrintCounters(resourceName);


            // 17 created minus 8 destroyed leaves 9 alive. Compared with test003's 8 and 1 for the
            // same invalidate value, that is 9 more creations and 7 more destroys.
            assertManagedConnectionCreateCount(resourceName, 17L);
            assertManagedConnectionDestroyCount(resourceName, 8L);
            // Only 1 invalid-connection call here, against 2 in test003.
            assertInvalidConnectionMethodInvokeCount(resourceName, 1L);

        } catch (Throwable e) {

            // Closes the single handle on failure.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown once the properties are reset.
            throw e;

        }

        // Success-path close of the one handle.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test005_FailureOperation_OnAnyFailNo_AllFailedConnInPool
     * Description of the test: 8 managed connections are invalidated; gets one 
     * connection. 16 managed connections are created, 8 destroyed and the invalid 
     * connection method is invoked 8 times.
     */
   
    public void test005_FailureOperation_OnAnyFailNo_AllFailedConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test005_FailureOperation_OnAnyFailNo_AllFailedConnInPool";
        // Resource for the case where every pooled connection has failed.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailNo_AllFailedConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[1];
        // invalidate is set to 8, the same number as the managed connections the single-request
        // tests see created on first use.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "8");


            for (int i = 0; i < conn.length; i++) {
                // One request with 8 connections marked invalid.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // The dump precedes the checks.
            DebugPrintCounters(resourceName);

            // 16 created minus 8 destroyed leaves 8 alive, and the 8 invalid-connection calls
            // equal the invalidate value set above.
            assertManagedConnectionCreateCount(resourceName, 16L);
            assertManagedConnectionDestroyCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);


        } catch (Throwable e) {
            // Closes the handle if one was acquired.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after both resets.
            throw e;

        }
        // Closes the single handle on success.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));


    }

    /**
     * Test Key : test006_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes_AllFailedConnInPool
     * Description of the test: 8 managed connections are invalidated; gets 
     * 8 connections, then requests a new connection on the same thread while 
     * closing them. 16 managed connections are created, 8 destroyed, 8 cleaned up 
     * and the invalid connection method is invoked 16 times.
     */
    
    public void test006_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes_AllFailedConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test006_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes_AllFailedConnInPool";
        // Combines the all-failed setting of test005 with the close-time request of test002.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailNo_NewConnReqDuringCloseYes_AllFailedConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        // Eight handles, plus the extra slot below.
        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // Holds the connection requested midway through the closes.
        ConnectionPoolTestConnection newconn[] = new ConnectionPoolTestConnection[1];
        // invalidate is set to 8 before acquisition. As in test002_FailureOperation, only
        // acquisition and the counter dump sit in the try.
        try {
            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "8");

            for (int i = 0; i < conn.length; i++) {
                // Eight requests with all connections marked invalid.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Shows the counts right after acquisition.
            DebugPrintCounters(resourceName);

        } catch (Throwable e) {
            // The failure path replays the closes and the extra request on the handles that were
            // acquired.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {

                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();

                    // newconn[0] stays null if conn[4] was never filled, which the later null
                    // check relies on.
                    if (i == 4) {
                        log(
                                TEST_NAME
                                + "Sending request for connection while closing other connections....");
                        // The extra request comes after the fifth close, while indexes 5 to 7
                        // remain open.
                        newconn[0] = cf.getConnection();
                    }
                }
            }


            // Prints the counters after the replayed closes.
            DebugPrintCounters(resourceName);

            // A failing assert here replaces e, and skips the resets and the end banner below.
            assertManagedConnectionCreateCount(resourceName, 16L);
            assertManagedConnectionDestroyCount(resourceName, 8L);
            assertManagedConnectionCleanupCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 16L);
            // Skips the close when the index-4 request never happened.
            if (newconn[0] != null) {
                newconn[0].close();
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrows the original failure only if the asserts in the catch passed.
            throw e;

        }
        // The success path mirrors test002: close in order and request once after index 4.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {

                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();

                // The request follows the fifth close.
                if (i == 4) {
                    log(
                            TEST_NAME
                            + "Sending request for connection while closing other connections....");
                    // The new handle remains open while the counts are checked.
                    newconn[0] = cf.getConnection();
                }


            }

        }

        // Dump after the closes, with newconn[0] still held.
        DebugPrintCounters(resourceName);

        // 16 created minus 8 destroyed leaves 8 alive, and the 8 cleanups match the 8 closes while
        // newconn[0] is still open.
        assertManagedConnectionCreateCount(resourceName, 16L);
        assertManagedConnectionDestroyCount(resourceName, 8L);
        assertManagedConnectionCleanupCount(resourceName, 8L);
        // 16 invalid-connection calls for 9 requests, against 9 in test002_FailureOperation
        // without invalidation.
        assertInvalidConnectionMethodInvokeCount(resourceName, 16L);
        // The extra connection goes back to the pool once the counts are checked.
        newconn[0].close();


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");
        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test007_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseYes
     * Description of the test: gets 8 connections, then requests a new connection 
     * on the same thread while closing them. 8 managed connections are created and 
     * cleaned up, none destroyed and the invalid connection method is invoked 9 times.
     */
    
    public void test007_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseYes()
            throws Exception {

        final String TEST_NAME =
                "test007_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseYes";
        // Same close-time request pattern as test002, for a resource with refresh on any failure.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailYes_NewConnReqDuringCloseYes";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        ConnectionPoolTestConnection newconn[] = new ConnectionPoolTestConnection[1];
        // Only acquisition and the dump are in the try.
        try {
            for (int i = 0; i < conn.length; i++) {
                // Eight requests, all held before the first close.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Counts after acquisition.
            DebugPrintCounters(resourceName);

        } catch (Throwable e) {
            // The failure path closes and, at index 4, requests again, exactly as the success path
            // does.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                    // Runs only when conn[4] was filled; otherwise newconn[0] stays null.
                    if (i == 4) {
                        log(
                                TEST_NAME
                                + "Sending request for connection while closing other connections....");
                        // Made while indexes 5 to 7 are still open.
                        newconn[0] = cf.getConnection();
                    }
                }
            }


            // Counters after the replayed sequence.
            DebugPrintCounters(resourceName);

            // An assert failing here throws out of the catch in place of e, skipping the resets
            // below.
            assertManagedConnectionCreateCount(resourceName, 8L);
            assertManagedConnectionDestroyCount(resourceName, 0L);
            assertManagedConnectionCleanupCount(resourceName, 8L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 9L);
            // Needed because the index-4 request may not have run on this path.
            if (newconn[0] != null) {
                newconn[0].close();
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));




            // Reached only after the asserts in the catch passed.
            throw e;
        }
        // The success path closes in order and requests once after the fifth close.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
                // The placement after close means the fifth handle is already released when the
                // new request runs.
                if (i == 4) {
                    log(
                            TEST_NAME
                            + "Sending request for connection while closing other connections....");
                    // Kept open through the asserts.
                    newconn[0] = cf.getConnection();
                }
            }
        }

        DebugPrintCounters(resourceName);

        // Same expectations as test002_FailureOperation (8 created, 0 destroyed, 8 cleaned up, 9
        // queries), here for a different resource.
        assertManagedConnectionCreateCount(resourceName, 8L);
        assertManagedConnectionDestroyCount(resourceName, 0L);
        assertManagedConnectionCleanupCount(resourceName, 8L);
        // 9 queries, one for each of the 9 requests.
        assertInvalidConnectionMethodInvokeCount(resourceName, 9L);
        // The extra connection goes back to the pool once the counts are checked.
        newconn[0].close();


        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }
//    Failure Operation Tests////////


//    Failure Notification Tests#################################################
    /**
     * Test Key : test001_FailureNotification_OnAnyFailNo_OneFailedConnInPool
     * Description of the test: one managed connection is invalidated; gets 
     * 8 connections. 9 managed connections are created, 1 destroyed and the 
     * invalid connection method is invoked 8 times.
     */
    
    public void test001_FailureNotification_OnAnyFailNo_OneFailedConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test001_FailureNotification_OnAnyFailNo_OneFailedConnInPool";
        // First of the failure-notification group; it invalidates one connection and then makes 8
        // requests.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailNo_OneFailedConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // invalidate is set before any request and is not among the properties reset below.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");


            for (int i = 0; i < conn.length; i++) {
                // Eight requests with one connection marked invalid.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Printed before the asserts.
            DebugPrintCounters(resourceName);


            // 9 created minus 1 destroyed leaves 8 alive for 8 handles, with 8 queries, one per
            // request.
            assertManagedConnectionCreateCount(resourceName, 9L);
            assertManagedConnectionDestroyCount(resourceName, 1L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);

        } catch (Throwable e) {

            // Closes acquired handles on failure.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after the resets.
            throw e;

        }

        // All 8 handles close on success.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test002_FailureNotification_OnAnyFailYes_OneFailedConnInPool
     * Description of the test: one managed connection is invalidated; gets 
     * 8 connections. 17 managed connections are created, 8 destroyed and the 
     * invalid connection method is invoked 8 times.
     */
    
    public void test002_FailureNotification_OnAnyFailYes_OneFailedConnInPool()
            throws Exception {

        final String TEST_NAME =
                "test002_FailureNotification_OnAnyFailYes_OneFailedConnInPool";
        // Same invalidate setting as test001, for a resource with refresh on any failure.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailYes_OneFailedConnInPool";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // invalidate is set to 1 before acquisition.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");


            for (int i = 0; i < conn.length; i++) {
                // Eight requests.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Dumps before checking.
            DebugPrintCounters(resourceName);


            // 17 created minus 8 destroyed leaves 9 alive for 8 handles. These are the same 17 and
            // 8 as test004_FailureOperation, but after 8 requests instead of 1.
            assertManagedConnectionCreateCount(resourceName, 17L);
            assertManagedConnectionDestroyCount(resourceName, 8L);
            // 8 queries for 8 requests.
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);

        } catch (Throwable e) {

            // Failure-path close of acquired handles.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown once the properties are reset.
            throw e;

        }

        // Success-path close of all 8.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test003_FailureNotification_OnAnyFailNo_OneFailedConnInPool_InvokeConnErrOccuredNo
     * Description of the test: one managed connection is invalidated and the 
     * InvokeConnectionErrorOccurred property is set to false; gets 8 connections. 
     * 9 managed connections are created, 1 destroyed and the invalid connection 
     * method is invoked 8 times.
     */
    public void test003_FailureNotification_OnAnyFailNo_OneFailedConnInPool_InvokeConnErrOccuredNo()
            throws Exception {

        final String TEST_NAME =
                "test003_FailureNotification_OnAnyFailNo_OneFailedConnInPool_InvokeConnErrOccuredNo";
        // Adds InvokeConnectionErrorOccurred set to false on top of test001's setup.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailNo_OneFailedConnInPool_InvokeConnErrOccuredNo";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // Two control properties are set before acquisition, invalidate and
        // InvokeConnectionErrorOccurred; neither is among the properties reset below.
        try {

            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");

            //disable the connection error notification of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.InvokeConnectionErrorOccurred", "false");


            for (int i = 0; i < conn.length; i++) {
                // Eight requests with both properties in force.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Counters are printed before the checks.
            DebugPrintCounters(resourceName);


            // The same 9, 1 and 8 as test001_FailureNotification, where
            // InvokeConnectionErrorOccurred was not set.
            assertManagedConnectionCreateCount(resourceName, 9L);
            assertManagedConnectionDestroyCount(resourceName, 1L);
            assertInvalidConnectionMethodInvokeCount(resourceName, 8L);

        } catch (Throwable e) {

            // Closes what was acquired on failure.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after resetting ValidationAction and the counter.
            throw e;

        }

        // All 8 handles close on success.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }

    /**
     * Test Key : test004_FailureNotification_OnAnyFailYes_OneFailedConnInPool_InvokeConnErrOccuredNo
     * Description of the test: one managed connection is invalidated and the 
     * InvokeConnectionErrorOccurred property is set to false; gets 8 connections. 
     * 11 managed connections are created, none destroyed and the invalid connection 
     * method is invoked 7 times.
     */
    
    public void test004_FailureNotification_OnAnyFailYes_OneFailedConnInPool_InvokeConnErrOccuredNo()
            throws Exception {

        final String TEST_NAME =
                "test004_FailureNotification_OnAnyFailYes_OneFailedConnInPool_InvokeConnErrOccuredNo";
        // Adds InvokeConnectionErrorOccurred set to false on top of test002's setup.
        final String resourceName =
                "ConnectionPoolRA_onAnyFailYes_OneFailedConnInPool_InvokeConnErrOccuredNo";

        log(startTestMessage(TEST_NAME));

        InitialContext ic = new InitialContext();
        ConnectionPoolTestConnectionFactory cf =
                (ConnectionPoolTestConnectionFactory) ic.lookup(
                resourceName);


        ConnectionPoolTestConnection conn[] = new ConnectionPoolTestConnection[8];
        // Both control properties are set inside the try, before the first request.
        try {
            //set the number of connections to invalidate
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.invalidate", "1");

            //disable the connection error notification of ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.InvokeConnectionErrorOccurred", "false");


            for (int i = 0; i < conn.length; i++) {
                // Eight requests with one connection invalid and the error notification property
                // set to false.
                conn[i] = cf.getConnection();
                log(TEST_NAME + ": Got connection #" + (i + 1));
            }
            // Dumps the counters before asserting.
            DebugPrintCounters(resourceName);


            // 11 created with none destroyed leaves all 11 alive for 8 handles, against 17 and 8
            // in test002_FailureNotification, where the property was not set.
            assertManagedConnectionCreateCount(resourceName, 11L);
            assertManagedConnectionDestroyCount(resourceName, 0L);
            // 7 queries for 8 requests.
            assertInvalidConnectionMethodInvokeCount(resourceName, 7L);

        } catch (Throwable e) {

            // Closes acquired handles on failure.
            for (int i = 0; i < conn.length; i++) {
                if (conn[i] != null) {
                    log(TEST_NAME + ": Closed connection #" + (i + 1));
                    conn[i].close();
                }
            }

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                    "");

            //reset the property from ConnectionPoolTestManagedConnectionFactory
            System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                    "0");

            log(endTestMessage(TEST_NAME));

            // Rethrown after the resets.
            throw e;

        }

        // Success-path close of all 8.
        for (int i = 0; i < conn.length; i++) {
            if (conn[i] != null) {
                log(TEST_NAME + ": Closed connection #" + (i + 1));
                conn[i].close();
            }
        }

        //reset the property from ConnectionPoolTestManagedConnectionFactory
        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.ValidationAction",
                "");

        //reset the property from ConnectionPoolTestManagedConnectionFactory

        System.setProperty(resourceName + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount",
                "0");

        log(endTestMessage(TEST_NAME));

    }
//    Failure Notification Tests#################################################

    protected long getInvalidConnectionMethodInvokeCount(String resourceName) {
        // Reads the counter under a key built from resourceName plus a fixed suffix. An absent
        // property yields "0", so an unused name reads as 0, while a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        String invalidConnMethodinvokeCount = null;
        // Locking the System class object orders these reads only against other code that takes
        // the same lock; the System.setProperty calls in this bean take no lock.
        synchronized (java.lang.System.class) {
            invalidConnMethodinvokeCount = System.getProperty(resourceName
                    + ".ConnectionPoolTestManagedConnectionFactory.GetInvalidConnMethodInvokeCount", "0");

        }
        // Parsing happens outside the lock, on the string already read.
        return Long.parseLong(invalidConnMethodinvokeCount);
        
    }

    /**
     * Same pattern as the invalid-connection getter, for the created counter; this bean never
     * writes that property.
     */
    protected long getManagedConnectionCreateCount(String resourceName) {

        String connCreatedCount = null;
        // Same lock on the System class object as the other getters.
        synchronized (java.lang.System.class) {
            connCreatedCount = System.getProperty(resourceName
                    + ".ConnectionPoolTestManagedConnection.created", "0");

        }

        // Absent means 0 through the default passed to getProperty.
        return Long.parseLong(connCreatedCount);
    }

    /**
     * Reads the destroyed counter; this bean never writes it either.
     */
    protected long getManagedConnectionDestroyCount(String resourceName) {

        String connDestroyedCount = null;
        synchronized (java.lang.System.class) {
            connDestroyedCount = System.getProperty(resourceName
                    + ".ConnectionPoolTestManagedConnection.destroyed", "0");

        }
        // A missing property parses as 0 here too.
        return Long.parseLong(connDestroyedCount);
    }

    /**
     * Reads the cleaned-up counter, which only the finally block of test001_ValidationResult and
     * the close-time tests assert.
     */
    protected long getManagedConnectionCleanupCount(String resourceName) {

        String connCleanedUpCount = null;
        synchronized (java.lang.System.class) {
            connCleanedUpCount = System.getProperty(resourceName
                    + ".ConnectionPoolTestManagedConnection.cleanedup", "0");

        }
        // Returns 0 when the property is absent.
        return Long.parseLong(connCleanedUpCount);
    }

    /**
     * Reads the counter once into ret and compares it with the expected value. On a mismatch, the
     * actual value in the message comes from a second read of the property, not from ret.
     */
    protected long assertInvalidConnectionMethodInvokeCount(String resourceName, long expected) {
        long ret = getInvalidConnectionMethodInvokeCount(resourceName);
        if (ret != expected) {
            throw new RuntimeException("getInvalidConnectionMethodInvokeCount() should be "
                    + expected + " but is: " + getInvalidConnectionMethodInvokeCount(resourceName));
        } else {
            // On a match the returned value equals expected.
            return ret;
        }

    }

    /**
     * Same read, compare and throw pattern for the created counter.
     */
    protected long assertManagedConnectionCreateCount(String resourceName, long expected) {
        long ret = getManagedConnectionCreateCount(resourceName);
        if (ret != expected) {
            // The message re-reads the property rather than printing ret.
            throw new RuntimeException("getManagedConnectionCreateCount() should be " + expected + " but is: "
                    + getManagedConnectionCreateCount(resourceName));
        } else {
            return ret;
        }
    }

    /**
     * Same pattern for the destroyed counter.
     */
    public long assertManagedConnectionDestroyCount(String resourceName, long expected) {
        long ret = getManagedConnectionDestroyCount(resourceName);
        if (ret != expected) {
            // The actual value in the message comes from a fresh read.
            throw new RuntimeException("getManagedConnectionDestroyCount() should be " + expected + " but is: "
                    + getManagedConnectionDestroyCount(resourceName));
        } else {
            return ret;
        }
    }

    /**
     * Same pattern for the cleaned-up counter.
     */
    public long assertManagedConnectionCleanupCount(String resourceName, long expected) {
        long ret = getManagedConnectionCleanupCount(resourceName);
        if (ret != expected) {
            // Here too the message re-reads the property.
            throw new RuntimeException("getManagedConnectionCleanupCount() should be " + expected + " but is: "
                    + getManagedConnectionCleanupCount(resourceName));
        } else {
            return ret;
        }
    }

    /**
     * Prints the four counters for one resource name between banner lines. Each getter reads its
     * property separately, so the four values are not taken as one atomic snapshot.
     */
    public void DebugPrintCounters(String resourceName) {
        log("************** DebugPrintCounters *****************************************");
        // Created count first, then destroyed, cleaned up and invalid-connection calls, each
        // wrapped in angle brackets.
        log("getManagedConnectionCreateCount: <"
                + getManagedConnectionCreateCount(resourceName) + ">");
        log("getManagedConnectionDestroyCount: <"
                + getManagedConnectionDestroyCount(resourceName) + ">");
        log("getManagedConnectionCleanupCount: <"
                + getManagedConnectionCleanupCount(resourceName) + ">");
        log("getInvalidConnectionMethodInvokeCount: <"
                + getInvalidConnectionMethodInvokeCount(resourceName) + ">");
        log("************** DebugPrintCounters *****************************************");
    }
}
