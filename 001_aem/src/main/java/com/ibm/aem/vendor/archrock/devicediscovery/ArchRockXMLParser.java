/*
 * Collects node data from one XML reply by filing element bodies into tables keyed by the addr
 * attribute of the enclosing Result element. The Action given to the constructor decides which end
 * tags count and which one table fills, so every other table stays empty. startElement records the
 * address and resets the body, characters gathers the body text, and endElement stores it and then
 * forgets the address when its Result closes. Read the matching getter only after parsing has
 * finished.
 */
package com.ibm.aem.vendor.archrock.devicediscovery;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ArchRockXMLParser extends DefaultHandler {
	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.archrock");
	private static final String CLASSNAME = ArchRockXMLParser.class.getName();
	private static final String ATTRIBUTE_ADDR = "addr";
	private static final String TAG_RESULT = "Result";
	private static final String TAG_VALUE = "Value";
	private static final String TAG_DW = "dw";
	private static final String TAG_VERSION = "version";
	private static final String TAG_VERSION_MAJOR = "version_major";
	private static final String TAG_VERSION_MINOR = "version_minor";
	private static final String TAG_VOLTAGE = "mcu_voltage";

	public static final String NODE_MAC_ADDRESS = "Address";
	public static final String NODE_NAME = "Name";
	public static final String NODE_POLLING_VALUE = "Value";

	/**
	 * Chooses the branch endElement runs; UNINTIALIZED falls to the default case and collects
	 * nothing.
	 */
	public enum Action {
		UNINTIALIZED,
		NODE_INFORMATION,
		PHYNET_VERSION,
		NODE_STATS,
		NODE_TEMP_HUMID_VALUES,
		NODE_POWER_VALUES;
	}

	private Action action_m = Action.UNINTIALIZED;
	/**
	 * Null outside a Result, or inside one without an addr attribute, because getIndex then gives
	 * -1 and getValue returns null; every branch skips values while it is null.
	 */
	private String macAddress_m = null;
	private String tagBodyValue_m = null;
	private List<Hashtable<String, String>> nodeInfoTable_m = new ArrayList<Hashtable<String, String>>();
	/**
	 * Each array holds version, major and minor at indexes 0, 1 and 2; a slot stays null if that
	 * element is absent.
	 */
	private Hashtable<String, String[]> phyNetVersionTable_m = new Hashtable<String, String[]>();
	private Hashtable<String, List<String>> nodeStatsTable_m = new Hashtable<String, List<String>>();
	private Hashtable<String, String> nodeTempHumidValueTable_m = new Hashtable<String, String>();
	private Hashtable<String, List<String>> nodePowerValueTable_m = new Hashtable<String, List<String>>();

	public ArchRockXMLParser(Action action) {
		action_m = action;
	}

	@Override
	public void startDocument() {
		logger.entering(CLASSNAME, "startDocument");
	}

	@Override
	public void endDocument() {
		logger.entering(CLASSNAME, "endDocument");
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// A new element starts a new body.
		tagBodyValue_m = null;
		if (qName.compareToIgnoreCase(TAG_RESULT) == 0) {
			// check the attribute list for the address
			macAddress_m = atts.getValue(atts.getIndex("", ATTRIBUTE_ADDR));
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		switch (action_m) {
			case NODE_INFORMATION:
				// A Value with no address (its Result had no addr attribute, or it sits outside a
				// Result) names no node and is skipped; an empty body leaves the name out.
				if (qName.compareToIgnoreCase(TAG_VALUE) == 0 && macAddress_m != null) {
					Hashtable<String, String> nodeInfoTable = new Hashtable<String, String>();
					nodeInfoTable.put(NODE_MAC_ADDRESS, macAddress_m);
					if (tagBodyValue_m != null) nodeInfoTable.put(NODE_NAME, tagBodyValue_m);
					nodeInfoTable_m.add(nodeInfoTable);
				}
				break;
			case PHYNET_VERSION:
				// The array is created at the first end tag seen under an address, including the
				// Result end itself, so a Result with no version elements still gets three nulls.
				if (macAddress_m != null) {
					String[] versionArr = phyNetVersionTable_m.get(macAddress_m);
					if (versionArr == null) {
						versionArr = new String[3];
						phyNetVersionTable_m.put(macAddress_m, versionArr);
					}
					if (qName.compareToIgnoreCase(TAG_VERSION) == 0) {
						versionArr[0] = tagBodyValue_m;
					} else  if (qName.compareToIgnoreCase(TAG_VERSION_MAJOR) == 0) {
						versionArr[1] = tagBodyValue_m;
					} else  if (qName.compareToIgnoreCase(TAG_VERSION_MINOR) == 0) {
						versionArr[2] = tagBodyValue_m;
					}
				}
				break;
			case NODE_STATS:
				// Unlike the other branches, this name match is case-sensitive.
				if (qName.compareTo(TAG_VOLTAGE) == 0 && macAddress_m != null) {
					List<String> nodeStatsList = nodeStatsTable_m.get(macAddress_m);
					if (nodeStatsList == null) {
						nodeStatsList = new ArrayList<String>();
						nodeStatsTable_m.put(macAddress_m, nodeStatsList);
					}
					// One entry per mcu_voltage end, in document order; an empty body adds null.
					nodeStatsList.add(tagBodyValue_m);
				}
				break;
			case NODE_TEMP_HUMID_VALUES:
				if (qName.compareToIgnoreCase(TAG_VALUE) == 0 && macAddress_m != null && tagBodyValue_m != null) {
					// A later Value under the same address replaces the earlier one, so only the
					// last value per node survives.
					nodeTempHumidValueTable_m.put(macAddress_m, tagBodyValue_m);
				}
				break;
			case NODE_POWER_VALUES:
				if (qName.compareToIgnoreCase(TAG_DW) == 0 && macAddress_m != null) {
					List<String> nodeValueList = nodePowerValueTable_m.get(macAddress_m);
					if (nodeValueList == null) {
						nodeValueList = new ArrayList<String>();
						nodePowerValueTable_m.put(macAddress_m, nodeValueList);
					}
					// A dw element with an empty body adds null, since its start tag cleared the
					// body.
					nodeValueList.add(tagBodyValue_m);
				}
				break;
			default:
				break;
		}
		// Cleared only after the switch, so the Result end tag itself is still handled with its
		// address.
		if(qName.compareToIgnoreCase(TAG_RESULT) == 0) macAddress_m = null;
		// Value also clears the body at its end; every start tag clears it too.
		if (qName.compareToIgnoreCase(TAG_VALUE) == 0) tagBodyValue_m = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Backslashes, double quotes, line breaks, tabs and the degree sign are dropped, so a body
		// like 21.5° followed by a newline is stored as 21.5.
		String tagBodyValue = "";
		for (int i = start; i < (start+length); i++) {
			switch(ch[i]) {
				case '\\' :
				case '"' :
				case '\n' :
				case '\r' :
				case '\t' :
				case '\u00b0' :
					break;
				default :
					tagBodyValue += ch[i];
			}
		}
		// Only a chunk with visible text is kept, so whitespace between tags cannot wipe out a value
		// before its end tag. A body split over several characters() calls is joined again.
		if (!(tagBodyValue.trim().equals(""))) tagBodyValue_m = (tagBodyValue_m == null) ? tagBodyValue : tagBodyValue_m + tagBodyValue;
	}

	/**
	 * The getters return the handler's own tables rather than copies, so later parses with the
	 * same handler add to them.
	 */
	public List<Hashtable<String, String>> getNodeInformation() {
		return nodeInfoTable_m;
	}

	public Hashtable<String, String[]> getPhyNetVersion() {
		return phyNetVersionTable_m;
	}

	public Hashtable<String, String> getNodeTempHumidValues() {
		return nodeTempHumidValueTable_m;
	}

	public Hashtable<String, List<String>> getNodePowerValues() {
		return nodePowerValueTable_m;
	}

	public Hashtable<String, List<String>> getNodeStats() {
		return nodeStatsTable_m;
	}
}
