package com.ibm.aem.server.devicediscovery.powerunit;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PowerUnit;
import com.ibm.aem.common.resource.SensorNode;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.DefaultDeviceManageableEndpoint;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListStatus;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.properties.RevokeAccessSupportedProperty;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the manageable endpoint for power units, such as PDUs and
 * sensor nodes.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class PowerUnitManageableEndpoint extends DefaultDeviceManageableEndpoint {

	private final static Logger PuMepLogger = Logger.getLogger("com.ibm.aem.server.devicediscovery.powerunit");
	private static String CLASSNAME = PowerUnitManageableEndpoint.class.getName();
	private Locale defLocale = Locale.getDefault();

	public PowerUnitManageableEndpoint(ResourceInstance resourceInstance,
			String[] imageURLs,
			String resourceBundleLocation,
			IManageableEndpointFactory mepf) {

		super(resourceInstance, imageURLs, resourceBundleLocation, mepf);
		try {
			// Every power unit MEP is marked renameable when it is built. A failure is logged and
			// the MEP is still created.
			Property property = new Property("IsRenameable", Boolean.valueOf(true));
			setProperty(property);
		} catch (Exception e) {

			String msgText = "***Unable to set renameable property";
			PuMepLogger.log(Level.SEVERE, msgText);
			// Index 2 of the current stack trace is taken as the caller's frame to report its line
			// number.
			FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
					new Object[]{msgText,
							"MEP: " + getName()});
		}
	}

	/**
	 * Updates the persistent information of this power unit after a query. The EMR is taken from the
	 * property lists if present, otherwise the states are synchronized from the RSAP, and the result is
	 * stored in the AEM DB.
	 * 
	 * @param propertyLists List of key/value pairs of information about the managed resource
	 */
	public void updateAfterQuery(ArrayList<PropertyHintList> propertyLists) {

		PuMepLogger.entering(CLASSNAME, "updateAfterQuery");

		SensorNode sensorNode = null;
		Long sensorOID = null;

		ResourceCachingService cachingService = DeviceDiscoveryActivator.getResourceCachingService(Boolean.TRUE);

		// Create object to hold updated managed resource status
		ResourceListStatus resourceStatus = new ResourceListStatus(getResourceInstance().getResourceType());

		if (cachingService == null) {
			// If we can't complete this step, abort with a status code saying so
			PuMepLogger.log(Level.SEVERE, "ResourceCachingService pointer null, aborting lite-query");
			resourceStatus.setStatus(3);
			PuMepLogger.exiting(CLASSNAME, "updateAfterQuery");
			FfdcLogger.log(new Throwable("RCS null for AEM PowerUnit MEP"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"MEP: " + getName()});
			return;
		}

		// The mapping from the AEM DB is the OID, so if that is null, we cannot proceed
		Property propertyOID = getResourceInstance().getProperty("OID");
		if (propertyOID != null) {

			Object obj = propertyOID.getValueObject();

			// Only a Long OID is accepted, because the AEM DB maps resources by that numeric
			// value.
			if (obj instanceof Long) {

				sensorOID = (Long) obj;
				PuMepLogger.log(Level.FINER,
						"Found existing PDU " + getName() +
								" matching OID: " + sensorOID.toString());
			}
		}

		// An OID property that is present but not a Long is treated the same as a missing one.
		if (null == sensorOID) {
			// Only abort if we have no OID with which to search the DB
			PuMepLogger.log(Level.SEVERE, "OID property was null, aborting lite query for " + getResourceInstance().getResourceName());
			resourceStatus.setStatus(3);
			PuMepLogger.exiting(CLASSNAME, "updateAfterQuery");
			FfdcLogger.log(new Throwable("ResourceInstance for AEM PowerUnit MEP does not exist in RCS"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
					new Object[]{"MEP: " + getName()});
			return;
		}

		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		if (aemDBservice == null) {
			// Abort if we can't get to the AEM service, nothing else can be done without it
			PuMepLogger.log(Level.SEVERE, "AEM DB Service not available, aborting lite query for " + getResourceInstance().getResourceName());
			resourceStatus.setStatus(3);
			PuMepLogger.exiting(CLASSNAME, "updateAfterQuery");
			FfdcLogger.log(new Throwable("AEM DB service unavailable for AEM PowerUnit MEP"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
					new Object[]{"MEP: " + getName()});
			return;
		}

		/*
		 * Without property lists from the extension, the EMR is built from the states of the RSAP.
		 */
		if (propertyLists == null || propertyLists.size() == 0) {

			// For a unit that is not a child, synchStatesFromRSAP returns null.
			sensorNode = synchStatesFromRSAP();
			if (sensorNode == null) {
				PuMepLogger.log(Level.FINE, "No PowerUnit information available from the RSAP, ending lite query.");
				PuMepLogger.exiting(CLASSNAME, "updateAfterQuery");
				return;
			}

		} else { // propertyHintList is not null and has elements

			// Only the first hint list is read; any later entries are ignored.
			PropertyHintList propHintList = propertyLists.get(0);
			if (!propHintList.hasAttributeValue("EMR")) {
				// When a hint list has no "EMR" attribute, the method returns without writing to
				// the DB and without logging an exit.
				return;
			}
			sensorNode = (SensorNode) propHintList.getAttributeValue("EMR");

			// Should always have a valid EMR
			if (sensorNode == null) {
				PuMepLogger.log(Level.SEVERE, "PowerUnit information not returned by extension, ending lite query. ");
				resourceStatus.setStatus(11);
				PuMepLogger.exiting(CLASSNAME, "updateAfterQuery");
				return;
			}

			// Fetch the communication state from the propertyLists
			Short sensorCommState = (short) 0;
			Integer sensorCommStateInt = 0;
			try {
				// If the property isn't set, default to UNKNOWN
				sensorCommStateInt = (Integer) propHintList.getAttributeValue("Communication State");
				// The value is parsed from its string form into a short. A missing value makes the
				// Integer null and throws here, so the state stays 0 (UNKNOWN) as the catch below
				// reports.
				sensorCommState = Short.parseShort(sensorCommStateInt.toString());
				// A communication state of 2 also sets the MEP's operating state to 2. Any other
				// value leaves the operating state unchanged.
				if (sensorCommStateInt == 2) {
					setOperatingStateProperty(2);
				}
			} catch (Exception e) {
				PuMepLogger.log(Level.INFO, "CommunicationState property not set, default to UNKNOWN.");
			}

			sensorNode.setCommunicationState(PowerUnit.convertToCommunicationState(sensorCommState));
			sensorNode.setAccessState("Unlocked"); // Have credentials, its unlocked
			setPropertiesOnMEP(sensorNode, propHintList);

		}

		PuMepLogger.log(Level.FINER, "Updating the existing PDU in the DB with the EMR from the from the propertyHintList");
		try {
			PuMepLogger.log(Level.FINEST, "Updating EMR in the DB: " + sensorNode.getName());
			// The EMR comes either from the RSAP sync or from the extension's hint list, and is
			// written to the DB by its MOID.
			aemDBservice.setResourceData(sensorNode);
		} catch (AEMException e) {
			String msgText = "Error updating EMR to the DB. Device name";
			PuMepLogger.log(Level.SEVERE, msgText + " :" + sensorNode.getName(), e);
			FfdcLogger.debug(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{msgText, "Resource: " + sensorNode.getName()});
			return;
		}

		// The status is set only after the DB write succeeds. Every earlier return leaves it at
		// the value it had then.
		resourceStatus.setStatus(5);
		PuMepLogger.exiting(CLASSNAME, "updateAfterQuery");

	}

	public void updateAfterRequestAccess(ArrayList<PropertyHintList> propertyLists) {
		// Request access is not supported, no data is updated
		PuMepLogger.finer("Request access not supported for PowerUnit MEP, no updates made");
	}

	/**
	 * Removes the credentials of this power unit, unless it is a child power unit, and deletes the MEP.
	 * Nothing is done if the MEP has no OID.
	 */
	@Override
	public void delete() {

		Long pduOID = null;

		// The mapping from the AEM DB is the OID, so if that is null, we cannot proceed
		Property propertyOID = getResourceInstance().getProperty("OID");
		if (propertyOID != null) {

			Object obj = propertyOID.getValueObject();
			if (obj instanceof Long) {

				pduOID = (Long) obj;
				PuMepLogger.log(Level.FINER, "Found existing PDU " + getName() + " matching OID: " + pduOID.toString());
			}
		}

		if (null == pduOID) {
			PuMepLogger.log(Level.FINE, "No OID found by delete(), no call to AEM DB made");
			PuMepLogger.exiting(CLASSNAME, "delete");
			return;
		}

		// Get the DB Service and retrieve the EMR associated with the OID
		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		// The boolean argument is passed to the DB service as false.
		EnergyManagedResource emr = aemDBservice.getResourceData(pduOID, false);
		PowerUnit emrPDU = (PowerUnit) emr;

		// If the EMR in the AEM DB was found, remove its credentials before the delete
		if (emr == null) {
			// With no EMR in the AEM DB there are no stored access URL and type to remove
			// credentials for, so only the MEP is deleted.
			super.delete();
		} else {
			try {
				// If the power unit is a child, don't remove its credentials because the parent must clean its creds
				if (!isChildPowerUnit(this)) {
					DeviceDiscoveryActivator.getClientService(Boolean.TRUE).removeAllCredentials(emrPDU.getAccessURL(), emrPDU.getAccessType());
					PuMepLogger.log(Level.FINEST, "Remove CTS data completed ");
				}
			} catch (Exception e) {
				PuMepLogger.log(Level.SEVERE, "Failed CTS remove, delete aborted for OID: " + stringResourceOID, e);
				FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"Could not remove credentials for AEM PowerUnit MEP",
						"MEP: " + getName()});
			}
			// Do the actual "delete"
			super.delete();
		}

		PuMepLogger.exiting(CLASSNAME, "delete() completed");
	}

	/**
	 * Query the Resource Caching Service for a list of service access points entries for a power unit
	 *
	 * @return List of "refs" to SAP objects, null if no SAPs or returns error
	 */
	@Override
	public List<ResourceInstance> getServiceAccessPoints() {

		// The MOID is only concatenated into the trace message when INFO is loggable.
		if (PuMepLogger.isLoggable(Level.INFO)) {
			PuMepLogger.entering(CLASSNAME, "getServiceAccessPoints for moid:" + oid);
		}

		ResourceInstance[] instances = null;
		try {
			ResourceCachingService cachingService = DeviceDiscoveryActivator.getResourceCachingService(true);
			instances = cachingService.getRelatedResources(getResourceInstance().getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
		} catch (ResourceCachingException e) {
			PuMepLogger.log(Level.SEVERE, "Exception retrieving SAP list for moid:" + oid, e);
		}

		if ((instances != null) && (instances.length > 0)) {
			if (PuMepLogger.isLoggable(Level.INFO)) {
				PuMepLogger.exiting(CLASSNAME, "getServiceAccessPoints returning SAP list size:" + instances.length + " for moid:" + oid);
			}
			// The list returned by Arrays.asList is backed by the array and has a fixed size.
			return Arrays.asList(instances);
		}
		PuMepLogger.warning("No SAPs for moid:" + oid);
		// Callers get null, not an empty list, both when no SAPs exist and when the lookup failed.
		return null;
	}

	/**
	 * Updates the persistent information after access to this power unit was revoked: the EMR is marked
	 * as locked with polling stopped and stored in the AEM DB.
	 */
	public void updateAfterRevokeAccess(ArrayList<PropertyHintList> propertyLists) {

		PuMepLogger.entering(CLASSNAME, "updateAfterRevokeAccess");

		SensorNode updatePDU = null;

		if (propertyLists == null || propertyLists.size() == 0) {

			updatePDU = synchStatesFromRSAP();
			if (updatePDU == null) {
				PuMepLogger.log(Level.FINE, "No PowerUnit information available from the RSAP, no resource update made.");
				PuMepLogger.exiting(CLASSNAME, "updateAfterRevokeAccess");
				return;
			}

		} else {

			PropertyHintList propHintList = propertyLists.get(0);
			// Here the EMR is cast to PowerUnit instead of being read as a SensorNode, as it is in
			// updateAfterQuery.
			updatePDU = (PowerUnit) propHintList.getAttributeValue("EMR");
			if (updatePDU == null) {
				PuMepLogger.log(Level.FINE, "No PowerUnit information in the hint list, no resource update made.");
				PuMepLogger.exiting(CLASSNAME, "updateAfterRevokeAccess");
				return;
			}

			// Ensure PDU comm state set to UNKNOWN = 0
			Short pduCommState = (short) 0;
			updatePDU.setCommunicationState(PowerUnit.convertToCommunicationState(pduCommState));
			updatePDU.setPollingActive(Boolean.FALSE);
			updatePDU.setAccessState("Locked"); // Can't get to it now
		}


		// Update the DB accordingly, do not remove the data because it needs to be marked unusable, not to disappear
		AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);
		if (aemDBservice == null) {
			// Abort if we can't get to the AEM service, nothing else can be done without it
			PuMepLogger.log(Level.SEVERE, "AEM DB Service not available, aborting resource update for " + updatePDU.getName());
			PuMepLogger.exiting(CLASSNAME, "updateAfterRevokeAccess");
			FfdcLogger.log(new Throwable("Unable to retrieve AEM DB service for PowerUnit MEP"), this,
					Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"MEP: " + getName()});
			return;
		}
		try {
			PuMepLogger.log(Level.FINEST, "Updating EMR in the DB: " + updatePDU.getName());
			aemDBservice.setResourceData(updatePDU);
		} catch (AEMException e) {
			// The update failed, still mark the MEP as locked
			setAccessState("Locked");
			PuMepLogger.log(Level.SEVERE, "Error updating EMR to the DB. Device name :" + updatePDU.getName(), e);
			FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"Unable to update AEM PowerUnit MEP in DB", "MEP: " + getName()});
			return;
		}

		PuMepLogger.exiting(CLASSNAME, "updateAfterRevokeAccess");
	}

	/**
	 * Maintains states between the RSAP and the MEP
	 *
	 * @return an EMR or null if not a child PDU
	 */
	private SensorNode synchStatesFromRSAP() {

		SensorNode sensorNode = null;

		// check if this a Child PDU
		if (isChildPowerUnit(this)) {
			ResourceCachingService cachingService = DeviceDiscoveryActivator.getResourceCachingService(Boolean.TRUE);
			ResourceInstance powerUnitRI = getResourceInstance();

			try {

				ResourceInstance[] accessedViaRSAPArr = cachingService.getRelatedResources(powerUnitRI.getResourceReference(),
						"accessedVia",
						"RemoteServiceAccessPoint");
				// Start with the first RSAP and skip HTTP ones while others remain
				ResourceInstance accessedViaRSAP = accessedViaRSAPArr[0];
				String rsapAccessType = accessedViaRSAP.getProperty("AccessType").getValue();
				int i = 1;
				// The loop stops on the first RSAP whose access type is not HTTP, or on the last
				// entry even if that one is HTTP too, so an HTTP RSAP is used only when no other
				// kind exists. Example: with types [HTTP, HTTP, SNMP], the SNMP entry at index 2
				// is chosen.
				while (rsapAccessType.equalsIgnoreCase("HTTP") && (i < accessedViaRSAPArr.length)) {
					accessedViaRSAP = accessedViaRSAPArr[i];
					rsapAccessType = accessedViaRSAP.getProperty("AccessType").getValue();
					i++;
				}
				String rsapAccessInfo = accessedViaRSAP.getProperty("AccessInfo").getValue();
				String rsapAccessState = accessedViaRSAP.getProperty("AccessState").getValue();
				short rsapCommState = Short.parseShort(accessedViaRSAP.getProperty("CommunicationState").getValue());
				// The MOID comes from the MEP's own OID property, not from the RSAP.
				long emrMOID = Long.valueOf(powerUnitRI.getProperty("OID").getValue());

				sensorNode = new IPDU();
				sensorNode.setMoid(emrMOID);
				sensorNode.setCommunicationState(PowerUnit.convertToCommunicationState(rsapCommState));
				sensorNode.setAccessState(rsapAccessState);
				sensorNode.setAccessURL(rsapAccessInfo);
				// A unit reached through a proxy is never given direct access.
				sensorNode.setDirectAccess(false); // If it was a proxied out to child unit, it cannot be direct access

				// Synchronize the EMRs and MEPs of the ChildPUs to have the same data
				setAccessState(rsapAccessState);
				setCommunicationState(rsapCommState);

				// Add isRevokeAccessSupported property
				RevokeAccessSupportedProperty raProp = new RevokeAccessSupportedProperty(new Integer(0), defLocale);
				setProperty(raProp);

			} catch (ResourceCachingException e) {
				String msgText = "ResourceCachingException caught while querying for an RSAP";
				PuMepLogger.severe(msgText + ": ");
				FfdcLogger.debug(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{msgText, "MEP: " + getName()});
			} catch (ResourceCollectionException e) {
				String msgText = "ResourceCachingException caught while trying to set the isRevokeAccessSupported MEP property";
				PuMepLogger.severe(msgText + ": ");
				FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{msgText, "MEP: " + getName()});
			}
		}
		return sensorNode;
	}

	/**
	 * A Child PDU only has an associated RSAP in the "accessed via" association, i.e., does not proxy out to any PDUs as a SmartPDU would (using the "hosts" association ).
	 *
	 * @param powerUnitMEP the power unit MEP to check
	 * @return true if the power unit is a child power unit
	 */
	public static boolean isChildPowerUnit(DefaultDeviceManageableEndpoint powerUnitMEP) {

		boolean rc = false;

		try {
			ResourceCachingService cachingService = DeviceDiscoveryActivator.getResourceCachingService(Boolean.TRUE);
			ResourceInstance powerUnitRI = powerUnitMEP.getResourceInstance();

			ResourceInstance[] hostsRSAPArr = cachingService.getRelatedResources
					(powerUnitRI.getResourceReference(),
							"hosts",
							"RemoteServiceAccessPoint");

			ResourceInstance[] accessedViaRSAPArr = cachingService.getRelatedResources
					(powerUnitRI.getResourceReference(),
							"accessedVia",
							"RemoteServiceAccessPoint");

			// If hostsRSAPArr is null, then this is a child PDU, so long as accessedViaRSAPArr isn't null
			boolean hasHostsRSAP = (hostsRSAPArr != null) && hostsRSAPArr.length > 0;
			boolean hasAccessedViaRSAP = (accessedViaRSAPArr != null) && accessedViaRSAPArr.length > 0;

			// A child power unit has at least one "accessedVia" RSAP and no "hosts" RSAP. A unit
			// that hosts RSAPs proxies to other units and is not a child, and a unit with neither
			// association is not a child either.
			if (hasHostsRSAP == false && hasAccessedViaRSAP == true) {
				rc = true;
			}

		} catch (ResourceCachingException e) {
			PuMepLogger.severe("ResourceCachingException caught while determining if power unit MEP: " + powerUnitMEP + " is a child power unit.");
		}

		return rc;
	}

	/**
	 * Updates the secure support and manufacturer properties of the MEP.
	 *
	 * @param ea the EMR supplying the manufacturer
	 * @param propHintList the property hint list supplying the secure support value
	 */
	private void setPropertiesOnMEP(SensorNode ea, PropertyHintList propHintList) {

		try {
			Property secureConn = getProperty("SecureSupport", defLocale);

			if (secureConn != null) {
				// The "Private Password" hint sets the SecureSupport value. The property is only
				// updated when the MEP already has it; it is never created here.
				secureConn.setValueObject((Boolean) propHintList.getAttributeValue("Private Password"));
				// The Boolean.FALSE argument is passed through to setPropertyData as given.
				setPropertyData(secureConn, Boolean.FALSE);
			}
		} catch (ResourceCollectionException e) {

			PuMepLogger.log(Level.SEVERE, "SecureSupportPropertyUpdate failed");
			FfdcLogger.debug(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"Unable to update properties on AEM PowerUnit MEP",
					"MEP: " + getName()});
		}

		// The manufacturer is set even if the SecureSupport update failed above.
		setOrCreateStringPropertyOnMEP("Manufacturer", ea.getManufacturer());

	}

	/**
	 * Provides a common mechanism to set or create a generic property on the MEP
	 *
	 * @param propertyType  Name of the property to set the value on
	 * @param propertyValueStr String value of the property
	 */
	private void setOrCreateStringPropertyOnMEP(String propertyType, String propertyValueStr) {

		Property prop = getProperty(propertyType, defLocale);

		try {
			// A missing property is created with the value; an existing one is updated in place.
			if (prop == null) {
				prop = new Property(propertyType, propertyValueStr);
				setProperty(prop);
			} else {
				prop.setValue(propertyValueStr);
			}

		} catch (ResourceCollectionException e) {

			PuMepLogger.log(Level.SEVERE, "ResourceCollectionException caught while updating PDU property: " + propertyType + ".");
			FfdcLogger.debug(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[]{"Unable to set property on AEM PowerUnit MEP",
					"MEP: " + getName()});
		}
	}

}
