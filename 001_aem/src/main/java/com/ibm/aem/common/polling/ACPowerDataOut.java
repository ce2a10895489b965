package com.ibm.aem.common.polling;

/**
 * AC power given out by a resource (a PDU, outlet group or UPS output).
 */
public class ACPowerDataOut extends PowerData {

	private static final long serialVersionUID = 1L;

	public ACPowerDataOut() {
		// The type tag keeps power given out apart from power taken in.
		super(AbstractDataType.TYPE_AC_POWER_DATA_OUT);
	}
}
