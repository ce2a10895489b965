package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPOutletSwitchableI;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.aem.vendor.powerunits.devicediscovery.SNMPGeistV2PDUDiscoveryExt;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class SNMPGeistV3PDUPollingExt extends SNMPPollingExtI implements SNMPOutletSwitchableI
{
	private static final String CLASSNAME = SNMPGeistV3PDUPollingExt.class.getName();
	private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.polling");
	
	private static final String OID_PREFIX = "1.3.6.1.4.1.21239.2";
	private static final String OUTLET_CONTROL_OID_PREFIX = "1.3.6.1.4.1.21239.2.16.1.3";
	private static final String OUTLET_POLLING_OID_PREFIX = "1.3.6.1.4.1.21239.2.16.1.15";
	private static final String OUTLET_STATE_OID_PREFIX = "1.3.6.1.4.1.21239.2.16.1.4";
	/**
	 * Caps how many OIDs are grouped into one request.
	 */
	private static final int MAX_NUM_POLLING_OIDS = 20;	//This is the max number of OIDs to group into a single SNMP message
	
	@Override
	public SNMPOid getSetOutletStateOID(PowerUnitOutlet outlet,
			PowerUnitOutlet.OutletState outletState) 
	{
		SNMPOid rc = null;
		logger_m.entering(CLASSNAME, "getSetOutletStateOID");
		
		//1 = OutletState.ON for eOn control
		Integer serverTechOutletState = new Integer(1);	
		if (outletState == PowerUnitOutlet.OutletState.OFF)
		{
			//3 = OutletState.OFF for eOn control
			serverTechOutletState = new Integer(3);
		}
		
		IPDU pduEMR = (IPDU)getEmr();
		
		Hashtable<String, Object> oidVals = new Hashtable<String, Object>();	
		// The outlet index is taken as the last sub-identifier of the control OID.
		String setOutletStateOIDStr = OUTLET_CONTROL_OID_PREFIX + "." + outlet.getIndex();
		
		String logMsgStr = "Returning set outlet state OID of: " + setOutletStateOIDStr +
						   " for Geist PDU with name: " + pduEMR.getName() + 
						   " and MOID: " + pduEMR.getMoid();
		logger_m.finest(logMsgStr);
		
		//Always add on as an Integer
		oidVals.put(setOutletStateOIDStr, serverTechOutletState);
		
		rc = new SNMPOid();
		// Marks this as a SET request rather than a GET.
		rc.setGet(false);
		rc.setVals(oidVals);
		
		logger_m.exiting(CLASSNAME, "getSetOutletStateOID");
		return rc;
	} 

	// TODO: This is not currently implemented
	@Override
	public boolean supportsOutletRebooting() 
	{
		boolean rc = false;
		logger_m.entering(CLASSNAME, "supportsOutletRebooting");
		
		logger_m.exiting(CLASSNAME, "supportsOutletRebooting");
		return rc;
	}
	
	@Override
	public List<SNMPOid> getPostProcessOids() 
	{		
		return null;
	}

	@Override
	public List<SNMPOid> getPreProcessOids() 
	{
		return null;
	}

	@Override
	public List<SNMPOid> getProcessOids() 
	{	
		List<SNMPOid> rc = new ArrayList<SNMPOid>();
		
		logger_m.entering(CLASSNAME, "getProcessOids");
		
		IPDU pdu = (IPDU)getEmr();
		
		// Return polling OIDs for each of the required sensors -> aggregate 
		List<String> pollingOIDList = new ArrayList<String>();
		
		String logMsgStr = "Gathering polling OIDs for Geist V3 PDU with name: " + pdu.getName() + 
				   		   " and MOID: " + pdu.getMoid();
		logger_m.finest(logMsgStr);
		
		// Add sensors' OIDs (or three aggregated OIDs) - this takes care of all or nothing polling...
		PhysicalSensor[] sensorArr = pdu.getSensors();
		if ((sensorArr != null) && (sensorArr.length > 0))
		{  
			for (int i=0; i<sensorArr.length; i++)
			{
				String sensorUniqueID = sensorArr[i].getUniqueID();
				
				// A sensor ID without "(" is appended to OID_PREFIX as is, so it must already
				// start with "." followed by the rest of the OID.
				int phaseTokenIndex = sensorUniqueID.indexOf("(");
				
				//General Statement - these sensors will not have phase information...
				if (phaseTokenIndex == -1)
				{
					pollingOIDList.add(OID_PREFIX + sensorUniqueID);
				}
				else //This is a Sum or Average sensor 
				{
					String phaseStr = sensorUniqueID.substring(phaseTokenIndex, sensorUniqueID.indexOf(")") + 1);
					
					// The text between the first and last underscore inside the parentheses is the
					// starting OID column, and the text after the last underscore is the step
					// between phases. For example, "(a_10_8)" gives index 10 and step 8.
					String oidIndexStr = phaseStr.substring(phaseStr.indexOf("_") + 1, phaseStr.lastIndexOf("_"));
					int oidIndex = Integer.parseInt(oidIndexStr);
					
					String oidIncrementStr = phaseStr.substring(phaseStr.lastIndexOf("_") + 1, phaseStr.indexOf(")"));
					int oidIncrement = Integer.parseInt(oidIncrementStr);
					
					//Three phases of: Line, Common1, and Common2
					for (int j=0; j<3; j++)
					{
						// Swaps the whole parenthesised token for "index." so that the three
						// passes produce columns 10, 18 and 26 for the example above. This must
						// match the loop in process, which rebuilds the same keys to read the
						// values back.
						String oidStr = sensorUniqueID.replace(phaseStr, oidIndex + ".");
						
						pollingOIDList.add(OID_PREFIX + oidStr);
						
						//Increment OID by the wiring designation...
						oidIndex += oidIncrement;
					}
				}
			}
		}
		
		// Add all outlet OIDs - this takes care of all or nothing polling OIDs for outlet groups...
		PowerUnitOutletGroup[] puogArr = pdu.getOutletGroups();
		if ((puogArr != null) && (puogArr.length > 0))
		{
			for (int i=0; i<puogArr.length; i++)
			{
				PowerUnitOutletGroup puog = puogArr[i];
								
				PowerUnitOutlet[] puoArr = puog.getOutlets();
				if ((puoArr != null) && (puoArr.length > 0))
				{
					for (int j=0; j<puoArr.length; j++)
					{
						PowerUnitOutlet puo = puoArr[j];
						
						String puoUniqueID = puo.getUniqueID();

						//Add polling data OID...																												
						pollingOIDList.add(OUTLET_POLLING_OID_PREFIX + "." + puoUniqueID);
						
						//Add outlet state OID as well to support OnOff ports...
						pollingOIDList.add(OUTLET_STATE_OID_PREFIX + "." + puoUniqueID);
					}
				}
			}
		}
		
		// Add all internal device readings, including power, temperature, humidity and dew point...
		if (!SNMPGeistV2PDUDiscoveryExt.isSlavePDU(pdu))
		{
			//Internal Climate Monitor(s) - internal temperature, humidity, dew point and three phases of power readings also available for eM models...
			int numClimateMonitors = getNumInternalDevices("climate", pdu);
			
			for (int i=0; i<numClimateMonitors; i++)
			{
				//Temperature and Humidity
				pollingOIDList.add(OID_PREFIX + ".2.1.5." + (i + 1));
				pollingOIDList.add(OID_PREFIX + ".2.1.7." + (i + 1));
			}
					
			//Inlet Current Monitors (IEC only)
			int numIECControllers = getNumInternalDevices("iec", pdu);
			for (int i=0; i<numIECControllers; i++)
			{							
				//Line-Neutral
				pollingOIDList.add(OID_PREFIX + ".25.1.10." + (i + 1));
				//Line-Common1
				pollingOIDList.add(OID_PREFIX + ".25.1.18." + (i + 1));
				//Line-Common2
				pollingOIDList.add(OID_PREFIX + ".25.1.26." + (i + 1));
			}
			
			//Climate Relays
			int numClimateRelays = getNumInternalDevices("climrelay", pdu);
			for (int i=0; i<numClimateRelays; i++)
			{
				//Temperature
				pollingOIDList.add(OID_PREFIX + ".26.1.5." + (i + 1));
			}
			
			//Rest of Power supported by eM models...
			for (int i=0; i<numClimateMonitors; i++)
			{
				//Three Phases of Internal Power
				pollingOIDList.add(OID_PREFIX + ".2.1.18." + (i + 1));
				pollingOIDList.add(OID_PREFIX + ".2.1.23." + (i + 1));
				pollingOIDList.add(OID_PREFIX + ".2.1.28." + (i + 1));
				//Dew point
				pollingOIDList.add(OID_PREFIX + ".2.1.31." + (i + 1));
			}
		}
		else
		{
			//Internal Powers Monitors
			int numPowMonitors = getNumInternalDevices("powmon", pdu);
			// Slave PDUs poll only the power monitor table, and process reads only these keys for
			// them; the two branches must stay in step.
			for (int i=0; i<numPowMonitors; i++)
			{
				//Three Phases of Internal Power
				pollingOIDList.add(OID_PREFIX + ".11.1.11." + (i + 1));
				pollingOIDList.add(OID_PREFIX + ".11.1.20." + (i + 1));
				pollingOIDList.add(OID_PREFIX + ".11.1.29." + (i + 1));
			}
		}		
		
		//Fill up the SNMPOid objects with these OIDs
		while (pollingOIDList.size() > 0)
		{					
			//Get sublist of OIDs to group into single SNMP message
			int oidArrSize = 0;
			if (pollingOIDList.size() > MAX_NUM_POLLING_OIDS)
			{
				oidArrSize = MAX_NUM_POLLING_OIDS;
			}
			else
			{
				oidArrSize = pollingOIDList.size();
			}
			
			String[] oidArr = new String[oidArrSize];
			for (int i=0; i<oidArrSize; i++)
			{
				// Removing from the head of the list shrinks it each pass, which is what ends the
				// while loop.
				oidArr[i] = pollingOIDList.remove(0);
			}
			
			SNMPOid containerOID = new SNMPOid();
			containerOID.setOids(oidArr);

			rc.add(containerOID);
		}

		logger_m.exiting(CLASSNAME, "getProcessOids");
		return rc;
	}

	@Override
	public boolean isSupported(EnergyManagedResource emr) 
	{
		boolean rc = false;
		logger_m.entering(CLASSNAME, "isSupported");
		
		// Only an exact match on the prefix is accepted; a device reporting a longer OID under the
		// same prefix is not supported by this class.
		if (emr.getSNMPOid().equals(OID_PREFIX))
		{
			//If SNMP OID is the same as same as OID prefix, this is a Geist PDU...
			rc = true;
		}
		
		logger_m.exiting(CLASSNAME, "isSupported");
		return rc;
	}

	@Override
	public void postProcess(List<SNMPOid> oidList) 
	{
		//Do nothing for now...
	}

	@Override
	public void preProcess(List<SNMPOid> oidList) 
	{
		//Do nothing for now...
	}

	@Override
	public void process(List<SNMPOid> oidList) 
	{
		logger_m.entering(CLASSNAME, "process");
		IPDU pdu = (IPDU)getEmr();
		
		// An empty list means nothing was polled, so no data or resource update is written for
		// this cycle.
		if (oidList.size() < 1)
		{
			String logMsgStr = "Invalid List of returned SNMP polling OIDs for Geist V3 PDU with name: " + pdu.getName() + 
					   		   " and MOID: " + pdu.getMoid();
			logger_m.severe(logMsgStr);
			return;
		}
		
		Hashtable<String, Object> hashedOIDTable = new Hashtable<String, Object>();
		
		for (int i=0; i<oidList.size(); i++)
		{
			SNMPOid serverTechOids = (SNMPOid)oidList.get(i);
			
			SNMPPDU response = serverTechOids.getResponse();
			
			// Responses from every batch are merged into one key-to-value table. A key returned
			// twice keeps the last value seen.
			Hashtable<String, Object> chunkedTable = Util.hashSNMPOIDs(response);
			 
			//Add all the OIDs from this chunked table...
			hashedOIDTable.putAll(chunkedTable); 
		}
	
		//Collected polling data for this PDU...
		ArrayList<AbstractDataCollection> pollingData = new ArrayList<AbstractDataCollection>();
		
		//IF THIS IS NOT A VERTICALLY STACKED SLAVE PDU, get internal power monitors data...
		if (!SNMPGeistV2PDUDiscoveryExt.isSlavePDU(pdu))
		{
			//Internal Climate Monitor(s) - internal temperature, humidity, dew point and three phases of power readings also available for eM models...
			int numClimateMonitors = getNumInternalDevices("climate", pdu);
			for (int i=0; i<numClimateMonitors; i++)
			{
				//Internal temperature and humidity
				Object tempValueObj = hashedOIDTable.get(OID_PREFIX + ".2.1.5." + (i + 1));
				int tempValue = (tempValueObj != null) ? (Integer)tempValueObj : -1;
				Object humidityValueObj = hashedOIDTable.get(OID_PREFIX + ".2.1.7." + (i + 1));
				
				//Power supported by eM models...
				Object phaseAPowerValueObj = hashedOIDTable.get(OID_PREFIX + ".2.1.18." + (i + 1));
				Object phaseBPowerValueObj = hashedOIDTable.get(OID_PREFIX + ".2.1.23." + (i + 1));
				Object phaseCPowerValueObj = hashedOIDTable.get(OID_PREFIX + ".2.1.28." + (i + 1));
				Object dewPointValueObj = hashedOIDTable.get(OID_PREFIX + ".2.1.31." + (i + 1));
				
				int humidityValue = (humidityValueObj != null) ? (Integer)humidityValueObj : -1;
				// Power readings arrive as Long and are narrowed to int; values beyond the int
				// range wrap.
				int phaseAPowerValue = (phaseAPowerValueObj != null) ? (int)((Long)phaseAPowerValueObj).intValue() : -1;
				int phaseBPowerValue = (phaseBPowerValueObj != null) ? (int)((Long)phaseBPowerValueObj).intValue() : -1;
				int phaseCPowerValue = (phaseCPowerValueObj != null) ? (int)((Long)phaseCPowerValueObj).intValue() : -1;
									
				int pduPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(phaseAPowerValue, phaseBPowerValue, phaseCPowerValue);
				
				// Only store data if at least one of power, temperature, humidity or dew point is valid...
				if (!((pduPower < 0) && (tempValue < 0) && (humidityValue < 0) && (dewPointValueObj == null)))
				{
					//Set PDUs as measure...												
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					// Start and stop are both set to the poll stop time, so each record covers a
					// single instant.
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
			
					//PDU Power				
					if (pduPower >= 0)
					{
						//Make sure we have humidity (i.e. is it real?) before storing power values...
						if (humidityValue > 0)
						{
							String logMsgStr = "Storing power data for PDU with name: " + pdu.getName() + 
									   		   " and MOID: " + pdu.getMoid() + " because humidity data was available.";
							logger_m.info(logMsgStr);
							
							ACPowerDataOut pduPowerData = new ACPowerDataOut();
							pduPowerData.setAvgPower(pduPower);
							
							pduDataCollection.addData(pduPowerData);
						}
						else
						{
							String logMsgStr = "Ignoring power data for PDU with name: " + pdu.getName() + 
									   		   " and MOID: " + pdu.getMoid() + " because humidity data was not available.";
							logger_m.info(logMsgStr);
						}
					}
					else
					{
						//This should never happen...
						if (phaseAPowerValueObj != null)
						{
							String logMsgStr = "Geist V3 PDU returned negative values for power data: " + pdu.getName() + 
									   		   " and MOID: " + pdu.getMoid();
							logger_m.severe(logMsgStr);
						}
						
						//Don't store any data if there are negative values....
					}
					
					//PDU Internal Environmentals				
					EnvironmentData pduEnvData = new EnvironmentData();
					 
					// A returned temperature is stored even when it is negative, as long as some
					// other reading made the record worthwhile.
					if (tempValueObj != null)
					{
						pduEnvData.setAmbientTemp(tempValue);
					}
					
					//Store humidity only if it is available
					if (humidityValue > 0)
					{	
						String logMsgStr = "Storing humidity data for PDU with name: " + pdu.getName() + 
				   		   				   " and MOID: " + pdu.getMoid() + " because humidity data was available.";
						logger_m.info(logMsgStr);
						
						pduEnvData.setHumidityPercentage(humidityValue);
						
						//Don't bother writing dew point data if it is not available...
						if (dewPointValueObj != null)
						{
							logMsgStr = "Storing dew point data for PDU with name: " + pdu.getName() + 
				   		   				" and MOID: " + pdu.getMoid() + " because humidity data was available.";
							logger_m.info(logMsgStr);
							
							pduEnvData.setDewPoint((Integer)dewPointValueObj);
						}
						else
						{
							logMsgStr = "Ignoring dew point data for PDU with name: " + pdu.getName() + 
		   		   				" and MOID: " + pdu.getMoid() + " because humidity data was not available.";
							logger_m.info(logMsgStr);
						}
					}
					else
					{
						String logMsgStr = "Ignoring humidity data for PDU with name: " + pdu.getName() + 
   		   				   				   " and MOID: " + pdu.getMoid() + " because humidity data was not available.";
						logger_m.info(logMsgStr);
					}
					
					//Add data to data collection
					pduDataCollection.addData(pduEnvData);
					pollingData.add(pduDataCollection);
				}
			}
			
			//Warn if there is more than one internal climate monitor
			if (numClimateMonitors > 1)
			{
				String logMsgStr = "Geist V3 PDU has more than one internal climate monitor: " + pdu.getName() + 
						   		   " and MOID: " + pdu.getMoid();
				logger_m.warning(logMsgStr);
			}
					
			//Inlet Current Monitors (IEC only)
			int numIECControllers = getNumInternalDevices("iec", pdu);
			for (int i=0; i<numIECControllers; i++)
			{
				// Unlike the climate monitor, a missing IEC or power monitor value is not
				// defaulted and will throw on unboxing.
				int phaseAPowerValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + ".25.1.10." + (i + 1)))).intValue();
				int phaseBPowerValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + ".25.1.18." + (i + 1)))).intValue(); 
				int phaseCPowerValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + ".25.1.26." + (i + 1)))).intValue();
			
				int pduPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(phaseAPowerValue, phaseBPowerValue, phaseCPowerValue);
				
				if (pduPower >= 0)
				{
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
			
					ACPowerDataOut pduPowerData = new ACPowerDataOut();
					pduPowerData.setAvgPower(pduPower);
						
					pduDataCollection.addData(pduPowerData);
					pollingData.add(pduDataCollection);
				}
				else
				{
					String logMsgStr = "Geist V3 PDU returned negative values for current (Amperage) data: " + pdu.getName() + 
					   		   " and MOID: " + pdu.getMoid();
					logger_m.severe(logMsgStr);
					
					//Don't store any data if there are negative values....
				}
			}
			
			//Climate Relays...
			int numClimateRelays = getNumInternalDevices("climrelay", pdu);
			for (int i=0; i<numClimateRelays; i++)
			{
				// Relay temperatures are Integer, while the power values are Long. The cast must
				// match the type the SNMP response hashing produced.
				int tempValue = (int)((Integer)(hashedOIDTable.get(OID_PREFIX + ".26.1.5." + (i + 1)))).intValue();
				
				if (tempValue >= 0)
				{
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
						
					EnvironmentData pduEnvData = new EnvironmentData();
					
					pduEnvData.setAmbientTemp(tempValue);
						
					pduDataCollection.addData(pduEnvData);
					pollingData.add(pduDataCollection);
				}
				else
				{
					String logMsgStr = "Geist V3 PDU returned negative values for temperature data: " + pdu.getName() + 
					  		   " and MOID: " + pdu.getMoid();
					logger_m.severe(logMsgStr);
					
					//Don't store any data if there are negative values....
				}
			}
		}
		else //This is a slave PDU - just get internal power monitors
		{
			//Internal Powers Monitors
			int numPowMonitors = getNumInternalDevices("powmon", pdu);
			for (int i=0; i<numPowMonitors; i++)
			{
				int phaseAPowerValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + ".11.1.11." + (i + 1)))).intValue();
				int phaseBPowerValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + ".11.1.20." + (i + 1)))).intValue();
				int phaseCPowerValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + ".11.1.29." + (i + 1)))).intValue();
			
				int pduPower = SNMPGeistV2PDUDiscoveryExt.aggregatePowerValues(phaseAPowerValue, phaseBPowerValue, phaseCPowerValue);
				
				if (pduPower >= 0)
				{
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(pdu.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
			
					ACPowerDataOut pduPowerData = new ACPowerDataOut();
					pduPowerData.setAvgPower(pduPower);
						
					pduDataCollection.addData(pduPowerData);
					pollingData.add(pduDataCollection);
				}
				else
				{
					String logMsgStr = "Geist V3 PDU returned negative values for power data: " + pdu.getName() + 
					   		   " and MOID: " + pdu.getMoid();
					logger_m.severe(logMsgStr);
					
					//Don't store any data if there are negative values....
				}
			}
		}
		
		//Process PDU sensors
		PhysicalSensor[] sensorArr = pdu.getSensors();
		if ((sensorArr != null) && (sensorArr.length > 0))
		{  				
			for (int i=0; i<sensorArr.length; i++)
			{
				String sensorUniqueID = sensorArr[i].getUniqueID(); 
				int phaseTokenIndex = sensorUniqueID.indexOf("(");
				
				//General Statement - these sensors will not have phase information...
				if (phaseTokenIndex == -1)
				{
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(sensorArr[i].getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
					
					int sensorValue;
					
					PhysicalSensor.SensorType sensorType = sensorArr[i].getSensorType();
					// A sensor of any other type still gets a record added, just with no data in
					// it.
					if (sensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION)
					{
						// Power consumption sensors are read as Long and kept at full width, while
						// the other sensor types are read as Integer.
						long sensorValueLong = (long)((Long)(hashedOIDTable.get(OID_PREFIX + sensorUniqueID))).longValue();
						
						ACPowerData pduPowerData = new ACPowerData();
						pduPowerData.setAvgPower(sensorValueLong);
						
						pduDataCollection.addData(pduPowerData);
																									
						// Set the current value for the sensor in emdash, as well
						sensorArr[i].setLastValue(sensorValueLong);
					}
					else if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE)
					{
						sensorValue = (int)((Integer)(hashedOIDTable.get(OID_PREFIX + sensorUniqueID))).intValue();
		
						EnvironmentData pduEnvData = new EnvironmentData();
						pduEnvData.setAmbientTemp(sensorValue);
						pduDataCollection.addData(pduEnvData);
						
						// Set the current value for the sensor in emdash, as well
						sensorArr[i].setLastValue(sensorValue);
					}
					else if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY)
					{
						sensorValue = (int)((Integer)(hashedOIDTable.get(OID_PREFIX + sensorUniqueID))).intValue();
		
						EnvironmentData pduEnvData = new EnvironmentData();					
						pduEnvData.setHumidityPercentage(sensorValue);
						pduDataCollection.addData(pduEnvData);
						
						// Set the current value for the sensor in emdash, as well
						sensorArr[i].setLastValue(sensorValue);
					}
					else if (sensorType == PhysicalSensor.SensorType.TYPE_DEW_POINT)
					{
						sensorValue = (int)((Integer)(hashedOIDTable.get(OID_PREFIX + sensorUniqueID))).intValue();
						
						EnvironmentData pduEnvData = new EnvironmentData();					
						pduEnvData.setDewPoint(sensorValue);
						pduDataCollection.addData(pduEnvData);
									
						// Set the current value for the sensor in emdash, as well
						sensorArr[i].setLastValue(sensorValue);
					}
					
					//Will allow duplicates internal and external sensors to be written to DB...
					pollingData.add(pduDataCollection);
				}
				else
				{
					//Here is where we have to aggregate this sensor value...
					String phaseStr = sensorUniqueID.substring(phaseTokenIndex, sensorUniqueID.indexOf(")") + 1);
					
					String oidIndexStr = phaseStr.substring(phaseStr.indexOf("_") + 1, phaseStr.lastIndexOf("_"));
					int oidIndex = Integer.parseInt(oidIndexStr);
					
					String oidIncrementStr = phaseStr.substring(phaseStr.lastIndexOf("_") + 1, phaseStr.indexOf(")"));
					int oidIncrement = Integer.parseInt(oidIncrementStr);
					int sensorValue;
					int aggregatedSensorValue = -1;
										
					//This loop is used for both three phases of Line, Common1, and Common2
					for (int j=0; j<3; j++)
					{
						String oidStr = sensorUniqueID.replace(phaseStr, oidIndex + ".");
						
						// Phase values below zero are skipped. The sum stays at -1 only when no
						// phase returned a non-negative value, so for example readings -1, 4, 5
						// give 9.
						sensorValue = (int)((Long)(hashedOIDTable.get(OID_PREFIX + oidStr))).intValue();		
						
						//This is in case a phase sensor does not return a value
						if (sensorValue >= 0)
						{
							if (aggregatedSensorValue >= 0)
							{
								aggregatedSensorValue += sensorValue;
							}
							else
							{
								aggregatedSensorValue = sensorValue;
							}
						}
								
						//Increment the OID for next pass...
						oidIndex += oidIncrement;
					}
					
					// Phased sensors are always stored as power data, whatever their sensor type.
					if (aggregatedSensorValue >= 0)
					{
						AbstractDataCollection pduDataCollection = new AbstractDataCollection();
						pduDataCollection.setMoid(sensorArr[i].getMoid());
						pduDataCollection.setTimeStart(getTimeStop());
						pduDataCollection.setTimeStop(getTimeStop());
						
						ACPowerData pduPowerData = new ACPowerData();
						pduPowerData.setAvgPower(aggregatedSensorValue);
						
						pduDataCollection.addData(pduPowerData);
						pollingData.add(pduDataCollection);
											
						// Set the current value for the sensor in emdash, as well
						sensorArr[i].setLastValue(aggregatedSensorValue);
					}
					else
					{
						String logMsgStr = "Geist V3 PDU returned negative values for power or current data: " + pdu.getName() + 
				   		   " and MOID: " + pdu.getMoid();
						logger_m.severe(logMsgStr);
					}
				}
			}
		}
					
		// Process all outlets here as well, aggregating them as required...
		PowerUnitOutletGroup[] puogArr = pdu.getOutletGroups();
		if ((puogArr != null) && (puogArr.length > 0))
		{
			for (int i=0; i<puogArr.length; i++)
			{
				PowerUnitOutletGroup puog = (PowerUnitOutletGroup)puogArr[i];
				PowerUnitOutlet[] puoArr = puog.getOutlets();
				
				if ((puoArr != null) && (puoArr.length > 0))
				{
					int outletGroupPower = 0;
					
					for (int j=0; j<puoArr.length; j++)
					{
						PowerUnitOutlet puo = (PowerUnitOutlet)puoArr[j];
						
						String puoUniqueID = puo.getUniqueID();
						
						//Get the outlet power
						int outletValue = (int)((Long)(hashedOIDTable.get(OUTLET_POLLING_OID_PREFIX + "." + puoUniqueID))).intValue();
						// Sums the int values with no overflow check; negative outlet readings
						// reduce the group total.
						outletGroupPower += outletValue;
						
						//Get the outlet state value
						int outletStatus = (int)((Long)(hashedOIDTable.get(OUTLET_STATE_OID_PREFIX + "." + puoUniqueID))).intValue();
						
						//Set the outlet state in emdash as well
						PowerUnitOutlet.OutletState outletState = PowerUnitOutlet.OutletState.ON;
						// Any state value other than 0 is reported as ON.
						if (outletStatus == 0)	//Report Off only if switch is off...
						{
							outletState = PowerUnitOutlet.OutletState.OFF;
						}
						puo.setOutletState(outletState);
					}
					
					//Aggregate power data for each of the outlet groups for now..
					AbstractDataCollection pduDataCollection = new AbstractDataCollection();
					pduDataCollection.setMoid(puog.getMoid());
					pduDataCollection.setTimeStart(getTimeStop());
					pduDataCollection.setTimeStop(getTimeStop());
					
					ACPowerDataOut pduPowerData = new ACPowerDataOut();
					pduPowerData.setAvgPower(outletGroupPower);
					pduDataCollection.addData(pduPowerData);
					
					pollingData.add(pduDataCollection);
				}
			}
		}
		
		// The poll time is updated even when no data was collected, before the resource is saved
		// below.
		pdu.setTimeLastPolled(getTimeStop());
		
		if (pollingData.size() > 0)
		{
			String logMsgStr = "Adding polling data to AEM database for Geist V3 PDU with name: " + pdu.getName() + 
			   		   " and MOID: " + pdu.getMoid();
			logger_m.finest(logMsgStr);
	
			// Polling rows are written only when there are any. The resource itself is written on
			// every call.
			getDbService().addPollingData(pollingData);	
		}	
		
		try
		{
			//Update AEM resource in the AEM database...
			String logMsgStr = "Updating resource data to AEM database for Geist V3 PDU with name: " + pdu.getName() + 
						   		   " and MOID: " + pdu.getMoid();
			logger_m.finest(logMsgStr);
			
			//Always add the updated PDU resource...
			AemDBServiceI dbService = Activator.getAemDBService(Boolean.TRUE);
			dbService.setResourceData(getEmr());
		}
		catch (AEMException e)
		{
			String logMsgStr = "Error updating resource data to AEM database for Geist V3 PDU with name: " + pdu.getName() + 
				   		   " and MOID: " + pdu.getMoid();
			logger_m.severe(logMsgStr);
		}

		logger_m.exiting(CLASSNAME, "process");
	}
	
	/*
	 * This method returns the total number of internal devices associated with this PDU...
	 */
	private int getNumInternalDevices(String deviceType, IPDU pdu)
	{
		int rc = -1;
		
		String pduUniqueID = pdu.getUniqueID();
		if (deviceType.equals("climate"))
		{
			int climateTableKeyIndex = pduUniqueID.indexOf("_climate");
			
			if (climateTableKeyIndex != -1)
			{
				
				// Skips the tag and its trailing separator. For example, "x_climate_2_iec_1"
				// leaves "2_iec_1" here.
				String pduTableIndicesString = pduUniqueID.substring(climateTableKeyIndex + "climate".length() + 1);
				
				//Handle cases here where there are multiple device types behind one master PDU 
				
				//e.g. 1_1 or 1_iec_1
				int separatorIndex = pduTableIndicesString.indexOf("_");
				if (separatorIndex != -1)
				{
					// Keeps only the digits before the next separator, so "2_iec_1" gives 2.
					pduTableIndicesString = pduTableIndicesString.substring(0, separatorIndex);
				}
				
				rc = Integer.parseInt(pduTableIndicesString);
			}
		}
		else if (deviceType.equals("iec"))
		{
			int iecTableKeyIndex = pduUniqueID.indexOf("_iec");
			
			if (iecTableKeyIndex != -1)
			{
				String pduTableIndicesString = pduUniqueID.substring(iecTableKeyIndex + "iec".length() + 1);
				// For the other types the whole rest of the ID is parsed, so the tag must be last
				// in the ID, otherwise parseInt throws.
				rc = Integer.parseInt(pduTableIndicesString);
			}
		}
		else if (deviceType.equals("climrelay"))
		{
			int climateRelayTableKeyIndex = pduUniqueID.indexOf("_climrelay");
			
			if (climateRelayTableKeyIndex != -1)
			{
				String pduTableIndicesString = pduUniqueID.substring(climateRelayTableKeyIndex + "climrelay".length() + 1);
				rc = Integer.parseInt(pduTableIndicesString);
			}
		}
		else if (deviceType.equals("powmon"))
		{
			int powMonTableKeyIndex = pduUniqueID.indexOf("_powmon");
			
			if (powMonTableKeyIndex != -1)
			{
				String pduTableIndicesString = pduUniqueID.substring(powMonTableKeyIndex + "powmon".length() + 1);
				rc = Integer.parseInt(pduTableIndicesString);
			}
		}
		
		return rc;
	}
}
