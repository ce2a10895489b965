// Stand-in for the management server's SOAP client runtime handler API (com.ibm.pvcws.soap.handler); called members only.
package com.ibm.pvcws.soap.handler;

/**
 * Service interface a SOAP message handler is registered under (used by type only).
 */
public interface HandlerDescriber {
}
