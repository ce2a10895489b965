package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionSerializer;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.snmp.client.SNMP;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPEntity;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SNMPv3Profile;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;
import com.tivoli.twg.libs.IntelByteBuffer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtension;

/**
 * Service access point for SNMP devices: pings the device and, on request,
 * queries its detailed data through the matching SNMP extension.
 */
@Copyright("\n" + 
		"\n" + 
		"Licensed Materials - Property of IBM\n" + 
		"\n" + 
		"(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n" + 
		"\n" + 
		"US Government Users Restricted Rights - Use, duplication or\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with\n" + 
		"IBM Corp.\n" + 
		"\n" + 
		"\n")
public class SNMPDeviceServiceAccessPoint implements IServiceAccessPoint,
		IExecutableExtension {
	public static final String CLASSNAME =  SNMPDeviceServiceAccessPoint.class.getName();
	
	public static final String PROPID_SNMP_PORT = "SNMPPort";

	public static final int PROPTYPE_SNMP_PORT = 7;
	
	static final String[] PROP_KEYS = { PROPID_SNMP_PORT };

	private static String PROTOCOL_NAME = null;
	private static int PROTOCOL_ACCESS_WEIGHT = -1;
	private static int PROTOCOL_QUERY_WEIGHT = -1;

	public static final int DEFAULT_PORT = 161;

	public static final int DEFAULT_TIMEOUT = 40000;
	
	/**
	 * The logger
	 */
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");
	public static final int MAX_NUM_LITE_QUERY_REQUESTS = 1000;

	public SNMPDeviceServiceAccessPoint() {
		super();
	}

	public String getProtocol() {
		return PROTOCOL_NAME;
	}

	/**
	 * Weight type 10 is the access weight, 20 the query weight.
	 */
	public int getWeighting(int weightType) {
		switch (weightType) {
		case 10:
			return PROTOCOL_ACCESS_WEIGHT;
		case 20:
			return PROTOCOL_QUERY_WEIGHT;
		default:
			return -1;
		}
	}

	public int getDefaultPort() {
		return DEFAULT_PORT;
	}
	
	/**
	 * query(String accessInfo, int level, PropertyHintList propertyList)
	 *  1. get the credentials from CTS, use them to generate the communication profile
	 *  2. ping the device to see if there is communication
	 *  3. send the query, if needbe
	 */
	public ResourceCollectionStatus query(String accessInfo,
			int level, PropertyHintList propertyList) {
		
		logger.entering(CLASSNAME, "query");
		ResourceCollectionStatus status = new ResourceCollectionStatus();
		status.setOverallStatus(5);
		
		try{
			// determine the level: 1 is ping, 2 is lite query, 3 is full query
			if ((level == 1)
					|| (level == 2)) {
				if (SNMP.getInstance() != null) {
					// Per-call monitor that query() waits on and SNMPResponseListener.done()
					// notifies; a fresh object per call keeps concurrent queries from waking each
					// other.
					final Object sem = new Object();
					// Level 1 only pings and reports the ping result; level 2 pings and, when the
					// ping data is good, goes on to query the device details through the
					// extension.
					boolean isOpStatus = (level == 1);
					logger.log(Level.FINEST, "Starting "+(isOpStatus? "ping" :"lite-query")+" request");
					
					//make a response listener
					SNMPResponseListener listener = new SNMPResponseListener(sem, isOpStatus);
					
					//the data, parsed out from the meid
					SNMPDeviceData deviceData = null;
					SNMPAddressBlock[] addressBlocks = null;
					//helper to parse the persisted data out of the meid
					//to get the resources/properties
					try {
						// restore the stored device data and address blocks

						logger.log(Level.FINEST, "Restoring device data");
						deviceData = SNMPResourceHelper.parseDeviceData(accessInfo);

						logger.log(Level.FINEST, "Restoring parser data");
						addressBlocks = SNMPResourceHelper.parseAddressBlockData(accessInfo);
						
						//set the IP address
						deviceData.setIpAddress(SNMPResourceHelper.getIPAddressFromAccessInfo(accessInfo));
						// Port 0 is handed to the target entity in sendPing, so the stored port is
						// never used for the request.
						deviceData.setPort(0);
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "Device Data: " + deviceData.toString());
							for (int i = 0; i < addressBlocks.length; i++) {
								logger.log(Level.FINEST, "Address Blocks: " + addressBlocks[i].toString());
							}
						}
					} catch (Exception e) {
						//the device data and address block recovery
						//failed, so we need to figure out the data
						//again
						IDiscoveryService discoveryService = DeviceDiscoveryActivator.getUSMiDiscoveryService(true);
						SNMPDeviceDiscoveryProtocol[] protocols = getProtocolsForSNMPDiscovery(accessInfo);
						String[] moduleIds = getModuleIdsForSNMPDiscovery();

						// Counts down once per discovery started; the waiter is woken when every
						// discovery has reported completion.
						class SNMPDiscoveryListener implements IDiscoveryStatusListener {
							int count = 0;

							public SNMPDiscoveryListener(int i) {
								count = i;
							}

							public void discoveryComplete(String arg0, int arg1) {
								count -= 1;
								// discoveryComplete runs the count-down outside the monitor, so
								// the decrement is not atomic across callers.
								if (count <= 0) {
									synchronized (this) {
										this.notifyAll();
									}
								}
							}

							public void discoveryProgressUpdate(String arg0, int arg1) {
							}
						}
						// With no credentials, getProtocolsForSNMPDiscovery returns an empty
						// array, no discovery runs, and the wait below lasts the full three
						// minutes.
						SNMPDiscoveryListener discoveryListener = new SNMPDiscoveryListener(protocols.length);

						String ret = "";
						for (int i = 0; i < protocols.length; i++) {
							// moduleIds and protocols line up by index: power unit first, energy
							// device second, matching the order both helpers build them in.
							BasicDiscoveryModuleAttributes attribute = new BasicDiscoveryModuleAttributes(moduleIds[i]);
							attribute.setSelectedResourceTypes(new String[] { "PowerUnit" });
							attribute.setSelectedProtocols(new DiscoveryProtocol[] { protocols[i] });
							ret = discoveryService.discover(new String[] { SNMPResourceHelper.getIPAddressFromAccessInfo(accessInfo) },
									new BasicDiscoveryModuleAttributes[] { attribute }, discoveryListener);
						}
						// A discovery that finishes before this wait starts has already sent its
						// notify, so the wait can run to its timeout; it is bounded either way.
						synchronized (discoveryListener) {
							// wait for the discoveries to complete, at most three minutes
							discoveryListener.wait(3 * 60 * 1000);
						}
						
						//rerun the recovery
						try{
							//helper to parse the persisted data out of the meid
							//to get the resources/properties
							deviceData = SNMPResourceHelper.parseDeviceData(accessInfo);
							addressBlocks = SNMPResourceHelper.parseAddressBlockData(accessInfo);
							
							//set the IP address
							deviceData.setIpAddress(SNMPResourceHelper.getIPAddressFromAccessInfo(accessInfo));
							deviceData.setPort(0);
						} catch (Exception e2) {
							//bail, we can't recover the configuration data
							logger.log(Level.SEVERE, "The configuration data cound not be recovered, aborting query");
							// This logs the first parse failure (e); the failure of the retry (e2)
							// goes to FFDC on the next line.
							logger.severe("SNMPDeviceServiceAccessPoint.query: Exception thrown: " + e.toString());
							FfdcLogger.log(e2, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Failure parsing device data","Endpoint: " + accessInfo});
							StackTraceElement[] stackTrace = e.getStackTrace();
							logger.severe(stackTrace.toString());
							status.setOverallStatus(3);
							return status;
						}
					}
					
					// Either value can still be null without an exception being thrown, for
					// example when the helper returns null; both are needed to build the request.
					if ((deviceData == null) || (addressBlocks == null)) {
						//bail, we can't recover the configuration data
						logger.log(Level.SEVERE, "The configuration data cound not be recovered, aborting query");
						status.setOverallStatus(3);
						return status;
					}
					
					DeviceDiscoveryQueryHandler queryHandler = DeviceDiscoveryActivator.getDeviceDiscoveryQueryHandlerListener(Boolean.TRUE);
					// if there is no plugin then there is nothing to do, we are not supported
					Collection<IExtension> snmpExtensions = queryHandler.getAllDeviceDiscoveryPoints("snmp");

					SNMPDiscoveryExtI snmpExtension = null;
					//Get the OIDs from the device ID
			        EnergyManagedResource emr = (EnergyManagedResource)propertyList.getAttributeValue("EMR");
					String SNMPdeviceSystemIdOID = emr.getSNMPOid();
					//iterate through the extensions
					for (IExtension ext : snmpExtensions) {
						IConfigurationElement[] configurationElements = ext.getConfigurationElements();
						// Only the first configuration element of each extension is read; its
						// systemOIDs attribute is a comma-separated list compared for exact string
						// equality.
						String[] systemOIDs = configurationElements[0].getAttribute("systemOIDs").split(",");
						
						//any match will do, if we get a match
						//just try to load that class
						boolean found = false;
						for (String OID : systemOIDs) {
							if(SNMPdeviceSystemIdOID.compareTo(OID)==0){
								found = true;
								break;
							}
						}
						
						//try to load the class
						if(found){
							try{
								snmpExtension = (SNMPDiscoveryExtI) configurationElements[0].createExecutableExtension("class");
								break; // the first extension that loads is used, as at discovery
							} catch (CoreException ce) {
								//it didn't load for some reason (this should never happen)
								logger.log(Level.FINE, "Loading the extension failed, trying next.");
							}
						}
					}
					// No extension matched the device's system OID or none could be loaded: an
					// event is recorded and the query fails with status 3.
					if (snmpExtension == null) {
						// The check failed for the devices that we support
						AemDBServiceI aemDB =  DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		    			EventData eventData = EventDataDefaults.getEventData("EVENT_LOADING_EXTENSION_FAILED");
		    			eventData.setMoid(emr.getMoid());
		    			aemDB.addEventData(eventData);

						logger.log(Level.FINE, "No extensions are available to handle device " + emr.getMoid());
						
			            FfdcLogger.debug(new Throwable("Could not load AEM SNMP extension to handle device"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
						status.setOverallStatus(3);
						return status;
					}
					
					//send out a request for the detailed information about the device
					logger.log(Level.FINEST, "Constructing ping request for " + accessInfo);
					PingRequest pingRequest = new PingRequest(snmpExtension, emr, addressBlocks, deviceData,	propertyList, listener, accessInfo, isOpStatus);
					
					//send the ping request
					pingRequest.sendPing();
					
					// wait until the response arrives or the wait times out, then get the response
					synchronized (sem) {
						try {
							logger.info("Begin executing lite query for resource: " + emr.getName());
							// The Ping Interval hint must be a Long (milliseconds) or null; any
							// other type throws ClassCastException, which the outer catch turns
							// into status 3.
							Long timeOutVal = (Long) propertyList.getAttributeValue("Ping Interval");

							if (timeOutVal == null) {
								// no ping interval set, default to 40 seconds
								timeOutVal = new Long(DEFAULT_TIMEOUT);
							}
							logger.log(Level.FINEST,"Waiting for SNMP response");
							// A timeout is not detected here; the listener's results, which
							// start at 1, are reported as they stand when the wait ends.
							sem.wait(timeOutVal.longValue());
						} catch (InterruptedException e) {
							logger.log(Level.SEVERE,"Caught InterruptedException waiting for lite-query response", e);
						}
					}
					logger.log(Level.FINEST,"Done ping request");
					// The overall result is reported: the ping result for a ping, and the ping
					// and detail query results together for a lite query.
					status.setOverallStatus(listener.getOverallResult());
					pingRequest = null;
				} else {
					logger.log(Level.SEVERE,"Could not retrieve an SNMP instance to use to try the connection");
					status.setOverallStatus(3);
				}
			} else if (level == 3) {
				// Status 11 marks the level as unsupported, the same status the extended query
				// reports.
				status.setOverallStatus(11);
				logger.log(Level.FINE,"Not supported yet");

			} else {
				status.setOverallStatus(11);
				logger.log(Level.SEVERE,"Query level is not valid");

			}
	
		} catch (Exception e) {
			status.setOverallStatus(3);
			logger.severe("SNMPDeviceServiceAccessPoint.query: Exception thrown: " + e.toString());
			FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
			StackTraceElement[] stackTrace = e.getStackTrace();
			logger.severe(stackTrace.toString());
		}
		return status;
	}

	/**
	 * Extended discovery is not supported: the listener, if given, is told at once that the
	 * request completed with status 11.
	 */
	public void query(ResourceCollectionCriteria criteria, String reqID, IExtendedDiscoveryStatusListener listener) {
		if (listener != null) {
			logger.entering(CLASSNAME, "queryWithRsrcCollCrit");
			ResourceCollectionStatus status = new ResourceCollectionStatus();
			status.setOverallStatus(11);
			listener.discoveryComplete(reqID, status);
		}
		logger.finer("Extended discovery not supported for SNMP MEP");
	}

	/**
	 * requestAccess(String accessInfo, String uid, String pwd, PropertyHintList propertyList)
	 * 
	 *  access was already granted at discovery time, so nothing is done here
	 */
	public int requestAccess(String accessInfo, String uid, String pwd, PropertyHintList propertyList) {
		logger.log(Level.FINEST,"Access was already granted at discovery time");
		// Always reports success because the credentials were stored when the device was
		// discovered.
		return 1;
	}

	/**
	 * Removes the SNMP credentials of the endpoint from CTS.
	 */
	public int revokeAccess(String accessInfo) {
		logger.entering(CLASSNAME, "revokeAccess");

		try {
			// Every SNMP credential stored for the endpoint is removed, whatever its type.
			DeviceDiscoveryActivator.getClientService(Boolean.TRUE).removeAllCredentials(accessInfo, "SNMP");
			logger.log(Level.FINEST,"Remove CTS data completed ");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not delete CTS for PDU, no call to AEM DB made for PDU: " + accessInfo.toString());
			
			logger.severe("SNMPDeviceServiceAccessPoint.query: Exception thrown: " + e.toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			logger.severe(stackTrace.toString());
			FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"Could not delete credentials during revoke access for AEM resource",
			"Endpoint: " + accessInfo});
			
			// 5 is returned on failure, 0 on success.
			return 5;
		}

		logger.exiting(CLASSNAME, "revokeAccess");
		return 0;
	}

	
	/**
	 * SNMPResponseListener
	 */
	private class SNMPResponseListener {

		/**
		 * the semaphore to notify that we have received the response
		 */
		private Object sem;
		
		/**
		 * querySNMPResult
		 */
		int querySNMPResult;
		
		/**
		 * opstatus
		 */
		boolean isOpStatus = false;

		/**
		 * pingResult
		 */
		int pingResult;

		private PropertyHintList propertyList = null;
		
		/**
		 * SNMPResponseListener
		 * 
		 * @param sem
		 */
		public SNMPResponseListener(final Object sem, boolean isOpStatus) {
			// Both results start at 1, which is what the caller sees when no response arrives
			// before the wait ends.
			pingResult = 1;
			querySNMPResult = 1;
			this.sem = sem;
			this.isOpStatus = isOpStatus;
		}

		/**
		 * done
		 * 
		 *  this indicates that we are done with the request
		 *  and wakes up the thread waiting on the semaphore
		 */
		public void done() {
			synchronized (sem) {
				sem.notifyAll();
			}
		}

		/**
		 * Get the querySNMPResult.
		 * @return the querySNMPResult.
		 */
		public int getQuerySNMPResult() {
			return querySNMPResult;
		}

		/**
		 * Sets the querySNMPResult.
		 * @param queryiPDUResult the querySNMPResult to set.
		 */
		public void setQuerySNMPResult(int queryiPDUResult) {
			this.querySNMPResult = queryiPDUResult;
		}

		/**
		 * Get the pingResult.
		 * @return the pingResult.
		 */
		public int getPingResult() {
			return pingResult;
		}

		/**
		 * Sets the pingResult.
		 * @param pingResult the pingResult to set.
		 */
		public void setPingResult(int pingResult) {
			this.pingResult = pingResult;
		}

		/**
		 * @return Returns the propertyList.
		 */
		public PropertyHintList getPropertyList() {
			return propertyList;
		}

		/**
		 * @param propertyList The propertyList to set.
		 */
		public void setPropertyList(PropertyHintList propertyList) {
			this.propertyList = propertyList;
		}

		/**
		 * For a lite query, 5 means both steps succeeded, 6 means the ping succeeded but the
		 * details failed, and any other ping result is passed through.
		 */
		public int getOverallResult() {
			/**
			 * if all requests have succeeded...return 5
			 * if a ping request failed...return the ping result
			 * if just query details failed...return 6
			 */
			if (isOpStatus) {
				return pingResult;
			} else {
				if ((pingResult == 5)	&& (querySNMPResult == 5)) {
					return querySNMPResult;
				} else {
					if (pingResult == 5) {
						return 6;
					} else {
						return pingResult;
					}
				}
			}
		}
	}

	/**
	 * Pings the device and, unless only the operational status is wanted,
	 * queries its detailed data afterwards
	 */
	static class PingRequest implements java.util.Observer {



		private SNMPDiscoveryExtI snmpExtension;

		/**
		 * Address Block Information pull from metadata
		 */
		private SNMPAddressBlock[] addressList;

		/**
		 * SNMP data from metadata
		 */
		private SNMPDeviceData deviceData;

		/**
		 * property hints of the resource
		 */
		private PropertyHintList propertyList;

		/**
		 * callback object for either the ping or query
		 */
		private SNMPResponseListener responseListener;

		/**
		 * the endpoint of the device associated with this request
		 */
		private String accessInfo;

		/**
		 * just ping on pdu if true, if false, ping, then if successful
		 * query for detailed data
		 */
		private boolean isOpStatus = true;

		/**
		 * ignorePing
		 */
		private boolean ignorePing;

		private SNMPEntity sourceEntity = null;
		private SNMPEntity targetEntity = null;
		private SNMPContext context = null;
		
		/**
		 * Set only after a well-formed ping response has been stored; the detail query is sent
		 * only when this is true.
		 */
		private boolean gotGoodPingPDU = false;
		private EnergyManagedResource emr = null;

		/**
		 * Counts detail responses so a device that keeps asking for more data is cut off after
		 * MAX_NUM_LITE_QUERY_REQUESTS rounds.
		 */
		private int getDetailsCounter = 0;
		
		/**
		 * PING until the first detail request is built, then QUERY_DETAILS; update() uses it to
		 * route each response.
		 */
		private String requestType = null;
		
		/**
		 * PingRequest
		 */
		public PingRequest(SNMPDiscoveryExtI snmpExt,
				EnergyManagedResource emr,
				SNMPAddressBlock[] addressList,
				SNMPDeviceData deviceData,
				PropertyHintList propertyList,
				SNMPResponseListener listener,
				String accessInfo,
				boolean isOpStatus) {

			this.snmpExtension = snmpExt;
			this.emr=emr;
			this.addressList = addressList;
			this.deviceData = deviceData;
			this.propertyList = propertyList;
			this.responseListener = listener;
			this.accessInfo = accessInfo;
			this.isOpStatus = isOpStatus;

		}
		
		/**
		 * sends the ping request
		 */
		private void sendPing() {

			//set the target entity
			targetEntity = new SNMPEntity(addressList);
			targetEntity.SetPort(deviceData.getPort());
			
			// set up the ping pdu
			SNMPPDU pingPDU = new SNMPPDU(160, this);
			// Must be set before submitting, because update() reads requestType to decide how to
			// handle the response.
			requestType = "PING";
			
			// Reset to FALSE each time; only a v3 credential with a privacy password sets it to
			// TRUE below.
			propertyList.setAttributeValue("Private Password",Boolean.FALSE);
			responseListener.setPropertyList(propertyList);
			IIdentity identity = getIdentity(accessInfo);
			ICredential cred = null;
			String userPrincipal = null;
			
			if (identity != null) {
				cred = identity.getCredential();
				userPrincipal = identity.getUserPrincipal();
			}
			// Retries the credential lookup up to 5 times, 2 seconds apart, so at most about 10
			// seconds are spent waiting for CTS.
			for (int retries = 5; (identity == null) && (cred == null) && (retries > 0); retries--) {
				logger.log(Level.WARNING, ("Failed to get CTS for iPDU, sleep for 2 seconds and try again"));
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Sleep before trying to getIdentity again threw exception" + e.toString());
				}
				identity = getIdentity(accessInfo);
				if (identity != null) {
					cred = identity.getCredential();
					userPrincipal = identity.getUserPrincipal();
				}
			}
			if (cred != null) {

				//check for v3 Credentials (type 4)
				if (cred.getCredentialType() == 4) {
					SNMPV3Credentials snmpV3Cred = (SNMPV3Credentials) cred;
					SNMPv3Profile profile = new SNMPv3Profile();
					profile.setProfileName(snmpV3Cred.getProfilename());
					profile.setUserName(userPrincipal);

					String authPass = snmpV3Cred.getAuthenticationPassword();
					// A blank or missing authentication password means no authentication; protocol
					// 0 is set instead of a password.
					if ((authPass != null) && (!authPass.trim().equals(""))) {
						profile.setAuthPassword(SNMPv3Profile.encrypt(snmpV3Cred.getAuthenticationPassword().getBytes()));
						profile.setAuthProtocol(SNMPv3Profile.mapAuthenticationProtocol(snmpV3Cred.getAuthenticationprotocol()));
					} else {
						profile.setAuthProtocol(0);
					}

					String privPass = snmpV3Cred.getPrivacypassword();
					// The same rule holds for privacy: without a privacy password the privacy
					// protocol is 0.
					if ((privPass != null) && (!privPass.trim().equals(""))) {
						profile.setPrivPassword(SNMPv3Profile.encrypt(snmpV3Cred.getPrivacypassword().getBytes()));
						profile.setPrivProtocol(SNMPv3Profile.mapPrivacyProtocol(snmpV3Cred.getPrivacyprotocol()));
						propertyList.setAttributeValue("Private Password", Boolean.TRUE);
						responseListener.setPropertyList(propertyList);
					} else {
						profile.setPrivProtocol(0);
					}

					profile.setContextName(snmpV3Cred.getContextName());
					// note: the context engine ID must match the device or the
					// request
					// will fail
					profile.setContextEngineID(snmpV3Cred.getContextEngineId());
					
					context = new SNMPContext(profile);
					// A v3 context is sent as version 3; for community credentials the version is
					// taken from the credential.
					pingPDU.setVersion(3);
				}else if (cred.getCredentialType() == 3) {
					SNMPCredential snmpCred = (SNMPCredential) cred;
					context = new SNMPContext(snmpCred.getCommunity());
					pingPDU.setVersion(snmpCred.getVersion());
				}
			}
			// Without a context nothing can be sent, so the waiter is woken at once with result 7.
			if (context == null) {
				responseListener.setPingResult(7);
				responseListener.done();
				logger.severe("Failed to get the credentials");	
				FfdcLogger.log(new Throwable("Failed to get credentials during SNMP communication with AEM endpoint"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});

				return;
			}
			
			InetAddress localAddress;
			try {
				localAddress = InetAddress.getLocalHost();
				sourceEntity = new SNMPEntity(localAddress.getHostAddress());
			} catch (UnknownHostException exception) {
				
				logger.log(Level.SEVERE, "Ping request failed to get local address " + exception.toString());
		        FfdcLogger.log(exception, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
				propertyList.setAttributeValue(
						"Communication State",
						3
				);
				responseListener.setPropertyList(propertyList);
				responseListener.setPingResult(3);
				responseListener.done();
				return;
			}
			// The version actually used is stored so the later detail requests are sent with the
			// same version.
			deviceData.setVersion(pingPDU.getVersion());
			
			// add the other items from the system subtree for the
			// SNMP Power Device
			pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.1.0");
			pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.2.0");
			pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.3.0");
			pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.4.0");
			pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.5.0");
			pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.6.0");
			
			logger.log(Level.FINEST, "Sending ping request to " + deviceData.getIpAddress());
			
			//fire the request
			if (SNMP.getInstance().SubmitPDU(sourceEntity, targetEntity, context, pingPDU) != 1) {
				// bail, didn't send
				logger.log(Level.SEVERE, "Ping request failed to send PDU");
				
				FfdcLogger.log(new Throwable("Failed to send SNMP communication to AEM endpoint"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
                propertyList.setAttributeValue(
                        "Communication State",
                        4);
                
                responseListener.setPropertyList(propertyList);
				responseListener.setPingResult(3);
				responseListener.done();
			}
		}

		/* (non-Javadoc)
		 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
		 */
		public void update(Observable o, Object arg) {
			
			// ignorePing is never set in this class, so this branch is never taken here.
			if (ignorePing) {
				logger.log(Level.FINEST,"Ignoring outstanding ping request to " + deviceData.getIpAddress());
				return;
			}
			
			//cast to the ping response
			SNMPPDU ping = (SNMPPDU) o;

			// A timeout sets the result to 3 and wakes the waiter.
			if (ping.IsTimedOut()) {
				logger.log(Level.WARNING,"Ping request timed out to " + deviceData.getIpAddress());
				
				FfdcLogger.debug(new Throwable("SNMP request to AEM endpoint timed out"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
				responseListener.setPingResult(3);
				propertyList.setAttributeValue("Communication State",1);
				responseListener.setPropertyList(propertyList);
				responseListener.done();
				return;
			}

			//get the response from the SNMP request
			SNMPPDU rsp = ping.GetResponsePDU();
			if (rsp == null) {
				logger.severe("Ping request response data null for " + deviceData.getIpAddress());
				
				FfdcLogger.debug(new Throwable("SNMP response from AEM endpoint is null"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
				responseListener.setPingResult(9);
				propertyList.setAttributeValue("Communication State",0);
				responseListener.setPropertyList(propertyList);
				responseListener.done();
				return;
			}
			
			//double check that we have the same device we asked
			if (rsp.getVersion() == 3) {
				if (rsp.getEngineID() != null) {
					if (deviceData.getEngineID() != null) {
						if (IntelByteBuffer.BytesToString(deviceData.getEngineID()).equals(IntelByteBuffer.BytesToString(rsp.getEngineID()))) {
							// same device with correct credentials
						} else {
							logger.log(Level.INFO,"Ping request got different engine ID for " + deviceData.getIpAddress());
							
							FfdcLogger.debug(new Throwable("SNMP responsed returned different engine ID for AEM endpoint"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
							responseListener.setPingResult(3);
							propertyList.setAttributeValue("Communication State",0);
							responseListener.setPropertyList(propertyList);
							responseListener.done();
							return;
						}
					}
				}
			}
			
			//process the request
			if (requestType.equals("PING") && (rsp != null) && (rsp.GetError() == 0) && (rsp.GetVblCount() == 6)) {
				handlePingResponse(rsp);
				
				// After a good ping for a lite query, the detail request is sent and done() waits
				// for the detail replies; a failed ping ends the request here.
				if (!isOpStatus && gotGoodPingPDU) {
					// from update...we gotten good ping data
					
					snmpExtension.setEMR(emr);
					sendQueryDetailsRequest();
				}else{
					// from update, we have performed only a ping
					// so we are done.
					responseListener.done();
				}
			} else if (requestType.equals("QUERY_DETAILS")
					&& (rsp != null)) {
				getDetailsCounter++;
				int ret = handleQueryDetailsResponse(rsp);
				// 1: more data to request, 2: failed, otherwise complete
				if (ret == 1) {
					// Each return value of 1 asks for another round; after 1000 rounds an event is
					// raised and the query ends as failed.
					if ( getDetailsCounter > MAX_NUM_LITE_QUERY_REQUESTS ) {
						// after some specified number of requests for data we haven't received all of our data so let us quit
						// let the user know
						AemDBServiceI aemDB =  DeviceDiscoveryActivator.getAemDBService(true);
		    			EventData eventData = EventDataDefaults.getEventData("EVENT_DEVICE_DID_NOT_RESPOND");
		    			eventData.setMoid(this.emr.getMoid());
		    			eventData.setTextSubstitutionVariables(new String[] {this.emr.getName()});
		    			aemDB.addEventData(eventData);
						responseListener.setQuerySNMPResult(3);
						responseListener.done();
						
					} else {
						sendQueryDetailsRequest();
					}
				} else if (ret == 2) {
					responseListener.setQuerySNMPResult(3);
					responseListener.done();
					return;
				} else {
					// On completion the updated EMR is put back into the hints so the caller sees
					// the data the extension collected.
					propertyList.setAttributeValue(
							"EMR",
							this.emr);
					responseListener.setPropertyList(propertyList);
					responseListener.setQuerySNMPResult(5);
					responseListener.done();
				}
			} else {
				// rsp is not null here, so the error and count can be read; this branch also
				// catches a response whose requestType matches neither case.
				logger.log(Level.FINEST,"Something went terribly wrong (bad response, err = " +rsp.GetError()+ ", vbl count = "+ rsp.GetVblCount() +") to " + deviceData.getIpAddress());
				FfdcLogger.log(new Throwable("SNMP communication failed due to invalid SNMP response with AEM endpoint"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
				propertyList.setAttributeValue("Communication State",0);
				responseListener.setPropertyList(propertyList);
				responseListener.setPingResult(9);
				responseListener.done();				
			}
			return;
		}
		
		/**
		 * handleQueryDetailsResponse
		 * 
		 * passes the response to the extension for processing
		 * 
		 * @param rsp
		 */
		private int handleQueryDetailsResponse(SNMPPDU rsp) {
			return snmpExtension.processResponseData(rsp);
		}
		/**
		 * sendQueryDetailsRequest
		 */
		private void sendQueryDetailsRequest() {
			logger.log(Level.FINEST,"Sending Data Request for " + deviceData.getIpAddress());
			
			SNMPDiscoveryInfo discoveryInfo = snmpExtension.getDiscoveryInfo();
			// With no discovery info or no OIDs nothing is sent and done() is never called, so the
			// waiter runs to its timeout.
			if(discoveryInfo!=null){
				String[] oids = discoveryInfo.getDiscoveryOIDs();
				if (oids != null && oids.length > 0) {

						SNMPPDU getSNMPinfo = new SNMPPDU(discoveryInfo.getRequestType(), this);
						// Switched before submitting, so the reply is handled as a detail response
						// and not as a ping.
						requestType = "QUERY_DETAILS";

						// set the version for the next request
						getSNMPinfo.setVersion(deviceData.getVersion());

						for(String s : oids) {
							getSNMPinfo.AddVblItem(0, s);
						}

					// fire the request
					if (SNMP.getInstance().SubmitPDU(sourceEntity, targetEntity, context, getSNMPinfo) != 1) {
						// bail, didn't send

						logger.log(Level.SEVERE, "send QUERY_PDU_DETAILS failed to send PDU");

						FfdcLogger.log(new Throwable("SNMP communication failed to AEM endpoint (sendQueryDetailsRequest)"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
						propertyList.setAttributeValue("Communication State",0);
						responseListener.setPropertyList(propertyList);

						responseListener.setQuerySNMPResult(3);
						responseListener.done();
					}
					logger.exiting(	CLASSNAME + ".LiteQueryRequest", "sendQueryPowerDistributionUnitDetailsRequest", deviceData.getIpAddress());
				}
			}
		}

		/**
		 * handle the results from the ping request
		 * 
		 * checks the system subtree items and sets the communication state
		 * 
		 * @param rsp
		 */
		private void handlePingResponse(SNMPPDU rsp) {
			logger.entering(CLASSNAME + ".LiteQueryRequest", "handlePingResponse", deviceData.getIpAddress());
			
			// Types expected: 4 for the strings, 6 for the object identifier and 67 for the
			// uptime.
			if (rsp.GetVblItemName(1).equals("1.3.6.1.2.1.1.1.0")
					&& (rsp.GetVblItemType(1) == 4)
					&& rsp.GetVblItemName(2).equals("1.3.6.1.2.1.1.2.0")
					&& (rsp.GetVblItemType(2) == 6)
					&& rsp.GetVblItemName(3).equals("1.3.6.1.2.1.1.3.0")
					&& (rsp.GetVblItemType(3) == 67)
					&& rsp.GetVblItemName(4).equals("1.3.6.1.2.1.1.4.0")
					&& (rsp.GetVblItemType(4) == 4)
					&& rsp.GetVblItemName(5).equals("1.3.6.1.2.1.1.5.0")
					&& (rsp.GetVblItemType(5) == 4)
					&& rsp.GetVblItemName(6).equals("1.3.6.1.2.1.1.6.0")
					&& (rsp.GetVblItemType(6) == 4)) {
						
				if (isOpStatus) {
					
					logger.log(Level.FINEST,"Only ping was successful, done with requests");
					responseListener.setPingResult(5);
					logger.exiting(CLASSNAME + ".LiteQueryRequest", "handlePingResponse", "justPing, returning successfully");
					return;
				} else {
					
					//collect and store more info
					//set the engine ID
					if (deviceData.getEngineID() == null) {
						logger.log(Level.FINE,"Ping request got engine ID for device " + rsp.getEngineID());
						deviceData.setEngineID(rsp.getEngineID());
					}
					deviceData.getSystemSubTree().setSysDescr(rsp.GetVblString(1));
					deviceData.getSystemSubTree().setSysObjectID(rsp.GetVblString(2));
					deviceData.getSystemSubTree().setSysUpTime(rsp.GetVblInt64(3));
					deviceData.getSystemSubTree().setSysContact(rsp.GetVblString(4));
					deviceData.getSystemSubTree().setSysName(rsp.GetVblString(5));
					deviceData.getSystemSubTree().setSysLocation(rsp.GetVblString(6));
	
					logger.log(Level.FINEST,"Updating device data");
					try {
						// A failed store is logged but the ping still counts as good, so the
						// detail query goes ahead.
						SNMPResourceHelper.storeDeviceData(accessInfo, deviceData);
					} catch (ResourceCollectionException e) {
						logger.log(Level.SEVERE,"Could not update device data " + e.toString(), e);
						FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
						//continue on
					} catch (ResourceCachingException e) {
						logger.log(Level.SEVERE,"Could not update device data " + e.toString(), e);
						FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
						//continue on						
					}

					gotGoodPingPDU = true;
					// 2 marks the device as communicating; the failure paths set 0, 1, 3 or 4.
					propertyList.setAttributeValue("Communication State",2);
					responseListener.setPropertyList(propertyList);
					responseListener.setPingResult(5);
				}
			} else {
				logger.log(Level.SEVERE,"Ping request failed (bad VBL items) to " + deviceData.getIpAddress());
				
				FfdcLogger.log(new Throwable("SNMP response invalid for AEM endpoint (handlePingResponse)"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[]{"Endpoint: " + accessInfo});
				propertyList.setAttributeValue("Communication State",0);
				responseListener.setPropertyList(propertyList);
				responseListener.setPingResult(9);
			}
			logger.exiting(CLASSNAME + ".LiteQueryRequest","handlePingResponse");
			return;
		}
	}//end PingRequest
	
	/**
	 * 
	 * @return String[] of class names of Module implementations that 
	 * know how to discovery SNMP devices
	 */
	private String[] getModuleIdsForSNMPDiscovery() {
		// The order matters: query() pairs these ids by index with the protocols built in
		// getProtocolsForSNMPDiscovery.
		return new String[] { 
				SNMPPowerUnitServerDiscoveryModule.class.getName(), 
				SNMPEnergyDeviceServerDiscoveryModule.class.getName() };
	}
	
	/**
	 * 
	 * @param accessInfo
	 * @return SNMPDeviceDiscoveryProtocol[] established protocols to use for endpoint
	 */
	private SNMPDeviceDiscoveryProtocol[] getProtocolsForSNMPDiscovery(String accessInfo) {
		// Builds a power-unit and an energy-device protocol carrying the IP address and the stored
		// credentials; returns an empty array when no credentials are found or serialization
		// fails.
		ArrayList<SNMPDeviceDiscoveryProtocol> protocols = new ArrayList<SNMPDeviceDiscoveryProtocol>();

		IIdentity identity = SNMPDeviceServiceAccessPoint.getIdentity(accessInfo);
		ICredential cred = null;
		String userPrincipal = null;
		PropertyHintList propertyList = new PropertyHintList();
		
		if (identity != null) {
			cred = identity.getCredential();
			userPrincipal = identity.getUserPrincipal();
		}
		for (int retries = 5; (identity == null) && (cred == null) && (retries > 0); retries--) {
			logger.log(Level.WARNING, ("Failed to get CTS for iPDU, sleep for 2 seconds and try again"));
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Sleep before trying to getIdentity again threw exception" + e.toString());
			}
			identity = SNMPDeviceServiceAccessPoint.getIdentity(accessInfo);
			if (identity != null) {
				cred = identity.getCredential();
				userPrincipal = identity.getUserPrincipal();
			}
		}
		
		if (cred != null) {

			//check for v3 Credentials (type 4)
			if (cred.getCredentialType() == 4) {
				SNMPV3Credentials snmpV3Cred = (SNMPV3Credentials) cred;
				SNMPv3Profile profile = new SNMPv3Profile();
				profile.setProfileName(snmpV3Cred.getProfilename());
				profile.setUserName(userPrincipal);

				String authPass = snmpV3Cred.getAuthenticationPassword();
				if ((authPass != null) && (!authPass.trim().equals(""))) {
					profile.setAuthPassword(SNMPv3Profile.encrypt(snmpV3Cred.getAuthenticationPassword().getBytes()));
					profile.setAuthProtocol(SNMPv3Profile.mapAuthenticationProtocol(snmpV3Cred.getAuthenticationprotocol()));
				} else {
					profile.setAuthProtocol(0);
				}

				String privPass = snmpV3Cred.getPrivacypassword();
				if ((privPass != null) && (!privPass.trim().equals(""))) {
					profile.setPrivPassword(SNMPv3Profile.encrypt(snmpV3Cred.getPrivacypassword().getBytes()));
					profile.setPrivProtocol(SNMPv3Profile.mapPrivacyProtocol(snmpV3Cred.getPrivacyprotocol()));
					propertyList.setAttributeValue("Private Password", Boolean.TRUE);
				} else {
					profile.setPrivProtocol(0);
				}

				profile.setContextName(snmpV3Cred.getContextName());
				// note: the context engine ID must match the device or the request will fail
				profile.setContextEngineID(snmpV3Cred.getContextEngineId());


				// Add the IPAddress and credential to the protocol for each module id
				ArrayList propsList = new ArrayList();
				String[] theData = new String[1];
				ResourceInstance resource = new ResourceInstance("", null, "SNMPv3Credentials");
				try {
					propsList.add(new Property("IPv4Address", new String[] { SNMPResourceHelper.getIPAddressFromAccessInfo(accessInfo) }, 20));

					String pName = profile.getProfileName();
					Property theProfileName = new Property("Name", pName, 1);
					resource.setProperty(theProfileName);
					pName = profile.getProfileName();
					theProfileName = new Property("ProfileName", pName, 1);
					resource.setProperty(theProfileName);		
					Property version = new Property("Version", new Integer(3), 7);
					resource.setProperty(version);					
					String uid = profile.getUserName();
					Property username = new Property("UserPrincipal",uid, 1);
					resource.setProperty(username);					
					int authProto = profile.getAuthProtocol();	
					Property authProtocol = new Property("AuthenticationProtocol", new Short((short) authProto), 6);
					resource.setProperty(authProtocol);
					// The passwords are stored as given in the credential.
					String authPw = authPass;	
					Property authPassword = new Property("AuthenticationPassword",authPw, 1);		
					resource.setProperty(authPassword);
					int privacyProto = profile.getPrivProtocol();
					Property privacyProtocol = new Property("PrivacyProtocol", new Short((short) privacyProto), 6);		
					resource.setProperty(privacyProtocol);	
					String privacyPw = (privPass != null) ? privPass : "";
					Property privacyPassword = new Property("PrivacyPassword",privacyPw	, 1);		
					resource.setProperty(privacyPassword);		
					// The engine ID trim() throws if the value is null; a missing context name is
					// stored as empty.
					String contextEngineId = profile.getContextEngineID().trim();
					Property contextName = new Property("ContextEngineId",contextEngineId, 1);
					resource.setProperty(contextName);	
					String contextEngineName = (profile.getContextName() != null) ? profile.getContextName().trim() : "";
					Property contextEngineID = new Property("ContextName",contextEngineName, 1);
					resource.setProperty(contextEngineID);	
					byte[] resourceBytes = ResourceCollectionSerializer.serialize(resource);
					theData[0] = new String(resourceBytes);
					propsList.add(new Property("SNMPv3Credentials", theData, 20));
				

					SNMPPowerUnitServerDiscoveryProtocol puProtocol = new SNMPPowerUnitServerDiscoveryProtocol();
					SNMPEnergyDeviceServerDiscoveryProtocol edProtocol = new SNMPEnergyDeviceServerDiscoveryProtocol();
					Property props[] = null;
					int count = 0;
		
					props = new Property[propsList.size()];
					Iterator iterat = propsList.iterator();
					while ( iterat.hasNext() ) {
						Property element = (Property)iterat.next();
						props[count] = element;
						count++;
					}

					if (( props != null ) && ( props.length > 0 ) ) {
						puProtocol.setProperties(props);
						edProtocol.setProperties(props);
					}
					protocols.add(puProtocol);
					protocols.add(edProtocol);
				} catch (ResourceCollectionException e) {
					e.printStackTrace();
				}
				
			}else if (cred.getCredentialType() == 3) {
				SNMPCredential snmpCred = (SNMPCredential) cred;

				//  need to get the ip Address
				try {
					ArrayList propsList = new ArrayList();
					String[] xmlData = new String[1];
					propsList.add(new Property("IPv4Address", new String[] { SNMPResourceHelper.getIPAddressFromAccessInfo(accessInfo) }, 20));

					ResourceInstance resource = new ResourceInstance("", null, "SNMPCredentials");
					resource.setProperty(new Property("Community", snmpCred.getCommunity(), 1));
					// The community credential is always rebuilt as version 1, whatever version
					// the stored credential has.
					resource.setProperty(new Property("Version", new Integer("1"), 7));
					byte[] bytes = ResourceCollectionSerializer.serialize(resource);
					xmlData[0] = new String(bytes);

					propsList.add(new Property("SNMPCredentials", xmlData, 20));
					SNMPPowerUnitServerDiscoveryProtocol puProtocol = new SNMPPowerUnitServerDiscoveryProtocol();
					SNMPEnergyDeviceServerDiscoveryProtocol edProtocol = new SNMPEnergyDeviceServerDiscoveryProtocol();
					Property props[] = null;
					int count = 0;
		
					props = new Property[propsList.size()];
					Iterator iterat = propsList.iterator();
					while ( iterat.hasNext() ) {
						Property element = (Property)iterat.next();
						props[count] = element;
						count++;
					}

					if (( props != null ) && ( props.length > 0 ) ) {
						puProtocol.setProperties(props);
						edProtocol.setProperties(props);
					}
					protocols.add(puProtocol);
					protocols.add(edProtocol);
				} catch (ResourceCollectionException e) {
					e.printStackTrace();
				}
			}
		}
		SNMPDeviceDiscoveryProtocol[] protocol=null;
		int count=0;
		// Copies the list into an array in insertion order: power unit before energy device for
		// each credential.
		protocol = new SNMPDeviceDiscoveryProtocol[protocols.size()];
		Iterator iterat = protocols.iterator();
		while ( iterat.hasNext() ) {
			SNMPDeviceDiscoveryProtocol element = (SNMPDeviceDiscoveryProtocol)iterat.next();
			protocol[count] = element;
			count++;
		}
		return protocol;
	}

	/**
	 * Reads the protocol name and the access and query weights from the
	 * extension configuration.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		String protocol = config.getAttribute("protocol");
		String accessWeightString = config.getAttribute("accessweight");
		String queryWeightString = config.getAttribute("queryweight");

		// A missing attribute is only logged; a null weight then fails Integer.parseInt with
		// NumberFormatException, which is rethrown.
		if ((protocol == null) || (accessWeightString == null)
				|| queryWeightString == null) {
			logger.log(Level.SEVERE,"Invalid plugin.xml: No protocol name or weight specified");
		}
		logger.log(Level.FINE, "Extension Protocol: "+protocol+", Access Weight: "+accessWeightString+", Query Weight: "+queryWeightString);
		int accessWeight = -1;
		int queryWeight = -1;

		try {
			accessWeight = Integer.parseInt(accessWeightString);
			queryWeight = Integer.parseInt(queryWeightString);
		} catch (NumberFormatException ex) {
			logger.log(Level.SEVERE,"Invalid plugin.xml: weight is not an integer" + ex.toString());
			StackTraceElement[] stackTrace = ex.getStackTrace();
			logger.severe(stackTrace.toString());
			throw ex;
		}
		// The values are static, so the last extension configured sets the protocol and weights
		// for every instance.
		PROTOCOL_NAME = protocol;
		PROTOCOL_ACCESS_WEIGHT = accessWeight;
		PROTOCOL_QUERY_WEIGHT = queryWeight;
	}


	/**
	 * getProperties(List IDs, Locale locale)
	 */
	public List getProperties(List IDs, Locale locale) {
		// not implemented yet
		return null;
	}

	
	/**
	 * getProperty(String propID, Locale locale)
	 */
	public Property getProperty(String propID, Locale locale) {
		// not implemented yet
		return null;
	}

	/**
	 * 
	 * @return a list of the property ids of the service access point
	 */
	public List getPropertyIDList() {
		return Arrays.asList(PROP_KEYS);
	}
	
	/**
	 * Gets the SNMP credentials for the specified endpoint, preferring an
	 * identity with a user other than any_authenticated_user.
	 * 
	 * @param ipAddr
	 *            the endpoint.
	 * @return identity that contains the credentials for the specified
	 *         endpoint.
	 */
	private static IIdentity getIdentity(String ipAddr) {
		IIdentity identity = null;
		IUsmiClientService clientService = DeviceDiscoveryActivator.getClientService(Boolean.TRUE);

		if (clientService != null) {

			ArrayList<Integer> credentialTypes = new ArrayList<Integer>();
			credentialTypes.add(new Integer(3));
			credentialTypes.add(new Integer(4));
			// Only community (3) and SNMPv3 (4) credentials are asked for.
			List<IIdentity> identities = clientService.getCredentials(ipAddr, "SNMP",credentialTypes);

			if (identities == null) {
				identities = new ArrayList<IIdentity>();
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Got " + identities.size() 
						+ " identities for accessInfo = " + ipAddr);
			}

			for (int i = 0; i < identities.size(); i++) {
				IIdentity tempIdentity = (IIdentity) identities.get(i);

				String user =tempIdentity.getUserPrincipal();

				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Identity[ "+ i + "]: "+ user + " - " + identity);
				}

				// The first identity with a named user wins; an any_authenticated_user or
				// user-less identity is used only when nothing else is found, and then the first
				// of those.
				if ((user != null) && !user.equals("any_authenticated_user")) {
					return tempIdentity;
				} else if (identity == null) {
					identity = tempIdentity;
				}
			}
		}

		return identity;
	}
}
