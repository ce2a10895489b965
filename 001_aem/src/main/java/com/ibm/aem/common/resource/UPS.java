/*
 * A UPS resource that adds battery figures and power capacity values to the power unit's amperage,
 * sensor and sensor-node data. Every field here is a plain value with a getter and setter, and
 * each starts at 0.
 */
package com.ibm.aem.common.resource;

/**
 * An uninterruptible power supply with its battery state.
 */
public class UPS extends PowerUnit {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 is both the starting value and a possible reading, so a fresh object looks the same as one
	 * that reported 0.
	 */
	private float batteryLifePercent = 0;
	private float batteryTemp = 0;
	private long batteryTime = 0;
	private float totalPowerCapacity = 0;
	/**
	 * Stored as given with no range check, so a value outside 0 to 100 is kept as is.
	 */
	private float remainingPowerCapacityPercent = 0;

	public UPS() {
		super(ResourceType.UPS);
	}

	public float getBatteryLifePercent() {
		return batteryLifePercent;
	}

	public void setBatteryLifePercent(float batteryLifePercent) {
		this.batteryLifePercent = batteryLifePercent;
	}

	public float getBatteryTemp() {
		return batteryTemp;
	}

	public void setBatteryTemp(float batteryTemp) {
		this.batteryTemp = batteryTemp;
	}

	/**
	 * @return battery run time left, in minutes
	 */
	public long getBatteryTime() {
		return batteryTime;
	}

	public void setBatteryTime(long batteryTime) {
		this.batteryTime = batteryTime;
	}

	public float getTotalPowerCapacity() {
		return totalPowerCapacity;
	}

	public void setTotalPowerCapacity(float totalPowerCapacity) {
		this.totalPowerCapacity = totalPowerCapacity;
	}

	public float getRemainingPowerCapacityPercent() {
		return remainingPowerCapacityPercent;
	}

	public void setRemainingPowerCapacityPercent(float remainingPowerCapacityPercent) {
		this.remainingPowerCapacityPercent = remainingPowerCapacityPercent;
	}
}
