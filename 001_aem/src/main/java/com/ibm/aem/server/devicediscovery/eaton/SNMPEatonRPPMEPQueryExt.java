package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.queue.QueueTimer;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.server.devicediscovery.common.AEMLiteQueryI;
import com.ibm.aem.server.devicediscovery.common.MEPCreateQueueElement;
import com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointQuery;
import com.tivoli.twg.libs.QueueBatch;

import java.util.logging.Logger;

/**
 * Manageable endpoint query extension for Eaton RPP gateways. Queues a query
 * for the device and performs a lite query on the RPP's CommAgent.
 */
public class SNMPEatonRPPMEPQueryExt implements IManageableEndpointQuery, AEMLiteQueryI {


    private static String PACKAGENAME = SNMPEatonRPPMEPQueryExt.class.getPackage().getName();

    private  static Logger logger_m = Logger.getLogger(PACKAGENAME);

    private static String CLASSNAME = SNMPEatonRPPMEPQueryExt.class.getName();
    
    private static final String _rppLiteQueryThreadName = "AEMRPPLiteQueryThread";
  
    /**
     * One batch thread is shared by all instances of this class, so queued endpoint queries run
     * one after another.
     */
    private static QueueTimer _queueTimer = new QueueTimer(
                                                          new QueueBatch(_rppLiteQueryThreadName, 1, true, 60000), true);
   private final String RPPOID ="1.3.6.1.4.1.534.2.12";

    /**
     * Standard mep query of an snmp device.
     *
     * @param snmpDeviceMOID moid of the snmp device on which the query should be performed.
     * @param listener listener that receives events for IExtendedDicoveryStatusListener use.
     */
    public void mepQuery(long snmpDeviceMOID, IExtendedDiscoveryStatusListener listener) {
            logger_m.entering(CLASSNAME, "mepQuery");
           
            MEPCreateQueueElement _queueElement = new MEPCreateQueueElement(this, snmpDeviceMOID, _queueTimer);
            // The element is queued with zero delay; the query runs later on the batch thread, not
            // in this call.
            _queueTimer.enqueue(_queueElement, 0L, false);
           
            logger_m.exiting(CLASSNAME, "mepQuery");
    }


    public void executeAEMLiteQuery(EnergyManagedResource emr) {
            logger_m.entering(CLASSNAME, "executeAEMLiteQuery");
           
            if (emr != null) {
                    //Need get an access URL for the SAP, so first need to check that 
                    //we have a CommAgent with the RPP OID
                	
                	boolean isCommAgent = (emr.getType() == EnergyManagedResource.ResourceType.COMM_AGENT);
                	// getSNMPOid is called on every EMR before the type check, so an EMR without
                	// an OID would throw here; only the exact gateway OID qualifies.
                	boolean isRPPOID = emr.getSNMPOid().equals(RPPOID);
                	
                    String snmpEMRAccessURL = (isCommAgent && isRPPOID) ?
                    			((CommAgent)emr).getAccessURL() : null;
                    			
                    logger_m.fine("snmpEMRAccessURL = " + snmpEMRAccessURL);
                   
                    // EMRs that are not an RPP CommAgent get no access URL and are skipped without
                    // logging an error.
                    if (snmpEMRAccessURL != null) {
                            SNMPDeviceServiceAccessPoint snmpSAP = new SNMPDeviceServiceAccessPoint();
                           
                            //The parameter 2 is the access mode for the lite query, which is put on the priority,
                            //when in the queue element for lite query to perform.
                            int lQueryHighPriority = 2;
                            snmpSAP.query(snmpEMRAccessURL, lQueryHighPriority, generatePropertyHintListForLiteQuery(emr));
                    }
            }
            else {
                    logger_m.severe("In RPP MEPQuery extension; RPP gateway not present in AEM database.");
            }
           
            logger_m.exiting(CLASSNAME, "executeAEMLiteQuery");
    }

    /**
     * @param emr the EMR to query
     * @return the property hint list for the lite query
     */
    private PropertyHintList generatePropertyHintListForLiteQuery(EnergyManagedResource emr) {
            String[] propertyNames = new String[]{ "Communication State", "EMR", "Private Password", "Ping Interval" };
            // Each type code pairs with the property name at the same position, so both arrays
            // must stay the same length and order.
            int[] propertyTypes = new int[]{ 6, 102, 15, 8 };
            PropertyHintList rc = new PropertyHintList(propertyNames, propertyTypes);
            rc.setAttributeValue("EMR", emr);
            rc.setAttributeValue("Private Password", Boolean.TRUE);
            // The ping interval is given in milliseconds, 90000 being 90 seconds.
            rc.setAttributeValue("Ping Interval", new Long(90000L));

            return (rc);
    }


}
