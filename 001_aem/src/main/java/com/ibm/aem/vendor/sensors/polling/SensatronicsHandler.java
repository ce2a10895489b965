/*
 * Polls a Sensatronics unit by fetching its XML data page and parsing it with SensorXMLParser into
 * a map from sensor serial to reading text. It then stores one data collection for each sensor
 * that yields a value. The map lives in the sensatronicsData field for one process call: it is
 * reset first, filled by a successful parse and then read in the sensor loop. No alarm is tracked
 * and no hub-level collection is added.
 */
package com.ibm.aem.vendor.sensors.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.util.DataConverter;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.vendor.sensors.devicediscovery.SensorXMLParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SensatronicsHandler extends AppliancePollingExtI {

	private static final String SENSATRONICS = "Sensatr";
	private static Logger logger = Logger.getLogger("com.ibm.aem.vendor");
	/**
	 * Serial-to-value map from the latest parse, declared with a raw type, so each value is cast
	 * to String when it is read.
	 */
	Hashtable sensatronicsData;
	

	/**
	 * Selects resources by a case-sensitive prefix of their unique ID.
	 */
	public boolean isSupported(EnergyManagedResource emr) {
		if(emr.getUniqueID().startsWith(SENSATRONICS))
		{
			return true;
		}
		else
		{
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

		// Cleared first so that a failed fetch leaves no values from an earlier poll to be reused.
		this.sensatronicsData = null;
		try {
			URL url = new URL(this.getEmr().getURL() + "/xmldata");
			URLConnection conn = url.openConnection();
			HttpURLConnection connection = (HttpURLConnection) conn;
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();

			SensorXMLParser parseXML = new SensorXMLParser(SensorXMLParser.Action.POLLING);
			// External entity resolution is switched off where the reader supports it; a reader
			// that rejects these features is still used, with only a FINEST log.
			XMLReader xr = XMLReaderFactory.createXMLReader();
			try {
				// do not resolve external entities in the device response
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				logger.log(Level.FINEST, "XML reader does not support disabling external entities");
			}
			xr.setContentHandler(parseXML);
			xr.setErrorHandler(parseXML);
			// The parser acts as both content and error handler, so it decides how malformed XML
			// is reported; any exception ends up in the catch below.
			xr.parse(new InputSource(in));
			// If the fetch or parse fails, this stays null, in which case each sensor lookup
			// fails and is logged.
			this.sensatronicsData = parseXML.getPollingAttributes();
			in.close();

		} catch (Exception e) {
			logger.log(Level.SEVERE, "error gathering polling data for moid = "
					+ this.getEmr().getMoid(),e);
		}
			
		// Sensor processing runs even after a failed fetch, so the last-polled time is still
		// advanced.
		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
		MeteringUnit hubMeter = (MeteringUnit)this.getEmr();
		
		PhysicalSensor[] sensorArr = hubMeter.getSensors();
		
		if (null != sensorArr && sensorArr.length > 0 ) {
			for (int j = 0; j < sensorArr.length; j++) {
				AbstractDataCollection dataColl = new AbstractDataCollection();
				EnvironmentData environData = new EnvironmentData();
				PhysicalSensor sensor = sensorArr[j];
				PhysicalSensor.SensorType sensorType = sensor.getSensorType();
				
				try {
				  // A missing serial gives null, and Float.valueOf then throws, as it also does on
				  // non-numeric text, so that sensor is skipped with a FINEST log.
				  String value = (String)this.sensatronicsData.get(sensor.getSerial());   
				  if(sensorType == PhysicalSensor.SensorType.TYPE_HUMIDITY)
				  {
					
					environData.setHumidityPercentage(Float.valueOf(value));
					dataColl.addData(environData);
					sensor.setLastValue(Float.valueOf(value));
				  }
				  if(sensorType == PhysicalSensor.SensorType.TYPE_TEMPERATURE)
				  {
				
					// A timeLastRefreshed value of 1 selects the conversion; any other value
					// stores the reading as given.
					if(sensor.getTimeLastRefreshed() == 1){
						// value reported in Fahrenheit, convert to Celsius
						environData.setAmbientTemp(
								DataConverter.convertFahrenheitToCelsius(Float.valueOf(value)));
						sensor.setLastValue(DataConverter.convertFahrenheitToCelsius(Float.valueOf(value)));
					}
					else{
						environData.setAmbientTemp(Float.valueOf(value));
						sensor.setLastValue(Float.valueOf(value));
					}
		
					dataColl.addData(environData);
				  }
							
				  // Only sensors with a reading are stored, timestamped at this poll's stop time
				  // for both start and stop.
				  if(dataColl.getSize() > 0)
				  {
					    dataColl.setMoid(sensor.getMoid());
						dataColl.setTimeStart(this.getTimeStop());
					    dataColl.setTimeStop(this.getTimeStop());
					    
					    _pollingData.add(dataColl);
				  }
					
				}catch(Exception e)
				{
					logger.log(Level.FINEST, "Incorrect sensor value returned");
				}
	        
			}
		}

        // The list is empty when no sensor yielded a value, and it is still passed on.
        this.getDbService().addPollingData(_pollingData);


		this.getEmr().setTimeLastPolled(this.getTimeStop());
		try {
			// A failure to hand over the meter is only logged, after the data and poll time have
			// already been written.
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

	

}
