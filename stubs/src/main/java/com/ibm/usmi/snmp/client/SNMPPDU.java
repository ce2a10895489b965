// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

import com.tivoli.twg.libs.IntelByteBuffer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * An SNMP request or response. A request is handed to
 * {@link SNMP#SubmitPDU(SNMPEntity, SNMPEntity, SNMPContext, SNMPPDU)}; when it
 * is answered, or not answered in time, the Observer given to the constructor
 * is called with this request, whose {@link #GetResponsePDU()} then holds the
 * response, or null when none came.
 * Variable bindings are numbered from 1.
 */
public class SNMPPDU extends Observable {

	/** Request and response types (BER tags). */
	public static final int GET = 160;
	public static final int GETNEXT = 161;
	public static final int RESPONSE = 162;
	public static final int SET = 163;

	/** Value types (BER tags), as returned by {@link #GetVblItemType(int)}. */
	public static final int INTEGER = 2;
	public static final int OCTET_STRING = 4;
	public static final int NULL = 5;
	public static final int OBJECT_ID = 6;
	public static final int IP_ADDRESS = 64;
	public static final int COUNTER32 = 65;
	public static final int GAUGE32 = 66;
	public static final int TIMETICKS = 67;
	public static final int OPAQUE = 68;
	public static final int COUNTER64 = 70;
	public static final int NO_SUCH_OBJECT = 128;
	public static final int NO_SUCH_INSTANCE = 129;
	public static final int END_OF_MIB_VIEW = 130;

	private final int type;
	private int version = 1;
	private final List<VariableBinding> vbl = new ArrayList<VariableBinding>();
	private int error = 0;
	private byte[] engineID = null;
	private volatile SNMPPDU response = null;
	private volatile boolean timedOut = false;

	/**
	 * @param type GET, GETNEXT or SET
	 * @param observer called when the request is answered or has timed out
	 */
	public SNMPPDU(int type, Observer observer) {
		this.type = type;
		if (observer != null) {
			addObserver(observer);
		}
	}

	int getType() {
		return type;
	}

	/**
	 * @param version 1 = SNMPv1, 2 = SNMPv2c, 3 = SNMPv3
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Adds a variable binding without a value, as a GET or GETNEXT needs.
	 * @param type value type; not used for a binding without a value
	 * @param oid dotted object identifier
	 */
	public synchronized void AddVblItem(int type, String oid) {
		vbl.add(new VariableBinding(toOID(oid), Null.instance));
	}

	/**
	 * Adds a variable binding with a value, as a SET needs. The value type follows the
	 * class of the value: an integral Number that fits an int is an INTEGER, a larger
	 * one a COUNTER64; a String or a byte[] is an OCTET STRING.
	 * @param oid dotted object identifier
	 * @param value the value
	 */
	public synchronized void AddVblItem(String oid, Object value) {
		vbl.add(new VariableBinding(toOID(oid), toVariable(value)));
	}

	private static OID toOID(String oid) {
		String s = (oid == null) ? "" : oid.trim();
		return new OID(s.startsWith(".") ? s.substring(1) : s);
	}

	private static Variable toVariable(Object value) {
		if (value instanceof byte[]) {
			return new OctetString((byte[]) value);
		} else if (value instanceof String) {
			return new OctetString((String) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return new Integer32(((Number) value).intValue());
		} else if (value instanceof Long) {
			long v = ((Long) value).longValue();
			return (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) ? new Integer32((int) v) : new Counter64(v);
		}
		throw new IllegalArgumentException("Unsupported SNMP value " + value);
	}

	/**
	 * @return true when no answer to this request came in time ({@link #GetResponsePDU()} is then null)
	 */
	public boolean IsTimedOut() {
		return timedOut;
	}

	/**
	 * @return the response to this request; null before it came or when none came in time
	 */
	public SNMPPDU GetResponsePDU() {
		return response;
	}

	/**
	 * @return for an SNMPv3 response, the engine id of the device; else null
	 */
	public byte[] getEngineID() {
		return engineID;
	}

	/**
	 * @return the error status of a response (0 = no error)
	 */
	public int GetError() {
		return error;
	}

	/**
	 * Same as {@link #GetError()}.
	 */
	public int getErr() {
		return error;
	}

	public synchronized int GetVblCount() {
		return vbl.size();
	}

	private synchronized Variable variable(int index) {
		return (index >= 1 && index <= vbl.size()) ? vbl.get(index - 1).getVariable() : null;
	}

	/**
	 * @return the dotted object identifier of binding index, without a leading dot; null if there is none
	 */
	public synchronized String GetVblItemName(int index) {
		return (index >= 1 && index <= vbl.size()) ? vbl.get(index - 1).getOid().toDottedString() : null;
	}

	/**
	 * @return the value type of binding index; 0 if there is none
	 */
	public int GetVblItemType(int index) {
		Variable v = variable(index);
		return (v == null) ? 0 : v.getSyntax();
	}

	/**
	 * @return the value of binding index as text: the characters of an OCTET STRING,
	 *         the dotted form of an OBJECT IDENTIFIER, the number of a numeric value;
	 *         null for no value or an exception value
	 */
	public String GetVblString(int index) {
		Variable v = variable(index);
		if (v == null || v.isException() || v instanceof Null) {
			return null;
		} else if (v instanceof OctetString) {
			return new String(((OctetString) v).getValue(), StandardCharsets.UTF_8);
		} else if (v instanceof OID) {
			return ((OID) v).toDottedString();
		} else if (isNumeric(v)) {
			return Long.toString(v.toLong());
		}
		return v.toString();
	}

	/**
	 * @return the value of binding index as an int; an OCTET STRING holding a number is
	 *         read as that number; 0 for any other value
	 */
	public int GetVblInt(int index) {
		return (int) GetVblInt64(index);
	}

	/**
	 * @return the value of binding index as a long; an OCTET STRING holding a number is
	 *         read as that number; 0 for any other value
	 */
	public long GetVblInt64(int index) {
		Variable v = variable(index);
		if (v == null || v.isException()) {
			return 0;
		} else if (isNumeric(v)) {
			return v.toLong();
		} else if (v instanceof OctetString) {
			try {
				return Long.parseLong(new String(((OctetString) v).getValue(), StandardCharsets.UTF_8).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * @return the bytes of an OCTET STRING value of binding index; null for any other value
	 */
	public byte[] GetVblOctet(int index) {
		Variable v = variable(index);
		return (v instanceof OctetString) ? ((OctetString) v).getValue() : null;
	}

	private static boolean isNumeric(Variable v) {
		switch (v.getSyntax()) {
		case INTEGER:
		case COUNTER32:
		case GAUGE32:
		case TIMETICKS:
		case COUNTER64:
			return true;
		default:
			return false;
		}
	}

	synchronized List<VariableBinding> getBindings() {
		return new ArrayList<VariableBinding>(vbl);
	}

	/**
	 * Builds a response from what the device returned.
	 */
	static SNMPPDU response(int version, int errorStatus, List<? extends VariableBinding> bindings, byte[] engineID) {
		SNMPPDU r = new SNMPPDU(RESPONSE, null);
		r.version = version;
		r.error = errorStatus;
		r.engineID = engineID;
		r.vbl.addAll(bindings);
		return r;
	}

	/**
	 * Records the response (null for none), whether none came in time, and calls the observers.
	 */
	void complete(SNMPPDU response, boolean timedOut) {
		this.response = response;
		this.timedOut = timedOut;
		setChanged();
		notifyObservers();
	}

	public synchronized String toString() {
		StringBuilder sb = new StringBuilder("SNMPPDU[type=").append(type).append(", version=").append(version);
		if (type == RESPONSE) {
			sb.append(", error=").append(error);
			if (engineID != null) {
				sb.append(", engineID=").append(IntelByteBuffer.BytesToString(engineID));
			}
		}
		sb.append(", vbl=").append(vbl).append(']');
		return sb.toString();
	}
}
