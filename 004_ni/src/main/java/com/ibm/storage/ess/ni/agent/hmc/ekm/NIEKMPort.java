package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The NIEKMPort class is responsible for acting-on iptables to enable and 
 * disable the ports required for communication over the outbound rule. The
 * class also tracks the connected EKMServers and only acts on iptables
 * when the first EKM server is attached to the port and the last EKM server
 * is removed.
 *
 */
public class NIEKMPort {
	
	/**
	 * This class does not implement Serializable, so this field has no effect.
	 */
	private static final long serialVersionUID = 1l;
	
	/** Logger for this class */
	private static final Logger logger = NILoggerFactory.getLogger(NIEKMPort.class);
	
	/** Command line binary for IP version 4 */
	private static final String IP4TABLES = "iptables";
	
	/** Command line binary for IP version 6 */
	private static final String IP6TABLES = "ip6tables";
	
    /** iptables option for listing output */
    private static final String OPTIONS_QUERY_OUTPUT_PORT_STATUS =  
    	" -L OUTPUT -n ";
    
	/** The ethernet interface that EKM connections travel out on */
	private static final String ETHERNET_INTERFACE_2 = "eth2";
	
	/** The port number the EKM server will service */
	private int port;
	
	/** The set of EKM Server IDs connected on the port */
	private Set ekmServerIDs;
	
	/**
	 * Constructor for the EKMPort object
	 * @param port which is used for outbound connections this EKM port is exposing to
	 */
	public NIEKMPort(final int port){
		
		//set port
		this.port = port;
		
		//set attached EKM servers
		this.ekmServerIDs = new HashSet();
	}//end constructor
	
	/**
	 * Determines if the ekm server id is attached to this port
	 * @param ekmServerID the ID of the server to check on this port
	 * @return true if the ekm server is attached to this port
	 */
	public boolean isAttached(final int ekmServerID){
		
		// Each ID is wrapped as an Integer so set membership compares values, not object identity.
		return(ekmServerIDs.contains(new Integer(ekmServerID)));
	}//end isAttached method
	
	/**
	 * Attaches the EKM server if necessary to this port
	 * 
	 * @param ekmServerID the id of the server being attached
	 * @return the number of servers attached after the addition
	 */
	public int attachEKMServer(final int ekmServerID){
		
		Integer serverIDWrapper = new Integer(ekmServerID);
		
		if(!ekmServerIDs.contains(serverIDWrapper)){
			
			logger.debug_general("Attach EKM Server ID " + serverIDWrapper);
			
			ekmServerIDs.add(serverIDWrapper);
			
			// Only the first attachment opens the port; attaching a duplicate ID changes nothing.
			if(ekmServerIDs.size() == 1){
				
				logger.debug_general("First attachment, open port " + port);
				
				//Enable the port
				enable(port);
			}
		}
		
		return(ekmServerIDs.size());
	}//end attachEKMServer method

	/**
	 * Removes an EKM server
	 * @param ekmServerID the ID of the server being detached
	 * @return the number of servers attached after the removal
	 */
	public int detachEKMServer(final int ekmServerID){
		
		Integer serverIDWrapper = new Integer(ekmServerID);
		
		if(ekmServerIDs.contains(serverIDWrapper)){
			
			logger.debug_general("Detach EKM Server ID " + serverIDWrapper);
			
			ekmServerIDs.remove(serverIDWrapper);
			
			// The port is closed only when the last attached server leaves; detaching an ID that
			// is not attached does nothing.
			if(ekmServerIDs.size() == 0){
				
				logger.debug_general("Last detachment, close port " + port);
				
				//Close the port
				disable(port);	
			}
		}
		
		return(ekmServerIDs.size());
	}//end detachEKMServer method
	
	/**
	 * Gets the port this EKM server listens on
	 * @return the port this EKM server listens on
	 */
	public int getPort(){
		
		return(port);
	}//end getPort method
	
	/**
	 * Opens the port 
	 * @param theEKMPort the EKM port on which to call "open"
	 */
	public static void enable(final int theEKMPort) {

		// The check only looks at the IPv4 chain. If an IPv6 rule exists without a matching IPv4
		// rule, enabling inserts a second IPv6 rule.
		if( !isEnabled(theEKMPort)){

			//-- add two rules, IPV4 and IPV6 
			
			//insert IPV4 rule in the OUTPUT chain
			control(true, true, theEKMPort);
			
			//insert IPV6 rule in the OUTPUT chain
			control(false, true, theEKMPort);
		}
	}//end enable method

	/**
	 * Closes the port 
	 * 
	 * @param theEKMPort the EKM port on which to call "close"
	 */
	public static void disable(final int theEKMPort) {

		// Disabling also depends only on the IPv4 check, so an IPv6 rule on its own is never
		// removed here.
		if(isEnabled(theEKMPort)){
		
			//-- Delete two versions of rules, IPV4 and IPV6.

			//delete IPV4 rule from OUTPUT chain
			control(true, false, theEKMPort);
			
			//delete IPV6 rule from OUTPUT chain
			control(false, false, theEKMPort);
		}
	}//end disable method

	/**
	 * Controls the entry into iptables to allow or disallow the given
	 * internal ekm node to send out data and receive return traffic on it
	 * to the external ekm server
	 * @param ipv4 indicates if this rule is IPV4 or IPV6
	 * @param addRule determines if we are adding the rule (true) or removing it (false)
	 * @param ekmPort the port number to add or remove the rule for
	 */
	private static void control(final boolean ipv4, 
				    final boolean addRule,
            final int ekmPort){

		String ctrlCommand = getCtrlCommand(ipv4, addRule, ekmPort);

		try{
			
			// The command is started without waiting for it or reading its output, so it may not
			// have finished, or may have failed, when this method returns.
			Runtime.getRuntime().exec(ctrlCommand);
			
			logger.debug_general("Issued command: " + ctrlCommand);
			
		}catch(IOException ex){
			
			logger.error("IOException while issuing '" + ctrlCommand +
					     "' - " + ex.getMessage());
			logger.throwable(ex);
		}
	}//end control method

	/**
	 * Determines if the port is enabled or not
	 * @param theEKMPort the port to determine status of (enabled or not)
	 * @return true if the port is enabled, otherwise false
	 */
	public static boolean isEnabled(final int theEKMPort){

		boolean result = false;
		Process proc = null;
		BufferedReader br = null;
		
		try {

			String cmd = IP4TABLES + OPTIONS_QUERY_OUTPUT_PORT_STATUS;
			proc = Runtime.getRuntime().exec(cmd);
			br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// search out string matching "ACCEPT tcp -- * * 0.0.0.0/0 0.0.0.0/0 tcp
			// dpt:port#"
			String acceptSearchString = "ACCEPT";
			String prot = "tcp";
			String portSearchString = "dpt:" + theEKMPort;
			int acceptStart = -1;
			int protStart = -1;
			int portStart = -1;

			boolean done = false;
			while (!done) {
				String nl = br.readLine();
				if (nl == null)
					break;

				acceptStart = nl.indexOf(acceptSearchString);
				if (acceptStart == -1)
					continue;
				// The three tokens are matched anywhere in the line, not in fixed columns. The
				// port token must not be followed by another digit, so looking for "dpt:80"
				// does not match "dpt:8080".
				protStart = nl.indexOf(prot);
				if (protStart == -1)
					continue;
				portStart = nl.indexOf(portSearchString);
				if (portStart == -1)
					continue;
				int portEnd = portStart + portSearchString.length();
				if (portEnd < nl.length() && Character.isDigit(nl.charAt(portEnd)))
					continue;

				// got a hit
				result = true;
				break;
			} // end of readline while
		} catch (IOException e) {
			logger.error("IOException while querying port status in OUTPUT chain");
			logger.throwable(e);
		}finally{
			//close the streams
			if(proc != null) 
				try {
					
					// The child's streams are closed, but the process is never waited on, so the
					// exit status of iptables is ignored.
					proc.getInputStream().close();
					proc.getOutputStream().close();
					proc.getErrorStream().close();
					
				} catch (IOException e) {
					logger.debug_detailed(e.getMessage());
				}
			
			if(br != null) 
				try {
					br.close();
				} catch (IOException e) {
					logger.debug_detailed(e.getMessage());
				}
		}//end finally
		
		return (result);
	}//end isEnabled method

	/**
	 * Builds the command for IPTABLES based on the parameters chosen to add an 
	 * entry or delete an entry and ultimately enable or disable an existing port.
	 * @param ipv4 set true if this is a IPv4 rule, false if IPv6 rule
	 * @param addRule indicates if the command adds an entry to the chain(true)
	 * or deletes an entry from the chain (false)
	 * @param ekmPort the port number to adjust entries for
	 * @return the command string for iptables to adjust for the given port
	 */
	private static String getCtrlCommand(final boolean ipv4, 
										 final boolean addRule,
										 final int ekmPort){

		//build command string
		String table = ipv4 ? IP4TABLES : IP6TABLES;
		String option = addRule ? "--insert" : "--delete";

		// An example result is "iptables --insert OUTPUT -o eth2 -p tcp --dport 5696 -j ACCEPT".
		// Insert puts the rule at the head of the chain, and delete removes the first rule that
		// matches exactly.
		return(table + " " + option + " OUTPUT -o " +
		           ETHERNET_INTERFACE_2 + " -p tcp --dport " +
		           ekmPort + " -j ACCEPT");
	}//end getCtrlCommand method
	
	/**
	 * 
	 * @param obj the object to compare to
	 * @return true if the objects are the same, otherwise false
	 */
	public boolean equals(final Object obj){
		
		if(obj == null || !(obj instanceof NIEKMPort)) {
			return false;
		}
		
		final NIEKMPort port_obj = (NIEKMPort) obj;
		
		// Equality depends only on the port number and ignores the attached servers. No matching
		// hashCode override is defined, so two equal ports can land in different buckets of
		// hash-based collections.
		if(port_obj.port != this.port){
			return false;
		}

		return true;
	}//end equals method
	
	/**
	 * Debug output of the NIEKMPort object
	 * @return the debug output for the object
	 */
	public String toString(){
		
		StringBuffer idsString = new StringBuffer();
		
		if(ekmServerIDs.size() > 0){
			
			Iterator iter = ekmServerIDs.iterator();
			
			while(iter.hasNext()){
				
				idsString.append(iter.next());
				if(iter.hasNext())
					idsString.append(", ");
			}
		}
		
		
		return("EKMPort{ Port=" + port + " ServerIDs=" + idsString + " }");
	}
}//end NIEKMPort class
