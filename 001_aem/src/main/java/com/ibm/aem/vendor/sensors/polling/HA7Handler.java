/*
 * Polls an HA7 hub over HTTP for the temperature and humidity readings of its attached sensors and
 * stores them as polling data. process builds one form body per reading type from the sensor
 * serials. It posts the temperature form first and then the humidity form, scrapes each HTML
 * response into a list, and looks up each sensor's value by serial. Readings become per-sensor
 * data collections, and a hub-level collection carries any alarm event that alarmHandler raised
 * for a temperature of 85. The alarm state is kept between polls in the resource's timeLastReset
 * value.
 */
package com.ibm.aem.vendor.sensors.polling;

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
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.sensors.devicediscovery.SensorHTMLParser;
import com.ibm.misc.BASE64Encoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HA7Handler extends AppliancePollingExtI {

	private static final String HA7_HUB = "HA7";
	static Logger logger = Logger
            .getLogger("com.ibm.aem.server.devicediscovery.sensors");
	/**
	 * Holds the events that alarmHandler adds; process stores it on each poll in the collection
	 * keyed by the handler's own moid.
	 */
	AbstractData dataAbstract = new AbstractData();

	/**
	 * Selects resources by a case-sensitive prefix of their unique ID.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		if (emr.getUniqueID().startsWith(HA7_HUB)) {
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

		try {
			// Each reading type comes from its own page under the resource's base URL on its own
			// connection, so credentials and form body are set per connection.
			URL urlTemp = new URL(this.getEmr().getURL()
					+ "/1Wire/ReadTemperature.html");
			URL urlHumid = new URL(this.getEmr().getURL()
					+ "/1Wire/ReadHumidity.html");

			URLConnection connTemp = urlTemp.openConnection();
			URLConnection connHumid = urlHumid.openConnection();
			
			// The resource must be both an AccessPoint and a MeteringUnit; a failed cast is caught
			// by the outer handler and nothing is stored for this poll.
			AccessPoint ha7Emr = (AccessPoint)this.getEmr();
			String accessInfo = ha7Emr.getAccessURL();
			String[] obtainCred = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
			// The first two returned strings are joined as "a:b", Base64 encoded and sent as a
			// Basic Authorization header on both requests; with no credentials both requests go
			// out without the header.
			if (obtainCred != null) {
				byte[] encodedPassword = (obtainCred[0] + ":" + obtainCred[1])
						.getBytes();
				BASE64Encoder encoder = new BASE64Encoder();
				connHumid.setRequestProperty("Authorization", "Basic "
						+ encoder.encode(encodedPassword));
				connTemp.setRequestProperty("Authorization", "Basic "
						+ encoder.encode(encodedPassword));
			} else {
				logger.log(Level.INFO, "No credentials available.");
			}

			// Output must be enabled before getOutputStream is called, otherwise URLConnection
			// throws; enabling it also makes the HTTP request a POST.
			connTemp.setDoOutput(true);
			StringBuilder submitTempRequest = new StringBuilder();
			StringBuilder submitHumidRequest = new StringBuilder();
			
			submitTempRequest.append("Address_Array=");
			submitHumidRequest.append("Address_Array=");

			MeteringUnit hubMeter = (MeteringUnit) this.getEmr();

			boolean hSense = false;
			boolean tSense = false;

			PhysicalSensor[] sensorArr = hubMeter.getSensors();

			if (null != sensorArr && sensorArr.length > 0) {
				for (int j = 0; j < sensorArr.length; j++) {
					PhysicalSensor sensor = sensorArr[j];

					String value = sensor.getSerial();

					// Serials ending in "28" or "26" go into the temperature list, and only those
					// ending in "26" also go into the humidity list; "%2C" is an encoded comma
					// between entries. For serials A28 and B26 the bodies start
					// Address_Array=A28%2CB26 and Address_Array=B26, followed by their Submit
					// fields.
					if (value.endsWith("28") || value.endsWith("26")) {
						if (tSense) {
							submitTempRequest.append("%2C");
						}
						submitTempRequest.append(value);
						tSense = true;
					}
					
					if (value.endsWith("26")) {
						if (hSense) {
							submitHumidRequest.append("%2C");
						}
						submitHumidRequest.append(value);
						hSense = true;
					}
				}
			}
			submitTempRequest.append("&Submit=Reading+Temperatures...Please+Wait");
			submitHumidRequest.append("&Submit=Reading+Humidity+Sensors...Please+Wait");

			// The temperature request is sent and its response fully read before the humidity
			// request starts; response lines are joined with newlines and handed to the parser.
			PrintWriter out = new PrintWriter(connTemp.getOutputStream());
			out.print(submitTempRequest);
			out.flush();
			out.close();
			InputStream in = connTemp.getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder newstrbuff = new StringBuilder();
			while ((line = bf.readLine()) != null) {
				newstrbuff.append(line + "\n");
			}
			in.close();
			SensorHTMLParser parserHTML = new SensorHTMLParser();
			String gather = newstrbuff.toString();
			// The parser picks out the text between these two markers, and the code below expects
			// each serial to be followed in the resulting list by its reading.
			String beginningTag = "t\" VALUE=\"";
			String endingTag = "\">";

			ArrayList<String> tempResponse = parserHTML.parse(beginningTag,
					endingTag, gather);
			
			// The humidity connection needs the same output step before its output stream is
			// taken.
			connHumid.setDoOutput(true);
			out = new PrintWriter(connHumid.getOutputStream());
			out.print(submitHumidRequest);
			out.flush();
			out.close();
			in = connHumid.getInputStream();
			bf = new BufferedReader(new InputStreamReader(in));
			line = "";
			newstrbuff = new StringBuilder();
			while ((line = bf.readLine()) != null) {
				newstrbuff.append(line + "\n");
			}
			in.close();
			parserHTML = new SensorHTMLParser();
			gather = newstrbuff.toString();
			beginningTag = "t\" VALUE=\"";
			endingTag = "\">";

			ArrayList<String> humidResponse = parserHTML.parse(beginningTag,
					endingTag, gather);
			
			
			// Each sensor gets its own collection, and a failure on one sensor is logged while the
			// loop moves on to the next.
			ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
			boolean alarmOn = false;
			if (null != sensorArr && sensorArr.length > 0) {
				for (int j = 0; j < sensorArr.length; j++) {
					AbstractDataCollection dataColl = new AbstractDataCollection();
					EnvironmentData environData = new EnvironmentData();
					PhysicalSensor sensor = sensorArr[j];
					PhysicalSensor.SensorType sensorType = sensor.getSensorType();
					String serial = sensor.getSerial();

					try {

						if (sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY) {
							// If the serial is missing, indexOf gives -1 and an error is raised
							// instead of reading an unrelated entry.
							int position = humidResponse.indexOf(serial);
							if (position < 0) {
								throw new IllegalStateException("serial not found: " + serial);
							}
							// The entry right after the serial is taken as its value, so for the
							// list [X26, 41.5] sensor X26 reads 41.5.
							float value = Float.valueOf(humidResponse
									.get(position + 1));
							environData.setHumidityPercentage(value);
							dataColl.addData(environData);
							sensor.setLastValue(value);
						}

						if (sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE) {
							int position = tempResponse.indexOf(serial);
							if (position < 0) {
								throw new IllegalStateException("serial not found: " + serial);
							}
							float value = Float.valueOf(tempResponse
									.get(position + 1));
							// A reading of exactly 85 is neither stored nor set as the sensor's
							// last value; it only sets the alarm flag.
							if (value == 85f) {
								alarmOn = true;
							} else {
								environData.setAmbientTemp(value);
								dataColl.addData(environData);
								sensor.setLastValue(value);
							}
						}
						
						// Only sensors that produced a reading are stored, and both start and stop
						// times are set to this poll's stop time.
						if (dataColl.getSize() > 0) {
							dataColl.setMoid(sensor.getMoid());
							dataColl.setTimeStart(this.getTimeStop());
							dataColl.setTimeStop(this.getTimeStop());

							_pollingData.add(dataColl);
						}

					} catch (Exception e) {

						logger.log(Level.SEVERE,
								"error gathering polling data for moid = "
										+ this.getEmr().getMoid());
					}

				}
			}
			// a temperature reading of 85 raises the alarm, else clear alarm
			alarmHandler(alarmOn);
			// The hub-level collection is added on every poll, even when no alarm event was
			// raised.
			AbstractDataCollection dataColl = new AbstractDataCollection();
			dataColl.setMoid(this.getMoid());
			dataColl.setTimeStart(this.getTimeStop());
			dataColl.setTimeStop(this.getTimeStop());
			dataColl.addData(dataAbstract);
			_pollingData.add(dataColl);
			this.getDbService().addPollingData(_pollingData);

			// This step is reached only when nothing above threw; an earlier exception skips
			// storing and leaves the last-polled time unchanged.
			this.getEmr().setTimeLastPolled(this.getTimeStop());
			PollingQueueElement.setResourceData(hubMeter);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "error gathering polling data for moid = "
					+ this.getEmr().getMoid(), e);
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
		// A value of -1 is treated like 0, so a fresh resource can still raise its first alarm.
		int decodeValue = this.getEmr().getTimeLastReset();
		if (decodeValue == -1) {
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
				// The event names the resource and travels through dataAbstract, which process
				// stores right after this call returns.
				EventData eventData = EventDataDefaults
						.getEventData("ONE_WIRE_SENSORS_TEMP_ERROR");
				eventData.setMoid(getMoid());
				eventData.setTextSubstitutionVariables(new String[] { getEmr().getName() });
				this.dataAbstract.addEvent(eventData);
				this.getEmr().setTimeLastReset(1);
			}
		}
	}

}
