package com.ibm.aem.polling.handler;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.polling.comm.SNMPOid;

import java.util.List;

/**
 * Polling extension of the Eaton ePDU found by
 * com.ibm.aem.server.devicediscovery.powerunit.SNMPEatonDiscoveryExt. The tree holds no power or
 * environment OIDs of that PDU (its discovery reads only identification, HTTP and probe-status
 * OIDs), so this extension takes no resource and sends nothing.
 */
public class SNMPEatonPollingExt extends SNMPPollingExtI
{
	/**
	 * Returning false means the engine never builds or sends the requests below; the null lists
	 * would send nothing anyway.
	 */
	@Override
	public boolean isSupported(EnergyManagedResource emr) {
		return false;
	}

	@Override
	public List<SNMPOid> getPreProcessOids() {
		return null;
	}

	@Override
	public void preProcess(List<SNMPOid> oids) {
	}

	@Override
	public List<SNMPOid> getProcessOids() {
		return null;
	}

	@Override
	public void process(List<SNMPOid> oids) {
	}

	@Override
	public List<SNMPOid> getPostProcessOids() {
		return null;
	}

	@Override
	public void postProcess(List<SNMPOid> oids) {
	}
}
