// Stand-in for a Sensatronics environment monitor (E4/E16/EM1/U16/Senturion units): its XML pages
// /xmlconfig and /xmldata on HTTP port 80 of a loopback address, answered from two data files.
package standin.sensatronics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain Sensatronics unit: {@code GET /xmlconfig} gives the unit's configuration (the Unit with its name,
 * model and serial number, then one Probe a sensor with its id, type, name and units) and
 * {@code GET /xmldata} the current reading of each probe ({@code -99...} for a probe that is not connected).
 * Both pages are served as they are in the data files {@code xmlconfig.xml} and {@code xmldata.xml}; other
 * paths give 404. The unit needs no login.
 *
 * <p>Use: {@code java standin.sensatronics.SensatronicsStandIn <address> [<directory with the two files>]}
 * (default: the resources under standin/sensatronics/); runs until the process ends. From code:
 * {@code SensatronicsStandIn d = SensatronicsStandIn.fromResources("127.0.0.52"); d.start(); ... d.stop();}
 */
public class SensatronicsStandIn {

	/** The port the unit serves its pages on. */
	public static final int HTTP_PORT = 80;

	private final String address;
	private volatile String xmlconfig;
	private volatile String xmldata;
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private HttpServer server = null;

	/**
	 * @param address the address to listen on, e.g. "127.0.0.52"
	 * @param xmlconfig the text of /xmlconfig
	 * @param xmldata the text of /xmldata
	 */
	public SensatronicsStandIn(String address, String xmlconfig, String xmldata) {
		this.address = address;
		this.xmlconfig = xmlconfig;
		this.xmldata = xmldata;
	}

	public static SensatronicsStandIn fromDirectory(String address, File dir) throws IOException {
		return new SensatronicsStandIn(address, Files.readString(new File(dir, "xmlconfig.xml").toPath()),
				Files.readString(new File(dir, "xmldata.xml").toPath()));
	}

	/**
	 * Uses the resources standin/sensatronics/xmlconfig.xml and xmldata.xml.
	 */
	public static SensatronicsStandIn fromResources(String address) throws IOException {
		return new SensatronicsStandIn(address, resource("xmlconfig.xml"), resource("xmldata.xml"));
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = SensatronicsStandIn.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("No data resource standin/sensatronics/" + name);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Starts serving on the address, port 80.
	 */
	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
		s.createContext("/", this::handle);
		s.start();
		server = s;
	}

	/**
	 * Stops serving and frees the port.
	 */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * @return how many requests were made for the path (e.g. "/xmldata")
	 */
	public int getRequestCount(String path) {
		Integer n = requests.get(path);
		return (n == null) ? 0 : n.intValue();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			requests.merge(path, 1, Integer::sum);
			readAll(exchange.getRequestBody());
			String text = null;
			if (exchange.getRequestMethod().equals("GET")) {
				if (path.equals("/xmlconfig")) {
					text = xmlconfig;
				} else if (path.equals("/xmldata")) {
					text = xmldata;
				}
			}
			byte[] bytes = (text != null) ? text.getBytes(StandardCharsets.UTF_8)
					: ("<HTML><BODY>" + path + " not found</BODY></HTML>\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", (text != null) ? "text/xml" : "text/html");
			exchange.sendResponseHeaders((text != null) ? 200 : 404, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	private static void readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
	}

	@Override
	public String toString() {
		return "Sensatronics stand-in on " + address + ":" + HTTP_PORT;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java standin.sensatronics.SensatronicsStandIn <address> [<directory with xmlconfig.xml and xmldata.xml>]");
			System.exit(2);
		}
		SensatronicsStandIn device = (args.length > 1) ? fromDirectory(args[0], new File(args[1])) : fromResources(args[0]);
		device.start();
		System.out.println(device + " started");
	}
}
