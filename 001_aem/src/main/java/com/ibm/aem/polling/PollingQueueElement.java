package com.ibm.aem.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;

/**
 * Stores what a poll changed on a resource (poll times, states, outlet and sensor values), so
 * that the next poll starts from it.
 */
public class PollingQueueElement
{
	/**
	 * Writes the resource back to the energy DB.
	 * @param emr the polled resource, or one of its outlet groups or sensor nodes
	 * @throws AEMException when the DB service is not available or the write fails
	 */
	public static void setResourceData(EnergyManagedResource emr) throws AEMException {
		// Waits up to ten minutes for the DB service, then throws rather than drop the write
		// silently.
		AemDBServiceI dbService = Activator.getAemDBService(true);
		if (dbService == null) {
			throw new AEMException("AEM DB service not available; resource " + emr + " not stored");
		}
		dbService.setResourceData(emr);
	}
}
