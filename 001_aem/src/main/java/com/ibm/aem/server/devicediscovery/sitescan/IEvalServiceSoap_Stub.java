package com.ibm.aem.server.devicediscovery.sitescan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p> Title: IEvalServiceSoap_Stub </p>
 * <p>
 * Description: Client stub of a SiteScan appliance's EvalService. Each call is one SOAP 1.1
 * document/literal request posted to the service; the user ID and password travel with every call.
 * </p>
 * <p>
 * GQL paths: a tree path such as "/trees/geographic/#room" or a "#name" reference, optionally
 * followed by "/child" steps; a value is named by ".attribute" or a last "/point" step, e.g.
 * "#crac1.definition", "#crac1/modl.display-name", "/#crac1/ret_temp/present_value".
 * </p>
 */
public class IEvalServiceSoap_Stub
{
	private static final String SERVICE_PATH = "/_common/services/EvalService";
	private static final String NAMESPACE = "http://eval.services.common.ibm.com";
	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	// Service endpoint, e.g. http://A:80/_common/services/EvalService
	private final String endpoint;

	/**
	 * @param address scheme, host and port of the appliance, e.g. "http://A:80" or "https://A:443"
	 */
	public IEvalServiceSoap_Stub(String address)
	{
		// The address is used as given, so it must carry the scheme and port and must not end with
		// "/".
		endpoint = address + SERVICE_PATH;
	}

	/**
	 * @return the names of the node's children
	 */
	public String[] getChildren(String user, String password, String path) throws RemoteException
	{
		List<String> values = invoke("getChildren", user, password, "path", new String[] { path });
		return values.toArray(new String[values.size()]);
	}

	/**
	 * @return the value, or null when the node has none
	 */
	public String getValue(String user, String password, String path) throws RemoteException
	{
		List<String> values = invoke("getValue", user, password, "path", new String[] { path });
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * @return one value per path, in the same order (null where a node has no value)
	 */
	public String[] getValues(String user, String password, String[] paths) throws RemoteException
	{
		List<String> values = invoke("getValues", user, password, "paths", paths);
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Posts one request and returns the text of the response's return elements, with null for
	 * nil ones. A SOAP fault or an HTTP or I/O failure is thrown as RemoteException.
	 */
	private List<String> invoke(String operation, String user, String password, String argName, String[] args) throws RemoteException
	{
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		body.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENVELOPE).append("\">");
		body.append("<soapenv:Body>");
		// The operation element sets the default namespace, so user, password and the arguments
		// are in it too.
		body.append("<").append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
		appendElement(body, "user", user);
		appendElement(body, "password", password);
		for (String arg : args) {
			appendElement(body, argName, arg);
		}
		body.append("</").append(operation).append(">");
		body.append("</soapenv:Body></soapenv:Envelope>");

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAP 1.1 requires the SOAPAction header. An empty quoted value is sent.
			conn.setRequestProperty("SOAPAction", "\"\"");
			// Encoded as UTF-8 to match both the XML declaration and the Content-Type charset.
			byte[] request = body.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int status = conn.getResponseCode();
			// A status of 400 or above is read from the error stream, because a SOAP fault arrives
			// with an error status. getErrorStream can be null when there is no body.
			InputStream in = (status < 400) ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new RemoteException("HTTP " + status + " from " + endpoint);
			}
			byte[] response = readAll(in);

			Element soapBody = parseBody(response);
			if (soapBody == null) {
				throw new RemoteException("HTTP " + status + " from " + endpoint + ": no SOAP body");
			}
			Element content = firstChildElement(soapBody);
			if (content == null) {
				throw new RemoteException("Empty SOAP body from " + endpoint);
			}
			// A fault is recognised by local name and envelope namespace, whatever prefix the
			// response uses.
			if ("Fault".equals(content.getLocalName()) && SOAP_ENVELOPE.equals(content.getNamespaceURI())) {
				Element faultString = childElement(content, "faultstring");
				throw new RemoteException(faultString != null ? faultString.getTextContent() : "SOAP fault from " + endpoint);
			}

			List<String> values = new ArrayList<String>();
			// Each element child of the response wrapper is one value, in document order.
			// getValues relies on this order to line up with its paths.
			for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					// getAttributeNS returns "" when the attribute is absent, so only an explicit
					// nil gives null.
					if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
						values.add(null);
					} else {
						values.add(e.getTextContent());
					}
				}
			}
			return values;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("EvalService call " + operation + " to " + endpoint + " failed", e);
		} finally {
			// Runs on success and on failure alike, so the connection is never left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void appendElement(StringBuilder sb, String name, String value)
	{
		if (value == null) {
			// A null argument is sent as a nil element rather than as empty text.
			sb.append("<").append(name).append(" xmlns:xsi=\"").append(XSI).append("\" xsi:nil=\"true\"/>");
			return;
		}
		sb.append("<").append(name).append(">");
		// Markup characters are escaped one at a time, so a value cannot close or add elements.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		sb.append("</").append(name).append(">");
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
		}
		// The stream is closed only after a full read. An IOException while reading leaves it to
		// the disconnect in invoke.
		in.close();
		return buf.toByteArray();
	}

	private static Element parseBody(byte[] response) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required, because without it getLocalName and getNamespaceURI
		// return null and no Body or Fault would be found.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
		Element envelope = doc.getDocumentElement();
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "Body".equals(n.getLocalName()) && SOAP_ENVELOPE.equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstChildElement(Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element childElement(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Matched by local name only, because faultstring is unqualified in a SOAP 1.1 fault.
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}
}
