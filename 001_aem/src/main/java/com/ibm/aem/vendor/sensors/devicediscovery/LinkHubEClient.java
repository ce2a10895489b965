package com.ibm.aem.vendor.sensors.devicediscovery;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client of a LinkHub E hub on its TCP port 10001. The hub takes one command a line and answers
 * each with one line, CR LF terminated, which the LinkHubStreamer collects:
 * <ul>
 * <li>{@code D} lists the 1-Wire ROM ids: {@code D=<id>,<id>,...}</li>
 * <li>{@code T <id>,<id>,...} reads temperatures in degrees C: {@code T=<id>:<temp>,...}</li>
 * <li>{@code H <id>,<id>,...} reads temperature and, for sensors that have it, relative humidity:
 * {@code H=<id>:<temp>[:<humidity>],...}</li>
 * </ul>
 * Ids the hub does not know are left out of the answer. Each call waits about 10 s for its answer.
 */
public class LinkHubEClient {

	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");

	private static final int PORT = 10001;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final String TEMPERATURE = "Temperature";
	private static final String HUMIDITY = "Humidity";

	private String _host;
	private Socket _socket;
	private OutputStream _os;
	private LinkHubStreamer _streamer;

	/**
	 * Connects to the hub and starts reading its lines.
	 * @throws IOException when the hub cannot be reached
	 */
	public LinkHubEClient(String host) throws IOException {
		_host = host;
		_socket = new Socket();
		// The socket is closed before the exception is passed on, so a failed connect or stream
		// setup leaves no open socket behind.
		try {
			_socket.connect(new InetSocketAddress(host, PORT), CONNECT_TIMEOUT);
			_os = _socket.getOutputStream();
			_streamer = new LinkHubStreamer(_socket.getInputStream(), host);
		} catch (IOException e) {
			_socket.close();
			throw e;
		}
		// A daemon thread, so a client that is never stopped does not keep the JVM alive.
		_streamer.setDaemon(true);
		_streamer.start();
	}

	/**
	 * @return the ROM ids of the sensors on the hub (a list the caller may change)
	 */
	public List<String> getSensorIds() throws IOException, TimeoutException {
		List<String> ids = new ArrayList<String>();
		for (String id : request("D", "D=").split(",")) {
			// An empty answer "D=" splits into one empty string, which gives an empty list.
			if (!id.trim().equals("")) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/**
	 * @return the temperature of each sensor that answered, by ROM id
	 */
	public Hashtable<String, Float> getTemp(List<String> sensorIds) throws IOException, TimeoutException {
		Hashtable<String, Float> temps = new Hashtable<String, Float>();
		for (String[] reading : readings(request("T " + join(sensorIds), "T="))) {
			temps.put(reading[0], Float.valueOf(reading[1]));
		}
		return temps;
	}

	/**
	 * @return for each sensor that answered, by ROM id, its "Temperature" and, when it has one, its
	 *         "Humidity"
	 */
	public Hashtable<String, Hashtable<String, Double>> getTempAndHumidity(List<String> sensorIds) throws IOException,
			TimeoutException {
		Hashtable<String, Hashtable<String, Double>> table = new Hashtable<String, Hashtable<String, Double>>();
		for (String[] reading : readings(request("H " + join(sensorIds), "H="))) {
			Hashtable<String, Double> values = new Hashtable<String, Double>();
			values.put(TEMPERATURE, Double.valueOf(reading[1]));
			if (reading.length > 2) {
				values.put(HUMIDITY, Double.valueOf(reading[2]));
			}
			table.put(reading[0], values);
		}
		return table;
	}

	/**
	 * Closes the connection and stops the reader thread.
	 */
	public void stop() {
		try {
			_socket.close();
		} catch (IOException e) {
			logger.log(Level.FINEST, "LinkHubEClient.stop: " + _host, e);
		}
		// The socket is closed first so a read blocked on it ends.
		_streamer.requestStop();
	}

	/**
	 * Sends one command and waits for the first line after it that starts with the reply prefix.
	 * @return the rest of that line
	 */
	private String request(String command, String replyPrefix) throws IOException, TimeoutException {
		FifoList lines = _streamer.getFifoList();
		// The tag is taken before the command is written, so a reply that arrives at once still
		// counts as new.
		double tag = lines.getTag();
		_os.write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
		_os.flush();
		while (true) {
			lines.waitfor(tag);
			double newTag = lines.getTag();
			List<Object> all = lines.getAll();
			// This is capped at the lines the list holds. For example, with tag 5, newTag 9 and 3
			// lines held, only those 3 are looked at.
			int fresh = (int) Math.min(newTag - tag, all.size());
			// newest line first in the list, so the oldest new line is at fresh - 1
			for (int i = fresh - 1; i >= 0; i--) {
				String line = (String) all.get(i);
				// Lines without the prefix, such as answers to other commands, are skipped, and
				// the loop waits for more.
				if (line.startsWith(replyPrefix)) {
					return line.substring(replyPrefix.length());
				}
			}
			// The next round looks only at lines that come after these.
			tag = newTag;
		}
	}

	/**
	 * Splits an answer {@code <id>:<value>[:<value>],...} into its readings.
	 */
	private static List<String[]> readings(String answer) {
		List<String[]> list = new ArrayList<String[]>();
		for (String entry : answer.split(",")) {
			if (!entry.trim().equals("")) {
				// "<id>:21.5:40.2" splits into three elements and "<id>:21.5" into two. Blank
				// entries, as in an empty answer, are dropped.
				list.add(entry.trim().split(":"));
			}
		}
		return list;
	}

	/**
	 * The ids are joined by commas with no trailing comma. An empty list gives "", which makes the
	 * command "T " or "H ".
	 */
	private static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}
}
