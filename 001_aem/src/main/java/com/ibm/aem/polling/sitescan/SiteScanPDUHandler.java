package com.ibm.aem.polling.sitescan;

import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;

import java.util.logging.Logger;

/**
 * This class builds the data points that should be fetched for a SiteScan power distribution
 * unit. The points of each machine type are listed in the order SiteScanHandler reads the values
 * back.
 */
public class SiteScanPDUHandler {
	/**
	 * logger for this class
	 */
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");

	// Readings
	private static final String OUTPUT_KW = "out_kw";
	private static final String OUTPUT_VA = "out_va";
	private static final String BREAKER_POWER = "pwr";

	// Alarms
	private static final String COMM_FAIL = "comm_fail";
	private static final String OUTPUT_UNDERVOLT = "out_undervolt";
	private static final String OUTPUT_OVERVOLT = "out_overvolt";
	private static final String EQUIP_OVERTEMP = "equip_overtemp";
	private static final String SOURCE1_FAIL = "src1_fail";
	private static final String SOURCE2_FAIL = "src2_fail";
	private static final String FAN_FAIL = "fan_fail";
	private static final String OVERLOAD = "overload";

	/**
	 * Holds the last array built by process and is returned as is.
	 */
	protected String[] _dataPoint = null;

	private String _modelName = null;

	public SiteScanPDUHandler(){}

	/**
	 * Builds the point paths "/#<uniqueID>/<point>/present_value" of the unit's machine type, or
	 * returns null for a machine type it does not know. A breaker panel's unique ID is its "#name"
	 * reference itself; its panel total comes first, then one point per breaker sensor, in sensor
	 * order.
	 */
	public String[] process(EnergyManagedResource emr){
		this._modelName = emr.getUniqueID();
		String mt = emr.getMachineType();
		String[] points = null;

		// Each list is read back by position in SiteScanHandler, so reordering one shifts every
		// value after it.
		if (mt.equalsIgnoreCase("PMP") || mt.equalsIgnoreCase("PM2")) {
			points = new String[] { OUTPUT_KW, COMM_FAIL, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT };
		} else if (mt.equalsIgnoreCase("VCF") || mt.equalsIgnoreCase("VCM")) {
			points = new String[] { OUTPUT_VA, COMM_FAIL, OUTPUT_UNDERVOLT, OUTPUT_OVERVOLT };
		} else if (mt.equalsIgnoreCase("STS") || mt.equalsIgnoreCase("EDS")) {
			points = new String[] { OUTPUT_KW, COMM_FAIL, EQUIP_OVERTEMP, SOURCE1_FAIL, SOURCE2_FAIL, FAN_FAIL, OVERLOAD };
		} else if (mt.equalsIgnoreCase("ST2")) {
			points = new String[] { OUTPUT_KW, COMM_FAIL, EQUIP_OVERTEMP, FAN_FAIL };
		} else if (mt.equalsIgnoreCase("LDM_MAIN_PANEL") || mt.equalsIgnoreCase("ldm-main")) {
			// Only these machine types are cast to IPDU.
			PhysicalSensor[] breakers = ((IPDU) emr).getSensors();
			// One slot more than breakers, for the panel total: three breaker sensors give four
			// paths.
			_dataPoint = new String[breakers.length + 1];
			// No "#" is added here, as the unique ID carries its own; "#P1" gives
			// "/#P1/out_kw/present_value".
			_dataPoint[0] = "/" + this._modelName + "/" + OUTPUT_KW + "/present_value";
			for (int i = 0; i < breakers.length; i++) {
				// Breakers use their own unique IDs as given.
				_dataPoint[i + 1] = "/" + breakers[i].getUniqueID() + "/" + BREAKER_POWER + "/present_value";
			}
		}

		// For the LDM types points stays null, so the panel array built above is returned.
		if (points != null) {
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
