/*
 * Builds the sixteen sensor paths to poll for a SiteScan resource whose machine type contains
 * "THM". process picks a path format from the number the resource reports through
 * getTimeLastRefreshed: 3 and -1 use bsNN segments, 4 uses status_N_ segments, and any other value
 * is logged and yields null. Each path starts with the resource's unique ID; for ID X the first
 * entry is "/#X/bs01/present_value". The built array is stored in _dataPoint on the handler and
 * returned as is.
 */
package com.ibm.aem.polling.sitescan;

import com.ibm.aem.common.resource.EnergyManagedResource;

import java.util.logging.Logger;

/**
 * This class processes the physical sensors that should be fetched
 */
public class SiteScanSensorHandler {
	/**
	 * logger for this class
	 */
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");
	
	/**
	 * Matched as a substring of the machine type, so any type that contains these three letters
	 * gets the sensor paths.
	 */
	private static final String THM_MODEL = "THM";
	
	/**
	 * Holds the last array built by either version method; the same array object is handed to
	 * callers, not a copy.
	 */
	protected String[] _dataPoint = null;

	private String _modelName = null;
	
	public SiteScanSensorHandler(){}
	
	/**
	 * Takes the EMR and extracts out all the types we want to support, since not all
	 * the devices will have all the ability
	 */
	public String[] process(EnergyManagedResource emr){
		// Stays null for an unrecognised version, so callers of process must handle a null result.
		String[] retVal = null;
		int version = emr.getTimeLastRefreshed();
		if(version == 3){
			retVal = processVersionThree(emr);
		}
		else if(version == 4){
			retVal = processVersionFour(emr);
		}
		else if(version == -1){
			// A reported value of -1 uses the version-three path format.
			retVal = processVersionThree(emr);
		}
		else
		{
			_logger.severe("No SiteScan version detected.  emr.getTimeLastRefreshed(): "+version);
		}

		return retVal;
	}
	
	private String[] processVersionThree(EnergyManagedResource emr) {
		// The unique ID becomes the prefix of every path built below.
		this._modelName = emr.getUniqueID();
		if(emr.getMachineType().indexOf(THM_MODEL) != -1){
			_dataPoint = new String[]{"/#"+this._modelName+"/bs01/present_value",	//THM1
					      				  "/#"+this._modelName+"/bs02/present_value",	//THM2
					      				  "/#"+this._modelName+"/bs03/present_value",	//THM3
					      				  "/#"+this._modelName+"/bs04/present_value",	//THM4
					      				  "/#"+this._modelName+"/bs05/present_value",	//THM5
					      				  "/#"+this._modelName+"/bs06/present_value",	//THM6
					      				  "/#"+this._modelName+"/bs07/present_value",	//THM7
					      				  "/#"+this._modelName+"/bs08/present_value",	//THM8
					      				  "/#"+this._modelName+"/bs09/present_value",	//THM9
					      				  "/#"+this._modelName+"/bs10/present_value",	//THM10
					      				  "/#"+this._modelName+"/bs11/present_value",	//THM11
					      				  "/#"+this._modelName+"/bs12/present_value",	//THM12
					      				  "/#"+this._modelName+"/bs13/present_value",	//THM13
					      				  "/#"+this._modelName+"/bs14/present_value",	//THM14
					      				  "/#"+this._modelName+"/bs15/present_value",	//THM15
					      				  "/#"+this._modelName+"/bs16/present_value"	//THM16
					      				  };
		}
		// Since _dataPoint is kept on the instance, this check also sees an array left by an
		// earlier call; null is returned only when none has been built on this handler.
		if(_dataPoint != null)
		{
			return _dataPoint;
		}
		else
	    {
			_logger.severe("Unsupported model type: "+emr.toString());
			return null;
		}
	}

	private String[] processVersionFour(EnergyManagedResource emr)
	{
		this._modelName = emr.getUniqueID();
		if(emr.getMachineType().indexOf(THM_MODEL) != -1){
			// Same sixteen entries as version three, but the segment is status_N_ without zero
			// padding, e.g. status_1_ where version three has bs01.
			_dataPoint = new String[]{"/#"+this._modelName+"/status_1_/present_value",	//THM1
							  		  "/#"+this._modelName+"/status_2_/present_value",	//THM2
						    		  "/#"+this._modelName+"/status_3_/present_value",	//THM3
						    		  "/#"+this._modelName+"/status_4_/present_value",	//THM4
						    		  "/#"+this._modelName+"/status_5_/present_value",	//THM5
						    		  "/#"+this._modelName+"/status_6_/present_value",	//THM6
						    		  "/#"+this._modelName+"/status_7_/present_value",	//THM7
						    		  "/#"+this._modelName+"/status_8_/present_value",	//THM8
						    		  "/#"+this._modelName+"/status_9_/present_value",	//THM9
						    		  "/#"+this._modelName+"/status_10_/present_value",	//THM10
						    		  "/#"+this._modelName+"/status_11_/present_value",	//THM11
						    		  "/#"+this._modelName+"/status_12_/present_value",	//THM12
						    		  "/#"+this._modelName+"/status_13_/present_value",	//THM13
						    		  "/#"+this._modelName+"/status_14_/present_value",	//THM14
						    		  "/#"+this._modelName+"/status_15_/present_value",	//THM15
						    		  "/#"+this._modelName+"/status_16_/present_value"	//THM16
						    		  };
		}
		if(_dataPoint != null)
		{
			return _dataPoint;
		}
		else
	    {
			_logger.severe("Unsupported model type: "+emr.toString());
			return null;
		}
	}
}
