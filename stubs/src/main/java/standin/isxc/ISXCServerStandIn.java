// Stand-in for an APC InfraStruXure Central (ISXC) server, release 5.1 or 6.0, as the ISXC comm handlers of 001_aem reach it: HTTP on port 80, the public device WSDL, and the SOAP device, sensor and alarms services behind Basic authentication, answered from a data file.
package standin.isxc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An ISXC server on one loopback address, port 80 (the port the handlers build into every URL).
 * <ul>
 * <li>GET /wsdls/integration/services/ISXCentralDeviceService_v1_0.wsdl (5.1) or ..._v2_0.wsdl
 * (6.0): the device WSDL, without authentication; its second line names the service namespace,
 * which is how the handlers tell 5.1 from 6.0.</li>
 * <li>POST /integration/services/ISXCentral{Device,Sensor,Alarms}Service_v{1,2}_0 (repeated
 * slashes allowed): SOAP 1.1. Without the data file's user and password as Basic credentials the
 * answer is 401 with a Basic challenge.</li>
 * </ul>
 * The data file (standin/isxc/isxc-RELEASE.xml) holds the device tree, the sensors with the
 * values they read in turn (one reading every sampleSeconds, kept from historySeconds before the
 * start) and the alarms. The messages follow the device WSDL's rules: request and response
 * elements qualified by the service namespace, everything below them unqualified.
 */
public class ISXCServerStandIn {

	public static final int PORT = 80;

	private static final Logger logger = Logger.getLogger("standin.isxc");

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS_PREFIX = "http://www.apc.com/stdws/wsdl/ISXCentral";
	private static final String WSDL_PATH = "/wsdls/integration/services/";
	private static final String SERVICE_PATH = "/integration/services/";

	private final String address;
	private final String version; // "1" for 5.1, "2" for 6.0
	private final String user;
	private final String password;
	private final int sampleSeconds;
	private final int historySeconds;
	private final List<Element> devices = new ArrayList<Element>();
	private final List<Element> sensors = new ArrayList<Element>();
	private final List<Element> alarms = new ArrayList<Element>();
	private final DatatypeFactory datatypeFactory;

	private ServerSocket serverSocket;
	private ExecutorService workers;
	private long startSeconds;

	/**
	 * @param address the loopback address to listen on (127.0.0.70-79)
	 * @param release "5.1" or "6.0": the data file standin/isxc/isxc-RELEASE.xml
	 */
	public ISXCServerStandIn(String address, String release) throws IOException {
		this.address = address;
		Element root = load("isxc-" + release + ".xml").getDocumentElement();
		version = "5.1".equals(root.getAttribute("release")) ? "1" : "2";
		user = root.getAttribute("user");
		password = root.getAttribute("password");
		sampleSeconds = Integer.parseInt(root.getAttribute("sampleSeconds"));
		historySeconds = Integer.parseInt(root.getAttribute("historySeconds"));
		collect(root);
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IOException(e);
		}
	}

	/** The access URL the ISXC discovery extension builds for this server. */
	public String getAccessURL() {
		return "http://" + address + ":" + PORT + "/";
	}

	public synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		startSeconds = System.currentTimeMillis() / 1000;
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(address), PORT));
		serverSocket = socket;
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "isxc-standin-" + address);
			t.setDaemon(true);
			return t;
		});
		workers.execute(() -> accept(socket));
	}

	public synchronized void stop() {
		if (serverSocket == null) {
			return;
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			logger.log(Level.FINE, "closing " + address, e);
		}
		workers.shutdownNow();
		serverSocket = null;
	}

	/** Runs a stand-in until the process ends: [address [release]], default 127.0.0.70 5.1. */
	public static void main(String[] args) throws IOException, InterruptedException {
		String address = args.length > 0 ? args[0] : "127.0.0.70";
		String release = args.length > 1 ? args[1] : "5.1";
		ISXCServerStandIn server = new ISXCServerStandIn(address, release);
		server.start();
		System.out.println("ISXC " + release + " stand-in at " + server.getAccessURL() + " (user " + server.user
				+ ", password " + server.password + ")");
		Thread.currentThread().join();
	}

	/*----------- data -----------*/

	private static Document load(String name) throws IOException {
		InputStream in = ISXCServerStandIn.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("No ISXC stand-in data " + name);
		}
		try (InputStream data = in) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(data);
		} catch (Exception e) {
			throw new IOException("Bad ISXC stand-in data " + name, e);
		}
	}

	private void collect(Element parent) {
		for (Element child : children(parent, null)) {
			if ("device".equals(child.getLocalName())) {
				devices.add(child);
				collect(child);
			} else if ("sensor".equals(child.getLocalName())) {
				sensors.add(child);
			} else if ("alarm".equals(child.getLocalName())) {
				alarms.add(child);
			}
		}
	}

	private static Element byId(List<Element> list, String id) {
		for (Element e : list) {
			if (e.getAttribute("id").equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static String parentId(Element e) {
		Node parent = e.getParentNode();
		return parent instanceof Element && "device".equals(parent.getLocalName()) ? ((Element) parent).getAttribute("id")
				: null;
	}

	/** The value a sensor reads at a sample time (seconds). */
	private static String valueAt(Element sensor, long seconds, int sampleSeconds) {
		String[] values = sensor.getAttribute("values").trim().split("\\s+");
		return values[(int) ((seconds / sampleSeconds) % values.length)];
	}

	/*----------- HTTP -----------*/

	private void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				workers.execute(() -> serve(connection));
			} catch (IOException e) {
				if (!socket.isClosed()) {
					logger.log(Level.WARNING, "ISXC stand-in accept failed", e);
				}
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	/** One request per connection; every answer closes it. */
	private void serve(Socket connection) {
		try (Socket s = connection) {
			s.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			String authorization = null;
			String transferEncoding = null;
			int contentLength = 0;
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String value = line.substring(colon + 1).trim();
				if (name.equals("authorization")) {
					authorization = value;
				} else if (name.equals("content-length")) {
					contentLength = Integer.parseInt(value);
				} else if (name.equals("transfer-encoding")) {
					transferEncoding = value;
				}
			}
			byte[] body = "chunked".equalsIgnoreCase(transferEncoding) ? readChunked(in) : in.readNBytes(contentLength);
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String path = parts.length > 1 ? parts[1].replaceAll("/{2,}", "/") : "/";
			handle(method, path, authorization, body, s.getOutputStream());
		} catch (IOException | RuntimeException e) {
			logger.log(Level.FINE, "ISXC stand-in request failed", e);
		}
	}

	private void handle(String method, String path, String authorization, byte[] body, OutputStream out)
			throws IOException {
		String suffix = "_v" + version + "_0";
		if (method.equals("GET") && path.equals(WSDL_PATH + "ISXCentralDeviceService" + suffix + ".wsdl")) {
			String wsdl = new String(ISXCServerStandIn.class.getResourceAsStream(
					"ISXCentralDeviceService" + suffix + ".wsdl").readAllBytes(), StandardCharsets.UTF_8);
			respond(out, 200, "OK", null, wsdl.replace("@ADDRESS@", address));
			return;
		}
		String service = path.startsWith(SERVICE_PATH) ? path.substring(SERVICE_PATH.length()) : "";
		String namespace;
		if (service.equals("ISXCentralDeviceService" + suffix)) {
			namespace = NS_PREFIX + "Devices-v" + version;
		} else if (service.equals("ISXCentralSensorService" + suffix)) {
			namespace = NS_PREFIX + "Sensors-v" + version;
		} else if (service.equals("ISXCentralAlarmsService" + suffix)) {
			namespace = NS_PREFIX + "Alarms-v" + version;
		} else {
			respond(out, 404, "Not Found", null, null);
			return;
		}
		if (!method.equals("POST")) {
			respond(out, 405, "Method Not Allowed", null, null);
			return;
		}
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(authorization)) {
			respond(out, 401, "Unauthorized", "WWW-Authenticate: Basic realm=\"ISXC\"", null);
			return;
		}
		String fault = service.startsWith("ISXCentralDevice") ? "DeviceServiceFault"
				: service.startsWith("ISXCentralSensor") ? "SensorServiceFault" : "AlarmServiceFault";
		Element request;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			List<Element> soapBody = children(envelope, "Body");
			request = soapBody.isEmpty() || children(soapBody.get(0), null).isEmpty() ? null
					: children(soapBody.get(0), null).get(0);
		} catch (Exception e) {
			request = null;
		}
		if (request == null || !namespace.equals(request.getNamespaceURI())) {
			respond(out, 500, "Internal Server Error", null, fault(namespace, fault, "soapenv:Client", "Bad request"));
			return;
		}
		String operation = request.getLocalName();
		StringBuilder answer = new StringBuilder();
		String error = answer(operation, request, answer);
		if (error != null) {
			respond(out, 500, "Internal Server Error", null, fault(namespace, fault, "soapenv:Server", error));
			return;
		}
		String responseName = operation.replace("Request", "Response");
		respond(out, 200, "OK", null, envelope("<ns:" + responseName + " xmlns:ns=\"" + namespace + "\">" + answer
				+ "</ns:" + responseName + ">"));
	}

	private static void respond(OutputStream out, int status, String reason, String header, String xml)
			throws IOException {
		byte[] content = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + reason + "\r\n");
		if (header != null) {
			head.append(header).append("\r\n");
		}
		if (xml != null) {
			head.append("Content-Type: text/xml; charset=UTF-8\r\n");
		}
		head.append("Content-Length: ").append(content.length).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String line = readLine(in); line != null; line = readLine(in)) {
			int size = Integer.parseInt(line.split(";")[0].trim(), 16);
			if (size == 0) {
				while (line != null && !line.isEmpty()) {
					line = readLine(in); // trailers up to the empty line
				}
				break;
			}
			body.write(in.readNBytes(size));
			readLine(in);
		}
		return body.toByteArray();
	}

	/*----------- SOAP -----------*/

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
				+ "\"><soapenv:Body>" + content + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String fault(String namespace, String faultName, String code, String message) {
		return envelope("<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
				+ "</faultstring><detail><ns:" + faultName + " xmlns:ns=\"" + namespace + "\"><message>"
				+ escape(message) + "</message></ns:" + faultName + "></detail></soapenv:Fault>");
	}

	/**
	 * Writes the content of the operation's response.
	 * @return null, or the message of the fault to answer instead
	 */
	private String answer(String operation, Element request, StringBuilder out) {
		String id = text(request, "ISXCElementID");
		if (operation.equals("GetDevicesByTypeRequest")) {
			out.append("<ArrayOfISXCDevice>");
			for (Element device : devices) {
				if (device.getAttribute("type").equals(text(request, "ISXCDeviceType"))) {
					writeDevice(device, out);
				}
			}
			out.append("</ArrayOfISXCDevice>");
		} else if (operation.equals("GetChildDevicesRequest")) {
			if (byId(devices, id) == null) {
				return "Unknown element " + id;
			}
			out.append("<ArrayOfISXCDevice>");
			for (Element device : devices) {
				if (id.equals(parentId(device))) {
					writeDevice(device, out);
				}
			}
			out.append("</ArrayOfISXCDevice>");
		} else if (operation.equals("GetSensorsByTypeRequest") || operation.equals("GetSensorsForDeviceRequest")) {
			boolean byType = operation.equals("GetSensorsByTypeRequest");
			if (!byType && byId(devices, id) == null) {
				return "Unknown element " + id;
			}
			out.append("<ArrayOfISXCSensor>");
			for (Element sensor : sensors) {
				if (byType ? sensor.getAttribute("type").equals(text(request, "ISXCSensorType"))
						: id.equals(parentId(sensor))) {
					writeSensor(sensor, out);
				}
			}
			out.append("</ArrayOfISXCSensor>");
		} else if (operation.equals("GetSensorsByIDsRequest")) {
			out.append("<ArrayOfISXCSensor>");
			for (String sensorId : ids(request)) {
				Element sensor = byId(sensors, sensorId);
				if (sensor != null) {
					writeSensor(sensor, out);
				}
			}
			out.append("</ArrayOfISXCSensor>");
		} else if (operation.equals("GetMultipleSensorDataRequest")) {
			long now = System.currentTimeMillis() / 1000;
			out.append("<ArrayOfISXCSensorDataSet>");
			for (String sensorId : ids(request)) {
				Element sensor = byId(sensors, sensorId);
				if (sensor != null) {
					out.append("<ISXCSensorDataSet>");
					element(out, "ISXCElementID", sensorId);
					writeData(sensor, now - now % sampleSeconds, out);
					out.append("</ISXCSensorDataSet>");
				}
			}
			out.append("</ArrayOfISXCSensorDataSet>");
		} else if (operation.equals("GetHistoricalSensorDataRequest")
				|| (version.equals("2") && operation.equals("GetSensorDataRangeRequest"))) {
			Element sensor = byId(sensors, id);
			if (sensor == null) {
				return "Unknown sensor " + id;
			}
			List<Long> samples = samples(millis(text(request, "startDate")), millis(text(request, "endDate")));
			if (operation.equals("GetSensorDataRangeRequest") && !samples.isEmpty()) {
				// The lowest and the highest reading of the window, in that order.
				long low = samples.get(0);
				long high = low;
				for (long t : samples) {
					double value = Double.parseDouble(valueAt(sensor, t, sampleSeconds));
					if (value < Double.parseDouble(valueAt(sensor, low, sampleSeconds))) {
						low = t;
					}
					if (value > Double.parseDouble(valueAt(sensor, high, sampleSeconds))) {
						high = t;
					}
				}
				samples = List.of(low, high);
			}
			out.append("<ArrayOfISXCSensorData>");
			for (long t : samples) {
				writeData(sensor, t, out);
			}
			out.append("</ArrayOfISXCSensorData>");
		} else if (operation.equals("GetActiveAlarmsForDeviceRequest")) {
			if (byId(devices, id) == null) {
				return "Unknown element " + id;
			}
			boolean excludeSensorAlarms = Boolean.parseBoolean(text(request, "excludeSensorAlarms"));
			out.append("<ArrayOfISXCAlarm>");
			for (Element alarm : alarms) {
				if (id.equals(parentId(alarm)) && !(excludeSensorAlarms && alarm.hasAttribute("sensor"))) {
					out.append("<ISXCAlarm>");
					element(out, "description", alarm.getTextContent().trim());
					element(out, "ISXCAlarmSeverity", alarm.getAttribute("severity"));
					element(out, "ISXCAlarmState", alarm.getAttribute("state"));
					out.append("</ISXCAlarm>");
				}
			}
			out.append("</ArrayOfISXCAlarm>");
		} else {
			return "Unknown operation " + operation;
		}
		return null;
	}

	/** Sample times (seconds) from the start of the history up to now, within [start, end] milliseconds. */
	private List<Long> samples(long startMillis, long endMillis) {
		long now = System.currentTimeMillis() / 1000;
		long first = Math.max((startMillis + 999) / 1000, startSeconds - historySeconds);
		long last = Math.min(Math.floorDiv(endMillis, 1000), now);
		List<Long> rc = new ArrayList<Long>();
		for (long t = first + Math.floorMod(-first, (long) sampleSeconds); t <= last; t += sampleSeconds) {
			rc.add(t);
		}
		return rc;
	}

	private void writeDevice(Element device, StringBuilder out) {
		out.append("<ISXCDevice>");
		writeNamedElement(device, out);
		element(out, "ISXCDeviceType", device.getAttribute("type"));
		for (String name : new String[] { "modelName", "modelNumber", "serialNumber", "ipAddress" }) {
			element(out, name, device.hasAttribute(name) ? device.getAttribute(name) : null);
		}
		if (version.equals("2")) {
			element(out, "parentID", parentId(device));
		}
		out.append("</ISXCDevice>");
	}

	private void writeSensor(Element sensor, StringBuilder out) {
		out.append("<ISXCSensor>");
		writeNamedElement(sensor, out);
		element(out, "parentID", parentId(sensor));
		element(out, "ISXCSensorType", sensor.getAttribute("type"));
		element(out, "ISXCSensorState", sensor.hasAttribute("state") ? sensor.getAttribute("state") : "NORMAL");
		out.append("</ISXCSensor>");
	}

	private void writeData(Element sensor, long seconds, StringBuilder out) {
		GregorianCalendar time = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		time.setTimeInMillis(seconds * 1000);
		out.append("<ISXCSensorData>");
		element(out, "value", valueAt(sensor, seconds, sampleSeconds));
		element(out, "units", sensor.getAttribute("units"));
		element(out, "timeStamp", datatypeFactory.newXMLGregorianCalendar(time).toXMLFormat());
		element(out, "ISXCValueType", sensor.getAttribute("valueType"));
		out.append("</ISXCSensorData>");
	}

	private static void writeNamedElement(Element e, StringBuilder out) {
		out.append("<ISXCNamedElement>");
		element(out, "name", e.getAttribute("name"));
		out.append("<ISXCElement>");
		element(out, "id", e.getAttribute("id"));
		out.append("</ISXCElement></ISXCNamedElement>");
	}

	private static void element(StringBuilder out, String name, String text) {
		if (text != null) {
			out.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private long millis(String dateTime) {
		return datatypeFactory.newXMLGregorianCalendar(dateTime.trim()).toGregorianCalendar().getTimeInMillis();
	}

	private static List<String> ids(Element request) {
		List<String> rc = new ArrayList<String>();
		for (Element array : children(request, "ArrayOfISXCElementID")) {
			for (Element id : children(array, "string")) {
				rc.add(id.getTextContent().trim());
			}
		}
		return rc;
	}

	/** Text of the named child element, null when there is none. */
	private static String text(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0).getTextContent().trim();
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> rc = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				rc.add((Element) n);
			}
		}
		return rc;
	}
}
