package com.ibm.aem.common.resource;

/**
 * A sensor node that meters power or environment, usually behind a comm agent or a gateway.
 */
public class MeteringUnit extends SensorNode {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 when the unit is not behind a comm agent.
	 */
	private long commAgentMoid = 0;
	/**
	 * False unless set.
	 */
	private boolean displayPollingData = false;

	public MeteringUnit() {
		super(ResourceType.METERING_UNIT);
	}

	/**
	 * @return moid of the comm agent this unit is reached through (0 if none)
	 */
	public long getCommAgentMoid() {
		return commAgentMoid;
	}

	public void setCommAgentMoid(long commAgentMoid) {
		this.commAgentMoid = commAgentMoid;
	}

	public boolean isDisplayPollingData() {
		return displayPollingData;
	}

	public void setDisplayPollingData(boolean displayPollingData) {
		this.displayPollingData = displayPollingData;
	}
}
