// Stand-in for a SmartWorks pod (the gateway of SmartWatt power meters and SmartSense temperature and
// humidity sensors): its XML-RPC interface at /XmlRpc/ on HTTP port 80 of a loopback address, with the
// SmartNet challenge login, answered from a data file. Served with Apache XML-RPC's server part.
package standin.smartworks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A plain SmartWorks pod. XML-RPC calls are POSTed to {@code /XmlRpc/} (other paths give 404). Every answer is
 * an array whose element 0 (element 1 for SmartNet.Login) is a status: 0 = done, 1 = unknown device or bad
 * login, 2 = login needed.
 * <ul>
 * <li>{@code SmartNet.Login()} gives {@code [challenge key, 0]};
 * {@code SmartNet.Login(challenge key, {User, Encpasswd})} with
 * Encpasswd = hex SHA-1 of (hex SHA-1 of "user:password") + ":" + challenge key gives {@code [session key, 0]}
 * (else {@code ["", 1]}); {@code SmartNet.Login(session key)} gives {@code [session key, 0]} while the session
 * is open (else 1).</li>
 * <li>{@code SmartNet.Find([session key,] {DeviceType: ...}...)} gives {@code [0, n, {DeviceType, ROMID}...]}: the
 * devices of the given types, or all without a filter.</li>
 * <li>{@code SmartSenseTH.Read([session key,] {ROMID})} gives {@code [0, 1, {Temperature, DewPoint, TRH}]}
 * (doubles, those the sensor has); {@code SmartWatt.Read([session key,] {ROMID})} gives
 * {@code [0, 1, {AvgWatts}]} (int).</li>
 * </ul>
 * When the data file names a user, Find and Read need an open session key as first argument, else they give
 * {@code [2, 0]}; without a user, the pod is open.
 *
 * <p>Data file: one entry a line; blank lines and lines starting with {@code #} are skipped:
 * {@code user <name>}, {@code password <password>},
 * {@code device <DeviceType> <ROMID> [<name>=<value>...]} (AvgWatts an int, other values doubles).
 *
 * <p>Use: {@code java standin.smartworks.SmartWorksStandIn <address> [<data file or resource under standin/smartworks/>]}
 * (default {@code smartworks.txt}); runs until the process ends. From code:
 * {@code SmartWorksStandIn d = SmartWorksStandIn.fromResource("127.0.0.54", "smartworks.txt"); d.start(); ... d.stop();}
 */
public class SmartWorksStandIn {

	/** The port the pod serves XML-RPC on. */
	public static final int HTTP_PORT = 80;

	private static final String RPC_PATH = "/XmlRpc/";

	private final String address;
	private String user = null;
	private String password = "";
	/** ROMID to {DeviceType, values}, in network order. */
	private final Map<String, Object[]> devices = new LinkedHashMap<String, Object[]>();
	private final Set<String> challenges = new HashSet<String>();
	private final Set<String> sessions = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private final XmlRpcStreamServer rpcServer;
	private HttpServer server = null;

	/**
	 * @param address the address to listen on, e.g. "127.0.0.54"
	 * @param data the data file's text
	 */
	public SmartWorksStandIn(String address, Reader data) throws IOException {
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
			} else if (parts[0].equals("device") && parts.length >= 3) {
				Map<String, Object> values = new HashMap<String, Object>();
				for (int i = 3; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					if (eq <= 0) {
						throw new IOException("Data line " + number + ": expected <name>=<value>: " + parts[i]);
					}
					String name = parts[i].substring(0, eq);
					String value = parts[i].substring(eq + 1);
					values.put(name, name.equals("AvgWatts") ? (Object) Integer.valueOf(value) : (Object) Double.valueOf(value));
				}
				devices.put(parts[2], new Object[] { parts[1], values });
			} else {
				throw new IOException("Data line " + number + ": unknown entry: " + line);
			}
		}
		rpcServer = new XmlRpcStreamServer() {
		};
		rpcServer.setHandlerMapping(name -> {
			XmlRpcHandler handler = handler(name);
			if (handler == null) {
				throw new XmlRpcNoSuchHandlerException("No such method: " + name);
			}
			return handler;
		});
	}

	public static SmartWorksStandIn fromFile(String address, File dataFile) throws IOException {
		try (InputStream in = new FileInputStream(dataFile)) {
			return new SmartWorksStandIn(address, new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/**
	 * @param dataName name of a data resource in standin/smartworks/, e.g. "smartworks.txt"
	 */
	public static SmartWorksStandIn fromResource(String address, String dataName) throws IOException {
		try (InputStream in = SmartWorksStandIn.class.getResourceAsStream(dataName)) {
			if (in == null) {
				throw new IOException("No data resource standin/smartworks/" + dataName);
			}
			return new SmartWorksStandIn(address, new InputStreamReader(in, StandardCharsets.UTF_8));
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
	 * Stops serving, ends all sessions and frees the port.
	 */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		synchronized (this.sessions) {
			challenges.clear();
			sessions.clear();
		}
	}

	/**
	 * Changes a device's reading (e.g. "AvgWatts", 1200).
	 */
	@SuppressWarnings("unchecked")
	public synchronized void setReading(String romId, String name, Object value) {
		((Map<String, Object>) devices.get(romId)[1]).put(name, value);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			final byte[] request = exchange.getRequestBody().readAllBytes();
			if (!exchange.getRequestURI().getPath().equals(RPC_PATH) || !exchange.getRequestMethod().equals("POST")) {
				byte[] bytes = "<html><body>Not Found</body></html>\n".getBytes(StandardCharsets.US_ASCII);
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(404, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
				return;
			}
			final ByteArrayOutputStream response = new ByteArrayOutputStream();
			XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
			config.setEncoding("UTF-8");
			try {
				rpcServer.execute(config, new ServerStreamConnection() {
					public InputStream newInputStream() {
						return new ByteArrayInputStream(request);
					}

					public OutputStream newOutputStream() {
						return response;
					}

					public void close() {
					}
				});
			} catch (XmlRpcException e) {
				byte[] bytes = ("<html><body>Bad Request: " + e.getMessage() + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(400, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
				return;
			}
			byte[] bytes = response.toByteArray();
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			exchange.close();
		}
	}

	private XmlRpcHandler handler(final String method) {
		switch (method) {
		case "SmartNet.Login":
			return request -> login(params(request));
		case "SmartNet.Find":
			return request -> find(params(request));
		case "SmartSenseTH.Read":
			return request -> read(params(request), "SmartSenseTH");
		case "SmartWatt.Read":
			return request -> read(params(request), "SmartWatt");
		default:
			return null;
		}
	}

	private static List<Object> params(XmlRpcRequest request) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < request.getParameterCount(); i++) {
			list.add(request.getParameter(i));
		}
		return list;
	}

	private Object[] login(List<Object> params) throws XmlRpcException {
		synchronized (sessions) {
			if (params.isEmpty()) {
				String challenge = newKey();
				challenges.add(challenge);
				return new Object[] { challenge, Integer.valueOf(0) };
			}
			if (!(params.get(0) instanceof String)) {
				throw new XmlRpcException("SmartNet.Login: the first argument must be a key");
			}
			String key = (String) params.get(0);
			if (params.size() == 1) {
				return new Object[] { key, Integer.valueOf(sessions.contains(key) ? 0 : 1) };
			}
			if (!(params.get(1) instanceof Map) || !challenges.remove(key)) {
				return new Object[] { "", Integer.valueOf(1) };
			}
			Map<?, ?> handshake = (Map<?, ?>) params.get(1);
			String expected = sha1Hex(sha1Hex(user + ":" + password) + ":" + key);
			if (user == null || !user.equals(handshake.get("User")) || !expected.equals(handshake.get("Encpasswd"))) {
				return new Object[] { "", Integer.valueOf(1) };
			}
			String session = newKey();
			sessions.add(session);
			return new Object[] { session, Integer.valueOf(0) };
		}
	}

	/**
	 * Takes the session key off the arguments.
	 * @return false when a login is needed and no open session key was given
	 */
	private boolean admitted(List<Object> params) {
		boolean keyed = !params.isEmpty() && params.get(0) instanceof String;
		String key = keyed ? (String) params.remove(0) : null;
		if (user == null) {
			return true;
		}
		synchronized (sessions) {
			return key != null && sessions.contains(key);
		}
	}

	private synchronized Object[] find(List<Object> params) {
		if (!admitted(params)) {
			return new Object[] { Integer.valueOf(2), Integer.valueOf(0) };
		}
		Set<String> types = new HashSet<String>();
		for (Object p : params) {
			if (p instanceof Map && ((Map<?, ?>) p).get("DeviceType") != null) {
				types.add(((Map<?, ?>) p).get("DeviceType").toString());
			}
		}
		List<Object> answer = new ArrayList<Object>();
		answer.add(Integer.valueOf(0));
		answer.add(Integer.valueOf(0));
		for (Map.Entry<String, Object[]> device : devices.entrySet()) {
			String type = (String) device.getValue()[0];
			if (types.isEmpty() || types.contains(type)) {
				Map<String, Object> record = new HashMap<String, Object>();
				record.put("DeviceType", type);
				record.put("ROMID", device.getKey());
				answer.add(record);
			}
		}
		answer.set(1, Integer.valueOf(answer.size() - 2));
		return answer.toArray();
	}

	private synchronized Object[] read(List<Object> params, String type) {
		if (!admitted(params)) {
			return new Object[] { Integer.valueOf(2), Integer.valueOf(0) };
		}
		Object romId = (!params.isEmpty() && params.get(0) instanceof Map) ? ((Map<?, ?>) params.get(0)).get("ROMID") : null;
		Object[] device = (romId == null) ? null : devices.get(romId.toString());
		if (device == null || !type.equals(device[0])) {
			return new Object[] { Integer.valueOf(1), Integer.valueOf(0) };
		}
		return new Object[] { Integer.valueOf(0), Integer.valueOf(1), new HashMap<Object, Object>((Map<?, ?>) device[1]) };
	}

	private String newKey() {
		byte[] b = new byte[8];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String sha1Hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : digest) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "SmartWorks stand-in on " + address + ":" + HTTP_PORT + RPC_PATH;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java standin.smartworks.SmartWorksStandIn <address> [<data file or resource under standin/smartworks/>]");
			System.exit(2);
		}
		String data = (args.length > 1) ? args[1] : "smartworks.txt";
		SmartWorksStandIn device = new File(data).isFile() ? fromFile(args[0], new File(data)) : fromResource(args[0], data);
		device.start();
		System.out.println(device + " started");
	}
}
