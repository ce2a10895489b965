package com.ibm.aem.common.util;

/**
 * Unit conversions for collected data.
 */
public class DataConverter {

	/**
	 * No instances; the class only holds static conversions.
	 */
	private DataConverter() {
	}

	/**
	 * 212 °F gives 100 °C, and 32 °F gives 0 °C.
	 */
	public static float convertFahrenheitToCelsius(float fahrenheit) {
		return (fahrenheit - 32.0f) * 5.0f / 9.0f;
	}
}
