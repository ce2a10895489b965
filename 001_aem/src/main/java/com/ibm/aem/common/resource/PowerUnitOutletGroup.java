/*
 * An outlet group resource holding its outlets, an amperage capacity and use, and a voltage; its
 * outlets are its children. Ordering compares only the index, so two groups with the same index
 * compare as 0 even when their names differ.
 */
package com.ibm.aem.common.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of outlets of a PDU sharing one breaker. Groups sort by index.
 */
public class PowerUnitOutletGroup extends EnergyManagedResource implements Comparable<PowerUnitOutletGroup> {

	private static final long serialVersionUID = 1L;

	private final List<PowerUnitOutlet> outlets = new ArrayList<PowerUnitOutlet>();
	private int amperageCapacity = 0;
	private float amperageUsed = 0;
	private float voltage = -1;

	public PowerUnitOutletGroup() {
		super(ResourceType.OUTLET_GROUP);
	}

	public synchronized void addOutlet(PowerUnitOutlet outlet) {
		// An outlet that matches a stored one by class, unique ID, serial, index and name replaces
		// it and inherits its moid if it has none. Adding the same object twice leaves the list
		// unchanged.
		addOrReplace(outlets, outlet);
	}

	public synchronized PowerUnitOutlet[] getOutlets() {
		return outlets.toArray(new PowerUnitOutlet[outlets.size()]);
	}

	public int getAmperageCapacity() {
		return amperageCapacity;
	}

	public void setAmperageCapacity(int amperageCapacity) {
		this.amperageCapacity = amperageCapacity;
	}

	public float getAmperageUsed() {
		return amperageUsed;
	}

	public void setAmperageUsed(float amperageUsed) {
		this.amperageUsed = amperageUsed;
	}

	/**
	 * @return the voltage of the group's line; -1 while none is configured
	 */
	public float getVoltage() {
		return voltage;
	}

	public EnergyManagedResource[] getChildren() {
		return getOutlets();
	}

	public int compareTo(PowerUnitOutletGroup other) {
		// Example: indices 2 and 5 give -1, indices 5 and 2 give 1, and indices 3 and 3 give 0.
		if (getIndex() == other.getIndex()) {
			return 0;
		}
		return getIndex() < other.getIndex() ? -1 : 1;
	}
}
