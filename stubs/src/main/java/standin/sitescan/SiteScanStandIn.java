// Stand-in for a SiteScan appliance's web server: the SOAP "EvalService" (getChildren, getValue,
// getValues over HTTP, with its WSDL) answering from a GQL tree data file, on a loopback address.
package standin.sitescan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A plain SiteScan appliance: serves {@code /_common/services/EvalService} over HTTP on one address
 * (port 80 by default, the port the discovery code uses for plain HTTP).
 * <ul>
 * <li>{@code GET .../EvalService?wsdl}: the service's WSDL. Its second line starts with
 * {@code <wsdl}; it has one {@code "   <import"} line at level 3 and two at level 2, which is how
 * the discovery code tells the levels apart.</li>
 * <li>{@code POST .../EvalService}: SOAP 1.1 document/literal requests in namespace
 * {@code http://eval.services.common.ibm.com}: {@code getChildren(user, password, path)} returns
 * the child names of a node, {@code getValue(user, password, path)} one value and
 * {@code getValues(user, password, paths...)} one value per path, in order. Each value is a
 * {@code <opReturn>} element, nil ({@code xsi:nil="true"}) where the tree holds no value. A wrong
 * user or password, an unknown operation or the children of an unknown node give a SOAP fault
 * (HTTP 500).</li>
 * </ul>
 *
 * <p>GQL paths: a tree path from the root ({@code /trees/geographic/#hq/#room1}) or a
 * {@code #name} reference to the node of that name anywhere in the tree, with or without a
 * leading slash, followed by {@code /child} steps. A value path ends in {@code .attribute} on the
 * last step ({@code #crac1.definition}, {@code #crac1/modl.display-name}) or else names the
 * attribute with its last step ({@code /#crac1/ret_temp/present_value}).
 *
 * <p>Data file: lines {@code <value path> = <value>} with tree paths from the root; every node on
 * the way is created, children in file order. Lines {@code @user = }, {@code @password = } and
 * {@code @version = } (3 or 2) set the credentials and the WSDL level. Blank lines and lines
 * starting with {@code ;} are skipped.
 *
 * <p>Use from the command line: {@code java standin.sitescan.SiteScanStandIn <address>[:<port>] [<data>]}
 * where the data is a file or a resource under {@code standin/sitescan/} (default
 * {@code sitescan.gql}); runs until the process ends. Use from code:
 * <pre>
 *   SiteScanStandIn siteScan = SiteScanStandIn.fromResource("127.0.0.80", "sitescan.gql");
 *   siteScan.start();                                    // binds 127.0.0.80:80
 *   siteScan.set("/#ups1/overload/present_value", "1");  // change a value at any time
 *   ...
 *   siteScan.stop();
 * </pre>
 */
public class SiteScanStandIn {

	/** The port the discovery code uses for plain HTTP. */
	public static final int HTTP_PORT = 80;

	/** Resource folder of the data files. */
	public static final String RESOURCE_DIR = "standin/sitescan/";

	private static final String SERVICE_PATH = "/_common/services/EvalService";
	private static final String NAMESPACE = "http://eval.services.common.ibm.com";
	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** One node of the GQL tree. */
	private static final class GqlNode {
		final Map<String, GqlNode> children = new LinkedHashMap<String, GqlNode>();
		final Map<String, String> attributes = new HashMap<String, String>();
	}

	private final InetAddress address;
	private final int port;
	private final GqlNode root = new GqlNode();
	/** Nodes whose names start with '#', by name. */
	private final Map<String, GqlNode> references = new HashMap<String, GqlNode>();
	private String user = null;
	private String password = null;
	private int version = 3;
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server = null;
	private ExecutorService executor = null;

	/**
	 * @param address the address to listen on (e.g. "127.0.0.80")
	 * @param port the port (normally {@link #HTTP_PORT})
	 * @param data the data file's content
	 */
	public SiteScanStandIn(String address, int port, Reader data) throws IOException {
		this.address = InetAddress.getByName(address);
		this.port = port;
		load(data);
	}

	/**
	 * Builds a stand-in on port 80 from a data file under {@code standin/sitescan/}.
	 */
	public static SiteScanStandIn fromResource(String address, String resource) throws IOException {
		InputStream in = SiteScanStandIn.class.getClassLoader().getResourceAsStream(RESOURCE_DIR + resource);
		if (in == null) {
			throw new IOException("No resource " + RESOURCE_DIR + resource);
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new SiteScanStandIn(address, HTTP_PORT, r);
		}
	}

	private void load(Reader data) throws IOException {
		BufferedReader in = new BufferedReader(data);
		String line;
		int lineNo = 0;
		while ((line = in.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";")) {
				continue;
			}
			int eq = line.indexOf(" = ");
			if (eq < 0) {
				throw new IOException("Line " + lineNo + ": expected '<path> = <value>'");
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 3).trim();
			if (key.equals("@user")) {
				user = value;
			} else if (key.equals("@password")) {
				password = value;
			} else if (key.equals("@version")) {
				version = Integer.parseInt(value);
			} else if (key.startsWith("/")) {
				String[] split = splitValuePath(key);
				GqlNode node = root;
				for (String step : split[0].split("/")) {
					if (step.isEmpty()) {
						continue;
					}
					GqlNode child = node.children.get(step);
					if (child == null) {
						child = new GqlNode();
						node.children.put(step, child);
						if (step.startsWith("#")) {
							references.put(step, child);
						}
					}
					node = child;
				}
				node.attributes.put(split[1], value);
			} else {
				throw new IOException("Line " + lineNo + ": a path must start with '/'");
			}
		}
	}

	/**
	 * Splits a value path into the node path and the attribute name.
	 */
	private static String[] splitValuePath(String path) {
		int slash = path.lastIndexOf('/');
		String last = path.substring(slash + 1);
		int dot = last.indexOf('.');
		if (dot >= 0) {
			return new String[] { path.substring(0, slash + 1) + last.substring(0, dot), last.substring(dot + 1) };
		}
		return new String[] { path.substring(0, Math.max(slash, 0)), last };
	}

	/**
	 * @return the node of a path, or null
	 */
	private GqlNode resolve(String path) {
		GqlNode node = null;
		boolean first = true;
		for (String step : path.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			if (first) {
				node = step.startsWith("#") ? references.get(step) : root.children.get(step);
				first = false;
			} else {
				node = node.children.get(step);
			}
			if (node == null) {
				return null;
			}
		}
		return first ? root : node;
	}

	private synchronized String valueOf(String path) {
		String[] split = splitValuePath(path);
		GqlNode node = resolve(split[0]);
		return (node == null) ? null : node.attributes.get(split[1]);
	}

	private synchronized List<String> childrenOf(String path) {
		GqlNode node = resolve(path);
		return (node == null) ? null : new ArrayList<String>(node.children.keySet());
	}

	/**
	 * Sets a value (a value path as in the data file, or one starting with a {@code #name}
	 * reference). The node must exist.
	 */
	public synchronized void set(String path, String value) {
		String[] split = splitValuePath(path);
		GqlNode node = resolve(split[0]);
		if (node == null) {
			throw new IllegalArgumentException("No node " + split[0]);
		}
		node.attributes.put(split[1], value);
	}

	/**
	 * @return a value of the tree, or null
	 */
	public String get(String path) {
		return valueOf(path);
	}

	/**
	 * @return the number of SOAP requests answered so far
	 */
	public int getRequestCount() {
		return requests.get();
	}

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(address, port), 16);
		server.createContext(SERVICE_PATH, this::handle);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String query = exchange.getRequestURI().getQuery();
			if (!exchange.getRequestURI().getPath().equals(SERVICE_PATH)) {
				send(exchange, 404, "text/plain", "Not found");
			} else if (method.equals("GET") && query != null && query.equalsIgnoreCase("wsdl")) {
				send(exchange, 200, "text/xml; charset=utf-8", wsdl());
			} else if (method.equals("POST")) {
				byte[] body = readAll(exchange.getRequestBody());
				answer(exchange, body);
			} else {
				send(exchange, 405, "text/plain", "Use POST for SOAP requests or GET ?wsdl");
			}
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, byte[] body) throws IOException {
		requests.incrementAndGet();
		Element operation;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element soapBody = child(doc.getDocumentElement(), "Body");
			operation = (soapBody == null) ? null : firstChild(soapBody);
		} catch (Exception e) {
			operation = null;
		}
		if (operation == null) {
			fault(exchange, "Client", "Not a SOAP request");
			return;
		}
		String name = operation.getLocalName();
		List<String> args = new ArrayList<String>();
		String reqUser = null;
		String reqPassword = null;
		for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			String text = "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent();
			if (e.getLocalName().equals("user")) {
				reqUser = text;
			} else if (e.getLocalName().equals("password")) {
				reqPassword = text;
			} else {
				args.add(text);
			}
		}
		if (user == null || !user.equals(reqUser) || password == null || !password.equals(reqPassword)) {
			fault(exchange, "Client", "Access denied for user " + reqUser);
			return;
		}

		List<String> values = new ArrayList<String>();
		if (name.equals("getChildren") && args.size() == 1 && args.get(0) != null) {
			List<String> children = childrenOf(args.get(0));
			if (children == null) {
				fault(exchange, "Client", "No node " + args.get(0));
				return;
			}
			values.addAll(children);
		} else if (name.equals("getValue") && args.size() == 1 && args.get(0) != null) {
			values.add(valueOf(args.get(0)));
		} else if (name.equals("getValues")) {
			for (String path : args) {
				values.add(path == null ? null : valueOf(path));
			}
		} else {
			fault(exchange, "Client", "Unknown operation or arguments: " + name);
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENVELOPE).append("\" xmlns:xsi=\"").append(XSI).append("\">");
		sb.append("<soapenv:Body><").append(name).append("Response xmlns=\"").append(NAMESPACE).append("\">");
		for (String v : values) {
			if (v == null) {
				sb.append("<").append(name).append("Return xsi:nil=\"true\"/>");
			} else {
				sb.append("<").append(name).append("Return>").append(escape(v)).append("</").append(name).append("Return>");
			}
		}
		sb.append("</").append(name).append("Response></soapenv:Body></soapenv:Envelope>");
		send(exchange, 200, "text/xml; charset=utf-8", sb.toString());
	}

	private void fault(HttpExchange exchange, String code, String text) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENVELOPE + "\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring></soapenv:Fault>"
				+ "</soapenv:Body></soapenv:Envelope>";
		send(exchange, 500, "text/xml; charset=utf-8", xml);
	}

	private String wsdl() {
		String tns = NAMESPACE;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<wsdl:definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"" + tns + "\" targetNamespace=\"" + tns + "\">\n");
		sb.append("   <import namespace=\"" + tns + "\" location=\"EvalService?xsd=eval\"/>\n");
		if (version == 2) {
			sb.append("   <import namespace=\"" + tns + "/gql\" location=\"EvalService?xsd=gql\"/>\n");
		}
		for (String op : new String[] { "getChildren", "getValue", "getValues" }) {
			sb.append(" <wsdl:message name=\"" + op + "Request\"><wsdl:part name=\"parameters\" element=\"tns:" + op + "\"/></wsdl:message>\n");
			sb.append(" <wsdl:message name=\"" + op + "Response\"><wsdl:part name=\"parameters\" element=\"tns:" + op + "Response\"/></wsdl:message>\n");
		}
		sb.append(" <wsdl:portType name=\"IEvalService\">\n");
		for (String op : new String[] { "getChildren", "getValue", "getValues" }) {
			sb.append("  <wsdl:operation name=\"" + op + "\"><wsdl:input message=\"tns:" + op + "Request\"/><wsdl:output message=\"tns:" + op
					+ "Response\"/></wsdl:operation>\n");
		}
		sb.append(" </wsdl:portType>\n");
		sb.append(" <wsdl:binding name=\"IEvalServiceSoap\" type=\"tns:IEvalService\">\n");
		sb.append("  <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
		for (String op : new String[] { "getChildren", "getValue", "getValues" }) {
			sb.append("  <wsdl:operation name=\"" + op + "\"><soap:operation soapAction=\"\"/><wsdl:input><soap:body use=\"literal\"/></wsdl:input>"
					+ "<wsdl:output><soap:body use=\"literal\"/></wsdl:output></wsdl:operation>\n");
		}
		sb.append(" </wsdl:binding>\n");
		sb.append(" <wsdl:service name=\"EvalService\"><wsdl:port name=\"IEvalServiceSoap\" binding=\"tns:IEvalServiceSoap\">"
				+ "<soap:address location=\"http://" + address.getHostAddress() + SERVICE_PATH + "\"/></wsdl:port></wsdl:service>\n");
		sb.append("</wsdl:definitions>\n");
		return sb.toString();
	}

	private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && SOAP_ENVELOPE.equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: java standin.sitescan.SiteScanStandIn <address>[:<port>] [<data file or resource>]");
			System.exit(2);
		}
		String host = args[0];
		int port = HTTP_PORT;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		String data = (args.length > 1) ? args[1] : "sitescan.gql";
		SiteScanStandIn standIn;
		File file = new File(data);
		if (file.isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				standIn = new SiteScanStandIn(host, port, r);
			}
		} else {
			InputStream in = SiteScanStandIn.class.getClassLoader().getResourceAsStream(RESOURCE_DIR + data);
			if (in == null) {
				System.err.println("No file or resource " + data);
				System.exit(2);
				return;
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				standIn = new SiteScanStandIn(host, port, r);
			}
		}
		standIn.start();
		System.out.println("SiteScan EvalService stand-in on http://" + host + ":" + port + SERVICE_PATH);
	}
}
