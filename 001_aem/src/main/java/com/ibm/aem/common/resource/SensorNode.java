/*
 * An access point holding a list of physical sensors, which are also its children. Adds remove
 * duplicates by identity or by matching resource, and reads return snapshot arrays.
 */
package com.ibm.aem.common.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * An access point that carries physical sensors.
 */
public abstract class SensorNode extends AccessPoint {

	private static final long serialVersionUID = 1L;

	private final List<PhysicalSensor> sensors = new ArrayList<PhysicalSensor>();

	protected SensorNode(ResourceType type) {
		super(type);
	}

	public synchronized void addSensor(PhysicalSensor sensor) {
		addOrReplace(sensors, sensor);
	}

	public synchronized void removeSensor(PhysicalSensor sensor) {
		// List.remove uses equals, which these classes do not override, so only the very same
		// object is removed; an equal-looking sensor from a later discovery stays in the list.
		sensors.remove(sensor);
	}

	public synchronized PhysicalSensor[] getSensors() {
		return sensors.toArray(new PhysicalSensor[sensors.size()]);
	}

	public EnergyManagedResource[] getChildren() {
		return getSensors();
	}
}
