/*
 * Holds the state of one server entry as a resource record: its id, IP string, port, condition,
 * path summary status, port status and last successful access time. Every field comes from the
 * single constructor and can later be changed through setters. setCondition, setPathSummaryStatus
 * and setLastSuccessfulAccessDate pass the shared constants below to the inherited
 * addChangedMethod, setIP and setPort pass literal names, and setPortStatus passes none.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Calendar;

public class NIEKMServerImpl extends NIResourceImpl implements NIEKMServer {
	/**
	 * Each constant equals the name of the setter that passes it to addChangedMethod; being
	 * public, code outside the class can refer to the same strings.
	 */
	public static final String SET_CONDITION 					= "setCondition";
	public static final String SET_PATH_SUMMARY_STATUS	 		= "setPathSummaryStatus";
	public static final String SET_LAST_SUCCESSFUL_ACCESS		= "setLastSuccessfulAccessDate";

	private static final long serialVersionUID = 1L;

	private String ip;
	private int port;
	private int condition;
	private NIEKMServerID ekmId;
	private int pathSummaryStatus;
	private int portStatus;
	private Calendar lastAccess;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param ip
	 * @param port
	 * @param condition
	 * @param portStatus
	 * @param pathSummaryStatus
	 * @param lastAccess
	 */
	public NIEKMServerImpl(NIEKMServerID id, String ip, int port, int condition, int portStatus, int pathSummaryStatus,
							Calendar lastAccess) {
		// The id argument is stored as ekmId, which getID returns; no argument is checked, so a
		// null id, ip or lastAccess is kept as is.
		this.ip = ip;
		this.port = port;
		this.condition = condition;
		this.ekmId = id;
		this.portStatus = portStatus;
		this.pathSummaryStatus = pathSummaryStatus;
		this.lastAccess = lastAccess;
	}

	/**
	 * getIP
	 */
	public String getIP() {
		return ip;
	}

	/**
	 * getPort
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * getId
	 */
	public NIResourceID getID() {
	    return ekmId;
	}
	
	/**
	 * getCondition - gets the condition of the object.
	 */
	public int getCondition() {
		return condition;
	}
	
	public int getPathSummaryStatus() {
		return pathSummaryStatus;
	}
	
	public Calendar getLastSuccessfulAccessDate() {	
		return lastAccess;
	}
	
	public void setLastSuccessfulAccessDate(Calendar date) {
		addChangedMethod(SET_LAST_SUCCESSFUL_ACCESS);
		lastAccess = date;
	}
	
	public int getPortStatus() {
		return portStatus;
	}

	public void setIP(String ip) {
		addChangedMethod("setIP");
		this.ip = ip;
	}

	public void setPortStatus(int status) {
		this.portStatus = status;
	}
	
	public void setPort(int port) {
		addChangedMethod("setPort");
		this.port = port;
	}
	
	/**
	 * setCondition - sets the condition of this object.
	 * @param condition
	 */
	public void setCondition(int condition) {
		addChangedMethod(SET_CONDITION);
		this.condition = condition;
	}
	
	public void setPathSummaryStatus(int status) {
		addChangedMethod(SET_PATH_SUMMARY_STATUS);
		this.pathSummaryStatus = status;		
	}

	/**
	 * toString
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("NIEKMServerImpl[ ");
		
		buf.append("ID = " + this.ekmId + ", ");
		buf.append("ServerIP = " + this.ip + ", ");
		buf.append("ServerPort = " + this.port + ", ");
		buf.append("Condition = " + this.condition + ", ");
		buf.append("PathSummaryState = " + this.pathSummaryStatus + ", ");
		buf.append("PortStatus = " + this.portStatus + ", ");
		// lastAccess is appended through Calendar.toString, which prints the calendar's field dump
		// rather than a formatted date; a null value prints as "null".
		buf.append("LastAccess = " + this.lastAccess + "] ");
		
		return buf.toString();
	}

}
