package com.ibm.aem.vendor.powerxpert.devicediscovery;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRConnection;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDatabase;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDatabaseException;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDeviceAttribute;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRNode;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRTree;
import com.ibm.aem.vendor.powerxpert.util.PXRProperties;
import com.ibm.aem.vendor.powerxpert.util.PXRResourceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The resources of one PowerXpert reporting database (one access URL), made from its power and
 * cooling distribution trees, with the PowerXpert id of each stored resource by moid.
 *
 * In the power tree a node whose name starts with a UPS or PDU prefix is a UPS or a PDU; in the
 * cooling tree a node whose name starts with a CRAC prefix is a cooling unit (the name is the
 * device name when useDeviceName is set and the database names a device). A device gets one
 * resource per side of its attributes. The nodes below a device that are not devices themselves
 * become its sensors, one per kind of reading among their attributes (current, power,
 * temperature, humidity). Resources not yet in the database service are stored there.
 *
 * Polling is active for a stored resource when its node is in the trees and has attributes on
 * its side. The cache is loaded once and again when it is older than the PowerXpert update
 * interval.
 */
public class PXRResourceCache {

    private static final String CLASSNAME = PXRResourceCache.class.getName();
    private static final Logger _logger = Logger.getLogger("com.ibm.aem.vendor.powerxpert");

    private static final String ACCESSTYPE = "Appliance";
    private static final String ACCESSCLASS = "com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint";

    private static final int ROOT_FOLDER_NOT_FOUND = 6;

    /**
     * One cache per access URL, kept for the life of the class. Access to the map is synchronized
     * on the map itself.
     */
    private static Map<String,PXRResourceCache> _accessUrlToCache = new HashMap<String,PXRResourceCache>();

    private String _accessUrl;

    // time of the last load in milliseconds, 0 if never loaded
    private long _timeLoaded = 0;

    /**
     * Replaced whole at the end of a load, so a failed or skipped load keeps the previous mapping.
     */
    private Map<Long,PXRResourceId> _moidToResourceId = new HashMap<Long,PXRResourceId>();

    private PXRResourceCache(String accessUrl) {
        _accessUrl = accessUrl;
    }

    /**
     * Return the resource cache of an accessUrl, created on first request.
     */
    public static PXRResourceCache getResourceCache(String accessUrl) {
        // Lookup and creation happen under one lock, so concurrent callers with the same URL share
        // a single cache.
        synchronized (_accessUrlToCache) {
            PXRResourceCache cache = _accessUrlToCache.get(accessUrl);
            if (cache == null) {
                cache = new PXRResourceCache(accessUrl);
                _accessUrlToCache.put(accessUrl, cache);
            }
            return cache;
        }
    }

    /**
     * Loads the cache from the database unless it was loaded within the update interval.
     */
    public synchronized void initCache(PXRDatabase database, PXRConnection connection) throws PXRDatabaseException {
        final String methodName = "initCache";

        long now = System.currentTimeMillis();
        // Until the first complete load, _timeLoaded is 0 and every call loads. Afterwards a call
        // within the interval is a no-op.
        if (_timeLoaded != 0 && (now - _timeLoaded) < PXRDatabase.PXR_UPDATE_INTERVAL_IN_MILLISECONDS) {
            return;
        }

        AemDBServiceI dbService = DeviceDiscoveryActivator.getAemDBService(true);
        // Returns without touching _timeLoaded, so the next call tries again. The previous mapping
        // stays in use.
        if (dbService == null) {
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, "AEM DB service not available, accessUrl=" + _accessUrl);
            return;
        }

        // resources made from the trees, and the PowerXpert id of each resource and sensor by uniqueId
        List<SensorNode> resources = new ArrayList<SensorNode>();
        Map<String,PXRResourceId> uniqueIdToResourceId = new HashMap<String,PXRResourceId>();

        // Power devices are made before cooling devices. A tree whose root folder is missing is
        // skipped. Any other database error propagates, leaves _timeLoaded unchanged, and makes
        // the next call retry.
        PXRTree powerTree = getTree(database, connection, true);
        if (powerTree != null) {
            addResources(powerTree.getRootNode(), null, true, resources, uniqueIdToResourceId);
        }
        PXRTree coolingTree = getTree(database, connection, false);
        if (coolingTree != null) {
            addResources(coolingTree.getRootNode(), null, false, resources, uniqueIdToResourceId);
        }

        Map<Long,PXRResourceId> moidToResourceId = new HashMap<Long,PXRResourceId>();
        // Each resource is stored on its own. An AEMException is logged, and that resource gets no
        // moid entry, so polling is inactive for it.
        for (SensorNode resource : resources) {
            try {
                SensorNode stored = getStoredResource(dbService, resource);
                if (stored == null) {
                    dbService.setResourceData(resource);
                    stored = resource;
                }
                else if (addNewSensors(stored, resource)) {
                    dbService.setResourceData(stored);
                }

                // Moids are taken from the stored resource and its sensors, matched to the ids
                // through the uniqueIds built from the trees.
                addMoid(stored, uniqueIdToResourceId, moidToResourceId);
                for (PhysicalSensor sensor : stored.getSensors()) {
                    addMoid(sensor, uniqueIdToResourceId, moidToResourceId);
                }
            }
            catch (AEMException e) {
                _logger.logp(Level.SEVERE, CLASSNAME, methodName, "AEMException occurred storing " + resource.getName()
                        + ", message=" + e.getMessage());
            }
        }

        // Resources that are no longer in the trees drop out of the mapping, so
        // isPollingActiveForResource returns false for them.
        _moidToResourceId = moidToResourceId;
        // The start time of the load is recorded, so the interval counts from when the trees were
        // read.
        _timeLoaded = now;

        if (_logger.isLoggable(Level.FINE)) {
            _logger.logp(Level.FINE, CLASSNAME, methodName, "Resource cache loaded, accessUrl=" + _accessUrl
                    + " resources=" + resources.size() + " resource ids=" + moidToResourceId.size());
        }
    }

    /**
     * @return true if the stored resource with this moid is in the hierarchy and has data to poll
     */
    public synchronized boolean isPollingActiveForResource(long moid) {
        PXRResourceId resourceId = _moidToResourceId.get(Long.valueOf(moid));
        return resourceId != null && resourceId.isPollingActive();
    }

    /**
     * @return the tree, or null if its root folder is not in the hierarchy
     */
    private PXRTree getTree(PXRDatabase database, PXRConnection connection, boolean power) throws PXRDatabaseException {
        try {
            if (power) {
                return database.getPowerDistributionTree(connection);
            }
            return database.getCoolingDistributionTree(connection);
        }
        catch (PXRDatabaseException pdbe) {
            // A missing root folder only means the tree is absent. Every other return code aborts
            // the load.
            if (pdbe.getReturnCode() == ROOT_FOLDER_NOT_FOUND) {
                _logger.logp(Level.WARNING, CLASSNAME, "getTree", (power ? "Power" : "Cooling")
                        + " root folder not found, accessUrl=" + _accessUrl);
                return null;
            }
            throw pdbe;
        }
    }

    /**
     * Makes the resources of the nodes below a node.
     *
     * @param devices the resources of the device the node belongs to, by side; null outside a device
     */
    private void addResources(PXRNode node, Map<String,SensorNode> devices, boolean power, List<SensorNode> resources,
            Map<String,PXRResourceId> uniqueIdToResourceId) {

        // Depth-first over all children. A device below another device takes the nodes under it
        // for itself.
        for (PXRNode child : node.getChildren()) {
            String name = getResourceName(child);
            EnergyManagedResource.ResourceType type = getDeviceType(name, power);

            if (type != null) {
                // Insertion order keeps the first side first, and addSensors falls back to that
                // side's device.
                Map<String,SensorNode> childDevices = new LinkedHashMap<String,SensorNode>();
                for (String side : getSides(child)) {
                    SensorNode device = createDevice(type, child, name, side);
                    // Power devices are polled as AC power out data, and cooling units as
                    // environment data.
                    uniqueIdToResourceId.put(device.getUniqueID(), createResourceId(child, side,
                            power ? AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT : AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA));
                    childDevices.put(side, device);
                    resources.add(device);
                }
                addResources(child, childDevices, power, resources, uniqueIdToResourceId);
            }
            else {
                // Non-device nodes above any device yield no sensors, but the walk still descends
                // through them.
                if (devices != null) {
                    addSensors(child, devices, uniqueIdToResourceId);
                }
                // The enclosing device's map is passed on, so nodes at any depth below a device
                // become its sensors.
                addResources(child, devices, power, resources, uniqueIdToResourceId);
            }
        }
    }

    private void addSensors(PXRNode node, Map<String,SensorNode> devices, Map<String,PXRResourceId> uniqueIdToResourceId) {
        for (String side : getSides(node)) {
            SensorNode device = devices.get(side);
            // getSides always returns at least one side, so devices is never empty and the
            // fallback always finds a device.
            if (device == null) {
                device = devices.values().iterator().next();
            }

            // one sensor per kind of reading, named after the first attribute of that kind
            Map<PhysicalSensor.SensorType,String> sensorTypes = new LinkedHashMap<PhysicalSensor.SensorType,String>();
            for (PXRDeviceAttribute attribute : node.getAttributes()) {
                PhysicalSensor.SensorType sensorType = getSensorType(attribute.getReportingUnits());
                // Only attributes on this side count. The first attribute of each kind names the
                // sensor, and units not mapped to a kind are ignored.
                if (attribute.getSide().equals(side) && sensorType != null && !sensorTypes.containsKey(sensorType)) {
                    sensorTypes.put(sensorType, attribute.getName());
                }
            }

            for (Map.Entry<PhysicalSensor.SensorType,String> entry : sensorTypes.entrySet()) {
                PhysicalSensor sensor = new PhysicalSensor();
                sensor.setSensorType(entry.getKey());
                sensor.setName(node.getName() + " " + entry.getValue());
                sensor.setDescription(node.getPath());
                // Indexes are 1-based and continue after the device's existing sensors.
                sensor.setIndex((short)(device.getSensors().length + 1));
                // Built from the node id and side like a device uniqueId, so the sensors of one
                // node and side share it and differ only by type.
                sensor.setUniqueID(PXRResourceId.buildUniqueId(_accessUrl, node.getId(), side));
                device.addSensor(sensor);

                // Temperature and humidity are polled as environment data, current and power as AC
                // power out data.
                boolean environment = (entry.getKey() == PhysicalSensor.SensorType.TYPE_TEMPERATURE
                        || entry.getKey() == PhysicalSensor.SensorType.TYPE_HUMIDITY);
                uniqueIdToResourceId.put(sensor.getUniqueID(), createResourceId(node, side,
                        environment ? AbstractData.AbstractDataType.TYPE_ENVIRONMENT_DATA : AbstractData.AbstractDataType.TYPE_AC_POWER_DATA_OUT));
            }
        }
    }

    private SensorNode createDevice(EnergyManagedResource.ResourceType type, PXRNode node, String name, String side) {
        SensorNode device = null;
        switch (type) {
            case UPS:
                device = new UPS();
                break;
            case IPDU:
                device = new IPDU();
                break;
            default:
                device = new CoolingUnit();
                break;
        }

        // For example, node "UPS-1" with side "A" gives "UPS-1 (A)". An empty side gives the plain
        // name.
        device.setName(side.length() > 0 ? name + " (" + side + ")" : name);
        device.setDescription(node.getPath());
        device.setUniqueID(PXRResourceId.buildUniqueId(_accessUrl, node.getId(), side));
        device.setAccessURL(_accessUrl);
        device.setAccessClass(ACCESSCLASS);
        device.setAccessType(ACCESSTYPE);
        device.setAccessState("Unlocked");
        device.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);

        for (PXRDeviceAttribute attribute : node.getAttributes()) {
            // The model comes from the first attribute whose device has a non-empty model.
            // Otherwise it is left unset.
            if (attribute.getDevice() != null && attribute.getDevice().getModel().length() > 0) {
                device.setModel(attribute.getDevice().getModel());
                break;
            }
        }

        ResourceCapabilities capabilities = new ResourceCapabilities(device.getMoid());
        // Every device type except a cooling unit is marked power-metering capable.
        capabilities.setPowerMeteringCapable(type != EnergyManagedResource.ResourceType.COOLING_UNIT);
        capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
        device.setResourceCapabilities(capabilities);

        return device;
    }

    private PXRResourceId createResourceId(PXRNode node, String side, AbstractData.AbstractDataType pollingType) {
        PXRResourceId resourceId = new PXRResourceId();
        resourceId.setAccessUrl(_accessUrl);
        resourceId.setHierarchyId(node.getId());
        resourceId.setSide(side);
        resourceId.setHierarchyPath(node.getPath());
        resourceId.setPollingType(pollingType);

        // Polling is active only when the node has an attribute on this side. A node with no
        // attributes gets the empty side and stays inactive.
        boolean hasAttributes = false;
        for (PXRDeviceAttribute attribute : node.getAttributes()) {
            if (attribute.getSide().equals(side)) {
                hasAttributes = true;
            }
        }
        resourceId.setPollingActive(hasAttributes);

        return resourceId;
    }

    /**
     * @return the device name when it is to be used and the database names one, else the node name
     */
    private static String getResourceName(PXRNode node) {
        // With device names on, the first non-empty device name among the attributes wins.
        if (PXRProperties.useDeviceName()) {
            for (PXRDeviceAttribute attribute : node.getAttributes()) {
                if (attribute.getDevice() != null && attribute.getDevice().getName().length() > 0) {
                    return attribute.getDevice().getName();
                }
            }
        }
        return node.getName();
    }

    /**
     * @return the device type the name's prefix gives, or null if the node is no device
     */
    private static EnergyManagedResource.ResourceType getDeviceType(String name, boolean power) {
        if (power) {
            // UPS prefixes are checked before PDU prefixes, so a name matching both is a UPS.
            if (startsWithAny(name, PXRProperties.getUpsDevicePrefixes())) {
                return EnergyManagedResource.ResourceType.UPS;
            }
            if (startsWithAny(name, PXRProperties.getPduDevicePrefixes())) {
                return EnergyManagedResource.ResourceType.IPDU;
            }
        }
        else if (startsWithAny(name, PXRProperties.getCracDevicePrefixes())) {
            return EnergyManagedResource.ResourceType.COOLING_UNIT;
        }
        return null;
    }

    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            // The match is case-sensitive, and an empty prefix matches every name.
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the sides of the node's attributes in order of appearance; one empty side if none
     */
    private static List<String> getSides(PXRNode node) {
        List<String> sides = new ArrayList<String>();
        for (PXRDeviceAttribute attribute : node.getAttributes()) {
            if (!sides.contains(attribute.getSide())) {
                sides.add(attribute.getSide());
            }
        }
        // A node without attributes still yields one resource or sensor set, under the empty side.
        if (sides.isEmpty()) {
            sides.add("");
        }
        return sides;
    }

    private static PhysicalSensor.SensorType getSensorType(String reportingUnits) {
        // Units match case-insensitively. Unmatched units give null and no sensor.
        if (reportingUnits.equalsIgnoreCase(PXRDatabase.REPORTING_UNITS_AMPERES)) {
            return PhysicalSensor.SensorType.TYPE_CURRENT;
        }
        if (reportingUnits.equalsIgnoreCase(PXRDatabase.REPORTING_UNITS_KILOWATTS)
                || reportingUnits.equalsIgnoreCase(PXRDatabase.REPORTING_UNITS_WATTS)) {
            return PhysicalSensor.SensorType.TYPE_POWER_CONSUMPTION;
        }
        if (reportingUnits.equalsIgnoreCase(PXRDatabase.REPORTING_UNITS_DEGREES_CELSIUS)
                || reportingUnits.equalsIgnoreCase(PXRDatabase.REPORTING_UNITS_DEGREES_FAHRENHEIT)) {
            return PhysicalSensor.SensorType.TYPE_TEMPERATURE;
        }
        if (reportingUnits.equalsIgnoreCase(PXRDatabase.REPORTING_UNITS_RELATIVE_HUMIDITY)) {
            return PhysicalSensor.SensorType.TYPE_HUMIDITY;
        }
        return null;
    }

    /**
     * @return the stored resource of the same type with the same uniqueId, or null
     */
    private static SensorNode getStoredResource(AemDBServiceI dbService, SensorNode resource) {
        // All stored resources of the type are fetched for every resource looked up.
        List<EnergyManagedResource> storedResources = dbService.getAllResourceData(resource.getType());
        if (storedResources != null) {
            for (EnergyManagedResource stored : storedResources) {
                // Matched by uniqueId within the resource's type only.
                if (resource.getUniqueID().equals(stored.getUniqueID())) {
                    return (SensorNode)stored;
                }
            }
        }
        return null;
    }

    /**
     * Adds to the stored resource the sensors it does not have yet.
     *
     * @return true if a sensor was added
     */
    private static boolean addNewSensors(SensorNode stored, SensorNode resource) {
        boolean added = false;
        for (PhysicalSensor sensor : resource.getSensors()) {
            boolean found = false;
            for (PhysicalSensor storedSensor : stored.getSensors()) {
                // A sensor counts as present only when both uniqueId and type match, since the
                // sensors of one node and side share a uniqueId.
                if (sensor.getUniqueID().equals(storedSensor.getUniqueID()) && sensor.getSensorType() == storedSensor.getSensorType()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // New sensors are renumbered to follow the stored ones, keeping indexes 1-based
                // and without gaps.
                sensor.setIndex((short)(stored.getSensors().length + 1));
                stored.addSensor(sensor);
                added = true;
            }
        }
        return added;
    }

    private static void addMoid(EnergyManagedResource resource, Map<String,PXRResourceId> uniqueIdToResourceId,
            Map<Long,PXRResourceId> moidToResourceId) {
        PXRResourceId resourceId = uniqueIdToResourceId.get(resource.getUniqueID());
        // A resource whose uniqueId has no id gets no entry, so polling reads as inactive for it.
        if (resourceId != null) {
            moidToResourceId.put(Long.valueOf(resource.getMoid()), resourceId);
        }
    }
}
