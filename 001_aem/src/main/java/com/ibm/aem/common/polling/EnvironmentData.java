/*
 * Gives typed access to environment readings, which are stored as Float properties of the base
 * data item under fixed string keys. Each setter boxes the float and stores it under its key, and
 * each getter casts the stored object back to Float. The constructor fixes the item's type to
 * environment data, which is the value AbstractDataCollection.getData matches on when a caller
 * asks for this kind.
 */
package com.ibm.aem.common.polling;

/**
 * Environment readings: temperatures and dew point in degrees Celsius, humidity in percent.
 * Getters return null for values not set.
 */
public class EnvironmentData extends AbstractData {

	private static final long serialVersionUID = 1L;

	public EnvironmentData() {
		super(AbstractDataType.TYPE_ENVIRONMENT_DATA);
	}

	public void setAmbientTemp(float value) {
		// The key string must match the one read in getAmbientTemp exactly, or the getter will not
		// see the value stored here.
		setProperty("AmbientTemp", Float.valueOf(value));
	}

	public Float getAmbientTemp() {
		// The cast throws ClassCastException if anything other than a Float was stored under this
		// key.
		return (Float) getProperty("AmbientTemp");
	}

	public void setAmbientTempMin(float value) {
		setProperty("AmbientTempMin", Float.valueOf(value));
	}

	public Float getAmbientTempMin() {
		return (Float) getProperty("AmbientTempMin");
	}

	public void setAmbientTempMax(float value) {
		setProperty("AmbientTempMax", Float.valueOf(value));
	}

	public Float getAmbientTempMax() {
		return (Float) getProperty("AmbientTempMax");
	}

	public void setExhaustTemp(float value) {
		setProperty("ExhaustTemp", Float.valueOf(value));
	}

	public Float getExhaustTemp() {
		return (Float) getProperty("ExhaustTemp");
	}

	public void setExhaustTempMin(float value) {
		setProperty("ExhaustTempMin", Float.valueOf(value));
	}

	public Float getExhaustTempMin() {
		return (Float) getProperty("ExhaustTempMin");
	}

	public void setExhaustTempMax(float value) {
		setProperty("ExhaustTempMax", Float.valueOf(value));
	}

	public Float getExhaustTempMax() {
		return (Float) getProperty("ExhaustTempMax");
	}

	public void setHumidityPercentage(float value) {
		// No range check is applied, so any float, including one above 100 or NaN, is stored as
		// given.
		setProperty("HumidityPercentage", Float.valueOf(value));
	}

	public Float getHumidityPercentage() {
		return (Float) getProperty("HumidityPercentage");
	}

	public void setHumidityPercentageMax(float value) {
		setProperty("HumidityPercentageMax", Float.valueOf(value));
	}

	public Float getHumidityPercentageMax() {
		return (Float) getProperty("HumidityPercentageMax");
	}

	public void setDewPoint(float value) {
		setProperty("DewPoint", Float.valueOf(value));
	}

	public Float getDewPoint() {
		return (Float) getProperty("DewPoint");
	}
}
