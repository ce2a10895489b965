/*
 * Polls SynapSense sensor nodes through an SNMP agent and turns each sensor's latest reading into
 * stored polling data and events. isSupported accepts a metering unit only when its comm agent
 * reports one of two SNMP system OIDs. getProcessOids then builds a single GET request of three
 * sensor-table OIDs per sensor. process rebuilds the same OID strings to look up the reply,
 * converts each value by sensor type, tracks staleness, raises events, and writes the results
 * before storing the node. Per-sensor stale count, last-polled time, last-refreshed time and last
 * value are kept on the resource objects between polls, while the pre- and post-processing phases
 * do nothing.
 */
package com.ibm.aem.server.devicediscovery.synapsense;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPEatonPollingExt;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPSynapSensePollingExt extends SNMPPollingExtI {

	public static final String CLASSNAME = SNMPEatonPollingExt.class.getName();
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling.handler"); //$NON-NLS-1$

	/**
	 * System OIDs that identify a SynapSense agent; isSupported compares the comm agent's SNMP OID
	 * against each entry for exact string equality.
	 */
	private static final String[] SYNAPSENSE_SYSTEM_OIDS = { "1.3.6.1.4.1.4976", //$NON-NLS-1$
		"1.3.6.1.4.1.29078.1" }; //$NON-NLS-1$

	private static final String SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID = "1.3.6.1.4.1.29078.1.1.3.3.1.1"; //$NON-NLS-1$
	// for SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID:
	//		1st digit (before first period) chooses minVal, mostRecentData, or lastUpdateTime column in sensor table
	//		2nd digit (before 2nd period) chooses sensorID
	//		3rd digit (before 3rd period) chooses nodeID
	private static final String[] SYNAPSENSE_SENSOR_TABLE_OID_PREFICES = { "9", //$NON-NLS-1$
		"13", "14" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Timestamp layout tried first when parsing the timestamp column; on a ParseException process
	 * retries with the layout below.
	 */
	private static final String SYNAPSENSE_DATA_TIMESTAMP_FORMAT_PRE_VERSION_FIVE = "yyyy-MM-dd HH:mm:ss.S"; //$NON-NLS-1$
	private static final String SYNAPSENSE_DATA_TIMESTAMP_FORMAT_VERSION_FIVE = "EEE MMM dd HH:mm:ss zzz yyyy"; //$NON-NLS-1$

	/**
	 * Number of consecutive polls with an unchanged data timestamp that a sensor may have before
	 * collection counts as suspended; process multiplies it for power sensors.
	 */
	private static final int SYNAPSENSE_STALE_DATA_COUNT = 2;

	/**
	 * Expected refresh period of power-consumption sensors, used to scale their stale limit.
	 */
	private static final int SYNAPSENSE_POWER_SENSOR_UPDATE_INTERVAL_MINUTES = 60;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.aem.polling.handler.SNMPPollingExtI#isSupported(com.ibm.aem.common.resource.EnergyManagedResource)
	 */
	@Override
	public boolean isSupported(EnergyManagedResource emr)
	{
		// Stays false for null input, non-metering units, a missing database service or an
		// unmatched comm agent.
		boolean rc = false;

		_logger.entering(CLASSNAME, "isSupported()"); //$NON-NLS-1$

		if (emr != null && emr.getType() == EnergyManagedResource.ResourceType.METERING_UNIT) {
			MeteringUnit mu = (MeteringUnit) emr;
			long commAgentMOID = mu.getCommAgentMoid();

			AemDBServiceI aemDBService = getDbService();
			// Falls back to the activator's database service when this handler has none of its
			// own.
			aemDBService = (aemDBService == null) ? Activator.getAemDBService(true) : aemDBService;
			if (aemDBService != null) {
				CommAgent commAgent = (CommAgent) aemDBService.getBaseResource(commAgentMOID, EnergyManagedResource.ResourceType.COMM_AGENT);
				// The comm agent is fetched by the metering unit's comm-agent MOID.
				if (commAgent != null
						&& (commAgent.getSNMPOid().equals(SYNAPSENSE_SYSTEM_OIDS[0]) || commAgent.getSNMPOid().equals(SYNAPSENSE_SYSTEM_OIDS[1]))) {
					rc = true;
				}
			}
		}

		_logger.exiting(CLASSNAME, "isSupported()"); //$NON-NLS-1$

		return rc;
	}

	@Override
	public List<SNMPOid> getPreProcessOids()
	{
		// No pre-process phase: all data comes from the single GET built in getProcessOids.
		return null;
	}

	@Override
	public List<SNMPOid> getProcessOids()
	{
		ArrayList<SNMPOid> pollingOIDs = null;

		_logger.entering(CLASSNAME, "getProcessOids()"); //$NON-NLS-1$

		MeteringUnit sensorNode = (MeteringUnit) getEmr();

		if (sensorNode != null) {
			ArrayList<String> oids = new ArrayList<String>();

			// Get the sensor node UID
			int nodeID = Integer.parseInt(sensorNode.getUniqueID());

			// Loop over the available sensors in the device and get the polling OIDs
			PhysicalSensor[] sensorArr = sensorNode.getSensors();
			if (sensorArr != null && sensorArr.length > 0) {
				for (int i = 0; i < sensorArr.length; i++) {
					PhysicalSensor sensor = sensorArr[i];
					// Sensor and node unique IDs must be numeric, since they become the last two
					// OID components; parseInt throws NumberFormatException otherwise.
					int sensorID = Integer.parseInt(sensor.getUniqueID());

					// For sensor 3 on node 17 the value OID is
					// 1.3.6.1.4.1.29078.1.1.3.3.1.1.13.3.17, with columns 9 and 14 built the same
					// way; each sensor adds these three OIDs in this order.
					String minValueOID = SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID + "." + SYNAPSENSE_SENSOR_TABLE_OID_PREFICES[0] + "." //$NON-NLS-1$ //$NON-NLS-2$
							+ sensorID + "." + nodeID; //$NON-NLS-1$
					String lastValueOID = SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID + "." + SYNAPSENSE_SENSOR_TABLE_OID_PREFICES[1] + "." //$NON-NLS-1$ //$NON-NLS-2$
							+ sensorID + "." + nodeID; //$NON-NLS-1$
					String lastValueTimestampOID = SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID + "." + SYNAPSENSE_SENSOR_TABLE_OID_PREFICES[2] + "." //$NON-NLS-1$ //$NON-NLS-2$
							+ sensorID + "." + nodeID; //$NON-NLS-1$

					oids.add(minValueOID);
					oids.add(lastValueOID);
					oids.add(lastValueTimestampOID);
				}
			}

			// A node without sensors yields no request, so the method then returns null.
			if (!oids.isEmpty()) {
				String[] oidsArr = new String[oids.size()];
				for (int i = 0; i < oids.size(); i++) {
					oidsArr[i] = oids.get(i);
				}

				// All sensors' OIDs go into one GET request, so one reply carries the whole node.
				SNMPOid pollingOIDsObj = new SNMPOid();
				pollingOIDsObj.setGet(true);
				pollingOIDsObj.setOids(oidsArr);

				pollingOIDs = new ArrayList<SNMPOid>();
				pollingOIDs.add(pollingOIDsObj);

				_logger.log(Level.FINEST, "pollingOIDs: " + pollingOIDs.toString() + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		_logger.exiting(CLASSNAME, "getProcessOids()"); //$NON-NLS-1$
		// Null when there is no sensor node or no sensors.
		return pollingOIDs;
	}

	@Override
	public List<SNMPOid> getPostProcessOids()
	{
		return null;
	}

	@Override
	public void preProcess(List<SNMPOid> oids)
	{
	}

	@Override
	public void process(List<SNMPOid> oids)
	{
		_logger.entering(CLASSNAME, "process()"); //$NON-NLS-1$

		MeteringUnit sensorNode = (MeteringUnit) getEmr();

		// Null input or a null first element stops processing before any sensor state is changed.
		if (oids == null || oids.get(0) == null) {
			_logger.log(Level.SEVERE,
					"Could not perform polling of SynapSense sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + "; all OIDs were invalid."); //$NON-NLS-1$ //$NON-NLS-2$
			_logger.exiting(CLASSNAME, "process()"); //$NON-NLS-1$
			return;
		}

		if (sensorNode != null) {

			ArrayList<AbstractDataCollection> pollingData = new ArrayList<AbstractDataCollection>();

			// The oids list will contain all OIDs that we're polling for on the sensor node
			for (int i = 0; i < oids.size(); i++) {

				SNMPOid oidObj = oids.get(i);

				if (oidObj == null) {
					_logger.log(Level.SEVERE,
							"Could not perform polling of SynapSense sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + "; received null SNMPOid at index: " + i + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					_logger.exiting(CLASSNAME, "process()"); //$NON-NLS-1$
					return;
				}

				SNMPPDU response = oidObj.getResponse();

				if (response == null) {
					_logger.log(Level.SEVERE,
							"Could not perform polling of SynapSense sensor node with name: " + sensorNode.getName() + "; received null response (SNMPPDU object)."); //$NON-NLS-1$ //$NON-NLS-2$
					_logger.exiting(CLASSNAME, "process()"); //$NON-NLS-1$
					return;
				}

				// The reply is turned into a table keyed by OID string, so each sensor's values
				// are found by rebuilding the OID strings used in getProcessOids.
				Hashtable<String, Object> pollingOIDsAndValues = Util.hashSNMPOIDs(response);

				_logger.log(Level.FINEST,
						"pollingOIDsAndValues: " + pollingOIDsAndValues.toString() + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid()); //$NON-NLS-1$ //$NON-NLS-2$

				// Get the sensor node UID
				int nodeID = Integer.parseInt(sensorNode.getUniqueID());

				PhysicalSensor[] sensorArr = sensorNode.getSensors();
				if (sensorArr != null && sensorArr.length > 0) {
					for (int j = 0; j < sensorArr.length; j++) {
						PhysicalSensor sensor = sensorArr[j];
						PhysicalSensor.SensorType sensorType = sensor.getSensorType();

						AbstractDataCollection sensorData = new AbstractDataCollection();

						int sensorID = Integer.parseInt(sensor.getUniqueID());

						String minValueOID = SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID + "." + SYNAPSENSE_SENSOR_TABLE_OID_PREFICES[0] + "." //$NON-NLS-1$ //$NON-NLS-2$
								+ sensorID + "." + nodeID; //$NON-NLS-1$
						String mostRecentValueOID = SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID + "." + SYNAPSENSE_SENSOR_TABLE_OID_PREFICES[1] + "." //$NON-NLS-1$ //$NON-NLS-2$
								+ sensorID + "." + nodeID; //$NON-NLS-1$
						String mostRecentValueTimestampOID = SYNAPSENSE_SENSOR_TABLE_ENTRY_BASE_OID + "." + SYNAPSENSE_SENSOR_TABLE_OID_PREFICES[2] + "." //$NON-NLS-1$ //$NON-NLS-2$
								+ sensorID + "." + nodeID; //$NON-NLS-1$

						// A sensor whose value the reply lacks gets no reading, and the node's
						// other sensors are still processed.
						if (pollingOIDsAndValues.get(mostRecentValueOID) == null) {
							continue;
						}

						// The timestamp column arrives as a string; if absent, the timestamp stays
						// at -1.
						String mostRecentValueTimestampStr = (String) pollingOIDsAndValues.get(mostRecentValueTimestampOID);

						_logger.log(Level.FINEST,
								"mostRecentValueTimestampStr: " + mostRecentValueTimestampStr + "sensor moid: " + sensor.getMoid() + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid()); //$NON-NLS-1$ //$NON-NLS-2$

						// -1 marks a timestamp that was missing or fit neither format.
						int mostRecentValueTimestampSeconds = -1;
						if (mostRecentValueTimestampStr != null) {
							try {
								DateFormat format = new SimpleDateFormat(SYNAPSENSE_DATA_TIMESTAMP_FORMAT_PRE_VERSION_FIVE);
								Date date = format.parse(mostRecentValueTimestampStr);
								// Milliseconds since the epoch are cut to whole seconds and
								// narrowed to an int.
								mostRecentValueTimestampSeconds = new Long(date.getTime() / 1000).intValue();
							} catch (ParseException pex) {
								_logger.log(
										Level.FINEST,
										"Could not read SynapSense sensor pre version 5 timestamp: " + mostRecentValueTimestampStr + " during polling of SynapSense sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

								try {
									// Handle SynapSense version 5 timestamp format
									DateFormat format = new SimpleDateFormat(SYNAPSENSE_DATA_TIMESTAMP_FORMAT_VERSION_FIVE);
									Date date = format.parse(mostRecentValueTimestampStr);
									mostRecentValueTimestampSeconds = new Long(date.getTime() / 1000).intValue();
								} catch (ParseException pe) {
									_logger.log(
											Level.SEVERE,
											"Could not read SynapSense sensor pre version 5 or version 5 timestamp: " + mostRecentValueTimestampStr + " during polling of SynapSense sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + ".", pe); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								}
							}
						}
						// The node's refreshed-time field is read as the node's data update
						// interval in seconds.
						int synapSenseDataUpdateIntervalSeconds = sensorNode.getTimeLastRefreshed();
						// The sensor's refreshed time holds the timestamp of the last value taken,
						// and is compared to the newly read timestamp to detect stale data.
						int synapSenseLastValueTimestampSeconds = sensor.getTimeLastRefreshed();

						boolean isPowerSensor = (sensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION);
						int staleDataLimit = SYNAPSENSE_STALE_DATA_COUNT;
						if (isPowerSensor) {
							// Power sensors refresh less often, so their limit is scaled: with a
							// 300 second node interval, 3600 / 300 = 12 intervals, giving a limit
							// of 2 * 12 = 24 stale polls; the division is integer division.
							int synapSensePowerSensorUpdateIntervalSeconds = SYNAPSENSE_POWER_SENSOR_UPDATE_INTERVAL_MINUTES * 60;
							int numIntervalsPerPowerSensorUpdateInterval = synapSensePowerSensorUpdateIntervalSeconds
									/ synapSenseDataUpdateIntervalSeconds;
							staleDataLimit *= numIntervalsPerPowerSensorUpdateInterval;
						}

						// An unchanged timestamp means the device has not refreshed this sensor
						// since the last poll.
						if (synapSenseLastValueTimestampSeconds == mostRecentValueTimestampSeconds) {
							_logger.log(Level.FINEST,
									"synapSenseLastValueTimestampSeconds: " + synapSenseLastValueTimestampSeconds + " mostRecentValueTimestampSeconds: " + mostRecentValueTimestampSeconds + "sensor moid: " + sensor.getMoid() + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid()); //$NON-NLS-1$ //$NON-NLS-2$
							// The count is read before incrementing, so with the limit 2 the
							// counts go 0, 1, 2 and the third unchanged poll finds 2 and takes the
							// branch below.
							int sensorStaleCount = sensor.getStaleCount();
							sensor.setStaleCount(sensorStaleCount + 1);
							// The test is for equality, so this branch fires only on the poll
							// where the pre-increment count equals the limit, not on later stale
							// polls.
							if (sensorStaleCount == staleDataLimit) {
								_logger.log(Level.FINEST, "sensorStaleCount: " + sensorStaleCount + " staleDataLimit: " + staleDataLimit);
								EventData suspendedDataEvent = EventDataDefaults.getEventData("EVENT_DATA_COLLECTION_SUSPENDED", sensor.getMoid()); //$NON-NLS-1$
								suspendedDataEvent.setMoid(getMoid());
								suspendedDataEvent.setTextSubstitutionVariables(new String[] { sensor.getName() });

								ACPowerData eventData = new ACPowerData();
								eventData.addEvent(suspendedDataEvent);
								sensorData.addData(eventData);

								_logger.log(Level.WARNING,
										"Data collection has been suspended for SynapSense sensor: " + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

								// Skips the rest of this sensor's handling for this poll, so no
								// reading or poll time is recorded for it.
								continue;
							}
						} else { // rolling over
							int sensorStaleCount = sensor.getStaleCount();
							// A new timestamp after the count reached the limit means collection
							// has resumed; the resumed event travels in this sensor's data record.
							if (sensorStaleCount >= staleDataLimit) {
								EventData resumedDataEvent = EventDataDefaults.getEventData("EVENT_DATA_COLLECTION_RESUMED", sensor.getMoid()); //$NON-NLS-1$

								resumedDataEvent.setMoid(getMoid());
								resumedDataEvent.setTextSubstitutionVariables(new String[] { sensor.getName() });

								ACPowerData eventData = new ACPowerData();
								eventData.addEvent(resumedDataEvent);
								sensorData.addData(eventData);

								_logger.log(Level.WARNING,
										"Data collection has resumed for SynapSense sensor: " + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
							// Any new timestamp resets the stale count, whether or not the limit
							// was reached.
							sensor.setStaleCount(0);

						}

						// -1 means the sensor has not been polled before.
						int lastPollTimeSeconds = sensor.getTimeLastPolled();
						int currentPollTimeSeconds = getTimeStop();
						if (lastPollTimeSeconds == -1) {
							// A first poll is given a one-second interval, so the
							// power-consumption scaling below has a positive span.
							lastPollTimeSeconds = currentPollTimeSeconds - 1;
						}

						// Both sensor and node poll times are set to the end time of the current
						// poll.
						sensor.setTimeLastPolled(currentPollTimeSeconds);
						sensorNode.setTimeLastPolled(currentPollTimeSeconds);

						// The stored timestamp only moves forward, so an older or unparsed
						// timestamp (-1) leaves it unchanged.
						if (synapSenseLastValueTimestampSeconds < mostRecentValueTimestampSeconds) {
							sensor.setTimeLastRefreshed(mostRecentValueTimestampSeconds);
						}

						// A value that is not a valid float leaves 0, which is then stored and
						// converted like any other reading.
						float sensorValue = 0;

						try {
							sensorValue = new Float(((String) pollingOIDsAndValues.get(mostRecentValueOID)));
						} catch (NumberFormatException nfe) {
							_logger.log(
									Level.FINEST,
									"sensorValue: " + pollingOIDsAndValues.get(mostRecentValueOID) + " name:" + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid(), nfe); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}

						_logger.log(Level.FINEST, "sensorValue: " + sensorValue + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						// Raw value stored first; the temperature and power-consumption branches
						// below overwrite it with their converted values.
						sensor.setLastValue(sensorValue);

						EventData invalidValueEvent = null;
						// Negative values raise an invalid-value event, which is attached to
						// whichever data record this sensor type builds below.
						if (sensorValue < 0) {
							invalidValueEvent = EventDataDefaults.getEventData("EVENT_SYNAPSENSE_SENSOR_INVALID_VALUE", sensor.getMoid()); //$NON-NLS-1$

							invalidValueEvent.setMoid(getMoid());
							invalidValueEvent.setTextSubstitutionVariables(new String[] { sensor.getName(), sensorNode.getName(), sensorValue + "" }); //$NON-NLS-1$

							_logger.log(
									Level.WARNING,
									"SynapSense sensor: " + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + " reported an invalid value of: " + sensorValue + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}

						// For voltage sensors, the min-value column is the low-battery threshold.
						if (sensor.getSensorType() == PhysicalSensor.SensorType.TYPE_VOLTAGE) {
							float lowBatteryVoltageValue = 0;
							try {
								// An unparsable threshold leaves 0, so only readings of 0 or less
								// then count as low battery.
								lowBatteryVoltageValue = new Float(((String) pollingOIDsAndValues.get(minValueOID)));
							} catch (NumberFormatException nfe) {
								_logger.log(
										Level.FINEST,
										"lowBatteryVoltageValue: " + pollingOIDsAndValues.get(minValueOID) + " name:" + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid(), nfe); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}

							// A reading at or below the threshold raises the battery-low event;
							// for voltage sensors this is the only record that carries the
							// invalid-value event.
							if (sensorValue <= lowBatteryVoltageValue) {
								EventData batteryLifeEvent = EventDataDefaults.getEventData("EVENT_SYNAPSENSE_NODE_BATTERY_LOW", sensor.getMoid()); //$NON-NLS-1$
								batteryLifeEvent.setMoid(getMoid());
								batteryLifeEvent.setTextSubstitutionVariables(new String[] { sensorNode.getName() });

								_logger.log(
										Level.WARNING,
										"SynapSense sensor: " + sensor.getName() + " on sensor node with name: " + sensorNode.getName() + " on agent with MOID: " + sensorNode.getCommAgentMoid() + " reported a battery voltage below the SynapSense low voltage recommendation."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

								EnvironmentData envData = new EnvironmentData();
								envData.addEvent(batteryLifeEvent);
								sensorData.addData(envData);

								// bundle both value and battery events if applicable
								if (invalidValueEvent != null) {
									envData.addEvent(invalidValueEvent);
								}
							}
						}

						// Most records cover the instant of the current poll; the
						// power-consumption branch widens the start below.
						sensorData.setMoid(sensor.getMoid());
						sensorData.setTimeStart(currentPollTimeSeconds);
						sensorData.setTimeStop(currentPollTimeSeconds);

						if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
							EnvironmentData envData = new EnvironmentData();
							// Temperatures come in as Fahrenheit and are converted to Celsius
							double convertedSensorValue = (sensorValue - 32.0) * 5.0 / 9.0;
							// Converted from Fahrenheit to Celsius: 77 becomes (77 - 32) * 5 / 9 =
							// 25, and this Celsius value replaces the stored raw value.
							envData.setAmbientTemp((float) convertedSensorValue);

							sensor.setLastValue((float) convertedSensorValue);
							sensorData.addData(envData);

							// bundle value event if applicable
							if (invalidValueEvent != null) {
								envData.addEvent(invalidValueEvent);
							}
						} else if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY) {
							EnvironmentData envData = new EnvironmentData();
							// Humidity is stored as read, as a percentage.
							envData.setHumidityPercentage(sensorValue);
							sensorData.addData(envData);

							// bundle value event if applicable
							if (invalidValueEvent != null) {
								envData.addEvent(invalidValueEvent);
							}
						} else if (sensorType == PhysicalSensor.SensorType.TYPE_CURRENT) {
							double voltage = sensor.getVoltage();
							double powerFactor = sensor.getPowerFactor();
							// Amps are converted to watts with the sensor's configured voltage and
							// power factor: 4 A at 120 V with factor 0.9 gives 432 W.
							double convertedWatts = sensorValue * voltage * powerFactor;
							ACPowerData powerData = new ACPowerData();
							powerData.setAvgPower((float) convertedWatts);
							sensorData.addData(powerData);

							// bundle value event if applicable
							if (invalidValueEvent != null) {
								powerData.addEvent(invalidValueEvent);
							}
						} else if (sensorType == PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION) {


							// Scale the reported value (times 1000) by the fraction of an hour
							// covered by the interval since the last poll
							ACPowerData powerData = new ACPowerData();

							// Seconds since this sensor's previous poll, or 1 on its first poll.
							int pollIntervalSeconds = currentPollTimeSeconds - lastPollTimeSeconds;
							double pollIntervalMinutes = pollIntervalSeconds / 60.0;

							// With a reading of 2.5 and a 300 second interval: 300 / 60 = 5
							// minutes, then 2.5 * 1000 * 5 / 60 = about 208.3, which is also
							// stored as the sensor's last value.
							double adjustedValue = (sensorValue * 1000.0 * pollIntervalMinutes) / 60;
							powerData.setAvgPower((float) adjustedValue);

							sensor.setLastValue((float) adjustedValue);
							sensorData.addData(powerData);

							// bundle value event if applicable
							if (invalidValueEvent != null) {
								powerData.addEvent(invalidValueEvent);
							}
							// The record spans from the previous poll to this one, matching the
							// interval used in the scaling.
							sensorData.setTimeStart(lastPollTimeSeconds);
						}

						_logger.log(Level.FINEST, "sensorData: " + sensorData.toString()); //$NON-NLS-1$
						// Records that received no data, such as voltage sensors without a battery
						// event, are left out.
						if (sensorData.getSize() > 0) {
							pollingData.add(sensorData);
						}
					}
				}
			}

			_logger.log(Level.FINEST, "sensorData: " + pollingData.toString()); //$NON-NLS-1$
			// All records built for the node in this poll are written in one call.
			getDbService().addPollingData(pollingData);

			try {
				// Stores the sensor node whose sensors had stale counts, poll times and last
				// values updated above; a failure here is only logged.
				PollingQueueElement.setResourceData(sensorNode);

			} catch (AEMException e) {
				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, "AEMException caught while storing SynapSense sensor node with name: " + sensorNode.getName() //$NON-NLS-1$
							+ " on agent with MOID: " + sensorNode.getCommAgentMoid() + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		_logger.exiting(CLASSNAME, "process()"); //$NON-NLS-1$
	}

	/**
	 * No post-process phase: process already writes its results.
	 */
	@Override
	public void postProcess(List<SNMPOid> oids)
	{
		// no postprocessing needed
	}

}
