package com.ibm.aem.vendor.isxc.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.vendor.isxc.comm.ISXCCommHandlerI;
import com.ibm.aem.vendor.isxc.devicediscovery.ApplianceISXCDiscoveryExt;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polling extension for ISXC devices. Each poll goes through the handler of the ISXC server named
 * in the device's access URL.
 */
public class ISXCHandler extends AppliancePollingExtI {
	
	//  Logger
	private static final Logger _logger =
		Logger.getLogger("com.ibm.aem.vendor.isxcentral");

	/**
	 * Only the machine type is checked, and it must equal "APC" exactly (case-sensitive). A null
	 * EMR throws when the name is logged.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		
		boolean rc = false;
		
		_logger.log(Level.FINEST, "In ISXCHandler.isSupported(...) for EMR " +
								  "with name: " + emr.getName() + ".");
		
		String emrManufacturer = emr.getMachineType();
		if ((emrManufacturer != null) &&
			 emrManufacturer.equals(ApplianceISXCDiscoveryExt.MANUFACTURER_APC)) {
			rc = true;
		}
		
		return rc;
	}

	public void postProcess() {
	}

	public void preProcess() {
	}

	/**
	 * Method called by AEM to collect data from the ISXC device.
	 * 
	 * The device is polled through the communication handler of its ISXC
	 * server, and the polling data and the EMR are committed to the DB.
	 */
	public void process() {
		
		// The cast assumes every polled EMR is an AccessPoint. Its access URL is that of the ISXC
		// server, not the device.
		AccessPoint emrToPoll = (AccessPoint)getEmr();
		
		//  Make sure that we have an EMR to poll
		if (emrToPoll == null) {
			_logger.log(Level.SEVERE, "Could not perform polling of ISXC child device.");
			return;
		}
		
		_logger.log(Level.FINEST, "In ISXCHandler.process() for EMR with " +
								  "name: " + emrToPoll.getName() + ".");
		
		// The poll's stop time is used as the timestamp for every collected data point.
		int aemDataPointTimestampSeconds = getTimeStop();
		String accessInfo = emrToPoll.getAccessURL();
		// The server address selects the cached comm handler. A URL without ":80/" throws here.
		String address = ApplianceISXCDiscoveryExt.parseAddressFromAccessInfoString(accessInfo);		
		
		//  Poll the ISXC device using the appropriate communication handler for the server
		ISXCCommHandlerI commHandler = ApplianceISXCDiscoveryExt.getISXCCommHandler(address);
		List<AbstractDataCollection> pollingDataList = commHandler.pollISXCDevice(emrToPoll,
																				  aemDataPointTimestampSeconds);
		
		//  Commit the polling data for the child device to the DB
		_logger.log(Level.FINEST, "Committing polling data to database for EMR " +
								  "with name: " + emrToPoll.getName() + ".");
		// Polling data is committed before the EMR. If storing the EMR then fails, the data stays
		// committed and the failure is only logged.
		getDbService().addPollingData(pollingDataList);
		
		//  Now update the EMR
		try {
			_logger.log(Level.FINEST, "Committing EMR with name: " + emrToPoll.getName() +
					                  " to database.");
			// An AEMException is logged and not rethrown, so one failing device does not abort the
			// poll.
			PollingQueueElement.setResourceData(emrToPoll);
		} catch (AEMException e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, "AEMException caught while storing " +
										  "ISXC device with name: " + emrToPoll.getName() +
										  " and access info: " + emrToPoll.getAccessURL() + 
										  ".", e);
			}
		}
	}
}
