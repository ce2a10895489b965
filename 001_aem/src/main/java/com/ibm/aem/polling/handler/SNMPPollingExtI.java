package com.ibm.aem.polling.handler;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.polling.comm.SNMPOid;

import java.util.List;

/**
 * Base of the SNMP polling extensions. For each poll the polling engine sets the resource, the
 * poll time, the DB service and the moid, then calls isSupported and, for a supported resource,
 * in this order: getPreProcessOids, preProcess, getProcessOids, process, getPostProcessOids,
 * postProcess. Every request of a list is sent before the matching process step gets the list
 * back, each SNMPOid carrying its response (null when the device did not answer); a null list is
 * handed on as null.
 */
public abstract class SNMPPollingExtI
{
	/**
	 * These hold the current poll only; they are set before isSupported for every resource offered
	 * and overwritten by the next.
	 */
	private EnergyManagedResource _emr = null;
	private int _timeStop = 0;
	private AemDBServiceI _dbService = null;
	private long _moid = 0;

	/**
	 * Tells whether the extension polls the resource. Called after the resource has been set and
	 * before any request is built.
	 */
	public abstract boolean isSupported(EnergyManagedResource emr);

	public abstract List<SNMPOid> getPreProcessOids();

	/**
	 * A step that throws ends the poll; SNMP extensions have no cleanup step.
	 */
	public abstract void preProcess(List<SNMPOid> oids);

	/**
	 * Each list is requested after the step before it ran, so it can depend on the earlier
	 * responses.
	 */
	public abstract List<SNMPOid> getProcessOids();

	public abstract void process(List<SNMPOid> oids);

	public abstract List<SNMPOid> getPostProcessOids();

	public abstract void postProcess(List<SNMPOid> oids);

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
