/*
 * Polls one energy-managed resource through an XML-RPC endpoint and stores its readings as polling
 * data. For a "SmartWatt" resource, process reads one average-wattage value for the device and
 * copies it to each of its sensors. For a "SmartSenseTH" resource, process reads each sensor
 * separately and keeps the temperature, humidity or dew point that matches the sensor's type. Each
 * reading becomes a timestamped data collection; the batch then goes to the database service, and
 * the resource's last-polled time and resource data are updated. The pre-process, post-process and
 * cleanup hooks do nothing.
 */
package com.ibm.aem.vendor.smartworks.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartWorksHandler extends AppliancePollingExtI {

    private static final String SMART = "Smart";
	private static final String SMARTWATT = "SmartWatt";
	private static final String SMARTSENSETH = "SmartSenseTH";
    private static final String AVGWATTS = "AvgWatts";
    private static final String TEMPERATURE = "Temperature";
    private static final String DEWPOINT = "DewPoint";
    private static final String TRH = "TRH";

	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.smartworks");

	AbstractData dataAbstract = new AbstractData();

	public boolean isSupported(EnergyManagedResource emr)
	{
        // The prefix check is case-sensitive, but process matches model types ignoring case, so a
        // unique ID of "smartwatt" is rejected here. A null unique ID throws NullPointerException.
        if (emr.getUniqueID().startsWith(SMART))
		{
            return true;
        }
		return false;
	}

	public void postProcess() {

	}

	public void preProcess() {

	}

	public void process() {
		Object[] smartWorksData = null;

		String accessInfo = getAccessInfo();

		if( accessInfo == null ) {
			logger.severe( "Couldn't get access info for system with moid: " + getEmr().getMoid() );
		}

        // A value of -1 marks "no reading"; the checks below skip any value still at -1.
        Integer avgWatts = -1;
		double temperature = -1.0;
		double dewPoint = -1.0;
		double totalRelativeHumidity = -1.0;

		String smartWorksRomid = null;
		String[] obtainCred = null;
		obtainCred = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
		// The endpoint is the resource's access URL with "/XmlRpc/" appended.
		String configureURL = accessInfo + "/XmlRpc/";

		SmartWorksComm smartComm;
		// Credentials are optional; without them the connection is built from the URL alone.
		if (obtainCred != null) {
			smartComm = new SmartWorksComm( configureURL, obtainCred );
		} else {
			smartComm = new SmartWorksComm( configureURL );
		}

		ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
		AbstractDataCollection dataColl = new AbstractDataCollection();
		String modelType = getEmr().getUniqueID();
		try
		{
			if (modelType.compareToIgnoreCase(SMARTWATT) == 0)
			{
				// If the resource is not an IPDU, the cast throws, the outer catch logs it, and
				// nothing is stored.
				IPDU smartPDU = (IPDU) getEmr();

				smartWorksRomid = getEmr().getSerial();
				// The device is addressed by its own serial, and its reading map is element 2 of
				// the returned array.
				smartWorksData = smartComm.smartWattRead(smartWorksRomid);

				//Have to change the type to hashmap for ac power
				HashMap result = (HashMap) smartWorksData[2];
				avgWatts = (Integer) result.get( AVGWATTS );

				// The device-level record carries the resource's moid. Setting both start and stop
				// to getTimeStop makes the record a single point in time.
				if (avgWatts != null && avgWatts.intValue() != -1) {
					//Get all available data for device and set an AbstractDataCollection.
					ACPowerDataOut powerData = new ACPowerDataOut();
					powerData.setAvgPower( avgWatts.intValue() );
					dataColl.addData(powerData);
					dataColl.setTimeStart(getTimeStop());
					dataColl.setTimeStop(getTimeStop());
					dataColl.setMoid(getMoid());
					_pollingData.add(dataColl);
				}

				PhysicalSensor[] sensorArr = smartPDU.getSensors();

				// Every sensor on the unit gets its own collection holding the same device-wide
				// average, stored under the sensor's moid.
				for( int j = 0 ; j < sensorArr.length ; j++ ) {
					PhysicalSensor sensor = sensorArr[j];

					if (avgWatts == null || avgWatts.intValue() == -1) {
						continue;
					}

					//A new DataCollection must be set for each sensor
					dataColl = new AbstractDataCollection();
					ACPowerDataOut powerData = new ACPowerDataOut();
					// A null or -1 avgWatts means no reading, so no sensor record is added and
					// the sensor's last value is left as it was.
					powerData.setAvgPower( avgWatts.intValue() );
					dataColl.addData(powerData);

					sensor.setLastValue( avgWatts.intValue() );

					if( dataColl.getSize() > 0 ) {
						dataColl.setTimeStart( getTimeStop() );
						dataColl.setTimeStop( getTimeStop() );
						dataColl.setMoid( sensor.getMoid() );
						_pollingData.add(dataColl);
					}
				}
			} else if (modelType.compareToIgnoreCase(SMARTSENSETH) == 0)
			{
				MeteringUnit smartMeter = (MeteringUnit) getEmr();

				PhysicalSensor[] sensorArr = smartMeter.getSensors();

				// Unlike the wattage branch, each sensor makes its own remote read, keyed by the
				// sensor's serial rather than the meter's.
				for( int j = 0 ; j < sensorArr.length ; j++ ) {
					EnvironmentData environData = new EnvironmentData();
					dataColl = new AbstractDataCollection();
					PhysicalSensor sensor = sensorArr[j];

					smartWorksRomid = sensor.getSerial();
					smartWorksData = smartComm.smartSenseTHRead(smartWorksRomid);

					HashMap result = (HashMap) smartWorksData[2];

					PhysicalSensor.SensorType type = sensor.getSensorType();

					try{
						// A missing key makes the Double unboxing throw, and a null sensor type
						// makes the switch throw. The inner catch absorbs both, so only that
						// sensor is skipped and the loop moves on.
						switch( type ) {
						case TYPE_TEMPERATURE:
							temperature = (Double) result.get( TEMPERATURE );

							if (temperature != -1.0) {
								environData.setAmbientTemp( (float) temperature );
								dataColl.addData(environData);
								sensor.setLastValue( (float ) temperature );
							}
							break;

						case TYPE_HUMIDITY:
	                        totalRelativeHumidity = (Double) result.get( TRH );

	                        if (totalRelativeHumidity != -1.0) {
	                            environData.setHumidityPercentage((float) totalRelativeHumidity);
	                            dataColl.addData(environData);
	                            sensor.setLastValue( (float ) totalRelativeHumidity );
	                        }
	                        break;

						case TYPE_DEW_POINT:
	                        dewPoint = (Double) result.get( DEWPOINT );

	                        if (dewPoint != -1.0) {
	                            environData.setDewPoint( (float) dewPoint );
	                            dataColl.addData(environData);
	                            sensor.setLastValue( (float ) dewPoint );
	                        }
	                        break;

                        default:
                            logger.log(Level.FINEST, "Could not retrieve device data");

						}

						// A sensor whose value was -1 or whose type is unhandled adds no data, so
						// no record is stored for it.
						if( dataColl.getSize() > 0 ) {
							dataColl.setTimeStart( getTimeStop() );
							dataColl.setTimeStop( getTimeStop() );
							dataColl.setMoid( sensor.getMoid() );
							_pollingData.add(dataColl);
						}
					}
					catch(Exception e){
						logger.log(Level.FINEST, "Could not retrieve device data for " + accessInfo);
					}
				}
			}
		}
		catch ( Exception e )
		{
			logger.log(Level.FINEST, "Could not retrieve device data");
		}


		// When nothing was read, no data is stored and the last-polled time stays unchanged.
		if ( _pollingData.size() > 0 ) {

			getDbService().addPollingData(_pollingData);
			getEmr().setTimeLastPolled(getTimeStop());
			try
			{
				// A failure here is only logged; the polling data written above stays in the
				// database.
				PollingQueueElement.setResourceData( getEmr() );
			} catch (AEMException e)
			{
				if (logger.isLoggable(Level.SEVERE))
				{
					logger.log(Level.SEVERE, "setResourceData moid=" + getEmr().getMoid(), e);
				}
			}
		}
	} // process()

	/**
	 * Only cooling units, IPDUs, UPSes and metering units are treated as access points and yield a
	 * URL. Any other type is logged and returns null.
	 */
	private String getAccessInfo() {
		//get the access info (e.g. ip addr) for device

		switch( getEmr().getType() ) {
			case COOLING_UNIT:
			case IPDU:
			case UPS:
			case METERING_UNIT:
				AccessPoint smartWorksEmr = (AccessPoint) getEmr();
				return smartWorksEmr.getAccessURL();
			default:
				logger.severe( "Unsupported emr type:" + getEmr().toString() );
		}
		return null;
	}

	public void cleanup() {
	}
}
