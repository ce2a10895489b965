/*
 * Base for the power data kinds. Subclasses pass their own data type to the constructor and
 * inherit average, minimum and maximum watt values, which are stored as Float properties.
 */
package com.ibm.aem.common.polling;

/**
 * Power measured over a poll interval, in watts.
 */
public abstract class PowerData extends AbstractData {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so only a subclass chooses the data type; the abstract class cannot be built
	 * directly.
	 */
	protected PowerData(AbstractDataType abstractDataType) {
		super(abstractDataType);
	}

	public void setAvgPower(float avgPower) {
		setProperty("AvgPower", Float.valueOf(avgPower));
	}

	public Float getAvgPower() {
		return (Float) getProperty("AvgPower");
	}

	public void setMinPower(float minPower) {
		setProperty("MinPower", Float.valueOf(minPower));
	}

	public Float getMinPower() {
		return (Float) getProperty("MinPower");
	}

	public void setMaxPower(float maxPower) {
		setProperty("MaxPower", Float.valueOf(maxPower));
	}

	public Float getMaxPower() {
		return (Float) getProperty("MaxPower");
	}
}
