package com.ibm.aem.polling.comm;

import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * One SNMP request of a polling extension and, once the polling engine has sent it, its answer.
 * A GET (the default) asks for the OIDs set with setOids; a SET writes the OID/value pairs set
 * with setVals.
 */
public class SNMPOid
{
	/**
	 * Arrays and tables are kept as given, not copied, so changing them later changes the request.
	 */
	private String[] _oids = null;
	private boolean _get = true;
	/**
	 * A Hashtable, so neither an OID nor a value may be null.
	 */
	private Hashtable<String, Object> _vals = null;
	/**
	 * Null until sent, and reset to null before each send.
	 */
	private SNMPPDU _response = null;

	public void setOids(String[] oids) {
		_oids = oids;
	}

	public String[] getOids() {
		return _oids;
	}

	/**
	 * @param get true for a GET, false for a SET
	 */
	public void setGet(boolean get) {
		_get = get;
	}

	public boolean isGet() {
		return _get;
	}

	/**
	 * @param vals OID to value (Integer, Long or String) for a SET
	 */
	public void setVals(Hashtable<String, Object> vals) {
		_vals = vals;
	}

	public Hashtable<String, Object> getVals() {
		return _vals;
	}

	/**
	 * @param response the response PDU, or null when the device did not answer
	 */
	public void setResponse(SNMPPDU response) {
		_response = response;
	}

	public SNMPPDU getResponse() {
		return _response;
	}

	/**
	 * Shows only the side that applies to the request kind.
	 */
	public String toString() {
		return "SNMPOid[" + (_get ? "GET " + Arrays.toString(_oids) : "SET " + _vals) + "]";
	}
}
