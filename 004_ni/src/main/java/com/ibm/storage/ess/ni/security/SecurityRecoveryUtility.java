/*
 * Command-line recovery tool for the storage security subsystem: it turns its flags into request
 * packets, sends them to the ESSNI server over a socket, reads one response per packet and reports
 * each result, stopping at the first failure. A "-l" query is handled first and bypasses
 * everything else. When the server cannot be reached, a reset is applied straight to the local
 * security database instead, and the other requests fail. A reset that fails because the peer HMC
 * is unavailable can be retried with a force option over a fresh connection. The fields
 * connManager, dbHelper and isForced carry state between the constructor and its helpers, and
 * isForced must be set by parsing before any packet is sent.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.common.NIRecoveryToolPacket;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SecurityRecoveryUtility {
    /**
     * Caps the number of raw arguments, not packets. "-f" and the "admin"/"secadmin" token after
     * "-r" each count toward the limit, so {"-f","-r","admin"} is already at the maximum.
     */
    private final static int MAX_NUMBER_OF_REQUESTS = 3;
    private NIConnectionManager connManager = null;
    /**
     * Filled in only on the local paths ("-l" listing or the offline reset), so it stays null when
     * the server handles the request.
     */
    NISecurityDatabaseManager databaseManager = null;
    NISecurityDatabaseHelper dbHelper = null;
    /**
     * Set by "-f" during parsing. It suppresses both the resync confirmation and the
     * peer-unavailable reset confirmation.
     */
    private boolean isForced = false;

    /**
     * All of the tool's work runs in this constructor. It may end the JVM with System.exit(0) or
     * System.exit(1) instead of returning.
     */
    public SecurityRecoveryUtility(String[] args) {
    	// A "-l" query, whether it is valid or rejected, ends processing here, so no packets are
    	// built and no connection is opened.
    	if (this.handleUserQuery(args))
    		return;
    	
        List packetList;
        try {
        	packetList = this.verifyAndSetupParmeters(args);
        } catch (InvalidParameterException e) {
            // The parser's message is printed before the usage line, so the user sees which
            // argument was rejected.
            System.out.println(e.getMessage());
            System.out.println("Usage: [-s] Synchronize, [-r] Reset [admin|secadmin], [-t] terminate, [-l] list users, [-f] turn off prompt [-p] test connection to peer hmc");
            return;
        }
        this.connManager = new NIConnectionManager();
        // A successful socket creation selects the server path. A failure falls through to the
        // local-database branch at the end.
        if (this.connManager.createClientSocket()) {
        	// ESSNI server is reachable
        	Iterator iter = packetList.iterator();
        	while (iter.hasNext()) {
        		NIRecoveryToolPacket packet = (NIRecoveryToolPacket)iter.next();
        		// Only resync requests need confirmation, and "-f" skips it. Only the first
        		// character typed is examined, so "yes" is accepted and anything not starting with
        		// Y or y drops the packet.
        		if (packet.getRequestType() == NIRecoveryToolPacket.RESYNC_REQUEST && isForced == false) {
        			System.out.print("[ Warning ]: \n\tYou are attempting to resync user accounts. It's strongly recommended not to do\n" +
                        "\tunless you clearly know the user accounts have been out of sync between two HMCs.\n" +
        				"[ Question ]: \n\tDo you still want to continue ? Please answer [Y/N]: ");
                	try {
            			int newChar = System.in.read();
            			if (newChar == (int)'Y' || newChar == (int)'y') {
            				// Continue
            			} else {
            				// Removing through the iterator is what allows deleting from
            				// packetList while it is being walked.
            				iter.remove();
            			}
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
        		}
        	}    		
        	// If every request was a resync the user declined, nothing is sent, and the tool exits
        	// with success after closing the socket.
        	if (packetList.size() == 0) {
        		this.connManager.closeConnection();
        		System.exit(0);
        		return;
        	}           	
            // The count goes first so the server knows how many packets follow. The same count is
            // then used to read exactly one response per packet, in send order.
            this.connManager.writeNumberOfPacketsToExpect(packetList.size());
            
            for (int i = 0; i < packetList.size(); i++) {
            	this.connManager.writePacket(
            			(NIRecoveryToolPacket)packetList.get(i));
            }
            
            // Read the responses
            ArrayList packetResponses = new ArrayList(packetList.size());
            for (int i = 0; i < packetList.size(); i++) {
            	packetResponses.add(this.connManager.readPacket());
            }
            // The connection is closed before any response is interpreted. This is why forceReset
            // has to open its own socket.
            this.connManager.closeConnection();

            // Interpret response codes
            for (int i = 0; i < packetResponses.size(); i++) {
            	NIRecoveryToolPacket response =
            		(NIRecoveryToolPacket)packetResponses.get(i); 
            	// check error code
                if (response.getCode() == 0)
                {
                    if (response.getRequestType() == NIRecoveryToolPacket.RESET_REQUEST)
                        System.out.println("SecurityRecoveryUtility: Reset command was successful");
                    else if (response.getRequestType() == NIRecoveryToolPacket.TERMINATE_REQUEST)
                        System.out.println("SecurityRecoveryUtility: Termination command was successful");
                    else if (response.getRequestType() == NIRecoveryToolPacket.TEST_PEER_CONNECTION_REQUEST)
                        System.out.println("SecurityRecoveryUtility: Test peer connection command was successful");
                    else
                        System.out.println("SecurityRecoveryUtility: Synchronization command was successful");
                }
                else
                {
                	if (response.getRequestType() == NISecurityResult.REASON_SYNCHRONIZATION_ON_DS6000)
                        System.out.println("SecurityRecoveryUtility: Synchronization command is not allowed on DS6000. " + getErrorString(response.getCode()));
                	else
                	{
                	// The default exit status for a failure. It becomes 0 only when a forced reset
                	// succeeds or the user declines the forced reset.
                	int exitCode = 1;
                    if (response.getRequestType() == NIRecoveryToolPacket.RESET_REQUEST) {
                    	int reason = response.getCode();
                    	// Only this reason (peer HMC unreachable) offers a retry with the force
                    	// option. Any other reset failure is reported and exits with 1.
                    	if (reason == NISecurityResult.FAILED_SEND_TO_ALTERNATE) {
                        	NIRecoveryToolPacket packet2 = new NIRecoveryToolPacket(response.getRequestType());
                        	// Builds a fresh reset packet and copies in the options of every reset
                        	// packet originally sent, so the forced retry targets the same
                        	// accounts (admin, secadmin or both).
                        	for (int j = 0; j < packetList.size(); j++) if (((NIRecoveryToolPacket)packetList.get(j)).getRequestType() == NIRecoveryToolPacket.RESET_REQUEST) packet2.addOption(((NIRecoveryToolPacket)packetList.get(j)).getOptions());
                        	if (isForced) {
                        		exitCode = this.forceReset(packet2);
                        	} else {
                        		System.out.print("[ Warning ]:\n" +
                        			"\tYou are attempting to reset user accounts while peer HMC is unavailable. \n" +
                        			"\tDoing so will cause the two HMC security databases to get out of sync and\n" +
                        			"\tall user accounts on peer HMC will be deleted and synced up with this HMC\n" +
                        			"\twhen peer HMC becomes available again. It is suggested that ESSNI on peer\n" +
                        			"\tHMC become available before allowing this action to be performed.\n" +
                        			"[ Question ]:\n" +
                        			"\tDo you still want to continue ? Please answer [Y/N]: ");
                            	try {
                        			// An IOException here leaves exitCode at 1, so a failed read
                        			// is treated as a failed reset.
                        			int newChar = System.in.read();
                        			if (newChar == (int)'Y' || newChar == (int)'y') {
                        				exitCode = this.forceReset(packet2);
                        			} else {
                        				exitCode = 0;
                        			}
                        		} catch (IOException e) {
                        			e.printStackTrace();
                        		}
                        	}
                    	} else {
                    		System.out.println("SecurityRecoveryUtility: Reset command failed." + getErrorString(reason) );
                    	}
                    } else if (response.getRequestType() == NIRecoveryToolPacket.TEST_PEER_CONNECTION_REQUEST) { 
                    	System.out.println("SecurityRecoveryUtility: Test peer connection command failed. " + getErrorString(response.getCode()));                		
                	} else {
                		System.out.println("SecurityRecoveryUtility: Synchronization command failed. " + getErrorString(response.getCode()));
                	}
                	// Exiting here means later responses are never reported. For {"-r","-s"} with
                	// a failed reset, the synchronization result is dropped.
                	System.exit(exitCode);  // Stop at the first failed response
                	}
                }    
            }
        } else { // ESSNI server unreachable: work on the local security database directly.
        	// At this point we do not have authentication against NI server
        	for (int i = 0; i < args.length; i++ ) {
        		if (args[i].equals("-r")) {
                	String resetTarget = null;
            		// Mirrors the parser: "admin" or "secadmin" right after "-r" is consumed as
            		// the target. Otherwise the target stays null and both accounts are reset.
            		if (i < args.length - 1 ) {
            			if (args[i+1].equals("admin")) {
            				resetTarget = "admin";
            		    	i++;
            			} else if (args[i+1].equals("secadmin")) {
            				resetTarget = "secadmin";
            		    	i++;
            			} 
            		}
                    this.databaseManager = NISecurityDatabaseManager.getDatabaseManager();
                    this.dbHelper = this.databaseManager.getDatabaseHelper();
                    // rc starts at 0 so that an admin-only or secadmin-only reset still passes the
                    // later checks for the account that was skipped.
                    int rc = 0;
                    if (resetTarget == null || "admin".equals(resetTarget)) { 
                        NIUserAccount admin = NIResourceFactory.newUserAccount(
                        		"admin", "admin",                             
                                new String[] { 
                                		"Administrator" });
                        // Inserts the account when none exists under that name, otherwise
                        // overwrites it. In both cases it ends up with the fixed values built
                        // above.
                        Object obj = this.dbHelper.getUserAccount(admin.getName());
                        if (obj == null)
                        	rc = this.dbHelper.insertUserAccount(admin);
                        	else
                        	rc = this.dbHelper.updateUserAccount(admin.getName(), admin);
                    }
                    // The secadmin account is touched only if the admin step succeeded or was
                    // skipped. A nonzero rc from admin skips every remaining step.
                    if (rc == 0 && (resetTarget == null || "secadmin".equals(resetTarget))) {
                        NIUserAccount secadmin = NIResourceFactory.newUserAccount(
                        		"secadmin", "secadmin",                             
                                new String[] { 
                                		"SecurityAdministrator" });
                        Object obj = this.dbHelper.getUserAccount(secadmin.getName());
                        if (obj == null)
                        	rc = this.dbHelper.insertUserAccount(secadmin);
                        	else
                        	rc = this.dbHelper.updateUserAccount(secadmin.getName(), secadmin);
                    } 
                    if (rc == 0) { // Signal that admin has been reset
                    	this.dbHelper.updateSingleLocalResetField(true);
                    }
                    if (rc == 0) {
                        // Activating the local policy is part of the reset. Its return code
                        // decides whether the whole reset is reported as a success.
                        NILocalAuthenticationPolicy policy = this.dbHelper.getLocalPolicy();
                    	if (!policy.isActive())
                    		rc = dbHelper.activatePolicy((NIAuthenticationPolicyID)policy.getID());
                    }
                    if (rc == 0) {
                		System.out.println("SecurityRecoveryUtility: Reset successful.");
                    } else {
                		// The return code is shown in hexadecimal, without the "0x" prefix that
                		// getErrorString adds.
                		System.out.println("SecurityRecoveryUtility: Reset failed, return code = " + Integer.toHexString(rc));
                		System.exit(1);
                    }
                    
        		} else if (args[i].equals("-t")) {
    	    		// Termination can only be requested through the server, so without one it
    	    		// always fails.
    	    		System.out.println("SecurityRecoveryUtility: Termination failed, ESSNI server is either already down or unavailable");	
                	System.exit(1);
        		} else if (!args[i].equals("-f")) {
    	    		System.out.println("SecurityRecoveryUtility: Synchronizaton failed, ESSNI server not available");	                		
                	System.exit(1);
        		}
        	}
        }
    }

	/**
	 * Resends the reset with OPTION_RESET_FORCE over a new connection, since the original one is
	 * already closed. Returns 0 only when the server answers with code 0; it returns 1 on a
	 * nonzero code or when the server cannot be reached.
	 */
	private int forceReset(NIRecoveryToolPacket packet) {
		int exitCode = 1;
		System.out.println("SecurityRecoveryUtility: Trying to force to reset...");
		packet.addOption(NIRecoveryToolPacket.OPTION_RESET_FORCE);
		if (this.connManager.createClientSocket()) {
	        // This is the same count-then-packets protocol as the main path, with a single packet
	        // and so a single response.
	        this.connManager.writeNumberOfPacketsToExpect(1);
	        this.connManager.writePacket(packet);
	        int socketCPR= this.connManager.readPacket().getCode();
	        if (socketCPR == 0) {
	        	System.out.println("SecurityRecoveryUtility: Force to reset successfully.");
	        	exitCode = 0;
	        } else {
	        	System.out.println("SecurityRecoveryUtility: Unable to force to reset. " + getErrorString(socketCPR));
	        }
	        this.connManager.closeConnection();
		} else {
        	System.out.println("SecurityRecoveryUtility: ESSNI unavailable now, unable to perfrom forced reset.");
        }
		return exitCode;
	}

	/**
	 * Formats a reason code as " ErrorCode = 0x<HEX>." in upper-case hex. For example, 255 gives "
	 * ErrorCode = 0xFF." and -1 gives " ErrorCode = 0xFFFFFFFF.". Only FAILED_SEND_TO_ALTERNATE
	 * gets an extra explanatory sentence.
	 */
	private String getErrorString(int errorNumber) {
		StringBuffer msg = new StringBuffer(" ErrorCode = ");
		msg.append("0x").append(Integer.toHexString(errorNumber).toUpperCase()).append(".");
		switch (errorNumber) {
			case NISecurityResult.FAILED_SEND_TO_ALTERNATE: 
				msg.append(" Peer HMC is unavailable for now. "); break;
			default: 
		}
		return msg.toString();
	}

	/**
	 * Returns true whenever "-l" appears, which tells the constructor to stop. The data is listed
	 * only when "-l" is the sole argument; combined with anything else, only an error message is
	 * printed.
	 */
	private boolean handleUserQuery(String[] args) {
		boolean isQuery = false;
		for (int i = 0; i < args.length; i++)
    	{
    		if (args[i].equals("-l"))
    		{
    			isQuery = true;
    			break;
    		}
    	}
		if (isQuery && args.length != 1) {
    		System.out.println("SecurityRecoveryUtility: -l option not compatable with any other option.");
  			return true;
		} else if (isQuery) {
            this.databaseManager = NISecurityDatabaseManager.getDatabaseManager();
            this.dbHelper = this.databaseManager.getDatabaseHelper();
    		// The database is read directly, without contacting the server, so the listing works
    		// even when ESSNI is down.
    		Vector userAccounts = this.dbHelper.getAllUserAccounts();
    		Iterator iter = userAccounts.iterator();
    		while (iter.hasNext()) {
    			NIUserAccount account = (NIUserAccount)iter.next();
    			System.out.println("Username = " + account.getName());
    			System.out.println("  LastAuthenticatedDate = " + account.getLastAuthenticatedDate());
    			System.out.println("  NumFailedLogins = " + account.getNumFailedLogins());
    			System.out.println("  PasswordChangedDate = " + account.getPasswordChangedDate());
    			System.out.println("  isAccountLocked = " + account.isAccountLocked());
    			System.out.print("  UserGroups = [");
    			// The groups are printed comma-separated inside brackets. An empty array prints
    			// "[]".
    			String groups[] = account.getUserGroups();
    			for (int i = 0; i < groups.length; i++) {
    				System.out.print(groups[i]);
    				System.out.print(i < groups.length - 1 ? ", " : "");
    			}        			
    			System.out.println("]");    			
    		}
    		
    		Vector policies = this.dbHelper.getPolicys();
    		iter = policies.iterator();
    		while (iter.hasNext()) {
    			NIAuthenticationPolicy policy = (NIAuthenticationPolicy)iter.next();
    			// Only ESS policies have group and user-name mappings to print. Other policy types
    			// are skipped silently.
    			if (policy instanceof NIEssAuthenticationPolicy) {
    				// The cast requires every ESS policy returned by the helper to be an
    				// NIEssAuthenticationPolicyImpl, because the mapping getters come from that
    				// class.
    				NIEssAuthenticationPolicyImpl essPolicy = (NIEssAuthenticationPolicyImpl)policy;
    				Map DsGrpToHmcGrpMap = essPolicy.getUserGroupMappings();
    				Map DsGrpToHmcUserMap = essPolicy.getUserNameMappings();
    				Set set = DsGrpToHmcGrpMap.entrySet();
        			System.out.println("essPolicyName = " + essPolicy.getID() );
    				Iterator iter2 = set.iterator();
    				while (iter2.hasNext()) {
    					Map.Entry mapEntry = (Map.Entry)iter2.next();
    					// Each map value is expected to be a String array of repository group
    					// names, keyed by DS group.
    					String[] groups = (String[])mapEntry.getValue();
        				System.out.print("  dsGroup = " + mapEntry.getKey() );
        				System.out.print(", userGroupsInRepository = [");
        				for (int i = 0; i < groups.length; i++) {
        					System.out.print(groups[i]);
        					System.out.print( (i < groups.length - 1) ? ", " : "");
        				}
        				System.out.println("]");
    				}
    				set = DsGrpToHmcUserMap.entrySet();
    				iter2 = set.iterator();
    				while (iter2.hasNext()) {
    					Map.Entry mapEntry = (Map.Entry)iter2.next();
    					// Same layout as the group mappings, but the values are repository user
    					// names for each DS group.
    					String[] userNames = (String[])mapEntry.getValue();
        				System.out.print("  dsGroup = " + mapEntry.getKey() );
        				System.out.print(", userNamesInRepository = [");
        				for (int i = 0; i < userNames.length; i++) {
        					System.out.print(userNames[i]);
        					System.out.print( (i < userNames.length - 1) ? ", " : "");
        				}
        				System.out.println("]");
    				}
    			}
    		}         		
		}
		return isQuery;
	}

	/**
	 * Converts the flags into request packets in argument order and sets isForced as a side
	 * effect. Any violation throws InvalidParameterException, before any connection is attempted.
	 */
	private List verifyAndSetupParmeters(String[] args)
		    throws InvalidParameterException {
		ArrayList requests = new ArrayList();
        // An empty argument list is rejected here as well, so the constructor never proceeds with
        // zero requests.
        if (args.length > MAX_NUMBER_OF_REQUESTS || args.length == 0)
            throw new InvalidParameterException("SecurityRecoveryUtility: Specify one, two or three arguments");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-f"))
            	isForced = true;
            else if (args[i].equals("-r")) {
                NIRecoveryToolPacket packet = new NIRecoveryToolPacket(NIRecoveryToolPacket.RESET_REQUEST);
            	// A "-r" at the end, or followed by another flag, means reset both accounts.
            	// {"-r","-s"} yields a reset-both packet and then a resync packet, because i is
            	// not advanced.
            	if (i == args.length - 1)
            		packet.addOption(NIRecoveryToolPacket.OPTION_RESET_BOTH);
            	else if (args[i+1].equals("admin")) {
            		packet.addOption(NIRecoveryToolPacket.OPTION_RESET_ADMIN);
            		// Skips the consumed target token so it is not parsed as an unrecognized
            		// argument. On its own, "admin" would be rejected.
            		i++;
            	} else if (args[i+1].equals("secadmin")) {
            		packet.addOption(NIRecoveryToolPacket.OPTION_RESET_SECADMIN);
            		i++;
            	} else 
            		packet.addOption(NIRecoveryToolPacket.OPTION_RESET_BOTH);
                // Repeated flags are not merged. {"-s","-s"} produces two resync packets, and each
                // one is prompted for separately.
                requests.add(packet);
            } else if (args[i].equals("-s"))
                requests.add(new NIRecoveryToolPacket(NIRecoveryToolPacket.RESYNC_REQUEST));
            else if (args[i].equals("-t")) {
            	// "-t" and "-p" must be the only argument, so "-f" cannot accompany them either.
            	if (args.length != 1)
            		throw new InvalidParameterException("SecurityRecoveryUtility: Do not specify the termiante flag, with other flags");
                requests.add(new NIRecoveryToolPacket(NIRecoveryToolPacket.TERMINATE_REQUEST));
            } else if (args[i].equals("-p")) {
            	if (args.length != 1)
            		throw new InvalidParameterException("SecurityRecoveryUtility: Do not specify the test peer connection flag, with other flags");
                requests.add(new NIRecoveryToolPacket(NIRecoveryToolPacket.TEST_PEER_CONNECTION_REQUEST));
            } else
                throw new InvalidParameterException("SecurityRecoveryUtility: Not a recognized argument " 
                        + args[i]);
        }
        return requests;
    }

    /**
     * Every step runs in the constructor, and the instance is discarded.
     */
    public static void main(String args[]) {
        new SecurityRecoveryUtility(args);
    }

}
