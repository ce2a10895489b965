package com.ibm.aem.vendor.potencia.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.aem.vendor.potencia.util.Util;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI interface to contain the PDU SNMP 
 * OID information specific to a Potencia product. This class will poll for PDU specific information for 
 * outlets and external sensors.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class SNMPPotenciaDiscoveryExt implements SNMPDiscoveryExtI {

	// The SNMP port number that Potencia uses for SNMP GETs
    private static final int _port = 161;

    // This class is called multiple times. This object will get created the first time it is called.
    // Subsequent times, it will just update this object. It holds the OIDs for the current query.
    private SNMPDiscoveryInfo _discInfo = null;
    
    // This stores the current state of the discovery, it changes between each of the QueryStatus.
    // States inside this class. It is initially set to InitialQuery because will be querying for general info.
    private QueryStatus _discoveryState = QueryStatus.InitialQuery;
    
    // Index of the next outlet to query. This is used together with (_numOutlets and _outletOidCount)
    // to figure how many oids can be stored onto a single SNMPPDU.
    //     SNMPPDU can store a maximum of 16 oids
    private int _startingOutletIndex = 0;
    
	// The logger
    private static Logger _logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.potencia");

    // Stores the PDU object that will be populated once discovered
    private IPDU _pdu = null;

    // Used for logging
    private String _className = getClass().getName();
    
    // Initialized as invalid
    private int _numExtSensors = -1;
        
    // Initialized as invalid
    private int _numOutlets = -1;
    
    // This is the number of oids that is being queried per outlet
    private int _outletOidCount = 5;
    
    /**
     * The text that is identified in the manufacturer field for Potencia devices
     */
	public static final String POTENCIA_MANUFACTURER = "IBM";

	
	
    /**
     *	This enumeration is used in order to keep track of the current state of processing. 
     */
    private enum QueryStatus {
    	
    	/**Indicates that this is the first time being queried and will retrieve general PDU information (model number, firmware levels, etc)*/
    	InitialQuery, 
    	
    	/**Indicates that the object has queried the first time and is now querying for information about each outlet configuration*/
    	QueryOutlets };
    
    
    
    
    /**
     * This method will tell the discovery client which SNMP OIDs to query for this device.
     * 
     * @return The SNMPDiscoveryInfo object is returned, which contains a list of SNMP OIDs that should be polled.
     */
    @Override 
    public SNMPDiscoveryInfo getDiscoveryInfo() {
    	
    	// One instance is reused across calls, so each call overwrites the OID list of the
    	// previous query.
    	if (_discInfo == null) {
    		_discInfo = new SNMPDiscoveryInfo();
    	}

    	//
		// The discovery routine is called multiple times. This allows the services to query results from
		// a single SNMP query at a time. It is inefficient to query all of the information at once since
		// each request is limited to querying 16 OIDs. To fetch outlet information
		// the PDU information would be queried multiple times (each time until it determines how many outlets can be polled).
    	//
		// IF the first time querying the PDU, query for just the device type, etc.
		//
		// ELSE IF has already queried once and is now querying, then query DATA About each outlet
		//   IF numOutlets > 3, then it will query for data about 3 outlets per query until all the information is populated
		//	 IF numOutlets <= 3, then it will query for data about all the outlets in a single query.
		//
		if (_discoveryState == QueryStatus.InitialQuery) {

    		// OIDs to retrieve general information
    		String[] firstQueryOIDs = {Util.SNMPOIDs.PART.oid,
    					                Util.SNMPOIDs.MACHINE_TYPE.oid, 
    					                Util.SNMPOIDs.FIRMWARE_VERSION.oid,
    					                Util.SNMPOIDs.OUTLET_COUNT.oid,
    					                Util.SNMPOIDs.EXT_MONITOR_COUNT.oid,
    					                Util.SNMPOIDs.OBJECT_NAME.oid};

    		
    		if (_logger.isLoggable(Level.FINE)) {
    			_logger.log(Level.FINE, "Doing the first query. We need the general information OIDs now.");
    		}
    		_discInfo.setDiscoveryOIDs(firstQueryOIDs);
    	} 
		else if (_discoveryState == QueryStatus.QueryOutlets) { 
			
			String[] snmpOIDArr = null;
			
			// Keeps track of the SNMP OIDs that are going to be queried in this call.
			List<String> snmpOIDList = new ArrayList<String>();
			
			// Continues from the outlet where the previous call stopped.
			for (int i = _startingOutletIndex; (i < _numOutlets); i++) {
				// Each outlet adds exactly _outletOidCount (5) OIDs, and the outlet OIDs are
				// numbered from 1 while the loop index starts at 0. processResponseData() reads
				// them back in this same order.
				snmpOIDList.add(Util.SNMPOIDs.OUTLET_INDEX.substitute(i + 1));
				snmpOIDList.add(Util.SNMPOIDs.OUTLET_LABEL.substitute(i + 1));
				snmpOIDList.add(Util.SNMPOIDs.OUTLET_DESCRIPTION.substitute(i + 1));
				snmpOIDList.add(Util.SNMPOIDs.OUTLET_CAPACITY.substitute(i + 1));
				snmpOIDList.add(Util.SNMPOIDs.OUTLET_STATE.substitute(i + 1));
				
				// Remember where the next call of getDiscoveryInfo() has to resume.
				_startingOutletIndex++;
				
				// IF another outlet would exceed the max OID number, then leave the loop and have it 
				// populate the OIDs into the _discInfo object.
				// OR
				// we are at the end of the list and have finished populating this
				if ( ( (snmpOIDList.size() + _outletOidCount) > 16 ) ||
					 ( (_startingOutletIndex+1) > _numOutlets ) ) {

					// Since the the ArrayList cannot be easily cast into String[], it
					// will create the array object and use a for loop to copy 
					// the contents into this.
					snmpOIDArr = new String[snmpOIDList.size()];
					// The array is built only when the loop breaks, which ends this query. With 16
					// OIDs per request and 5 per outlet, the loop stops after 3 outlets (15 + 5 =
					// 20 > 16). So 7 outlets take three calls of 3, 3 and 1 outlets.
					for (int j = 0; j < snmpOIDList.size(); j++) {
						snmpOIDArr[j] = snmpOIDList.get(j);
					}
					break;
				}
			}
			// _startingOutletIndex has already moved past the outlets in this array, so the next
			// call resumes with the following outlet.
			_discInfo.setDiscoveryOIDs(snmpOIDArr);
		}
		
		return _discInfo;
    	
    }

    
    
    /**
     * This method will get the SNMP port number to use when querying the PDU via SNMP
     * @param SystemIDOID The object ID of the SNMP OID for this device
     * @return The SNMP port number
     */
    @Override
	public int getPort(String SystemIDOID) {
    	return _port;
    }


    
    /**
     * return the sysName which is also our device name
     * if the sysName is null or empty, the ipAddr will be used as the device name
     * @param systree
     * @param deviceData
     * @return
     */
    protected String getSysName(SystemSubTree systree, SNMPDeviceData deviceData)
    {
    	// Sets device name
    	String sysName = systree.getSysName();
    	if (sysName == null || sysName.length() == 0)
    	{
    		// An empty or null sysName falls back to the IP address, so the name is never empty
    		// when the address is set.
    		sysName = deviceData.getIpAddress();
    	}
    	return sysName;
    }
    
    
    
	/**
	 * This method will take the results from the discovery client and initialize some of the values of
	 * the PDU object. 
	 * @param deviceData This is used to access the SNMP OIDs queried and returned from the device
	 * @return The PDU object is returned.
	 */
	@Override
	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {

		// processResponseData() works on this object, so this method must run before response
		// processing. setEMR() can replace the object.
		_pdu = new IPDU();
		SystemSubTree systree = deviceData.getSystemSubTree();

		_pdu.setName(getSysName(systree, deviceData));              
	    _pdu.setManufacturer(POTENCIA_MANUFACTURER);          
	    _pdu.setDescription(systree.getSysDescr());                
	    _pdu.setAccessType("SNMP");
	    _pdu.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
	    // getPort() ignores its argument and always returns 161, so an empty string is enough
	    // here.
	    _pdu.setAccessURL("snmp://" + deviceData.getIpAddress() + ":" + getPort(""));
	    _pdu.setURL("http://" + deviceData.getIpAddress() + ":" + getPort(""));
	   
	    _logger.exiting(_className, "processInitialDiscoveryData");
	    return _pdu;
	}



	/**
	 * Updates the PDU object.
	 * @param rsp Once queried via SNMP this object will contain the OID values queried.
	 * @return DISCOVER_AGAIN (1) notifies the discovery client that the device
	 * 		    needs to be polled again. Continue to POLL AGAIN until the object should be saved into the 
	 * 		    database (notified by returning COMPLETED_OK (0))
	 */
	@Override
	public int processResponseData(SNMPPDU rsp) {

		int COMPLETED_OK = 0;
		int DISCOVER_AGAIN = 1;
		int DISCOVERY_ERROR = 2;

		int discoveryRC = COMPLETED_OK;

		// The DB service is fetched on every call, but it is only used when an event is added.
		AemDBServiceI aemDB = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		
		// Only the first response carries general data. Every later response is treated as outlet
		// data.
		if (_discoveryState == QueryStatus.InitialQuery) {
			// Fetching the initial variable bindings
			int i = 1;
			// The bindings are read by 1-based position, so this order must match the OID order of
			// firstQueryOIDs in getDiscoveryInfo(): part, machine type, firmware, outlet count,
			// external monitor count, object name.
			String part = rsp.GetVblString(i++);
			String machineType = rsp.GetVblString(i++);
			
			String firmwareLvl = rsp.GetVblString(i++);
			_numOutlets = rsp.GetVblInt(i++);
			
			_numExtSensors = rsp.GetVblInt(i++);
			
			// Gets the object name back from the PDU. And if is not null or empty, it will
			// set that as the name for this IPDU object.
			String name = rsp.GetVblString(i++);
			
			
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.log(Level.FINEST, "firmware level = " + firmwareLvl);
				_logger.log(Level.FINEST, "part number = " + part);				
				_logger.log(Level.FINEST, "num outlets = " + _numOutlets);
				_logger.log(Level.FINEST, "num ext sensors = " + _numExtSensors);
			}

			// Validate the Part Numbers (If the model or firmware version is not
		    // supported, then we need to create an event for this).
			Util.PDUSupported supportLevel = Util.isSupportedPDU(part, firmwareLvl);
	    
			// IF the firmware is not supported, will create an event for this IPDU
			if (supportLevel == Util.PDUSupported.FirmwareNeedsUpdated) {
				_logger.log(Level.SEVERE, "This device " + _pdu.getName() + "is not supported.");
				
				// Set the support level.
				ResourceCapabilities tempCapabilities = null;
				tempCapabilities = new ResourceCapabilities(_pdu.getMoid());        
			    tempCapabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
			    _pdu.setResourceCapabilities(tempCapabilities);                
				               
				// Set up the event message details
		        EventData eventData = EventDataDefaults.getEventData("EVENT_SOFTWARE_LEVEL_UPGRADABLE");
		        eventData.setMoid(_pdu.getMoid());
				eventData.setTextSubstitutionVariables(new String[]{_pdu.getName(), firmwareLvl, "V" + part});
				
				aemDB.addEventData(eventData);
				// Returning COMPLETED_OK here skips the outlet queries. The device is saved with
				// its reduced support level and without outlets or sensors.
				return COMPLETED_OK;
			}
			else if (supportLevel == Util.PDUSupported.UnsupportedModel) {
				// If this model is an unsupported model number
				_logger.log(Level.SEVERE, "This pdu " + _pdu.getName() + "is not supported (Part Number = " + part + ")");
			
				// Set the support level.
				ResourceCapabilities tempCapabilities = null;
				tempCapabilities = new ResourceCapabilities(_pdu.getMoid());        
			    tempCapabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NO_SUPPORT);
			    _pdu.setResourceCapabilities(tempCapabilities);
				
				// Set up the event message details
		        EventData eventData = EventDataDefaults.getEventData("EVENT_DEVICE_UNSUPPORTED");
		        eventData.setMoid(_pdu.getMoid());
				eventData.setTextSubstitutionVariables(new String[]{_pdu.getName(),part});
				
				aemDB.addEventData(eventData);
				// Same as above: an unsupported model ends discovery after the first query.
				return COMPLETED_OK;
			}

			_pdu.setMachineType(machineType);
			_pdu.setSoftwareVersion(firmwareLvl);

			// If a name (objectName) is returned, then it will update the name.
			// The default is assigned in the processInitialDiscoveryData method
			if ( name != null && !name.equals("") ) {
				// This replaces the sysName or IP address that processInitialDiscoveryData() set,
				// but only when the device returns a non-empty object name.
				_pdu.setName(name);
			}

			// Indicates that this has finished querying the first time and now needs to query for outlets
			_discoveryState = QueryStatus.QueryOutlets;
			
			// Has queried once, but this is not complete.
			_logger.exiting(_className, "processResponseData");
			return DISCOVER_AGAIN; 
		}
		else {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "Populating outlets");
			}

			// Process the outlet data
			int numOutletsProcessed = rsp.GetVblCount() / _outletOidCount;
			int vblCounter = 0;
			for (int i = 0; i < numOutletsProcessed; i++) {
				
				// Get the various fields
				vblCounter += 1;
				// The five reads per outlet follow the order in which getDiscoveryInfo() added the
				// outlet OIDs.
				int oindex = rsp.GetVblInt(vblCounter);
				
				vblCounter += 1;
				String oLabel = rsp.GetVblString(vblCounter);
				
				vblCounter += 1;
				String oDesc = rsp.GetVblString(vblCounter);
				
				vblCounter += 1;		    	
				int oAmperage = rsp.GetVblInt(vblCounter);
				
				vblCounter += 1;
				int oState = rsp.GetVblInt(vblCounter);
				
				// IF this outlet does not have a label assigned, then it will
				// assign a default label built from the outlet index.
				if ( (oLabel == null) || (oLabel.equals("")) ) {
					// The default label is numbered from the index returned by the device plus
					// one.
					oLabel = AemStringFetcher.getString("OUTLET", Locale.getDefault(), new Object[]{oindex + 1});
				}

				// Add an Outlet group with this outlet
				// NOTE: There is an Outlet group for each of the outlets.
				PowerUnitOutletGroup puog = new PowerUnitOutletGroup();     
				// The group carries the index as returned by the device, while the outlet and its
				// unique ID use that index plus one.
				puog.setIndex((short) oindex);
				puog.setAmperageCapacity(oAmperage);
				puog.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[]{oindex + 1}));
		        puog.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[]{oindex + 1}));   
				puog.setUniqueID(String.valueOf(oindex));
				
				// Add an Outlet to the Outlet group
				PowerUnitOutlet puo = new PowerUnitOutlet();
				puo.setIndex((short) (oindex + 1));
				puo.setName(oLabel);     
				puo.setDescription(oDesc);   
				puo.setUniqueID(String.valueOf(oindex + 1));
				puo.setOutletState(translateOutletState(oState));
				puo.setSwitchable(true);

				if (_logger.isLoggable(Level.FINEST)) {
					_logger.log(Level.FINEST, "Adding outlet " + oindex + " (\"" + oLabel + "\") to emr.");
				}
				
				
				puog.addOutlet(puo);

				// Add the outlet group to the PDU
				_pdu.addOutletGroup(puog);
			}
					
			// Query again until every outlet has been added.
			int numOutletsAdded = _pdu.getOutletGroups().length;
			// Exactly one outlet group is added per outlet, so the group count measures progress
			// toward _numOutlets. DISCOVER_AGAIN makes the client call getDiscoveryInfo() for the
			// next batch.
			if (numOutletsAdded < _numOutlets) {
				discoveryRC = DISCOVER_AGAIN;

				_logger.exiting(_className, "processResponseData");
				return discoveryRC;
			}

			// IF the number of external sensors has changed
			if ( (_numExtSensors != (_pdu.getSensors().length / 2) ) ){
				_logger.log(Level.FINEST, "probes changed: " + _pdu.getMoid());
			    
				// If a previous sensor count was saved and it differs, then will create an event
				if ( (_pdu.getTimeLastRefreshed() != -1) &&
				   ( (_pdu.getTimeLastRefreshed() != _numExtSensors) ) ) {
					_logger.log(Level.FINEST, "probes changed, sending event: " + _pdu.getMoid());
					
				
					// Set up the event message details
					EventData eventData = EventDataDefaults.getEventData("EVENT_HARDWARE_CONFIGURATION_CHANGE", _pdu.getMoid());  
					eventData.setTextSubstitutionVariables(new String[]{_pdu.getName()});
				
					aemDB.addEventData(eventData);
				
					// Save this value so that it can be compared later on
					_pdu.setTimeLastRefreshed(_numExtSensors);
				}
			}
			else {
				// Saving the current sensor count in timeLastRefreshed so that later on if the
				// value is different, then an event will get created
				_pdu.setTimeLastRefreshed(_numExtSensors);	
			}
			
			// In order to identify which temp, and humidity sensors we are looking at on each PDU,
			// we just use the index from how many we detect.
			for (int i = 0; i < _numExtSensors; i++) {
				// Every probe gets a temperature and a humidity sensor that share index i. Their
				// names are numbered from 1.
				PhysicalSensor tempSensor = new PhysicalSensor();     
				tempSensor.setIndex((short) i);
				tempSensor.setDescription(AemStringFetcher.getString("ENV_PROBE_TEMP", Locale.getDefault(), new Object[]{}));
				tempSensor.setName(AemStringFetcher.getString("ENV_PROBE_TEMP", Locale.getDefault(), new Object[]{}) + " " + (i + 1));
				tempSensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE); 
				
				PhysicalSensor humiditySensor = new PhysicalSensor();
				humiditySensor.setIndex((short) i);
				humiditySensor.setDescription(AemStringFetcher.getString("ENV_PROBE_HUMD", Locale.getDefault(), new Object[]{}));
				humiditySensor.setName(AemStringFetcher.getString("ENV_PROBE_HUMD", Locale.getDefault(), new Object[]{}) + " " + (i + 1));
				humiditySensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);

				_pdu.addSensor(tempSensor);
				_pdu.addSensor(humiditySensor);
			}
			
			_logger.exiting(_className, "processResponseData");
			
		    // The supported and power metering capabilities.
			ResourceCapabilities tempCapabilities = new ResourceCapabilities(_pdu.getMoid());        
		    tempCapabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
			tempCapabilities.setPowerMeteringCapable(true);
		    _pdu.setResourceCapabilities(tempCapabilities);
			 
			return COMPLETED_OK;
		}
	}

	
	
	/**
	 * This method will set the EnergyManagedResource to a class global variable.
	 * @param emr This will be the device that is getting added to the database
	 */
	public void setEMR(EnergyManagedResource emr) {
		// Throws ClassCastException when emr is not an IPDU.
		_pdu = (IPDU) emr;
	}

	
	
	
	/**
	 * This will convert the state of an outlet from SNMP format to an OutletState object.
	 * @param snmpOutletState Values passed in are:
	 * 							* 0: Indicates that the outlet is off
	 * 							* 1: Indicates that the outlet is turned on
	 * 							* 2: Indicates that the outlet is cycling (turned off then on again)
	 * 							* -1: indicates an unknown state
	 * @return This will return the value that is used by the code, or null for any other value. The OutletState contains these values:
	 * 								* PowerUnitOutlet.OutletState.OFF
	 * 								* PowerUnitOutlet.OutletState.ON
	 * 								* PowerUnitOutlet.OutletState.CYCLING
	 * 								* PowerUnitOutlet.OutletState.ERROR
	 */
	public static PowerUnitOutlet.OutletState translateOutletState(int snmpOutletState) {
		PowerUnitOutlet.OutletState rc = null;
		
		// The SNMP agent returns the following values for the outlet state:
		// 		0 is off
		// 		1 is on
		// 		2 is cycling (which means that the outlet is off and soon to be on)
		if (snmpOutletState == 1) {
			rc = PowerUnitOutlet.OutletState.ON;
		}
		else if (snmpOutletState == 0) {
			rc = PowerUnitOutlet.OutletState.OFF;
		}
		else if (snmpOutletState == 2) {
			rc = PowerUnitOutlet.OutletState.CYCLING;	
		}
		else if (snmpOutletState == -1) {
			rc = PowerUnitOutlet.OutletState.ERROR;	
		}

		// Any value other than -1, 0, 1 or 2 is logged and returned as null.
		if (rc == null) {
			_logger.log(Level.SEVERE, "Outlet state returned from PDU was not an expected value.");
		}
		
		return rc;
	}

	
}
