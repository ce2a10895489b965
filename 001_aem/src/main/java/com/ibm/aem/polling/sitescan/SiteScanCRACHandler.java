package com.ibm.aem.polling.sitescan;

import com.ibm.aem.common.resource.EnergyManagedResource;

import java.util.logging.Logger;

/**
 * This class builds the data points that should be fetched for a SiteScan cooling unit. The
 * points of each machine type are listed in the order SiteScanHandler reads the values back.
 */
public class SiteScanCRACHandler {
	/**
	 * logger for this class
	 */
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");

	// Readings
	private static final String RETURN_TEMP = "ret_temp";
	private static final String RETURN_HUMD = "ret_humd";
	private static final String TEMP_A = "temp_a";
	private static final String HUMD_A = "humd_a";
	private static final String TEMP_B = "temp_b";
	private static final String HUMD_B = "humd_b";

	// Alarms
	private static final String COMM_FAIL = "comm_fail";
	private static final String HIGH_TEMP = "high_temp";
	private static final String LOW_TEMP = "low_temp";
	private static final String HIGH_HUMD = "high_humd";
	private static final String LOW_HUMD = "low_humd";
	private static final String HIGH_LOCAL_TEMP = "high_local_temp";
	private static final String LOW_LOCAL_TEMP = "low_local_temp";
	private static final String HIGH_REMOTE_TEMP = "high_remote_temp";
	private static final String LOW_REMOTE_TEMP = "low_remote_temp";
	private static final String AIRFLOW_LOSS = "airflow_loss";
	private static final String POWER_LOSS = "power_loss";
	private static final String FAN_FAIL = "fan_fail";

	/**
	 * Holds the last array built by process and is returned as is.
	 */
	protected String[] _dataPoint = null;

	private String _modelName = null;

	public SiteScanCRACHandler(){}

	/**
	 * Builds the point paths "/#<uniqueID>/<point>/present_value" of the unit's machine type, or
	 * returns null for a machine type it does not know.
	 */
	public String[] process(EnergyManagedResource emr){
		// Kept after the call.
		this._modelName = emr.getUniqueID();
		String mt = emr.getMachineType();
		String[] points = null;

		// Machine types compare case-insensitively. Each list is read back by position in
		// SiteScanHandler, so XDC and XDP keep their own order of the local and remote alarms.
		if (mt.equalsIgnoreCase("C10") || mt.equalsIgnoreCase("L8T") || mt.equalsIgnoreCase("L10") || mt.equalsIgnoreCase("LAM")
				|| mt.equalsIgnoreCase("LAM_CUSTOM") || mt.equalsIgnoreCase("MM2")) {
			points = new String[] { RETURN_TEMP, RETURN_HUMD, HIGH_TEMP, LOW_TEMP, HIGH_HUMD, LOW_HUMD, AIRFLOW_LOSS, POWER_LOSS };
		} else if (mt.equalsIgnoreCase("L00") || mt.equalsIgnoreCase("LSM")) {
			points = new String[] { RETURN_TEMP, RETURN_HUMD, HIGH_TEMP, LOW_TEMP, HIGH_HUMD, LOW_HUMD, AIRFLOW_LOSS };
		} else if (mt.equalsIgnoreCase("L0B")) {
			points = new String[] { RETURN_TEMP, RETURN_HUMD, HIGH_TEMP, LOW_TEMP, HIGH_HUMD, LOW_HUMD };
		} else if (mt.equalsIgnoreCase("CDU")) {
			points = new String[] { RETURN_TEMP, RETURN_HUMD, HIGH_LOCAL_TEMP, LOW_LOCAL_TEMP, HIGH_REMOTE_TEMP, LOW_REMOTE_TEMP, POWER_LOSS, FAN_FAIL };
		} else if (mt.equalsIgnoreCase("XDC")) {
			points = new String[] { RETURN_TEMP, RETURN_HUMD, HIGH_REMOTE_TEMP, HIGH_LOCAL_TEMP, LOW_LOCAL_TEMP, LOW_REMOTE_TEMP, POWER_LOSS, FAN_FAIL };
		} else if (mt.equalsIgnoreCase("XDP")) {
			points = new String[] { RETURN_TEMP, RETURN_HUMD, HIGH_REMOTE_TEMP, LOW_REMOTE_TEMP, HIGH_LOCAL_TEMP, LOW_LOCAL_TEMP, POWER_LOSS, FAN_FAIL };
		} else if (mt.equalsIgnoreCase("CSU") || mt.equalsIgnoreCase("CSE")) {
			// CSU and CSE read only their communication alarm.
			points = new String[] { COMM_FAIL };
		} else if (mt.equalsIgnoreCase("ICOM")) {
			// ICOM reads no alarm points and no return humidity.
			points = new String[] { RETURN_TEMP, TEMP_A, HUMD_A, TEMP_B, HUMD_B };
		}

		if (points != null) {
			// A new array per known type; for a C10 unit with uniqueID "12" the first of its eight
			// paths is "/#12/ret_temp/present_value".
			_dataPoint = new String[points.length];
			for (int i = 0; i < points.length; i++) {
				_dataPoint[i] = "/#" + this._modelName + "/" + points[i] + "/present_value";
			}
		}
		if (_dataPoint != null) {
			return _dataPoint;
		} else {
			_logger.severe("Unsupported model type: " + emr.toString());
			return null;
		}
	}
}
