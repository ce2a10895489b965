/*
 * Polls a LinkHub hub through LinkHubEClient for sensor temperatures and humidity, then stores
 * per-sensor readings plus a hub-level collection carrying any temperature alarm event. process
 * makes two rounds of client calls, each retried up to four times. The first round fetches
 * temperatures by sensor ID, and the second fetches per-sensor tables of temperature and humidity.
 * Each configured sensor then looks up its value by serial in one of these maps. alarmHandler
 * turns a reading of 85 into an event and keeps the alarm state between polls in the resource's
 * timeLastReset value.
 */
package com.ibm.aem.vendor.sensors.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.vendor.sensors.devicediscovery.LinkHubEClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinkHubEHandler extends AppliancePollingExtI {

	private static final String LINKHUB = "LinkHub";
	static Logger logger = Logger
			.getLogger("com.ibm.aem.server.devicediscovery.sensors");
	private static final String HUMIDITY = "Humidity";
	private static final String TEMPERATURE = "Temperature";
	AbstractData dataAbstract = new AbstractData();

	/**
	 * Selects resources by a case-sensitive prefix of their unique ID.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		if (emr.getUniqueID().startsWith(LINKHUB)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void postProcess() {
	}

	@Override
	public void preProcess() {
	}

	@Override
	public void process() {

		AccessPoint linkHubEmr = (AccessPoint) this.getEmr();
		String[] split1 = linkHubEmr.getAccessURL().split("://", 2);
		String[] split2 = split1[1].split(":", 2);
		// split2[0] is the address of the LinkHub E

		LinkHubEClient hubClient = null;
		int connectionAttempts = 0;
		List<String> sensorIds = null;
		Hashtable<String, Float> temps = new Hashtable<String, Float>();
		// Up to four attempts; any exception counts as one and the next attempt uses a new client.
		// The finally block stops each client whether or not its attempt worked, and if all four
		// attempts fail, temps stays empty.
		while (connectionAttempts < 4) {
			try {
				logger.log(Level.FINEST, "LinkHubEHandler.process attempt: "
						+ (connectionAttempts + 1));
				hubClient = new LinkHubEClient(split2[0]);
				sensorIds = hubClient.getSensorIds();
				temps = hubClient.getTemp(sensorIds);
				break;
			} catch (Exception e) {
				connectionAttempts++;
			} finally {
				if (null != hubClient) {
					hubClient.stop();
				}
			}
		}
		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
		MeteringUnit hubMeter = (MeteringUnit) this.getEmr();
		Hashtable<String, Hashtable<String, Double>> sensorTable = new Hashtable<String, Hashtable<String, Double>>();
		connectionAttempts = 0;
		// The second round uses a fresh client and its own four attempts; if all fail, sensorTable
		// stays empty and each lookup from it below throws and is logged.
		while (connectionAttempts < 4) {
			try {
				hubClient = null;
				hubClient = new LinkHubEClient(split2[0]);
				sensorIds = hubClient.getSensorIds();
				sensorTable = hubClient.getTempAndHumidity(sensorIds);
				break;
			} catch (Exception e) {
				connectionAttempts++;
			} finally {
				if (null != hubClient) {
					hubClient.stop();
				}
			}
		}

		boolean alarmOn = false;

		PhysicalSensor[] sensorArr = hubMeter.getSensors();

		if (null != sensorArr && sensorArr.length > 0) {
			for (int j = 0; j < sensorArr.length; j++) {
				AbstractDataCollection dataColl = new AbstractDataCollection();
				EnvironmentData environData = new EnvironmentData();
				PhysicalSensor sensor = sensorArr[j];
				PhysicalSensor.SensorType sensorType = sensor.getSensorType();
				String serial = sensor.getSerial();
				Hashtable<String, Double> sensorAtts = new Hashtable<String, Double>();
				// A sensor with no entry makes a lookup return null, and unboxing that null
				// throws; the exception is caught here so the remaining sensors are still read.
				try {
					if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY) {

						sensorAtts = sensorTable.get(serial);
						double humd = sensorAtts.get(HUMIDITY);
						environData.setHumidityPercentage((float) humd);
						dataColl.addData(environData);
						sensor.setLastValue((float) humd);

					}

					if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {

						double temp = -1.0d;
						// Serials ending in "28" take their temperature from the first round, and
						// those ending in "26" take it from the second round's Temperature entry.
						if (serial.endsWith("28")) {
							temp = temps.get(serial);
						}
						if (serial.endsWith("26")) {

							sensorAtts = sensorTable.get(serial);
							temp = sensorAtts.get(TEMPERATURE);

						}
						// An exact reading of 85 raises the alarm and is neither stored nor set as
						// the sensor's last value.
						if (temp == 85.0d) {
							alarmOn = true;
						} else {
							environData.setAmbientTemp((float) temp);
							dataColl.addData(environData);
							sensor.setLastValue((float) temp);
						}
					}
				} catch (Exception e) {
					logger.log(Level.FINEST,
							"Incorrect sensor value returned moid="
									+ this.getEmr().getMoid());
				}

				// This check sits outside the try, so a sensor whose lookup failed still reaches
				// it but has no data and is skipped.
				if (dataColl.getSize() > 0) {
					dataColl.setMoid(sensor.getMoid());
					dataColl.setTimeStart(this.getTimeStop());
					dataColl.setTimeStop(this.getTimeStop());

					_pollingData.add(dataColl);
				}

			}
		}
		// a temperature reading of 85 raises the alarm, else clear alarm
		alarmHandler(alarmOn);
		// Added on every poll so that any event from alarmHandler is stored under the hub's own
		// moid.
		AbstractDataCollection dataColl = new AbstractDataCollection();
		dataColl.setMoid(this.getMoid());
		dataColl.setTimeStart(this.getTimeStop());
		dataColl.setTimeStop(this.getTimeStop());
		dataColl.addData(dataAbstract);
		_pollingData.add(dataColl);
		this.getDbService().addPollingData(_pollingData);
		this.getEmr().setTimeLastPolled(this.getTimeStop());
		// A failure here is only logged, because the polling data and last-polled time have
		// already been written.
		try {
			PollingQueueElement.setResourceData(hubMeter);
		} catch (AEMException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "setResourceData moid="
						+ this.getEmr().getMoid(), e);
			}
		}
	}

	@Override
	public void cleanup() {

	}

	/**
	 * Tracks the alarm state in timeLastReset on the EMR: 1 once the alarm
	 * event has been raised, 0 when it is cleared. The event is added only
	 * when the alarm goes from off to on.
	 */
	private void alarmHandler(boolean activated) {
		int decodeValue = this.getEmr().getTimeLastReset();
		if (decodeValue == -1) { // initial state
			decodeValue++;
		}
		// alarm was raised, clear it once the error is gone
		if (decodeValue == 1) {
			if (!activated) {
				this.getEmr().setTimeLastReset(0);
			}
			// alarm is off, record first occurrence
		} else if (decodeValue == 0) {
			if (activated) {
				// The event carries the hub's moid and its name as the text variable; setting
				// timeLastReset to 1 stops the event being raised again until a poll without the
				// alarm resets it to 0.
				EventData eventData = EventDataDefaults
						.getEventData("ONE_WIRE_SENSORS_TEMP_ERROR", getMoid());
				eventData.setTextSubstitutionVariables(new String[] { getEmr().getName() });
				this.dataAbstract.addEvent(eventData);				
				this.getEmr().setTimeLastReset(1);
			}
		}
	}

}
