/*
 * Catalog of event keys, each mapped once, when the class loads, to a category and a severity, and
 * a factory that turns a key into a new EventData. The event text is looked up under the same key
 * with AemStringFetcher, so a key that has no text in the bundle gets the key itself as its text.
 * Keys that are not in the catalog give null instead of an event.
 */
package com.ibm.aem.common.event;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.event.EventData.Category;
import com.ibm.aem.common.event.EventData.Severity;
import com.ibm.aem.common.polling.AbstractData;

/**
 * The event catalog: for each event key the category and severity of the event. The event text
 * is the text of the same key in the AemStringFetcher bundle.
 */
public class EventDataDefaults {

	/**
	 * Each value is a pair: the category first, then the severity, as getEventData casts them.
	 */
	private static final Map<String, Object[]> defaults = new HashMap<String, Object[]>();

	static {
		add("EVENT_LOADING_EXTENSION_FAILED", Category.ALERT, Severity.CRITICAL);
		add("EVENT_DEVICE_DID_NOT_RESPOND", Category.ALERT, Severity.WARNING);
		add("EVENT_DEVICE_UNSUPPORTED", Category.ALERT, Severity.WARNING);
		add("EVENT_HARDWARE_CONFIGURATION_CHANGE", Category.ALERT, Severity.HARMLESS);
		add("EVENT_SOFTWARE_LEVEL_HAS_CHANGED", Category.ALERT, Severity.HARMLESS);
		add("EVENT_SOFTWARE_LEVEL_UPGRADABLE", Category.ALERT, Severity.WARNING);
		add("EVENT_PDU_SOFTWARE_CHANGED", Category.ALERT, Severity.HARMLESS);
		add("EVENT_DATA_COLLECTION_SUSPENDED", Category.ALERT, Severity.WARNING);
		// The only resolution in the catalog; every other key raises an alert.
		add("EVENT_DATA_COLLECTION_RESUMED", Category.RESOLUTION, Severity.HARMLESS);
		add("EVENT_SYNAPSENSE_SENSOR_INVALID_VALUE", Category.ALERT, Severity.WARNING);
		add("EVENT_SYNAPSENSE_NODE_BATTERY_LOW", Category.ALERT, Severity.WARNING);
		add("EVENT_ARCH_ROCK_NODE_VOLTAGE_CRITICAL", Category.ALERT, Severity.CRITICAL);
		add("EVENT_ARCH_ROCK_NODE_VOLTAGE_WARNING", Category.ALERT, Severity.WARNING);
		add("AEM_RESOURCE_UNSUPPORTED_FIRMWARE", Category.ALERT, Severity.WARNING);
		add("ONE_WIRE_SENSORS_TEMP_ERROR", Category.ALERT, Severity.WARNING);
		add("ISXC_SENSOR_WARNING_STATE", Category.ALERT, Severity.WARNING);
		add("ISXC_SENSOR_ERROR_STATE", Category.ALERT, Severity.CRITICAL);
		add("ISXC_SENSOR_UNKNOWN_STATE", Category.ALERT, Severity.WARNING);
		add("ISXC_SENSOR_DISCONNECTED_STATE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_COMMUNICATION", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_HIGH_TEMPERATURE", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_LOW_TEMPERATURE", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_HIGH_HUMIDITY", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_LOW_HUMIDITY", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_HIGH_LOCAL_TEMPERATURE", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_LOW_LOCAL_TEMPERATURE", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_HIGH_REMOTE_TEMPERATURE", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_LOW_REMOTE_TEMPERATURE", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_OUTPUT_UNDERVOLTAGE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_OUTPUT_OVERVOLTAGE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_EQUIPMENT_OVERTEMPERATURE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_SOURCE_1_FAILURE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_SOURCE_2_FAILURE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_UPS_OVERLOAD", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_AMBIENT_OVERTEMPERATURE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_INPUT_POWER_FAILURE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_OVERTEMPERATURE_SHUTDOWN", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_LOW_BATTERY_SHUTDOWN", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_EMERGENCY_POWEROFF", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_LOSS_OF_AIRFLOW", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_LOSS_OF_POWER", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_FAN_FAILURE", Category.ALERT, Severity.CRITICAL);
		add("EVENT_SITESCAN_OVERLOAD", Category.ALERT, Severity.WARNING);
		add("EVENT_SITESCAN_OVERLOAD_SHUTDOWN", Category.ALERT, Severity.CRITICAL);
	}

	private EventDataDefaults() {
	}

	private static void add(String key, Category category, Severity severity) {
		// A key added twice keeps only the later pair.
		defaults.put(key, new Object[] { category, severity });
	}

	/**
	 * @return a new event for the catalog key, with its text in the default locale; null if the
	 *         key is not in the catalog
	 */
	public static EventData getEventData(String key) {
		Object[] def = defaults.get(key);
		if (def == null) {
			return null;
		}
		// Each call builds a new object, so callers may set the moid or substitution variables
		// without changing other events. The event is always marked for notification and has no
		// polling data type.
		EventData eventData = new EventData(key, (Category) def[0], (Severity) def[1], true,
				AbstractData.AbstractDataType.UNINITIALIZED_VALUE);
		// The text is looked up in the default locale each time. It keeps its {0}, {1}
		// placeholders until substitution variables are set.
		eventData.setEventText(AemStringFetcher.getString(key, Locale.getDefault()));
		return eventData;
	}

	/**
	 * @return a new event for the catalog key about the resource with the given moid; null if the
	 *         key is not in the catalog
	 */
	public static EventData getEventData(String key, long moid) {
		EventData eventData = getEventData(key);
		if (eventData != null) {
			// The moid is set only when the key was found, so an unknown key still gives null.
			eventData.setMoid(moid);
		}
		return eventData;
	}
}
