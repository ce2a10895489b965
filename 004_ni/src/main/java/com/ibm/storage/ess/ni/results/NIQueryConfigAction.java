/*
 * Immutable description of one recommended configuration step for an auxiliary volume: the action,
 * how many times to run it, the volume type and ID, and the requested and allocated capacities.
 * All fields are final and set only in the constructor, and toString exists for display.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

import java.io.Serializable;

public class NIQueryConfigAction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the action names defined here, but the constructor accepts any String, including
	 * null, so callers should compare recommendedAction with equals against these constants.
	 */
	public static final String ACTION_CREATE = "Create";
	public static final String ACTION_EXPAND = "Expand";

	private final String recommendedAction;
	private final int numTimeToRun;
	private final NIAuxVolumeType auxVolType;
	private final NIAuxVolumeID auxVolID;
	private final long requestedCapacity;
	private final long capacityAllocated;

	public NIQueryConfigAction(String recommendedAction, int numTimeToRun, NIAuxVolumeType auxVolType,
			NIAuxVolumeID auxVolID, long requestedCapacity, long capacityAllocated) {
		this.recommendedAction = recommendedAction;
		this.numTimeToRun = numTimeToRun;
		this.auxVolType = auxVolType;
		this.auxVolID = auxVolID;
		this.requestedCapacity = requestedCapacity;
		this.capacityAllocated = capacityAllocated;
	}

	public String getRecommendedAction() {
		return recommendedAction;
	}

	public int getNumTimeToRun() {
		return numTimeToRun;
	}

	public NIAuxVolumeID getAuxVolID() {
		return auxVolID;
	}

	public NIAuxVolumeType getAuxVolType() {
		return auxVolType;
	}

	public long getRequestedCapacity() {
		return requestedCapacity;
	}

	public long getCapacityAllocated() {
		return capacityAllocated;
	}

	/**
	 * Fields are appended in declaration order and null references appear as the text "null"; the
	 * label printed is "NIConfigAction", not the class name.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("NIConfigAction(");
		buffer.append("recommendedAction = ").append(recommendedAction).append(", ");
		buffer.append("numTimeToRun = ").append(numTimeToRun).append(", ");
		buffer.append("auxVolType = ").append(auxVolType).append(", ");
		buffer.append("auxVolID = ").append(auxVolID).append(", ");
		buffer.append("requestedCapacity = ").append(requestedCapacity).append(", ");
		buffer.append("capacityAllocated = ").append(capacityAllocated).append(")");
		return buffer.toString();
	}

}
