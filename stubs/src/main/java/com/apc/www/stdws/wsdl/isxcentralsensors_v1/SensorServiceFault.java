// Replacement for the generated ISXC Central 5.1 client stubs (Axis2 ADB): the fault of the sensor service; called members only.
package com.apc.www.stdws.wsdl.isxcentralsensors_v1;

/**
 * A SensorServiceFault answered by the ISXC Central sensor service.
 */
public class SensorServiceFault extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the fault that Axis2 ADB generates, this one keeps no fault detail and has no
	 * getFaultMessage.
	 */
	public SensorServiceFault(String message) {
		super(message);
	}
}
