/*
 * A PDU resource that holds outlet groups in addition to what its parent classes hold, plus a
 * buffer tag read at polling. getChildren merges the inherited children with the outlet groups
 * into one array.
 */
package com.ibm.aem.common.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A power distribution unit with its outlet groups and sensors.
 */
public class IPDU extends PowerUnit {

	private static final long serialVersionUID = 1L;

	private final List<PowerUnitOutletGroup> outletGroups = new ArrayList<PowerUnitOutletGroup>();
	private int bufferTag = 0;

	public IPDU() {
		super(ResourceType.IPDU);
	}

	public synchronized void addOutletGroup(PowerUnitOutletGroup outletGroup) {
		// addOrReplace keeps one entry per group: a group matching by class, unique ID, serial,
		// index and name replaces the old one and takes its moid if it has none.
		addOrReplace(outletGroups, outletGroup);
	}

	public synchronized PowerUnitOutletGroup[] getOutletGroups() {
		return outletGroups.toArray(new PowerUnitOutletGroup[outletGroups.size()]);
	}

	/**
	 * @return the device's data-buffer position read at the last poll
	 */
	public int getBufferTag() {
		return bufferTag;
	}

	public void setBufferTag(int bufferTag) {
		this.bufferTag = bufferTag;
	}

	public EnergyManagedResource[] getChildren() {
		List<EnergyManagedResource> children = new ArrayList<EnergyManagedResource>();
		// Inherited children come first, sensors then sensor nodes, with outlet groups after them.
		// Each source returns its own snapshot, and each snapshot is taken in a separate locked
		// call.
		for (EnergyManagedResource child : super.getChildren()) {
			children.add(child);
		}
		for (EnergyManagedResource child : getOutletGroups()) {
			children.add(child);
		}
		return children.toArray(new EnergyManagedResource[children.size()]);
	}
}
