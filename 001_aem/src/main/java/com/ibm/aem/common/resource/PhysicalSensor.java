package com.ibm.aem.common.resource;

import com.ibm.aem.common.dbservice.GlobalSettingsAccess;

/**
 * A single sensor of a sensor node. Sensors sort by index, and sensors with the same index by
 * sensor type (temperature before humidity).
 */
public class PhysicalSensor extends EnergyManagedResource implements Comparable<PhysicalSensor> {

	private static final long serialVersionUID = 1L;

	/**
	 * What a sensor measures.
	 */
	public enum SensorType {
		TYPE_TEMPERATURE,
		TYPE_HUMIDITY,
		TYPE_DEW_POINT,
		TYPE_CURRENT,
		TYPE_VOLTAGE,
		TYPE_POWER_CONSUMPTION,
		TYPE_POWER_PRODUCTION
	}

	private SensorType sensorType = null;
	private long sensorNodeMoid = 0;
	private float lastValue = 0;
	private int maxValue = 0;
	/**
	 * 0 until set by the poller.
	 */
	private int staleCount = 0;
	private int voltage = 0;

	public PhysicalSensor() {
		super(ResourceType.SENSOR);
	}

	public SensorType getSensorType() {
		return sensorType;
	}

	public void setSensorType(SensorType sensorType) {
		this.sensorType = sensorType;
	}

	/**
	 * @return moid of the sensor node carrying this sensor
	 */
	public long getSensorNodeMoid() {
		return sensorNodeMoid;
	}

	public void setSensorNodeMoid(long sensorNodeMoid) {
		this.sensorNodeMoid = sensorNodeMoid;
	}

	public float getLastValue() {
		return lastValue;
	}

	public void setLastValue(float lastValue) {
		this.lastValue = lastValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * @return number of polls in a row that found no new reading
	 */
	public int getStaleCount() {
		return staleCount;
	}

	public void setStaleCount(int staleCount) {
		this.staleCount = staleCount;
	}

	/**
	 * @return the voltage of the line this sensor measures; the global voltage setting while none
	 *         was set
	 */
	public int getVoltage() {
		// A voltage of 0 or less falls back to the global setting. Any fraction in that setting is
		// dropped by the int cast.
		if (voltage > 0) {
			return voltage;
		}
		return (int) GlobalSettingsAccess.getInstance().getVoltage();
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public boolean isSameResource(EnergyManagedResource other) {
		// The cast cannot fail: super.isSameResource already required the same class. Sensors of
		// different types on the same index are different resources.
		return super.isSameResource(other) && ((PhysicalSensor) other).sensorType == sensorType;
	}

	public int compareTo(PhysicalSensor other) {
		if (getIndex() != other.getIndex()) {
			// Compared rather than subtracted.
			return getIndex() < other.getIndex() ? -1 : 1;
		}
		// A sensor without a type sorts before any typed sensor. Enum order decides the sort, so
		// reordering SensorType changes sort order. Ordinals are small, so the subtraction cannot
		// overflow.
		int thisType = (sensorType == null) ? -1 : sensorType.ordinal();
		int otherType = (other.sensorType == null) ? -1 : other.sensorType.ordinal();
		return thisType - otherType;
	}
}
