/*
 * Picks a fixed list of reading and alarm point names for a unit's machine type and turns each
 * name into a point path under the unit's unique ID. process reads the unique ID and machine type
 * from the resource, then chooses a list by comparing the machine type against each known type
 * while ignoring case. It then wraps every name in a path. The array it builds is stored in
 * _dataPoint, so that field is shared between calls. The position of a name in its list is the
 * position of that path in the returned array.
 */
package com.ibm.aem.polling.sitescan;

import com.ibm.aem.common.resource.EnergyManagedResource;

import java.util.logging.Logger;

/**
 * This class builds the data points that should be fetched for a SiteScan UPS. The points of
 * each machine type are listed in the order SiteScanHandler reads the values back.
 */
public class SiteScanUPSHandler {
	/**
	 * logger for this class
	 */
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");

	// Readings
	private static final String OUTPUT_W = "out_w";
	/**
	 * Each point name becomes the middle step of a path, so out_kw is requested as
	 * "/#<id>/out_kw/present_value".
	 */
	private static final String OUTPUT_KW = "out_kw";
	private static final String OUTPUT_W_A = "out_w_a";
	private static final String OUTPUT_W_B = "out_w_b";
	private static final String OUTPUT_W_C = "out_w_c";
	private static final String OUTPUT_KW_A = "out_kw_a";
	private static final String OUTPUT_KW_B = "out_kw_b";
	private static final String OUTPUT_KW_C = "out_kw_c";
	private static final String OUTPUT_VA_A = "out_va_a";
	private static final String OUTPUT_VA_B = "out_va_b";
	private static final String OUTPUT_VA_C = "out_va_c";
	private static final String LOAD = "load_pct";
	private static final String LOAD_A = "load_pct_a";
	private static final String LOAD_B = "load_pct_b";
	private static final String LOAD_C = "load_pct_c";
	private static final String BATT_CHARGE = "batt_charge";
	private static final String BATT_TIME = "batt_time";
	private static final String BATT_TEMP = "batt_temp";
	private static final String AMBIENT_TEMP = "amb_temp";

	// Alarms
	private static final String COMM_FAIL = "comm_fail";
	/**
	 * Alarm points are requested the same way as readings, through present_value; they differ only
	 * by name.
	 */
	private static final String OUTPUT_UNDERVOLT = "out_undervolt";
	private static final String OUTPUT_OVERVOLT = "out_overvolt";
	private static final String EQUIP_OVERTEMP = "equip_overtemp";
	private static final String UPS_OVERLOAD = "ups_overload";
	private static final String AMBIENT_OVERTEMP = "amb_overtemp";
	private static final String INPUT_POWER_FAIL = "input_pwr_fail";
	private static final String OVERTEMP_SHUTDOWN = "overtemp_shutdown";
	private static final String LOW_BATT_SHUTDOWN = "low_batt_shutdown";
	private static final String EMERGENCY_POWEROFF = "epo";
	private static final String POWER_LOSS = "power_loss";
	private static final String FAN_FAIL = "fan_fail";
	private static final String OVERLOAD = "overload";
	private static final String OVERLOAD_SHUTDOWN = "overload_shutdown";

	/**
	 * Holds the last array built by process and is returned as is.
	 */
	protected String[] _dataPoint = null;

	/**
	 * Set from the resource on every call before any list is chosen, even when the machine type is
	 * not one of the listed types.
	 */
	private String _modelName = null;

	/**
	 * Nothing is set here; _dataPoint stays null until process has built an array.
	 */
	public SiteScanUPSHandler(){}

	/**
	 * Builds the point paths "/#<uniqueID>/<point>/present_value" of the unit's machine type, or
	 * returns null for a machine type it does not know.
	 */
	public String[] process(EnergyManagedResource emr){
		// Held in a field because the path-building loop below reads it rather than the resource.
		this._modelName = emr.getUniqueID();
		String mt = emr.getMachineType();
		String[] points = null;

		// The comparison ignores case, so "gxt2" and "GXT2" get the same list; getMachineType must
		// not return null, or this call throws NullPointerException.
		if (mt.equalsIgnoreCase("GXT2")) {
			// Path i of the result holds points[i], so for GXT2 battery charge is at index 1;
			// reordering a list moves values for anything reading the array by position.
			points = new String[] { OUTPUT_W, BATT_CHARGE, BATT_TIME, AMBIENT_TEMP, LOAD, OVERLOAD, OVERLOAD_SHUTDOWN, OVERTEMP_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("IMP")) {
			points = new String[] { BATT_TEMP, OUTPUT_KW_A, OUTPUT_KW_B, OUTPUT_KW_C, LOAD, COMM_FAIL };
		} else if (mt.equalsIgnoreCase("PNX")) {
			points = new String[] { OUTPUT_W_A, OUTPUT_W_B, OUTPUT_W_C, BATT_TEMP, UPS_OVERLOAD, AMBIENT_OVERTEMP, INPUT_POWER_FAIL, LOAD, POWER_LOSS };
		} else if (mt.equalsIgnoreCase("PNF")) {
			points = new String[] { OUTPUT_W, BATT_CHARGE, BATT_TIME, BATT_TEMP, UPS_OVERLOAD, INPUT_POWER_FAIL, OVERTEMP_SHUTDOWN, LOW_BATT_SHUTDOWN, LOAD,
					FAN_FAIL, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("PHN")) {
			points = new String[] { OUTPUT_W, BATT_CHARGE, AMBIENT_TEMP, UPS_OVERLOAD, INPUT_POWER_FAIL };
		} else if (mt.equalsIgnoreCase("PGX")) {
			points = new String[] { OUTPUT_W, BATT_CHARGE, BATT_TIME, UPS_OVERLOAD, INPUT_POWER_FAIL, OVERTEMP_SHUTDOWN, LOW_BATT_SHUTDOWN, LOAD, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("SSM")) {
			points = new String[] { BATT_TEMP, BATT_CHARGE, OUTPUT_VA_A, OUTPUT_VA_B, OUTPUT_VA_C, BATT_TIME, OUTPUT_OVERVOLT, OUTPUT_UNDERVOLT,
					OVERTEMP_SHUTDOWN, LOAD_A, LOAD_B, LOAD_C };
		} else if (mt.equalsIgnoreCase("US3")) {
			points = new String[] { OUTPUT_KW, AMBIENT_OVERTEMP, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT, LOAD, OVERLOAD };
		} else if (mt.equalsIgnoreCase("SSC")) {
			// Same points as SSM, but battery charge comes before battery temperature and
			// overload_shutdown is appended, giving 13 paths instead of 12.
			points = new String[] { BATT_CHARGE, BATT_TEMP, OUTPUT_VA_A, OUTPUT_VA_B, OUTPUT_VA_C, BATT_TIME, OUTPUT_OVERVOLT, OUTPUT_UNDERVOLT,
					OVERTEMP_SHUTDOWN, LOAD_A, LOAD_B, LOAD_C, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("SMS")) {
			points = new String[] { OUTPUT_KW, AMBIENT_OVERTEMP, LOAD_A, LOAD_B, LOAD_C, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("SMM")) {
			// SSM's list without batt_time and with overload_shutdown added at the end.
			points = new String[] { BATT_TEMP, BATT_CHARGE, OUTPUT_VA_A, OUTPUT_VA_B, OUTPUT_VA_C, OUTPUT_OVERVOLT, OUTPUT_UNDERVOLT, OVERTEMP_SHUTDOWN,
					LOAD_A, LOAD_B, LOAD_C, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("SM4")) {
			points = new String[] { OUTPUT_KW, BATT_CHARGE, BATT_TEMP, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT, AMBIENT_OVERTEMP, OVERTEMP_SHUTDOWN, LOAD_A, LOAD_B,
					LOAD_C, OVERLOAD };
		} else if (mt.equalsIgnoreCase("SM3")) {
			points = new String[] { OUTPUT_KW, AMBIENT_OVERTEMP, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT, LOAD_A, LOAD_B, LOAD_C, OVERLOAD };
		} else if (mt.equalsIgnoreCase("SCC")) {
			points = new String[] { OUTPUT_KW, EMERGENCY_POWEROFF, LOAD_A, LOAD_B, LOAD_C, OVERLOAD };
		} else if (mt.equalsIgnoreCase("SC4")) {
			points = new String[] { OUTPUT_KW, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT, EMERGENCY_POWEROFF, LOAD_A, LOAD_B, LOAD_C, OVERLOAD };
		} else if (mt.equalsIgnoreCase("PPS")) {
			points = new String[] { OUTPUT_W, AMBIENT_TEMP, BATT_CHARGE, BATT_TIME, INPUT_POWER_FAIL, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT, OVERTEMP_SHUTDOWN,
					LOAD, OVERLOAD, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("MMS")) {
			points = new String[] { OUTPUT_KW, AMBIENT_OVERTEMP, LOAD_A, LOAD_B, LOAD_C, EMERGENCY_POWEROFF, OVERLOAD, OVERLOAD_SHUTDOWN };
		} else if (mt.equalsIgnoreCase("NXL-MMS") || mt.equalsIgnoreCase("NXL-SMS")) {
			// Both NXL-MMS and NXL-SMS use this same six-point list.
			points = new String[] { OUTPUT_KW, EQUIP_OVERTEMP, LOAD_A, LOAD_B, LOAD_C, FAN_FAIL };
		} else if (mt.equalsIgnoreCase("NXL-SCC")) {
			points = new String[] { OUTPUT_KW, EQUIP_OVERTEMP, FAN_FAIL };
		} else if (mt.equalsIgnoreCase("MM4")) {
			points = new String[] { OUTPUT_KW, BATT_CHARGE, BATT_TIME, BATT_TEMP, AMBIENT_OVERTEMP, OVERTEMP_SHUTDOWN, LOW_BATT_SHUTDOWN, EMERGENCY_POWEROFF,
					LOAD_A, LOAD_B, LOAD_C, OVERLOAD, OVERLOAD_SHUTDOWN };
		}

		// points stays null only when no branch above matched the machine type.
		if (points != null) {
			// A new array replaces the old one on each matched call, so an array returned earlier
			// is not changed.
			_dataPoint = new String[points.length];
			for (int i = 0; i < points.length; i++) {
				// For example, a unique ID of "ups7" and the point "batt_charge" give
				// "/#ups7/batt_charge/present_value".
				_dataPoint[i] = "/#" + this._modelName + "/" + points[i] + "/present_value";
			}
		}
		if (_dataPoint != null) {
			return _dataPoint;
		} else {
			// The whole resource is logged through its toString at SEVERE.
			_logger.severe("Unsupported model type: " + emr.toString());
			return null;
		}
	}
}
