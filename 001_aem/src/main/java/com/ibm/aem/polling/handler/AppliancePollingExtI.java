package com.ibm.aem.polling.handler;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;

/**
 * Base of the appliance polling extensions, which talk to their devices themselves. For each poll
 * the polling engine sets the resource, the poll time, the DB service and the moid, then calls
 * isSupported and, for a supported resource, preProcess, process, postProcess and cleanup.
 */
public abstract class AppliancePollingExtI
{
	/**
	 * These hold the current poll only; the engine overwrites them for each resource offered, also
	 * when isSupported then declines.
	 */
	private EnergyManagedResource _emr = null;
	private int _timeStop = 0;
	private AemDBServiceI _dbService = null;
	private long _moid = 0;

	/**
	 * Tells whether the extension polls the resource.
	 */
	public abstract boolean isSupported(EnergyManagedResource emr);

	/**
	 * A step that throws skips the steps after it, but cleanup still runs.
	 */
	public abstract void preProcess();

	public abstract void process();

	public abstract void postProcess();

	/**
	 * Called last in every poll of a supported resource, also when a step before failed.
	 */
	public void cleanup() {
	}

	/**
	 * @return the resource being polled
	 */
	public EnergyManagedResource getEmr() {
		return _emr;
	}

	public void setEmr(EnergyManagedResource emr) {
		_emr = emr;
	}

	/**
	 * @return the time of this poll, in seconds since the epoch
	 */
	public int getTimeStop() {
		return _timeStop;
	}

	public void setTimeStop(int timeStop) {
		_timeStop = timeStop;
	}

	/**
	 * @return the energy DB service
	 */
	public AemDBServiceI getDbService() {
		return _dbService;
	}

	public void setDbService(AemDBServiceI dbService) {
		_dbService = dbService;
	}

	/**
	 * @return the moid of the resource being polled
	 */
	public long getMoid() {
		return _moid;
	}

	public void setMoid(long moid) {
		_moid = moid;
	}
}
