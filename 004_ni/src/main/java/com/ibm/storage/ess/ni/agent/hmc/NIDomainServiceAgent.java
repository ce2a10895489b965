package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIEKMServerConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIStorageFacilityConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIStoragePlexConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeatThread;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NICalendarResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHarvestProgressResult;
import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;
import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;
import com.ibm.storage.ess.ni.application.results.NIVPNResult;
import com.ibm.storage.ess.ni.command.extensions.NIUpdateSNMPSettingsCommand;
import com.ibm.storage.ess.ni.commandagent.NICommandAgent;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.eventManager.snmp.NISNMPManager;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NIVersionImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIStoragePlexUserNameResultImpl;
import com.ibm.storage.ess.ni.results.NIVPNQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIVPNResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class: NIDomainServiceAgent.java<p>
 * Agent side responsible for managing the entities of the
 * domain<p><p> 
 */
public class NIDomainServiceAgent extends NIConfigServiceAgent implements
		NIDomainService {

	private static final Logger logger = NILoggerFactory.getLogger(NIDomainServiceAgent.class);
	private static final String LIC_VERSION_SCRIPT = "/opt/esshmc/bin/rsCdaGetHmcVrmf.sh";

    /// HMC scripts.
    public static final String VPN_CONNECTION_EXE = 
        "/opt/ccfw/bin/framework/completeCallbackSequence";
    public static final String VPN_CONNECTION_DISCONNECT = 
        "/opt/ccfw/bin/framework/completeCallbackSequence --disconnect";
    
    public static final String VPN_QUERY = 
            "/opt/ccfw/native/runAsRoot/rcsControl.pl --status";

    public static final String VPN_QUERY_KEY = 
            "VPN Remote Service is active";
    
	 private static final String LIC_VERSION_FILE = "com.ibm.storage.ess.ni.licversion";
	 private static final String LIC_VERSION_ID = "LIC EC IDENTIFICATION NUMBER: ";

	 

     private NICommandAgent parentCommandAgent;
    
	/**
	 * NIDomainServiceAgent class constructor.
	 * 
	 * @param commandAgent command agent using this agent
	 * @throws NICommandAgentStartupException if there is an error initializing 
	 * the domain service
	 */
	public NIDomainServiceAgent(NICommandAgent commandAgent) throws
	NICommandAgentStartupException {
		parentCommandAgent = commandAgent;
	}

	/**
	 * Implementation of the getStoragePlex operation in the NIDomainService 
	 * interface. Queries the plex information from the configuration domain.
	 * 
	 * @return NIConfigQueryResult which contains the result of the request.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getStoragePlex() throws NIServerException {
		return executeQuery("IBM.EssStoragePlex", null, 
				new NIStoragePlexConverter());
	}
	
	/**
	 * Implementation of the modifyStoragePlex operation in the 
	 * NIDomainService interface. Modifies the plex information in the 
	 * configuration domain.
	 * On success the trap information is updated on the local SNMP manager
	 * and the new SNMP settings are sent to the peer MC.
	 *  
	 * @param plex Storage Plex resource containing the new configuration data.
	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigResult modifyStoragePlex(NIStoragePlex plex) throws 
			NIServerException {
		NIConfigResult result = null;
		boolean snmpChecksPassed = true;
		
		// Address validation runs only on 2107 agents. On other agent types the modify is sent
		// without these checks.
		if( NIAgentProperties.is2107() ) {
			NIStoragePlex curPlex = plex;
			snmpChecksPassed = isValidSNMPforMM(curPlex.getSNMPAddresses(), curPlex);
			if (!snmpChecksPassed) {
			    result = new NIConfigResultImpl(curPlex.getID(), false, 
			            -1099694067L); 	
			}
		}
		// If the SNMP checks fail, result keeps the failure built above and nothing is modified.
		if(snmpChecksPassed){
			result = executeModify("IBM.EssStoragePlex", plex, 
					new NIStoragePlexConverter());
			// The SNMP trap settings are changed locally and sent to the peer only after the
			// domain modify succeeds, so a failed modify leaves both managers unchanged.
			if( result.isSuccessful() ) {
				NISNMPManager.getMMSNMPManager().setTrapInformation(plex);
			    // Send the new SNMP settings to the peer MC.
			    NIUpdateSNMPSettingsCommand nc = new NIUpdateSNMPSettingsCommand(plex);
			    parentCommandAgent.sendToPeer(nc);
			}
		}
		return result;
	}

	/**
	 * Verifies if SNMP prerequisites for MM (2107) are met.
	 * 
	 * @param snmpAddresses String[] SNMP addresses
	 * 
	 * @return boolean true if they are met, false otherwise.
	 */
	private boolean isValidSNMPforMM(String[] snmpAddresses, NIStoragePlex plex){
		boolean ipv6 = false;
		String ipAddress = null;
	    
	    // Enabled SNMP needs at least one address. Disabled SNMP with a null or empty list passes.
	    if (plex.isSNMPEnabled() && (snmpAddresses == null || snmpAddresses.length == 0)){
	        return false;
	    }
	    
	    if (snmpAddresses != null) {
	        for (int i=0;i<snmpAddresses.length;i++){
	            String snmpAddress = snmpAddresses[i];
	            // When SNMP is enabled, a null or blank entry rejects the whole list. When SNMP is
	            // disabled, a null entry is skipped.
	            if (plex.isSNMPEnabled() && (snmpAddress == null || snmpAddress.trim().length() == 0)){
	                return false;
	            }
	            if (snmpAddress == null){
	                continue;
	            }
	            
	            int indx = snmpAddress.indexOf(":");
	            if((indx != -1) && (snmpAddress.indexOf(":", indx + 1) != -1)){ //address contains more than one colon => ipv6
	                ipv6 = true;
	            }
	            if(!ipv6){ // means address is v4
	                if (snmpAddress.lastIndexOf(":") != -1){ // means end of address doesn't correspond to v4  
	                    return false;
	                } else {
	                    ipAddress = snmpAddress;
	                }
	            }
	            else {
	                // For a bracketed IPv6 form, any text after the last "]" is taken as a port
	                // (for example "[fe80::1]:162"), and the address is rejected.
	                int lindx = snmpAddress.lastIndexOf("]");
	                if(lindx != -1){//address contains bracket at the end
	                    String extension = snmpAddress.substring(lindx+1);
	                    if ((extension != null) && (extension.length() > 0)){//must be a tcp port number
	                        return false;
	                    }
	                }
	                ipAddress = snmpAddress;
	            }
	            
	            try {
	                // Only resolvability is checked here. A literal address parses without a
	                // lookup, while a host name may need a name-service call, and that call can
	                // block.
	                InetAddress.getByName(ipAddress);
	            } catch (UnknownHostException e) {
	                return false;
	            }
	        }
	    }
		
		return true;
	}

	/**
	 * Implementation of the getStorageFacilities operation in the 
	 * NIDomainService interface. Retrieves all available Storage Facilities in 
	 * the Storage Plex domain.
	 * 
	 * @return NIConfigQueryResult which contains the result of the request.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getStorageFacilities() throws NIServerException{
		return executeQuery("IBM.EssStorageFacility", null, 
				new NIStorageFacilityConverter(), false, true);
	}

	/**
	 * Implementation of the getStorageFacilities operation in the 
	 * NIDomainService interface. This allows to retrieve the information of a 
	 * single Storage Facility by specifying a single 
	 * NIStorageFacilityID (encapsulated in an array) as the resource 
	 * identifier of this dual operation.
	 * 
	 * @param ids NIStorageFacilityID[] containing the IDs.
	 * 
	 * @return NIConfigQueryResult which contains the result of the request.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getStorageFacilities(
			final NIStorageFacilityID ids[]) throws NIServerException{
		return executeQuery("IBM.EssStorageFacility", this.createIdQueryString(
				ids, new NIStorageFacilityConverter()),  
				new NIStorageFacilityConverter(), false, true);
	}

	/**
	 * Implementation of the modifyStorageFacility operation in the 
	 * NIDomainService interface. Modifies the Storage Facility resource 
	 * specified according to its new data.
	 * 
	 * @param sf NIStorageFacility object to be updated in the domain, and 
	 * containing the new data.
	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigResult modifyStorageFacility(NIStorageFacility sf) throws 
			NIServerException {
		return executeModify("IBM.EssStorageFacility", sf, 
				new NIStorageFacilityConverter());
	}

	/**
	 * Implementation of the manualPowerOn operation in the
	 * NIDomainService interface. Manually powers on a Storage Facility.
	 * 
	 * @param sf NIStorageFacility object to be powered on.
	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */ 
	public NIConfigResult manualPowerOn(NIStorageFacility sf) throws
	NIServerException { 
		NIStorageFacilityConverter conv = new NIStorageFacilityConverter();
		return executeAction("IBM.EssStorageFacility", sf.getID(), 
				conv, "manualPowerOn", conv.toPowerOnAction());
	}

	/**
	 * Implementation of the manualPowerOff operation in the
	 * NIDomainService interface. Manually powers off a Storage Facility.
	 * 
	 * @param sf NIStorageFacility object to be powered off.
	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */ 
	public NIConfigResult manualPowerOff(NIStorageFacility sf) throws
	NIServerException { 
		NIStorageFacilityConverter conv = new NIStorageFacilityConverter();
		return executeAction("IBM.EssStorageFacility", sf.getID(), 
				conv, "manualPowerOff", conv.toPowerOffAction());
	}

	/**
	 * Implementation of the requestPowerControlMode operation in the 
	 * NIDomainService interface. Requests the given power control mode for
	 * a Storage Facility.
	 * 
	 * @param ssidOrId NIStorageFacilityID of the Storage Facility

	 * @param mode NISFPowerControlMode power Power control mode

	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */ 	
	public NIConfigResult requestPowerControlMode(NIStorageFacilityID ssidOrId,
			NISFPowerControlMode mode) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIStorageFacilityConverter conv = new NIStorageFacilityConverter();
		return executeAction("IBM.EssStorageFacility", ssidOrId, conv, "requestPowerControlMode", 
				conv.toRequestPowerControlAction(mode));
	}

	/**
	 * Implementation of the forceOffline operation in the NIDomainService 
	 * interface. Forces offline a Storage Facility.
	 * 
	 * @param sf NIStorageFacility object to be forced offline.
	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigResult forceOffline(NIStorageFacility sf) throws 
	NIServerException {
		throw new NIUnsupportedException("Command not yet supported.");
	}


	/**
	 * Implementation of the getESSs operation in the NIDomainService interface.
	 * All ESSs currently configured are retrieved.
	 * 
	 * @return NIConfigQueryResult which contains the result of the request.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getESSs() throws NIServerException{
		return executeQuery("IBM.EssStorageFacilityImage", null, 
				new NIESSConverter(), NIMcSessionManager.remoteSession);
	}

	/**
	 * Implementation of the getESSs operation in the NIDomainService
	 * interface. 
	 * 
	 * @param ids NIESSID[] containing the IDs.
	 * 
	 * @return NIConfigQueryResult which contains the result of the request.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getESSs(final NIESSID ids[]) throws
	NIServerException{
		return executeQuery("IBM.EssStorageFacilityImage", 
				this.createIdQueryString(ids, new NIESSConverter()), 
				new NIESSConverter(), NIMcSessionManager.remoteSession);
	}

	/**
	 * Implementation of the getESSs operation in the NIDomainService
	 * interface. Returns the ESSs belonging to the Storage Facility specified.
	 * 
	 * @param sfId NIStorageFacilityID ID of the Storage Facility containing the
	 * ESS.
	 * 
	 * @return NIConfigQueryResult which contains the result of the request.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getESSs(NIStorageFacilityID sfId) throws
	NIServerException{
		return executeQuery("IBM.EssStorageFacilityImage", 
				new NIESSConverter().toSelectStringWithSF(sfId),
				new NIESSConverter(), NIMcSessionManager.remoteSession);
	}

	/**
	 * Implementation of the modifyESS operation in the NIDomainService
	 * interface. Modifies the specified NIESS resource and, if requested,
	 * updates the smart tier settings.
	 * 
	 * @param ess NIESS configuration object, identified by ID, and/or SSID
	 * that will be modified on the configuration domain. 
	 * 
	 * @return NIConfigResult result for the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigResult modifyESS(NIESS ess) throws NIServerException{
	    NIESSConverter converter = new NIESSConverter();
	    
        // The smart tier updates below run only if the base modify succeeds. Each step overwrites
        // result, so the caller sees the first failure or the last success.
        NIConfigResult result = executeModify("IBM.EssStorageFacilityImage", ess, 
                converter,NIMcSessionManager.remoteSession);

	    if (result.isSuccessful()) {

	        // update the smart tier enablement
	        if (((NIESSImpl)ess).getSetMethods().contains("setSmartTierEnabled")) {
	            result = executeAction("IBM.EssStorageFacilityImage", ess.getID(), converter,
	                "updateRsControls", converter.toSetSmartTierEnablement(
	                        ess.isSmartTierEnabled()),NIMcSessionManager.remoteSession);
	        }
	    }
	    
        // This runs only if the base modify and any enablement action succeeded, so monitoring is
        // never changed after an earlier failure.
        if (result.isSuccessful()) {

            // update the smart tier monitoring enablement
            if (((NIESSImpl)ess).getSetMethods().contains("setSmartTierMonitoringEnabled")) {
               result = executeAction("IBM.EssStorageFacilityImage", ess.getID(), converter,
                   "updateRsControls", converter.toSetSmartTierMonitoringEnablement(
                           ess.isSmartTierMonitoringEnabled()),NIMcSessionManager.remoteSession);
            }
        }    
	    
	    return result;
	}

	/**
	 * Implementation of the forceOffline operation in the NIDomainService 
	 * interface. Forces offline a Storage Facility Image (ESS).
	 * 
	 * @param ess NIStorageFacility 
	 * object to be forced offline.
	 * 
	 * @return NIConfigResult object containing the result of the operation.
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigResult forceOffline(NIESSID ess) 
	throws NIServerException {
		throw new NIUnsupportedException("Command not yet supported.");
	}

	

	/**
	 * Retrieves a single Storage Facility by forwarding its ID to
	 * getStorageFacilities.
	 * 
	 * @param sfID NIStorageFacilityID ID of the Storage Facility.
	 * 
	 * @return getStorageFacilities
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getStorageFacility(NIStorageFacilityID sfID)
	throws NIServerException
	{
		return getStorageFacilities(new NIStorageFacilityID[]{sfID});
	}
	
	/**
	 * Overrides parent class in order to satisfy the interface NIDomainService
	 * This method ignores the parameter and forwards to getStoragePlex()
	 * 
	 * @return getStoragePlex
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getStoragePlex(NIESSID essID)
	throws NIServerException
	{
		return getStoragePlex();
	}
	
	/**
	 * Overrides parent class in order to satisfy the interface NIDomainService
	 * This method retrieves all the ESS ids simply calling getESSs()
	 * 
	 * @return NIConfigQueryResult NIConfigQueryResult containing list of all
	 * the ESS ids. 
	 * 
	 * @throws NIServerException thrown in case of error connecting to server
	 */
	public NIConfigQueryResult getAllESS()
	throws NIServerException
	{
		NIConfigQueryResult qresult = getESSs();

		// A failed query is passed through unchanged. On success, the resources are reduced to
		// their IDs only.
		if( qresult.getCode() != 0 )
			return qresult;
		
		List resourceList = qresult.getResourceList();
		ArrayList idList = new ArrayList();
		
		for( Iterator tmpIt = resourceList.iterator(); tmpIt.hasNext(); ) {
			NIESS tmpResource = (NIESS)tmpIt.next();
			idList.add(tmpResource.getID());
		}
		
		qresult = new NIConfigQueryResultImpl(idList, true, 0L);

		return qresult;
	}


	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NIDomainService#getCalendar(com.ibm.storage.ess.ni.identifiers.NIESSID)
	 */
	public NICalendarResult getCalendar(NIESSID ess)
	throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException(
				"Command not supported on 2105 or 2107.");
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NIDomainService#setCalendar(com.ibm.storage.ess.ni.identifiers.NIESSID, java.util.Calendar)
	 */
	public NICalendarResult setCalendar(NIESSID ess, Calendar calendar)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException(
				"Command not supported on 2105 or 2107.");
	}

	/**
	 * Reads the management level either from the lic file or from the
	 * output of the HMC version script. Returns a dummy version 0.0.0.0
	 * if the version cannot be determined.
	 */
	public NIVersion getManagementLevel() throws NIServerException {
		BufferedReader sread = null;
		Process licProgram = null;

		String versionString = null;
		
		NIVersion result = null;
		
         boolean isWSVersion = false ;
         // Agent types 1 and 10 read the version from a file. All other types run the HMC version
         // script.
         if(((NIAgentProperties.getAgentType() == 1) || ( NIAgentProperties.getAgentType() == 10 )))
         	isWSVersion = true ;
         
		try{
                 if(isWSVersion) {
                    String  currentfs = System.getProperty("file.separator") ;
                    // The file path can be overridden by the system property. The default is a
                    // path relative to the working directory, with elements joined by the platform
                    // separator.
                    String filename = System.getProperty(LIC_VERSION_FILE,".."+currentfs+"etc"+currentfs+"SEA.README");

    		        sread = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));

                    // find the version string in the file
    		        while(true){
                        String line = sread.readLine();

                        if (line == null)
                        {
                           /*
                            * End of file. This means we did not find the LIC_VERSION_ID in the file...
                            * This is not a big thing, just a dummy LIC versionString.
                           */
                            logger.error("LIC EC IDENTIFICATION NUMBER was not found in the lic file.");
                          
                            result = new NIVersionImpl(new int[]{0,0,0,0});
                            return result; 
                        }
                        
                        // The version is whatever follows the first line containing the ID marker,
                        // trimmed. Reading stops at the first match.
                        int idStart = line.indexOf(LIC_VERSION_ID);
                        if(idStart == -1){
                            continue;
                        }
                        
                        // get the ID number String from the line
                        versionString = line.substring(idStart + LIC_VERSION_ID.length()).trim();
                        break; //found it so we are done.
                    }
                 } 
                 else
                 {
                     licProgram = Runtime.getRuntime().exec(LIC_VERSION_SCRIPT);
    		        sread = new BufferedReader(new InputStreamReader(licProgram.getInputStream()));
                     String line = sread.readLine();
    		        while (line != null)
                     {
                        // From the script output, the last non-blank line is kept as the version
                        // string.
                        if(!line.trim().equals(""))
                            versionString = line;
                         
                         line = sread.readLine();
                        }
		    	 }
                 
               	// if successful - create string to return.
                if(versionString == null){
                    
                    logger.error("LIC EC IDENTIFICATION NUMBER was not found in the lic file.");
                    result = new NIVersionImpl(new int[]{0,0,0,0});
                    return result;
                }
                
			String[] vStrings = versionString.split("\\.");  
	        int version[] = new int[vStrings.length];
	        for(int i=0; i<vStrings.length; i++)
	        	version[i] = Integer.parseInt(vStrings[i]);
	        		
		    result = new NIVersionImpl(version);
			
			
		} catch (Exception e){
			logger.error("Returing dummy version, exception was caught while retrieving version:");
            logger.throwable(e);
            //return a dummy LIC versionString if we couldn't find it.
            result = new NIVersionImpl(new int[]{0,0,0,0});
		} finally{
            if(sread != null){
                try{
                    sread.close();
                } catch (IOException e) {
                    logger.throwable(e);
                }
            }
            // All three process streams are closed so the child process does not hold pipe
            // handles.
            if(licProgram != null){
                try{
                    licProgram.getInputStream().close();
                    licProgram.getOutputStream().close();
                    licProgram.getErrorStream().close();
                } catch (IOException e) {
                    logger.throwable(e);
                }
            }
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NIDomainService#getHarvestProgress
     * (com.ibm.storage.ess.ni.identifiers.NIESSID)
	 */
	public NIHarvestProgressResult getHarvestProgress(NIESSID ess)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException(
				"Command not supported on 2105 or 2107.");
	}

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NIDomainService#initiateRemoteSupportVPN(int)
     */
    public NIVPNResult initiateRemoteSupportVPN(int requestID)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        return this.issueVPNCommand(VPN_CONNECTION_EXE);
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NIDomainService#terminateRemoteSupportVPN(int)
     */
    public NIVPNResult terminateRemoteSupportVPN(int requestID)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        return this.issueVPNCommand(VPN_CONNECTION_DISCONNECT);
    }

    /**
     * Runs the VPN query script and reports the VPN as active if its output
     * contains the active key.
     */
    public NIVPNQueryResult queryRemoteSupportVPN(int requestID)
                throws NIUnavailableServerException, NIServerException,
                NIUnsupportedException, NIUnauthorizedServerException {
        // Query is successful by default, and we assume that it's status is 
        // offline.
        NIVPNQueryResultImpl vqr =  new NIVPNQueryResultImpl(
                true, 0, false, requestID);
        
        Process rsProcess = null;;
        BufferedReader commErrorRead = null;
        
        try{
            rsProcess = Runtime.getRuntime().exec(VPN_QUERY);
            // get output
            commErrorRead = new BufferedReader(
                new InputStreamReader(rsProcess.getInputStream()));
            
            // look for the active key in the output
            String line = "";
            // A line counts as active if the key appears anywhere in it. If the key is never
            // found, the default result stays: successful and inactive.
            while( (line = commErrorRead.readLine()) != null){
                if ((line.trim().indexOf(VPN_QUERY_KEY)) != -1)
                { 
                    logger.debug_general("vpn is currently active");
                    
                    vqr =  new NIVPNQueryResultImpl(
                            true, 0, true, requestID);
                    
                    break;
                }
            } 
            
        } catch (IOException e) {
            logger.throwable(e);
            vqr = new NIVPNQueryResultImpl(false, -1099688695, 
	                false, requestID);
        } finally {
            if(commErrorRead != null){
                try{
                    commErrorRead.close();
                } catch (IOException e) {
                    logger.throwable(e);
                }
            }
            if (rsProcess != null){
                try{
                    rsProcess.getInputStream().close();
                    rsProcess.getOutputStream().close();
                    rsProcess.getErrorStream().close();
                } catch (IOException e) {
                    logger.throwable(e);
                }
            }
        }        
        
        return vqr;
    }
    
    /**
     * Invoke the scripts for initialization/termination of Remote Support VPN.
     * Read the results and construct the return result object.
     * 
     * @param vpnCommand String the script to be executed
     *  
     * @return NIVPNResult the Remote Service VPN Status
     */
    private NIVPNResult issueVPNCommand(String vpnCommand) {
        logger.debug_general("vpnCommand = " + vpnCommand);
        String vpnResLine = null;
        String vpnResWord = null;
        int rc = -99;
        Process vpnProcess = null;
        BufferedReader commErrorRead = null;
        NIVPNResultImpl vr = null;

        try { 
            vpnProcess = Runtime.getRuntime().exec(vpnCommand);
            commErrorRead = new BufferedReader(new InputStreamReader(
                        vpnProcess.getInputStream()));
            // Only the first output line is read, and it must be a bare integer return code. A
            // non-numeric line throws, and the catch below turns it into a failure result.
            vpnResLine = commErrorRead.readLine();
            
            if (vpnResLine == null) {
                logger.error("Returning dummy VPNResult, readLine returned " +
                        "null on output from vpnCommand");

                vr = new NIVPNResultImpl(false, -1099688695, 
                        vpnCommand);
                return vr;
            }
            vpnResWord = vpnResLine.trim();
            rc = Integer.parseInt(vpnResWord);
                      
            // analyze the return code and construct return result
            //  0: DISCONNECT SUCCESSED. RAS rc= 0 
            //  1: VPN CONNECTION VIA MODEM SUCCESSED. RAS rc= 1
            //  2: VPN CONNECTION VIA NETWORK SUCCESSED. RAS rc= 2
            // -1: VPN CONNECTION FAILED. HMC NOT CONFIGURED AS CALL HOME SERVER. 
            //     RAS rc= -1 
            // -2: VPN CONNECTION FAILED. HMC OUTBOUND CONNECTIVITY NOT 
            //     CONFIGURED PROPERLY. RAS rc= -2
            // -3: VPN CONNECTION FAILED. HMC CANNOT MAKE SECURE CONNECTION. 
            //     RAS rc= -3
            // -11: VPN CONNECTION FAILED. INVALID PANEL SETTINGS. RAS rc= -11
            // -12: VPN CONNECTION FAILED. TUNNEL ALREADY EXISTS. RAS rc= -12 
            // -13: VPN CONNECTION FAILED. TUNNEL BEING ESTABLISHED. RAS rc= -13
            // -14: DISCONNECT FAILED. RAS rc= -14
            // -15: DISCONNECT FAILED, ALREADY DISCONNECTED. RAS rc= -15
            switch(rc) {
                case 0:  // success, connection terminated
                    logger.debug_general(
                        "VPN DISCONNECT SUCCESSED. RAS rc= " + rc);
                    // The first argument is false in every branch, including the success codes 0,
                    // 1 and 2. Success or failure is carried by the code passed after it.
                    vr = new NIVPNResultImpl(false, 0, vpnCommand);
                    break;
                    
                case 1:  // success, connected over modem
                    logger.debug_general(
                        "VPN CONNECTION VIA MODEM SUCCESSED. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 1, vpnCommand);
                    break;
                    
                case 2:  // success, connected via a network
                    logger.debug_general(
                        "VPN CONNECTION VIA NETWORK SUCCESSED. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 2, vpnCommand);
                    break;
                    
                case -1:  // HMC not configed as a call home server 
                    logger.error("VPN CONNECTION FAILED. HMC NOT CONFIGURED" +
                            " AS CALL HOME SERVER. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688703, 
                            vpnCommand);
                    break;
                    
                case -2:  // Outbound connection is not set up correctly
                    logger.error("VPN CONNECTION FAILED. HMC OUTBOUND " +
                            "CONNECTIVITY NOT CONFIGURED PROPERLY. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688702, 
                            vpnCommand);
                    break;
                    
                case -3:  // HMC cannot make a secure connection
                    logger.error("VPN CONNECTION FAILED. HMC CANNOT MAKE " +
                            "SECURE CONNECTION. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688701, 
                            vpnCommand);
                    break;
                    
                case -11:  // Invalid panel settings.
                    logger.error("VPN CONNECTION FAILED. INVALID PANEL " +
                            "SETTINGS. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688687, 
                            vpnCommand);
                    break;
                    
                case -12:  // VPN already connected
                    logger.error("VPN CONNECTION FAILED. TUNNEL ALREADY EXISTS. " +
                            "RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688686, 
                            vpnCommand);
                    break;
                    
                case -13:  // VPN connection is being established
                    logger.error("VPN CONNECTION FAILED. TUNNEL BEING " + 
                            "ESTABLISHED. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688685, 
                            vpnCommand);
                    break;
                    
                case -14:  // Disconnection attempt failed
                    logger.error("DISCONNECT FAILED. RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688684, 
                            vpnCommand);
                    break;
                    
                case -15:  // VPN already disconnected
                    logger.error("DISCONNECT FAILED, ALREADY DISCONNECTED. " +
                            "RAS rc= " + rc);
                    vr = new NIVPNResultImpl(false, 
                            -1099688683, 
                            vpnCommand);
                    break;
                    
                default:  // Unknown error
                    logger.error("VPN CONNECTION FAILED DUE TO " + 
                            "INTERNAL ERROR. rc= 0x" +
                        Integer.toHexString(-1099694074));
                    logger.error("********** RAS rc= " + rc + "**************** ");
                    
                    vr = new NIVPNResultImpl(false, 
                            -1099694074, vpnCommand);
                    break;
            }        
        } catch (Exception e) {
            logger.error("Returning dummy VPNResult, exception was caught" +
                    " while executing the script");
            logger.throwable(e);
            // return a dummy result
            vr = new NIVPNResultImpl(false, -1099688695, vpnCommand);
        } finally {
            if(commErrorRead != null){
                try{
                    commErrorRead.close();
                } catch (IOException e) {
                    logger.throwable(e);
                }
            }
            if (vpnProcess != null){
                try{
                    vpnProcess.getInputStream().close();
                    vpnProcess.getOutputStream().close();
                    vpnProcess.getErrorStream().close();
                } catch (IOException e) {
                    logger.throwable(e);
                }
            }
        }
        return vr;
    } 
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NIDomainService#getHMCsAddress()
     */
    public InetAddress[] getHMCsAddress() throws NIUnsupportedException {
        throw new NIUnsupportedException("Command not yet supported.");
    }
    
    /**
     * Get user name of the plex.
     */
    public NIStoragePlexUserNameResult getStoragePlexName() throws
            NIServerException {
        
        NIConfigQueryResult qr = executeQuery("IBM.EssStoragePlex", null,
                new String[] {"storagePlexUserName"}, null,
                null,new NIStoragePlexConverter(), 
                NIMcSessionManager.localSession, true, true);
        
        if( qr.isSuccessful() == false){
            return new NIStoragePlexUserNameResultImpl(false, qr.getCode(), null);
        }
        
        NIStoragePlex storagePlex = (NIStoragePlex)qr.getResourceList().get(0);
        
        NIStoragePlexUserNameResultImpl pr = new NIStoragePlexUserNameResultImpl(true,
                0L,storagePlex.getUserName());
        
        return pr;
    }
    
    public NIConfigResult createEkmServer(NIEKMServer ekmServer)
    	throws NIUnavailableServerException, NIServerException,
    	NIUnsupportedException, NIUnauthorizedServerException {
		// First detect duplication
    	NIConfigQueryResult qr = this.getEkmServers(1);
		if( qr.isSuccessful() ) {
			try{
				List serList = qr.getResourceList();
	    		Map serMap = new HashMap();
				for( Iterator serIt = serList.iterator(); serIt.hasNext(); ) {
	        		NIEKMServer svrtmp = (NIEKMServer)serIt.next();
            		// The first check is a case-insensitive text match on the IP. The second
            		// check, below, compares resolved addresses, so a host name and a literal IP
            		// that refer to the same machine are also caught.
            		if(ekmServer.getIP().equalsIgnoreCase(svrtmp.getIP())){
	        			logger.error(new StringBuffer().append("It's a " +
	    						"duplicated key server with already " +
	    						"configured server ").append(
	    						svrtmp.getID()).toString() );

			    		NIConfigResultImpl result = new NIConfigResultImpl(
			    				ekmServer.getID(), false,
			    				-1099632615L);
				    	return result;
	            	}
	            	// Existing entries whose address cannot be resolved are skipped in the
	            	// resolved comparison but were still compared as text above.
	            	try{
	            		serMap.put(InetAddress.getByName(svrtmp.getIP()), svrtmp);
		    		} catch(UnknownHostException uhe) {
		    			logger.warning(new StringBuffer().append("Unknown " +
	    				"host: ").append(svrtmp.getIP()).toString());
		    		}
	    		}
	            InetAddress ins = InetAddress.getByName(ekmServer.getIP());
	            if( serMap.containsKey(ins) ) {
	            	NIEKMServer svrtmp = (NIEKMServer)serMap.get( ins );
	    			logger.error(new StringBuffer().append("It's a " +
					"duplicated key server with already " +
					"configured server ").append(
					svrtmp.getID()).toString() );
		    		NIConfigResultImpl result = new NIConfigResultImpl(
		    				ekmServer.getID(), false,
		    				-1099632615L);
			    	return result;
	            }
			} catch(UnknownHostException e) {
				logger.warning(new StringBuffer().append("Unknown " +
				"host being added: ").append(ekmServer).toString());
			}
        }

        // create EKMServer on CIM Object manager
		NIEKMServerConverter conv = new NIEKMServerConverter();
		NIConfigResult configResult = this.executeAction(
        	"IBM.EssStoragePlex", ekmServer.getID(), conv, 
        	"configureEKMPort", conv.toConfigureEkmPortAction(ekmServer));

		// change the last successful access date
		if( configResult.isSuccessful() ) {
			// Setting the access date is best effort. Any failure is logged and does not change
			// the creation result that is returned.
			try{
				NIConfigQueryResult qrTmp = this.getEkmServers(
				 new NIEKMServerID[]{(NIEKMServerID)ekmServer.getID()});
				if( qrTmp.isSuccessful() ) {
					NIEKMServerImpl tmpSvr = (NIEKMServerImpl)
									qrTmp.getResourceList().get(0);
					tmpSvr.setLastSuccessfulAccessDate(Calendar.getInstance());
					this.modifyEkmServer( tmpSvr );
				}
			} catch(Exception e) {				
				logger.error("Failed when trying to change the " +
					"last access date during EKM creation");
	            logger.throwable(e);
			}
			// The heartbeat ping is forced after every successful creation, even if updating the
			// access date failed.
			NIEKMHeartbeatThread.getNIEKMHeartbeatThread().forcePing(true);
		}				
		return configResult;
    }
    
    public NIConfigQueryResult getEkmServers()
	throws NIUnavailableServerException, NIServerException,
	NIUnsupportedException, NIUnauthorizedServerException {
        return this.getEkmServers(1);
    }

    public NIConfigQueryResult getEkmServers(NIEKMServerID[] serverIds)
	throws NIUnavailableServerException, NIServerException,
	NIUnsupportedException, NIUnauthorizedServerException {
		NIEKMServerConverter conv = new NIEKMServerConverter();
    	NIConfigQueryResult result= this.executeEkmQuery(
    		"IBM.EssStoragePlex", null, 
    		new String[]{
			"EKM_Port_ID",
			"EKM_IP_Address",
			"EKM_Port_Status",
			"EKM_Port_Number",
			"EKM_Port_Condition",
			"EKM_Path_Status",
			"EKM_Last_Successful_Access"},
    		conv, NIMcSessionManager.localSession);
		if( result.isSuccessful() ) {
       		TreeMap sortedMap = new TreeMap();

       		for(int i=0; i<result.getResourceList().size(); i++) {
       			NIEKMServer svr = (NIEKMServer) 
       					result.getResourceList().get( i );
       			// Resources are indexed by ID so the requested IDs can be looked up. IDs with no
       			// match are silently dropped, and the result keeps the order of serverIds. A null
       			// serverIds throws at the length access below.
       			sortedMap.put(svr.getID(), svr);
       		}
       		
       		List serList = new ArrayList(serverIds.length);
       		for(int i=0; i<serverIds.length; i++){
       			NIEKMServer svr = (NIEKMServer)sortedMap.get(serverIds[i]);
       			if( svr != null ) {
       				serList.add( svr );
       			}
       		}
       		
       		result = new NIConfigQueryResultImpl( serList, 
       				result.isSuccessful(), result.getCode());
		}
    	return result;
    }
    
    public NIConfigResult modifyEkmServer(NIEKMServer server)
	throws NIUnavailableServerException, NIServerException,
	NIUnsupportedException, NIUnauthorizedServerException {
		NIEKMServerConverter conv = new NIEKMServerConverter();
    	NIConfigResult result = null;
		List setList = ((NIResourceImpl)server).getSetMethods();
		// remainNum counts the setters not handled by the two specialised actions. The generic
		// port modify runs only if such setters remain, or if neither specialised action ran.
		int remainNum = setList.size();
    	if( setList.contains( "setPathSummaryStatus" ) ) {
    		remainNum--;
    		result = this.executeAction(
    		"IBM.EssStoragePlex", server.getID(), conv,
    		"configureEKMPort", conv.toModifyEkmPathStatusAction(server));
    	}
    	if( setList.contains( "setLastSuccessfulAccessDate" ) ) {
    		remainNum--;
    		// If both specialised setters are present, result holds only this second outcome, and
    		// a failure of the path status action is hidden.
    		result = this.executeAction(
    		"IBM.EssStoragePlex", server.getID(), conv,
    		"setLastSuccessfulAccess", 
    		conv.toModifyEkmLastAccessAction(server));
    	}
    	
    	// The generic modify is skipped when an earlier action failed, even if other setters still
    	// remain.
    	if( result == null ||
    			(result.isSuccessful() && remainNum > 0 ) ) {    		
	    	result = this.executeAction(
			"IBM.EssStoragePlex", 
			server.getID(), conv, 
			"configureEKMPort", 
			conv.toModifyEkmPortAction(server));    	

	    	if( result.isSuccessful() ) {
				// we have changed specific values of NIEKMServer 
		    	if( server.getCondition() == 2 ) {
	    			NIEKMHeartbeatThread.getNIEKMHeartbeatThread().forcePing(true);
	    		}	    		
	    	}
    	}
    	return result;
    }
    
    public NIConfigResult deleteEkmServer(NIEKMServerID serverId)
	throws NIUnavailableServerException, NIServerException,
	NIUnsupportedException, NIUnauthorizedServerException {
		NIEKMServerConverter conv = new NIEKMServerConverter();
    	NIConfigResult result = this.executeAction(
		"IBM.EssStoragePlex", serverId, conv, 
		"configureEKMPort", conv.toDeconfigureEkmPortAction(serverId));
		if( result.isSuccessful() ) {
			// trigger the heartbeat thread to ping again!!!
			NIEKMHeartbeatThread.getNIEKMHeartbeatThread().forcePing(true);
		}
    	return result;
    }

    /**
     * Queries the EKM servers and keeps only those whose port status
     * equals the given status.
     * @param status port status to filter on
     * @return the list of NIEKMServer objects
     */
    private NIConfigQueryResult getEkmServers(int status) 
    	throws NIUnavailableServerException, NIServerException,
    	NIUnsupportedException, NIUnauthorizedServerException {
		NIEKMServerConverter conv = new NIEKMServerConverter();
    	NIConfigQueryResult result= this.executeEkmQuery(
    		"IBM.EssStoragePlex", null, 
    		new String[]{
			"EKM_Port_ID",
			"EKM_IP_Address",
			"EKM_Port_Status",
			"EKM_Port_Number",
			"EKM_Port_Condition",
			"EKM_Path_Status",
			"EKM_Last_Successful_Access"},
    		conv, NIMcSessionManager.localSession);
		if( result.isSuccessful() ) {
    		List servers = new ArrayList(result.getResourceList().size());
			for(int i=0; i<result.getResourceList().size(); i++){
				NIEKMServer svr = (NIEKMServer) result.getResourceList().get( i );
				// Only servers whose port status equals the requested status are kept. A failed
				// query is returned unchanged.
				if( svr.getPortStatus() == status ) servers.add( svr );
			}
			result = new NIConfigQueryResultImpl( servers, 
					result.isSuccessful(), result.getCode());
		}
    	return result;
    }

    
}
