package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.UnicastThreadPool;
import com.ibm.sysmgmt.utils.UnicastThreadPoolListener;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.snmp.SNMPConfigurationData;
import com.ibm.usmi.services.discovery.snmp.SNMPDiscoveryModule;
import com.ibm.usmi.services.discovery.snmp.SNMPDiscoveryProtocol;
import com.ibm.usmi.services.discovery.snmp.SNMPDiscoveryQueueElement;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SystemSubTree;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

@Copyright(
	"\n" + 
	"\n" + 
	"Licensed Materials - Property of Acme Ltd.\n" + 
	"\n" + 
	"(C) Copyright Acme Ltd. 2008, 2010 All Rights Reserved.\n" + 
	"\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" + 
	"disclosure restricted by GSA ADP Schedule Contract with\n" + 
	"Acme Ltd.\n" + 
	"\n" + 
	"\n")
public abstract class SNMPDeviceDiscoveryModule extends SNMPDiscoveryModule
{
	private static final String                  identifier = SNMPDeviceDiscoveryModule.class.getName();
	
	public  static final int  DEFAULT_PORT            = 161; 
	public  static final int  DEFAULT_TRAP_PORT       = 162;
	/**
	 * Logger name is kept exactly as written; renaming it would detach any logging configuration
	 * keyed to this string.
	 */
	private static final Logger   logger      = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");
	private static final String   CLASSNAME   = SNMPDeviceDiscoveryModule.class.getName();
	
	
	/**
	 * Get the identifier for this module
	 * @return The identifier for this module
	 */
	public String getModuleIdentifier() {
		// Subclasses override this with their own class name so each concrete module reports a
		// distinct identifier.
		return CLASSNAME;
	}
	
	/**
	 * Get the list of resource types supported by this module
	 * @return An array of strings that contains the names of the resource types 
	 * 	       that are supported. 
	 */
	public abstract String[] getSupportedResourceTypes();

	/**
	 * Get the list of manageable component types supported by this module
	 * @return An array of strings that contains the names of the manageable 
	 *         component types that are supported.
	 */
	public abstract String[] getSupportedManageableComponentTypes();

	/**
	 * Get the list of SNMP protocols supported by this module
	 * @return An array of SNMPDiscoveryProtocol objects that contains 
	 *         the SNMP protocols supported by this module.
	 */
	public abstract SNMPDiscoveryProtocol[] getSupportedProtocols();

	/**
	 * Get a thread pool used for SNMP discovery
	 * @param ipAddresses The list of IP addresses as Strings
	 * @param listener A UnicastThreadPool listener
	 */
	public UnicastThreadPool getSNMPThreadPool(List<String> ipAddresses,
											   UnicastThreadPoolListener listener,
											   List<SNMPConfigurationData> config,
											   BasicDiscoveryModuleAttributes attributes) {
		// A new pool per call; config and attributes are handed to every queue element it creates.
		return new SNMPThreadPool(ipAddresses, listener, config, attributes);
	}


	/**
	 * The SNMP thread pool object. It overrides certain functions so
	 * that it uses the local objects and functions.
	 */
	public class SNMPThreadPool extends UnicastThreadPool
	{
		private List<SNMPConfigurationData> config = null;
		private BasicDiscoveryModuleAttributes attributes = null;
		
		/**
		 * Constructor for  threadpool
		 */
		public SNMPThreadPool(List<String> ipAddresses, 
				  			  UnicastThreadPoolListener listener,
				  			  List<SNMPConfigurationData> config,
				  			  BasicDiscoveryModuleAttributes attributes) {
			// The pool creates one queue element per address through getQueueElement below.
			super("SNMPDeviceDiscoveryModule", ipAddresses, listener);
			this.config = config;
			this.attributes = attributes;
		}
		
		/**
		 * Return a queue element for SNMP discovery.
		 * @param ipAddress The IP address for which you want an element.
		 * @return a new queue element for discovering the given IP address.
		 */
		public Runnable getQueueElement(String ipAddress) {
			logger.log(Level.FINER, "Returning queue element for " + ipAddress);
			// Each address gets its own element sharing the same config list and attributes
			// object.
			return new SNMPQueueElement(ipAddress, config, attributes);
		}
	}


	/**
	 * The SNMP queue element. It overrides just the method that gets 
	 * called after we get information back from the devices.
	 */
	public class SNMPQueueElement extends SNMPDiscoveryQueueElement
	{
		private BasicDiscoveryModuleAttributes attributes = null;
		
		/**
		 * Constructor for the SNMP queue element
		 * @param ipAddress The queue element is for this IP address
		 */
		public SNMPQueueElement(String ipAddress, List<SNMPConfigurationData> config, BasicDiscoveryModuleAttributes attributes) { 
			super(ipAddress, config);
			this.attributes = attributes;
		}
		
		
		/**
		 * Create the manageable endpoints and add them to CTS
		 * @param addressBlock SNMP address block info
		 * @param deviceData SNMP device info
		 */
		public void createManageableEndpoints(SNMPAddressBlock[] addressBlock, 
												SNMPDeviceData deviceData) {
			logger.entering(CLASSNAME, "createManageableEndpoints");
			
			SystemSubTree subtree = deviceData.getSystemSubTree();
			String SNMPdeviceSystemIdOID = subtree.getSysObjectID();
			
			DeviceDiscoveryQueryHandler queryHandler = DeviceDiscoveryActivator.getDeviceDiscoveryQueryHandlerListener(true);
			
			// Only extensions registered for "snmp" are considered; the first one that matches the
			// device and succeeds ends the loop.
			Collection<IExtension> snmpExtensions = queryHandler.getAllDeviceDiscoveryPoints("snmp");
			
			// for each extension and attributes get resource type ID and then based on the systems OID,
			//check if the extension can handle this resource.
			for (IExtension ext : snmpExtensions) {
				try {
					if (!ext.isValid()) {
						continue;
					}
					
					IConfigurationElement[] configurationElements = ext.getConfigurationElements();
					// Starts empty so an extension with no matching element yields no OIDs and is
					// skipped below.
					String[] systemOIDs = new String[0];
					IConfigurationElement matchedElement = null;
					boolean hasResourceType = false;
					for (IConfigurationElement element : configurationElements) {
						if (element != null) {
							String attribute = element.getAttribute("systemOIDs");
							String resourceType = element.getAttribute("resourceType");
							// Reset per element so a match on an earlier element cannot carry over
							// to a later one.
							hasResourceType = false;
							String[] selectedResourceTypes = attributes.getSelectedResourceTypes();
							if (selectedResourceTypes == null) {
								// No selected types means no element can match, so every extension
								// is skipped.
								selectedResourceTypes = new String[0];
							}
							for (String selectedResource : selectedResourceTypes) {
								// Matching is case-insensitive; a null resourceType attribute
								// throws here and is caught by the outer handler.
								if(selectedResource.compareToIgnoreCase(resourceType) == 0){
									hasResourceType = true;
									break;
								}
							}
							// An element is used only if it declares systemOIDs and its resource
							// type was selected for this discovery.
							if (attribute == null || hasResourceType == false) {
								continue;
							}
							// Comma-separated list with no trimming, so "a, b" yields " b", which
							// will not equal the device OID.
							systemOIDs = attribute.split(",");
							matchedElement = element;
							// Only the first qualifying element's OID list is used.
							break;
						}			
					}
					
					boolean found = false;
					for (String OID : systemOIDs) {
						// Exact, case-sensitive match against the device's sysObjectID.
						if (SNMPdeviceSystemIdOID.compareTo(OID) == 0) {
							found = true;
							break;
						}
					}
					if (found == false) { 
						continue;
					}
					
					SNMPDiscoveryExtI snmpExtension = null;
					try {
						// The class is taken from the configuration element that supplied the
						// matching OIDs.
						snmpExtension = (SNMPDiscoveryExtI) matchedElement.createExecutableExtension("class");
					} catch (CoreException ce) {
						logger.log(Level.FINE, "Loading the extension failed, trying next extension.");
						// A load failure moves on to the next extension instead of ending the
						// search.
						continue;
					}
					
					EnergyManagedResource emr = snmpExtension.processInitialDiscoveryData(addressBlock, deviceData);
					
					if (emr == null) {
						logger.severe("Basic SNMP Device discovery by extension returned empty EMR");
						FfdcLogger.log(new Throwable("AEM extension could not discover endpoint:"), this,
								Thread.currentThread().getStackTrace()[2].getLineNumber(),
								new Object[] {
								"Extension: " + snmpExtension.toString(),
								"Endpoint: " + addressBlock
								});
						// A null result means this extension did not produce a resource; the next
						// extension gets a chance.
						continue;
					}
					
					
					emr.setSNMPOid(SNMPdeviceSystemIdOID);
					//If the emr is of type Access Point and it's not a comm agent, set the "access state" to "Unlocked"
					if ((Object) emr instanceof AccessPoint && 
							emr.getType() != EnergyManagedResource.ResourceType.COMM_AGENT) {
						AccessPoint accessPoint 
							= (AccessPoint) (Object) emr;
						// Communication agents are left with whatever access state the extension
						// set.
						accessPoint.setAccessState("Unlocked");
					}

					//store addresses for future use.
					logger.log(Level.FINEST, "Storing address block info");
					String accessInfo = "snmp://" + deviceData.getIpAddress() + ":" + DEFAULT_PORT;
					SNMPResourceHelper.storeAddressBlockData(accessInfo, addressBlock);

					// Create a ResourceCollection object to be created along with the Resource
					ResourceCollection collection = new ResourceCollection();

					// Obtain the CTS objects that correlate to this SNMP Resource (if any)
					logger.log(Level.FINE, "Correlating RemoteServiceAccessPoint with CTS ");
					
					// Credential lookup failure is logged and the resource is still created, just
					// with an empty collection.
					try {
						// Use the access info (snmp://IP address:port) as the correlation key for CTS objects
						List<ResourceInstance> credentials = getSNMPCredentialInstances(attributes.getDiscoveryInstanceId(), accessInfo);
						
						// For all CTS objects that correlated to this SNMP Resource
						if (credentials != null && credentials.size() > 0) {
							logger.log(Level.FINEST, "Number of SNMP credentials being added to the resource collection " + credentials.size());
							Iterator k = credentials.iterator();
							while (k.hasNext()) {
								ResourceInstance resource = (ResourceInstance) k.next();
								if (resource != null) {
									collection.addResourceInstance(resource.getResourceType(), resource); // Add the CTS object to the ResourceCollection
								}
							}
						}
					} catch (Exception e) {
						// If we are unable to get the CTS objects correlated to this SNMP resource,
						// log the error and continue without them
						String msgText = "SNMP credentials could not be obtained and will not be added to the resource collection";
						logger.log(Level.SEVERE, msgText, e);
						FfdcLogger.log(e, this,
								Thread.currentThread().getStackTrace()[2].getLineNumber(),
								new Object[] {
								msgText,
								"Endpoint: " + addressBlock
								});
					}
					
					// Create the SNMPCreateEndPoint thread and start it. The thread will 
					// take care of adding the EMR and device data to the DB
					SNMPCreateEndpointsWorkerThread thd = new SNMPCreateEndpointsWorkerThread(emr, collection, attributes, accessInfo, deviceData);
					// Database writes run on their own thread so this queue element returns
					// without waiting for them.
					thd.start();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception processing extension: " + snmpExtensions, e);
					FfdcLogger.log(e, this,
							Thread.currentThread().getStackTrace()[2].getLineNumber(),
							new Object[] {
							"Endpoint: " + addressBlock
							});
					// Any failure for one extension moves on to the next; only a fully processed
					// extension reaches the break.
					continue;
				}
				// Stops after the first extension that handled the device, so at most one worker
				// thread is started per device.
				break;
			}
			
			logger.exiting(CLASSNAME, "createManageableEndpoints");
		}
	}

	
	
  	// The code to add the EMR and device data runs in a separate thread so the
  	// EndPoint queue can continue being processed while we add to the DB. 
	private static class SNMPCreateEndpointsWorkerThread extends Thread {
		/**
		 * Fields are set once in the constructor and read only by run on the worker thread.
		 */
		private EnergyManagedResource emr = null;
		private ResourceCollection collection = null; 
		private BasicDiscoveryModuleAttributes attributes = null;
		private String accessInfo = null;
		private SNMPDeviceData deviceData = null;
		
		
		public SNMPCreateEndpointsWorkerThread(EnergyManagedResource emr, 
												ResourceCollection collection,
				  								BasicDiscoveryModuleAttributes attributes,
				  								String accessInfo,
				  								SNMPDeviceData deviceData) {
			this.emr = emr;
			this.collection = collection;
			this.attributes = attributes;
			this.accessInfo = accessInfo;
			this.deviceData = deviceData;
		}
		
		
		public void run() {
			
			// Get a copy of the AEM DB Service
			AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);

			// Create the EMR in the DB
			try
			{
				logger.log(Level.FINEST, "Creating EMR in the DB. Device accessInfo:" + accessInfo);
				// On failure the device data below is still stored, which can leave a partial
				// discovery.
				aemDBservice.setResourceData(emr,collection,attributes);

			}
			catch (AEMException e)
			{
				logger.severe("Partial Discovery of Power Unit resource may have occurred");
				logger.log(Level.SEVERE, "Error adding EMR to the DB. Device access info:" + accessInfo, e);
				logger.severe("AEM EMR data: " + emr.toString());
				logger.log(Level.SEVERE, "Exception creating EMR in DB: " + e.toString());
				FfdcLogger.log(e, this,
						Thread.currentThread().getStackTrace()[2].getLineNumber(),
						new Object[] {
						"Error adding EMR to the DB",
						"Endpoint: " + accessInfo
						});
			}
	 		try {
				// Runs whether or not the resource write succeeded; stored under the same access
				// key as the address block data.
				SNMPResourceHelper.storeDeviceData(accessInfo, deviceData);
			} catch (ResourceCollectionException e) {
				String msgText = "ResourceCollectionException while storing device data for RemoteServiceAccessPoint";
				logger.log(Level.FINER, "\n\n" + msgText + ". ", e);
				FfdcLogger.log(e, this,
						Thread.currentThread().getStackTrace()[2].getLineNumber(),
						new Object[] {
						msgText,
						"Endpoint: " + accessInfo
						});
			} catch (ResourceCachingException rcex) {
				String msgText = "ResourceCachingException while storing device data for RemoteServiceAccessPoint";
				logger.log(Level.FINER, "\n\n" + msgText + ". ", rcex);
				FfdcLogger.log(rcex, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[] {msgText, "Endpoint: " + accessInfo});
			}
			logger.log(Level.FINE, "Basic SNMP discovery complete");		   
			
			logger.exiting(identifier, "createManageableEndpoints");
		}
	}
}
