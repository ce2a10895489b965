package com.ibm.aem.common.dbservice;

/**
 * The server-wide settings used by polling: the line voltage assumed where a device gives no
 * voltage of its own.
 */
public class GlobalSettingsAccess {

	/**
	 * Created when the class loads, so every caller shares one instance.
	 */
	private static final GlobalSettingsAccess instance = new GlobalSettingsAccess();

	/**
	 * Fixed at 120 V; nothing in this class changes it.
	 */
	private final double voltage = 120.0;

	private GlobalSettingsAccess() {
	}

	public static GlobalSettingsAccess getInstance() {
		return instance;
	}

	/**
	 * @return the line voltage in volts
	 */
	public double getVoltage() {
		return voltage;
	}
}
