// Replacement for the generated ISXC Central 6.0 client stubs (Axis2 ADB): the fault of the device service; called members only.
package com.apc.www.stdws.wsdl.isxcentraldevices_v2;

/**
 * A DeviceServiceFault answered by the ISXC Central device service.
 */
public class DeviceServiceFault extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the fault that Axis2 ADB generates, this one keeps no fault detail and has no
	 * getFaultMessage.
	 */
	public DeviceServiceFault(String message) {
		super(message);
	}
}
