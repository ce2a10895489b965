/*
 * Runs appliance discovery for a set of addresses taken from the caller or from the first selected
 * protocol's IPv4Address property. discover queues one framework process on the static queue
 * timer. That process resolves each address and queues one per-address process. Each per-address
 * process skips addresses already stored as gateways, then tries the loaded appliance extensions
 * in list order until one builds and stores a Gateway. The static lists of pending processes are
 * shared by all instances, so cancel can find queued work by discovery ID and remove it.
 * Extensions are loaded when the module is constructed.
 */
package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.queue.QueueTimer;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryModuleDefinition;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryModule;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.tivoli.twg.libs.QueueBatch;
import com.tivoli.twg.libs.QueueElement;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * An implementation of an agentless discovery module for appliance discovery using multiple appliance extensions.
 */
public class ApplianceDiscoveryModule implements IDiscoveryModule {
	private static final String CLASSNAME = ApplianceDiscoveryModule.class.getName();

	private static DiscoveryProtocol[] protocols_m = { new ApplianceDiscoveryProtocol() };

	private static final String[] resourceTypes_m = { "OperatingSystem" };
	private static final String[] componentTypes_m = { "com.ibm.usmi.systems.discovery.agentless" };

	private static final String applianceDiscoveryThreadName_m = "AEMApplianceDiscoveryThread";
	/**
	 * Static queue timer shared by every module instance; both process types are enqueued on it
	 * with zero delay, and cancel removes queued elements from it.
	 */
	private static QueueTimer applianceDiscoveryThreads_m = new QueueTimer(new QueueBatch(applianceDiscoveryThreadName_m, 1, true,
			60000), true);
	/**
	 * Per-address processes tracked by discovery ID so that cancel can remove them from the queue.
	 */
	private static ArrayList<ApplianceDiscoveryProcess> applianceDiscoveryReferences_m = new ArrayList<ApplianceDiscoveryProcess>();
	/**
	 * Framework processes that have been queued but not yet started; a framework process removes
	 * itself from this list when it starts, and cancel removes entries from it.
	 */
	private static ArrayList<ApplianceDiscoveryFrameworkProcess> applianceDiscoveryFrameworkReferences_m = new ArrayList<ApplianceDiscoveryFrameworkProcess>();

	private DiscoveryModuleDefinition moduleDefinition_m = null;

	/**
	 * Logger
	 */
	private static final Logger logger_m = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");

	/**
	 * Holds the listener from the most recent discover call, so cancel reports to that listener
	 * even when the ID being canceled came from an earlier call.
	 */
	private IDiscoveryStatusListener listener_m = null;

	/**
	 * Shared by all instances and filled by each constructor; entries are unique by class name,
	 * and their order decides which extension gets the first chance at an address.
	 */
	static List<ApplianceDiscoveryExtI> applianceDiscoveryExtList_m = new ArrayList<ApplianceDiscoveryExtI>();

	/**
	 * Maps a gateway's access URL to the extension that discovered it; a later discovery with the
	 * same URL replaces the earlier entry.
	 */
	static Hashtable<String, ApplianceDiscoveryExtI> accessInfoToApplianceDiscoveryExtMapping_m = new Hashtable<String, ApplianceDiscoveryExtI>();

	public ApplianceDiscoveryModule() {
		moduleDefinition_m = new DiscoveryModuleDefinition(CLASSNAME, protocols_m, resourceTypes_m, componentTypes_m);
		instantiateApplianceExtensions();
	}

	public void cancel(String discoveryIdentifier) {
		// Iterates backwards so that removing by index does not shift any element that has not
		// been visited yet.
		for (int i = applianceDiscoveryFrameworkReferences_m.size() - 1; i >= 0; i--) {
			ApplianceDiscoveryFrameworkProcess framework = applianceDiscoveryFrameworkReferences_m.get(i);
			if (framework.getDiscoveryID().equals(discoveryIdentifier)) {
				applianceDiscoveryThreads_m.remove(framework);
				applianceDiscoveryFrameworkReferences_m.remove(i);
			}
		}
		if (applianceDiscoveryReferences_m != null && applianceDiscoveryReferences_m.size() > 0) {
			for (int i = 0; i < applianceDiscoveryReferences_m.size(); i++) {
				ApplianceDiscoveryProcess discovery = applianceDiscoveryReferences_m.get(i);
				String discoveryID = discovery.getDiscoveryID();
				if (discoveryID != null && discoveryID.equals(discoveryIdentifier)) {
					// Stop this endpoint from being discovered and go to the next one
					applianceDiscoveryThreads_m.remove(discovery);
					applianceDiscoveryReferences_m.remove(discovery);
					// remove(Object) shifts the later elements down by one, so the index is
					// stepped back to revisit the element that moved into this slot.
					i--;
				}
			}
		}
		// Reports completion with status 4 to the listener stored by the latest discover call.
		listener_m.discoveryComplete(discoveryIdentifier, 4);
	}

	public String discover(String[] addressRange, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener) {
		final String methodName = "discover";
		logger_m.entering(CLASSNAME, methodName);
		listener_m = listener;
		// The ID is built from the current time in milliseconds. cancel matches IDs by string
		// equality, so two calls made in the same millisecond share an ID and are canceled
		// together.
		String discoveryID = "AEMApplianceDiscovery_PerformedAt:" + System.currentTimeMillis();

		// With no explicit range, addresses come only from the first selected protocol. The loop
		// condition stops at the first IPv4Address property, whose value must be a String array.
		if (addressRange == null) {
			DiscoveryProtocol[] protocols = attributes.getSelectedProtocols();
			if (protocols != null && protocols.length > 0) {
				Property[] properties = protocols[0].getProperties();
				if (properties != null && properties.length > 0) {
					for (int i = 0; (addressRange == null && i < properties.length); i++) {
						Property prop = properties[i];
						if (prop.getName().equals("IPv4Address")) {
							addressRange = (String[]) prop.getValueObject();
						}
					}
				}
			}
		}

		// A null or empty range skips queuing entirely. The listener gets status 1 at once, and
		// the generated ID is still returned.
		if (addressRange != null && addressRange.length > 0) {
			ApplianceDiscoveryFrameworkProcess discovery = new ApplianceDiscoveryFrameworkProcess(Arrays.asList(addressRange), attributes, listener, discoveryID);
			applianceDiscoveryFrameworkReferences_m.add(discovery);
			applianceDiscoveryThreads_m.enqueue(discovery, 0L);
		} else {
			logger_m.log(Level.WARNING, "No IP addresses were specified for discovery.");
			FfdcLogger.debug(
    				new Throwable("Could not discover endpoint for AEM appliance; IP address not available"),
                    this,
                    Thread.currentThread().getStackTrace()[2].getLineNumber(),
                    new Object[] { "Endpoint: " + addressRange });
			listener.discoveryComplete(discoveryID, 1);
		}

		logger_m.exiting(CLASSNAME, methodName);
		return discoveryID;
	}

	public DiscoveryModuleDefinition getModuleDefinition() {
		return moduleDefinition_m;
	}

	/**
	 * Instantiates the "class" attribute of the first configuration element of each valid
	 * "appliance" discovery extension. An extension whose instantiation fails is skipped. An
	 * instance is added only if no list entry has the same class name, so if two extensions name
	 * class X, only the first instance is kept.
	 */
	private void instantiateApplianceExtensions() {
		DeviceDiscoveryQueryHandler queryHandler = DeviceDiscoveryActivator.getDeviceDiscoveryQueryHandlerListener(Boolean.TRUE);
		Collection<IExtension> applianceExtensions = queryHandler.getAllDeviceDiscoveryPoints("appliance");
		for (IExtension ext : applianceExtensions) {
			if (ext.isValid()) {
				IConfigurationElement[] configurationElements = ext.getConfigurationElements();
				boolean listContainsType = false;
				int i = 0;
				ApplianceDiscoveryExtI discoveryExt = null;
				try {
					discoveryExt = (ApplianceDiscoveryExtI) configurationElements[0].createExecutableExtension("class");
				} catch (CoreException ce) {
					logger_m.log(Level.FINE, "Loading the extension failed, trying next extension.");
					continue;
				}
				while (!listContainsType && i < applianceDiscoveryExtList_m.size()) {
					ApplianceDiscoveryExtI appExt = applianceDiscoveryExtList_m.get(i);
					if (appExt.getClass().getName().equals(discoveryExt.getClass().getName())) {
						listContainsType = true;
					}
					i++;
				}
				if (!listContainsType) {
					applianceDiscoveryExtList_m.add(discoveryExt);
				}
			}
		}
	}

	/**
	 * Queue element that expands one discover request into per-address queue elements.
	 */
	class ApplianceDiscoveryFrameworkProcess implements QueueElement {
		private List discoveryAddressList_m = null;
		private BasicDiscoveryModuleAttributes attributes_m = null;
		private IDiscoveryStatusListener listener_m = null;
		private String discoveryID_m = null;

		public ApplianceDiscoveryFrameworkProcess(List discoveryAddresses, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener, String discoveryID) {
			discoveryAddressList_m = discoveryAddresses;
			attributes_m = attributes;
			listener_m = listener;
			discoveryID_m = discoveryID;
		}

		public void process(int unused) {			
			// A false result means cancel already removed this process, so it does no work.
			if (!applianceDiscoveryFrameworkReferences_m.remove(this)) {
				return;
			}
			String discoveryAddress;			
			int numOfDiscoveries = discoveryAddressList_m.size();		
			
			for (int i = 0; i< numOfDiscoveries; i++) {						
				// Resolve ip address for hostname
				discoveryAddress = (String) discoveryAddressList_m.get(i);
				try {
					// Turns host names into an address string. An address that cannot be resolved
					// is logged and skipped, so no per-address process or progress update exists
					// for it.
					discoveryAddress = InetAddress.getByName(discoveryAddress).getHostAddress();
				} catch (UnknownHostException e) {
					String msgText = "UnknownHostException occurred while trying to resolve address";						
					logger_m.logp(Level.SEVERE, CLASSNAME, "getHostIpAddress", msgText + ": "
							+ discoveryAddress);
					FfdcLogger.log(e,this,Thread.currentThread().getStackTrace()[2].getLineNumber(),new Object[] { msgText,"Endpoint: "+discoveryAddress });
					continue;
				}				
				
				// Integer percentage of this address's position in the list; with three addresses
				// the values are 33, 66 and 100. Skipped addresses still count toward the total.
				int percentComplete = (i+1)*100/numOfDiscoveries;		
				ApplianceDiscoveryProcess discovery = new ApplianceDiscoveryProcess(discoveryAddress, attributes_m, listener_m, discoveryID_m, percentComplete);
				applianceDiscoveryReferences_m.add(discovery);
				applianceDiscoveryThreads_m.enqueue(discovery, 0L);	
			}			
			// Status 0 is sent once all per-address processes are queued, before any of them has
			// run.
			listener_m.discoveryComplete(discoveryID_m, 0);
		}

		public String getDiscoveryID() {
			return this.discoveryID_m;
		}
	}

	/**
	 * Queue element that discovers one resolved address and stores the resulting gateway.
	 */
	class ApplianceDiscoveryProcess implements QueueElement {
		private String discoveryAddress_m = null;
		private BasicDiscoveryModuleAttributes attributes_m = null;
		private IDiscoveryStatusListener listener_m = null;
		private String discoveryID_m = null;
		private int percentComplete_m = 0;

		public ApplianceDiscoveryProcess(String discoveryAddress, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener, String discoveryID, int percentComplete) {			
			discoveryAddress_m = discoveryAddress;
			attributes_m = attributes;
			listener_m = listener;
			discoveryID_m = discoveryID;
			percentComplete_m = percentComplete;
		}

		public void process(int unused) {	    	
			logger_m.log(Level.FINE, "Loading all AEM appliance extensions for discovery of address: " + discoveryAddress_m + "."); 
			boolean processDiscovery = true;
			AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
			// Discovery is skipped if any stored gateway has exactly this IP string. The flag in
			// the loop condition stops the scan at the first match.
			List<EnergyManagedResource> emrList = aemDBservice.getAllResourceData(EnergyManagedResource.ResourceType.GATEWAY);
			if(emrList!=null && emrList.size()>0) {
				for(int i=0; processDiscovery && i<emrList.size(); i++) {
					Gateway gatewayEMR = (Gateway) emrList.get(i);					
					String gatewayIPAddress = gatewayEMR.getIPAddress();
					if(gatewayIPAddress!=null && gatewayIPAddress.equals(discoveryAddress_m)) {
						processDiscovery = false;						
						logger_m.log(Level.WARNING, "AEM Appliance resource with IP address: " + discoveryAddress_m + " already exists; skipping discovery.");
					}
				}				
			}
			
			if(processDiscovery) { 
				// Extensions are tried in list order. The first one that supports the address and
				// gets its gateway stored ends the loop through break. An exception from an
				// extension is logged, and the next extension is tried.
				for (int i = 0; i < applianceDiscoveryExtList_m.size(); i++) {
					ApplianceDiscoveryExtI applianceExt = applianceDiscoveryExtList_m.get(i);
					try { 
						if (applianceExt.isSupported(discoveryAddress_m)) {
							Gateway gatewayEMR = (Gateway) applianceExt.discoverAppliance(discoveryAddress_m);
							// Stores the resolved address on the gateway so a later discovery of
							// the same address matches it in the duplicate check above.
							gatewayEMR.setIPAddress(discoveryAddress_m);
							ApplianceServiceAccessPoint.registerDiscoveryAddressForGateway(discoveryAddress_m, gatewayEMR);
							// The access state records whether the extension reports that
							// credentials are needed for this address.
							if (applianceExt.areCredentialsRequired(discoveryAddress_m)) {
								gatewayEMR.setAccessState("Locked");
							} else {
								gatewayEMR.setAccessState("Unlocked");
							}			
							gatewayEMR.setAdvancedDiscoveryID(attributes_m.getDiscoveryInstanceId());
							accessInfoToApplianceDiscoveryExtMapping_m.put(gatewayEMR.getAccessURL(), applianceExt);
							
							if (gatewayEMR != null) {
								try {
									logger_m.log(Level.FINEST, "Creating EMR in the DB.");									
									aemDBservice.setResourceData(gatewayEMR);
								} catch (AEMException e) {								
									logger_m.log(Level.SEVERE, "Error adding EMR to the DB.");
									logger_m.log(Level.SEVERE, "Exception creating EMR in DB " + CLASSNAME, e);
									FfdcLogger.debug(
						    				e,
						                    this,
						                    Thread.currentThread().getStackTrace()[2].getLineNumber(),
						                    new Object[] { "Endpoint: " + discoveryAddress_m });
									// On a database failure this returns early, so no progress
									// update is sent for this address.
									return;
								}
							}
							logger_m.log(Level.FINE, "Successfully finished discovery of address: " + discoveryAddress_m + "."); 
							break;					
						}
					} catch (Exception ex) {
						logger_m.log(Level.SEVERE, "Appliance extension: " + applianceExt.toString()
								+ " failed to handle exception during discovery: " + ex.getMessage() + " for address: "
								+ discoveryAddress_m + ".");
					}
				}
			}
			applianceDiscoveryReferences_m.add(this);		
			// Sends the percentage computed when the framework process queued this address.
			listener_m.discoveryProgressUpdate(discoveryID_m, percentComplete_m);
		}

		public String getDiscoveryID() {
			return this.discoveryID_m;
		}
	}
}
