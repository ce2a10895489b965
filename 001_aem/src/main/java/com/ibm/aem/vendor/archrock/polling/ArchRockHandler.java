package com.ibm.aem.vendor.archrock.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.util.DataConverter;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.archrock.devicediscovery.ArchRockXMLParser;
import com.ibm.misc.BASE64Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ArchRockHandler extends AppliancePollingExtI {

	private final static String ARCH_ROCK = "Arch Rock";
	private final static String ARCHROCKPOWER = "Arch Rock Power";
	private final static int PHY_NET_WARNING_NODE_BATTERY_VOLTAGE_MV = 2700;
	private final static int PHY_NET_CRITICAL_NODE_BATTERY_VOLTAGE_MV = 2300;

	private static Logger logger = Logger
			.getLogger("com.ibm.aem.vendor.archrock");

	AbstractData dataAbstract = new AbstractData();

	/**
	 * isSupported
	 * 
	 * @param emr
	 *            EnergyManagedResource
	 * @return boolean
	 */
	public boolean isSupported(final EnergyManagedResource emr) {
		// CHECKSTYLE:OFF
		if (emr.getUniqueID().startsWith(ARCH_ROCK)) {
			// CHECKSTYLE:ON
			return true;
		} else {
			return false;
		}
	}

	public void postProcess() {
	}

	public void preProcess() {
	}

	/**
	 * process method processes the defined device and reads all data
	 */
	@SuppressWarnings("unchecked")
	public void process() {
		String accessInfo = getAccessInfo();
		if (accessInfo == null) {
			logger.severe("Couldn't get access info for system with moid: "
					+ getEmr().getMoid());
		}

		String modelType = getEmr().getUniqueID();
		// CHECKSTYLE:OFF
		ArchRockXMLParser parseXML = null;
		URL url = null;
		// CHECKSTYLE:ON
		String[] credentials = ApplianceCredentialUtils
				.retrieveCredentials(accessInfo);

		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();

		AbstractDataCollection dataColl = new AbstractDataCollection();

		// This is an exact, case-insensitive match on the whole ID. Any other ID that passed
		// isSupported is handled as a metering unit.
		if (modelType.compareToIgnoreCase(ARCHROCKPOWER) == 0) {
			IPDU archPDU = (IPDU) getEmr();

			int archPower1 = -1;
			int archPower2 = -1;
			int archPower3 = -1;
			String versionStr = archPDU.getSoftwareVersion();
			// Version "4.0.1" returns all three phases from one MultiElectricalDemand call, as
			// elements 0 to 2 of one list. Other versions need one call per phase and use element
			// 0 of each result.
			if (versionStr.equals("4.0.1")) {
				String pollingAPI = "/gw/rest/V1?method=events.readLast&name=MultiElectricalDemand";
				String restAPIStr = archPDU.getAccessURL() + pollingAPI;
				Hashtable<String, List<String>> powerData = (Hashtable<String, List<String>>) getPhyNetData(
						ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);
				List<String> powerDataList = (powerData != null) ? powerData
						.get(getEmr().getSerial()) : null;
				if (powerDataList != null) {
					// Integer division by 10 truncates the reading, so 1234 gives 123 and 9 gives 0.
					archPower1 = Integer.parseInt(powerDataList.get(0)) / 10;
					archPower2 = Integer.parseInt(powerDataList.get(1)) / 10;
					archPower3 = Integer.parseInt(powerDataList.get(2)) / 10;
				}
			} else {
				String[] pollingAPIS = new String[] {
						"/gw/rest/V1?method=events.readLast&name=ElectricalDemand1",
						"/gw/rest/V1?method=events.readLast&name=ElectricalDemand2",
						"/gw/rest/V1?method=events.readLast&name=ElectricalDemand3" };
				String restAPIStr = archPDU.getAccessURL() + pollingAPIS[0];
				Hashtable<String, List<String>> powerDataCircuit1 = (Hashtable<String, List<String>>) getPhyNetData(
						ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);
				restAPIStr = archPDU.getAccessURL() + pollingAPIS[1];
				Hashtable<String, List<String>> powerDataCircuit2 = (Hashtable<String, List<String>>) getPhyNetData(
						ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);
				restAPIStr = archPDU.getAccessURL() + pollingAPIS[2];
				Hashtable<String, List<String>> powerDataCircuit3 = (Hashtable<String, List<String>>) getPhyNetData(
						ArchRockXMLParser.Action.NODE_POWER_VALUES, restAPIStr, credentials, -1);
				if (powerDataCircuit1 != null) {
					archPower1 = Integer.parseInt(powerDataCircuit1.get(
							getEmr().getSerial()).get(0)) / 10;
				}
				if (powerDataCircuit2 != null) {
					archPower2 = Integer.parseInt(powerDataCircuit2.get(
							getEmr().getSerial()).get(0)) / 10;
				}
				if (powerDataCircuit3 != null) {
					archPower3 = Integer.parseInt(powerDataCircuit3.get(
							getEmr().getSerial()).get(0)) / 10;
				}
			}
			// CHECKSTYLE:OFF
			if ((archPower1 < 0) && (archPower2 < 0) && (archPower3 < 0)) {
				logger.log(Level.INFO,
						"No Arch Rock power detected on any of 3 phases");
			} else {
				// CHECKSTYLE:ON
				ACPowerDataOut powerData = new ACPowerDataOut();
				// The total is the sum of the phases read, a missing phase (-1) adding nothing, so
				// 120 + 130 + 0 gives 250 and so do 120 + 130 and a missing third phase.
				int totalPower = Math.max(archPower1, 0) + Math.max(archPower2, 0) + Math.max(archPower3, 0);
				powerData.setAvgPower(totalPower);
				dataColl.addData(powerData);
				// Start and stop are both set to the poll's stop time, so each record covers a
				// single instant.
				dataColl.setTimeStart(getTimeStop());
				dataColl.setTimeStop(getTimeStop());
				dataColl.setMoid(getMoid());
				_pollingData.add(dataColl);

				// Every sensor on the PDU receives the same three-phase total as the PDU itself,
				// each in its own collection under the sensor's moid.
				PhysicalSensor[] sensorArr = archPDU.getSensors();

				for (int j = 0; j < sensorArr.length; j++) {
					PhysicalSensor sensor = sensorArr[j];
					dataColl = new AbstractDataCollection();

					powerData = new ACPowerDataOut();

					powerData.setAvgPower(totalPower);
					dataColl.addData(powerData);
					sensor.setLastValue(totalPower);

					if (dataColl.getSize() > 0) {
						dataColl.setTimeStart(getTimeStop());
						dataColl.setTimeStop(getTimeStop());
						dataColl.setMoid(sensor.getMoid());

						_pollingData.add(dataColl);
					}
				}
			}
			// CHECKSTYLE:OFF
		} else { // CHECKSTYLE:ON
			MeteringUnit archMeter = (MeteringUnit) getEmr();

			String[] pollingMeteringUnitAPIS = new String[] {
					"/gw/rest/V1?method=events.readLast&name=TemperatureReadEvent",
					"/gw/rest/V1?method=events.readLast&name=HumidityReadEvent" };
			// CHECKSTYLE:OFF
			String restAPIStr = archMeter.getAccessURL()
					+ pollingMeteringUnitAPIS[0];
			// CHECKSTYLE:ON
			Hashtable<String, String> temperatureData = (Hashtable<String, String>) getPhyNetData(
					ArchRockXMLParser.Action.NODE_TEMP_HUMID_VALUES, restAPIStr, credentials, -1);

			restAPIStr = archMeter.getAccessURL() + pollingMeteringUnitAPIS[1];
			Hashtable<String, String> humidityData = (Hashtable<String, String>) getPhyNetData(
					ArchRockXMLParser.Action.NODE_TEMP_HUMID_VALUES, restAPIStr, credentials, -1);
			PhysicalSensor[] sensorArr = archMeter.getSensors();

			for (int j = 0; j < sensorArr.length; j++) {
				EnvironmentData environData = new EnvironmentData();
				dataColl = new AbstractDataCollection();
				PhysicalSensor sensor = sensorArr[j];
				// CHECKSTYLE:OFF
				float archTemp = -1;
				float archHumd = -1;
				// A sensor serial with no reading, or a reading that fails to parse, throws here
				// and is caught. The values then stay at -1. Because both parses share one try
				// block, a temperature failure also leaves humidity at -1.
				try {
					// CHECKSTYLE:ON
					archTemp = (float) (Float.parseFloat(temperatureData
							.get(sensor.getSerial())) / 100.0);
					archHumd = (float) (Float.parseFloat(humidityData.get(sensor
							.getSerial())) / 100.0);
				} catch (Exception e) {
					logger.log(Level.FINEST, "Could not retrieve device data");
				}
				PhysicalSensor.SensorType type = sensor.getSensorType();
				switch (type) {
				case TYPE_TEMPERATURE:
					// Negative values are treated as "no reading", so the -1 default is never
					// stored.
					if (archTemp >= 0) {
						// Continuing the example, 72.5 °F converts to 22.5 °C, which is the value
						// stored and cached on the sensor.
						float archTempCelsius = DataConverter
								.convertFahrenheitToCelsius(archTemp);
						environData.setAmbientTemp(archTempCelsius);
						dataColl.addData(environData);
						sensor.setLastValue(archTempCelsius);
					}
					break;
				case TYPE_HUMIDITY:
					if (archHumd >= 0) {
						environData.setHumidityPercentage(archHumd);
						dataColl.addData(environData);
						sensor.setLastValue(archHumd);
					}
					break;
				default:
					logger.log(Level.FINEST, "Could not retrieve device data");
					break;
				}

				// A sensor is added only if its switch branch added data. An unknown type or a
				// missing reading adds nothing for that sensor.
				if (dataColl.getSize() > 0) {
					dataColl.setTimeStart(getTimeStop());
					dataColl.setTimeStop(getTimeStop());
					dataColl.setMoid(sensor.getMoid());

					_pollingData.add(dataColl);
				}
			}

			int numNodesWithWarningBatteryVoltage = 0;
			int numNodesWithCriticalBatteryVoltage = 0;

			// The battery check runs against every node the appliance reports, not only the
			// configured sensors.
			restAPIStr = ((SensorNode) getEmr()).getAccessURL()
					+ "/gw/rest/V1?method=events.readLast&name=NodeStatsEvent";
			Hashtable<String, List<String>> nodeData = (Hashtable<String, List<String>>) getPhyNetData(
					ArchRockXMLParser.Action.NODE_STATS, restAPIStr, credentials, -1);

			Enumeration<String> nodeDataKeyEnum = (nodeData != null) ? nodeData.keys()
					: new Hashtable<String, List<String>>().keys();

			while (nodeDataKeyEnum.hasMoreElements()) {
				String nodeMACAddress = nodeDataKeyEnum.nextElement();
				List<String> nodeDataList = nodeData.get(nodeMACAddress);

				// Element 0 of each node's list is read as the battery voltage in millivolts.
				int nodeBatteryVoltageMV = Integer.parseInt(nodeDataList.get(0));
				// The critical threshold is checked first, so each node is counted once. For
				// example, 2200 counts as critical, 2500 counts as a warning, and 2700 or above
				// counts as neither.
				if (nodeBatteryVoltageMV < PHY_NET_CRITICAL_NODE_BATTERY_VOLTAGE_MV) {
					numNodesWithCriticalBatteryVoltage += 1;
				} else if (nodeBatteryVoltageMV < PHY_NET_WARNING_NODE_BATTERY_VOLTAGE_MV) {
					numNodesWithWarningBatteryVoltage += 1;
				}
			}

			// At most one event is raised per poll, and critical takes precedence over warning
			// whatever the count.
			if (numNodesWithCriticalBatteryVoltage > 0) {
				logger.log(Level.SEVERE,
						"One or more PhyNet nodes registered a critical battery voltage.");
				EventData eventData = EventDataDefaults.getEventData(
						"EVENT_ARCH_ROCK_NODE_VOLTAGE_CRITICAL",
						archMeter.getMoid());
				// No event is stored when no default event data exists for the key.
				if (eventData != null) {
					eventData.setMoid(archMeter.getMoid());
					getDbService().addEventData(eventData);
				}
			} else if (numNodesWithWarningBatteryVoltage > 0) {
				logger.log(Level.WARNING,
						"One or more PhyNet nodes registered a warning battery voltage.");
				EventData eventData = EventDataDefaults.getEventData(
						"EVENT_ARCH_ROCK_NODE_VOLTAGE_WARNING",
						archMeter.getMoid());
				if (eventData != null) {
					eventData.setMoid(archMeter.getMoid());
					getDbService().addEventData(eventData);
				}
			}

		}

		// The database write, the last-polled time and the resource update all happen only when
		// something was collected. An empty poll leaves the last-polled time unchanged.
		if (_pollingData.size() > 0) {
			getDbService().addPollingData(_pollingData);
			getEmr().setTimeLastPolled(getTimeStop());
			try {
				// A failure here is only logged. The polling data has already been written by this
				// point.
				PollingQueueElement.setResourceData(getEmr());
			} catch (AEMException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							"setResourceData moid=" + getEmr().getMoid(), e);
				}
			}
		}
	}

	/**
	 * Gets the AccessInfo from the server's EnergyManagedResource object
	 * 
	 * @return AccessInfo
	 */
	private String getAccessInfo() {
		// CHECKSTYLE:OFF
		switch (getEmr().getType()) { // CHECKSTYLE:ON
		// Both resource types are read as AccessPoint, and the access URL doubles as the access
		// info used to look up credentials.
		case IPDU:
		case METERING_UNIT:
			AccessPoint archRockEmr = (AccessPoint) getEmr();
			return (archRockEmr.getAccessURL());
		default:
			logger.severe("Unsupported emr type:" + getEmr().toString());
			return (null);
		}
	}

	/**
	 * Creates a URL from a REST Web Services API interface, authenticates with
	 * supplied credentials, establishes a connection and returns the connection
	 * InputStream.
	 * 
	 * @param restAPIStr
	 *            A string that contains a URL for a PhyNet REST Web Service
	 * @param credentials
	 *            A 2-element array that contains credentials. The first element
	 *            will be used as a user name, the second element will be used
	 *            as a password.
	 * @param connectionTimeout
	 *            A connection timeout value in milliseconds. A value of -1
	 *            keeps the default connection timeout.
	 * @param conn
	 *            Ignored; a new URLConnection is always opened. The caller
	 *            must close the returned InputStream when it's done with it.
	 * @return An InputStream that contains content from a PhyNet REST Web
	 *         Service
	 */
	public static InputStream executePhyNetURI(String restAPIStr,
			String[] credentials, int connectionTimeout, URLConnection conn) {
		// Null is returned for a null URL or when connecting fails, and callers must check for it.
		InputStream rc = null;

		logger.log(Level.FINEST, "restAPIStr " + restAPIStr);
		logger.log(Level.FINEST, "credentials " + credentials);

		// Check the input parameters
		if (restAPIStr != null) {

			try {

				URL url = new URL(restAPIStr);
				// A fresh connection is always opened, replacing whatever was passed in.
				conn = url.openConnection();

				// The -1 value is the marker for keeping the platform's default timeout.
				if (connectionTimeout != -1) {
					conn.setConnectTimeout(connectionTimeout);
				}

				HttpURLConnection connection = (HttpURLConnection) conn;
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");

				// Add basic authentication, if credentials were specified
				if (credentials != null) {
					// Basic authentication sends "user:password" Base64-encoded in the
					// Authorization header.
					byte[] encodedPassword = (credentials[0] + ":" + credentials[1])
							.getBytes();
					BASE64Encoder encoder = new BASE64Encoder();
					conn.setRequestProperty("Authorization", "Basic "
							+ encoder.encode(encodedPassword));

				} else {
					logger.log(
							Level.INFO,
							"No credentials provided; authentication not added to PhyNet REST URI: "
									+ restAPIStr);
				}

				// Grab the InputStream to pass back to the caller
				logger.log(Level.FINEST, "obtaining input stream");
				// Opening the input stream is what sends the request, so HTTP errors surface here
				// as IOException.
				rc = connection.getInputStream();
			} catch (MalformedURLException muex) {

				logger.severe("MalformedURLException caught while trying to create PhyNet REST URI: "
						+ restAPIStr);
				muex.printStackTrace();

			} catch (IOException ioex) {
				// Failures on ElectricalDemand URLs are logged only at FINE, without a stack
				// trace. All other URLs log at SEVERE.
				if (restAPIStr.indexOf("ElectricalDemand") != -1) {
					logger.fine("IOException caught while trying to create PhyNet REST URI: "
							+ restAPIStr);

				} else {
					logger.severe("IOException caught while trying to create a PhyNet REST URI: "
							+ restAPIStr);
					ioex.printStackTrace();
				}
			}
		}

		return rc;
	}

	/**
	 * Retrieve data from a PhyNet appliance.
	 * 
	 * @param action
	 *            An action that determines what data will be retrieved from a
	 *            PhyNet appliance.
	 * @param restAPIStr
	 *            The URL to be used for the PhyNet API function call
	 * @param credentials
	 *            A 2-element array that contains credentials. The first element
	 *            will be used as a user name, the second element will be used
	 *            as a password.
	 * @param connectionTimeout
	 *            The desired connection timeout value in milliseconds.
	 * @return An object that contains the results of the XML data retrieved
	 *         using the specified URL. The caller will need to ensure the
	 *         correct object type is used.
	 */

	public static Object getPhyNetData(final ArchRockXMLParser.Action action,
			String restAPIStr, String[] credentials, int connectionTimeout) {
		// Null is returned when any argument is null, when the connection fails or parsing fails,
		// or when the action has no matching branch below.
		Object rc = null;

		// Check input parameters
		if ((action != null) && (restAPIStr != null) && (credentials != null)) {
			// Prepare to parse the XML
			ArchRockXMLParser parseXML = new ArchRockXMLParser(action);
			// Call the REST API to get a stream
			InputStream in = executePhyNetURI(restAPIStr, credentials,
					connectionTimeout, null);
			// Parse the retrieve XML content
			if (in != null) {
				try {
					XMLReader xr = XMLReaderFactory.createXMLReader();
					// Do not resolve external entities in appliance responses
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					xr.setContentHandler(parseXML);
					xr.setErrorHandler(parseXML);
					xr.parse(new InputSource(in));
					// The runtime type of the result depends on the action, and callers cast it to
					// match. For example, NODE_POWER_VALUES and NODE_STATS are cast to a table of
					// string lists, while NODE_TEMP_HUMID_VALUES is cast to a table of strings.
					if (action == ArchRockXMLParser.Action.NODE_INFORMATION) {
						rc = parseXML.getNodeInformation();
					} else if (action == ArchRockXMLParser.Action.PHYNET_VERSION) {
						rc = parseXML.getPhyNetVersion();
					} else if (action == ArchRockXMLParser.Action.NODE_STATS) {
						rc = parseXML.getNodeStats();
					} else if (action == ArchRockXMLParser.Action.NODE_TEMP_HUMID_VALUES) {
						rc = parseXML.getNodeTempHumidValues();
					} else if (action == ArchRockXMLParser.Action.NODE_POWER_VALUES) {
						rc = parseXML.getNodePowerValues();
					}
				} catch (IOException ioex) {
					logger.severe("IOException caught while trying to parse content from PhyNet REST URI: "
							+ restAPIStr);
					ioex.printStackTrace();
				} catch (SAXException sax) {
					logger.severe("SAXException caught while trying to parse content from PhyNet REST URI: "
							+ restAPIStr);
					sax.printStackTrace();
				}
			}
		}
		return (rc);
	}

}
