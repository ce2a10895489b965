// Stand-in for an SNMP managed device (a power unit's SNMP agent): an SNMP4J command responder on a
// loopback address that answers SNMPv1/v2c with its community (and SNMPv3 for added users) GET, GETNEXT and SET from an
// OID table file.
package standin.snmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A plain SNMP device: answers SNMPv1 and SNMPv2c GET, GETNEXT and SET requests with its community
 * (setting {@code standin.snmp.community}, default {@code public}; a request with another community
 * gets no answer) from a table of OIDs with typed values, on UDP port 161 (or another port) of one address.
 * SNMPv3 requests are answered for users added with {@link #addUser} before {@link #start()}.
 *
 * <p>Table file: one entry a line, {@code <oid> <type> <value>}; blank lines and lines starting
 * with {@code #} are skipped. Types (the letters of the net-snmp tools):
 * {@code i} INTEGER, {@code u} or {@code g} Gauge32, {@code c} Counter32, {@code C} Counter64,
 * {@code t} TimeTicks, {@code a} IpAddress, {@code o} OBJECT IDENTIFIER, {@code s} OCTET STRING
 * (the rest of the line; put it in double quotes to keep outer blanks or give an empty string),
 * {@code x} OCTET STRING in hex ({@code 01:ab:..} or {@code 01ab..}).
 * Example: {@code 1.3.6.1.2.1.1.2.0 o 1.3.6.1.4.1.318.1.3.4.5}.
 *
 * <p>Answers: GET of an OID not in the table gives noSuchName (v1) or noSuchObject/noSuchInstance
 * (v2c); GETNEXT past the last OID gives noSuchName (v1) or endOfMibView (v2c). SET changes OIDs
 * of the table, with a value of the same type only (else noSuchName/badValue in v1,
 * notWritable/wrongType in v2c); all or none of a request's bindings are set.
 *
 * <p>Use from the command line: {@code java standin.snmp.SNMPDeviceStandIn <address>[/<port>] <table>}
 * where the table is a file or a resource under {@code standin/snmp/} (e.g. {@code apc.oids});
 * runs until the process ends. Use from code:
 * <pre>
 *   SNMPDeviceStandIn device = SNMPDeviceStandIn.fromResource("127.0.0.10", "apc.oids");
 *   device.start();                      // binds 127.0.0.10:161
 *   device.set("1.3.6.1.4.1....", new Integer32(5));   // change a value at any time
 *   ...
 *   device.stop();
 * </pre>
 * For SNMPv3, call e.g. {@code device.addUser("admin", AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1")}
 * before {@code start()}; the device's engine ID is {@link #getEngineID()}.
 */
public class SNMPDeviceStandIn implements CommandResponder {

	/** The port SNMP agents listen on. */
	public static final int SNMP_PORT = 161;

	private final InetAddress address;
	private final int port;
	private final SortedMap<OID, Variable> table;
	private final List<UsmUser> users = new ArrayList<UsmUser>();
	private final byte[] engineID;
	private final String community = System.getProperty("standin.snmp.community", "public");
	private Snmp snmp = null;

	/**
	 * @param address the address to listen on, e.g. "127.0.0.10"
	 * @param port the UDP port, normally {@link #SNMP_PORT}
	 * @param table the OIDs and their values; the stand-in keeps and changes this map
	 */
	public SNMPDeviceStandIn(String address, int port, SortedMap<OID, Variable> table) throws IOException {
		this.address = InetAddress.getByName(address);
		this.port = port;
		this.table = table;
		this.engineID = MPv3.createLocalEngineID(new OctetString("standin-" + address + "/" + port));
	}

	/**
	 * @param address the address to listen on (port 161)
	 * @param tableFile a table file
	 */
	public static SNMPDeviceStandIn fromFile(String address, File tableFile) throws IOException {
		try (InputStream in = new FileInputStream(tableFile)) {
			return new SNMPDeviceStandIn(address, SNMP_PORT, readTable(new InputStreamReader(in, StandardCharsets.UTF_8)));
		}
	}

	/**
	 * @param address the address to listen on (port 161)
	 * @param tableName name of a table resource in standin/snmp/, e.g. "apc.oids"
	 */
	public static SNMPDeviceStandIn fromResource(String address, String tableName) throws IOException {
		try (InputStream in = SNMPDeviceStandIn.class.getResourceAsStream(tableName)) {
			if (in == null) {
				throw new IOException("No table resource standin/snmp/" + tableName);
			}
			return new SNMPDeviceStandIn(address, SNMP_PORT, readTable(new InputStreamReader(in, StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Reads a table (format in the class comment).
	 * @throws IOException also for a line that cannot be read, with its number
	 */
	public static SortedMap<OID, Variable> readTable(Reader reader) throws IOException {
		SortedMap<OID, Variable> table = new TreeMap<OID, Variable>();
		BufferedReader in = new BufferedReader(reader);
		String line;
		int number = 0;
		while ((line = in.readLine()) != null) {
			number++;
			String l = line.trim();
			if (l.length() == 0 || l.startsWith("#")) {
				continue;
			}
			String[] parts = l.split("\\s+", 3);
			if (parts.length < 2) {
				throw new IOException("Table line " + number + ": expected <oid> <type> <value>: " + line);
			}
			try {
				String oid = parts[0].startsWith(".") ? parts[0].substring(1) : parts[0];
				table.put(new OID(oid), parseValue(parts[1], (parts.length > 2) ? parts[2] : ""));
			} catch (RuntimeException e) {
				throw new IOException("Table line " + number + ": " + e.getMessage() + ": " + line, e);
			}
		}
		return table;
	}

	private static Variable parseValue(String type, String value) {
		switch (type) {
		case "i":
			return new Integer32(Integer.parseInt(value.trim()));
		case "u":
		case "g":
			return new Gauge32(Long.parseLong(value.trim()));
		case "c":
			return new Counter32(Long.parseLong(value.trim()));
		case "C":
			return new Counter64(Long.parseLong(value.trim()));
		case "t":
			return new TimeTicks(Long.parseLong(value.trim()));
		case "a":
			return new IpAddress(value.trim());
		case "o":
			return new OID(value.trim());
		case "s":
			String s = value.trim();
			if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
				s = s.substring(1, s.length() - 1);
			}
			return new OctetString(s);
		case "x":
			String hex = value.trim().replace(":", "").replace(" ", "");
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new OctetString(b);
		default:
			throw new IllegalArgumentException("unknown type " + type);
		}
	}

	/**
	 * Starts answering on the address and port.
	 */
	public synchronized void start() throws IOException {
		if (snmp != null) {
			return;
		}
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(engineID), 0);
		for (UsmUser user : users) {
			usm.addUser(user);
		}
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		Snmp s = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(address, port), true));
		s.addCommandResponder(this);
		s.listen();
		snmp = s;
	}

	/**
	 * Stops answering and frees the port.
	 */
	public synchronized void stop() {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				// closing anyway
			}
			snmp = null;
		}
	}

	/**
	 * Adds an SNMPv3 user; takes effect at the next {@link #start()}.
	 * @param user the user name
	 * @param authProtocol e.g. org.snmp4j.security.AuthSHA.ID; null for none
	 * @param authPassword null for none
	 * @param privProtocol e.g. org.snmp4j.security.PrivAES128.ID; null for none
	 * @param privPassword null for none
	 */
	public synchronized void addUser(String user, OID authProtocol, String authPassword, OID privProtocol, String privPassword) {
		users.add(new UsmUser(new OctetString(user), authProtocol, (authPassword == null) ? null : new OctetString(authPassword),
				privProtocol, (privPassword == null) ? null : new OctetString(privPassword)));
	}

	/**
	 * @return the SNMPv3 engine ID of the device
	 */
	public byte[] getEngineID() {
		return engineID.clone();
	}

	/**
	 * Sets (or adds) the value of an OID.
	 */
	public void set(String oid, Variable value) {
		synchronized (table) {
			table.put(new OID(oid), value);
		}
	}

	/**
	 * @return the value of an OID; null when it is not in the table
	 */
	public Variable get(String oid) {
		synchronized (table) {
			return table.get(new OID(oid));
		}
	}

	/**
	 * Removes an OID from the table.
	 */
	public void remove(String oid) {
		synchronized (table) {
			table.remove(new OID(oid));
		}
	}

	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null) {
			return;
		}
		boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		if (event.getMessageProcessingModel() != MessageProcessingModel.MPv3
				&& !community.equals(new String(event.getSecurityName(), StandardCharsets.UTF_8))) {
			return;
		}
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		synchronized (table) {
			switch (request.getType()) {
			case PDU.GET:
				get(response, v1, false);
				break;
			case PDU.GETNEXT:
				get(response, v1, true);
				break;
			case PDU.SET:
				set(response, v1);
				break;
			// GETBULK and any other request type get genErr here, unlike an SNMPv2c agent, which
			// answers GETBULK with the next OIDs after each binding, as a run of GETNEXTs would.
			default:
				response.setErrorStatus(PDU.genErr);
				response.setErrorIndex(0);
				break;
			}
		}
		if (v1 && response.getErrorStatus() != PDU.noError) {
			// an SNMPv1 error response carries the request's bindings
			response.setVariableBindings(request.getVariableBindings());
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("SNMP stand-in " + address.getHostAddress() + ": could not answer: " + e);
		}
		event.setProcessed(true);
	}

	/**
	 * In SNMPv1 this still returns Counter64 values, which SNMPv1 cannot carry. A standard agent
	 * answers a v1 GET of such an OID with noSuchName and skips it on GETNEXT.
	 */
	private void get(PDU response, boolean v1, boolean next) {
		for (int i = 0; i < response.size(); i++) {
			VariableBinding vb = response.get(i);
			OID oid = vb.getOid();
			if (next) {
				SortedMap<OID, Variable> tail = table.tailMap(oid.successor());
				if (tail.isEmpty()) {
					if (v1) {
						error(response, PDU.noSuchName, i);
						return;
					}
					vb.setVariable(Null.endOfMibView);
				} else {
					OID found = tail.firstKey();
					vb.setOid(new OID(found));
					vb.setVariable((Variable) tail.get(found).clone());
				}
			} else {
				Variable value = table.get(oid);
				if (value != null) {
					vb.setVariable((Variable) value.clone());
				} else if (v1) {
					error(response, PDU.noSuchName, i);
					return;
				} else {
					vb.setVariable(hasObject(oid) ? Null.noSuchInstance : Null.noSuchObject);
				}
			}
		}
	}

	/**
	 * @return true when the table holds another instance of the object of oid (same OID but the last arc)
	 */
	private boolean hasObject(OID oid) {
		if (oid.size() < 2) {
			return false;
		}
		OID object = new OID(oid.getValue(), 0, oid.size() - 1);
		SortedMap<OID, Variable> tail = table.tailMap(object);
		return !tail.isEmpty() && tail.firstKey().startsWith(object);
	}

	/**
	 * Every OID in the table can be set here, unlike a real agent, whose read-only objects such as
	 * sysDescr.0 refuse a SET with an error.
	 */
	private void set(PDU response, boolean v1) {
		for (int i = 0; i < response.size(); i++) {
			VariableBinding vb = response.get(i);
			Variable old = table.get(vb.getOid());
			if (old == null) {
				error(response, v1 ? PDU.noSuchName : PDU.notWritable, i);
				return;
			}
			if (old.getSyntax() != vb.getVariable().getSyntax()) {
				error(response, v1 ? PDU.badValue : PDU.wrongType, i);
				return;
			}
		}
		for (int i = 0; i < response.size(); i++) {
			VariableBinding vb = response.get(i);
			table.put(new OID(vb.getOid()), (Variable) vb.getVariable().clone());
		}
	}

	private static void error(PDU response, int status, int index) {
		response.setErrorStatus(status);
		response.setErrorIndex(index + 1);
	}

	public String toString() {
		return "SNMPDeviceStandIn[" + address.getHostAddress() + "/" + port + ", " + table.size() + " OIDs]";
	}

	/**
	 * Runs a stand-in until the process ends.
	 * @param args address[/port], table (a file, or a resource name in standin/snmp/)
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java standin.snmp.SNMPDeviceStandIn <address>[/<port>] <table file or resource>");
			System.exit(2);
		}
		String address = args[0];
		int port = SNMP_PORT;
		int slash = address.indexOf('/');
		if (slash > 0) {
			port = Integer.parseInt(address.substring(slash + 1));
			address = address.substring(0, slash);
		}
		SortedMap<OID, Variable> table;
		File file = new File(args[1]);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				table = readTable(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} else {
			try (InputStream in = SNMPDeviceStandIn.class.getResourceAsStream(args[1])) {
				if (in == null) {
					throw new IOException("No table file or resource " + args[1]);
				}
				table = readTable(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		SNMPDeviceStandIn device = new SNMPDeviceStandIn(address, port, table);
		device.start();
		System.out.println(device + " answering");
		synchronized (SNMPDeviceStandIn.class) {
			SNMPDeviceStandIn.class.wait();
		}
	}
}
