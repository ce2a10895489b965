package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.queue.QueueTimer;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.tivoli.twg.libs.QueueElement;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queued work item of a lite query: loads the stored resource with the given moid and hands it
 * to its AEMLiteQueryI owner. While the energy DB service is not there yet, the element puts
 * itself back on the timer it came from instead of blocking the timer's thread.
 */
public class MEPCreateQueueElement implements QueueElement
{
	private static final String CLASSNAME = MEPCreateQueueElement.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");

	/**
	 * Delay in milliseconds before a new try when the DB service is not available.
	 */
	private static final long RETRY_DELAY = 60000;

	private AEMLiteQueryI owner_m = null;
	private long moid_m;
	private QueueTimer queueTimer_m = null;

	/**
	 * @param owner runs the lite query
	 * @param moid moid of the resource to query
	 * @param queueTimer the timer the element is queued on
	 */
	public MEPCreateQueueElement(AEMLiteQueryI owner, long moid, QueueTimer queueTimer) {
		owner_m = owner;
		moid_m = moid;
		queueTimer_m = queueTimer;
	}

	/**
	 * The int argument is not read.
	 */
	public void process(int unused) {
		logger.entering(CLASSNAME, "process");

		AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(false);
		if (aemDB == null) {
			logger.log(Level.WARNING, "AEM DB service not available; lite query of moid " + moid_m + " queued again");
			// The element is put back on its own timer with a 60 s delay, and the owner is not
			// called this round. The shown code sets no limit, so this repeats until the DB
			// service is there.
			queueTimer_m.enqueue(this, RETRY_DELAY, false);
		} else {
			// A moid with no stored resource gives null, which the owner reports.
			EnergyManagedResource emr = aemDB.getResourceData(moid_m, false);
			// The owner is called even when emr is null.
			owner_m.executeAEMLiteQuery(emr);
		}

		logger.exiting(CLASSNAME, "process");
	}
}
