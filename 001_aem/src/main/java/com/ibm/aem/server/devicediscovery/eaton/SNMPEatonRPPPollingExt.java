/*
 * Polls an Eaton power panel over SNMP and stores panel and per-breaker power readings.
 * getProcessOids builds the GET requests: one group for the panel's power and voltage, then three
 * per-phase power OIDs for each breaker sensor. It also stores the polled panel in a field that
 * process reads later, so getProcessOids must run before process on the same instance. process
 * reads the panel power from the first reply and adds up each breaker's phase replies. It then
 * writes one data collection per breaker plus one for the panel, all stamped with the same poll
 * stop time.
 */
package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPEatonRPPPollingExt extends SNMPPollingExtI {

    private static String PACKAGENAME = SNMPEatonRPPPollingExt.class.getPackage().getName();

    private final static String classname = SNMPEatonRPPPollingExt.class.getName();
    
    private static Logger logger = Logger.getLogger(PACKAGENAME);
    
    private static final String MIB_PREFIX = "1.3.6.1.4.1.534.6"; 
    private static final String PANEL_POWER_PREFIX = "1.3.6.1.4.1.534.6.6.4.1.2.2.1.5."; // last is panel index
    private static final String PANEL_VOLTAGE_PREFIX = "1.3.6.1.4.1.534.6.6.4.1.2.1.1.2."; // last is panel index
    /**
     * Full breaker OIDs append panel, breaker number and phase, e.g. panel 2, breaker 5, phase 3
     * gives this prefix plus "2.5.3".
     */
    private static final String BREAKER_PHASE_POWER_PREFIX = "1.3.6.1.4.1.534.6.6.4.1.3.3.1.3."; // last is panel index . breaker number . phase  
    /**
     * Sizes the per-breaker sum array in process, so breaker numbers 1 to 42 land in slots 0 to
     * 41.
     */
    private static final int MAX_BREAKERS = 42;

    /**
     * Orders the two panel OIDs as getProcessOids adds them, with power first and voltage second.
     */
    private enum Indices{
        PANEL_POWER,
        PANEL_VOLTAGE
    }; 

    /**
     * Set by getProcessOids; process walks this field's sensors rather than re-reading the
     * resource.
     */
    private SensorNode panel;
    private String panelIndex = "-1";

    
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
        logger.entering(classname, "getProcessOids");
        List<SNMPOid> oids = new ArrayList<SNMPOid>();
        SNMPOid[] breakerOids;
        panel = (MeteringUnit)this.getEmr();
        // The panel's unique ID is the panel index, which ends each panel OID and comes just
        // before the breaker number in breaker OIDs.
        panelIndex  = panel.getUniqueID();
        SNMPOid panelOids = new SNMPOid();
        // Both panel values go in one GET that process reads as ans.get(0); only the power binding
        // is used there.
        panelOids.setOids(new String[]{PANEL_POWER_PREFIX + panelIndex , PANEL_VOLTAGE_PREFIX + panelIndex});
        panelOids.setGet(true);
        oids.add(panelOids);
        try {
        	for (PhysicalSensor breaker: panel.getSensors()){
        		if(breaker == null){
        			 logger.severe("BUG? Got a null sensor while generating process OIDs.");
        			 continue;
        		}
        		
        		// one OID per phase of the breaker
        		breakerOids = new SNMPOid[3];
        		breakerOids[0] = new SNMPOid();
        		breakerOids[1] = new SNMPOid();
        		breakerOids[2] = new SNMPOid();
        		// Sensor indices start at 0 while breaker numbers start at 1, hence getIndex()+1;
        		// sensor index 4 on panel 2 yields the suffixes 2.5.1, 2.5.2 and 2.5.3.
        		breakerOids[0].setOids(new String[]{BREAKER_PHASE_POWER_PREFIX + panelIndex + "." + (breaker.getIndex()+1) + ".1"});
        		breakerOids[1].setOids(new String[]{BREAKER_PHASE_POWER_PREFIX + panelIndex + "." + (breaker.getIndex()+1) + ".2"});
        		breakerOids[2].setOids(new String[]{BREAKER_PHASE_POWER_PREFIX + panelIndex + "." + (breaker.getIndex()+1) + ".3"});
        		breakerOids[0].setGet(true);
        		breakerOids[1].setGet(true);
        		breakerOids[2].setGet(true);
        		oids.add(breakerOids[0]);
        		oids.add(breakerOids[1]);
        		oids.add(breakerOids[2]);
        	}
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "Catched an exception trying to generate OIDs.", e);
        	// Any failure discards the partly built list and returns null instead.
        	return null;
        }
        
        
        return oids;
	}

	@Override
	public boolean isSupported(EnergyManagedResource emr) {
		return true;
	}

	@Override
	public void postProcess(List<SNMPOid> oids) {
	}

	@Override
	public void preProcess(List<SNMPOid> oids) {
	}

	@Override
	public void process(List<SNMPOid> ans) {

        logger.entering(classname, "process");
	
        if(!(this.getEmr() instanceof MeteringUnit)){
        	logger.severe("Assertion failed: this.getEmr() instanceof MeteringUnit.");
        	logger.exiting(classname, "process");
        	return;
        }
		MeteringUnit panel = ((MeteringUnit) this.getEmr());
		if (panel == null) {
			logger.severe("Invalid Metering Unit for this polling step!");
        	logger.exiting(classname, "process");
			return;
		}
		// This single stop time stamps the panel, every breaker record and the panel record.
		int time = this.getTimeStop();
		ArrayList<AbstractDataCollection> datacols = new ArrayList<AbstractDataCollection>();
		panel.setTimeLastPolled(time);
		int panelPower;
		SNMPPDU resp;

		// Panel request
		SNMPPDU panelResponse = ans.get(0).getResponse();
		if (panelResponse == null) {
			logger.severe("Error while processing SNMP response. No response.");
        	logger.exiting(classname, "process");
			return;
		}
		if (panelResponse.getErr() != 0) {
			logger.severe("Error while processing SNMP response. SNMPPDU error code = "
							+ panelResponse.getErr());
        	logger.exiting(classname, "process");
			return;
		}
		panelPower = panelResponse.GetVblInt(Indices.PANEL_POWER.ordinal() + 1); // First
		// private
		// variable
		// for
		// SNMP
		// responses
		// is 1
		// not
		// 0!

		//fill breaker power data
		int[] breakersPower = new int[MAX_BREAKERS];
		for(int i = 1; i < ans.size(); i++){ //jump oid at index 0, it's the main power
			SNMPOid respOid = ans.get(i);
			if (respOid == null) {
				logger.warning("Didn't expect an empty response. Continuing with the next bunch of responses");
				continue;
			}
			String oid = respOid.getOids()[0];
			resp = respOid.getResponse();
			if(resp == null || resp.getErr() != 0){
				if(logger.isLoggable(Level.FINE)){
					logger.fine("No answer on oid "+oid);	
				}
				
				continue;	
			}
			
			// For "...3.2.5.3" the last dot precedes phase 3 and the second-to-last precedes
			// breaker 5, so the substring between them parses to 5.
			int lastDot = oid.lastIndexOf('.');
			int secondLastDot = oid.lastIndexOf('.', lastDot - 1);
	        int breakerNum;
			try {
				// A parse failure ends the whole poll, so nothing from this cycle is stored.
				breakerNum = Integer.parseInt(oid.substring(secondLastDot+1, lastDot));
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while parsing oid "+oid, e);
				return;
			}
	        // Slot breakerNum-1 matches breaker.getIndex() used below; a breaker whose replies all
	        // failed keeps 0.
	        breakersPower[breakerNum-1] += resp.GetVblInt(1); //+= sums the phase data of the same breaker
		}
		
		//Process all breakers and panel data
		for (PhysicalSensor breaker: this.panel.getSensors()) {
			AbstractDataCollection dataCollection = new AbstractDataCollection();
			dataCollection.setMoid(breaker.getMoid());
			dataCollection.setTimeStart(time);
			dataCollection.setTimeStop(time);

			ACPowerDataOut data = new ACPowerDataOut();
			data.setAvgPower(breakersPower[breaker.getIndex()]);
			dataCollection.addData(data);
			datacols.add(dataCollection);

			// Update the breaker sensor
			breaker.setLastValue(breakersPower[breaker.getIndex()]);
			breaker.setTimeLastPolled(time);
		}
		
		// The panel record carries the panel power reported by the device, not the sum of the
		// breakers.
		AbstractDataCollection dataCollection = new AbstractDataCollection();
		dataCollection.setTimeStart(time);
		dataCollection.setTimeStop(time);
		dataCollection.setMoid(panel.getMoid());
		ACPowerDataOut powerDataPanel = new ACPowerDataOut();
		powerDataPanel.setAvgPower(panelPower);
		dataCollection.addData(powerDataPanel);
		datacols.add(dataCollection);
		
		
		// Stores all breaker records and the panel record in one call, then updates the panel
		// resource; a failure in that update is only logged.
		getDbService().addPollingData(datacols);
		try {
			PollingQueueElement.setResourceData(panel);
		} catch (AEMException e) {
			logger.log(Level.SEVERE, "Exception thrown while updating Panel Resource!\n\n", e);
		}
		
		logger.exiting(classname, "process");
	
	}

}
