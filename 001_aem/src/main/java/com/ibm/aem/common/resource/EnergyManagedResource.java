package com.ibm.aem.common.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every resource the energy-management server keeps: devices, their sensor nodes,
 * sensors, outlets and outlet groups. A resource gets its moid when it is first stored through
 * the database service; until then the moid is 0.
 */
public abstract class EnergyManagedResource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kind of a resource. Each kind knows the resource type name the management server's
	 * resource model uses for it.
	 */
	public enum ResourceType {
		GATEWAY("Gateway"),
		/**
		 * COMM_AGENT, IPDU and UPS share "PowerUnit", so this name alone does not tell them apart;
		 * use getType.
		 */
		COMM_AGENT("PowerUnit"),
		IPDU("PowerUnit"),
		UPS("PowerUnit"),
		METERING_UNIT("MeteringUnit"),
		COOLING_UNIT("CoolingUnit"),
		SWITCH_DEVICE("Switch"),
		STORAGE_DEVICE("StorageSubsystem"),
		SENSOR("Sensor"),
		OUTLET_GROUP("PowerUnitOutletGroup"),
		OUTLET("PowerUnitOutlet");

		private final String usmiType;

		private ResourceType(String usmiType) {
			this.usmiType = usmiType;
		}

		/**
		 * @return the management server's resource type name for this kind
		 */
		public String getUSMItype() {
			return usmiType;
		}
	}

	private final ResourceType type;
	/**
	 * 0 means not yet stored.
	 */
	private long moid = 0;
	private String name = null;
	private String description = null;
	private String uniqueID = null;
	private short index = 0;
	private String serial = null;
	private String machineType = null;
	private String model = null;
	private String manufacturer = null;
	/**
	 * Starts as "" rather than null.
	 */
	private String softwareVersion = "";
	private String URL = null;
	private String SNMPOid = null;
	/**
	 * timeLastPolled and timeLastReset start at -1 and timeLastRefreshed at 0; code reading them
	 * must allow for these start values.
	 */
	private int timeLastPolled = -1;
	private int timeLastRefreshed = 0;
	private int timeLastReset = -1;
	private boolean pollingActive = true;
	/**
	 * Final, so getPowerFactor returns 1.0 for every resource.
	 */
	private final float powerFactor = 1.0f;
	/**
	 * Starts with moid 0 and follows setMoid.
	 */
	private ResourceCapabilities resourceCapabilities = new ResourceCapabilities(0);
	private final List<ImageReference> imageReferences = new ArrayList<ImageReference>();

	protected EnergyManagedResource(ResourceType type) {
		this.type = type;
	}

	public ResourceType getType() {
		return type;
	}

	public long getMoid() {
		return moid;
	}

	/**
	 * Sets the moid; capabilities created before the resource had one follow it.
	 */
	public void setMoid(long moid) {
		this.moid = moid;
		// setResourceCapabilities may have set null.
		if (resourceCapabilities != null) {
			// Capabilities set later through setResourceCapabilities keep their own moid until the
			// next setMoid.
			resourceCapabilities.setMoid(moid);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public short getIndex() {
		return index;
	}

	public void setIndex(short index) {
		this.index = index;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getMachineType() {
		return machineType;
	}

	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getSNMPOid() {
		return SNMPOid;
	}

	public void setSNMPOid(String SNMPOid) {
		this.SNMPOid = SNMPOid;
	}

	/**
	 * @return epoch seconds of the last poll
	 */
	public int getTimeLastPolled() {
		return timeLastPolled;
	}

	public void setTimeLastPolled(int timeLastPolled) {
		this.timeLastPolled = timeLastPolled;
	}

	public int getTimeLastRefreshed() {
		return timeLastRefreshed;
	}

	public void setTimeLastRefreshed(int timeLastRefreshed) {
		this.timeLastRefreshed = timeLastRefreshed;
	}

	public int getTimeLastReset() {
		return timeLastReset;
	}

	public void setTimeLastReset(int timeLastReset) {
		this.timeLastReset = timeLastReset;
	}

	public boolean isPollingActive() {
		return pollingActive;
	}

	public void setPollingActive(boolean pollingActive) {
		this.pollingActive = pollingActive;
	}

	/**
	 * @return the power factor used to turn measured current into power (1.0 unless configured)
	 */
	public float getPowerFactor() {
		return powerFactor;
	}

	public ResourceCapabilities getResourceCapabilities() {
		return resourceCapabilities;
	}

	public void setResourceCapabilities(ResourceCapabilities resourceCapabilities) {
		this.resourceCapabilities = resourceCapabilities;
	}

	public synchronized void addImageReference(ImageReference imageReference) {
		imageReferences.add(imageReference);
	}

	/**
	 * Returns a new array on each call.
	 */
	public synchronized ImageReference[] getImageReferences() {
		return imageReferences.toArray(new ImageReference[imageReferences.size()]);
	}

	/**
	 * @return the resources directly below this one (sensors, sensor nodes, outlet groups,
	 *         outlets, gateway resources); none by default
	 */
	public EnergyManagedResource[] getChildren() {
		return new EnergyManagedResource[0];
	}

	/**
	 * @return true if the other resource stands for the same part of a device: same class, unique
	 *         ID, serial, index and name
	 */
	public boolean isSameResource(EnergyManagedResource other) {
		// Classes must match exactly, so a subclass instance never matches its base class. Two
		// null fields count as equal. Moid and description are not compared, so a stored resource
		// and a freshly discovered copy can match.
		return other != null && other.getClass() == getClass() && equal(uniqueID, other.uniqueID) && equal(serial, other.serial)
				&& index == other.index && equal(name, other.name);
	}

	private static boolean equal(Object a, Object b) {
		return (a == null) ? b == null : a.equals(b);
	}

	/**
	 * Adds a child resource to a list. A child that stands for the same part as one already in
	 * the list replaces it and takes over its moid, so repeated discovery of a device does not
	 * add its parts twice.
	 */
	protected static <T extends EnergyManagedResource> void addOrReplace(List<T> list, T child) {
		for (int i = 0; i < list.size(); i++) {
			T old = list.get(i);
			// The same instance is already listed, so nothing changes.
			if (old == child) {
				return;
			}
			if (old.isSameResource(child)) {
				// A child that already has a moid keeps it. For example, if the old entry has moid
				// 42 and the new child has 0, the child gets 42 and takes the old entry's slot,
				// keeping list order.
				if (child.getMoid() == 0) {
					child.setMoid(old.getMoid());
				}
				list.set(i, child);
				return;
			}
		}
		// No match, so the child is appended at the end.
		list.add(child);
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + type + ", moid=" + moid + ", name=" + name + ", uniqueID=" + uniqueID
				+ ", index=" + index + ", SNMPOid=" + SNMPOid + "]";
	}
}
