/*
 * Abstract base for device endpoints that seeds a resource instance with default power-unit
 * properties and answers property and access queries for it. The constructor stores the resource's
 * id and name, resets the shared ping interval and submits a batch of default properties in one
 * changeResource call. getProperty builds IP, host, access and revoke values from the resource
 * instance and its related protocol endpoints, and passes every other id to the parent class. The
 * hint-list methods fetch the energy-managed resource record from the database service by OID. The
 * status setters map one numeric status onto communication, operating and access state, and
 * removeCTSEntries clears stored credentials for each service access point.
 */
package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PowerUnit;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.powerunit.PowerUnitManageableEndpoint;
import com.ibm.aem.server.devicediscovery.powerunit.PowerUnitManageableEndpointFactory;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.kernel.manageableendpoint.DefaultSAPManageableEndpoint;
import com.ibm.usmi.properties.IPAddressProperty;
import com.ibm.usmi.properties.IPHostProperty;
import com.ibm.usmi.properties.RevokeAccessSupportedProperty;
import com.ibm.usmi.server.security.cts.impl.CTSImpl;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DefaultDeviceManageableEndpoint extends DefaultSAPManageableEndpoint {

	private static final String CLASSNAME = DefaultDeviceManageableEndpoint.class.getName();
	/**
	 * Logger shared by every instance and used for entering, exiting and severity tracing; its
	 * name is a fixed string, not derived from CLASSNAME.
	 */
	private static final Logger DefaultDeviceMEPLogger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");
	
	/**
	 * Static, so one value is shared by all instances; getPing and setPing read and write it, and
	 * each constructor call overwrites the 360000 start value.
	 */
	private static int pingInterval = 360000;
	/**
	 * Holds 0 until the constructor copies the resource's internal id; getPropertyHintListForQuery
	 * and getPropertyHintListForRevokeAccess use it as the database lookup key.
	 */
	public long resourceOID = 0;
	/**
	 * Text form of resourceOID, used only in log messages so they need no repeated conversion.
	 */
	public String stringResourceOID = "OID not set";
	public String resourceName = "Name not set";
	/**
	 * Static and public; getPropertyHintListForQuery puts this value, not pingInterval, into the
	 * EMR_PING_INTERVAL hint.
	 */
	public static long pingWaitTime = 90000;	//Ping process will allow 90 seconds for a ping to occur.
	
	/**
	 * The four EMR_ names are the attribute names used in the property hint lists below, and
	 * EMR_PROPTYPE is the type code paired with EMR_PROPID there.
	 */
	public static final String EMR_COMMUNICATION_STATE = "Communication State";
	public static final String EMR_PROPID = "EMR";
	public static final String EMR_IS_ENCRIPTED = "Private Password";
	public static final String EMR_PING_INTERVAL = "Ping Interval";
	public static final int EMR_PROPTYPE = 102;

	
	public DefaultDeviceManageableEndpoint(ResourceInstance resourceInstance, String[] imageURLs, String resourceBundleLocation, IManageableEndpointFactory mepf) {
		super(resourceInstance, imageURLs, resourceBundleLocation, mepf); 
		// The id and name are copied before any logging or initialization, because
		// initializePowerUnitMEP puts stringResourceOID into its messages.
		this.resourceOID = resourceInstance.getResourceReference().getInternalId();
		this.resourceName = resourceInstance.getResourceName();
		this.stringResourceOID = String.valueOf(resourceOID);
		DefaultDeviceMEPLogger.entering(CLASSNAME, ".<CTOR>", this.resourceName);
		
		
		// 21600000 is well inside the int range (maximum 2147483647), so intValue keeps it
		// exactly; since the field is static, every new endpoint resets the interval for all
		// endpoints.
		pingInterval = Long.valueOf(21600000L).intValue();
		DefaultDeviceMEPLogger.fine("PingInterval local property set for " + this.resourceName);
		
		//		Perform generic initialization of PowerUnit properties
		this.initializePowerUnitMEP(resourceInstance);
		DefaultDeviceMEPLogger.exiting(CLASSNAME, ".<CTOR>", " complete ");
	}

	/*
	 *  Initialize the default properties of the resource instance
	 */
	private void initializePowerUnitMEP(ResourceInstance resourceInstance) {
		// Any exception in the block below is logged and swallowed, so construction always
		// finishes even when the defaults could not be stored.
		DefaultDeviceMEPLogger.entering(CLASSNAME, "initializePowerUnitMEP for OID: " + this.stringResourceOID);

		try {
			// Each default is built as a name, value and numeric type code and placed on the
			// instance; nothing is sent until the single changeResource call at the end of the
			// block.
			Property tempProp = new Property("IsAccessSuppoorted", Integer.valueOf(2), 7);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property AccessSupportedProperty");
			
			tempProp = new Property("CommunicationState", Integer.valueOf(2), 10);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property CommunicationStateProperty");
					
			tempProp = new Property("AccessState", "Unlocked", 1);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property AccessStateProperty");
			
			tempProp = new Property("IsRevokeAccessSupported", Integer.valueOf(2), 7);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property RevokeAccessSupported");
			
			Object queryValue = 21600000L;
			// The Ping default is the same 21600000 value the constructor puts in pingInterval,
			// stored here as a Long with type code 8.
			tempProp = new Property("Ping", queryValue, 8);	
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property PingTimeProperty");
			
			tempProp = new Property("OperatingState", Integer.valueOf(2), 10);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property OperatingStateProperty");
			
			//default for Operational status time in milliseconds, 15 minutes, or 900 seconds.
			Object opValue = 900000L;
			tempProp = new Property("OperationalStatusTime", opValue, 8);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property OperationalStatusTime");
			
			//Set default property for auto naming
			Object autoRename = false;
			tempProp = new Property("AutoNaming", autoRename, 15);
			// The hidden flag is set before setProperty so the property is stored already hidden.
			tempProp.setHidden(true);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property AutoNamingProperty");
		
			//Set default property for AutoNaming After Discovery
			Object autoRenameAfterDiscovery = false;
			tempProp = new Property("AutoNamingAfterDiscovery", autoRenameAfterDiscovery, 15);
			tempProp.setHidden(true);
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property AutoNameAfterDiscovery");

			// Set the secure support property indicating that it is secure to discover this resource's SAP's over SSL 
			Object secureSupport = true;
			tempProp = new Property("SecureSupport", secureSupport, 15);
			
			// Set the secure support property on the resource instance..
			resourceInstance.setProperty(tempProp);
			DefaultDeviceMEPLogger.finest("Set Property SecureSupportProperty");
			
			// Submits all the defaults set above in one call; if any earlier setProperty throws,
			// this line is skipped and none of them are submitted, though the earlier ones stay on
			// the in-memory instance.
			changeResource(resourceInstance);
			DefaultDeviceMEPLogger.fine("Set Properties for OID: " + stringResourceOID + " successful");
		} //end - try

		catch (ResourceCollectionException e) {
			DefaultDeviceMEPLogger.severe("Failure on initializePowerUnitMEP for OID: " + resourceInstance.getResourceId());
			DefaultDeviceMEPLogger.logp(Level.SEVERE, CLASSNAME, "initializePowerUnitMEP", "Error setting properties for resource " + stringResourceOID, e);
		}
		catch (ResourceCachingException e) {
			DefaultDeviceMEPLogger.severe("Failure on initializePowerUnitMEP for OID: " + stringResourceOID);
			DefaultDeviceMEPLogger.logp(Level.SEVERE, CLASSNAME, "initializePowerUnitMEP", "Error changing properties for resource " + stringResourceOID, e);
		}
		catch (Exception e){
			DefaultDeviceMEPLogger.severe("Failure on initializePowerUnitMEP for OID: " + stringResourceOID);
			DefaultDeviceMEPLogger.severe("Exception taken: " + e.toString());
		}
		
		// Outside the try, so encryption is turned on even when setting or submitting the
		// properties failed.
		setEncryptionEnabled(true);
		DefaultDeviceMEPLogger.exiting(CLASSNAME, "initializePowerUnitMEP");

	} //end - initializePowerUnitMEP

	/*
	 *  Returns whether encryption is enabled on the MEP
	 */
	public boolean getEncryptionEnabled() {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "getEncryptionEnabled");
		// Reports the flag that initializePowerUnitMEP sets to true at construction.
		return isEncryptionEnabled();
	}

	/*
	 *  Returns the access point time zone offset.
	 */
	public int getEndpointTimezoneOffset() {
			DefaultDeviceMEPLogger.entering(CLASSNAME , "getEndpointTimezoneOffset");
			// A fixed value returned for every endpoint; nothing about the device is read.
			return  -2;
	}

	/*
	 *  Gets the IP address
	 */
	public String[] getIPAddress() {
		DefaultDeviceMEPLogger.entering(CLASSNAME , "getIPAddress");
		
		// Return the value of the IPv4Address property.
		Property ipAddressProperty = getResourceInstance().getProperty("IPv4Address");
		String[] ipAddressArr = new String[1];
		ipAddressArr[0] = ipAddressProperty.getValue(); 
		return ipAddressArr;
	}
	
	/*
	 *  Gets the IPHost.
	 */
	public String[] getIPHost() {
		DefaultDeviceMEPLogger.entering(CLASSNAME , "getIPHost");
		
		// Expects the stored HostName property to be an IPHostProperty whose value object is a
		// String array; any other type throws ClassCastException.
		IPHostProperty ipHost = (IPHostProperty)getResourceInstance().getProperty("HostName"); 
		return (String[])ipHost.getValueObject();
	}
	/*
	 *  Returns the ping interval value
	 */
	public int getPing(){
		DefaultDeviceMEPLogger.entering(CLASSNAME , "getPing");
		// Returns the static shared value, which is 21600000 after any instance is built unless
		// setPing changed it.
		return pingInterval;
	}
	

	/*
	 * Sets the ping interval value
	 */
	public void setPing(int newPingValue){
		DefaultDeviceMEPLogger.entering(CLASSNAME, "setPing");
		// Writes the static field, so the new value is seen by every instance of every subclass.
		pingInterval = newPingValue;
	} //end - setPing
	
	/**
	 *  Get the property hint list. The property hint list
	 *  is handed to the access point when its communication profile
	 *  is being configured so that the access point can
	 *  show the property hint list to the user in order to
	 *  help them decide which additional information to provide.
	 */
	public PropertyHintList getPropertyHintListForQuery() {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "getPropertyHintListForQuery");
		// Names and types are paired by index: Communication State has type 6, EMR has 102,
		// Private Password has 15 and Ping Interval has 8.
		String[] propertyNames = { EMR_COMMUNICATION_STATE, EMR_PROPID, EMR_IS_ENCRIPTED, EMR_PING_INTERVAL};
		int[] propertyTypes = {6, EMR_PROPTYPE, 15, 8};
		PropertyHintList hintList = new PropertyHintList(propertyNames, propertyTypes);
		
		//call to get the EMR from AEM DB service.
		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);
		// A missing record is only logged; the hint list is still returned without an EMR value.
		EnergyManagedResource emr = aemDBservice.getResourceData(this.resourceOID, false);
		if(emr != null) { 
			hintList.setAttributeValue(EMR_PROPID, emr);
		} else {
			DefaultDeviceMEPLogger.severe("No EMR for OID: " + stringResourceOID);
		}
		
		// Uses pingWaitTime (90000), not the pingInterval field.
		hintList.setAttributeValue(EMR_PING_INTERVAL, pingWaitTime);
		DefaultDeviceMEPLogger.exiting(CLASSNAME, "getPropertyHintListForQuery");
		return hintList;
	} //end - getPropertyHintListForQuery

	
	/**
	 *  Get the property hint list for revoke access request
	 */
	public PropertyHintList getPropertyHintListForRevokeAccess() {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "getPropertyHintListForRevokeAccess");
		String[] propertyNames = {  EMR_COMMUNICATION_STATE, EMR_PROPID };
		int[] propertyTypes = { 6, EMR_PROPTYPE };
		PropertyHintList hintList = new PropertyHintList(propertyNames, propertyTypes);
		
		//call to get the EMR from AEM DB service.
		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);
		EnergyManagedResource emr = aemDBservice.getResourceData(this.resourceOID, false);
		PowerUnit aemPowerUnit = null;
		if(emr != null) { 
			// Assumes the stored record is a PowerUnit; any other EnergyManagedResource subtype
			// throws ClassCastException here.
			aemPowerUnit = (PowerUnit)emr;
			hintList.setAttributeValue(EMR_PROPID, emr);
		} else {
			DefaultDeviceMEPLogger.severe("No EMR for OID: " + stringResourceOID);
		}
				
		if (aemPowerUnit != null) {
			// The communication state is added only when a record was found, so with no record the
			// list carries neither value.
			hintList.setAttributeValue(EMR_COMMUNICATION_STATE, aemPowerUnit.getCommunicationState().getShort());
		}
		
		DefaultDeviceMEPLogger.exiting(CLASSNAME, "getPropertyHintListForRevokeAccess");
		return hintList;
	}


	/*
	 *  Returns the requested property; the IP address and host name properties are built
	 *  from the resource instance.
	 */
	@Override
	public Property getProperty(String propID, Locale locale) {
		// Stays empty; it is passed only to the RevokeAccessSupportedProperty built below.
		Map<String, String> propertyMap = new HashMap<>();
		Property property = null;
		
		DefaultDeviceMEPLogger.entering(CLASSNAME , "getProperty");
		try{
			/*
			 *     =============================================
			 *            Set the IP properties
			 *     =============================================
			 */
			if ("IPv4Address".equals(propID)) 
			{
				// Uses the private overload, which gathers one address per related IP protocol
				// endpoint rather than reading this instance's own IPv4Address.
				property = new IPAddressProperty(getIPAddress(getResourceInstance()), Locale.getDefault());
			}
			
			else if ("HostName".equals(propID)) 
			{	
				// Get the systemId property
				Property temp = getResourceInstance().getProperty("SystemId");
				// The host name is built from the display value of the SystemId property, not from
				// a stored HostName property.
				String addr[] = new String[1];
				addr[0] = temp.getDisplayValue();
				
				property = new IPHostProperty(addr, Locale.getDefault());
			}
			
			else if ("AccessState".equals(propID)) {
				property = getResourceInstance().getProperty("AccessState");
			}
			
			else if ("IsAccessSuppoorted".equals(propID)) {
				property = getResourceInstance().getProperty("IsAccessSuppoorted");
				// Marked hidden each time it is read, so callers never get a visible copy.
				property.setHidden(true);
			}
			
			else if ("IsRevokeAccessSupported".equals(propID) ) {				
				// Child power units take the inherited answer; all others get a newly built
				// property with value 2 and an empty map.
				if ( PowerUnitManageableEndpoint.isChildPowerUnit(this) ){
					property = super.getProperty("IsRevokeAccessSupported", Locale.getDefault());
				}
				else{
					property = new RevokeAccessSupportedProperty( Integer.valueOf(2), Locale.getDefault(), propertyMap);
				}
			}  //end if REVOKE
			else if(propID.equals("AEMAccessURL")) {
				ResourceInstance resource = getResourceInstance();
				if(resource != null) {
					property = resource.getProperty(propID);
					property.setHidden(Boolean.TRUE);
				}
			}
			else if(propID.equals("SNMPOid")) {
				ResourceInstance resource = getResourceInstance();
				if(resource != null) {
					property = resource.getProperty(propID);
					property.setHidden(Boolean.TRUE);
				}
			}
			// Qualifiers for the caller's locale are applied only to properties built or fetched
			// above; ids not handled here go to the parent with the default locale instead of the
			// caller's.
			if(property != null){
				setPropertyQualifiers(new Property[]{property}, locale);
			}else{
				property = super.getProperty(propID, Locale.getDefault());
			}
		} //end - try
		
		catch(ResourceCollectionException rce){
			// When the exception is caught, the method returns whatever property it held at that
			// point, which may be null or may lack qualifiers.
			DefaultDeviceMEPLogger.severe("RCE Exception: Property " + propID + " not set for OID: " + stringResourceOID);
			DefaultDeviceMEPLogger.throwing(CLASSNAME, "getProperty", rce);
		}
		if(property != null){
			DefaultDeviceMEPLogger.fine("Return " + propID + " property value " + property.getValue() + " for OID: " + stringResourceOID);
		} else {
			DefaultDeviceMEPLogger.fine("Property" + propID + " not set for OID: " + stringResourceOID);
		}
		
		DefaultDeviceMEPLogger.exiting(CLASSNAME , "getProperty");
		
		return property;
	}

	/*
	 *  Gets the IP address from the AEM caching service
	 */
	private String[] getIPAddress(ResourceInstance resourceinstance) {
		DefaultDeviceMEPLogger.entering(CLASSNAME , "getIPAddress");
		String addresses[];

		try{
			// Follows the "hosts" relationship from this resource to its IPProtocolEndpoint
			// resources; each endpoint fills one slot of the result, so zero endpoints give an
			// empty array.
			ResourceCachingService rcs = DeviceDiscoveryActivator.getResourceCachingService(true);

			//From the physical node get the access point
			ResourceInstance[] ipprotocolendpoints = rcs.getRelatedResources(resourceinstance.getResourceReference(),
					"hosts", 
					"IPProtocolEndpoint");
			
			// Now from the SAP, just go and get the IP address.
			addresses = new String[ipprotocolendpoints.length];
			for( int i=0; i<ipprotocolendpoints.length; ++i ) 
			{
				ResourceInstance accesspoint = ipprotocolendpoints[i];
				Property p = accesspoint.getProperty("IPv4Address");
				// IPv4 is preferred and IPv6 is the fallback; an endpoint with neither makes the
				// whole result null, discarding addresses already gathered.
				if (p == null) {
					DefaultDeviceMEPLogger.info("IPProtocolEndpoint for OID: " + stringResourceOID + " doesn't have an IPv4Address property; trying IPv6Address property.");
					p = accesspoint.getProperty("IPv6Address");
					if (p == null) {
						DefaultDeviceMEPLogger.severe("IPProtocolEndpoint for OID: " + stringResourceOID + " doesn't have either IPv4Address or IPv6Address properties.");
						return null;
					}
				}
				addresses[i] = p.getValue();
			}
			
			DefaultDeviceMEPLogger.exiting(CLASSNAME,"getIPAddress");
			return addresses;
		} //end - try
		
		catch ( ResourceCachingException e ){
			DefaultDeviceMEPLogger.severe("IPProtocolEndpoint doesn't exist for OID: " + stringResourceOID);
			// When the caching service fails, the caller gets four "0" strings instead of an
			// exception.
			addresses = new String[4];
			addresses [0] = "0";
			addresses [1] = "0";
			addresses [2] = "0";
			addresses [3] = "0";
			
			return addresses;
		} //end - catch ResourceCachingException
	}


	/**
	 *  Get the property hint list for request access to a manageable endpoint
	 *  Request Access is currently not supported for PowerUnit.
	 */
	public PropertyHintList getPropertyHintListForRequestAccess() {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "Request access not supported for PowerUnit MEP, null PropertyList returned");
		// Returns an empty list rather than null, so callers can iterate it without a null check.
		return new PropertyHintList();
	}

	/**
	 * Gets the SAP registry listener
	 */
	public ServiceAccessPointRegistryListener getServiceAccessPointRegistryListener() {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "getServiceAccessPointRegistryListener");
            
		// Every endpoint gets the single listener held by the activator.
		return DeviceDiscoveryActivator.getDeviceDiscoverySAPListener(true);
	}	
	
	/*
	 *  Determines whether access to the endpoint is locked or not.
	 */
	 public boolean getLocked() {
		 DefaultDeviceMEPLogger.entering(CLASSNAME, "getLocked");
		 String accessStateValue = getAccessState();
		 DefaultDeviceMEPLogger.finest("AccessState for OID: "  + this.stringResourceOID + " is " + accessStateValue);
		 // Only the exact text "Locked" counts as locked; null or any other value, including a
		 // different case, gives false.
		 if( "Locked".equals(accessStateValue) ) {
			 return true;
		 } else {
			 return false;
		 }
	 } //end getLocked
	
    /**
     * This method returns the shared thread pool for running asynchronous processes.
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        // The pool is owned by the factory and shared by all endpoints, so tasks from different
        // devices compete for the same threads.
        return PowerUnitManageableEndpointFactory.getThreadPoolExecutor();
    }
    
    /*
     * Determines if access request is supported
     */
    public boolean isAccessRequestSupported() {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "isAccessRequestSupported");
		//We currently do not support an access request for a pdu
		return false;
	}

	/*
	 *  Returns whether auto inventory is enabled or not by this manageable endpoint
	 */
    public boolean isAutoInventoryEnabled() {
    	DefaultDeviceMEPLogger.entering(CLASSNAME, "isAutoInventoryEnabled");
		// Fixed answer; no property is read.
		return false;
	}

	/*
	 * Determines if auto un-locking of access point is supported or not.
	 */
    public boolean isAutoUnlockEnabled() {
    	DefaultDeviceMEPLogger.entering(CLASSNAME, "isAutoUnlockEnabled");
    	// Fixed answer; no property is read.
    	return true;
    }
    
    protected void setOperatingStateProperty(int opState) {
    	DefaultDeviceMEPLogger.entering(CLASSNAME, "setOperatingStateProperty");

		// Goes through this class's getProperty, which has no OperatingState branch and so returns
		// the parent's property for the default locale.
		Property stateProp = getProperty("OperatingState", java.util.Locale.getDefault() );
		try {
			// Nothing is written when the property is missing or its value is not an Integer.
			if ( stateProp != null && stateProp.getValueObject() instanceof Integer ) {
				Integer theState = (Integer)stateProp.getValueObject();
			    // Writes only on a change: a stored 2 with opState 0 stores 0 and hides the
			    // property, while a stored 0 with opState 0 leaves it untouched.
			    if ( theState.intValue() != opState ) {
			    	stateProp.setValueObject(new Integer(opState));
				    stateProp.setHidden(true);
					setProperty(stateProp);
				}
			}
		} catch (ResourceCollectionException rce) {
			DefaultDeviceMEPLogger.severe("Caught ResourceCollectionException; could not set OperatingState for OID " + this.stringResourceOID);
			DefaultDeviceMEPLogger.throwing(CLASSNAME, "setOperatingStateProperty", rce);
		} catch (Exception e) {
			DefaultDeviceMEPLogger.severe("Caught Exception; could not set OperatingState for OID " + this.stringResourceOID);
			DefaultDeviceMEPLogger.throwing(CLASSNAME, "setOperatingStateProperty", e);
		}
		DefaultDeviceMEPLogger.fine("setOperatingStateProperty for OID: " + this.stringResourceOID);
	}
    
	/*
	 * Determines if auto naming of the resource should occur.
	 */
    public boolean isAutoNamingEnabled() {
    	DefaultDeviceMEPLogger.entering(CLASSNAME, "isAutoNamingEnabled");
		// Fixed answer that does not consult the AutoNaming property seeded during construction.
		return false;
	}

	public void setOverallOperationalStatus(int status) {
		DefaultDeviceMEPLogger.entering(CLASSNAME, "setOverallOperationalStatus");
		
    	// Maps one status code onto three stored states: 0 or 6 sets communication 0 and operating
    	// 0; 2 sets both to 2 and unlocks access; 13 sets communication 3 and operating 0; any
    	// other code changes nothing but is still logged.
    	switch ( status ) {
		    
		case 0 :
		case 6 :
			setCommunicationState(0);
			setOperatingStateProperty(0);
			break;

		case 2:
			setCommunicationState(2);
			setOperatingStateProperty(2);
			setAccessState("Unlocked");
			break;

		case 13:
			setCommunicationState(3);
			setOperatingStateProperty(0);
			break;
		    
		default:
			break;
		} //end - switch
		
		DefaultDeviceMEPLogger.fine("setOverallOperationalStatus for OID: " + this.getResourceInstance().getResourceName());
	}
    
	/*
	 * This allows the removal of CTS Entries for this PDU.
	 */
    protected void removeCTSEntries () { 
		DefaultDeviceMEPLogger.entering(CLASSNAME, "removeCTSEntries for OID: " + stringResourceOID);
		
		// When no CTS instance is available, nothing is removed and only a severe message is
		// logged; the caller continues its delete.
		CTSImpl ctsService = (CTSImpl)CTSImpl.getInstance(); 
		if ( ctsService != null ) {
			DefaultDeviceMEPLogger.finest("CTS service obtained ");
			List <ResourceInstance> saps = getServiceAccessPoints();
			if ( saps != null && saps.size() > 0 ) {
				Iterator<ResourceInstance> i = saps.iterator();
				while ( i.hasNext() ) {
					ResourceInstance sap = (ResourceInstance)i.next();
					Property property = sap.getProperty("AccessInfo");
					// Service access points without an AccessInfo value are skipped; the value is
					// cast to String, so any other type throws ClassCastException outside the
					// inner try.
					if ( property != null && property.getValueObject() != null ) {
						String accessInfo = (String)property.getValueObject();
						DefaultDeviceMEPLogger.log(Level.FINEST,"Removing CTS credentials for " + accessInfo);
						try {
							// For each mapping under "any_authenticated_user" for this access
							// info, the mapping is removed first, then its source identity and its
							// target identity.
							List<?> mappings = ctsService.getMapping("any_authenticated_user", accessInfo, null);
							if ( mappings != null ) {
								Iterator<?>  j = mappings.iterator();
								while ( j.hasNext() ) {
									IMapping mapping = (IMapping)j.next();
									String sourceID = mapping.getSourceUserIdentity().getIdentityId();
									String targetID = mapping.getTargetUserIdentity().getIdentityId();
									DefaultDeviceMEPLogger.finer("Removing mapping ID " + mapping.getMappingId());
									ctsService.removeMapping(mapping.getMappingId());
									DefaultDeviceMEPLogger.finer("Removing source ID " + sourceID);
									ctsService.removeIdentity(sourceID);
									DefaultDeviceMEPLogger.finer("Removing target ID " + targetID);
									ctsService.removeIdentity(targetID);
								}
							}
							// Auth registries whose target service is this access info are then
							// removed one by one.
							List<?> registries = ctsService.getAllAuthRegistriesByTargetService(accessInfo);
							if ( registries != null ) {
								Iterator <?> j = registries.iterator();
								while ( j.hasNext() ) {
									IAuthRegistry registry = (IAuthRegistry)j.next();
									DefaultDeviceMEPLogger.finer("Removing registry ID " + registry.getRegistryId());
									ctsService.removeAuthRegistry(registry.getRegistryId()); 
								}
							}
						} //end - try
						
						catch (Exception e ) {
							// The catch covers one service access point, so a failure skips that
							// point's remaining removals (including its registries) but the loop
							// goes on to the next point.
							DefaultDeviceMEPLogger.severe("Failed to remove credentials for OID: " + stringResourceOID);
							DefaultDeviceMEPLogger.throwing(CLASSNAME, "removeCTSEntries", e);
						}
					}
				}
			}
			DefaultDeviceMEPLogger.exiting(CLASSNAME, "removeCTSEntries completed for OID: " + stringResourceOID);
		}
		else{
			DefaultDeviceMEPLogger.severe("Failed to get CTS service, delete continuing for OID: " + stringResourceOID);
		}
    }
} //end - class
