package com.ibm.aem.polling.handler;

import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.polling.comm.SNMPOid;

/**
 * Implemented by SNMP polling extensions whose devices can switch their outlets.
 */
public interface SNMPOutletSwitchableI
{
	/**
	 * Builds the SET request that puts the outlet into the given state.
	 */
	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet, PowerUnitOutlet.OutletState outletState);

	/**
	 * Tells whether the device can cycle (reboot) an outlet.
	 */
	public boolean supportsOutletRebooting();
}
