// Stand-in for the storage-facility side of the management console's RMC (resource monitoring and
// control) daemon: the resource classes of the storage plex, the storage facilities, their images and
// device adapters, with their attributes, actions and sessions, read from a data file. The McApi and
// RMCClassServiceImpl stand-ins hand their calls to it.
package standin.rmc;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McClassActionRsp;
import com.ibm.rsct.rmcjni.McClassQueryRsp;
import com.ibm.rsct.rmcjni.McDefRsrcRsp;
import com.ibm.rsct.rmcjni.McEnumResourcesRsp;
import com.ibm.rsct.rmcjni.McErrorAttr;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.rmcjni.McSetRsp;
import com.ibm.rsct.rmcjni.McUndefRsrcRsp;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtBinary;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtFloat32;
import com.ibm.rsct.util.CtFloat32Array;
import com.ibm.rsct.util.CtFloat64;
import com.ibm.rsct.util.CtFloat64Array;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt32Array;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtInt64Array;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CtUint32;
import com.ibm.rsct.util.CtUint32Array;
import com.ibm.rsct.util.CtUint64;
import com.ibm.rsct.util.CtUint64Array;
import com.ibm.rsct.util.CuErrorData;
import com.ibm.rsct.util.CuException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The resources of one management console, kept in memory: what set, define, undefine and the
 * actions change is kept until {@link #reload()} or the end of the process.
 *
 * <p>Data file: system property {@value #DATA_PROPERTY} (a file path, or a resource name under
 * {@code standin/rmc/}); default {@value #DEFAULT_DATA}. One entry a line; blank lines and lines
 * starting with {@code #} are skipped:
 * <ul>
 * <li>{@code class <name>}: starts a resource class; the lines below belong to it;</li>
 * <li>{@code classattr <name> <type> <value>}: a class attribute;</li>
 * <li>{@code rscontrol <name> <index>}: the place of a named entry in the structured attribute
 * {@code rsControls} (action {@code updateRsControls});</li>
 * <li>{@code resource}: starts a resource of the class;</li>
 * <li>{@code p <name> <type> <value>} / {@code d <name> <type> <value>}: a persistent / dynamic
 * attribute of the resource (dynamic attributes cannot be set).</li>
 * </ul>
 * Types: {@code int32 uint32 int64 uint64 float32 float64} (a number), {@code string} (in double
 * quotes, {@code \"} and {@code \\} escaped), {@code binary} (hex digits), the same with {@code []}
 * for arrays ({@code [v, v, ...]}, strings only for {@code string[]}), and {@code struct}
 * ({@code [<type> <value>, ...]}).
 *
 * <p>Selection strings: {@code <attribute> <op> <value>} joined with {@code &&}, {@code ||},
 * {@code !} and parentheses; ops {@code == = != < <= > >=} and {@code =?} (like: {@code %} any
 * characters, {@code _} one character); values in double quotes or numbers. A null or empty
 * selection selects all resources of the class.
 *
 * <p>Resource actions:
 * <ul>
 * <li>{@code IBM.EssStorageFacility}: {@code manualPowerOn} / {@code manualPowerOff} (no arguments)
 * set {@code powerState} to 0 (on) / 1 (off); {@code requestPowerControlMode} ({@code int32 mode})
 * sets {@code requestedPowerControlMode};</li>
 * <li>{@code IBM.EssStorageFacilityImage}: {@code updateRsControls} ({@code string entry, int32 value})
 * sets the entry of {@code rsControls} at the place given by the {@code rscontrol} line;</li>
 * <li>{@code IBM.EssStoragePlex}: {@code configureEKMPort} ({@code int32 operation, int32 port id,
 * string address, int32 port number, int32 condition, int32 path status}) on the key-server slot whose
 * {@code EKM_Port_ID} element is the port id: operation 1 configures the slot (address, port number,
 * condition, path status; port status 1), 2 sets only the path status, 0 unconfigures it (port status
 * 0, address "", port number 0, condition 1, path status 40, last access ""); and
 * {@code setLastSuccessfulAccess} ({@code int32 port id, string time}) sets the slot's
 * {@code EKM_Last_Successful_Access} element.</li>
 * </ul>
 * Class actions of {@code IBM.ServiceEvent} run a script on a storage-server partition, whose file
 * system is the directory {@code <partition root>/<system id>/<LPAR id>/<partition number>}
 * (partition root: property {@value #PARTITION_ROOT_PROPERTY}, default
 * {@code <java.io.tmpdir>/standin-rmc/partitions}):
 * <ul>
 * <li>{@code runCmdOnPartition} ({@code int32 attempts, string system id, string LPAR id, string
 * partition number, int32 times, string command, string log name, string file rights}): script
 * (property {@value #RUN_CMD_SCRIPT_PROPERTY}, default resource {@code runCmdOnPartition.sh}) run as
 * {@code sh <script> <partition dir> <command> <log name>}; answer {@code Rc} 0, {@code RcCmd} its exit
 * code;</li>
 * <li>{@code getFileFromPartition} ({@code int32 attempts, string system id, string LPAR id, string
 * partition number, string target name, string file name, string file rights}): script (property
 * {@value #GET_FILE_SCRIPT_PROPERTY}, default resource {@code getFileFromPartition.sh}) run as
 * {@code sh <script> <partition dir> <file name> <console directory> <target name>} with the console
 * directory {@value #CONSOLE_LFT_DIRECTORY}; answer {@code Rc} its exit code.</li>
 * </ul>
 * A script that cannot be started gives the answer {@code ResponseError}.
 *
 * <p>Sessions: {@link #startSession()} gives a handle; calls with a handle that is not open (never
 * started, or ended with {@link #endSession(long)}) fail with error id {@value #ERR_SESSION_CLOSED}.
 */
public class RmcStandIn {

	public static final String DATA_PROPERTY = "standin.rmc.data";
	public static final String DEFAULT_DATA = "storage-facility.txt";
	public static final String PARTITION_ROOT_PROPERTY = "standin.rmc.partitionRoot";
	public static final String RUN_CMD_SCRIPT_PROPERTY = "standin.rmc.script.runCmdOnPartition";
	public static final String GET_FILE_SCRIPT_PROPERTY = "standin.rmc.script.getFileFromPartition";
	/** The console directory files from a partition are put into. */
	public static final String CONSOLE_LFT_DIRECTORY = "/var/adm/mm/";

	private static final String RESOURCE_DIR = "standin/rmc/";

	/** Error ids of this stand-in. */
	public static final int ERR_SESSION_CLOSED = 3;
	public static final int ERR_CLASS_UNDEFINED = 0x00040001;
	public static final int ERR_BAD_SELECTION = 0x00040002;
	public static final int ERR_MISSING_PERSISTENT_ATTRS = 0x00040006;
	public static final int ERR_NO_RESOURCES = 0x00040008;
	public static final int ERR_ATTR_UNDEFINED = 0x0004000c;
	public static final int ERR_ATTR_READ_ONLY = 0x0004000d;
	public static final int ERR_RESOURCE_UNDEFINED = 0x0004000e;
	public static final int ERR_ACTION_UNDEFINED = 0x0004000f;
	public static final int ERR_ACTION_FAILED = 0x00040010;
	public static final int ERR_MISSING_DYNAMIC_ATTRS = 0x00040019;

	private static RmcStandIn instance = null;

	/** Resource classes by name, in file order. */
	private final Map<String, RClass> classes = new LinkedHashMap<String, RClass>();
	/** Open sessions; they outlive {@link #reload()}. */
	private static final Set<Long> sessions = new HashSet<Long>();
	private static long nextSession = 1;
	private long nextHandle = 1;

	private static class RClass {
		final String name;
		final Map<String, CtDataType> classAttrs = new LinkedHashMap<String, CtDataType>();
		final Map<String, Integer> rsControls = new HashMap<String, Integer>();
		final List<Rsrc> resources = new ArrayList<Rsrc>();

		RClass(String name) {
			this.name = name;
		}
	}

	private static class Rsrc {
		final RClass cls;
		final CtRsrcHandle handle;
		final Map<String, CtDataType> persistent = new LinkedHashMap<String, CtDataType>();
		final Map<String, CtDataType> dynamic = new LinkedHashMap<String, CtDataType>();

		Rsrc(RClass cls, CtRsrcHandle handle) {
			this.cls = cls;
			this.handle = handle;
		}

		CtDataType get(String name) {
			CtDataType v = persistent.get(name);
			return (v != null) ? v : dynamic.get(name);
		}
	}

	/**
	 * @return the resources of this process, read from the data file on first use
	 */
	public static synchronized RmcStandIn get() {
		if (instance == null) {
			instance = load(System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
		}
		return instance;
	}

	/**
	 * Forgets all changes (not the sessions): the next use reads the data file (property
	 * {@value #DATA_PROPERTY}) again.
	 */
	public static synchronized void reload() {
		instance = null;
	}

	private static RmcStandIn load(String data) {
		try {
			File f = new File(data);
			InputStream in;
			if (f.isFile()) {
				in = new FileInputStream(f);
			} else {
				in = RmcStandIn.class.getClassLoader().getResourceAsStream(RESOURCE_DIR + data);
				if (in == null) {
					throw new IllegalArgumentException("RMC stand-in data not found: " + data);
				}
			}
			try {
				return new RmcStandIn(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("RMC stand-in data not readable: " + data, e);
		}
	}

	private RmcStandIn(BufferedReader r) throws IOException {
		RClass cls = null;
		Rsrc rsrc = null;
		String line;
		int n = 0;
		while ((line = r.readLine()) != null) {
			n++;
			String s = line.trim();
			if (s.length() == 0 || s.startsWith("#")) {
				continue;
			}
			String[] w = s.split("\\s+", 4);
			try {
				if (w[0].equals("class")) {
					cls = new RClass(w[1]);
					classes.put(cls.name, cls);
					rsrc = null;
				} else if (w[0].equals("classattr")) {
					cls.classAttrs.put(w[1], parse(w[2], w[3]));
				} else if (w[0].equals("rscontrol")) {
					cls.rsControls.put(w[1], Integer.valueOf(w[2]));
				} else if (w[0].equals("resource")) {
					rsrc = newResource(cls);
				} else if (w[0].equals("p")) {
					rsrc.persistent.put(w[1], parse(w[2], w[3]));
				} else if (w[0].equals("d")) {
					rsrc.dynamic.put(w[1], parse(w[2], w[3]));
				} else {
					throw new IllegalArgumentException("unknown entry " + w[0]);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("RMC stand-in data, line " + n + ": " + line, e);
			}
		}
	}

	private Rsrc newResource(RClass cls) {
		Rsrc rsrc = new Rsrc(cls, new CtRsrcHandle(cls.name + "#" + (nextHandle++)));
		cls.resources.add(rsrc);
		return rsrc;
	}

	// ---------------------------------------------------------------- sessions

	public static long startSession() {
		synchronized (sessions) {
			long h = nextSession++;
			sessions.add(Long.valueOf(h));
			return h;
		}
	}

	public static void endSession(long session) {
		synchronized (sessions) {
			sessions.remove(Long.valueOf(session));
		}
	}

	private static void check(long session) throws CuException {
		boolean open;
		synchronized (sessions) {
			open = sessions.contains(Long.valueOf(session));
		}
		if (!open) {
			throw new CuException(ERR_SESSION_CLOSED, "The session " + session + " is not open.");
		}
	}

	private RClass rclass(String name) throws CuException {
		RClass c = classes.get(name);
		if (c == null) {
			throw new CuException(ERR_CLASS_UNDEFINED, "The resource class " + name + " is not defined.");
		}
		return c;
	}

	private List<Rsrc> select(RClass c, String selection) throws CuException {
		List<Rsrc> out = new ArrayList<Rsrc>();
		Selection sel;
		try {
			sel = new Selection(selection);
		} catch (IllegalArgumentException e) {
			throw new CuException(ERR_BAD_SELECTION, "Bad selection string \"" + selection + "\": " + e.getMessage());
		}
		for (Rsrc r : c.resources) {
			if (sel.matches(r)) {
				out.add(r);
			}
		}
		return out;
	}

	private Rsrc resource(CtRsrcHandle handle) {
		for (RClass c : classes.values()) {
			for (Rsrc r : c.resources) {
				if (r.handle.equals(handle)) {
					return r;
				}
			}
		}
		return null;
	}

	private static CuErrorData error(int id, String message) {
		return new CuErrorData(id, message);
	}

	// ---------------------------------------------------------------- queries and changes

	public synchronized McQueryRsp[] queryPersistent(long session, String cls, String selection, String[] names)
			throws CuException {
		check(session);
		List<Rsrc> rs = select(rclass(cls), selection);
		if (rs.isEmpty()) {
			return new McQueryRsp[] {new McQueryRsp(null, null, error(ERR_NO_RESOURCES, "No resources selected."))};
		}
		McQueryRsp[] out = new McQueryRsp[rs.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = attributes(rs.get(i).handle, rs.get(i).persistent, names, ERR_MISSING_PERSISTENT_ATTRS);
		}
		return out;
	}

	public synchronized McQueryRsp[] queryDynamic(long session, String cls, String selection, String[] names)
			throws CuException {
		check(session);
		List<Rsrc> rs = select(rclass(cls), selection);
		if (rs.isEmpty()) {
			return new McQueryRsp[] {new McQueryRsp(null, null, error(ERR_NO_RESOURCES, "No resources selected."))};
		}
		McQueryRsp[] out = new McQueryRsp[rs.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = attributes(rs.get(i).handle, rs.get(i).dynamic, names, ERR_MISSING_DYNAMIC_ATTRS);
		}
		return out;
	}

	public synchronized McClassQueryRsp[] queryClass(long session, String cls, String[] names) throws CuException {
		check(session);
		McQueryRsp r = attributes(null, rclass(cls).classAttrs, names, ERR_MISSING_PERSISTENT_ATTRS);
		return new McClassQueryRsp[] {new McClassQueryRsp(r.getAttributes(), r.getError())};
	}

	public synchronized McQueryRsp queryHandle(long session, CtRsrcHandle handle, String[] names) throws CuException {
		check(session);
		Rsrc r = resource(handle);
		if (r == null) {
			return new McQueryRsp(handle, null, error(ERR_RESOURCE_UNDEFINED, "No resource " + handle + "."));
		}
		return attributes(handle, r.persistent, names, ERR_MISSING_PERSISTENT_ATTRS);
	}

	/**
	 * The named attributes (all when names is null) in the order asked; names not there give the
	 * response the error missingError, with the attributes that are there.
	 */
	private static McQueryRsp attributes(CtRsrcHandle h, Map<String, CtDataType> attrs, String[] names, int missingError) {
		List<McAttribute> out = new ArrayList<McAttribute>();
		List<String> missing = new ArrayList<String>();
		if (names == null) {
			for (Map.Entry<String, CtDataType> e : attrs.entrySet()) {
				out.add(new McAttribute(e.getKey(), 0, e.getValue()));
			}
		} else {
			for (String n : names) {
				CtDataType v = attrs.get(n);
				if (v == null) {
					missing.add(n);
				} else {
					out.add(new McAttribute(n, 0, v));
				}
			}
		}
		CuErrorData err = missing.isEmpty() ? null : error(missingError, "Attributes not found: " + missing);
		return new McQueryRsp(h, out.toArray(new McAttribute[out.size()]), err);
	}

	public synchronized McSetRsp[] setSelect(long session, String cls, String selection, McAttribute[] attrs)
			throws CuException {
		check(session);
		List<Rsrc> rs = select(rclass(cls), selection);
		if (rs.isEmpty()) {
			return new McSetRsp[] {new McSetRsp(null, error(ERR_NO_RESOURCES, "No resources selected."))};
		}
		McSetRsp[] out = new McSetRsp[rs.size()];
		for (int i = 0; i < out.length; i++) {
			Rsrc r = rs.get(i);
			List<McErrorAttr> bad = new ArrayList<McErrorAttr>();
			for (McAttribute a : attrs) {
				if (r.persistent.containsKey(a.getName())) {
					r.persistent.put(a.getName(), a.getValue());
				} else if (r.dynamic.containsKey(a.getName())) {
					bad.add(new McErrorAttr(a.getName(), error(ERR_ATTR_READ_ONLY, "The attribute " + a.getName() + " cannot be set.")));
				} else {
					bad.add(new McErrorAttr(a.getName(), error(ERR_ATTR_UNDEFINED, "The attribute " + a.getName() + " is not defined.")));
				}
			}
			out[i] = new McSetRsp(bad.isEmpty() ? null : bad.toArray(new McErrorAttr[bad.size()]), null);
		}
		return out;
	}

	public synchronized McEnumResourcesRsp[] enumResources(long session, String cls, String selection) throws CuException {
		check(session);
		List<Rsrc> rs = select(rclass(cls), selection);
		CtRsrcHandle[] handles = null;
		if (!rs.isEmpty()) {
			handles = new CtRsrcHandle[rs.size()];
			for (int i = 0; i < handles.length; i++) {
				handles[i] = rs.get(i).handle;
			}
		}
		return new McEnumResourcesRsp[] {new McEnumResourcesRsp(handles, null)};
	}

	public synchronized McDefRsrcRsp define(long session, String cls, McAttribute[] attrs) throws CuException {
		check(session);
		Rsrc r = newResource(rclass(cls));
		if (attrs != null) {
			for (McAttribute a : attrs) {
				r.persistent.put(a.getName(), a.getValue());
			}
		}
		return new McDefRsrcRsp(r.handle, null);
	}

	public synchronized McUndefRsrcRsp undefine(long session, CtRsrcHandle handle) throws CuException {
		check(session);
		Rsrc r = resource(handle);
		if (r == null) {
			return new McUndefRsrcRsp(error(ERR_RESOURCE_UNDEFINED, "No resource " + handle + "."));
		}
		r.cls.resources.remove(r);
		return new McUndefRsrcRsp();
	}

	// ---------------------------------------------------------------- actions

	public synchronized McActionRsp[] invokeAction(long session, CtRsrcHandle handle, String action, CtStructuredData args)
			throws CuException {
		check(session);
		Rsrc r = resource(handle);
		if (r == null) {
			return new McActionRsp[] {new McActionRsp(null, error(ERR_RESOURCE_UNDEFINED, "No resource " + handle + "."))};
		}
		CtDataType[] a = (args == null || args.getData() == null) ? new CtDataType[0] : args.getData();
		String failure;
		try {
			failure = act(r, action, a);
		} catch (RuntimeException e) {
			failure = "Bad arguments for " + action + ": " + e;
		}
		if (failure == null) {
			return new McActionRsp[] {new McActionRsp(new CtStructuredData[0], null)};
		}
		int id = failure.startsWith("undefined") ? ERR_ACTION_UNDEFINED : ERR_ACTION_FAILED;
		return new McActionRsp[] {new McActionRsp(null, error(id, failure))};
	}

	/**
	 * @return null when the action was done, else why not
	 */
	private String act(Rsrc r, String action, CtDataType[] a) {
		String cls = r.cls.name;
		if (cls.equals("IBM.EssStorageFacility") && action.equals("manualPowerOn")) {
			r.persistent.put("powerState", new CtInt32(0));
		} else if (cls.equals("IBM.EssStorageFacility") && action.equals("manualPowerOff")) {
			r.persistent.put("powerState", new CtInt32(1));
		} else if (cls.equals("IBM.EssStorageFacility") && action.equals("requestPowerControlMode")) {
			r.persistent.put("requestedPowerControlMode", new CtInt32(((CtInt32) a[0]).getData()));
		} else if (cls.equals("IBM.EssStorageFacilityImage") && action.equals("updateRsControls")) {
			Integer index = r.cls.rsControls.get(((CtString) a[0]).getData());
			CtStructuredData old = (CtStructuredData) r.persistent.get("rsControls");
			if (index == null || old == null || index.intValue() >= old.getElementCount()) {
				return "No rsControls entry " + ((CtString) a[0]).getData();
			}
			CtDataType[] v = old.getData().clone();
			v[index.intValue()] = new CtInt32(((CtInt32) a[1]).getData());
			r.persistent.put("rsControls", new CtStructuredData(v));
		} else if (cls.equals("IBM.EssStoragePlex") && action.equals("configureEKMPort")) {
			int slot = ekmSlot(r, ((CtInt32) a[1]).getData());
			if (slot < 0) {
				return "No key server port " + ((CtInt32) a[1]).getData();
			}
			int op = ((CtInt32) a[0]).getData();
			if (op == 1) {
				setElement(r, "EKM_IP_Address", slot, ((CtString) a[2]).getData());
				setElement(r, "EKM_Port_Number", slot, ((CtInt32) a[3]).getData());
				setElement(r, "EKM_Port_Condition", slot, ((CtInt32) a[4]).getData());
				setElement(r, "EKM_Path_Status", slot, ((CtInt32) a[5]).getData());
				setElement(r, "EKM_Port_Status", slot, 1);
			} else if (op == 2) {
				setElement(r, "EKM_Path_Status", slot, ((CtInt32) a[5]).getData());
			} else if (op == 0) {
				setElement(r, "EKM_IP_Address", slot, "");
				setElement(r, "EKM_Port_Number", slot, 0);
				setElement(r, "EKM_Port_Condition", slot, 1);
				setElement(r, "EKM_Path_Status", slot, 40);
				setElement(r, "EKM_Port_Status", slot, 0);
				setElement(r, "EKM_Last_Successful_Access", slot, "");
			} else {
				return "Unknown configureEKMPort operation " + op;
			}
		} else if (cls.equals("IBM.EssStoragePlex") && action.equals("setLastSuccessfulAccess")) {
			int slot = ekmSlot(r, ((CtInt32) a[0]).getData());
			if (slot < 0) {
				return "No key server port " + ((CtInt32) a[0]).getData();
			}
			setElement(r, "EKM_Last_Successful_Access", slot, ((CtString) a[1]).getData());
		} else {
			return "undefined action " + action + " of " + cls;
		}
		return null;
	}

	private static int ekmSlot(Rsrc r, int portId) {
		int[] ids = ((CtInt32Array) r.persistent.get("EKM_Port_ID")).getData();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == portId) {
				return i;
			}
		}
		return -1;
	}

	private static void setElement(Rsrc r, String name, int index, int value) {
		int[] v = ((CtInt32Array) r.persistent.get(name)).getData().clone();
		v[index] = value;
		r.persistent.put(name, new CtInt32Array(v));
	}

	private static void setElement(Rsrc r, String name, int index, String value) {
		CtString[] v = ((CtString[]) ((CtArray) r.persistent.get(name)).getData()).clone();
		v[index] = new CtString(value);
		r.persistent.put(name, new CtArray(v));
	}

	public synchronized McClassActionRsp[] invokeClassAction(long session, String cls, String action, CtStructuredData args)
			throws CuException {
		check(session);
		rclass(cls);
		Map<String, Object> answer = classAction(cls, action, args);
		Object err = answer.get("ResponseError");
		if (err == null && ((CtInt32) answer.get("Rc")).getData() != 0) {
			err = action + " ended with " + ((CtInt32) answer.get("Rc")).getData();
		}
		return new McClassActionRsp[] {new McClassActionRsp((err == null) ? null : error(ERR_ACTION_FAILED, (String) err))};
	}

	/**
	 * A class action, answered as a map: "ResponseError" (String) when it could not be done, else
	 * "Rc" (CtInt32) and for runCmdOnPartition "RcCmd" (CtInt32).
	 */
	public Map<String, Object> classAction(String cls, String action, CtStructuredData args) {
		Map<String, Object> answer = new HashMap<String, Object>();
		CtDataType[] a = (args == null || args.getData() == null) ? new CtDataType[0] : args.getData();
		try {
			if (cls.equals("IBM.ServiceEvent") && action.equals("runCmdOnPartition")) {
				File dir = partitionDir(a);
				int rc = runScript(RUN_CMD_SCRIPT_PROPERTY, "runCmdOnPartition.sh",
						dir.getPath(), str(a[5]), str(a[6]));
				answer.put("Rc", new CtInt32(0));
				answer.put("RcCmd", new CtInt32(rc));
			} else if (cls.equals("IBM.ServiceEvent") && action.equals("getFileFromPartition")) {
				File dir = partitionDir(a);
				int rc = runScript(GET_FILE_SCRIPT_PROPERTY, "getFileFromPartition.sh",
						dir.getPath(), str(a[5]), CONSOLE_LFT_DIRECTORY, str(a[4]));
				answer.put("Rc", new CtInt32(rc));
			} else {
				answer.put("ResponseError", "undefined class action " + action + " of " + cls);
			}
		} catch (IOException e) {
			answer.put("ResponseError", action + " could not be run: " + e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			answer.put("ResponseError", action + " was interrupted");
		} catch (RuntimeException e) {
			answer.put("ResponseError", "Bad arguments for " + action + ": " + e);
		}
		return answer;
	}

	private static String str(CtDataType d) {
		return ((CtString) d).getData();
	}

	private static File partitionDir(CtDataType[] a) {
		String root = System.getProperty(PARTITION_ROOT_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "standin-rmc/partitions").getPath());
		return new File(new File(new File(root, str(a[1])), str(a[2])), str(a[3]));
	}

	private static int runScript(String property, String resource, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add("sh");
		cmd.add(script(property, resource));
		for (String s : args) {
			cmd.add(s);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		while (in.read(buf) >= 0) {
			// the output is not kept
		}
		return p.waitFor();
	}

	/**
	 * The script named by the property, else the resource script (copied to a temporary file when
	 * it is not a plain file).
	 */
	private static String script(String property, String resource) throws IOException {
		String s = System.getProperty(property);
		if (s != null) {
			return s;
		}
		URL u = RmcStandIn.class.getClassLoader().getResource(RESOURCE_DIR + resource);
		if (u == null) {
			throw new IOException("stand-in script not found: " + resource);
		}
		if ("file".equals(u.getProtocol())) {
			try {
				return new File(u.toURI()).getPath();
			} catch (Exception e) {
				// fall through to copying
			}
		}
		File f = File.createTempFile("standin-rmc-", ".sh");
		f.deleteOnExit();
		InputStream in = u.openStream();
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return f.getPath();
	}

	// ---------------------------------------------------------------- data file values

	/** A cursor over the text of one value. */
	private static class Text {
		final String s;
		int i = 0;

		Text(String s) {
			this.s = s;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		boolean at(char c) {
			ws();
			return i < s.length() && s.charAt(i) == c;
		}

		void expect(char c) {
			if (!at(c)) {
				throw new IllegalArgumentException("'" + c + "' expected at " + i + " in " + s);
			}
			i++;
		}

		String word() {
			ws();
			int b = i;
			while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && ",]".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			if (b == i) {
				throw new IllegalArgumentException("value expected at " + i + " in " + s);
			}
			return s.substring(b, i);
		}

		String quoted() {
			expect('"');
			StringBuffer b = new StringBuffer();
			while (s.charAt(i) != '"') {
				char c = s.charAt(i++);
				b.append((c == '\\') ? s.charAt(i++) : c);
			}
			i++;
			return b.toString();
		}

		void end() {
			ws();
			if (i != s.length()) {
				throw new IllegalArgumentException("unexpected text at " + i + " in " + s);
			}
		}
	}

	private static CtDataType parse(String type, String value) {
		Text t = new Text(value);
		CtDataType d = parse(type, t);
		t.end();
		return d;
	}

	private static CtDataType parse(String type, Text t) {
		if (type.endsWith("[]") || type.equals("struct")) {
			List<Object> items = new ArrayList<Object>();
			t.expect('[');
			if (!t.at(']')) {
				do {
					if (type.equals("struct")) {
						items.add(parse(t.word(), t));
					} else {
						String base = type.substring(0, type.length() - 2);
						items.add(base.equals("string") ? t.quoted() : t.word());
					}
				} while (tryComma(t));
			}
			t.expect(']');
			return array(type, items);
		}
		if (type.equals("string")) {
			return new CtString(t.quoted());
		}
		String w = t.word();
		if (type.equals("int32")) {
			return new CtInt32(Integer.decode(w).intValue());
		} else if (type.equals("uint32")) {
			return new CtUint32(Long.decode(w).longValue());
		} else if (type.equals("int64")) {
			return new CtInt64(Long.decode(w).longValue());
		} else if (type.equals("uint64")) {
			return new CtUint64(Long.parseUnsignedLong(w));
		} else if (type.equals("float32")) {
			return new CtFloat32(Float.parseFloat(w));
		} else if (type.equals("float64")) {
			return new CtFloat64(Double.parseDouble(w));
		} else if (type.equals("binary")) {
			byte[] b = new byte[w.length() / 2];
			for (int k = 0; k < b.length; k++) {
				b[k] = (byte) Integer.parseInt(w.substring(2 * k, 2 * k + 2), 16);
			}
			return new CtBinary(b);
		}
		throw new IllegalArgumentException("unknown type " + type);
	}

	private static boolean tryComma(Text t) {
		if (t.at(',')) {
			t.i++;
			return true;
		}
		return false;
	}

	private static CtDataType array(String type, List<Object> items) {
		int n = items.size();
		if (type.equals("struct")) {
			return new CtStructuredData(items.toArray(new CtDataType[n]));
		} else if (type.equals("string[]")) {
			CtString[] v = new CtString[n];
			for (int k = 0; k < n; k++) {
				v[k] = new CtString((String) items.get(k));
			}
			return new CtArray(v);
		} else if (type.equals("int32[]")) {
			int[] v = new int[n];
			for (int k = 0; k < n; k++) {
				v[k] = Integer.decode((String) items.get(k)).intValue();
			}
			return new CtInt32Array(v);
		} else if (type.equals("uint32[]") || type.equals("int64[]") || type.equals("uint64[]")) {
			long[] v = new long[n];
			for (int k = 0; k < n; k++) {
				v[k] = type.equals("uint64[]") ? Long.parseUnsignedLong((String) items.get(k)) : Long.decode((String) items.get(k)).longValue();
			}
			return type.equals("uint32[]") ? new CtUint32Array(v) : type.equals("int64[]") ? (CtDataType) new CtInt64Array(v) : new CtUint64Array(v);
		} else if (type.equals("float32[]")) {
			float[] v = new float[n];
			for (int k = 0; k < n; k++) {
				v[k] = Float.parseFloat((String) items.get(k));
			}
			return new CtFloat32Array(v);
		} else if (type.equals("float64[]")) {
			double[] v = new double[n];
			for (int k = 0; k < n; k++) {
				v[k] = Double.parseDouble((String) items.get(k));
			}
			return new CtFloat64Array(v);
		}
		throw new IllegalArgumentException("unknown type " + type);
	}

	// ---------------------------------------------------------------- selection strings

	/** A parsed selection string. */
	private static class Selection {
		private final String s;
		private int i = 0;
		private final Node root;

		interface Node {
			boolean eval(Rsrc r);
		}

		Selection(String selection) {
			this.s = (selection == null) ? "" : selection;
			ws();
			if (i == s.length()) {
				root = null;
				return;
			}
			root = or();
			ws();
			if (i != s.length()) {
				throw new IllegalArgumentException("unexpected text at " + i);
			}
		}

		boolean matches(Rsrc r) {
			return root == null || root.eval(r);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean take(String tok) {
			ws();
			if (s.startsWith(tok, i)) {
				i += tok.length();
				return true;
			}
			return false;
		}

		private Node or() {
			final Node l = and();
			if (take("||")) {
				final Node r = or();
				return new Node() {
					public boolean eval(Rsrc x) {
						return l.eval(x) || r.eval(x);
					}
				};
			}
			return l;
		}

		private Node and() {
			final Node l = not();
			if (take("&&")) {
				final Node r = and();
				return new Node() {
					public boolean eval(Rsrc x) {
						return l.eval(x) && r.eval(x);
					}
				};
			}
			return l;
		}

		private Node not() {
			if (take("!")) {
				final Node n = not();
				return new Node() {
					public boolean eval(Rsrc x) {
						return !n.eval(x);
					}
				};
			}
			if (take("(")) {
				Node n = or();
				if (!take(")")) {
					throw new IllegalArgumentException("')' expected at " + i);
				}
				return n;
			}
			return comparison();
		}

		private Node comparison() {
			ws();
			int b = i;
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.')) {
				i++;
			}
			final String name = s.substring(b, i);
			if (name.length() == 0) {
				throw new IllegalArgumentException("attribute name expected at " + i);
			}
			String op = null;
			String[] ops = {"==", "!=", "=?", "<=", ">=", "=", "<", ">"};
			for (String o : ops) {
				if (take(o)) {
					op = o;
					break;
				}
			}
			if (op == null) {
				throw new IllegalArgumentException("operator expected at " + i);
			}
			ws();
			final boolean isString = i < s.length() && s.charAt(i) == '"';
			final String value;
			if (isString) {
				Text t = new Text(s);
				t.i = i;
				value = t.quoted();
				i = t.i;
			} else {
				int v = i;
				while (i < s.length() && "-+.0123456789xXabcdefABCDEF".indexOf(s.charAt(i)) >= 0) {
					i++;
				}
				value = s.substring(v, i);
				if (value.length() == 0) {
					throw new IllegalArgumentException("value expected at " + i);
				}
			}
			final String fop = op;
			final Pattern like = op.equals("=?") ? likePattern(value) : null;
			return new Node() {
				public boolean eval(Rsrc r) {
					CtDataType d = r.get(name);
					if (d == null) {
						return false;
					}
					String text = text(d);
					if (fop.equals("=?")) {
						return text != null && like.matcher(text).matches();
					}
					int c;
					if (isString || text == null || number(d) == null) {
						if (text == null) {
							return false;
						}
						c = text.compareTo(value);
					} else {
						c = Double.compare(number(d).doubleValue(), value.startsWith("0x") ? Long.decode(value).doubleValue() : Double.parseDouble(value));
					}
					if (fop.equals("==") || fop.equals("=")) {
						return c == 0;
					} else if (fop.equals("!=")) {
						return c != 0;
					} else if (fop.equals("<")) {
						return c < 0;
					} else if (fop.equals("<=")) {
						return c <= 0;
					} else if (fop.equals(">")) {
						return c > 0;
					}
					return c >= 0;
				}
			};
		}

		private static Pattern likePattern(String like) {
			StringBuffer b = new StringBuffer();
			for (int k = 0; k < like.length(); k++) {
				char c = like.charAt(k);
				if (c == '%') {
					b.append(".*");
				} else if (c == '_') {
					b.append('.');
				} else {
					b.append(Pattern.quote(String.valueOf(c)));
				}
			}
			return Pattern.compile(b.toString(), Pattern.DOTALL);
		}

		private static String text(CtDataType d) {
			if (d instanceof CtString) {
				return ((CtString) d).getData();
			}
			Number n = number(d);
			return (n == null) ? null : n.toString();
		}

		private static Number number(CtDataType d) {
			if (d instanceof CtInt32) {
				return Integer.valueOf(((CtInt32) d).getData());
			} else if (d instanceof CtUint32) {
				return Long.valueOf(((CtUint32) d).getJniData());
			} else if (d instanceof CtInt64) {
				return Long.valueOf(((CtInt64) d).getData());
			} else if (d instanceof CtUint64) {
				return Long.valueOf(((CtUint64) d).getJniData());
			} else if (d instanceof CtFloat32) {
				return Float.valueOf(((CtFloat32) d).getData());
			} else if (d instanceof CtFloat64) {
				return Double.valueOf(((CtFloat64) d).getData());
			}
			return null;
		}
	}
}
