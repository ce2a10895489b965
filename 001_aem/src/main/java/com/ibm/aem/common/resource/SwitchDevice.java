package com.ibm.aem.common.resource;

/**
 * A network switch found by SNMP discovery.
 */
public class SwitchDevice extends AccessPoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no children; getChildren gives the empty default.
	 */
	public SwitchDevice() {
		super(ResourceType.SWITCH_DEVICE);
	}
}
