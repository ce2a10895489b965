/*
 * Runs a background thread that checks each active EKM server on a fixed cycle and keeps its path
 * summary status current. Each cycle queries the EKM list through the domain service agent and
 * updates a registry of ports keyed by port number. It tests reachability by opening and closing a
 * socket, then records the status, last success date, SNMP trap 222 and SRCs. In dual HMC mode it
 * also sends a heartbeat object to the peer HMC over a message router channel, and an inner
 * listener thread records when the peer's heartbeats arrive. If none arrives for more than six
 * minutes, the paths on the peer's side are marked bad. MessageBuilder and its nested blocks build
 * and check a signed binary health-check message that uses SHA-256 digests; setDomainServiceAgent
 * must be called before start().
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.eventManager.snmp.NISNMPManager;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap222;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterOutputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterReturnStatus;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Singleton thread obtained through getNIEKMHeartbeatThread; the HMC role and the dual-HMC flag
 * are fixed when that first call constructs it.
 */
public class NIEKMHeartbeatThread extends Thread
{
    // =========================================================================
    // CLASS VARIABLES
    // =========================================================================
    private static final Logger logger =
        NILoggerFactory.getLogger(NIEKMHeartbeatThread.class);

    /**
     * Created lazily by the first getNIEKMHeartbeatThread call, and every later call returns this
     * same object.
     */
    private static NIEKMHeartbeatThread ekmHeartbeatThread = null;
    /**
     * Pause between cycles: 5 * 60 * 1000 = 300,000 ms.
     */
    private static final int SLEEP_TIME = 5 * 60 * 1000; // 5 min
    
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; checkAndLogLongOutageSRC compares the time since the
     * last successful access against this value.
     */
    private static final int MAX_DOWN_TIME_BEFORE_SRC =  4 * 60 * 60 * 1000; // 4 hrs, 
    
    /**
     * Serves three purposes: the key for this thread's socket in the shared socket manager, the
     * name in the local router address, and the value the constructor and run() compare with
     * "HMC1" and "HMC2".
     */
    private static final String SOCKET_KEY = NIMessageRouterMetaData.getEssServerName(); // HMC1 or HMC2
    /**
     * True only when SOCKET_KEY is exactly "HMC1"; the status logic treats any other name as HMC2.
     */
    private boolean isHMC1 = false;
    /**
     * 300,000 + 60,000 = 360,000 ms, so the peer gets one full sleep period plus a minute of slack
     * before it is treated as down.
     */
    private static final long MAX_TIME_MISS_HEARTBEAT = SLEEP_TIME + 60000; // SLEEP_TIME + 1 min

    // =========================================================================
    // INSTANCE VARIABLES
    // =========================================================================
    private boolean running = false;
    /**
     * True only while run() is inside its sleep; forcePing interrupts the thread only in that
     * window, so a force request that arrives during a ping cycle does not interrupt that cycle.
     */
    private boolean sleeping = false;
    /**
     * Shared socket manager; this thread's sockets are looked up under SOCKET_KEY.
     */
    private NIEKMSocketManager socketManager = NIEKMSocketManager.getEKMSocketManager();
    /**
     * Started by run() only in dual HMC mode and only when an input stream was obtained;
     * shutdown() stops it when it exists.
     */
    private NIHMCListenThread hmcListenThread;
     
    /**
     * NIHMCListenThread.disconnect reads this field before it destroys the channel.
     */
    NIMessageRouter messageRouterInterface;
    /**
     * Built in run() with router server type 12 and this HMC's own name.
     */
    private NIMessageRouterAddress localAddress;
    /**
     * Address of the other HMC; run() chooses "HMC1" when this HMC is "HMC2", and "HMC2"
     * otherwise.
     */
    private NIMessageRouterAddress desAddress;
    
    /**
     * Read only by the listen thread; stays null if the channel could not be created.
     */
    private NIMessageRouterInputStream mris = null;
    /**
     * Used to send heartbeats to the peer; while it is null, run() and forcePing skip the send.
     */
    private NIMessageRouterOutputStream mros = null;
    private NIMessageRouterChannel mrChannel;
    
    /**
     * Written by the listen thread on each good heartbeat and read by the run loop; run() first
     * sets it to the start time in dual mode, so the first missed-heartbeat check measures from
     * startup.
     */
    private long lastHeartBeatReceived;

    // added for ekm ping
    private NIDomainServiceAgent myDsa;
    /**
     * Big-endian bytes of the box WWNN, filled by populate() and fed into every header the message
     * builder creates.
     */
    private byte[] wwnn;
    private String strDriveSN;

    /**
     * Built once by getMessageBuilder from wwnn and strDriveSN, so later changes to those fields
     * do not reach it.
     */
    protected MessageBuilder msgBuilder;
    
    // mapping of port --> NIEKMPort
    protected TreeMap ekmPorts; 

    // local cache of all current EKM servers -- used to detect changes/removals
    protected TreeMap ekmServers;
    
    // Flag to indicate single or dual hmc configuration
    protected boolean dualHMCsConfigured;
    // ========================================================================
    // CONSTRUCTORS
    // ========================================================================
    private NIEKMHeartbeatThread()
    {
        // Gives the thread a fixed name.
        super("NIEKMHeartbeatThread");
        // Decides this instance's role in the path status tables below.
        if (SOCKET_KEY.equals("HMC1")) {
            isHMC1 = true;
        }
        
        logger.debug_general("NIEKMHeartbeatThread constructed on " + (isHMC1? "HMC1" : "HMC2"));
        
        // Find out if we are running in a dual HMC configuration
        dualHMCsConfigured = NISecurityUtil.dualHMCsConfigured();
        logger.debug_general("Running on " + (dualHMCsConfigured? "dual HMC mode" : "single HMC mode"));
 
        // Both maps start empty; initEKMServerPorts fills them at the start of run(), and each
        // cycle then updates them.
        ekmPorts = new TreeMap();
        ekmServers = new TreeMap();

    }

    // ========================================================================
    // CLASS METHODS
    // ========================================================================
    public static NIEKMHeartbeatThread getNIEKMHeartbeatThread()
    {
        if (ekmHeartbeatThread == null)
        {
            ekmHeartbeatThread = new NIEKMHeartbeatThread();
        }

        return ekmHeartbeatThread;
    }

    // ========================================================================
    // INSTANCE METHODS
    // ========================================================================

    public void setDomainServiceAgent(NIDomainServiceAgent dsa)
    {
        // Must be set before the thread starts, because run() calls myDsa straight away in
        // populate() and initEKMServerPorts().
        myDsa = dsa;
    }

    /**
     * Called very first time to retrieve all known EKMs and create NIEKMPort objects. 
     */
    private void initEKMServerPorts()
    {
        NIConfigQueryResult ekmQueryResult;
        try
        {
            // Unlike the run loop, this first pass leaves inactive EKMs out of the cache entirely.
            ekmQueryResult = myDsa.getEkmServers();
            if (ekmQueryResult.isSuccessful())
            {
                // Merge changes
                Object eoList[] = ekmQueryResult.getResourceList().toArray();
                int len = eoList.length;
                for (int i = 0; i < len; i++)
                {
                    NIEKMServer ekm = (NIEKMServer)eoList[i];

                    // Ignore inactive ekms (condition 1)
                    if (ekm.getCondition() == 1)
                        continue;

                    // Update local cache
                    ekmServers.put(ekm.getID(), ekm);
                    
                    // Create NIEKMPort object and/or attach this EKM to it
                    openEKMPortFor(ekm);
                }                    
            }
            else
                logger.error("Failed getting EKM list from RAS");
        }
        catch (NIServerException nee)
        {
            // On failure both maps stay empty; the first successful query in the loop opens the
            // ports and builds the cache.
            logger.error("Could not obtain EKM list from RAS!");
            logger.throwable(nee);
        }
    }
    
    /**
     * Create a NIEKMPort object as needed and link it with this EKM.
     * 
     * @param ekm
     */
    private void openEKMPortFor(NIEKMServer ekm)
    {
        // The port number is the map key, so EKMs that listen on the same port share one
        // NIEKMPort, each attached by its EKM number.
        Integer key = new Integer(ekm.getPort());
        NIEKMPort ekmPort;
        
        if (ekmPorts.containsKey(key))
        {
            ekmPort = (NIEKMPort)ekmPorts.get(key);
        }
        else // Create new NIEKMPort object
        {
            ekmPort = new NIEKMPort(ekm.getPort());
            ekmPorts.put(key, ekmPort);
        }
        
        // Link this EKM to it.
        ekmPort.attachEKMServer(((NIEKMServerID)ekm.getID()).getEKMNumber());
        
        logger.debug_general("Updated EKM Port " + ekmPort);
    }
    
    /**
     * Reverses openEKMPortFor: it detaches this EKM's number and drops the port entry once
     * detachEKMServer returns 0. For example, with two EKMs on one port, the first close keeps the
     * entry and the second removes it. A port that is not in the map is ignored.
     */
    private void closeEKMPortFor(NIEKMServer ekm)
    {
        Integer key = new Integer(ekm.getPort());
                
        if (ekmPorts.containsKey(key))
        {
            NIEKMPort ekmPort = (NIEKMPort)ekmPorts.get(key);
            
            int cnt = ekmPort.detachEKMServer(((NIEKMServerID)ekm.getID()).getEKMNumber());
            logger.debug_general("Updated EKM Port " + ekmPort);
            
            if (cnt == 0)
            {
                logger.debug_general("Removing EKMPort " + key);
                ekmPorts.remove(key);
            }
        }
    }

    /**
     * Sets up the peer channel and listen thread, loads the box identity and the initial EKM list,
     * then loops: sleep, re-query, ping each active EKM, prune removed EKMs, and in dual mode
     * exchange heartbeats with the peer and check for a silent peer.
     */
    public void run()
    {
        running = true;

        // 12 is the message router server type used for the HMC to HMC channel
        localAddress = new NIMessageRouterAddress(12, SOCKET_KEY);
        
        // A local variable, so the field of the same name is not assigned here.
        NIMessageRouter messageRouterInterface = NIMessageRouterFactory.getInstanceOf();
        
        try {
            // If this fails, mrChannel stays null, both streams stay null, and every peer
            // heartbeat send and listen step is skipped.
            mrChannel = messageRouterInterface.createNIMessageRouterChannel(12);
        } catch (NIMessageRouterException ex) {
            logger.throwable(ex);
        }
        
        if (mrChannel != null) {
            mros = mrChannel.getNIMessageRouterOutputStream();
            mris = mrChannel.getNIMessageRouterInputStream();
        }
        
        String desHMC = (SOCKET_KEY.equals("HMC2"))? "HMC1" : "HMC2";
        desAddress = new NIMessageRouterAddress(12, desHMC);
        
        // If we are in a dual HMC configuration we need to setup the listening thread
        if (dualHMCsConfigured && mris != null) 
        {
            // The listen thread blocks on mris; because it is an inner class, it updates
            // lastHeartBeatReceived on this instance.
            hmcListenThread = new NIHMCListenThread();
            hmcListenThread.start();
            logger.debug_general("Dual HMC - HMC Listen thread started...");
            // set the lastHeartBeatReceived to right now
            lastHeartBeatReceived = System.currentTimeMillis();
        }

        // A failure only logs a warning; wwnn and strDriveSN stay unset, and the builder would
        // capture them in that state.
        if (!populate()) {
            logger.warning("Unable to populate properties such as WWNN and drive SN...");
        }
        
        // Initialize EKM Server Ports list
        initEKMServerPorts();
        
        // Ends when shutdown() clears running, but only after the current sleep and cycle finish,
        // because shutdown() does not interrupt the sleep.
        while (running)
        {
            // Sleep
            try
            {
                sleeping = true;
                // Sleeps SLEEP_TIME (300,000 ms) unless forcePing interrupts it.
                sleep(Long.valueOf(SLEEP_TIME).longValue());
                sleeping = false;
            }
            catch (InterruptedException ie)
            {
                // An interrupt from forcePing ends the sleep early, and the cycle below then runs
                // at once.
                sleeping = false;
                logger.debug_general("EKM HB Thread interrupted");
            }
            
            // All known EKM servers that were found in the most recent query
            TreeMap currentEKMServers = new TreeMap();
            
            // Get most recent list of EKMs
            NIConfigQueryResult ekmQueryResult = null;
            // Each cycle works on a fresh query; the results are compared with the ekmServers
            // cache from the previous cycle.
            try
            {
                // Get list of all EKMs
                ekmQueryResult = myDsa.getEkmServers();
            }
            catch (NIServerException nee)
            {
                logger.error("Could not obtain EKM list from RAS!");
                logger.throwable(nee);
                // Skipping the cycle here leaves the cache and port map as they were, and also
                // skips the peer heartbeat and the missed-heartbeat check for this round.
                continue;
            }

            // A null or failed result likewise skips pruning and all peer heartbeat handling for
            // this cycle.
            if ((ekmQueryResult != null) && ekmQueryResult.isSuccessful())
            {
                // Merge updates with existing list
                Object eoList[] = ekmQueryResult.getResourceList().toArray();
                int len = eoList.length;
                for (int i = 0; i < len; i++)
                {
                    NIEKMServer ekm = (NIEKMServer)eoList[i];

                    // Ignore inactive ekms (condition 1)
                    if (ekm.getCondition() == 1)
                    {
                        // Inactive EKMs are still put into currentEKMServers below, so an EKM that
                        // turns inactive keeps its port attachment and is never pruned.
                        logger.debug_general("EKM "+ 
                                             ((NIEKMServerID)ekm.getID()). getEKMNumber() + 
                                             " is inactive, don't ping.");
                    }
                    else
                    {                    
                        // Set up Port if necessary
                        openEKMPortFor(ekm);

                        // Ping EKM
                        pingAnEKMAndUpdatePathStatus(ekm);
                    }
                    
                    // Keep track of all EKMs still around
                    currentEKMServers.put(ekm.getID(), ekm);
                }
                
                // Detect EKM changes (config changed or delete EKM));
                Iterator iter = ekmServers.keySet().iterator();
                // Any EKM id that was cached before but is missing from this query has been
                // deleted, so its port link is released using the cached object.
                while (iter.hasNext())
                {
                    Object key = iter.next();
                    if (!currentEKMServers.containsKey(key))
                    {
                        // This EKM is no longer known -- do clean up
                        closeEKMPortFor((NIEKMServer)ekmServers.get(key));
                    }
                }
                
                // Replaces the cache only after pruning, because pruning needs the old entries to
                // find the port to close.
                ekmServers = currentEKMServers;
                
                // The heartbeat send and the silent-peer check happen only in dual HMC mode.
                if(dualHMCsConfigured)
                {
                    // Ping the other HMC (Just receiving a good return status explains to us that both
                    // HMC's are up);
                    if (mros != null) {
                    try {
                        NIEKMHeartbeat heartbeat = new NIEKMHeartbeat();
                        // The return status is only logged; the peer counts as up only through
                        // heartbeats received by the listen thread.
                        NIMessageRouterReturnStatus rs = mros.send(desAddress, heartbeat);
                        if(rs.isSuccessful())
                        {
                            logger.debug_general("Ping peer HMC was successful...");
                        }
                        else
                        {
                            logger.debug_general("Ping peer HMC failed, rc = " + rs.getStatus());
                        }
                    } catch (IOException ioe) {
                        logger.throwable(ioe);
                    }
                    }
                    long now = System.currentTimeMillis();
                    // Example: the last heartbeat arrived 400,000 ms ago, which is more than
                    // 360,000, so every EKM in this query gets the peer-down update. At 350,000 ms
                    // nothing changes.
                    if(now - this.lastHeartBeatReceived > MAX_TIME_MISS_HEARTBEAT)
                    {
                        logger.debug_general("Missed an EKM heartbeat..! " + (now - this.lastHeartBeatReceived));
                        // We did not receive a good heart beat in the Max time allowed.
                        // The peer must be down. Lets set the status of all the EKM's
                        // accordingly.
                        this.setEKMStatusBasedOnPeerDown(ekmQueryResult);
                    }
                    else
                    {
                       logger.debug_general("Have not missed an EKM heartbeat " + (now - this.lastHeartBeatReceived)); 
                    }
                }
            }
            else
            {
                logger.error("ekmqueryResult was null or failed..");
            }
        }
    }

    /**
     * Reads the box identity from the storage facility query; it returns false when the query is
     * unsuccessful or throws.
     */
    private boolean populate()
    {
        boolean success = false;
        try {
            NIConfigQueryResult essquery = myDsa.getESSs();
            if (essquery.isSuccessful())
            {       
                // Takes the first resource in the list as the current box.
                NIESS nies = (NIESS)essquery.getResourceList().get(0); // get the info about current box
                NIESSID essid = (NIESSID)nies.getID();
                
                // BigInteger.toByteArray gives minimal two's-complement big-endian bytes, so the
                // byte count depends on the value; a top byte of 0x80 or more gains a leading zero
                // byte.
                BigInteger bigInt = new BigInteger("" + essid.getWWNN()); // this is a decimal string
                wwnn = bigInt.toByteArray();

                // The serial is the type, sequence and manufacturing plant joined as text,
                // followed by a literal "0".
                strDriveSN = "" + essid.getType() + essid.getSequence() + essid.getManufacturePlant() + "0"; // 'DRIVE_SERIAL_NUMBER'
                success = true;
            }
        } catch (NIServerException ex) {
            logger.error("Unable to populate attributes because storage facilities query failed");
            logger.throwable(ex);
        }

        return success;
    }

    /**
     * Lazily creates the builder; wwnn and strDriveSN must be set before the first call, because
     * the builder keeps the values it receives here.
     */
    private MessageBuilder getMessageBuilder()
    {
        if(msgBuilder == null) {
            msgBuilder = new MessageBuilder(wwnn, strDriveSN);
        }
        return msgBuilder;
    }

    /**
     * Sends the cached health-check message over this HMC's socket and returns true only if the
     * send succeeds and the reply passes MessageBuilder.verify; an IOException gives false.
     */
    private boolean pingEKMServer()
    {
        boolean success = false;
        HexDumpEncoder encoder = new HexDumpEncoder();
        try {
            
            // Built and signed once, then reused on every call.
            byte[] msg = getMessageBuilder().getMessage();

            logger.debug_general("Heartbeat EKM server: " + encoder.encodeBuffer(msg));
            if(socketManager.getEKMSocket(SOCKET_KEY).sendMsg(msg)) {
                // Reads the reply from the same socket that sent the request.
                byte[] response = socketManager.getEKMSocket(SOCKET_KEY).receiveMsg();
                logger.debug_general("Response from EKM server: " + encoder.encodeBuffer(response));
                // The parsing and comparison are done by the builder that produced the request, so
                // the reply is checked against this box's own wwnn, serial and medium data.
                success = getMessageBuilder().verify(response);
                if(success == false) {
                    logger.warning("Unable to pass verification for received response data, .");
                }
            } else {
                logger.error("Unable to send heartbeat message to EKM server.");
            }
        }
        catch(IOException ioe) {
            logger.error("Unable to heartbeat EKM server, caugth IOException - ");
            logger.throwable(ioe);
        }
        return success;
    }

    /**
     * Trap 222 carries this HMC's name, the EKM's IP address and number, and the ping result; a
     * short SRC is added only when the ping failed.
     */
    private void sendSnmpTrapAndShortSRC(NIEKMServerImpl ekm, boolean pingSuccessful)
    {
         // Send snmp trap 222 about availability status change
         String ip = ekm.getIP();
         int ekmNo = ((NIEKMServerID)ekm.getID()).getEKMNumber();
         String hmc = (isHMC1)? "HMC1" : "HMC2";
         NISnmpTrap222 ekmPathTrap = new NISnmpTrap222(hmc, ip, pingSuccessful, ekmNo);
         NISNMPManager.getMMSNMPManager().sendNISnmpTrap(ekmPathTrap);  

         // log an SRC if the EKM could not be reached
         if (!pingSuccessful)
         {
             // Logged on every failed ping that reaches this method, not only the first one.
             NIEKMSRCGenerator src = new NIEKMSRCGenerator(ekm, NIEKMSRCGenerator.HB_MISSED_5_MIN_SRC);
             src.logSRC();             
         }
    }

    /**
     * Logs a call home SRC when the EKM has been inaccessible for longer than
     * MAX_DOWN_TIME_BEFORE_SRC.
     * 
     * The last successful access date will be updated in the setEKMStatusBasedOnPingResult()
     * method.
     * 
     * @param ekm
     */
    private void checkAndLogLongOutageSRC(NIEKMServerImpl ekm)
    {
        // No successful access recorded yet
        if (ekm.getLastSuccessfulAccessDate() == null)
            return;

        // The amount in milliseconds that we must have passed since the last successful
        // access date in order to log a src/call home.
        long duration = Calendar.getInstance().getTimeInMillis() - ekm.getLastSuccessfulAccessDate().getTimeInMillis(); 
        // Example: the last success was 4 h 1 min ago, so the duration is 14,460,000 ms, which is
        // more than 14,400,000, and the SRC is logged. Because the date only moves on success,
        // every later failing cycle logs it again.
        if ( duration > MAX_DOWN_TIME_BEFORE_SRC )
        {
            // log SRC
            logger.debug_general("EKM has been inaccessible for a long time, call home: " +  ekm);
            NIEKMSRCGenerator src = new NIEKMSRCGenerator(ekm, NIEKMSRCGenerator.HB_MISSED_4_HOURS_SRC);
            src.logSRC();
        }
    }

    /**
     * With killSleep true in dual mode, it asks the peer to force its own ping cycle; in every
     * case it wakes this thread if it is sleeping, so a cycle runs now. The listen thread calls it
     * with false, which skips the send and so avoids bouncing requests back and forth.
     */
    public void forcePing(boolean killSleep)
    {
        // Rechecks dual mode through NISecurityUtil on each call, instead of using the flag
        // captured in the constructor.
        if((NISecurityUtil.dualHMCsConfigured()) && (killSleep == true) && (mros != null))
        {
            try {
                // Ping the other HMC (Just receiving a good return status explains to us that both
                // HMC's are up);
                NIEKMHeartbeat heartbeat = new NIEKMHeartbeat();
                heartbeat.setForcePing(true);
                NIMessageRouterReturnStatus rs = mros.send(desAddress, heartbeat);
                if(rs.isSuccessful())
                {
                    logger.debug_general("Ping peer HMC for force was successful...");
                }
                else
                {
                    logger.debug_general("Ping peer HMC for force failed, rc = " + rs.getStatus());
                }
            } catch (IOException ioe) {
                logger.throwable(ioe);
            }
        }
        // The peer handles the force flag in NIHMCListenThread: it waits 10 seconds, then calls
        // forcePing(false) on its own instance.
        if(sleeping) {
            interrupt();
        }
    }

    /**
     * Opens a connection to the EKM and updates its path status with the result.
     * 
     * @param currentEKMServer
     */
    public void pingAnEKMAndUpdatePathStatus(NIEKMServer currentEKMServer)
    {
        // Reachability is tested only by whether openNewSocket returns without throwing; the
        // socket is closed at once, and no health-check message is exchanged.
        try
        {
            socketManager.openNewSocket(SOCKET_KEY, currentEKMServer.getIP(), currentEKMServer.getPort());
            socketManager.close(SOCKET_KEY);

            // will update the status to good (if needed) and set the last
            // successful access date
            setEKMStatusBasedOnPingResult(true, (NIEKMServerImpl)currentEKMServer);
        }
        catch(Exception ioe) 
        {
            // Any exception, not only an I/O one, counts as an unreachable EKM.
            logger.error("Fail to heartbeat EKM server " + currentEKMServer);
            logger.throwable(ioe);

            // set the status of the EKM accordingly, issue SRC and send trap if needed
            setEKMStatusBasedOnPingResult(false, (NIEKMServerImpl)currentEKMServer);      
        }
    }

    /**
     * The results of the EKM ping will have an affect on the saved status of the EKM
     * and will be dependent on the unique configuration of single or dual HMC and 
     * the HMC on which the ping was performed.
     * Path summary status values: 1 OK, 10 bad on HMC1, 20 bad on HMC2,
     * 30 bad on both HMCs (or on the single HMC), 40 not available.
     * @param pingSuccessful The result of the EKM ping.
     * @param currentEKMServer The EKM server that was pinged.
     */
    private void setEKMStatusBasedOnPingResult(boolean pingSuccessful, NIEKMServerImpl currentEKMServer)
    {
        // Path codes follow the table above. The branches form a state machine keyed on the
        // current code, this HMC's role, the dual-HMC flag and the ping result; codes outside 1,
        // 10, 20, 30 and 40 are left as they are.
        logger.debug_general("Before setting, pingSuccessful = " + pingSuccessful + " " + currentEKMServer);
        boolean pathUpdated = false;
        // When a healthy path fails, only this HMC's side is marked: HMC1 dual gives 10, HMC1
        // single gives 30, HMC2 gives 20. A success keeps 1.
        if(currentEKMServer.getPathSummaryStatus() == 1)
        {
            if(!pingSuccessful)
            {
                // Mark the path from this HMC as bad
                if(isHMC1) 
                {
                	// In single HMC mode there is no second path, so a failure on HMC1 goes
                	// straight to the both-bad code 30.
                	if(dualHMCsConfigured) 
                	{
                		currentEKMServer.setPathSummaryStatus(10);
                	}
                	else
                	{
                		currentEKMServer.setPathSummaryStatus(30);
                	}
                    pathUpdated = true;
                }
                else
                {
                    // The HMC2 branch does not check dualHMCsConfigured.
                    currentEKMServer.setPathSummaryStatus(20);
                    pathUpdated = true;
                }
            }
        }
        else if(currentEKMServer.getPathSummaryStatus() == 10)
        {
        	// Code 10 means HMC1's path is bad; only HMC1 can clear it, and only HMC2 failing too
        	// raises it to 30. A success on HMC2 or a failure on HMC1 leaves 10 unchanged.
        	if(pingSuccessful && isHMC1)
        	{
        		/* An adjustment/correction of previous ping result on HMC1
        		 */
        		currentEKMServer.setPathSummaryStatus(1);
        		pathUpdated = true;
        	}
        	else if(!pingSuccessful)
        	{
        		// Example: dual mode, code 10, this is HMC2 and the ping fails, so the code
        		// becomes 30, a trap and a short SRC go out, and the record is saved.
        		if(!isHMC1)
        		{
        		    currentEKMServer.setPathSummaryStatus(30);
        		    pathUpdated = true;
        		}
        	}
        }
        else if(currentEKMServer.getPathSummaryStatus() == 20)
        {
        	// Mirror of the code-10 branch: only HMC2 clears 20, and a failure on HMC1 raises it
        	// to 30.
        	if(pingSuccessful && !isHMC1)
        	{
        		currentEKMServer.setPathSummaryStatus(1);
        		pathUpdated = true;
        	}
        	else if(!pingSuccessful)
        	{
        		if(isHMC1)
        		{
        		    currentEKMServer.setPathSummaryStatus(30);
        		    pathUpdated = true;
        		}
        	}
        }
        else if(currentEKMServer.getPathSummaryStatus() == 30)
        {
        	// From 30, a success clears only this HMC's side: dual HMC1 gives 20 (HMC2 is still
        	// bad), HMC2 gives 10, and single HMC1 gives 1. A failure keeps 30.
        	if(pingSuccessful)
        	{
        		if(isHMC1) {
        		    // In single mode HMC1's path is the only one, so one success restores code 1.
        		    if(dualHMCsConfigured)
        		    {
        		        currentEKMServer.setPathSummaryStatus(20);
        		    }
        		    else
        		    {
        		        currentEKMServer.setPathSummaryStatus(1);
        		    }
        		}
        		else {
        			currentEKMServer.setPathSummaryStatus(10);
        		}
        		pathUpdated = true;
        	}
        }
        else if(currentEKMServer.getPathSummaryStatus() == 40)
        {
        	// A success from 40 moves to the same codes as a success from 30.
        	if(pingSuccessful)
        	{
        		if(isHMC1) {
        		    if(dualHMCsConfigured)
        		    {
        		        currentEKMServer.setPathSummaryStatus(20);
        		    }
        		    else
        		    {
        		        currentEKMServer.setPathSummaryStatus(1);
        		    }
                }
        		else {
        			currentEKMServer.setPathSummaryStatus(10);
        		}
        		pathUpdated = true;
        	}
        	else
        	{
        		// A failure from 40 marks only this HMC's side as bad, using the same codes a
        		// failure from 1 would.
        		if(isHMC1)
        		{
        			if(dualHMCsConfigured)
        			{
        			    currentEKMServer.setPathSummaryStatus(10);
        			}
        			else
        			{
        			    currentEKMServer.setPathSummaryStatus(30);
        			}
        		}
        		else
        		{
        			currentEKMServer.setPathSummaryStatus(20);
        		}
        		pathUpdated = true;
        	}
        }

        // The success date is set before saving, so the save below persists it and
        // checkAndLogLongOutageSRC measures later outages from it.
        if(pingSuccessful)
        {
            currentEKMServer.setLastSuccessfulAccessDate(Calendar.getInstance());
        }
        else
        {
            // log an SRC if the outage has lasted too long
            checkAndLogLongOutageSRC(currentEKMServer);     
        }
        
        // A failed ping sends the trap and short SRC even when the code did not change, so an EKM
        // that stays down reports on every cycle; a success reports only when it changed the code.
        if (pathUpdated || !pingSuccessful)
        {
            logger.warning("EKM server "+ currentEKMServer + " change to " + (pingSuccessful? "available" : "unreachable") + " status, snmp trap 222 issued!");
            
            // got some changes, issue SRC, report to trap server
            sendSnmpTrapAndShortSRC(currentEKMServer, pingSuccessful);
        }

        // We always going to update saved EKM server if the path status has changed or an EKM ping has been
        // successful
        if (pathUpdated || pingSuccessful)
        {
            try
            {
                logger.debug_general("After setting, pingSuccessful = " + pingSuccessful + " " + currentEKMServer);
                // A success is saved even when the code is unchanged, so the new last-success date
                // is kept.
                myDsa.modifyEkmServer(currentEKMServer);
            }
            catch (NIServerException nee)
            {
                logger.error("Failed to update ekm" + currentEKMServer.getID());
                logger.throwable(nee);
            }
        }
    }
    
    /**
     * Determine where to set the path that was good on the live HMC to bad or not available 
     * (known bad) according to the HMC that has gone down (when we did not receive a heart
     * beat from the peer within a certain amount of time).
     * @param ekmQueryResult
     */
    private void setEKMStatusBasedOnPeerDown(NIConfigQueryResult ekmQueryResult)
    {
        // Works on the EKM objects from this cycle's query, which were already updated by the
        // pings earlier in the cycle.
        List retVal = ekmQueryResult.getResourceList();
        int size = retVal.size();
        for(int i=0; i<size; i++)
        {
            boolean pathUpdated = false;
            NIEKMServerImpl currentEKMServer = (NIEKMServerImpl)retVal.get(i);
            // The live HMC marks the peer's side as bad: HMC1 turns 1 into 20, and HMC2 turns 1
            // into 10.
            if(currentEKMServer.getPathSummaryStatus() == 1)
            {
                if(isHMC1)
                {
                    currentEKMServer.setPathSummaryStatus(20);
                    pathUpdated = true;
                }
                else
                {
                    currentEKMServer.setPathSummaryStatus(10);
                    pathUpdated = true;
                }
            }
            else if(currentEKMServer.getPathSummaryStatus() == 10)
            {
                // Code 10 is already bad on HMC1; if HMC1 is the live one, HMC2's path is now bad
                // too, giving 30. On HMC2, 10 is left alone.
                if(isHMC1)
                {
                    currentEKMServer.setPathSummaryStatus(30);
                    pathUpdated = true;
                }
            }
            else if(currentEKMServer.getPathSummaryStatus() == 20)
            {
                // Mirror case: HMC2 as the live HMC turns 20 into 30.
                if(!isHMC1)
                {
                    currentEKMServer.setPathSummaryStatus(30);
                    pathUpdated = true;
                }
            }
            else if(currentEKMServer.getPathSummaryStatus() == 30)
            {
                //Nothing to change
            }
            else if(currentEKMServer.getPathSummaryStatus() == 40)
            {
                // From 40 only the peer's side is marked bad; this HMC's own path is left to its
                // ping result.
                if(isHMC1) 
                {
                    currentEKMServer.setPathSummaryStatus(20);
                    pathUpdated = true;
                }
                else {
                    currentEKMServer.setPathSummaryStatus(10);
                    pathUpdated = true;
                }
            }
            
            // Only changed records are saved; a failed save is logged and the EKM keeps its old
            // stored status.
            if(pathUpdated)
            {
                try
                {
                    myDsa.modifyEkmServer(currentEKMServer);
                    logger.debug_general("After setting " + currentEKMServer);
                }
                catch (NIServerException nee)
                {
                    logger.error("Failed update ekm path status for ekm " + currentEKMServer.getID());
                    logger.throwable(nee);
                }
            }
        }
    }    
    
    /**
     * Stops the heartbeat loop and the peer HMC listen thread.
     */
    public synchronized void shutdown() 
    {
        // The main loop sees this only after its current sleep and cycle; the listen thread is
        // stopped right away when it exists.
        running = false;
        if (hmcListenThread != null) {
            hmcListenThread.shutdown();
        }
    }

    

    // ========================================================================
    // INNER CLASSES
    // ========================================================================

    private class NIHMCListenThread extends Thread
    {
        /**
         * This flag is separate from the outer thread's running flag, so each thread is stopped on
         * its own.
         */
        private boolean running = false;
        
        /**
         * Reads heartbeats sent by the peer HMC.
         */
        public void run() 
        {
            running = true;
            while(running) 
            {
                try {
                    // Blocks until the peer sends an object; a router or interrupt exception is
                    // logged and the loop reads again.
                    NIEKMHeartbeat heartbeat = (NIEKMHeartbeat)mris.readObject();
                    // Only heartbeats that report success refresh the timestamp; others are
                    // dropped silently.
                    if(heartbeat.getSuccess()) 
                    {
                        long now = System.currentTimeMillis();
                        logger.debug_general("Good heart beat received.. " + now);
                        lastHeartBeatReceived = now;
                        if(heartbeat.isForcePing())
                        {
                            logger.debug_general("Peer said force a ping..");
                            // Sleep for 10 seconds
                            sleep(10000);
                            // Called with false so this HMC does not send a force request back; it
                            // only wakes the outer thread's sleep if it is sleeping.
                            forcePing(false);
                        }
                    }
                } catch (InterruptedException ex) {
                    logger.throwable(ex);
                } catch (NIMessageRouterException ex) {
                    logger.throwable(ex);
                }
            }
        }

        /**
         * Destroys the shared channel only when both the channel and the outer router field are
         * set; it returns true in every case.
         */
        public boolean disconnect() {
            if (mrChannel != null && messageRouterInterface != null) {
                messageRouterInterface.destroyNIMessageRouterChannel(mrChannel);
            }
            return true;
        }
        
        /**
         * Clears the loop flag first, then releases the channel.
         */
        public synchronized void shutdown() 
        {
            running = false;
            disconnect();        
        }
    }
    
    /**
     * Builds a signed request from the box identity, or parses received bytes into the same blocks
     * so that verify can compare them field by field. Layout: header (44), payload type and
     * length, then for requests only 2 reserved bytes, CDB length and CDB, and mode header; then
     * sub-page, then signature (4-byte tag + 32-byte SHA-256).
     */
    private class MessageBuilder 
    {
        private Header header;
        private CDB cdb;
        private ModeParamHeader mph;
        private SubPage sp;
        private PayLoad payload;
        private Signature signature;
        
        /**
         * True for a parsed response, which has no CDB or mode header and whose sub-page has no
         * tag1 or length prefix; false for a request.
         */
        private boolean status;
        private byte[] wwnn;
        private String strDriveSN;
        private byte cmd;
        private byte oem;
        /**
         * Caches the result of create(), so one build is reused for every ping.
         */
        private byte[] message;

        /**
         * Parses a message: the header sits at offset 0, and the signature starts at signed length
         * + 8. Example: a signed length of 200 puts the signature at 208, and the signed body at
         * bytes 44 to 207. A truncated buffer makes copy throw, and verify catches that.
         */
        private MessageBuilder(byte[] data, boolean isStatus) 
        {
            int cur_pos = 0;
            
            status = isStatus;
            
            // parse header block
            header = new Header(copy(data, cur_pos, 44));
            // The header is a fixed 44 bytes, so parsing after it starts at offset 44.
            cur_pos += 44;

			// parse signature block
			int sig_len = (new BigInteger(header.getSignedMessageLength())
					.add(new BigInteger("8"))).intValue();
			// The signature takes all bytes after the signed region, so its digest length is
			// whatever remains after the 4-byte tag.
			signature = new Signature(copy(data, sig_len, data.length - sig_len));
            // Offsets below are relative to this slice, which starts after the header.
            byte[] signedMsg = copy(data, cur_pos, sig_len - cur_pos);
            
            // parse paylod block
            cur_pos = 0;
            payload = new PayLoad();
            payload.setType(copy(signedMsg, cur_pos, 2));
            cur_pos += 2;
            payload.setLength(copy(signedMsg, cur_pos, 2));
            cur_pos += 2;
            
            // Request layout only: skip the 2 reserved bytes, read the 2-byte CDB length, and copy
            // the CDB with its length prefix, as CDB(byte[]) expects.
            if(!isStatus) {
                cur_pos += 2;
                BigInteger cdblen = new BigInteger(copy(signedMsg, cur_pos, 2));
                // new request, which means it is at least a 2+2+16+8 header
                cdb = new CDB(copy(signedMsg, cur_pos, cdblen.intValue()+2));
                // Moves past the length prefix and the CDB body.
                cur_pos += cdblen.intValue()+2;
                mph = new ModeParamHeader(copy(signedMsg, cur_pos, 8));
                cur_pos += 8;
            }
            
            // The rest of the signed slice is the sub-page, parsed with the same status flag.
            sp = new SubPage(copy(signedMsg, cur_pos, signedMsg.length - cur_pos), isStatus);
        }

        /**
         * Request builder: it holds only the identity values, and create() builds the blocks on
         * first use. The command byte is 0x80.
         */
        public MessageBuilder(byte[] wwnn, String strDriveSN) 
        {
            this.status = false;
            this.wwnn = wwnn;
            this.strDriveSN = strDriveSN;
            this.cmd = -128; // 0x80
            this.oem = 0; // 0
        }
        
        /**
         * With a null or unsupported encoding name it returns the platform-default bytes; "8859_1"
         * gives one byte per character.
         */
        private byte[] getBytes(String str, String encoder) 
        {
            byte[] ret = str.getBytes();
            
            if(encoder != null) {
                try {
                    ret = str.getBytes(encoder);
                } catch (UnsupportedEncodingException ex) {
                    // keep the default encoding
                }
            }
            return ret;
        }

        /**
         * Encodes a number big-endian, left-padded with zeros to len bytes. Example: 200 gives the
         * BigInteger bytes 00 C8, so len 4 yields 00 00 00 C8. A value that needs more than len
         * bytes keeps its full length.
         */
        private byte[] getBytes(int value, int len) 
        {
            BigInteger valueInt = new BigInteger(new Integer(value).toString());
            byte[] dest, src = valueInt.toByteArray();
            if(len < src.length) {
                len = src.length;
            }
            dest = new byte[len];
            // Right-aligns the source bytes, so the unused leading bytes stay zero.
            System.arraycopy(src, 0, dest, len-src.length, src.length);
            return dest;
        }

        /**
         * Plain slice; it throws if start + length goes beyond data.
         */
        private byte[] copy(byte[] data, int start, int length)
        {
            byte[] ret = new byte[length];
            System.arraycopy(data, start, ret, 0, length);
            return ret;
        }
        
        /**
         * Builds the message only on the first call.
         */
        public byte[] getMessage() 
        {
            if(message == null) {
                message = create();
            }
            return message;
        }

        /**
         * Create the health check message from the information set in the 
         * constructor.
         * @return byte[] message (encoded)
         */
        private byte[] create() 
        {
            // Assembles the blocks, fills in their lengths, hashes the signed region and fills in
            // the header lengths. With 8 wwnn bytes and a 12-character serial, the parts are CDB
            // 16, sub-page 132 and mode header 8, so the message totals 244 bytes.
            header = new Header(wwnn, strDriveSN, cmd, oem);
            cdb = new CDB();
            mph = new ModeParamHeader();
            sp = new SubPage(wwnn, strDriveSN, cmd, oem);
            payload = new PayLoad();
            signature = new Signature();

            // digest the packets
            int cdblen = cdb.getByteArray().length;
            // Each sub-page getByteArray call signs itself again and sets its own lengths.
            int splen = sp.getByteArray().length;
            int mphlen = mph.getByteArray().length;
            // Counts the bytes after the payload length field, up to the signature: 16 + 132 + 8 +
            // 4 = 160, where 4 covers the reserved bytes and the CDB length prefix.
            payload.setLength(cdblen + splen + mphlen + 4);
            // Example: 132 + 8 + 8 = 148.
            cdb.setParamListLength(splen + mphlen + 8);
            
            // This first pass builds everything except the signature, so the digest and the header
            // lengths can be computed before the final write.
            ByteArrayOutputStream msg1 = new ByteArrayOutputStream();
            byte[] tmp = header.getByteArray();
            msg1.write(tmp, 0, tmp.length);

            tmp = payload.TYPE;
            msg1.write(tmp, 0, tmp.length);
            
            tmp = payload.getLength();
            msg1.write(tmp, 0, tmp.length);
            
            // Request-only bytes; the parsing constructor skips them with cur_pos += 2.
            msg1.write(new byte[2], 0, 2); // reserved - 2 bytes
            
            // These two bytes are read back by the parser as the CDB body length.
            tmp = cdb.LENGTH;
            msg1.write(tmp, 0, tmp.length);
            
            tmp = cdb.getByteArray();
            msg1.write(tmp, 0, tmp.length);
            
            tmp = mph.getByteArray();
            msg1.write(tmp, 0, tmp.length);
            
            tmp = sp.getByteArray();
            msg1.write(tmp, 0, tmp.length);
            
            // Example: 44 + 2 + 2 + 2 + 2 + 16 + 8 + 132 = 208 bytes.
            byte[] msg = msg1.toByteArray();
            
            // Skips the first 8 bytes, which are the two header length fields, so the lengths can
            // be filled in after hashing without changing the digest.
            signature.digest(msg, 8, msg.length - 8);

            // Example: 208 + 36 - 4 = 240, the total length without the message-length field
            // itself.
            header.setMessageLength(msg.length + signature.getByteArray().length - 4);
            // Example: 208 - 8 = 200, the byte count the digest covers; a parser finds the
            // signature at 200 + 8.
            header.setSignedMessageLength(msg.length - 8);

            // The final write repeats the first pass and appends the signature.
            return getByteArray();
        }
        
        /**
         * The order of writes must match both create() and the parsing constructor.
         */
        public byte[] getByteArray() 
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] tmp = header.getByteArray();
            outStream.write(tmp, 0, tmp.length);

            tmp = payload.TYPE;
            outStream.write(tmp, 0, tmp.length);
            
            tmp = payload.getLength();
            outStream.write(tmp, 0, tmp.length);
            
            // Reserved bytes; a parsed response has no CDB or mode header, so this method is only
            // used on request builders.
            outStream.write(new byte[2], 0, 2); // reserved - 2 bytes
            
            tmp = cdb.LENGTH;
            outStream.write(tmp, 0, tmp.length);

            tmp = cdb.getByteArray();
            outStream.write(tmp, 0, tmp.length);
            
            tmp = mph.getByteArray();
            outStream.write(tmp, 0, tmp.length);
            
            tmp = sp.getByteArray();
            outStream.write(tmp, 0, tmp.length);

            // The 36-byte signature comes last; parsers locate it from the signed length.
            tmp = signature.getByteArray();
            outStream.write(tmp, 0, tmp.length);

            return outStream.toByteArray();
        }
        
        /**
         * Passes only if the reply parses as a response, its own digest matches its bytes, and its
         * header, sub-page and sense data match this request's. Any parsing exception returns
         * false.
         */
        public boolean verify(byte[] data) 
        {
            boolean ret = false;
            MessageBuilder mb = null;
            try {
                // Parsed as a response, so the reply must have no CDB or mode header.
                mb = new MessageBuilder(data, true);
            } 
            catch (Throwable e) 
            {
                logger.error("Invalid message data, unable to build message builder object");
                logger.throwable(e);
                return ret;
            }
            
            // Taken from the reply's own header, so the digest range is defined by the reply.
            int signed_msg_len = new BigInteger(mb.header.getSignedMessageLength()).intValue();
            // Checks that the reply's signature tag equals ours and that its digest matches
            // SHA-256 over its own bytes 8 to 8 + length.
            ret = signature.verify(mb.signature, data, 8, signed_msg_len);
            
            if(ret) {
                // signature pass
                ret =   header.verify(mb.header) && 
                        sp.verify(mb.sp);
                // any error, stop and return
                if(ret) {
                    // if req message, continue to verify
                    if((!status) && (status == mb.status)) {
                        // Reached only when both this builder and the parsed message are requests;
                        // with a parsed response, mb.status is true and the CDB and mode header
                        // checks are skipped.
                        if(!(cdb.verify(mb.cdb) && (mph.verify(mb.mph)))) {
                            ret = false;
                        }
                    }
                }
            }
            return ret;
        }

        /**
         * HEADER
         */
        class Header
        {
            /**
             * Fixed values, compared as they are in verify.
             */
            public final byte[] HEADER = {0x02, 0x00, 0x00, 0x20,};
            public final byte[] SEQUENCE = {0x00, 0x00, 0x01, 0x7e,};
            
            /**
             * The first 8 bytes (msgLen and signMsgLen) are left out of every digest, because they
             * are filled in afterwards.
             */
            private byte[] msgLen = new byte[4];
            private byte[] signMsgLen = new byte[4];
            private byte[] header = new byte[4];
            /**
             * Replaced by the caller's array in the build constructor, so its length follows the
             * WWNN bytes rather than 8.
             */
            private byte[] wwnn = new byte[8];
            private byte[] driveSN = new byte[12];
            private byte[] sequence = new byte[4];
            private int cmd;
            private int oem;

            /**
             * Build side: the lengths stay zero until setMessageLength and setSignedMessageLength
             * run after hashing.
             */
            public Header(byte[] wwnn, String strDriveSN, int cmd, int oem) 
            {
                this.header = HEADER;
                this.sequence = SEQUENCE;
                this.wwnn = wwnn;
                // A 12-character serial gives the 12 bytes the parser expects.
                this.driveSN = getBytes(strDriveSN, "8859_1"); // ASCII code 0-255
                this.cmd = cmd;
                this.oem = oem;
            }

            /**
             * Parse side: reads the fixed 44-byte layout at offsets 0, 4, 8, 12, 20, 32, 36 and
             * 37; the trailing 6 bytes are not read.
             */
            public Header(byte[] data) 
            {
                int s_pos = 0; // init start position

                msgLen = copy(data, s_pos, 4);
                s_pos += 4;
                signMsgLen = copy(data, s_pos, 4);
                s_pos += 4;
                header = copy(data, s_pos, 4);
                s_pos += 4;
                wwnn = copy(data, s_pos, 8);
                s_pos += 8;
                driveSN = copy(data, s_pos, 12);
                s_pos += 12;
                sequence = copy(data, s_pos, 4);
                s_pos += 4;
                // Widens the signed byte, so 0x80 is read as -128; only the low byte is written
                // back.
                cmd = data[s_pos];
                s_pos += 1;
                oem = data[s_pos];
            }
            
            public void setMessageLength(int len) 
            {
                // 4-byte big-endian encoding; example: 240 becomes 00 00 00 F0.
                msgLen = getBytes(len, 4);
            }
            
            public byte[] getMessageLength() 
            {
                return msgLen;
            }
            
            public void setSignedMessageLength(int len) 
            {
                signMsgLen = getBytes(len, 4);
            }

            public byte[] getSignedMessageLength() 
            {
                return signMsgLen;
            }
            
            /**
             * 4+4+4+8+12+4+1+1+6 = 44 bytes when wwnn is 8 bytes and driveSN is 12.
             */
            public byte[] getByteArray() 
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                outStream.write(msgLen, 0, msgLen.length);
                outStream.write(signMsgLen, 0, signMsgLen.length);
                outStream.write(header, 0, header.length);
                outStream.write(wwnn, 0, wwnn.length);
                outStream.write(driveSN, 0, driveSN.length);
                outStream.write(sequence, 0, sequence.length);
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits.
                outStream.write(cmd);
                outStream.write(oem);
                outStream.write(new byte[6], 0, 6); // unknown 6 bytes

                return outStream.toByteArray();
            }
            
            /**
             * Checks the fixed header tag, sequence, wwnn and drive serial, and stops at the first
             * mismatch; the lengths, cmd and oem are not compared.
             */
            public boolean verify(Header b) 
            {
                boolean ret = false;
                
                ret = Arrays.equals(header, b.header);
                if(!ret) {
                    logger.error("Invalid header.");
                    return ret;
                }
                ret = Arrays.equals(sequence, b.sequence);
                if(!ret) {
                    logger.error("Invalid sequence.");
                    return ret;
                }
                ret = Arrays.equals(wwnn, b.wwnn);
                if(!ret) {
                    logger.error("Invalid wwnn.");
                    return ret;
                }
                ret = Arrays.equals(driveSN, b.driveSN);
                if(!ret) {
                    logger.error("Invalid driveSN.");
                    return ret;
                }
                
                return ret;
            }
        }

        /**
         * CDB
         */ 
        class CDB
        {
            /**
             * Written before the CDB body, outside getByteArray; the parser reads it as the body
             * length.
             */
            public final byte[] LENGTH = {0x00, 0x10,};
            public final byte[] TAG = {0x55, 0x10,};
            
            private byte[] length;
            private byte[] tag;
            private byte[] paramListLength;
            
            /**
             * The parameter-list length starts as 2 zero bytes until create() sets it.
             */
            public CDB() 
            {
                length = LENGTH;
                tag = TAG;
                paramListLength = new byte[2];
            }
            
            /**
             * Expects the data with its 2-byte length prefix: tag at 2, parameter-list length at
             * 9.
             */
            public CDB(byte[] data) 
            {
                int s_pos = 0; // init start position

                length = copy(data, s_pos, 2);
                s_pos += 2;
                tag = copy(data, s_pos, 2);
                // From offset 2: the 2 tag bytes plus 5 unknown bytes put the next field at 9.
                s_pos += 7; // skip 2 MSB bytes plus 5 unknown fields.
                paramListLength = copy(data, s_pos, 2);
            }

            /**
             * Example: 148 becomes 00 94.
             */
            public void setParamListLength(int paramLen) 
            {
                paramListLength = getBytes(paramLen, 2);
            }
            
            public byte[] getParamListLength() 
            {
                return paramListLength;
            }
            
            /**
             * 2 + 5 + 2 + 7 = 16 bytes; the length prefix is not included.
             */
            public byte[] getByteArray() 
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                outStream.write(tag, 0, tag.length);
                outStream.write(new byte[5], 0, 5); // unknown 5 bytes
                outStream.write(paramListLength, 0, paramListLength.length);
                outStream.write(new byte[7], 0, 7); // unknown 7 bytes

                return outStream.toByteArray();
            }
            
            /**
             * Only the tag is compared.
             */
            public boolean verify(CDB b) 
            {
                boolean ret = false;
                
                ret = Arrays.equals(tag, b.tag);
                if(!ret) {
                    logger.error("Invalid CDB tag.");
                    return ret;
                }
                
                return ret;
            }
        }

        /**
         * The mode parameter Header block
         */
        class ModeParamHeader
        {
            /**
             * Fixed 8-byte block; the parser takes 8 bytes at the matching offset.
             */
            public final byte[] HEADER = { 0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x00,};

            private byte[] header;
            
            public ModeParamHeader() 
            {
                header = HEADER;
            }
            
            public ModeParamHeader(byte[] data) 
            {
                header = copy(data, 0, 8);
            }
            
            public byte[] getByteArray() 
            {
                return header;
            }
            
            /**
             * Compares all 8 bytes.
             */
            public boolean verify(ModeParamHeader b) 
            {
                boolean ret = false;
                
                ret = Arrays.equals(header, b.header);
                if(!ret) {
                    logger.error("Invalid header.");
                    return ret;
                }
                
                return ret;
            }
        }
        
        /**
         * SUB PAGE
         */ 
        class SubPage
        {
            /**
             * Fixed page and sub-page codes; a response carries no tag1.
             */
            public final byte[] TAG1 = {0x65, (byte)0xfe,};
            public final byte[] TAG2 = {0x21, (byte)0xfe,};
            
            private byte[] tag1;
            private byte[] tag2;
            private byte[] length;
            private Header header;
            private MediumInfo medInfo;
            private PayLoad payload;
            private Signature signature;
            
            /**
             * Decides whether verify compares tag1: only when both sub-pages have the same status.
             */
            private boolean status;
            
            /**
             * Build side: an embedded header with the same identity, default medium info and
             * payload, and an empty signature; the lengths and digest are set by each getByteArray
             * call.
             */
            public SubPage(byte[] wwnn, String strDriveSN, int cmd, int oem) 
            {
                this.tag1 = TAG1;
                this.tag2 = TAG2;
                header = new Header(wwnn, strDriveSN, cmd, oem);
                medInfo = new MediumInfo();
                payload = new PayLoad();
                // The payload block is a fixed 24 bytes, so its length field becomes 00 18.
                payload.setLength(payload.getByteArray().length);
                signature = new Signature();
                this.status = false;
            }

            /**
             * Parse side: requests start with tag1 and a 2-byte length, responses start directly
             * at the embedded header.
             */
            public SubPage(byte[] data, boolean isStatus) 
            {
                status = isStatus;

                int s_pos = 0; // init start position

                // A request's 4 prefix bytes shift every following offset by 4.
                if(!status) {
                    tag1 = copy(data, s_pos, 2);
                    s_pos += 2;
                    length = copy(data, s_pos, 2);
                    s_pos += 2;
                }

                // The first word is the embedded header's message-length field and the second its
                // signed-length field.
                int signMsgLen = (new BigInteger(copy(data, s_pos, 4))).intValue();
                int headerLen = (new BigInteger(copy(data, s_pos + 4, 4))).intValue();
                // Covers the embedded header through the end of its signed region. Example: with
                // 124 and 84, this copy is 84 + 8 = 92 bytes.
                byte[] datacopy = copy(data, s_pos, headerLen + 8);
				// The signature follows the signed region; with 124 and 84 it starts at 92 and is
				// 124 - 84 - 4 = 36 bytes long.
				byte[] signCopy = copy(data, s_pos  + headerLen + 8,
						signMsgLen - headerLen - 4);
                
                header = new Header(datacopy);
                // Medium info follows the 44-byte header and takes 20 bytes; then come tag2 and
                // the payload length.
                s_pos += 44;
                medInfo = new MediumInfo(copy(data, s_pos, 20));
                s_pos += 20;
                tag2 = copy(data, s_pos, 2);
                s_pos += 2;
                
                // The payload is copied with its 2-byte length prefix, because PayLoad(byte[])
                // starts at the length field.
                int len = (new BigInteger(copy(data, s_pos, 2))).intValue();
                // Takes the 2-byte length plus len bytes.
                payload = new PayLoad(copy(data, s_pos, len + 2));
                // Encodes the length again as 2 bytes; it is written back out in verify's digest
                // rebuild.
                payload.setLength(len);
                
                signature = new Signature(signCopy);
            }
            
            public void setLength(int len) 
            {
                length = getBytes(len, 2);
            }
            
            /**
             * Two passes: the first hashes the unsigned body and fills in the lengths, the second
             * writes tag1, the length, the body and the signature. With 8 wwnn bytes the body is
             * 44 + 20 + 2 + 2 + 24 = 92 bytes, and the result is 132.
             */
            public byte[] getByteArray() 
            {
                ByteArrayOutputStream outStream1 = new ByteArrayOutputStream();
                byte[] msg = null;
                byte[] tmp;
                
                tmp = header.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                tmp = medInfo.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                outStream1.write(tag2, 0, tag2.length);
                tmp = payload.getLength();
                outStream1.write(tmp, 0, tmp.length);
                tmp = payload.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                
                msg = outStream1.toByteArray();

                // Skips the embedded header's two length fields, the same as the outer message.
                signature.digest(msg, 8, msg.length - 8);

                // Example: 92 + 36 - 4 = 124 and 92 - 8 = 84.
                header.setMessageLength(msg.length + signature.getByteArray().length - 4);
                header.setSignedMessageLength(msg.length - 8);
                // Example: 92 + 36 = 128, the bytes after tag1 and the length field.
                setLength(msg.length + signature.getByteArray().length);
                
                // Rebuilt with the lengths now set; the digest covers none of the length fields,
                // so it stays valid.
                outStream1 = new ByteArrayOutputStream();

                outStream1.write(tag1, 0, tag1.length);
                outStream1.write(length, 0, length.length);
                tmp = header.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                tmp = medInfo.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                outStream1.write(tag2, 0, tag2.length);
                tmp = payload.getLength();
                outStream1.write(tmp, 0, tmp.length);
                tmp = payload.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                tmp = signature.getByteArray();
                outStream1.write(tmp, 0, tmp.length);
                
                return outStream1.toByteArray();
            }
            
            /**
             * Compares the codes, then the embedded header, medium info and payload, and finally
             * rebuilds the other sub-page's body to check its own digest. It stops at the first
             * failure.
             */
            public boolean verify(SubPage b)
            {
                boolean ret = false;
                
                // A request and a parsed response differ in status, so tag1 is not compared for a
                // reply.
                if(status == b.status) { //status
                    ret = Arrays.equals(tag1, b.tag1); // pagecode
                    if(!ret) {
                        logger.error("Invalid page code.");
                        return ret;
                    }
                }
                
                // The sub-page code is always compared.
                ret = Arrays.equals(tag2, b.tag2); // subpagecode
                if(!ret) {
                    logger.error("Invalid subpage code.");
                    return ret;
                }
                
                ret =   header.verify(b.header) && 
                        medInfo.verify(b.medInfo) && 
                        payload.verify(b.payload);
                if(ret) {
                    // Rebuilt in the same order getByteArray hashes, so the digest is recomputed
                    // over the bytes the sender signed.
                    ByteArrayOutputStream outStream1 = new ByteArrayOutputStream();
                    byte[] tmp;

                    tmp = b.header.getByteArray();
                    outStream1.write(tmp, 0, tmp.length);
                    tmp = b.medInfo.getByteArray();
                    outStream1.write(tmp, 0, tmp.length);
                    outStream1.write(b.tag2, 0, b.tag2.length);
                    tmp = b.payload.getLength();
                    outStream1.write(tmp, 0, tmp.length);
                    tmp = b.payload.getByteArray();
                    outStream1.write(tmp, 0, tmp.length);
                    byte[] msg = outStream1.toByteArray();
                    
                    // Checks the tag match and b's own digest over b's bytes from offset 8.
                    ret = signature.verify(b.signature, msg, 8, msg.length - 8);
                    if(!ret) {
                        return ret;
                    }
                }
                
                return ret;
            }
        }
        
        // Medium Info
        class MediumInfo
        {
            /**
             * Fixed values, compared in verify.
             */
            public final byte[] TYPE = {0x0d, 0x00,};
            public final byte[] LENGTH = {0x00, 0x10,};
            public final byte ADD_TYPE = (byte)0x91;
            public final byte DENSITY = 0x52;
            public final byte[] MEDIUM_ID = {0x01, 0x41,};
            public final byte FORMAT_ID = 0x32;
            public final byte VOLUME_LABEL_FLAG = (byte)0x80;
            public final byte[] VOLUME_LABEL_CARTRIDGE_TYPE = { (byte)0x4a, (byte)0x41,};
            
            private byte[] type;
            private byte[] length;
            private byte addType;

            private byte density;

            private byte[] mediumId;
            
            private byte formatId;
            private byte labelFlag;

            private byte[] labelCartriType;
            
            private byte[] label;
                        
            /**
             * Default block; the label is the 6-character text "TESTER".
             */
            public MediumInfo() 
            {
                type = TYPE;
                length = LENGTH;
                addType = ADD_TYPE;

                density = DENSITY;
                
                mediumId = MEDIUM_ID;
                formatId = FORMAT_ID;
                labelFlag = VOLUME_LABEL_FLAG;

                labelCartriType = VOLUME_LABEL_CARTRIDGE_TYPE;

                // 6 characters give the 6 bytes the parser reads back.
                label = getBytes("TESTER", null); // null -> default encoding, ASCII code < 128
            }
            
            /**
             * Parses the 20-byte layout from getByteArray.
             */
            public MediumInfo(byte[] data) 
            {
                int s_pos = 0; // init start position
                
                type = copy(data, s_pos, 2);
                s_pos += 2;
                length = copy(data, s_pos, 2);
                s_pos += 2;
                
                addType = data[s_pos];
                s_pos += 1;

                density = data[s_pos];
                // Moves past the density byte and the 2 reserved bytes.
                s_pos += 3; // skip aligned fields with 2 bytes long in the MSB

                mediumId = copy(data, s_pos, 2);
                s_pos += 2;

                formatId = data[s_pos];
                s_pos += 1;
                labelFlag = data[s_pos];
                s_pos += 1;

                labelCartriType = copy(data, s_pos, 2);
                s_pos += 2;

                label = copy(data, s_pos, 6);
            }
            
            /**
             * 2 + 2 + 1 + 1 + 2 + 2 + 1 + 1 + 2 + 6 = 20 bytes with the default 6-byte label.
             */
            public byte[] getByteArray() 
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                outStream.write(type, 0, type.length);
                outStream.write(length, 0, length.length);

                outStream.write(addType);
                
                outStream.write(density);
                // The reserved bytes the parser skips after density.
                outStream.write(new byte[2], 0, 2); // reserved 2 bytes
                
                outStream.write(mediumId, 0, mediumId.length);
                outStream.write(formatId);
                outStream.write(labelFlag);
                
                outStream.write(labelCartriType, 0, labelCartriType.length);
                outStream.write(label, 0, label.length);
                
                return outStream.toByteArray();
            }
            
            /**
             * Compares type, label, medium id, cartridge type, addType, density and label flag;
             * the length and format id are not compared.
             */
            public boolean verify(MediumInfo b) 
            {
                boolean ret = false;
                
                ret = Arrays.equals(type, b.type);
                if(!ret) {
                    logger.error("Invalid medium type.");
                    return ret;
                }
                ret = Arrays.equals(label, b.label);
                if(!ret) {
                    logger.error("Invalid medium label.");
                    return ret;
                }
                ret = Arrays.equals(mediumId, b.mediumId);
                if(!ret) {
                    logger.error("Invalid medium ID.");
                    return ret;
                }
                ret = Arrays.equals(labelCartriType, b.labelCartriType);
                if(!ret) {
                    logger.error("Invalid medium label type.");
                    return ret;
                }
                
                ret = (addType == b.addType);
                if(!ret) {
                    logger.error("Invalid medium addType.");
                    return ret;
                }
                ret = (density == b.density);
                if(!ret) {
                    logger.error("Invalid medium density data.");
                    return ret;
                }
                ret = (labelFlag == b.labelFlag);
                if(!ret) {
                    logger.error("Invalid medium label flag.");
                    return ret;
                }
                
                return ret;
            }
        }
        
        /**
         * Holds the sense data; the build side uses zeros, and a reply must carry the same values
         * to pass verify.
         */
        class PayLoad
        {
            /**
             * Written by create() and the sub-page writers as the payload type; PayLoad.verify
             * does not compare the type.
             */
            public final byte[] TYPE = {0x20, 0x20,};
            public final byte[] STRUCTURE_TYPE = {0x22, 0x00,};
            
            private byte[] type;
            private byte[] length;
            private byte[] structureType;
            
            private byte responseCode;
            private byte senseKey;
            private byte addSenseCode;
            private byte addSenseCodeQual;
            
            /**
             * Leaves length unset; create() and the SubPage constructor set it before getByteArray
             * writes it.
             */
            public PayLoad() 
            {
                type = TYPE;
                structureType = STRUCTURE_TYPE;
                
                responseCode = 0;
                senseKey = 0;
                addSenseCode = 0;
                addSenseCodeQual = 0;
            }
            
            /**
             * Expects a 2-byte length prefix before the 24-byte block: structure type at 4,
             * response code at 8, sense key at 10, sense code at 20, qualifier at 21.
             */
            public PayLoad(byte[] data) 
            {
                int s_pos = 0; // start from the length field
                
                length = copy(data, s_pos, 2);
                // Moves past the 2 length bytes and the 2 reserved bytes.
                s_pos += 4; // skip length and 2 reserved bytes
                
                structureType = copy(data, s_pos, 2);
                s_pos += 4; // skip structure type and allocation length
                
                // Offset 8 holds the response code.
                responseCode = data[s_pos];
                // this field has 2 filed, responseCode with 1 byte, and reserved with 1 byte,
                // jump to the next senseKey
                s_pos += 2;
                senseKey = data[s_pos];
                // Offset 10 plus 10 reaches the sense code at 20.
                s_pos += 10;
                addSenseCode = data[s_pos];
                s_pos += 1;
                addSenseCodeQual = data[s_pos];
            }
            
            public void setType(byte[] Type) 
            {
                type = Type;
            }
            
            public byte[] getType()
            {
                return type;
            }
            
            /**
             * Stores the caller's array directly, as the parsing constructor passes it.
             */
            public void setLength(byte[] Length) 
            {
                length = Length;
            }
            
            /**
             * 2-byte big-endian encoding; example: 160 becomes 00 A0.
             */
            public void setLength(int len) 
            {
                length = getBytes(len, 2);
            }
            
            public byte[] getLength()
            {
                return length;
            }
            
            /**
             * 2 + 2 + 2 + 1 + 1 + 1 + 4 + 1 + 4 + 1 + 1 + 4 = 24 bytes.
             */
            public byte[] getByteArray() 
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                
                outStream.write(new byte[2], 0, 2); // reserved - 2 bytes
                outStream.write(structureType, 0, structureType.length);
                
                // The allocation length is fixed; the parser skips it.
                final byte[] ALLOC_LEN = {0x00, 0x12,};
                outStream.write(ALLOC_LEN, 0, 2);

                outStream.write(responseCode);
                outStream.write(0); // placeholder - for reserved 1 byte
                outStream.write(senseKey);
                
                outStream.write(new byte[4], 0, 4); // 4bytes, unknown
                outStream.write(10); // Additional Sense Length, 18-8=10
                outStream.write(new byte[4], 0, 4); // 4bytes, unknown
                
                outStream.write(addSenseCode);
                outStream.write(addSenseCodeQual);
                
                outStream.write(new byte[4], 0, 4); // 4bytes, unknown
                
                return outStream.toByteArray();
            }
            
            /**
             * Compares the structure type and the four sense bytes, stopping at the first
             * mismatch; the type and length are not compared.
             */
            public boolean verify(PayLoad b) 
            {
                boolean ret = false;
                
                ret = Arrays.equals(structureType, b.structureType);
                if(!ret) {
                    logger.error("Invalid structure type");
                    return ret;
                }
                 
                // all bytes should be zero
                ret = (responseCode == b.responseCode);
                if(!ret) {
                    logger.error("Invalid responseCode " + b.responseCode + ", expecting " + responseCode);
                    return ret;
                }

                ret = (senseKey == b.senseKey);
                if(!ret) {
                    logger.error("Invalid senseKey " + b.senseKey + ", expecting " + senseKey);
                    return ret;
                }
                ret = (addSenseCode == b.addSenseCode);
                if(!ret) {
                    logger.error("Invalid addSenseCode " + b.addSenseCode + ", expecting " + addSenseCode);
                    return ret;
                }
                ret = (addSenseCodeQual == b.addSenseCodeQual);
                if(!ret) {
                    logger.error("Invalid addSenseCodeQual " + b.addSenseCodeQual + ", expecting " + addSenseCodeQual);
                    return ret;
                }
                
                return ret;
            }
        }
        
        /**
         * The signature block.
         */ 
        class Signature
        {
            /**
             * Fixed tag, compared in verify before the digest.
             */
            public final byte[] TAG = {0x04, 0x00, 0x00, 0x20,};
            
            private byte[] tag;
            private byte[] digest;
            
            /**
             * 4-byte tag plus a 32-byte zero digest until digest() runs.
             */
            public Signature() 
            {
                tag = TAG;
                digest = new byte[32]; // 32 bytes
            }
            
            /**
             * The tag is the first 4 bytes, and the digest is everything after it, whatever the
             * length.
             */
            public Signature(byte[] data) 
            {
                int s_pos = 0; // init pos, start from tag field
                
                tag = copy(data, s_pos, 4);
                s_pos += 4;
                digest = copy(data, s_pos, data.length - s_pos);
            }
            
            /**
             * SHA-256 over data[start, start + len); if the algorithm is missing, the previous
             * digest stays in place.
             */
            public void digest(byte[] data, int start, int len) 
            {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    messageDigest.update(data, start, len);
                    digest = messageDigest.digest();
                } catch (NoSuchAlgorithmException ex) {
                    logger.throwable(ex);
                }

            }

            public byte[] getTag()
            {
                return tag;
            }
            
            /**
             * 4 + 32 = 36 bytes after hashing.
             */
            public byte[] getByteArray() 
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(36);
                outStream.write(tag, 0, tag.length);
                outStream.write(digest, 0, digest.length);
                
                return outStream.toByteArray();
            }
            
            /**
             * The tags must match; the digest check then runs on b's own digest against the given
             * bytes, so this instance's digest is not compared.
             */
            public boolean verify(Signature b, byte[] data, int start, int len) 
            {
                boolean ret = false;
                
                ret = Arrays.equals(tag, b.tag);
                if(!ret) {
                    logger.error("Invalid signature tag.");
                    return ret;
                }

                // Only b's digest matters here.
                ret = b.verify(data, start, len);
               
                return ret;
            }
            
            /**
             * Recomputes SHA-256 over the range and compares it with this object's stored digest;
             * a missing algorithm returns false.
             */
            private boolean verify(byte[] data, int start, int len) 
            {
                boolean ret = false;
                
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    messageDigest.update(data, start, len);
                    ret = Arrays.equals(digest, messageDigest.digest());
                    if(!ret) {
                        logger.error("Invalid message, unable to pass signature sanity check.");
                    }
                } catch (NoSuchAlgorithmException ex) {
                    logger.error("No digest method found, unable to verify message.");
                    logger.throwable(ex);
                }

                return ret;
            }
        }
    }

    
}
