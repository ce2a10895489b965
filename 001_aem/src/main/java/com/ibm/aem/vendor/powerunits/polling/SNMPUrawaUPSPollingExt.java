/*
 * Polls a UPS over SNMP in three rounds that share instance state. preProcess reads the output and
 * input line counts into numOutputLines and numInputLines. process reads room temperature and
 * humidity into tempData and humdData. postProcess takes the firmware version, battery charge,
 * minutes remaining and each output line's voltage and power, then stores per-line and whole-UPS
 * data collections and updates the UPS resource. The OID list from getPostProcessOids depends on
 * numOutputLines, so preProcess must have run before it is built, and process must run before
 * postProcess for environment data to be included.
 */
package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
  "\n\n" +
  "Licensed Materials - Property of IBM\n\n" +
  "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with\n" +
  "IBM Corp.\n\n\n"
)

public class SNMPUrawaUPSPollingExt extends SNMPPollingExtI {

	private static String PACKAGENAME = SNMPUrawaUPSPollingExt.class.getPackage().getName();
	private static Logger logger = Logger.getLogger(PACKAGENAME);
	
	// Used by preProcess to discover the number of input and o/p lines
	private final static String[] numLines = {"1.3.6.1.2.1.33.1.4.3.0", // output lines
												"1.3.6.1.2.1.33.1.3.2.0", // input lines
											};
	/**
	 * Line number i is appended to these prefixes; getSensorIndex and getOIDKind parse it back out
	 * of the reply.
	 */
	private final static String OutputTableVoltagePrefix =	"1.3.6.1.2.1.33.1.4.4.1.2.";
	private final static String OutputTablePowerPrefix = "1.3.6.1.2.1.33.1.4.4.1.4.";
	private final static String EstimatedChargeRemaining = "1.3.6.1.2.1.33.1.2.4.0";
	private final static String EstimatedMinutesRemaining = "1.3.6.1.2.1.33.1.2.3.0";
	/**
	 * Set by preProcess and kept until its next successful call; zero means postProcess stops
	 * early.
	 */
	private int numOutputLines = 0;
	private int numInputLines = 0;
	
	private enum PreProcessIndices {
		OutputLines, InputLines // Should be in the order the OIDs appear in the numLines array
	}
	
	
	private final static String[] thermalData = { "1.3.6.1.4.1.534.1.6.5.0", // Room Temperature
												"1.3.6.1.4.1.534.1.6.6.0" };	// Room Humidity
	/**
	 * Hold -1 until process succeeds; a failed process call leaves the values from the last
	 * successful call in place.
	 */
	private int tempData = -1;
	private int humdData = -1;
	
	private final static String FirmwareVersion = "1.3.6.1.2.1.33.1.1.3.0";
	
	private enum OIDKind {
		FIRMWARE_VERSION, 
		OUTPUT_VOLTAGE,
		OUTPUT_CURRENT, 
		OUTPUT_POWER, 
		INPUT_VOLTAGE, 
		INPUT_CURRENT, 
		INPUT_POWER, 
		CHARGE_REMAINING,
		MINUTES_REMAINING,
		BATTERY_TEMPERATURE,
		AMBIENT_TEMPERTURE,
		HUMIDITY,
		UNKNOWN
	}

	

	@Override
	public List<SNMPOid> getPostProcessOids() 
	{
		SNMPOid theOIDs = new SNMPOid();
		theOIDs.setGet(true);
		theOIDs.setOids( genPollingOIDs() );
		ArrayList<SNMPOid> returnOids = new ArrayList<SNMPOid>();
		returnOids.add( theOIDs );
		return returnOids;
	}

	/**
	 * One GET for both entries of numLines, whose replies come back as variable bindings 1 and 2.
	 */
	public List<SNMPOid> getPreProcessOids() 
	{
		SNMPOid oids = new SNMPOid();
		oids.setGet(true);
		oids.setOids( numLines );
		ArrayList<SNMPOid> retOids = new ArrayList<SNMPOid>();
		retOids.add( oids );
		return retOids;
	}
	
	public List<SNMPOid> getProcessOids()
	{
		SNMPOid oids = new SNMPOid();
		oids.setGet(true);
		oids.setOids( thermalData );
		ArrayList<SNMPOid> retOids = new ArrayList<SNMPOid>();
		retOids.add( oids );
		return retOids;
	}
	
	/**
	 * Stops at the first null or errored response without storing anything, so collections built
	 * from earlier answers are also dropped.
	 */
	@Override
	public void postProcess ( List<SNMPOid> snmpAnswers )
	{
		if (snmpAnswers == null || snmpAnswers.size() == 0)
		{
			logger.severe("There's no answer data to process!");
			return;
		}
		
		UPS emr = (UPS) getEmr();
		if (emr == null)
		{
			logger.severe("I was given no EMR!");
			return;
		}
		
		// A missing input line count is only logged; output lines alone decide whether polling
		// goes on.
		if (numInputLines < 1)
			logger.severe("No input lines!");
			
		if (numOutputLines < 1)
		{
			logger.severe("No output lines to process!");
			return;
		} 
		
		if (numInputLines != numOutputLines)
			logger.warning("Input lines is different than output lines");
		
		// Slot n holds the sensor for output line n+1, so getSensorIndex results index this array
		// directly.
		PhysicalSensor [] physicalSensors = getOrderedPhysicalSensors( emr );
		
		if (physicalSensors == null || physicalSensors.length == 0)
		{
			logger.warning("Polling called before discovery is complete, or otherwise there are no Outlet Groups");
			return;
		}
		
		if (logger.isLoggable(Level.FINEST) )
			logger.fine("There are " + physicalSensors.length +" physical sensors in the UPS (as reported by the EMR)\n" +
					"Also there are " + numInputLines + " input lines and " + numOutputLines + " output lines (as reported by the device)" );
		
		ArrayList<AbstractDataCollection> dataCollections = new ArrayList<AbstractDataCollection>();
		
		// This is the main UPS TB that will be added to the DB.
		AbstractDataCollection upsData = new AbstractDataCollection();
		// Start and stop are both the poll's stop time, so each record marks a single instant.
		upsData.setTimeStart( getTimeStop() );
		upsData.setTimeStop( getTimeStop() );
		upsData.setMoid( emr.getMoid() );
		
		// Here we're going to do the UPS TB TotalAvg summation.
		int totalPower = 0;
		
		// Now for all the answers...
		for(SNMPOid ans : snmpAnswers)
		{
			if (ans == null)
			{
				logger.warning("Got an empty SNMPOid object.");
				continue;
			}
			
			SNMPPDU response = ans.getResponse();
			if (response == null)
			{
				logger.severe("Got null SNMP response.");
				return;
			}
			
			if (response.GetError() != 0)
			{
				logger.severe("Incomplete or errored response. response.getErr() == " + response.GetError());
				return;
			}
			
			int numOids = response.GetVblCount();
			// It goes from 1 to VblCount
			// For every OID
			
			String firmwareVersion = ""; // For later checking when the version changed
			
			for(int j = 1; j <= numOids; j++)
			{
				String oid 	= response.GetVblItemName(j);
				// Read as an int for every binding, including the firmware string, but used only
				// by the numeric kinds.
				int value 	= response.GetVblInt(j);
				int numSensor = getSensorIndex(oid);
				OIDKind kind 	= getOIDKind(oid);
				
				if (logger.isLoggable(Level.FINEST) )
					logger.finest("Answer for OID: " +  oid + " (detected as kind " + kind + " with possible sensor index " + numSensor + ")\n" +
							"is: " + value );
				
				switch (kind)
				{
					case FIRMWARE_VERSION:
						// We'll check for a change here.
						firmwareVersion = response.GetVblString(j);
						break;
					case OUTPUT_VOLTAGE:
						physicalSensors[numSensor].setVoltage(value);
						break;
					case OUTPUT_POWER:
					{
						// The braces keep these variables local to this case
						
						AbstractDataCollection abstractSensor = new AbstractDataCollection();
						abstractSensor.setTimeStart( getTimeStop() );
						abstractSensor.setTimeStop( getTimeStop() );
						abstractSensor.setMoid( physicalSensors[numSensor].getMoid() );
						
						// Now specify how to insert the corresponding data.
						ACPowerDataOut sensorPow = new ACPowerDataOut();
						sensorPow.setAvgPower(value);
						abstractSensor.addData(sensorPow);
						dataCollections.add(abstractSensor);
						
						
						// Record the last value and poll time of the sensor
						physicalSensors[numSensor].setLastValue( value );
						physicalSensors[numSensor].setTimeLastPolled( getTimeStop() );
						// Sums every line's power into the whole-UPS value, e.g. lines reporting
						// 400 and 250 give 650.
						totalPower += value;
						break;
					}
					case CHARGE_REMAINING:
						emr.setBatteryLifePercent(value);
						break;
					case MINUTES_REMAINING:
						emr.setBatteryTime(value);
						break;
					// Kinds with no case here, such as OUTPUT_CURRENT, are only logged.
					default:
						logger.log(Level.FINE, "An unkown kind of oid found, oid = " + oid);
						break;
				}
			}
		
			
			// The check ignores case. On a change, an event is recorded in the UPS collection and
			// the new version is saved on the resource, so it fires once per change.
			if ( !firmwareVersion.equalsIgnoreCase( emr.getSoftwareVersion() ) )
			{
				logger.log(Level.SEVERE, "The firmware version has changed form " + emr.getSoftwareVersion() + 
						" to " + firmwareVersion);
				EventData eventData = EventDataDefaults.getEventData("EVENT_PDU_SOFTWARE_CHANGED", emr.getMoid());
				eventData.setTextSubstitutionVariables( new String [] { emr.getName() } );
				AbstractData abstractEvent = new AbstractData();
				abstractEvent.addEvent(eventData);
				upsData.addData(abstractEvent);
				emr.setSoftwareVersion( firmwareVersion );
			}
			
		}
		
		// Finally the Total average power data
		ACPowerDataOut pow = new ACPowerDataOut();
		pow.setAvgPower( totalPower );
		upsData.addData(pow);
		
		if ( logger.isLoggable(Level.FINEST))
			logger.finest("Total average power: " + totalPower);
		
		// Add Environmental data
		if (tempData != -1)
		{
			EnvironmentData thermalData = new EnvironmentData();
			thermalData.setAmbientTemp(tempData);
			upsData.addData( thermalData );
		}
		
		if (humdData != -1)
		{
			EnvironmentData humidData = new EnvironmentData();
			humidData.setHumidityPercentage( humdData );
			upsData.addData(humidData);
		}
		
		// The whole-UPS collection goes after the per-line ones and is written in the same
		// addPollingData call.
		if (upsData.getSize() > 0)
			dataCollections.add( upsData );
		
		if (dataCollections.size() > 0)
		{
			getDbService().addPollingData( dataCollections );
			emr.setTimeLastPolled( getTimeStop() );
		}
		
		try
		{
			// Runs even when nothing was stored, so battery and version changes made above still
			// reach the resource.
			PollingQueueElement.setResourceData( emr );
		} catch ( AEMException e )
		{
			logger.severe("An exception occurred while updating the UPS data: " + e.toString() + 
					"\n\nThe database might be corrupted or a bad error happened while polling.");
		}
	}
	
	/**
	 * Only the first answer is read. Binding numbers are ordinal + 1, so output lines come from
	 * binding 1 and input lines from binding 2.
	 */
	public void preProcess ( List<SNMPOid> snmpAnswers )
	{
		if ( snmpAnswers == null || snmpAnswers.size() == 0)
		{
			logger.severe("There's no answer data to preProcess");
			return;
		}
		if ( getEmr() == null )
		{
			logger.severe("I was given no EMR to preprocess!");
			return;
		}
		SNMPOid oid = snmpAnswers.get(0);
		if ( oid == null )
		{
			logger.warning("No SNMPOID answer.");
			return;
		}
		SNMPPDU answer = oid.getResponse();
		if ( answer == null || answer.GetVblCount() == 0 )
		{
			logger.warning("No SNMPPDU answer..");
			return;
		}
		numInputLines = answer.GetVblInt ( PreProcessIndices.InputLines.ordinal() + 1 );
		numOutputLines = answer.GetVblInt ( PreProcessIndices.OutputLines.ordinal() + 1 );
	}
	
	/**
	 * An errored response is treated as the absence of the environment probe, and the fields keep
	 * their earlier values.
	 */
	public void process ( List<SNMPOid> snmpAnswers )
	{
		if ( snmpAnswers == null || snmpAnswers.size() == 0 )
		{
			logger.warning("There's no thermal data to Process.  No EMP detected.");
			return;
		}
		SNMPOid oid = snmpAnswers.get(0);
		if ( oid == null || oid.getResponse() == null )
		{
			logger.warning("There's no thermal data to Process.  No EMP detected.");
			return;
		}
		SNMPPDU resp = oid.getResponse();
		if ( resp.GetError() != 0 )
		{
			// This is what we use to detect if the EMP exists
			logger.warning("There's no thermal data to Process.  No EMP detected.");
			return;
		}
		
		int vblCounter = 1;
		// Binding 1 is temperature and binding 2 humidity, following the order of thermalData.
		tempData = resp.GetVblInt( vblCounter );
		++vblCounter;
		humdData = resp.GetVblInt( vblCounter );
	}
	
	
	public boolean isSupported(EnergyManagedResource emr)
	{
		// Every resource is reported as supported
		return true;
	}
	
	/**
	 * Builds 3 + 2 × numOutputLines OIDs, e.g. 7 for two output lines: firmware, charge, minutes,
	 * then voltage and power for each line in turn.
	 */
	private String [] genPollingOIDs()
	{
		ArrayList<String> result = new ArrayList<String>();
		// Poll for the firmware version
		result.add(FirmwareVersion);
		
		// ok, now number of OIDs also depends on what we found in the pre-processing step
		result.add(EstimatedChargeRemaining);
		result.add(EstimatedMinutesRemaining);
		
		for ( int i = 1; i <= numOutputLines; ++i)
		{
			result.add(OutputTableVoltagePrefix + i);
			result.add(OutputTablePowerPrefix  + i);
		}
		
		return result.toArray( new String[1] );
	}
	
	/**
	 * Turns the 1-based line number at the end of an OID into a 0-based array index, e.g.
	 * "…4.4.1.4.3" gives 2. Scalar OIDs ending in ".0" give -1, but postProcess uses the index
	 * only for the per-line kinds. A part that is not a number makes parseInt throw
	 * NumberFormatException.
	 */
	private static int getSensorIndex(String oid) 
	{
		// The last component of the OID is the 1-based index of the sensor
		int lastDot = oid.lastIndexOf(".");
		if (lastDot < 0)
		{
			logger.severe("Cannot find last dot in OID: " + oid);
			throw new RuntimeException("Cannot find last dot in OID: " + oid);
		}
		if ( logger.isLoggable(Level.FINEST) )
		{
			logger.finest("For OID " + oid + " the outlet group number is " + 
					oid.substring(lastDot+1) );
		}
		return Integer.parseInt(oid.substring(lastDot+1)) - 1 ;
	}
	
	/**
	 * Sorts OIDs by their dot-separated parts. In "1.3.6.1.2.1.33.1.4.4.1.4.3", part 8 is "4" and
	 * part 11 is "4", giving OUTPUT_POWER. In "1.3.6.1.2.1.33.1.2.4.0", part 8 is "2" and part 9
	 * is "4", giving CHARGE_REMAINING. The firmware OID is matched whole first.
	 */
	private static OIDKind getOIDKind(String oid)
	{
		if (oid.equals(FirmwareVersion))
			return OIDKind.FIRMWARE_VERSION;
		
		String [] nums = oid.split("\\.");
		
		if ( nums[8].equals("4") )
		{
			if ( nums[11].equals("2") )
				return OIDKind.OUTPUT_VOLTAGE;
			if ( nums[11].equals("3") )
				return OIDKind.OUTPUT_CURRENT;
			if ( nums[11].equals("4") )
				return OIDKind.OUTPUT_POWER;
		} else if ( nums[8].equals("2") )
		{
			if ( nums[9].equals("4") )
				return OIDKind.CHARGE_REMAINING;
			if ( nums[9].equals("3") )
				return OIDKind.MINUTES_REMAINING;
		}	
		
		logger.info("Unknown OID kind: " + oid);
		return OIDKind.UNKNOWN;
	}
	
	/**
	 * Returns null when the UPS has no sensor array. The result has the same length as the input.
	 */
	private PhysicalSensor[] getOrderedPhysicalSensors(UPS emr)
	{
		PhysicalSensor[] sensors = emr.getSensors();
		if (sensors == null)
			return null;
		
		PhysicalSensor [] sensorsOrdered = new PhysicalSensor [ sensors.length ];
		
		for (int i = 0; i < sensors.length; ++i)
		{
			try 
			{
				// Each sensor goes into the slot named by its own index. An index outside the
				// array is logged and skipped, which leaves that slot null.
				sensorsOrdered[ sensors[i].getIndex() ] = sensors[i];
			} catch (ArrayIndexOutOfBoundsException e)
			{
				logger.severe("An exception ocurred when reading the indexes from the Sensors.");
			}
		}
		
		return sensorsOrdered;
	}
}
