/*
 * Collects power, environmental and cooling readings from a PowerXpert database for one sensor
 * node and its sensors, then hands them to the polling service. process looks up the database and
 * the resource cache by the node's access URL, opens one connection and primes the cache. It then
 * calls addPollingData for the node and for each sensor, and that method picks a power or cooling
 * query by resource type. The results go to addPowerData or addCoolingData, which work out a time
 * window through getTimeLastPolled, move the resource's last-polled time forward and store the
 * readings through the database service. Readings of -1 mean a value is absent and are skipped
 * throughout.
 */
package com.ibm.aem.vendor.powerxpert.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.PowerUnit;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.vendor.powerxpert.devicediscovery.PXRResourceCache;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRConnection;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRCoolingData;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDatabase;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDatabaseException;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRPowerData;
import com.ibm.aem.vendor.powerxpert.util.PXRResourceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes the polled resource (getEmr), the end of the polling window (getTimeStop) and the database
 * service (getDbService) from AppliancePollingExtI.
 */
public class PXRPollingExt extends AppliancePollingExtI {

    @SuppressWarnings("unused")
    static final String  copyright               = "(C)Copyright IBM Corp.  2008, 2008";
    private static final String CLASSNAME         = PXRPollingExt.class.getName();
    /**
     * The logger is named after the vendor package rather than this class, so each logp call
     * passes CLASSNAME as the source class.
     */
    private static final Logger _logger           = Logger.getLogger("com.ibm.aem.vendor.powerxpert");
    /**
     * Times in this class are seconds since the epoch, as getLogDateString shows by multiplying by
     * 1000 to build a Date; 300 seconds is the fallback window length.
     */
    private static final int   FIVE_MINUTES       = 5 * 60;
    /**
     * 3600 seconds is the largest gap since the last poll that is accepted before the window is
     * reset to the fallback.
     */
    private static final int   ONE_HOUR           = 60 * 60;

    public boolean isSupported(EnergyManagedResource emr) {

        // A resource is accepted only when its unique ID is recognised as a PowerXpert ID; every
        // other resource is refused.
        if (PXRResourceId.isPowerXpertUniqueId(emr.getUniqueID())) {
            return true;
        }

        return false;
    }

    public void preProcess() { }

    public void postProcess() { }

    public void process() {

        final String methodName = "process";

        // common setup
        SensorNode sensorNode = (SensorNode)this.getEmr();
        // The access URL keys both the database and the resource cache, so the node and all its
        // sensors share one database, one connection and one cache.
        String accessUrl = sensorNode.getAccessURL();
                
        try {   
            // Becomes true if the node or any sensor found data; it decides whether the node is
            // republished at the end.
            boolean contributeData = false;
            
            // get connection to database
            PXRDatabase database = PXRDatabase.getDatabase(accessUrl);
            // The connection is opened before the inner try, so the finally below closes it
            // whatever happens during the queries.
            PXRConnection connection = database.getConnection();
            
            try {
    
                // get the resource cache
                PXRResourceCache resourceCache = PXRResourceCache.getResourceCache(accessUrl);
                
                // pre-load cached data if not already there
                resourceCache.initCache(database, connection); 
    
                // get polling data for sensornode      
                String sensorNodeName = sensorNode.getName();
                // Plain assignment: the node's own result is the starting value, and the sensor
                // loop can only raise it to true, never clear it.
                contributeData = this.addPollingData(sensorNode, sensorNodeName, database, connection, resourceCache);
                
                // get polling data for sensors
                PhysicalSensor[] sensors = sensorNode.getSensors();
                // Sensors are polled in array order on the same connection; a PXRDatabaseException
                // from any one of them ends the loop, skips the remaining sensors and also skips
                // the publish step.
                for (PhysicalSensor sensor : sensors) {
                    
                    // get polling data for sensor
                    if (this.addPollingData(sensor, sensorNodeName, database, connection, resourceCache)) {
                        // flag sensornode as having contributed data since at least one sensor has contributed data
                        contributeData = true;
                    }
                }
            } finally {
                // Runs before the publish step, so the connection is released even when a query
                // throws.
                connection.close();
            }

            // make the updated resource data available to the polling service
            if (contributeData) {
                // Reached only when no exception escaped; a node whose resources all returned no
                // records is not republished.
                PollingQueueElement.setResourceData(sensorNode);
            }
            
        } catch(AEMException e) {
            // Errors are logged and swallowed. Data already stored for earlier resources stays
            // stored, but the node is not republished in this cycle.
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, "AEMException occurred, message=" + e.getMessage());
        } catch(PXRDatabaseException pxrdbe) {
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, "PXRDatabaseException occurred:" + pxrdbe.toString());
        }   
    }

    /**
     * Reads data from power xpert database and adds to object.
     * @param resource
     * @param sensorNodeName
     * @param database
     * @param connection
     * @param resourceCache
     * @return true if data added, false if not
     * @throws PXRDatabaseException
     */
    private boolean addPollingData(EnergyManagedResource resource, String sensorNodeName, PXRDatabase database, PXRConnection connection, PXRResourceCache resourceCache) throws PXRDatabaseException {
        
        final String methodName = "addPollingData";
        // The log label is built only at FINE level, so the string work is skipped otherwise; node
        // "Rack1" with sensor "Temp2" gives "Resource=Rack1 Sensor=Temp2", while the node alone
        // gives "Resource=Rack1".
        String logEntryName = "";
        if (_logger.isLoggable(Level.FINE)) {
            
            // include name of sensornode + name of sensor if a sensor
            logEntryName = "Resource=" + sensorNodeName;
            String resourceName = resource.getName();
            // The sensor part is added only when the names differ, so a sensor with the same name
            // as its node is logged as the node.
            if (!resourceName.equals(sensorNodeName)) {
                logEntryName += " Sensor=" + resourceName;
            }
        }        
        
        // DO WE DO POLLING ON THIS RESOURCE?
        if (resourceCache.isPollingActiveForResource(resource.getMoid())) {

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLASSNAME, methodName, logEntryName + " - Polling resource, timeLastPolled=" + this.getLogDateString(resource.getTimeLastPolled()));
            }

            // The ID is rebuilt from the resource's unique ID string and used to address that
            // resource's rows in both database queries.
            PXRResourceId resourceId = new PXRResourceId(resource.getUniqueID());
            
            switch(resource.getType()) {

                // IPDUs, UPSes and sensors all read the same last-hour power record; how it is
                // applied depends on the type again inside addPowerData.
                case IPDU:
                case UPS:
                case SENSOR:
                    
                    // get the power data
                    PXRPowerData powerData = database.getPowerDataLastHour(connection, resourceId);
                                        
                    if (powerData != null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.logp(Level.FINE, CLASSNAME, methodName, logEntryName + " - Power data being added to polling table :\n" + powerData.toString());
                        }
                        this.addPowerData(powerData, resource);
                        // True means a record was found, even if addPowerData then sees no polling
                        // data in it and stores nothing.
                        return true;
                    } else {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.logp(Level.FINE, CLASSNAME, methodName, logEntryName + " - No database records found for resource on this polling cycle");
                        }
                        return false;
                    }
                    
                // Cooling units use a separate last-hour record with return and supply air values.
                case COOLING_UNIT:
                    
                    // get the cooling data
                    PXRCoolingData coolingData = database.getCoolingDataLastHour(connection, resourceId);
                    
                    if (coolingData != null) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.logp(Level.FINE, CLASSNAME, methodName, logEntryName + " - Cooling data being added to polling table :\n" + coolingData.toString());
                        }
                        this.addCoolingData(coolingData, resource);
                        return true;
                    } else {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.logp(Level.FINE, CLASSNAME, methodName, logEntryName + " - No database records found for resource on this polling cycle");
                        }
                        return false;
                    }
                    
                // Any other type is logged as unsupported and counts as no contribution, so the
                // node is not republished because of it.
                default:
                    _logger.logp(Level.SEVERE, CLASSNAME, methodName, "Unsupported resourceType=" + resource.getType().getUSMItype());
                    return false;
            
            } // end switch
            
        } else {
            // POLLING NOT ACTIVE
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLASSNAME, methodName, logEntryName + " - Resource cache indicates polling data not available, polling not performed");
            }
            // The cache decides per resource, by moid, whether querying is worth doing; a refused
            // resource keeps its old last-polled time.
            return false;
        }
        
    }

    private void addPowerData(PXRPowerData powerData, EnergyManagedResource resource) {
        
        // Without polling data nothing changes, not even the resource's last-polled time, so the
        // next cycle's window still starts from the older time.
        if (powerData.hasPollingData()) {
            
            // determine time range
            int timeStart = this.getTimeLastPolled(resource);
            // The window runs from the previous stop (or a fallback) to the base class's stop
            // time. That stop is saved as last-polled before anything is stored, so the next cycle
            // starts where this one ends, even when neither collection below gets built.
            int timeStop = this.getTimeStop();
            
            // set time we are going to use as last polled on object for next time
            resource.setTimeLastPolled(timeStop);
            
            // set data into collections
            List<AbstractDataCollection> collectionList = new ArrayList<AbstractDataCollection>();
            
            // create collection of power data
            if (powerData.hasKilowattData()) {
                // convert kW to W
                ACPowerDataOut powerDataOut = new ACPowerDataOut();
                float kWAvg = powerData.getKWAvg();
                if (kWAvg != -1) {
                    // The database gives kilowatts and the collection holds watts: an average of
                    // 2.5 kW is stored as 2500 W; a -1 value leaves that field unset.
                    powerDataOut.setAvgPower(kWAvg * 1000f);
                }
                float kWMax = powerData.getKWMax();
                if (kWMax != -1) {
                    powerDataOut.setMaxPower(kWMax * 1000f);
                }
                float kWMin = powerData.getKWMin();
                if (kWMin != -1) {
                    powerDataOut.setMinPower(kWMin * 1000f);
                }
                
                // Each kind of data gets its own collection with the same moid and time window, so
                // a record with both kilowatt and environmental data yields two collections.
                AbstractDataCollection collection = new AbstractDataCollection(resource.getMoid(), timeStart, timeStop);
                collection.addData(powerDataOut);
                collectionList.add(collection);
            }
            
            if (powerData.hasEnvironmentalData()) {
                EnvironmentData environmentData = new EnvironmentData();
                // Inlet temperatures fill the ambient fields and exhaust temperatures fill the
                // exhaust fields; humidity has an average and a maximum but no minimum here.
                float inletTempMin = powerData.getInletTempMin();
                if (inletTempMin != -1) {
                    environmentData.setAmbientTempMin(inletTempMin);
                }
                float inletTempAvg = powerData.getInletTempAvg();
                if (inletTempAvg != -1) {
                    environmentData.setAmbientTemp(inletTempAvg);
                }
                float inletTempMax = powerData.getInletTempMax();
                if (inletTempMax != -1) {
                    environmentData.setAmbientTempMax(inletTempMax);
                }
                float exhaustTempMin = powerData.getExhaustTempMin();
                if (exhaustTempMin != -1) {
                    environmentData.setExhaustTempMin(exhaustTempMin);
                }
                float exhaustTempAvg = powerData.getExhaustTempAvg();
                if (exhaustTempAvg != -1) {
                    environmentData.setExhaustTemp(exhaustTempAvg);
                }
                float exhaustTempMax = powerData.getExhaustTempMax();
                if (exhaustTempMax != -1) {
                    environmentData.setExhaustTempMax(exhaustTempMax);
                }
                float humidityAvg = powerData.getHumidityAvg();
                if (humidityAvg != -1) {
                    environmentData.setHumidityPercentage(humidityAvg);
                }
                float humidityMax = powerData.getHumidityMax();
                if (humidityMax != -1) {
                    environmentData.setHumidityPercentageMax(humidityMax);
                }
                
                AbstractDataCollection collection = new AbstractDataCollection(resource.getMoid(), timeStart, timeStop);
                collection.addData(environmentData);
                collectionList.add(collection);
            }
            
            // set amperage into inventory data, preferring the highest maximum over the average
            switch(resource.getType()) {
                           
                case IPDU:
                case UPS:
                    // The cast depends on IPDU and UPS resources being PowerUnit objects. Amperage
                    // used takes the highest phase maximum and falls back to the highest phase
                    // average, so a maximum of 16 and an average of 12 gives 16; capacity comes
                    // from the rating.
                    PowerUnit powerUnit = (PowerUnit)resource;
                    if (powerData.hasAmpPhaseHighestMax()) {
                        powerUnit.setAmperageUsed(powerData.getAmpPhaseHighestMax());
                    } else if (powerData.hasAmpPhaseHighestAvg()) {
                        powerUnit.setAmperageUsed(powerData.getAmpPhaseHighestAvg());
                    }
                    if (powerData.hasAmpRating()) {
                        powerUnit.setAmperageCapacity(powerData.getAmpRating());
                    }
                    break;
                case SENSOR:
                    PhysicalSensor sensor = (PhysicalSensor)resource;
                    // The sensor's own type chooses which single reading becomes its last value; a
                    // type not listed here leaves the sensor unchanged, though the collections are
                    // still stored.
                    switch (sensor.getSensorType()) {

                        // Current sensors follow the same max-before-average rule as power units,
                        // with the rating as their maximum value.
                        case TYPE_CURRENT:
                            if (powerData.hasAmpPhaseHighestMax()) {
                                sensor.setLastValue(powerData.getAmpPhaseHighestMax());
                            } else if (powerData.hasAmpPhaseHighestAvg()) {
                                sensor.setLastValue(powerData.getAmpPhaseHighestAvg());
                            }
                            if (powerData.hasAmpRating()) {
                                sensor.setMaxValue(powerData.getAmpRating());
                            }
                            break;
                        case TYPE_POWER_CONSUMPTION:
                            // Converted to watts like the collection value, so 0.8 kW becomes 800.
                            float kWAvg = powerData.getKWAvg();
                            if (kWAvg != -1) {
                                sensor.setLastValue(kWAvg * 1000f);
                            }
                            break;
                        case TYPE_TEMPERATURE:
                            // The inlet average is preferred and the exhaust average is used only
                            // when the inlet value is -1; if both are -1 the last value is left as
                            // it was.
                            float inletTempAvg = powerData.getInletTempAvg();
                            if (inletTempAvg != -1) {
                                sensor.setLastValue(inletTempAvg);
                            } else {
                                float exhaustTempAvg = powerData.getExhaustTempAvg();
                                if (exhaustTempAvg != -1) {
                                    sensor.setLastValue(exhaustTempAvg);
                                }
                            }
                            break;
                        case TYPE_HUMIDITY:
                            float humidityAvg = powerData.getHumidityAvg();
                            if (humidityAvg != -1) {
                                sensor.setLastValue(humidityAvg);
                            }
                            break;
                    }
                    break;
            }
            
            // The list is empty when the record had neither kilowatt nor environmental data, and
            // then the database service is not called.
            if (collectionList.size() > 0) {
                this.getDbService().addPollingData(collectionList);
            }

        }
    }

    private void addCoolingData(PXRCoolingData coolingData, EnergyManagedResource resource) {
    
        // Without polling data the resource's last-polled time is left unchanged, as in
        // addPowerData.
        if (coolingData.hasPollingData()) {
            
            // determine time range
            int timeStart = this.getTimeLastPolled(resource);
            int timeStop = this.getTimeStop();
            
            // set time we are going to use as last polled on object for next time
            resource.setTimeLastPolled(timeStop);
            
            // set data into collections
            EnvironmentData environmentData = new EnvironmentData();
            // Return air fills the ambient fields and supply air fills the exhaust fields; return
            // 30 and supply 18 give ambient 30 and exhaust 18.
            float returnAirTemp = coolingData.getReturnAirTemp();
            if (returnAirTemp != -1) {
                environmentData.setAmbientTemp(returnAirTemp);
            }
            float returnAirTempMin = coolingData.getReturnAirTempMin();
            if (returnAirTempMin != -1) {
                environmentData.setAmbientTempMin(returnAirTempMin);
            }
            float returnAirTempMax = coolingData.getReturnAirTempMax();
            if (returnAirTempMax != -1) {
                environmentData.setAmbientTempMax(returnAirTempMax);
            }
            float supplyAirTemp = coolingData.getSupplyAirTemp();
            if (supplyAirTemp != -1) {
                environmentData.setExhaustTemp(supplyAirTemp);
            }
            float supplyAirTempMin = coolingData.getSupplyAirTempMin();
            if (supplyAirTempMin != -1) {
                environmentData.setExhaustTempMin(supplyAirTempMin);
            }
            float supplyAirTempMax = coolingData.getSupplyAirTempMax();
            if (supplyAirTempMax != -1) {
                environmentData.setExhaustTempMax(supplyAirTempMax);
            }
            float humidityPercentage = coolingData.getHumidityPercentage();
            if (humidityPercentage != -1) {
                environmentData.setHumidityPercentage(humidityPercentage);
            }
            float humidityPercentageMax = coolingData.getHumidityPercentageMax();
            if (humidityPercentageMax != -1) {
                environmentData.setHumidityPercentageMax(humidityPercentageMax);
            }
            
            // store collection
            AbstractDataCollection collection = new AbstractDataCollection(resource.getMoid(), timeStart, timeStop);
            collection.addData(environmentData);
            // Exactly one collection is always stored here, even when every reading was -1 and the
            // environment object has no values set.
            this.getDbService().addPollingData(collection);
            
        }
    }

    private int getTimeLastPolled(EnergyManagedResource emr) {

        final String methodName = "getTimeLastPolled";

        // The same stop time that addPowerData and addCoolingData use as the window end serves
        // here as "now".
        int currentTime = this.getTimeStop();
        int timeLastPolled = emr.getTimeLastPolled();
        
        // A value of -1 means no last-polled time is held on the resource, so the repository's
        // most recent collection for this moid is checked.
        if (timeLastPolled == -1) {
            
            // get time last polled from repository
            List<AbstractDataCollection> collectionList = null;
            try {
                collectionList = this.getDbService().getPollingDataMostRecent(emr.getMoid(), null, false);
            } catch (AEMException e) {
                // On failure collectionList stays null, and the five-minute fallback below is
                // used.
                _logger.logp(Level.SEVERE, CLASSNAME, methodName, "AEMException occurred, message=" + e.getMessage());
            }
            // Exactly one collection is needed; zero or several also lead to the fallback of now
            // minus 300 seconds.
            if ((collectionList != null) && (collectionList.size() == 1)) {
                timeLastPolled = collectionList.get(0).getTimeStop();
            } else {
                // if nothing in repository, set to five minutes ago
                timeLastPolled = currentTime - FIVE_MINUTES;
            }
            
        }
        
        // if greater than 1 hour, set to 5 minutes ago
        if ((currentTime - timeLastPolled) > ONE_HOUR) {
            // This caps the window: with now 10000 and last 5000 the gap is 5000, which is over
            // 3600, so the start becomes 9700; with last 7000 the gap is 3000 and the start stays
            // at 7000.
            timeLastPolled = currentTime - FIVE_MINUTES;
        }

        return timeLastPolled;
    }

    private String getLogDateString(int timeInSeconds) {
        if (timeInSeconds != -1) {
            // 1000L forces a long multiplication, because int seconds times 1000 would overflow
            // for current epoch times.
            return new Date(timeInSeconds * 1000L).toString();
        }
        // The unknown marker -1 is logged as the text "-1" rather than as a date.
        return String.valueOf(-1);
    }
    
}
