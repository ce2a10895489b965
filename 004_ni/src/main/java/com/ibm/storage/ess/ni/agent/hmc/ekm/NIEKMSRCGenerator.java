package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

import java.util.Vector;

/**
 * Generates EKM server offline SRC's through the serviceable event logger
 * 
 *
 */
public class NIEKMSRCGenerator {
	
	/** The server that missed the heartbeat */
	private NIEKMServer server;
	
	/** The SRC to log, determines Missed heartbeat or 4 hours */
	private int src;
	
	/** Logger for this class */
	private static final Logger logger = 
		NILoggerFactory.getLogger(NIEKMSRCGenerator.class);
	
	/** The 5 minute heartbeat was missed.
    * <p>
    * MAP4980 - EKM server unreachable</p>
    */
	public static final int HB_MISSED_5_MIN_SRC = 0xBE14EAF1;
	
	/**
	   * The 4 hour heartbeat was missed.
	   * <p>
	   * MAP4980 - EKM server unreachable</p>
    */
	public static final int HB_MISSED_4_HOURS_SRC = 0xBE14EAF2;
	
	/**
	 * Constructor for the EKM SRC Generator
	 * @param theServer the server that missed the heartbeat
	 * @param theSRC the SRC to generate, used to determine if the SRC
	 * is generated for 5 min HB miss or 4 hour HB miss
	 */
	public NIEKMSRCGenerator(final NIEKMServer theServer, final int theSRC){
		
		this.server = theServer;
		this.src = theSRC;
	}//end constructor
	
	/**
	 * Logs the SRC with the serviceable event
	 */
	public void logSRC(){
		
		Vector cmd = new Vector();
		
		String plex = NIMessageRouterMetaData.getRawStoragePlexName();
		String workSheetId = "Microcode-ni";
		String originator = this.getClass().getName();
		// The SRC is passed as lowercase hexadecimal with no leading zeros; the values are 32-bit,
		// so a negative int gives eight hex digits.
		String sss = Integer.toHexString(src);
		String isolateMap = "No";
		//set correctly if this is a four hour src
		if(src == NIEKMSRCGenerator.HB_MISSED_4_HOURS_SRC)
			isolateMap = "Yes";
		String hmcProblem = "Yes";
		int ekmId = ((NIEKMServerID)server.getID()).getEKMNumber();
		String ipAddress = server.getIP();
		
		// The embedded quotes are passed literally because exec with an array does not go through
		// a shell.
		String compDescription = "\"DS8000 management console is unable to " +
			"connect to encryption key management server #" + ekmId +
			" at " + ipAddress + "\"";
		
		//start building the command array
		cmd.add("/opt/esshmc/bin/rsMMServiceableEventLogger");
		cmd.add("-f");
		cmd.add(plex);
		cmd.add("-l");
		cmd.add(workSheetId);
		cmd.add("-o");
		cmd.add(originator);
		cmd.add("-s");
		cmd.add(sss);
		cmd.add("-n");
		cmd.add("2");
		cmd.add("-h");
		cmd.add(isolateMap);
		cmd.add("-c");
		cmd.add(hmcProblem);
		cmd.add("-X");
		cmd.add(compDescription);
		
		//MAP4980
		String data1_mapNum = "MAP4980";
		StringBuffer data1 = new StringBuffer();
		// The fields are separated by colons. The address value is not escaped, so an IPv6 address
		// adds extra colons to the data2 field.
		data1.append("4:").append(data1_mapNum).append(":M:");
		data1.append(data1_mapNum).append(":");
		data1.append("n/a:");
		data1.append(":").append(plex).append(":");
		data1.append(plex);
		cmd.add(data1.toString());
		
		//EKM ID and IP Address
		StringBuffer data2 = new StringBuffer();
		String data2_idAndIP = "EKM_ID='" + ekmId + "' at IP_Address='" + 
			ipAddress + "'";
		data2.append("12:").append(data1_mapNum).append(":M:");
		data2.append(data2_idAndIP).append(":");
		data2.append("n/a:");
		data2.append(":").append(plex).append(":");
		data2.append(plex);
		cmd.add(data2.toString());
		
		String cmdArr[] = (String[])cmd.toArray(new String[]{});
		
		logger.debug_general("Logging SRC: " + sss);
		
		Runtime rt = Runtime.getRuntime();
		
		Process prc;
		
		try{
			
			prc = rt.exec(cmdArr);
			// waitFor blocks until the logger exits, and its output is never read, so a child that
			// fills its output pipe can block this thread.
			prc.waitFor();

			if(prc.exitValue() != 0){
			
				logger.error("Error trying to generate SRC, return code=" +
				    prc.exitValue());
			}
		}catch(Exception ex){

			// Any failure, including an interrupt during waitFor, is only logged; the interrupt
			// status is not restored.
			logger.throwable(ex);
		}
	}//end logSRC method

}//end NIEKMSRCGenerator class
