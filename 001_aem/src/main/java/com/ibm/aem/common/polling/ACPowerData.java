package com.ibm.aem.common.polling;

/**
 * AC power taken in (consumed) by a resource.
 */
public class ACPowerData extends PowerData {

	private static final long serialVersionUID = 1L;

	public ACPowerData() {
		// The type tag is how lookups by TYPE_AC_POWER_DATA find this data.
		super(AbstractDataType.TYPE_AC_POWER_DATA);
	}
}
