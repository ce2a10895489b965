package com.ibm.aem.vendor.powerunits.devicediscovery;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.ImageReference;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class SNMPRittalDiscoveryExt.
 */
public class SNMPRittalDiscoveryExt implements SNMPDiscoveryExtI {

	/** The discovery info. */
	private SNMPDiscoveryInfo discoveryInfo = null;

	/** The Constant CLASSNAME. */
	private static final String CLASSNAME = SNMPRittalDiscoveryExt.class
			.getName();

	/** The power distribution unit representation */
	private IPDU pdu = null;

	/** Rittal OID prefix used to build the query OIDs */
	private static final String SYSTEM_OID = "1.3.6.1.4.1.2606.4";
	
	/** OID set on the discovered resources */
	private static final String SNMP_OID = "1.3.6.1.4.1.2606.4";
	
	/** The logger. */
	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.powerunits");
	
	private static final int DEFAULT_PORT = 161;
	
	/** This array tracks the connectivity of the units in the Rittal Power Unit M/M chain */
	private int[] powerUnitsChainConifiguration;

	/** This array tracks the connectivity of the Thermal sensors in the chain */ 
	private int[][] thermalUnitsChainConifiguration;
	
	/** Singe metered device PDUs on Rittal */
	private static final int UNITPSMMETERED = 10;

	/** Valid IO unit on Rittal */
	private static final int UNITIO = 2;
	
	/* Counts */
	private int numConnectedDevices = -1;
	/**
	 * These counts and discoveryState only move forward and are never reset here, so one instance
	 * covers one device's discovery run.
	 */
	private int numConnectedPowerUnits = 0;
	private int numConnectedThermalUnits = 0;
	/**
	 * Number of OIDs sent per device, power unit, IO unit or sensor in each query.
	 * processResponseData relies on the same counts to check reply sizes.
	 */
	private int secondQueryOidCount = 1;
	private int thirdQueryOidCount = 2;
	private int fourthQueryOidCount = 1;
	private int fifthQueryOidCount = 2;
	
	private enum QueryStatus {FirstQuery, SecondQuery, ThirdQuery, FourthQuery, FifthQuery};
	
	private QueryStatus discoveryState=QueryStatus.FirstQuery;

	/** The Constant MANUFACTURER. */
	private static final String MANUFACTURER = "Rittal";
	
	/** The UniqueID for node */
	private static final String RITTALNODE = "Rittal Node";
	
	/** The UniqueID for sensor */
	private static final String RITTALSENSOR = "Rittal Sensor";
	
	/** The UniqueID for comm agents */
	private static final String RITTALCOMMAGENT = "Rittal Comm Agent";
	
	private static final String [] firstQueryOIDs = {
		SYSTEM_OID+".2.2.0" //***  Get the number of connected devices
	};

	/**
	 * This method returns an SNMP discovery OID listing for use if the sub node
	 * discover is set to true
	 * 
	 * @return SNMPDiscoveryInfo
	 */
	public SNMPDiscoveryInfo getDiscoveryInfo() {

		if (discoveryInfo == null) {
			discoveryInfo = new SNMPDiscoveryInfo();
		}

		// Discovery runs as a state machine: this method builds the OIDs for the current state,
		// and processResponseData reads the reply and moves to the next state. Each query is sized
		// from counts learned in the earlier replies.
		if (discoveryState == QueryStatus.FirstQuery) { // After the first query the only thing we know is the number of connected devices
			
				logger.log(Level.FINEST, "Performing the first query. Obtain # of connected devices.");
				
				discoveryInfo.setDiscoveryOIDs(firstQueryOIDs);

			 }else if (discoveryState == QueryStatus.SecondQuery) { // After the second query we know the connected device types

				logger.log(Level.FINEST, "Performing the second query. Obtain type of connected devices.");

				// Sized at query time because the number of connected devices is only known after the first query
				final int oidIndexSize = numConnectedDevices* secondQueryOidCount;

				 String[] secondQueryOids = new String[oidIndexSize];
				
				for (int i = 0; i < numConnectedDevices; i++)
				{					
					// Device i sits at chain position i+3 in the Rittal subtree. For example,
					// device 0 is queried at SYSTEM_OID.2.3.1.0.
					secondQueryOids[i* secondQueryOidCount] = SYSTEM_OID + ".2." + (i+3) +".1.0";
				}
				
				discoveryInfo.setDiscoveryOIDs(secondQueryOids);
				
			 }else if (discoveryState == QueryStatus.ThirdQuery) { // After the third query we know the names and serials of the connected power units
				
				logger.log(Level.FINEST, "Performing the third query. Obtain pdu name and serial.");
				
				// Sized at query time because the number of power units is only known after the second query
				final int oidIndexSize = numConnectedPowerUnits* thirdQueryOidCount;
		
				 String[] thirdQueryOids = new String[oidIndexSize];
				
				int w = 0;
				for (int t = 0; t < numConnectedDevices; t++)
				{					
					if (powerUnitsChainConifiguration[t]==1)
					{
						// Two OIDs per power unit, name (.2.0) then serial (.3.0).
						// processResponseData reads a string then an int in this order, so the two
						// must stay paired.
						thirdQueryOids[w] = SYSTEM_OID + ".2." + (t+3) +".2.0";
						w = w + 1;

						thirdQueryOids[w] = SYSTEM_OID + ".2." + (t+3) +".3.0";
						w = w + 1;
					}
				}

				discoveryInfo.setDiscoveryOIDs(thirdQueryOids);
				
			 }else if (discoveryState == QueryStatus.FourthQuery) { // After the fourth query we know the quantity of sensors in each IO unit

				logger.log(Level.FINEST,"Performing the fourth query. Obtain the # of sensors attached.");
				
				// Sized at query time because the number of thermal units is only known after the second query
				final int oidIndexSize = numConnectedThermalUnits* fourthQueryOidCount;
				
				String[] fourthQueryOids = new String[oidIndexSize];
				
				int s = 0;
				for (int v = 0; v < numConnectedDevices; v++)
				{					
					// Only IO units get a sensor count query. These are sent in chain order, which
					// is the order the fourth reply is read back in.
					if (thermalUnitsChainConifiguration[v][0]==1)
					{
						fourthQueryOids[s] = SYSTEM_OID + ".2." + (v+3) +".5.1.0";
						s = s+1;
					}
				}
							
				discoveryInfo.setDiscoveryOIDs(fourthQueryOids);
				
			 }else if (discoveryState == QueryStatus.FifthQuery) { // After the fifth query we know the type of each attached sensor
				
				logger.log(Level.FINEST,"Performing the fifth query. Obtain the sensor type and sensor text.");
				
				int totalNumOfSensors = 0;
				
				for (int v = 0; v < numConnectedDevices; v++)
				{					
					totalNumOfSensors = totalNumOfSensors + thermalUnitsChainConifiguration[v][1];
				}
				
				// Sized at query time because the number of sensors is only known after the fourth query
				final int oidIndexSize = totalNumOfSensors* fifthQueryOidCount;
				
				logger.log(Level.FINEST,"Fifth query: totalNumOfSensors is " + totalNumOfSensors + " oidIndexSize is " + oidIndexSize);

				String[] fifthQueryOids = new String[oidIndexSize];
				
				int i = 0;
				for (int x = 0; x < numConnectedDevices; x++)
				{					
					if (thermalUnitsChainConifiguration[x][1]>0)
					{
						final int sensorsAttached =  thermalUnitsChainConifiguration[x][1];
						
						for (int w = 0; w < sensorsAttached; w++)
						{
							// Two OIDs per sensor, type (.2) then text (.3), using the 1-based
							// sensor index. For example, the first sensor on device 2 gives
							// SYSTEM_OID.2.5.5.2.1.2.1 and SYSTEM_OID.2.5.5.2.1.3.1.
							fifthQueryOids[i] = SYSTEM_OID + ".2." + (x + 3) +".5.2.1.2."+(w+1); 
							i = i+1;
							fifthQueryOids[i] = SYSTEM_OID + ".2." + (x + 3) +".5.2.1.3."+(w+1);
							i = i+1;
						}
					}
				}

				discoveryInfo.setDiscoveryOIDs(fifthQueryOids);
				
			 }
		
		return discoveryInfo;
	}

	/**
	 * Gets the port.
	 * 
	 * @param SystemIDOID
	 *            the system OID
	 * 
	 * @return the port
	 */
	public int getPort(String SystemIDOID ) {
		// The argument is ignored; the port is always 161.
		return DEFAULT_PORT;
	}

	/**
	 * This method processes the SNMP data to create an initial entry, which
	 * contains minimal information for proving access
	 * 
	 * @param addressBlock
	 *            an array of endpoints to the device
	 * @param deviceData
	 *            discovery data for the device
	 * 
	 * @return EnergyManagedResource the newly created EMR
	 */
	public EnergyManagedResource processInitialDiscoveryData(
			SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
		logger.entering(CLASSNAME, "processInitialDiscoveryData");

		// A new IPDU replaces any earlier one. The response handling below updates this object and
		// copies its URLs to the other resources it creates.
		pdu = new IPDU();

		// fall back to the IP address when the device reports no sysName
		SystemSubTree systree = deviceData.getSystemSubTree();
		String sysName = systree.getSysName();
		if (sysName == null || sysName.length() == 0) {
			sysName = deviceData.getIpAddress();
		}
		logger.log(Level.FINEST, "Rittal SNMP Device System Name"
				+ "sysName: " + sysName);

		pdu.setName(sysName);
		pdu.setManufacturer(MANUFACTURER);
		pdu.setDescription(AemStringFetcher.getString("RITTAL_POWER_UNIT",
				Locale.getDefault(), new Object[] { 0 }));

		pdu.setAccessType("SNMP");
		pdu.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		pdu.setAccessURL("snmp://" + deviceData.getIpAddress() + ":"
				+ getPort(""));
		pdu.setURL("http://" + deviceData.getIpAddress());

		logger.exiting(CLASSNAME, "processInitialDiscoveryData");
		return pdu;
	}

	/**
	 * Process subnode response data.
	 * 
	 * @param rsp
	 *            the rsp
	 * 
	 * @return 0 when discovery is complete, 1 to discover again, 2 on error
	 */
	public int processResponseData(SNMPPDU rsp) {
		
		// these return codes control is that of the snmp discover engine
		final int COMPLETED_OK = 0;
		// These return codes are read by the SNMP discovery engine: 1 asks for another round with
		// the OIDs from getDiscoveryInfo.
		final int DISCOVER_AGAIN = 1;
		final int DISCOVERY_ERROR = 2;
		logger.entering(CLASSNAME, "processResponseData");
		// check to see if we got any data
		if (pdu == null) {
			logger.log(Level.SEVERE,
					"There's no EMR set.");
			return DISCOVERY_ERROR;
		}
		if (rsp == null) {
			logger.log(Level.SEVERE,
					"Null response as parameter.");
			return DISCOVERY_ERROR;
		}
		if (rsp.GetVblCount() <= 0) {
			logger.log(Level.SEVERE,
					"Invalid response as parameter.");
			return DISCOVERY_ERROR;
		}

		//varbind number where the actual reply to our request starts at
		int i = 1;
		
		if (discoveryState == QueryStatus.FirstQuery) { 
			/** First query results here **/
				numConnectedDevices = rsp.GetVblInt(i++);
				
				logger.log(Level.FINEST, "First query response: numConnectedDevices is " + numConnectedDevices);

				// Every later array is sized from this count, so a zero or negative count ends
				// discovery here.
				if (numConnectedDevices<=0)
				{
					logger.log(Level.SEVERE,"No connected devices to the CMC");
					return DISCOVERY_ERROR;
				}
				discoveryState = QueryStatus.SecondQuery;
				
				return DISCOVER_AGAIN;
		}else if (discoveryState == QueryStatus.SecondQuery) { 	
			/** Second query results here **/
			   if (rsp.GetVblCount() < numConnectedDevices)
			   {
				   logger.log(Level.SEVERE,"Second query response holds fewer values than connected devices.");
				   return DISCOVERY_ERROR;
			   }

			   powerUnitsChainConifiguration = new int[numConnectedDevices];
				
			   // per device: [0] is 1 for an IO unit, [1] holds its number of sensors
			   thermalUnitsChainConifiguration = new int[numConnectedDevices][2];
				
				logger.log(Level.FINEST, "Second query response: powerUnitsChainConifiguration is " + powerUnitsChainConifiguration + " thermalUnitsChainConifiguration is " + thermalUnitsChainConifiguration);
				
			   int deviceConn;
			   
			   for (int n = 0; n < numConnectedDevices; n++)
			   {
				   deviceConn = rsp.GetVblInt(i++);
				   
				   // A device is a power unit (type 10) or an IO unit (type 2). Any other type is
				   // marked 0 in both tables and is not queried again.
				   if (deviceConn==UNITPSMMETERED)
				   {	   
					   powerUnitsChainConifiguration[n] = 1;
					   numConnectedPowerUnits = numConnectedPowerUnits + 1;
				   } else powerUnitsChainConifiguration[n] = 0;
					   
				   if (deviceConn==UNITIO)
				   {	   
					   thermalUnitsChainConifiguration[n][0] = 1;
					   numConnectedThermalUnits = numConnectedThermalUnits + 1;
				   } else thermalUnitsChainConifiguration[n][0] = 0;
					   
			   }
			   
			   discoveryState = QueryStatus.ThirdQuery;
			   return DISCOVER_AGAIN;
		}else if (discoveryState == QueryStatus.ThirdQuery) {		
			/** Third query results here **/
				if (rsp.GetVblCount() < (long) numConnectedPowerUnits * thirdQueryOidCount)
				{
					logger.log(Level.SEVERE,"Third query response holds fewer values than expected for the power units.");
					return DISCOVERY_ERROR;
				}
				String pduName;
				int serial;
				int pduConfigIndex=0;
				
				for (int g = 1; g <= numConnectedPowerUnits; g++)
				{
					pduName = rsp.GetVblString(i++);
					serial = rsp.GetVblInt(i++);
					
					logger.log(Level.FINEST, "Third query response: pduName is " + pduName + " serial is " + serial);

					// advance to the next power unit position in the chain
					for (; pduConfigIndex < powerUnitsChainConifiguration.length && powerUnitsChainConifiguration[pduConfigIndex]!=1; pduConfigIndex++);
					
					pduConfigIndex = pduConfigIndex +1;
					
					// The first power unit reuses the IPDU built at initial discovery. Later ones
					// are new IPDUs that copy its access URL and URL.
					if (g==1) //Update the only instantiated PDU
					{
						pdu.setName(pduName);
						pdu.setDescription(AemStringFetcher.getString("RITTAL_POWER_UNIT",Locale.getDefault(), new Object[] { 0 }));
						pdu.setModel("PSM-Module");
						pdu.setUniqueID(Integer.toString(pduConfigIndex));
						pdu.setSerial(Integer.toString(serial));
						pdu.setSNMPOid(SNMP_OID);
						
						pdu = formulatePowerUnits(pdu);
						
						AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);
						try {
							logger.log(Level.FINEST,"Adding pdu EMR with name: " + pdu.getName()+ " to database.");
							aemDBservice.setResourceData(pdu);
						} catch (Exception e) {
							logger.log(Level.SEVERE,"Error adding pdu EMR with name: " + pdu.getName()+ " to database.\n" ,e);
							// A database failure ends discovery. Power units already stored stay
							// stored.
							return DISCOVERY_ERROR;
						} 
					}else
					{
					IPDU rittalPDU = new IPDU();
					rittalPDU.setName(pduName);
					rittalPDU.setManufacturer(MANUFACTURER);
					rittalPDU.setDescription(AemStringFetcher.getString("RITTAL_POWER_UNIT",Locale.getDefault(), new Object[] { 0 }));
					rittalPDU.setAccessType("SNMP");
					rittalPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
					rittalPDU.setAccessURL(pdu.getAccessURL());
					rittalPDU.setURL(pdu.getURL());
					rittalPDU.setModel("PSM-Module");
					rittalPDU.setUniqueID(Integer.toString(pduConfigIndex));
					rittalPDU.setSNMPOid(SNMP_OID);
					
					rittalPDU = formulatePowerUnits(rittalPDU);
					
					AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);
					try {
						logger.log(Level.FINEST,"Adding pdu EMR with name: " + rittalPDU.getName()+ " to database.");
						aemDBservice.setResourceData(rittalPDU);
					} catch (Exception e) {
						logger.log(Level.SEVERE,"Error adding pdu EMR with name: " + rittalPDU.getName()+ " to database.\n" ,e);
						return DISCOVERY_ERROR;
					}
					}
				}
		
				// With no IO units there are no sensors to query, so the fourth and fifth queries
				// are skipped.
				if (numConnectedThermalUnits>0)
				{
					discoveryState = QueryStatus.FourthQuery;
					return DISCOVER_AGAIN;
				}
				else return COMPLETED_OK;
		}else if (discoveryState == QueryStatus.FourthQuery) {
		/** Fourth query results here **/
			
			   for (int z = 0; z < numConnectedDevices; z++)
			   {
				   if (thermalUnitsChainConifiguration[z][0]==1)
				   {	   
					   // The reply size is checked before each read, because the number of IO
					   // units is known but the reply may be short.
					   if (i > rsp.GetVblCount())
					   {
						   logger.log(Level.SEVERE,"Fourth query response holds fewer values than IO units.");
						   return DISCOVERY_ERROR;
					   }
					   final int numSensors = rsp.GetVblInt(i++);
					   // A negative count is rejected because counts size the fifth query array.
					   if (numSensors < 0)
					   {
						   logger.log(Level.SEVERE,"Fourth query response holds an invalid number of sensors: " + numSensors);
						   return DISCOVERY_ERROR;
					   }
					   thermalUnitsChainConifiguration[z][1] = numSensors;
				   } else thermalUnitsChainConifiguration[z][1] = 0;
					   
			   }
			   
			   long totalSensorsReported = 0;
			   for (int z = 0; z < numConnectedDevices; z++)
			   {
				   totalSensorsReported = totalSensorsReported + thermalUnitsChainConifiguration[z][1];
			   }
			   // The fifth query array is int-sized at sensors × 2 OIDs, so the total must not
			   // pass Integer.MAX_VALUE. In practice that means no more than about 1.07 billion
			   // sensors.
			   if (totalSensorsReported * fifthQueryOidCount > Integer.MAX_VALUE)
			   {
				   logger.log(Level.SEVERE,"Fourth query response holds an invalid total number of sensors: " + totalSensorsReported);
				   return DISCOVERY_ERROR;
			   }
			   
			   discoveryState = QueryStatus.FifthQuery;
			   return DISCOVER_AGAIN;
		}
		
			/** Fifth query results here **/
			long expectedSensorValues = 0;
			// Reached for the fifth query, since every earlier state returns above.
			for (int v = 0; v < numConnectedDevices; v++)
			{
				expectedSensorValues = expectedSensorValues + (long) thermalUnitsChainConifiguration[v][1] * fifthQueryOidCount;
			}
			if (rsp.GetVblCount() < expectedSensorValues)
			{
				logger.log(Level.SEVERE,"Fifth query response holds fewer values than expected for the sensors.");
				return DISCOVERY_ERROR;
			}
			CommAgent agent = new CommAgent();
	
			agent.setSNMPOid(SNMP_OID);
			agent.setName(AemStringFetcher.getString("RITTAL_NODE",Locale.getDefault(), new Object[] { 0 }));
			agent.setDescription(AemStringFetcher.getString("RITTAL_NODE",Locale.getDefault(), new Object[] { 0 }));
			agent.setAccessURL(pdu.getAccessURL());
			agent.setAccessType("SNMP");
			agent.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
			agent.setUniqueID(RITTALCOMMAGENT);
			agent.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
			agent.setManufacturer(MANUFACTURER);
		
			ResourceCapabilities capabilities = new ResourceCapabilities(agent.getMoid());
			capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);	
			agent.setResourceCapabilities(capabilities);
					
			// one metering unit per IO unit that has sensors attached
			MeteringUnit addUnit;
					
			// The index is a short because formulateThermalUnits takes a short.
			for (short x = 0; x < numConnectedDevices; x++)
			{
				// Reset on every device so a device without sensors never re-adds the unit built
				// for the one before it.
				addUnit = null;
				
				if (thermalUnitsChainConifiguration[x][1]>0)
				{
					addUnit = new MeteringUnit();
					
					addUnit = formulateThermalUnits(x);
 
					final int sensorsAttached =  thermalUnitsChainConifiguration[x][1];
					
					for (short w = 1; w <= sensorsAttached; w++)
					{
						// Both values are read for every sensor, even types that are skipped
						// below, so i stays aligned with the OID pairs.
						final int sensorType = rsp.GetVblInt(i++);
						final String sensorDesc = rsp.GetVblString(i++);
						
						logger.log(Level.FINEST, "Fifth query response: sensorType is " + sensorType + " sensorDesc is " + sensorDesc);
				
						// sensor type 10 is temperature, 12 is humidity
						if (sensorType == UNITPSMMETERED || sensorType == 12)
						{
								PhysicalSensor sensor = new PhysicalSensor();
								sensor.setName(sensorDesc);
								// The 1-based index matches the sensor suffix used in the fifth
								// query OIDs.
								sensor.setIndex(w);
								sensor.setUniqueID(RITTALSENSOR);
							
								// UNITPSMMETERED is compared here only for its value 10, the
								// temperature sensor type.
								if (sensorType == UNITPSMMETERED) 
								{
									sensor.setSensorType(PhysicalSensor.SensorType.TYPE_TEMPERATURE);
									sensor.setDescription(AemStringFetcher.getString("RITTAL_TEMPERATURE_SENSOR",Locale.getDefault(), new Object[] { 0 }));
								}else
								{
									sensor.setSensorType(PhysicalSensor.SensorType.TYPE_HUMIDITY);
									sensor.setDescription(AemStringFetcher.getString("RITTAL_HUMIDITY_SENSOR",Locale.getDefault(), new Object[] { 0 }));
								}
								addUnit.addSensor(sensor);								
						}
					}
				}
				
				if (null != addUnit) {
					// A unit whose sensors were all unsupported types is left out.
					if (addUnit.getSensors().length > 0) {
						// add the sensor node to the CommAgent
						agent.addSensorNode(addUnit);
					}
				}
				
			}
			
			// The comm agent is stored only when at least one sensor node was added.
			if (agent.getSensorNodes().length > 0) {
				// make the EMR known by adding it to the database
				AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);
				try {
					logger.log(Level.FINEST,"Adding pdu EMR with name: " + agent.getName()+ " to database.");
					aemDBservice.setResourceData(agent);
				} catch (Exception e) {
					logger.log(Level.SEVERE,"Error adding pdu EMR with name: " + agent.getName()+ " to database.\n" ,e);
					return DISCOVERY_ERROR;
				}
			}

			return COMPLETED_OK;
				}
	
	public void setEMR(EnergyManagedResource emr) {
		// Any EMR that is not an IPDU throws ClassCastException here.
		pdu =(IPDU) emr;
		
	}
	

	/**
	 * Formulate thermal units.
	 * 
	 * @param index
	 *            the zero-based unit index
	 * 
	 * @return MeteringUnit the new thermal unit
	 */
	private MeteringUnit formulateThermalUnits(short index) {
		
		MeteringUnit mU = new MeteringUnit();
		// The pre-increment makes both the name suffix and the index 1-based. For example, device
		// 0 gets suffix " 1" and index 1.
		mU.setName(AemStringFetcher.getString("RITTAL_SENSOR_NODE",Locale.getDefault(), new Object[] { 0 }) +" "+ ++index );
		mU.setUniqueID(RITTALNODE);
		mU.setIndex(index);
		mU.setDescription(AemStringFetcher.getString("RITTAL_SENSOR_NODE",Locale.getDefault(), new Object[] { 0 }));
		mU.setAccessURL(pdu.getAccessURL());
		mU.setAccessType("SNMP");
		mU.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
		mU.setAccessState("Unlocked");
		mU.setSNMPOid(SNMP_OID);
		
		ResourceCapabilities capabilities = new ResourceCapabilities(mU.getMoid());
		capabilities.setPowerMeteringCapable(true);
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);	
		mU.setResourceCapabilities(capabilities);
		return mU;
	}
	
	
	/**
	 * Adds the image and capabilities to the given IPDU and returns that same object.
	 */
	private IPDU formulatePowerUnits(IPDU iPDU) {

		ImageReference imageReference = new ImageReference();
		imageReference.setImageType(ImageReference.ImageType.CONFIGURE_DEVICE);
		imageReference.setBundleID("com.ibm.aem.vendor");
		imageReference.setFilePath("/resources/powerunits/rittal.jpg");
		iPDU.addImageReference(imageReference);

		// ------------------------------------------------------
		// Add Resource Capabilities
		// ------------------------------------------------------
		ResourceCapabilities capabilities = new ResourceCapabilities(iPDU.getMoid());
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		capabilities.setPowerMeteringCapable(true);
		iPDU.setResourceCapabilities(capabilities);

		return iPDU;
	}

} // end of class
