// Stand-in for an Arch Rock PhyNet server (the gateway of a wireless sensor network): its REST API
// /gw/rest/V1 on HTTP port 80 of a loopback address, behind Basic authentication, answered from data files.
package standin.archrock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain PhyNet server. {@code GET /gw/rest/V1?method=<method>&name=<name>} answers the XML of the data
 * file {@code <method>-<name>.xml} (e.g. {@code metadata.get-name.xml} for the node names,
 * {@code events.readLast-TemperatureReadEvent.xml} for the last temperature event of each node); the answers
 * carry the API namespace {@code urn:gw:api} and one {@code <Result addr="...">} a node. A method or name
 * without a data file gives 400 with an error document; other paths give 404.
 *
 * <p>Every request needs Basic authentication with the user and password of {@code phynet.properties}
 * ({@code user}, {@code password}, {@code realm}); without it the answer is 401 with
 * {@code WWW-Authenticate: Basic realm="<realm>"}.
 *
 * <p>Use: {@code java standin.archrock.PhyNetStandIn <address> [<directory with the data files>]}
 * (default: the resources under standin/archrock/); runs until the process ends. From code:
 * {@code PhyNetStandIn d = PhyNetStandIn.fromResources("127.0.0.53"); d.start(); ... d.stop();}
 */
public class PhyNetStandIn {

	/** The port the PhyNet server serves its API on. */
	public static final int HTTP_PORT = 80;

	private static final String API_PATH = "/gw/rest/V1";

	/** The answers, by "method-name". */
	private static final String[] ANSWERS = { "metadata.get-name", "events.readLast-TemperatureReadEvent",
			"events.readLast-HumidityReadEvent", "events.readLast-MultiElectricalDemand", "events.readLast-ElectricalDemand1",
			"events.readLast-ElectricalDemand2", "events.readLast-ElectricalDemand3", "events.readLast-NodeStatsEvent" };

	private final String address;
	private final String user;
	private final String password;
	private final String realm;
	private final Map<String, String> answers;
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private HttpServer server = null;

	/**
	 * @param address the address to listen on, e.g. "127.0.0.53"
	 * @param settings user, password and realm
	 * @param answers the XML answers by "method-name"; the stand-in keeps and changes this map
	 */
	public PhyNetStandIn(String address, Properties settings, Map<String, String> answers) {
		this.address = address;
		this.user = settings.getProperty("user", "admin");
		this.password = settings.getProperty("password", "");
		this.realm = settings.getProperty("realm", "Arch Rock PhyNet");
		this.answers = answers;
	}

	public static PhyNetStandIn fromDirectory(String address, File dir) throws IOException {
		Properties settings = new Properties();
		settings.load(new StringReader(Files.readString(new File(dir, "phynet.properties").toPath())));
		Map<String, String> answers = new ConcurrentHashMap<String, String>();
		for (String name : ANSWERS) {
			File f = new File(dir, name + ".xml");
			if (f.isFile()) {
				answers.put(name, Files.readString(f.toPath()));
			}
		}
		return new PhyNetStandIn(address, settings, answers);
	}

	/**
	 * Uses the resources under standin/archrock/.
	 */
	public static PhyNetStandIn fromResources(String address) throws IOException {
		Properties settings = new Properties();
		settings.load(new StringReader(resource("phynet.properties")));
		Map<String, String> answers = new ConcurrentHashMap<String, String>();
		for (String name : ANSWERS) {
			if (PhyNetStandIn.class.getResource(name + ".xml") != null) {
				answers.put(name, resource(name + ".xml"));
			}
		}
		return new PhyNetStandIn(address, settings, answers);
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = PhyNetStandIn.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("No data resource standin/archrock/" + name);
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
	 * @return how many authorized requests were made for the method and name
	 */
	public int getRequestCount(String method, String name) {
		Integer n = requests.get(method + "-" + name);
		return (n == null) ? 0 : n.intValue();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			exchange.getRequestBody().readAllBytes();
			if (!exchange.getRequestURI().getPath().equals(API_PATH) || !exchange.getRequestMethod().equals("GET")) {
				send(exchange, 404, "text/html", "<html><body>Not Found</body></html>\n");
				return;
			}
			if (!authorized(exchange)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
				send(exchange, 401, "text/html", "<html><body>Authorization Required</body></html>\n");
				return;
			}
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String key = query.get("method") + "-" + query.get("name");
			requests.merge(key, 1, Integer::sum);
			String answer = answers.get(key);
			if (answer == null) {
				send(exchange, 400, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error xmlns=\"urn:gw:api:V1\">"
						+ "<Message>Unknown method or name: " + query.get("method") + ", " + query.get("name") + "</Message></Error>\n");
				return;
			}
			send(exchange, 200, "text/xml", answer);
		} finally {
			exchange.close();
		}
	}

	private boolean authorized(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return false;
		}
		try {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			return pair.equals(user + ":" + password);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String field : rawQuery.split("&")) {
				int eq = field.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public String toString() {
		return "PhyNet stand-in on " + address + ":" + HTTP_PORT;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java standin.archrock.PhyNetStandIn <address> [<directory with the data files>]");
			System.exit(2);
		}
		PhyNetStandIn device = (args.length > 1) ? fromDirectory(args[0], new File(args[1])) : fromResources(args[0]);
		device.start();
		System.out.println(device + " started");
	}
}
