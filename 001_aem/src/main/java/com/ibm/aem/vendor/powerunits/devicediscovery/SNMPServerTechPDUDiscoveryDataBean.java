/*
 * Holds counts and per-index tables that are filled in during discovery and read back by index. It
 * tracks CDU and EMCU totals, a flag for ignoring the link CDU, phases per CDU, outlets per CDU
 * and phase, sensors per EMCU, and lists of active sensor indices per EMCU. The numeric getters
 * return 0 for entries that were never set.
 */
package com.ibm.aem.vendor.powerunits.devicediscovery;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SNMPServerTechPDUDiscoveryDataBean 
{
	private int numCDUs_m;
	private int numEMCUs_m; // This is the total number of EMCUs/sensor units
	private boolean ignoringLinkCDU_m;
	private Hashtable<Integer, Integer> numPhaseTable_m; // [cduIndex, numPhases]
	private Hashtable<String, Integer> numOutletTable_m; // [cduIndex_phaseIndex, numOutlets]
	private Hashtable<Integer, Integer> numSensorTable_m; // [emcuIndex, numSensors]
	private Hashtable<Integer, List<Integer>> activeSensorIndexTable_m; // [emcuIndex, List<activeSensorIndices>]
	
	public SNMPServerTechPDUDiscoveryDataBean()
	{
		numCDUs_m = 0;
		numEMCUs_m = 0;
		ignoringLinkCDU_m = false;
		numPhaseTable_m = new Hashtable<Integer, Integer>();
		numOutletTable_m = new Hashtable<String, Integer>();
		numSensorTable_m = new Hashtable<Integer, Integer>();
		activeSensorIndexTable_m = new Hashtable<Integer, List<Integer>>();
	}
	
	public void setNumCDUs(int numCDUs)
	{
		numCDUs_m = numCDUs;
	}
	
	public int getNumCDUs()
	{
		return(numCDUs_m);
	}
	
	/**
	 * Looks only at the count and ignores the ignoring flag, so two CDUs give true even when the
	 * link CDU is being ignored.
	 */
	public boolean containsLinkCDU()
	{
		return(numCDUs_m > 1);
	}
	
	public void setNumEMCUs(int numEMCUs)
	{
		numEMCUs_m = numEMCUs;
	}
	
	public int getNumEMCUs()
	{
		return(numEMCUs_m);
	}
	
	public void setIgnoringLinkCDU(boolean ignoringLinkCDU)
	{
		ignoringLinkCDU_m = ignoringLinkCDU;
	}
	
	public boolean isIgnoringLinkCDU()
	{
		return(ignoringLinkCDU_m);
	}
	
	/**
	 * The flag only matters when there are exactly two CDUs. With 2 CDUs and the flag set the
	 * result is 1. With 3 CDUs and the flag set it stays 3.
	 */
	public int getDiscoverableCDUCount()
	{
		int rc = numCDUs_m;
		if ((numCDUs_m == 2) && ignoringLinkCDU_m)
		{
			rc = 1;
		}
		return(rc);
	}
	
	public void setNumPhasesForCDU(int cduIndex, int numPhases)
	{
		numPhaseTable_m.put(cduIndex, numPhases);
	}
	
	/**
	 * An index that was never set and an index set to 0 both return 0.
	 */
	public int getNumPhasesForCDU(int cduIndex)
	{
		int rc = 0;
		Integer numPhases = numPhaseTable_m.get(cduIndex);
		if (numPhases != null)
		{
			rc = numPhases.intValue();
		}
		return(rc);
	}
	
	public void setNumOutletsForCDUAndPhase(int cduIndex, int phaseIndex, int numOutlets)
	{
		numOutletTable_m.put(constructCDUAndPhaseKey(cduIndex, phaseIndex), numOutlets);
	}
	
	public int getNumOutletsForCDUAndPhase(int cduIndex, int phaseIndex)
	{
		int rc = 0;
		Integer numOutlets = numOutletTable_m.get(constructCDUAndPhaseKey(cduIndex, phaseIndex));
		if (numOutlets != null)
		{
			rc = numOutlets.intValue();
		}
		return(rc);
	}
	
	public void setNumSensorsForEMCU(int emcuIndex, int numSensors)
	{
		numSensorTable_m.put(emcuIndex, numSensors);
	}
	
	public int getNumSensorsForEMCU(int emcuIndex)
	{
		int rc = 0;
		Integer numSensors = numSensorTable_m.get(emcuIndex);
		if (numSensors != null)
		{
			rc = numSensors.intValue();
		}
		return(rc);
	}
	
	/**
	 * Duplicate indices are appended again. An existing list is changed in place and then stored
	 * again under the same key.
	 */
	public void addActiveSensorIndexForEMCU(int emcuIndex, int activeSensorIndex)
	{
		List<Integer> activeSensorIndicesList = getActiveSensorIndicesForEMCU(emcuIndex);
		if (activeSensorIndicesList == null)
		{
			activeSensorIndicesList = new ArrayList<Integer>();
		}
		activeSensorIndicesList.add(activeSensorIndex);
		activeSensorIndexTable_m.put(emcuIndex, activeSensorIndicesList);
	}
	
	/**
	 * Returns null, not an empty list, when no index was ever added for this EMCU.
	 */
	public List<Integer> getActiveSensorIndicesForEMCU(int emcuIndex)
	{		
		return(activeSensorIndexTable_m.get(emcuIndex));
	}
	
	/**
	 * For example, CDU 1 and phase 2 give the key "1_2". Setter and getter must both build the key
	 * here for lookups to match.
	 */
	private String constructCDUAndPhaseKey(int cduIndex, int phaseIndex)
	{
		return(cduIndex+"_"+phaseIndex);
	}
}
