package com.ibm.aem.common.resource;

/**
 * A power unit (PDU or UPS) with its amperage capacity and use.
 */
public abstract class PowerUnit extends CommAgent {

	private static final long serialVersionUID = 1L;

	/**
	 * Capacity is whole amperes, while use is fractional.
	 */
	private int amperageCapacity = 0;
	private float amperageUsed = 0;

	protected PowerUnit(ResourceType type) {
		super(type);
	}

	/**
	 * @return the communication state stored as the given short; unknown values give
	 *         COMM_STATE_UNKNOWN
	 */
	public static CommunicationState convertToCommunicationState(short value) {
		// Any value outside 0 to 4, such as 7, gives COMM_STATE_UNKNOWN instead of throwing.
		for (CommunicationState state : CommunicationState.values()) {
			if (state.getShort() == value) {
				return state;
			}
		}
		return CommunicationState.COMM_STATE_UNKNOWN;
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
}
