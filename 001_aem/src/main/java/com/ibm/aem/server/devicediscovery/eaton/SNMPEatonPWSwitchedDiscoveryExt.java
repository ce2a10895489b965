package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PowerUnitOutlet;
import com.ibm.aem.common.resource.PowerUnitOutlet.OutletState;
import com.ibm.aem.common.resource.PowerUnitOutletGroup;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryExtI;
import com.ibm.aem.server.devicediscovery.common.SNMPDiscoveryInfo;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.SystemSubTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SNMP discovery extension for the Eaton/Powerware switched PDU (system OID 1.3.6.1.4.1.20677.2),
 * the device SNMPEatonPWSwitchedPollingExt polls.
 *	  processInitialDiscoveryData - returns the IPDU built from the system group
 *	  getDiscoveryInfo / processResponseData - the lite query, one request per step:
 *		QueryOutlets - walks the outlet status column (20677.2.6.3.n.0) with GETNEXT; every row is
 *			one outlet, with the outlet number n as its index
 *		QueryGroups - GETs the load power of groups 1 to 3 (20677.2.8.6.g.3.0) one at a time; every
 *			group answered is one outlet group, up to the first one not answered
 *	  The outlets are then dealt to the groups in number order, in runs of equal length (the
 *	  earlier groups take one more when the count does not divide).
 */
public class SNMPEatonPWSwitchedDiscoveryExt implements SNMPDiscoveryExtI {

	private static String PACKAGENAME = SNMPEatonPWSwitchedDiscoveryExt.class.getPackage().getName();
	private static final String CLASSNAME = SNMPEatonPWSwitchedDiscoveryExt.class.getName();
	private static Logger logger = Logger.getLogger(PACKAGENAME);

	/**
	 * Standard SNMP agent port. getPort returns it whatever OID is passed.
	 */
	private static final int DEFAULT_PORT = 161;
	private static final int GETNEXT = 161;

	private static final String MANUFACTURER_NAME = "Eaton";

	// Outlet status column, rows "<n>.0"
	private static final String OUTLET_STATUS_COLUMN = "1.3.6.1.4.1.20677.2.6.3";

	// Load power of the outlet groups, in the order SNMPEatonPWSwitchedPollingExt reads them
	private static final String[] OUTLET_GROUP_OIDS = {
		"1.3.6.1.4.1.20677.2.8.6.1.3.0",	// groupLoadPower1
		"1.3.6.1.4.1.20677.2.8.6.2.3.0",	// groupLoadPower2
		"1.3.6.1.4.1.20677.2.8.6.3.3.0"		// groupLoadPower3
	};

	// Outlet states as the device reports them (the values the polling extension sets)
	private static final int OUTLET_ON_VALUE = 1;
	private static final int OUTLET_OFF_VALUE = 2;
	private static final int OUTLET_REBOOT_VALUE = 3;

	private final static int COMPLETED_OK = 0;
	private final static int DISCOVER_AGAIN = 1;
	private final static int DISCOVERY_ERROR = 2;

	private enum QueryStatus {
		QueryOutlets,
		QueryGroups
	}

	private IPDU _emrPDU = null;
	/**
	 * Discovery always starts with the outlet walk. The group queries follow once the walk leaves
	 * the column.
	 */
	private QueryStatus _queryStatus = QueryStatus.QueryOutlets;

	// OID the next outlet walk step starts after
	private String _lastOutletOID = OUTLET_STATUS_COLUMN;
	// Outlets found by the walk, in number order
	private List<PowerUnitOutlet> _outlets = new ArrayList<PowerUnitOutlet>();
	// Number of outlet groups answered so far; the next step asks for group _numGroups + 1
	private int _numGroups = 0;

	public EnergyManagedResource processInitialDiscoveryData(SNMPAddressBlock[] addressBlock, SNMPDeviceData deviceData) {
		logger.entering(CLASSNAME, "processInitialDiscoveryData");

		SystemSubTree subtree = deviceData.getSystemSubTree();
		String ipAddress = deviceData.getIpAddress();
		String descript = subtree.getSysDescr();
		String sysName = subtree.getSysName();

		IPDU emrPDU = new IPDU();
		if (sysName != null && sysName.length() > 0)
			emrPDU.setName(sysName);
		else
			emrPDU.setName(ipAddress);
		if (descript != null && descript.length() > 0)
			emrPDU.setDescription(descript);
		emrPDU.setManufacturer(MANUFACTURER_NAME);
		emrPDU.setAccessType("SNMP");
		emrPDU.setAccessClass("com.ibm.aem.server.devicediscovery.common.SNMPDeviceServiceAccessPoint");
		// The port does not depend on the system OID, so an empty one is passed.
		emrPDU.setAccessURL("snmp://" + ipAddress + ":" + getPort(""));

		logger.exiting(CLASSNAME, "processInitialDiscoveryData");
		return emrPDU;
	}

	public SNMPDiscoveryInfo getDiscoveryInfo() {
		if (_queryStatus == QueryStatus.QueryOutlets) {
			// GETNEXT from the last OID answered returns the next outlet row. The first step
			// starts at the column itself.
			return new SNMPDiscoveryInfo(new String[] { _lastOutletOID }, GETNEXT);
		}
		// _numGroups is below OUTLET_GROUP_OIDS.length here, because processResponseData finishes
		// once all three groups have answered.
		return new SNMPDiscoveryInfo(new String[] { OUTLET_GROUP_OIDS[_numGroups] });
	}

	/**
	 * @return COMPLETED_OK when the PDU is built, DISCOVER_AGAIN for the next step,
	 *         DISCOVERY_ERROR without EMR or response
	 */
	public int processResponseData(SNMPPDU rsp) {
		if (_emrPDU == null) {
			logger.log(Level.SEVERE, "EMR of the PDU passed to the extension is null.");
			return DISCOVERY_ERROR;
		}
		// An empty response fails discovery in either step. It does not end the walk.
		if (rsp == null || rsp.GetVblCount() <= 0) {
			logger.log(Level.SEVERE, "No response from the PDU.");
			return DISCOVERY_ERROR;
		}

		if (_queryStatus == QueryStatus.QueryOutlets) {
			String oid = rsp.GetVblItemName(1);
			// An error or an OID past the column ends the walk
			if (rsp.GetError() != 0 || oid == null || !oid.startsWith(OUTLET_STATUS_COLUMN + ".")) {
				logger.log(Level.FINE, _outlets.size() + " outlets found");
				_queryStatus = QueryStatus.QueryGroups;
				return DISCOVER_AGAIN;
			}
			_lastOutletOID = oid;

			// The row is "<n>.0": the outlet number is the second-last arc
			String[] arcs = oid.substring(OUTLET_STATUS_COLUMN.length() + 1).split("\\.");
			int outletNumber;
			try {
				outletNumber = Integer.parseInt(arcs[0]);
			} catch (NumberFormatException e) {
				logger.log(Level.SEVERE, "Cannot read the outlet number of " + oid, e);
				return DISCOVERY_ERROR;
			}

			PowerUnitOutlet outlet = new PowerUnitOutlet();
			// The index is narrowed to short, so outlet numbers above 32767 wrap.
			outlet.setIndex((short) outletNumber);
			outlet.setUniqueID(String.valueOf(outletNumber));
			outlet.setName(AemStringFetcher.getString("OUTLET", Locale.getDefault(), new Object[] { outletNumber }));
			outlet.setDescription(AemStringFetcher.getString("OUTLET", Locale.getDefault(), new Object[] { outletNumber }));
			// The status value is mapped through translateOutletState. Values other than 1, 2 or 3
			// become ERROR.
			outlet.setOutletState(translateOutletState(Integer.valueOf(rsp.GetVblInt(1))));
			outlet.setSwitchable(true);
			_outlets.add(outlet);
			return DISCOVER_AGAIN;
		}

		// QueryGroups
		if (rsp.GetError() == 0) {
			_numGroups++;
			if (_numGroups < OUTLET_GROUP_OIDS.length) {
				return DISCOVER_AGAIN;
			}
		}

		// Reached on the first failing group or after group 3. The PDU is completed with whatever
		// was found.
		buildOutletGroups();

		ResourceCapabilities capabilities = new ResourceCapabilities(_emrPDU.getMoid());
		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
		capabilities.setPowerMeteringCapable(true);
		_emrPDU.setResourceCapabilities(capabilities);

		return COMPLETED_OK;
	}

	/**
	 * Adds one outlet group per group answered, and deals the outlets to them in runs.
	 */
	private void buildOutletGroups() {
		int numOutlets = _outlets.size();
		for (int g = 0; g < _numGroups; g++) {
			PowerUnitOutletGroup group = new PowerUnitOutletGroup();
			group.setIndex((short) (g + 1));
			group.setUniqueID(String.valueOf(g + 1));
			group.setName(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] { g + 1 }));
			group.setDescription(AemStringFetcher.getString("OUTLET_GROUP", Locale.getDefault(), new Object[] { g + 1 }));
			// Each group takes numOutlets / _numGroups outlets, and the first numOutlets %
			// _numGroups groups take one more. For example, 10 outlets and 3 groups give 0-3, 4-6
			// and 7-9. This loop never runs with _numGroups 0, so there is no division by zero.
			int first = g * (numOutlets / _numGroups) + Math.min(g, numOutlets % _numGroups);
			int last = first + numOutlets / _numGroups + (g < numOutlets % _numGroups ? 1 : 0);
			for (int i = first; i < last; i++) {
				group.addOutlet(_outlets.get(i));
			}
			_emrPDU.addOutletGroup(group);
		}
	}

	public void setEMR(EnergyManagedResource emr) {
		// The EMR must be an IPDU, or the cast throws ClassCastException.
		_emrPDU = (IPDU) emr;
	}

	public int getPort(String systemIDOID) {
		return DEFAULT_PORT;
	}

	/**
	 * Maps an outlet state the device reports (the values it is set with: 1 on, 2 off, 3 reboot)
	 * to the outlet state; any other value is ERROR.
	 */
	public static OutletState translateOutletState(Integer snmpOutletState) {
		// A null state maps to -1, which falls to ERROR.
		int state = (snmpOutletState == null) ? -1 : snmpOutletState.intValue();
		switch (state) {
		case OUTLET_ON_VALUE:
			return OutletState.ON;
		case OUTLET_OFF_VALUE:
			return OutletState.OFF;
		case OUTLET_REBOOT_VALUE:
			return OutletState.CYCLING;
		default:
			logger.log(Level.SEVERE, "Outlet state returned from PDU was not an expected value: " + snmpOutletState);
			return OutletState.ERROR;
		}
	}
}
