/*
 * Polls a Raritan Dominion PX power distribution unit over SNMP and turns the replies into stored
 * power, outlet and environment data. The calls run in order: getPreProcessOids asks for two
 * sensor counts, preProcess reads them and builds the full polling OID list sized by the PDU's
 * outlet group count, getProcessOids hands that list out, and process parses the single reply. The
 * instance fields carry this state from one step to the next. It also builds SNMP SET requests
 * that switch an outlet's state and decides by model name whether outlets can be rebooted.
 */
package com.ibm.aem.server.devicediscovery.raritan;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPOutletSwitchableI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts both as the polling handler for these PDUs and as the outlet switcher, so one instance
 * holds both the polling state and the outlet-control logic.
 */
public class SNMPRaritanDominionPXPollingExt extends SNMPPollingExtI implements SNMPOutletSwitchableI {

	private static String PACKAGENAME =
		SNMPRaritanDominionPXPollingExt.class.getPackage().getName();

	private static Logger _logger = Logger.getLogger(PACKAGENAME);
        
    /**
     * Every OID used in this class begins with this prefix.
     */
    public static final String SYSID = "1.3.6.1.4.1.13742.4";
	
	/**
	 * The most recent list built by this instance is the one setupDominionPX publishes.
	 */
	private String[] _powerOids = null;
	
	private final String firmwareVersionOID = "1.3.6.1.4.1.13742.4.1.1.1.0";
	
	private final String unitCurrentOID = "1.3.6.1.4.1.13742.4.1.3.1.1.0";
	private final String unitPowerOID = "1.3.6.1.4.1.13742.4.1.3.1.3.0";
	private final String OutletStatePrefix = "1.3.6.1.4.1.13742.4.1.2.2.1.3."; // append outlet index to get value
	private final String OutletCurrentPrefix = "1.3.6.1.4.1.13742.4.1.2.2.1.4."; // append outlet index to get value
	private final String OutletPowerPrefix= "1.3.6.1.4.1.13742.4.1.2.2.1.7."; // append outlet index to get value
	/**
	 * Only sensor index 0 is ever appended, for both temperature and humidity, however many
	 * sensors are reported.
	 */
	private final String TemperaturePrefix= "1.3.6.1.4.1.13742.4.2.2.1.3."; // append sensor index
	private final String HumidityPrefix= "1.3.6.1.4.1.13742.4.2.4.1.3."; // append sensor index
	
	/**
	 * These counts are -1 until preProcess sets them; createOIDs builds nothing while
	 * _numLoadGroups is below 1, and a non-positive sensor count leaves that sensor's OID out.
	 */
	protected int       _numLoadGroups             = -1;
	protected int       _numTempSensors            = -1;
	protected int       _numHumiditySensors        = -1;
	
	/**
	 * Filled by setupDominionPX with each polling OID's position in _powerOids, and rebuilt from
	 * scratch on each call.
	 */
	protected HashMap<String, Integer> _oidToIndexMap = null;
	/**
	 * Holds the pre-process request after getPreProcessOids and is replaced by the full polling
	 * request in setupDominionPX; getProcessOids returns whichever was stored last.
	 */
	protected ArrayList<SNMPOid> _retListPowerOids = null;
	protected int[][] _loadGroupsPowerInit = null;
    
	/**
	 * Values written to the outlet state OID by getSetOutletStateOID.
	 */
	static final short OUTLET_ON_VALUE = 1;
	static final short OUTLET_OFF_VALUE = 0;
	static final short OUTLET_REBOOT_VALUE = 2;
	static final short OUTLET_ERROR_VALUE = -1;

    /**
     * Accepts any resource without inspecting it; the call only logs entry.
     */
    public boolean isSupported(EnergyManagedResource emr) {

    	_logger.entering(getClass().getCanonicalName(), "isSupported");
    
    	return true;
    }
    
	/**************************************************************************************
	 * createOIDs Creates the OIDs array based on the number of load groups assigned to the
	 *            PDU being polled
	 * 
	 **************************************************************************************/
    private void createOIDs() {

    	// Returning here leaves _powerOids as it was, null on a first run, so setupDominionPX then
    	// publishes no new request.
    	if(_numLoadGroups < 1)
    		return;
    	
		ArrayList<String> newOIDs = new ArrayList<String>();
		
		newOIDs.add(firmwareVersionOID);
		newOIDs.add(unitCurrentOID);
		newOIDs.add(unitPowerOID);
		
		// Outlet indexes are counted from 1 here; with 2 load groups, one temperature sensor and
		// no humidity sensor the list is 3 + 2*3 + 1 = 10 OIDs.
		for(int outletCount=1;outletCount<=_numLoadGroups; outletCount++) {
			
			newOIDs.add(OutletStatePrefix + outletCount);
			newOIDs.add(OutletCurrentPrefix + outletCount);
			newOIDs.add(OutletPowerPrefix + outletCount);
		}
		
		
		if(_numTempSensors > 0)
			newOIDs.add(TemperaturePrefix + "0");
		
		if(_numHumiditySensors > 0)
			newOIDs.add(HumidityPrefix + "0");

		_powerOids = new String[newOIDs.size()];
		newOIDs.toArray(_powerOids);
	}
    
    
    public List<SNMPOid> getPreProcessOids(){
    	
        // Create an ArrayList to hold the SNMPOid object that we want to return
        // First, I get the two OIDs used during pre-process into one String array object.
        ArrayList<String> newOIDs = new ArrayList<String>();
        // preProcess reads variable 1 as the temperature sensor count and variable 2 as the
        // humidity sensor count, so this order must stay in step with it.
        newOIDs.add("1.3.6.1.4.1.13742.4.2.1.0");
        newOIDs.add("1.3.6.1.4.1.13742.4.2.3.0");
        
        String[] preProcessOIDs = new String[newOIDs.size()];
        newOIDs.toArray(preProcessOIDs);
        
        SNMPOid powerOids = new SNMPOid();
        powerOids.setGet(true);
        powerOids.setOids(preProcessOIDs);
        // Storing the list here means getProcessOids returns this pre-process request until
        // preProcess manages to build the polling list.
        _retListPowerOids = new ArrayList<SNMPOid>();
        _retListPowerOids.add(powerOids);
        return _retListPowerOids;
    }
    
	/**
	 * OFF maps to 0 and CYCLING to 2, and any other state, ON included, falls back to 1; for
	 * outlet index 5 set OFF the single entry is OutletStatePrefix + "5" with value 0, sent as a
	 * SET rather than a GET.
	 */
	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet, PowerUnitOutlet.OutletState outletState) {
        SNMPOid rc = null;

        Integer raritanDominionPXOutletState = Integer.valueOf(OUTLET_ON_VALUE);   //Default ON value
        if(outletState == PowerUnitOutlet.OutletState.OFF)
        {
            raritanDominionPXOutletState = Integer.valueOf(OUTLET_OFF_VALUE);
        } else if (outletState == PowerUnitOutlet.OutletState.CYCLING) {
	   	raritanDominionPXOutletState = Integer.valueOf(OUTLET_REBOOT_VALUE);					
        }

        Hashtable<String, Object> oidVals = new Hashtable<String, Object>();
        oidVals.put(OutletStatePrefix + outlet.getIndex(), raritanDominionPXOutletState);
        
        rc = new SNMPOid();
        rc.setGet(false);
        rc.setVals(oidVals);
        
        return rc;
    }

	/**
	 * The PDU name is treated as the model number and matched exactly and case-sensitively against
	 * the listed models, which return false; any other name returns true, and a null name makes
	 * the equals call throw NullPointerException.
	 */
	public boolean supportsOutletRebooting() {
		boolean rc = true;
		IPDU _pdu = (IPDU) getEmr();
		String modelNumber = _pdu.getName();
		if (modelNumber.equals("PX-4633") ||
			modelNumber.equals("PX-4621") ||
			modelNumber.equals("PX-4551") ||
			modelNumber.equals("PX-4535") ||
			modelNumber.equals("PX-4534") ||
			modelNumber.equals("PX-4532") ||
			modelNumber.equals("PX-4530N") ||
			modelNumber.equals("PX-4530") ||
			modelNumber.equals("PX-4525") ||
			modelNumber.equals("PX-4524") ||
			modelNumber.equals("PX-4522") ||
			modelNumber.equals("PX-4520") ||
			modelNumber.equals("PX-4496") ||
			modelNumber.equals("PX-4397N") ||
			modelNumber.equals("PX-4397A2") ||
			modelNumber.equals("PX-4397A1") ||
			modelNumber.equals("PX-4397") ||
			modelNumber.equals("PX-4384") ||
			modelNumber.equals("PX-4322") ||
			modelNumber.equals("PX-4320") ||
			modelNumber.equals("PX-4316") ||
			modelNumber.equals("PX-4307") ||
			modelNumber.equals("PX-4301") ||
			modelNumber.equals("PX-4104") ||
			modelNumber.equals("PX-4102") ||
			modelNumber.equals("PX-4100") ||
			modelNumber.equals("PX-3420") ||
			modelNumber.equals("PX-3411") ||
			modelNumber.equals("PX-3410") ||
			modelNumber.equals("PX-3220") ||
			modelNumber.equals("PX-3211") ||
			modelNumber.equals("PX-3210")) {
			rc = false;
		}
		return rc;
	}

    /**
     * Returns null if getPreProcessOids has never been called on this instance.
     */
    public List<SNMPOid> getProcessOids(){
        
        return _retListPowerOids;
    }
    
    /**
     * No post-process request is sent, which is why postProcess has nothing to handle.
     */
    public List<SNMPOid> getPostProcessOids(){
        
        return null;
    }
    
	public void preProcess(List<SNMPOid> snmpAnswers) {
		final int TEMP_SENS_COUNT = 1;
		final int HUMD_SENS_COUNT = 2;
		
		if (null == snmpAnswers) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, "pre-process null list");
			}
			return;
		}
		SNMPPDU response = null;  // Assigned below
		// Null entries are logged and skipped, an entry with no response aborts preProcess, and
		// only the last non-null response survives the loop.
		for (int i = 0; i < snmpAnswers.size(); i++) {
			SNMPOid snmpOid = snmpAnswers.get(i);
			if (null == snmpOid) {
				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, "process null snmpOid i:" + i);
				}
			} else {
				response = snmpOid.getResponse();
				if (null == response) {
					if (_logger.isLoggable(Level.SEVERE)) {
						_logger.log(Level.SEVERE, "process null response i:" + i);
					}
					return;
				}
			}
		}
		// There is only one response; if there are more responses in this future, need to add a loop to handle responses
		if (null == response || response.getErr() != 0) {
			_logger.log(Level.SEVERE, "There is a problem with the response, returning error = " + (null == response ? "no response" : response.getErr()));
			return;
		}
		
		// Get the number of temperature sensors (variable TEMP_SENS_COUNT) and humidity sensors (variable HUMD_SENS_COUNT)
		
		_numTempSensors			= response.GetVblInt(TEMP_SENS_COUNT);
		_numHumiditySensors		= response.GetVblInt(HUMD_SENS_COUNT);
		
		// Now we know how many Load groups and how many temperature sensors are in the PDU, so create the OIDs for the polling data collection
		IPDU _pdu = (IPDU) getEmr();
		// Without a PDU the sensor counts are kept but no polling OIDs are built, so the
		// pre-process request stays in _retListPowerOids.
		if (null == _pdu) {
			return;
		}
		// Each outlet group adds one state, current and power OID triplet in createOIDs.
		_numLoadGroups = _pdu.getOutletGroups().length;
		
		// createOIDs must run first because setupDominionPX reads the _powerOids it builds.
		createOIDs();
		setupDominionPX();
	}
    
	public void process(List<SNMPOid> snmpAnswers) {
		_logger.entering(getClass().getCanonicalName(), "process");
		
		IPDU _pdu = (IPDU) getEmr();
        if (null == _pdu) {
			return;
		}
		if (null == snmpAnswers) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, "process null list");
			}
			return;
		}
		SNMPPDU response = null;  // Assigned below
		// Same scan as in preProcess: null entries are skipped and a missing response ends the
		// poll without storing anything.
		for (int i = 0; i < snmpAnswers.size(); i++) {
			SNMPOid snmpOid = snmpAnswers.get(i);
			if (null == snmpOid) {
				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, "process null snmpOid i:" + i);
				}
			} else {
				response = snmpOid.getResponse();
				if (null == response) {
					if (_logger.isLoggable(Level.SEVERE)) {
						_logger.log(Level.SEVERE, "process null response i:" + i);
					}
					return;
				}
			}
		}

		// There is only one response; if there are more responses in the future, need to add a loop to handle responses
		if (null != response && response.getErr() == 0) {
		
			// Start of this polling data collection block
			int time = (int) getTimeStop();
			// Collects one block per outlet group that reported power, plus the PDU-level block
			// added last if it holds anything.
			ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
			AbstractDataCollection dataCollPDU = new AbstractDataCollection();
			dataCollPDU.setTimeStart(time);
			dataCollPDU.setTimeStop(time);
			dataCollPDU.setMoid(_pdu.getMoid());
			

			// Turns the response into an OID-to-value table, so each reading below is looked up by
			// its full OID string.
			Hashtable<String, Object> pollingOIDsAndValues = Util.hashSNMPOIDs(response);		
			
			// Get the name of the software currently on the pdu (firmwareVersionOID = "1.3.6.1.4.1.13742.4.1.1.1.0");
			// If it is different from what is stored in the PDU record, log an event
			
			String firmwareVersion = (String) pollingOIDsAndValues.get(firmwareVersionOID);
			// A stored version of null also counts as a change, because equalsIgnoreCase(null) is
			// false; updating the PDU record afterwards stops the same event from firing on the
			// next poll.
			if (null != firmwareVersion && !firmwareVersion.equalsIgnoreCase(_pdu.getSoftwareVersion())) {
				_logger.log(Level.SEVERE, "The firmaware version has changed form " + _pdu.getSoftwareVersion() + " to " + firmwareVersion);
				
				EventData eventData = EventDataDefaults.getEventData("EVENT_PDU_SOFTWARE_CHANGED",_pdu.getMoid());
				eventData.setTextSubstitutionVariables( new String[] {_pdu.getName()} );
				AbstractData abstractEvent = new AbstractData();
				abstractEvent.addEvent(eventData);
				dataCollPDU.addData(abstractEvent);
				
				_pdu.setSoftwareVersion(firmwareVersion);
			}
			
			//Total power
			Long powerPDU = convertOIDValue(unitPowerOID, pollingOIDsAndValues);
				
			// If the total power reading is missing or null, no PDU power record is added.
			if (null != powerPDU) {
				ACPowerDataOut powerData = new ACPowerDataOut();
				powerData.setAvgPower(powerPDU.longValue());
				dataCollPDU.addData(powerData);
			}
					
			// Loop through the outlet groups on this PDU
			PowerUnitOutletGroup[] outletGroups = _pdu.getOutletGroups();
			int numOutletGroups = outletGroups.length;
			for (int outletIndex = 0; outletIndex < numOutletGroups; outletIndex++) {
				PowerUnitOutletGroup outletGroup = outletGroups[outletIndex];
				// Only the first outlet of each group is polled, and a group with no outlets would
				// throw ArrayIndexOutOfBoundsException.
				PowerUnitOutlet outlet = outletGroup.getOutlets()[0];
				int snmpOutletIndex = outlet.getIndex();

				// Get Outlet status
				Long outletStatus = convertOIDValue(OutletStatePrefix + snmpOutletIndex, pollingOIDsAndValues);
				
				if (outletStatus != null) {
		            // The raw state number is turned into an OutletState by the discovery
		            // extension's translateOutletState, so both classes read states the same way.
		            PowerUnitOutlet.OutletState os = SNMPDominionPXDiscoveryExt.translateOutletState((int) outletStatus.longValue());
		            outlet.setOutletState(os);
				}

				// New data collection block for this outlet group
				AbstractDataCollection dataCollOutletGrp = new AbstractDataCollection();
				dataCollOutletGrp.setTimeStart(time);
				dataCollOutletGrp.setTimeStop(time);
				dataCollOutletGrp.setMoid(outletGroup.getMoid());

				// Get Outlet current
				Long outletCurrent = convertOIDValue(OutletCurrentPrefix + snmpOutletIndex, pollingOIDsAndValues);
				
				if (outletCurrent != null) {
					// Divides the reading by 1000 and rounds to the nearest whole amp: 2600
					// becomes 3 and 2499 becomes 2.
					int amps = Math.round((float) outletCurrent / (float) 1000.0);
					outletGroup.setAmperageUsed(amps);
				}
				
				// Get Outlet power
				Long outletPower = convertOIDValue(OutletPowerPrefix +  snmpOutletIndex, pollingOIDsAndValues);
				
				if(outletPower != null) {
					ACPowerDataOut powerDataOutlet = new ACPowerDataOut();
					powerDataOutlet.setAvgPower((float)outletPower);
					dataCollOutletGrp.addData(powerDataOutlet);
					// The group's block is kept only when power was read, but its state and
					// amperage still reach the resource data below.
					_pollingData.add(dataCollOutletGrp);
				}
				
				try {
					// A failure is logged and the loop goes on to the next outlet group.
					PollingQueueElement.setResourceData(outletGroup);
				} catch(AEMException e) {

					if (_logger.isLoggable(Level.SEVERE)) {
						_logger.log(Level.SEVERE, "setResourceData moid=" + outletGroup.getMoid(), e);
					}
					
				}
				
			}
			
			// Get temperature sensor and humidity sensor readings (EnvironmentData)
			
			EnvironmentData envData = new EnvironmentData();
			
			// Uses the counts set in preProcess; while they are still -1 no environment readings
			// are taken.
			if(_numTempSensors > 0) {
				Long temp = convertOIDValue(TemperaturePrefix + "0", pollingOIDsAndValues);

				if(null != temp) {
					envData.setAmbientTemp(temp.floatValue());
				}
			}
			
			if(_numHumiditySensors > 0) {
				Long hum = convertOIDValue(HumidityPrefix + "0", pollingOIDsAndValues);	

				if(null != hum) {
					envData.setHumidityPercentage(hum.floatValue());
				}
			}
			
			
			// Environment data is added only when a temperature or humidity value was actually
			// set.
			if (!envData.getProperties().isEmpty())
				dataCollPDU.addData(envData);
			
			// The PDU block is added only if it got a software event, a total power reading or
			// environment data.
			if(dataCollPDU.getSize() > 0)
				_pollingData.add(dataCollPDU);
			
			if (_pollingData.size() > 0) {
				getDbService().addPollingData(_pollingData);
			}
			// The poll time is recorded even when no polling data was stored.
			_pdu.setTimeLastPolled(time);
			try {
				PollingQueueElement.setResourceData(_pdu);
			} catch(AEMException e) {

				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, "setResourceData moid=" + _pdu.getMoid(), e);
				}
            
			}
			_logger.exiting(getClass().getCanonicalName(), "process");
			return;
		} 
		// Reached when no response was found or the device reported a non-zero error code.
		_logger.log(Level.SEVERE, "There is a problem with the response, returning error = " + (null == response ? "no response" : response.getErr()));
	
	}

	/**
	 * Does nothing, matching the null list from getPostProcessOids.
	 */
	public void postProcess(List<SNMPOid> snmpAnswers) {
		
	}
	
	/**
	 * The map is reset before the null check, so a missing OID list leaves it empty and keeps the
	 * previous _retListPowerOids.
	 */
	private void setupDominionPX(){
        
		_oidToIndexMap = new HashMap<String, Integer>();
		
		if (null == _powerOids) {
			return;
		}
		
		for(int i = 0; i<_powerOids.length; i++){
			_oidToIndexMap.put(_powerOids[i], i);
		}
	
        SNMPOid powerOids = new SNMPOid();
        powerOids.setGet(true);
        powerOids.setOids(_powerOids);
        _retListPowerOids = new ArrayList<SNMPOid>();
        _retListPowerOids.add(powerOids);
        
    }
    
	/**
	 * Returns null when the OID is null or has no value; an Integer value is widened to Long, and
	 * any value that is neither Integer nor Long throws ClassCastException out of the catch block.
	 */
	private Long convertOIDValue(Object oidObj, Hashtable<String, Object> pollingOIDsAndValues) {
    	Long rc = null;
    	if (oidObj != null && pollingOIDsAndValues.get(oidObj) != null)
    	{
    		try
    		{
    			// For example, an Integer 1500 becomes the Long 1500.
    			rc = new Long(((Integer) pollingOIDsAndValues.get(oidObj)).intValue());
    		}
    		catch (ClassCastException ccex)
    		{
    			if (_logger.isLoggable(Level.FINEST))
    			{
    				_logger.log(Level.FINEST, "Expecting type of Integer when processing SNMP OID: " + oidObj + " during polling; trying type of Long");
    			}
    			// Reached when the value is not an Integer; a Long value is returned as it is.
    			rc = (Long) pollingOIDsAndValues.get(oidObj);
    		}
    	}
    	return rc;
    }
    
}
