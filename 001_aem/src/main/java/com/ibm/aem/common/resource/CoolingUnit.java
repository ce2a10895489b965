package com.ibm.aem.common.resource;

/**
 * A cooling unit (CRAC) and its sensors.
 */
public class CoolingUnit extends SensorNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Children are its sensors only, as for any SensorNode.
	 */
	public CoolingUnit() {
		super(ResourceType.COOLING_UNIT);
	}
}
