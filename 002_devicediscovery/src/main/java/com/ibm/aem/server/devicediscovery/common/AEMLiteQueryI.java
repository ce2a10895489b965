package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.resource.EnergyManagedResource;

/**
 * Runs the lite query of a stored resource. MEPCreateQueueElement loads the resource and calls
 * this on the timer's thread.
 */
public interface AEMLiteQueryI
{
	/**
	 * @param emr the stored resource, or null when no resource has the requested moid
	 */
	public void executeAEMLiteQuery(EnergyManagedResource emr);
}
