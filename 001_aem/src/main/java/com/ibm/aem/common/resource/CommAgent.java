package com.ibm.aem.common.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A device that answers for sensor nodes behind it (for example a panel gateway with its
 * metering units), and may carry sensors of its own.
 */
public class CommAgent extends SensorNode {

	private static final long serialVersionUID = 1L;

	private final List<SensorNode> sensorNodes = new ArrayList<SensorNode>();

	public CommAgent() {
		super(ResourceType.COMM_AGENT);
	}

	protected CommAgent(ResourceType type) {
		super(type);
	}

	public synchronized void addSensorNode(SensorNode sensorNode) {
		// A node that isSameResource with one already listed takes its place and its moid.
		addOrReplace(sensorNodes, sensorNode);
	}

	public synchronized SensorNode[] getSensorNodes() {
		return sensorNodes.toArray(new SensorNode[sensorNodes.size()]);
	}

	/**
	 * Own sensors come first, then sensor nodes. Only direct children are returned; the nodes' own
	 * sensors are not. Each getter takes the lock separately.
	 */
	public EnergyManagedResource[] getChildren() {
		List<EnergyManagedResource> children = new ArrayList<EnergyManagedResource>();
		for (EnergyManagedResource child : super.getChildren()) {
			children.add(child);
		}
		for (EnergyManagedResource child : getSensorNodes()) {
			children.add(child);
		}
		return children.toArray(new EnergyManagedResource[children.size()]);
	}
}
