/*
 * Polls a power distribution unit over SNMP in one process stage, with no pre- or post-process
 * stages. getProcessOids requests one current reading per channel, then one per outlet keyed by
 * outlet index, and splits them into containers of at most twenty OIDs. process merges all replies
 * into one table keyed by OID, sums the channel currents for the device and derives watts per
 * outlet as amps times the global voltage times the power factor. It then stores the readings and
 * writes back the resource. Both methods get the channel count from the unique ID and walk the
 * same outlets, so every lookup in process finds a requested OID.
 */
package com.ibm.aem.vendor.powerunits.polling;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.dbservice.GlobalSettingsAccess;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.polling.Activator;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.aem.polling.util.Util;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class SNMPGeistEMPDUPollingExt extends SNMPPollingExtI 
{
    private static final String CLASSNAME = SNMPGeistEMPDUPollingExt.class.getName();
    private static Logger logger_m = Logger.getLogger("com.ibm.aem.vendor.powerunits.polling");
    
    /**
     * isSupported compares against this exactly; channel and outlet OIDs add ".2.1.4.n" and
     * ".3.1.4.index".
     */
    private static final String OID_PREFIX = "1.3.6.1.4.1.21239.3";
    /**
     * Caps each container, so 45 OIDs are split into containers of 20, 20 and 5.
     */
    private static final int MAX_NUM_POLLING_OIDS = 20;
    
	public SNMPGeistEMPDUPollingExt() {
	}

	@Override
	public List<SNMPOid> getPostProcessOids() {
		return null;
	}

	@Override
	public List<SNMPOid> getPreProcessOids() {
	    return null;
	}

	@Override
	public List<SNMPOid> getProcessOids() {
		List<SNMPOid> rc = new ArrayList<SNMPOid>();
		logger_m.entering(CLASSNAME,"getProcessOids");    
		 
		IPDU pdu = (IPDU)getEmr();
        
        List<String> pollingOIDList = new ArrayList<String>();
        String logMsgStr = "Gathering polling OIDs for Geist EM PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
        logger_m.finest(logMsgStr);
        
        String pduID = pdu.getUniqueID();
        // "PDU_3" gives indexOf 3 and substring "3"; with no underscore, indexOf is -1 and the
        // whole ID is parsed, and a non-numeric value throws NumberFormatException.
        int numChannels = Integer.parseInt(pduID.substring(pduID.indexOf("_")+1));
        
        for (int i=0; i < numChannels; i++)
        {
        	// Channels are numbered from 1.
        	pollingOIDList.add(OID_PREFIX + ".2.1.4." + (i + 1));
        }
        
        PowerUnitOutletGroup[] outletGroupArr = pdu.getOutletGroups();
        if(outletGroupArr != null && outletGroupArr.length > 0)
        {
        	for(int i=0; i<outletGroupArr.length; i++)
        	{
        		PowerUnitOutletGroup outletGroup = outletGroupArr[i];
        		PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
        		if(outletArr != null && outletArr.length > 0)
        		{
        			for(int j=0;j<outletArr.length;j++)
        			{
        				PowerUnitOutlet outlet = outletArr[j];
        				// Uses the outlet's own index, not its position in the array.
        				pollingOIDList.add(OID_PREFIX + ".3.1.4." + outlet.getIndex());
        			}
        		}
        	}
        }
        
        // Takes from the front so order is kept across containers; an empty list returns an empty
        // result.
        while(pollingOIDList.size() > 0)
        {
        	int oidArrSize = 0;
        	if(pollingOIDList.size() > MAX_NUM_POLLING_OIDS)
        	{
        		oidArrSize = MAX_NUM_POLLING_OIDS;
        	}
        	else
        	{
        		oidArrSize = pollingOIDList.size();
        	}
	        
        	String[] oidArr = new String[oidArrSize];
        	for(int i=0;i<oidArrSize;i++)
        	{
        		oidArr[i] = pollingOIDList.remove(0);
        	}
        	
	        SNMPOid containerOID = new SNMPOid();
	        containerOID.setOids(oidArr);
	
	        rc.add(containerOID);
        }
        logger_m.exiting(CLASSNAME,"getProcessOids");    
		return rc;
	}

	@Override
	public boolean isSupported(EnergyManagedResource emr) {
		boolean rc = false;
		logger_m.entering(CLASSNAME, "isSupported");
		// Only the OID is compared; the resource type is not checked.
		if(emr.getSNMPOid().equals(OID_PREFIX))
		{
			rc = true;
		}
		logger_m.exiting(CLASSNAME,"isSupported");
		return rc;
	}

	@Override
	public void postProcess(List<SNMPOid> oids) 
	{
	}

	@Override
	public void preProcess(List<SNMPOid> oids) 
	{
	}
	
	@Override
	public void process(List<SNMPOid> oids) 
	{
		logger_m.entering(CLASSNAME,"process");
		IPDU pdu = (IPDU)getEmr();
		
		
		// An empty reply list is logged and nothing is stored.
		if(oids.size() < 1)
		{
			String logMsgStr = "Invalid List of returned SNMP polling OIDs for Geist EM PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
	        logger_m.severe(logMsgStr);
	        return;
		}
		
		// Merging by OID string makes the lookups below work no matter how the OIDs were split,
		// and a later duplicate key overwrites an earlier one.
		Hashtable<String,Object> hashedOIDTable = new Hashtable<String,Object>();
		for(int i=0;i<oids.size();i++)
		{
			SNMPOid serverTechOids = oids.get(i);
			SNMPPDU response = serverTechOids.getResponse();
			Hashtable<String,Object> chunkedTable = Util.hashSNMPOIDs(response);
			hashedOIDTable.putAll(chunkedTable);
		}
		
		ArrayList<AbstractDataCollection> pollingData = new ArrayList<AbstractDataCollection>();
		
		int channelCurrentDA = 0;
        String pduID = pdu.getUniqueID();
        int numPhases = Integer.parseInt(pduID.substring(pduID.indexOf("_")+1));
		
        for(int i=0;i<numPhases;i++)
        {
        	// A missing OID returns null, and unboxing it throws NullPointerException, which this
        	// method does not catch.
        	int channelCurrent = (Integer)hashedOIDTable.get(OID_PREFIX + ".2.1.4." + (i + 1));
        	channelCurrentDA += channelCurrent;
        }
		
        double globalVoltage = GlobalSettingsAccess.getInstance().getVoltage();
        double pduPowerFactor = ((IPDU)pdu).getPowerFactor();
        //current is reported in tenths of an amp
        double pduConvertedWatts = channelCurrentDA/10.0 * globalVoltage * pduPowerFactor;
        
        AbstractDataCollection pduDataCollection = new AbstractDataCollection();
		pduDataCollection.setMoid(pdu.getMoid());
		pduDataCollection.setTimeStart(getTimeStop());
		pduDataCollection.setTimeStop(getTimeStop());
		ACPowerDataOut pduPowerData = new ACPowerDataOut();
		pduPowerData.setAvgPower((float)pduConvertedWatts);
		pduDataCollection.addData(pduPowerData);
		pollingData.add(pduDataCollection);
        
        PowerUnitOutletGroup[] outletGroupArr = pdu.getOutletGroups();
        if(outletGroupArr != null && outletGroupArr.length > 0)
        {
        	for(int i=0; i<outletGroupArr.length; i++)
        	{
        		PowerUnitOutletGroup outletGroup = outletGroupArr[i];
        		PowerUnitOutlet[] outletArr = outletGroup.getOutlets();
        		if(outletArr != null && outletArr.length > 0)
        		{
        			for(int j=0;j<outletArr.length;j++)
        			{
        				PowerUnitOutlet outlet = outletArr[j];
        				//note that current is in 10ths of an amp
        				
    					int outletCurrentDA = (Integer)hashedOIDTable.get(OID_PREFIX + ".3.1.4." + outlet.getIndex());
    					
    					double powerFactor = outlet.getPowerFactor();
    					// Same formula per outlet, using the outlet's own power factor.
    					double convertedWatts = outletCurrentDA/10.0 * globalVoltage * powerFactor;
    					
    					AbstractDataCollection outletGroupDataCollection = new AbstractDataCollection();
    					// The record carries the group's moid, so a group with several outlets
    					// gets one record per outlet under the same moid.
    					outletGroupDataCollection.setMoid(outletGroup.getMoid());
    					outletGroupDataCollection.setTimeStart(getTimeStop());
    					outletGroupDataCollection.setTimeStop(getTimeStop());
    					ACPowerDataOut outletGroupPowerData = new ACPowerDataOut();
    					outletGroupPowerData.setAvgPower((float)convertedWatts);
    					outletGroupDataCollection.addData(outletGroupPowerData);
    					
    					pollingData.add(outletGroupDataCollection);
    					outlet.setTimeLastPolled(getTimeStop());
        			}
        		}
        	}
        }
        pdu.setTimeLastPolled(getTimeStop());
        
		if(pollingData.size() > 0)
		{
			String logMsgStr = "Adding polling data to AEM database for Geist EM PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
			logger_m.finest(logMsgStr);
			getDbService().addPollingData(pollingData);	
		}
		
		try 
		{
			String logMsgStr = "Updating resource data to AEM database for Geist EM PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
			logger_m.finest(logMsgStr);
			// The resource is written through the DB service directly, and a failure is logged
			// without being rethrown.
			AemDBServiceI dbService = Activator.getAemDBService(Boolean.TRUE);
			dbService.setResourceData(getEmr());
		}
		catch (AEMException e) 
		{
			String logMsgStr = "Error updating resource data to AEM database for Geist EM PDU with name: " + pdu.getName() + " and MOID: " + pdu.getMoid();
	        logger_m.severe(logMsgStr);
		}		
		
		logger_m.exiting(CLASSNAME,"process"); 

	}
}
