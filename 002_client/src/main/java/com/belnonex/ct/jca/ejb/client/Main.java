package com.belnonex.ct.jca.ejb.client;

import com.belnonex.ct.jca.ejb.ConnectionPoolRAEJBRemote;

import java.lang.reflect.Method;

import javax.ejb.EJB;

/**
 * Runs the test methods of the connection pool resource adapter EJB.
 */
public class Main {
    
    /**
     * The application client container injects only into static fields of the main class, so this
     * must stay static.
     */
    @EJB(mappedName="ejb/ConnectionPoolRAEJB")
    private static ConnectionPoolRAEJBRemote bean;

    private static final String PASSED = "PASSED";
    private static final String FAILED = "FAILED";
    private static final String RUNNING = "RUNNING...";
    private static final String TEST_PREFIX = "test";
    
    private Class beanClass = bean.getClass(); // get the class of the bean being tested
    
    
   
    // invoke all tests
    private void runAllTests() {
        try {
            // getMethods returns no fixed order, so run order varies.
            Method methods[] = beanClass.getMethods();  // for all methods of the bean
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String methodName = m.getName();
                if (methodName.startsWith(TEST_PREFIX)) { // only methods whose name starts with 'test'
                    System.out.println(m.getName() + ": " + RUNNING);
                    try {
                        // A null argument array fits only no-argument methods; any other signature
                        // throws and is reported FAILED.
                        m.invoke(bean, (Object[]) null);
                        System.out.println(m.getName() + ": " + PASSED);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println(m.getName() + ": " + FAILED);
                    } 
                } //if
            } //for
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // show a list of all tests
    private void listAllTests() {
        Method methods[] = beanClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String methodName = m.getName();
            if (methodName.startsWith(TEST_PREFIX)) {   // only methods whose name starts with 'test'
                System.out.println(methodName);
            }//if
        }//for
    }

    private boolean runTest(String test) {
        try {
            System.out.println(test + ": " + RUNNING);
            // Null parameter types match only no-argument methods, and inherited ones are skipped,
            // so a name shown by listAllTests can still fail here.
            Method m = beanClass.getDeclaredMethod(test, (Class[]) null);
            m.invoke(bean, (Object[]) null);
            System.out.println(test + ": " + PASSED);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(test + ": " + FAILED);
            return false;
        }
    }

    public static void main(String[] args) {
        if (bean == null) {
            System.out.println("Failed to get EJB reference");
        } else {
            // Create the instance only after the null check; the beanClass initializer calls
            // bean.getClass() and would throw otherwise.
            Main app = new Main();
        
            if (args.length > 0) {
                for(int i=0; i<args.length; i++) {
                    String test = args[i];
                    if (test.equals("*")) {
                        app.listAllTests();
                    } else {
                        app.runTest(test);
                    }
                } //for
            } else {  // no arguments - run all tests
                app.runAllTests();
            }
        }
    }
}
