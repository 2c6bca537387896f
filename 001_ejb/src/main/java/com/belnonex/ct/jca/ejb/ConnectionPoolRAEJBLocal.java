/*
 * Empty local EJB business view, exposing no methods to in-process clients.
 */
package com.belnonex.ct.jca.ejb;

import javax.ejb.Local;

@Local
public interface ConnectionPoolRAEJBLocal {


}
