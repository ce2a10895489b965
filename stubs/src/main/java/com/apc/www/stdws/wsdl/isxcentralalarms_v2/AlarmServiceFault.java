// Replacement for the generated ISXC Central 6.0 client stubs (Axis2 ADB): the fault of the alarms service; called members only.
package com.apc.www.stdws.wsdl.isxcentralalarms_v2;

/**
 * An AlarmServiceFault answered by the ISXC Central alarms service.
 */
public class AlarmServiceFault extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept; the generated ADB fault also carries the detail bean through
	 * getFaultMessage.
	 */
	public AlarmServiceFault(String message) {
		super(message);
	}
}
