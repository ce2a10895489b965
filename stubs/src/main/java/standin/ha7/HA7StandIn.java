// Stand-in for an HA7Net 1-Wire host adapter (Embedded Data Systems): its web pages on HTTP port 80
// of a loopback address, with Basic authentication on the 1-Wire pages, answering from a data file.
package standin.ha7;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain HA7Net: serves
 * <ul>
 * <li>{@code GET /}: the home page, whose title span ({@code nav1}) reads "HA7Net";</li>
 * <li>{@code GET /1Wire/Search.html}: the ROM ids of the 1-Wire devices found on the bus;</li>
 * <li>{@code GET /1Wire/ReadTemperature.html}, {@code /1Wire/ReadHumidity.html}: the empty read forms;</li>
 * <li>{@code POST} of those forms ({@code Address_Array=<id>%2C<id>...&Submit=...}): for each requested id
 * that is on the bus (and, for humidity, has a humidity sensor) its ROM id field followed by its value field.</li>
 * </ul>
 * Every field is written {@code <INPUT ... TYPE="text" VALUE="...">}. When the data file names a user, the
 * 1-Wire pages need Basic authentication with that user and password (else 401); the home page is open.
 * Other paths give 404.
 *
 * <p>Data file: one entry a line; blank lines and lines starting with {@code #} are skipped:
 * {@code user <name>}, {@code password <password>},
 * {@code sensor <ROM id> <temperature in C> [<relative humidity in %>]}.
 * Readings can be changed at run time with {@link #setReading}.
 *
 * <p>Use: {@code java standin.ha7.HA7StandIn <address> [<data file or resource under standin/ha7/>]}
 * (default {@code ha7.txt}); runs until the process ends. From code:
 * {@code HA7StandIn d = HA7StandIn.fromResource("127.0.0.50", "ha7.txt"); d.start(); ... d.stop();}
 */
public class HA7StandIn {

	/** The port the HA7Net serves its pages on. */
	public static final int HTTP_PORT = 80;

	private final String address;
	private String user = null;
	private String password = "";
	/** ROM id to {temperature, humidity or null}, in bus order. */
	private final Map<String, String[]> sensors = new LinkedHashMap<String, String[]>();
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private HttpServer server = null;

	/**
	 * @param address the address to listen on, e.g. "127.0.0.50"
	 * @param data the data file's text
	 */
	public HA7StandIn(String address, Reader data) throws IOException {
		this.address = address;
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = data.read(buf)) > 0) {
			sb.append(buf, 0, n);
		}
		int number = 0;
		for (String line : sb.toString().split("\r?\n")) {
			number++;
			String l = line.trim();
			if (l.length() == 0 || l.startsWith("#")) {
				continue;
			}
			String[] parts = l.split("\\s+");
			if (parts[0].equals("user") && parts.length == 2) {
				user = parts[1];
			} else if (parts[0].equals("password") && parts.length == 2) {
				password = parts[1];
			} else if (parts[0].equals("sensor") && (parts.length == 3 || parts.length == 4)) {
				sensors.put(parts[1], new String[] { parts[2], (parts.length == 4) ? parts[3] : null });
			} else {
				throw new IOException("Data line " + number + ": unknown entry: " + line);
			}
		}
	}

	public static HA7StandIn fromFile(String address, File dataFile) throws IOException {
		try (InputStream in = new FileInputStream(dataFile)) {
			return new HA7StandIn(address, new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/**
	 * @param dataName name of a data resource in standin/ha7/, e.g. "ha7.txt"
	 */
	public static HA7StandIn fromResource(String address, String dataName) throws IOException {
		try (InputStream in = HA7StandIn.class.getResourceAsStream(dataName)) {
			if (in == null) {
				throw new IOException("No data resource standin/ha7/" + dataName);
			}
			return new HA7StandIn(address, new InputStreamReader(in, StandardCharsets.UTF_8));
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
	 * Changes a sensor's readings (humidity null for none).
	 */
	public synchronized void setReading(String romId, String temperature, String humidity) {
		sensors.put(romId, new String[] { temperature, humidity });
	}

	/**
	 * @return how many requests were made for the path (e.g. "POST /1Wire/ReadTemperature.html")
	 */
	public int getRequestCount(String methodAndPath) {
		Integer n = requests.get(methodAndPath);
		return (n == null) ? 0 : n.intValue();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			requests.merge(method + " " + path, 1, Integer::sum);
			byte[] body = readAll(exchange.getRequestBody());
			if (path.equals("/") && method.equals("GET")) {
				send(exchange, 200, homePage());
				return;
			}
			boolean temp = path.equals("/1Wire/ReadTemperature.html");
			boolean humid = path.equals("/1Wire/ReadHumidity.html");
			boolean search = path.equals("/1Wire/Search.html");
			if (!temp && !humid && !search) {
				send(exchange, 404, page("Not Found", "The page " + path + " is not on this HA7Net."));
				return;
			}
			if (!authorized(exchange)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"HA7Net\"");
				send(exchange, 401, page("Unauthorized", "Authorization required."));
				return;
			}
			if (search && method.equals("GET")) {
				send(exchange, 200, searchPage());
			} else if ((temp || humid) && method.equals("GET")) {
				send(exchange, 200, readPage(temp ? "Temperature" : "Humidity", new String[0]));
			} else if ((temp || humid) && method.equals("POST")) {
				send(exchange, 200, readPage(temp ? "Temperature" : "Humidity", requestedIds(new String(body, StandardCharsets.ISO_8859_1))));
			} else {
				send(exchange, 405, page("Method Not Allowed", method + " is not allowed on " + path + "."));
			}
		} finally {
			exchange.close();
		}
	}

	private boolean authorized(HttpExchange exchange) {
		if (user == null) {
			return true;
		}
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

	/**
	 * @return the ids of the form field Address_Array (comma separated)
	 */
	private static String[] requestedIds(String form) {
		for (String field : form.split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0 && field.substring(0, eq).equals("Address_Array")) {
				String value = URLDecoder.decode(field.substring(eq + 1), StandardCharsets.ISO_8859_1);
				return value.trim().isEmpty() ? new String[0] : value.split(",");
			}
		}
		return new String[0];
	}

	private String homePage() {
		return page("HA7Net", "<TABLE><TR><TD><SPAN CLASS=\"nav1\">HA7Net</span></TD></TR></TABLE>\n"
				+ "<P><A HREF=\"/1Wire/Search.html\">Search</A> <A HREF=\"/1Wire/ReadTemperature.html\">Read Temperature</A> "
				+ "<A HREF=\"/1Wire/ReadHumidity.html\">Read Humidity</A></P>");
	}

	private synchronized String searchPage() {
		StringBuilder sb = new StringBuilder("<FORM METHOD=\"GET\" ACTION=\"/1Wire/Search.html\">\n<TABLE>\n");
		int i = 0;
		for (String id : sensors.keySet()) {
			sb.append("<TR><TD>").append(i).append("</TD><TD><INPUT CLASS=\"HA7Value\" NAME=\"Address_").append(i)
					.append("\" TYPE=\"text\" VALUE=\"").append(id).append("\"></TD></TR>\n");
			i++;
		}
		sb.append("</TABLE>\n</FORM>");
		return page("Search", sb.toString());
	}

	private synchronized String readPage(String what, String[] ids) {
		StringBuilder sb = new StringBuilder("<FORM METHOD=\"POST\" ACTION=\"/1Wire/Read" + what + ".html\">\n<TABLE>\n");
		int i = 0;
		for (String id : ids) {
			String[] values = sensors.get(id.trim());
			String value = (values == null) ? null : (what.equals("Temperature") ? values[0] : values[1]);
			if (value == null) {
				continue;
			}
			sb.append("<TR><TD><INPUT CLASS=\"HA7Value\" NAME=\"Address_").append(i).append("\" TYPE=\"text\" VALUE=\"")
					.append(id.trim()).append("\"></TD><TD><INPUT CLASS=\"HA7Value\" NAME=\"").append(what).append("_")
					.append(i).append("\" TYPE=\"text\" VALUE=\"").append(value).append("\"></TD></TR>\n");
			i++;
		}
		sb.append("</TABLE>\n<INPUT NAME=\"Address_Array\" TYPE=\"hidden\" SIZE=\"40\">\n</FORM>");
		return page("Read " + what, sb.toString());
	}

	private static String page(String title, String content) {
		return "<HTML>\n<HEAD><TITLE>" + title + "</TITLE></HEAD>\n<BODY>\n" + content + "\n</BODY>\n</HTML>\n";
	}

	private static void send(HttpExchange exchange, int status, String html) throws IOException {
		byte[] bytes = html.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "HA7Net stand-in on " + address + ":" + HTTP_PORT;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java standin.ha7.HA7StandIn <address> [<data file or resource under standin/ha7/>]");
			System.exit(2);
		}
		String data = (args.length > 1) ? args[1] : "ha7.txt";
		HA7StandIn device = new File(data).isFile() ? fromFile(args[0], new File(data)) : fromResource(args[0], data);
		device.start();
		System.out.println(device + " started");
	}
}
