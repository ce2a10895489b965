// Stand-in for a LinkHub-E 1-Wire hub (iButtonLink): its line protocol on TCP port 10001 of a loopback
// address, as the energy-management server's LinkHubEClient speaks it, answered from a data file.
package standin.linkhube;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain LinkHub-E: accepts TCP connections on port 10001; each line received (CR, LF or CR LF terminated)
 * is one command, answered with one CR LF terminated line:
 * <ul>
 * <li>{@code D}: {@code D=<ROM id>,<ROM id>,...} (the 1-Wire devices on the bus);</li>
 * <li>{@code T <id>,<id>,...}: {@code T=<id>:<temperature C>,...};</li>
 * <li>{@code H <id>,<id>,...}: {@code H=<id>:<temperature C>[:<relative humidity %>],...} (humidity for the
 * devices that have a humidity sensor);</li>
 * <li>anything else: {@code ?}.</li>
 * </ul>
 * Ids not on the bus are left out of the answers. The hub needs no login.
 *
 * <p>Data file: one entry a line; blank lines and lines starting with {@code #} are skipped:
 * {@code sensor <ROM id> <temperature in C> [<relative humidity in %>]}.
 *
 * <p>Use: {@code java standin.linkhube.LinkHubEStandIn <address> [<data file or resource under standin/linkhube/>]}
 * (default {@code linkhube.txt}); runs until the process ends. From code:
 * {@code LinkHubEStandIn d = LinkHubEStandIn.fromResource("127.0.0.51", "linkhube.txt"); d.start(); ... d.stop();}
 */
public class LinkHubEStandIn {

	/** The port the hub takes commands on. */
	public static final int PORT = 10001;

	private final String address;
	/** ROM id to {temperature, humidity or null}, in bus order. */
	private final Map<String, String[]> sensors = new LinkedHashMap<String, String[]>();
	private final List<Socket> connections = new ArrayList<Socket>();
	private ServerSocket serverSocket = null;

	/**
	 * @param address the address to listen on, e.g. "127.0.0.51"
	 * @param data the data file's text
	 */
	public LinkHubEStandIn(String address, Reader data) throws IOException {
		this.address = address;
		BufferedReader in = new BufferedReader(data);
		String line;
		int number = 0;
		while ((line = in.readLine()) != null) {
			number++;
			String l = line.trim();
			if (l.length() == 0 || l.startsWith("#")) {
				continue;
			}
			String[] parts = l.split("\\s+");
			if (parts[0].equals("sensor") && (parts.length == 3 || parts.length == 4)) {
				sensors.put(parts[1], new String[] { parts[2], (parts.length == 4) ? parts[3] : null });
			} else {
				throw new IOException("Data line " + number + ": unknown entry: " + line);
			}
		}
	}

	public static LinkHubEStandIn fromFile(String address, File dataFile) throws IOException {
		try (InputStream in = new FileInputStream(dataFile)) {
			return new LinkHubEStandIn(address, new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/**
	 * @param dataName name of a data resource in standin/linkhube/, e.g. "linkhube.txt"
	 */
	public static LinkHubEStandIn fromResource(String address, String dataName) throws IOException {
		try (InputStream in = LinkHubEStandIn.class.getResourceAsStream(dataName)) {
			if (in == null) {
				throw new IOException("No data resource standin/linkhube/" + dataName);
			}
			return new LinkHubEStandIn(address, new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Starts taking connections on the address, port 10001.
	 */
	public synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		final ServerSocket ss = new ServerSocket(PORT, 50, InetAddress.getByName(address));
		serverSocket = ss;
		Thread acceptor = new Thread(() -> accept(ss), "LinkHubEStandIn-" + address);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Stops, closes all connections and frees the port.
	 */
	public synchronized void stop() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// closing anyway
			}
			serverSocket = null;
		}
		synchronized (connections) {
			for (Socket s : connections) {
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			connections.clear();
		}
	}

	/**
	 * Changes a sensor's readings (humidity null for none).
	 */
	public synchronized void setReading(String romId, String temperature, String humidity) {
		sensors.put(romId, new String[] { temperature, humidity });
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				final Socket s = ss.accept();
				synchronized (connections) {
					connections.add(s);
				}
				Thread t = new Thread(() -> serve(s), "LinkHubEStandIn-" + address + "-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (SocketException e) {
				return; // closed
			} catch (IOException e) {
				// next connection
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) >= 0) {
				if (c == '\r' || c == '\n') {
					if (line.length() > 0) {
						String answer = answer(line.toString().trim()) + "\r\n";
						out.write(answer.getBytes(StandardCharsets.US_ASCII));
						out.flush();
						line.setLength(0);
					}
				} else {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			synchronized (connections) {
				connections.remove(s);
			}
		}
	}

	private synchronized String answer(String command) {
		if (command.equals("D")) {
			return "D=" + String.join(",", sensors.keySet());
		}
		if (command.startsWith("T ") || command.startsWith("H ")) {
			boolean humidity = command.startsWith("H ");
			StringBuilder sb = new StringBuilder(humidity ? "H=" : "T=");
			for (String id : command.substring(2).split(",")) {
				String[] values = sensors.get(id.trim());
				if (values == null) {
					continue;
				}
				if (sb.length() > 2) {
					sb.append(',');
				}
				sb.append(id.trim()).append(':').append(values[0]);
				if (humidity && values[1] != null) {
					sb.append(':').append(values[1]);
				}
			}
			return sb.toString();
		}
		return "?";
	}

	@Override
	public String toString() {
		return "LinkHub-E stand-in on " + address + ":" + PORT;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java standin.linkhube.LinkHubEStandIn <address> [<data file or resource under standin/linkhube/>]");
			System.exit(2);
		}
		String data = (args.length > 1) ? args[1] : "linkhube.txt";
		LinkHubEStandIn device = new File(data).isFile() ? fromFile(args[0], new File(data)) : fromResource(args[0], data);
		device.start();
		System.out.println(device + " started");
		// the connection threads are daemons: keep the process
		Thread.currentThread().join();
	}
}
