/*
 * Feeds small XML documents through a SensorXMLParser, used as a SAX handler, in each of its two
 * modes. Discovery collects one table of names per element; polling maps each probe id to its
 * value.
 */
package com.ibm.aem.vendor.sensors.devicediscovery;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class SensorXMLParserTest {

	/**
	 * The action passed to the constructor decides what the handler collects. The handler is
	 * returned after parsing so that its getters can be read.
	 */
	private static SensorXMLParser parse(SensorXMLParser.Action action, String xml) throws Exception {
		SensorXMLParser parser = new SensorXMLParser(action);
		// The XML is encoded as UTF-8 bytes so that the degree sign reaches the SAX parser as a
		// real character, which the parser then decodes.
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
		return parser;
	}

	@Test
	public void discoveryReadsUnitAndProbes() throws Exception {
		SensorXMLParser parser = parse(SensorXMLParser.Action.DISCOVERY,
				"<sensors><Unit><Name>Hub A</Name><Model>EM1</Model><Serial_Number>S42</Serial_Number></Unit>"
						+ "<Probe id=\"1\" type=\"temp\"><Name>Inlet</Name><Units>F</Units></Probe>"
						+ "<Probe id=\"2\" type=\"humidity\"><Name>Room</Name><Units>%</Units></Probe></sensors>");
		Vector<?> found = parser.getDiscoveryAttributes();
		// The unit comes first, then one table per probe in document order: 1 unit + 2 probes = 3.
		assertEquals(3, found.size());
		Hashtable<?, ?> unit = (Hashtable<?, ?>) found.get(0);
		assertEquals("Hub A", unit.get("Name"));
		assertEquals("EM1", unit.get("Model"));
		assertEquals("S42", unit.get("Serial_Number"));
		Hashtable<?, ?> second = (Hashtable<?, ?>) found.get(2);
		// A probe's XML attributes (id, type) and the text of its child elements all land in the
		// same table.
		assertEquals("2", second.get("id"));
		assertEquals("humidity", second.get("type"));
		assertEquals("Room", second.get("Name"));
		assertEquals("%", second.get("Units"));
	}

	@Test
	public void pollingMapsEachProbeIdToItsValueWithoutDegreeSign() throws Exception {
		SensorXMLParser parser = parse(SensorXMLParser.Action.POLLING,
				"<sensors><Probe id=\"1\"><Value>72.5\u00b0</Value></Probe>"
						+ "<Probe id=\"2\"><Value>40</Value></Probe></sensors>");
		Hashtable<?, ?> values = parser.getPollingAttributes();
		assertEquals("72.5", values.get("1"));
		assertEquals("40", values.get("2"));
	}
}
