/*
 * SAX handler that turns a sensor device's XML into tables, in one of two modes fixed at
 * construction. In DISCOVERY mode it fills one table per Unit with Name, Model and Serial_Number,
 * and one per Probe with its id and type attributes plus Name, Units and Value text; each table is
 * appended to a vector when its element closes. In POLLING mode it only maps each probe id to its
 * Value text. The hub and probe flags tell characters where to store text.
 */
package com.ibm.aem.vendor.sensors.devicediscovery;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SensorXMLParser extends DefaultHandler {
	
	private static final String CLASSNAME = SensorXMLParser.class.getName();
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");
	/**
	 * Name of the most recently opened element. Closing tags leave it unchanged, so characters
	 * relies on tagFound to ignore whitespace between elements.
	 */
	private String tag = "";
	private String idValue = "";
	Vector<Object> sensorAttributes = new Vector<Object>();
	private boolean hub = false;
	private boolean probe = false;
	private Hashtable<Object, Object> meteringUnitAttributes = new Hashtable<Object, Object>();
	/**
	 * In DISCOVERY mode this table is replaced at each Probe start. In POLLING mode it is never
	 * replaced, so it gathers one id-to-value entry per Probe, and getPollingAttributes returns
	 * the whole table.
	 */
	private Hashtable<Object, Object> sensorUnitAttributes = new Hashtable<Object, Object>();
	
	private static final String NAME = "Name";
	private static final String MODEL = "Model";
	private static final String SERIAL_NUMBER = "Serial_Number";
	private static final String PROBE = "Probe";
	private static final String VALUE = "Value";
	private static final String UNIT = "Unit";
	private static final String UNITS = "Units";
	private static final String ID = "id";
	private static final String TYPE = "type";
	
	// purpose of this enum is to distinguish which parsing logic to execute 
	// (in functions below) given the type of data passed in, e.g.:	
 	// sample discovery data is:  http://<address>/xmlconfig
    // sample polling data is:	  http://<address>/xmldata
	public enum Action {
		UNINTIALIZED,
		POLLING,
		DISCOVERY;
	}
	
	private Action _action = Action.UNINTIALIZED;
	public SensorXMLParser(Action action)
	{
		_action = action;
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
		tag = qName;
		
		switch (_action) {
		    case DISCOVERY:
			    if (tag.compareToIgnoreCase(UNIT) == 0) {
					hub = true;
				}
				else if (tag.compareToIgnoreCase(PROBE) == 0) {
					probe = true; 
					sensorUnitAttributes = new Hashtable<Object, Object>();
					// getIndex returns -1 when the attribute is absent, and getValue then gives
					// null. Hashtable.put rejects a null value with NullPointerException, so each
					// Probe must carry both id and type.
					idValue = atts.getValue(atts.getIndex("", SensorXMLParser.ID));					
					sensorUnitAttributes.put(ID, idValue);				
					String typeValue = atts.getValue(atts.getIndex("", SensorXMLParser.TYPE));
					sensorUnitAttributes.put(TYPE, typeValue);
				}
			    break;
		    case POLLING:
				if (tag.compareToIgnoreCase(PROBE) == 0) {
					probe = true;
					idValue = atts.getValue(atts.getIndex("", SensorXMLParser.ID));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {

		switch (_action) {
			case DISCOVERY:
				if (qName.compareToIgnoreCase(UNIT) == 0) {
					hub = false;
					sensorAttributes.addElement(meteringUnitAttributes);
				}			
				else if (qName.compareToIgnoreCase(PROBE) == 0) {
					probe = false;
					sensorAttributes.addElement(sensorUnitAttributes);
				}
				break;
			case POLLING:
				if (qName.compareToIgnoreCase(PROBE) == 0) {
					probe = false;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String construct = "";
		boolean tagFound = false;
		
		// Drops backslashes, quotes, CR, LF, tab and the degree sign but keeps spaces. For
		// example, the text 23.5° followed by a newline becomes 23.5.
		for (int i = start; i < start + length; i++) {
			switch (ch[i]) {
			case '\\':
			case '"':
			case '\n':
			case '\r':
			case '\t':
			case '\u00b0':
				break;
			default:
				construct = construct + ch[i];
				if (!Character.isWhitespace(ch[i])) {
					tagFound = true;
				}
				break;
			}
		}

		// get all the metering unit attributes
		if ((tagFound) && (hub)) {   
			if (tag.compareToIgnoreCase(NAME) == 0) {   
				meteringUnitAttributes.put(NAME, construct);
			} else if (tag.compareToIgnoreCase(MODEL) == 0) {
				meteringUnitAttributes.put(MODEL, construct);
			}
				else if (tag.compareToIgnoreCase(SERIAL_NUMBER) == 0) {
				meteringUnitAttributes.put(SERIAL_NUMBER, construct);
			}
		} 
		
		// get all the sensor attributes
		else if ((tagFound) && (probe)) {
			if (tag.compareToIgnoreCase(NAME) == 0) {
				sensorUnitAttributes.put(NAME, construct);
			} else if (tag.compareToIgnoreCase(VALUE) == 0) {
				// Keyed by the probe id rather than a fixed name. With id 1 and value 72.3 the
				// entry is 1 -> 72.3, which the caller looks up with the id it read during
				// discovery.
				sensorUnitAttributes.put(idValue, construct);
			}
			else if (tag.compareToIgnoreCase(UNITS) == 0) {
				sensorUnitAttributes.put(UNITS, construct);
			}
		}	
		tagFound = false;
	}

	public Vector getDiscoveryAttributes() {
		return sensorAttributes;
	}

	public Hashtable getPollingAttributes() {
		return sensorUnitAttributes;
	}
}
