/*
 * Defers SNMP endpoint queries onto one shared timer queue, and runs a lite query against a switch
 * whose SNMP object ID equals a fixed value. mepQuery does no SNMP work itself. It wraps the
 * device MOID, this query object and the static QueueTimer in a MEPCreateQueueElement and enqueues
 * it. executeAEMLiteQuery accepts a resource only if it is a switch with the matching OID. It then
 * sends the switch's access URL and a property hint list to a new SNMPDeviceServiceAccessPoint.
 */
package com.ibm.aem.devicediscovery.network;

import com.ibm.aem.common.queue.QueueTimer;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.SwitchDevice;
import com.ibm.aem.server.devicediscovery.common.AEMLiteQueryI;
import com.ibm.aem.server.devicediscovery.common.MEPCreateQueueElement;
import com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointQuery;
import com.tivoli.twg.libs.QueueBatch;

import java.util.logging.Logger;

@Copyright(
      "\n\nLicensed Materials - Property of IBM\n\n" +
      "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"  +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with\n"     +
      "IBM Corp.\n\n\n")
      
public class SNMPJuniperMEPQueryExt implements IManageableEndpointQuery, AEMLiteQueryI 
{

  // --------------------------------------------------------------------------
  // Logging
  // --------------------------------------------------------------------------

  private static String               PACKAGENAME        = SNMPJuniperMEPQueryExt.class.getPackage().getName();
  private static Logger               logger_m           = Logger.getLogger (PACKAGENAME);
  private static String               CLASSNAME          = SNMPJuniperMEPQueryExt.class.getName();
  private static final String         _juniperLiteQueryThreadName = "AEMJUniperLiteQueryThread";
  /**
   * Static, so every instance of this class enqueues onto the same queue, which is built once at
   * class load.
   */
  private static QueueTimer           _queueTimer        = new QueueTimer(new QueueBatch(_juniperLiteQueryThreadName , 1, true, 60000), true);
  
  private final String				RPPOID				= "1.3.6.1.4.1.2636.1.1.1.2.33";

  
  public void mepQuery (long snmpDeviceMOID, IExtendedDiscoveryStatusListener statusListener) 
  {
	logger_m.entering(CLASSNAME, "mepQuery");
	  
	// The element holds this object, so work taken from the queue can reach back to this
	// extension.
	MEPCreateQueueElement _queueElement = new MEPCreateQueueElement(this, snmpDeviceMOID, _queueTimer);
	
	_queueTimer.enqueue(_queueElement, 0, false);

	logger_m.exiting(CLASSNAME, "mepQuery");
  }

  public void executeAEMLiteQuery (EnergyManagedResource emr)
  {
	 logger_m.entering(CLASSNAME, "executeAEMLiteQuery");
	  
	 if (emr != null)
	 {
		 boolean isSwitch = emr.getType() == EnergyManagedResource.ResourceType.SWITCH_DEVICE;
		 // A resource passes only when its OID string equals RPPOID exactly.
		 boolean isRPPOID = emr.getSNMPOid().equals(RPPOID);
		 // The cast to SwitchDevice runs only when the type check holds. For example, a
		 // SWITCH_DEVICE with OID RPPOID yields its access URL, while a switch with any other OID
		 // yields null.
		 String snmpEMRAccessURL = (isSwitch && isRPPOID) ? ((SwitchDevice)emr).getAccessURL() : null;
		 
		 logger_m.fine("snmpEMRAccessURL = "+snmpEMRAccessURL);		 
		 
		 // A null URL, from a rejected resource or a switch with no URL, skips the query without
		 // any warning log.
		 if (snmpEMRAccessURL != null)
		 {
			 SNMPDeviceServiceAccessPoint  snmpSAP = new SNMPDeviceServiceAccessPoint();
		     snmpSAP.query(snmpEMRAccessURL, 2, generatePropertyHintListForLiteQuery(emr));
		 }
	 }
	 else
	 {
		 // A null resource is only logged; nothing is queried.
		 logger_m.severe("In RPP MEPQuery extension; RPP gateway not present in AEM database.");
	 }
	  
	 logger_m.exiting(CLASSNAME, "executeAEMLiteQuery");
  }  
  
	// ------- Format and return the PropertyHint to drive access provider onto AEM lite algorithms.
	private PropertyHintList generatePropertyHintListForLiteQuery(EnergyManagedResource emr)
	{
		// The two arrays are parallel: the name at index i pairs with the type at index i.
		String[] propertyNames = new String[4];
		int[] propertyTypes = new int[propertyNames.length];
		PropertyHintList rc;

		propertyNames[0] = "Communication State";
		propertyTypes[0] = 6;
		propertyNames[1] = "EMR";
		propertyTypes[1] = 102;
		propertyNames[2] = "Private Password";
		propertyTypes[2] = 15;
		propertyNames[3] = "Ping Interval";
		propertyTypes[3] = 8;

		// Communication State is declared but given no value here; the other three names get
		// values below.
		rc = new PropertyHintList(propertyNames, propertyTypes);
		// Passes the resource object itself, not only its URL, to the access point.
		rc.setAttributeValue("EMR", emr);
		rc.setAttributeValue("Private Password", Boolean.TRUE);
		rc.setAttributeValue("Ping Interval", new Long(90000));

		return rc;
	}  
}
