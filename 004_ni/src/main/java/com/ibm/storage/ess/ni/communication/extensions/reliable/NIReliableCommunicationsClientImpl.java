/*
 * Keeps a client connected to one or two HMC servers that share an account, and moves commands,
 * responses and status changes between callers and those connections. Static factories normalize
 * the server addresses and either reuse a matching client from a shared list or build a new one,
 * then hand out facades that delegate to that one instance. connect opens a NICommunicationClient
 * per address, checks that the two are peers and orders them by HMC number, then builds the
 * command router and queries the connection type. Sends take transmission blocks (CTBs) from a
 * fixed pool, register them in ctbMap by command ID and wait on a group block, which
 * processResponse completes as responses come in. Status callbacks set per-channel state and the
 * connected flag that every send checks, and peer set or deleted events rebuild the connections
 * while the old ones stay open for a delay.
 */
package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIPeerDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIPeerDeletedEventListener;
import com.ibm.storage.ess.ni.application.event.extensions.NIPeerSetEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIPeerSetEventListener;
import com.ibm.storage.ess.ni.client.extensions.services.event.NIEventDistributor;
import com.ibm.storage.ess.ni.client.extensions.services.event.NIEventExecutor;
import com.ibm.storage.ess.ni.client.extensions.services.event.NIEventServiceImpl;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.command.extensions.NIConnectionTypeQuery;
import com.ibm.storage.ess.ni.command.extensions.NIGetPeerHMCAddressCommand;
import com.ibm.storage.ess.ni.command.extensions.NIGetStoragePlexIDCommand;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClientStatusListener;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.common.NITokenUnavailableException;
import com.ibm.storage.ess.ni.event.extensions.NIHMCConnectionStatusChangedEventImpl;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.util.NITimeoutRecorder;
import com.ibm.storage.ess.ni.util.NIWakeupTask;
import com.ibm.storage.ess.ni.util.NIWatchdogManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * getInstance gives one instance per set of credentials and server addresses. The facades it hands
 * out share its channels, its CTB pool and its connect count. Through the interfaces it
 * implements, the instance also receives channel status changes and peer set and peer deleted
 * events.
 */
public class NIReliableCommunicationsClientImpl
        implements NICommunicationClientStatusListener, NIClientResponseProcessor, NIPeerSetEventListener, NIPeerDeletedEventListener {
    private static final Logger logger = NILoggerFactory.getLogger(NIReliableCommunicationsClientImpl.class);

    /**
     * Upper bound on HMC connections. It sizes the channels, status, servers, hmc and
     * responseExecutors arrays, so at most two addresses can be used.
     */
    private static final int MAX_CHANNELS = 2;
    /**
     * Size of the CTB pool built in the constructor. Once every block is taken, setupGroupCTB
     * throws, which caps how many commands this instance and all its facades can have in flight.
     */
    private static final int NUM_CMDS = 256;

    private NICommunicationClient[] channels;            // client connections to HMCs
    /**
     * Set by process to the channels being replaced. These are read instead of channels while
     * swappingConnections is true, and are then handed to a NICCTerminatorThread.
     */
    private NICommunicationClient[] oldChannels;         // client connections to old HMCs
    /**
     * Whichever channel was built from the address that getLocalHostAddress returns, or null.
     * sendLocal refuses to send when it is null.
     */
    private NICommunicationClient localHostChannel;      // client connection to localhost
    /**
     * Indexed by channel slot. 3 is DEAD, and every slot starts there. 1 is the state that sendAll
     * and getStatusOfConnectionToHMC treat as up. In commClientStatusChanged, 1, 4 and 5 all count
     * as connected.
     */
    private int[] status; // status of the channels
    /**
     * Slot i holds the address channel i is built from. Slot 1 is null when only one HMC is
     * configured, and process rewrites both slots after a peer deletion.
     */
    private InetAddress[] servers;                       // InetAddress of HMCs
    private NIAuthenticationInfo authInfo;               // account info
    /**
     * Starts as the identity mapping and becomes {1, 0} when the channel in slot 0 reports HMC
     * number 2. After that swap, getHMCsAddress returns servers[1] first.
     */
    private int[] hmc;                // tracks which channel is connected to each HMC number
    private NIWatchdogManager watchdogManager = NIWatchdogManager.getWatchdogManager();

    // this tracks the command execution state (by id) with callback info

    private NICommandTransmissionBlock[] slot;      // all CTBs
    private NIFreeCTBList freeList;         // available CTBs
    /**
     * Keyed by NICommandID. An entry exists only from just before a command is sent until its
     * response arrives, its send fails, or waitForResponses ends.
     */
    private Map ctbMap;                     // Map of CTBs that are in use

    /**
     * Created lazily by getEventService once connected, and reset to null by disconnect.
     * addPeerHMCConnection and process push new channel arrays into it.
     */
    private NIEventServiceImpl eventService = null;

    /**
     * How many leading entries of channels are in use: 0, 1 or 2. attemptConnect maps this count
     * to its result code.
     */
    private int numChannels;                           // number of connections
    private int oldNumChannels;                        // number of old connections
    /**
     * Only commClientStatusChanged sets this flag. It is true while any channel has status 1, 4 or
     * 5, and every send path throws NIUnavailableServerException when it is false.
     */
    private boolean connected = false;
    /**
     * Latches true on the first connected status, so the all-dead error is not logged before the
     * client has ever connected.
     */
    private boolean haveBeenConnected = false;
    /**
     * True from the final disconnect until the next attemptConnect. It suppresses the all-dead
     * error during an intended shutdown.
     */
    private boolean disconnected = false;
    /**
     * Counts successful connect calls not yet matched by disconnect. Teardown happens only when
     * the count drops to 0.
     */
    private int connectCount = 0;
    private static final long BLOCKING_SEND_TIMEOUT = 60000; // 1 minute
    private static final long BLOCKING_CHECK_CONNECTION_TIMEOUT = 30000; // 30 seconds
    /**
     * True while process rebuilds the channels. checkConnection and sendAll then use oldChannels,
     * because channels is being overwritten by connect(true).
     */
    private boolean swappingConnections = false;

    /**
     * Rebuilt whenever the set of channels changes. sendImpl goes through it whenever it is
     * non-null.
     */
    private NIClientCommandRouter router;
    /**
     * Returned by the first channel's connect and presented when opening the second channel or a
     * peer, so all channels share one client identity. setupGroupCTB stamps it into every command
     * ID.
     */
    private NIClientConnectionToken clientToken;
    /**
     * Built once on the first attemptConnect and shared by every channel. disconnect shuts the
     * distributor down and nulls both fields, so the next connect builds new ones.
     */
    private NIEventExecutor eventExecutor;
    private NIEventDistributor distributor;

    /**
     * One per channel slot, each created with this instance. addPeerHMCConnection creates its own
     * executor for the added peer instead of storing it here.
     */
    private NIResponseExecutor[] responseExecutors;

    /**
     * Whatever the server answered to NIConnectionTypeQuery during connect; it stays 0 until then.
     */
    private int connectionType = 0;

    /**
     * Facade number 0, created in the constructor. Internal sends go through it, such as peer
     * validation and the connection type query, and the reconnection thread receives it.
     */
    private NIReliableCommunicationsClientFacade rootRCCF;
    /**
     * Prefix for every log line. The constructor replaces it with the creating thread's ID, and
     * connecting replaces it with the client token's text.
     */
    private String label = "<client #?> ";
    private String threadID;
    /**
     * Shared by all instances. getInstance searches and extends it under the class lock, and
     * disconnect removes the instance once its count reaches 0.
     */
    private static LinkedList rccList = new LinkedList(); // List of NIReliableCommunicationsClientImpls

    /**
     * Started by attemptConnect when only one channel came up after an unavailable-server failure.
     * The final disconnect kills it.
     */
    private NIHMCReconnectionThread reconnectThread = null;

    /**
     * Numbers facades in creation order. The root facade takes 0, so the first facade given to a
     * caller is 1.
     */
    private int nextFacade = 0;

    /**
     * Number of attemptConnect tries after a token-unavailable failure.
     */
    private static final int MAX_NUM_ATTEMPTS = 5;
    /**
     * Number of tries per HMC for the peer address query in validatePeersHMCAddress.
     */
    private static final int MAX_NUM_GET_PEER_ATTEMPTS = 3;
    /**
     * Guards lazy creation in getEventService, so concurrent callers build at most one event
     * service.
     */
    private Object eventServiceCreationLock = new Object();
    /**
     * Serializes commClientStatusChanged and getStatusOfConnectionToHMC, so status and connected
     * are updated and read together.
     */
    private Object statusChangeLock = new Object();
    /**
     * Holds live NICCTerminatorThreads. Each thread adds itself when it starts and removes itself
     * when done, and disconnect interrupts those present so they close their old channels at once.
     */
    private Collection terminatorThreads = Collections.synchronizedCollection(new Vector());

    /**
     * Chosen through setRevertToAddress and read only by process on a peer deletion, to decide
     * which address the client keeps.
     */
    private InetAddress revertToAddress = null;

    /**
     * Always builds a new client without consulting or joining rccList, so a later getInstance
     * never finds it. Each element of addresses must be non-null, and there can be at most
     * MAX_CHANNELS of them, because each is copied to the same index of a two-element array.
     * Loopback entries are replaced by getLocalHostAddress in the caller's array too. Unlike
     * getInstance, duplicates and a leading null are not normalized.
     */
    public static synchronized NIReliableCommunicationsClient getDistinctInstance(InetAddress[] addresses,
            NIAuthenticationInfo authInfo) {
        InetAddress[] servers = new InetAddress[MAX_CHANNELS];
        for (int i = 0; i < addresses.length; i++) {
            if (addresses[i].isLoopbackAddress()) { // if it is loopback, then try to find eth2
                InetAddress tBf = getLocalHostAddress();
                if (tBf != null) { // if eth2 address is not null, use it
                    logger.debug_general(new StringBuffer().append("converted ").append(
                            addresses[i]).append(" to ").append(tBf).toString());
                    addresses[i] = tBf;
                }
            }
            servers[i] = addresses[i];
        }
        NIReliableCommunicationsClientImpl mainRCCF
                = new NIReliableCommunicationsClientImpl (servers, authInfo);
        // Returns a new facade, numbered after the root facade the constructor created.
        return mainRCCF.allocateFacade();
    }

    /**
     * Returns the local host address, falling back to an eth2 address if the host name resolves to a loopback or
     * link-local address.
     */
    public static InetAddress getLocalHostAddress() {
        InetAddress addr = null;
        try {
            addr = InetAddress.getLocalHost();     // default is that we have the actual IP hostname
            // When the essni.debug.file system property is set, the getLocalHost result is
            // returned as it is, even if it is loopback.
            if (System.getProperty ("essni.debug.file") != null) {
            } else if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) { // if we don't have an actual IP
                logger.warning (new StringBuffer().append ("getLocalHost returned a loopback IP... hostname ").append("is probably \"localhost\"... trying to get IP from eth2")
                    .toString());

                try {
                    // eth2 is tried only when the host name resolved to a loopback or link-local
                    // address. The first eth2 address that is neither of these is used.
                    NetworkInterface ni = NetworkInterface.getByName ("eth2");         // attempt to get eth2
                    if (ni != null) {
                        Enumeration addresses = ni.getInetAddresses();    // get eth addresses
                        boolean found = false;
                        while (addresses.hasMoreElements() && !found) {   // until a usable address is found
                            InetAddress tempAddress
                                =(InetAddress)addresses.nextElement();                  // get next address
                            if (!tempAddress.isLoopbackAddress() && !tempAddress.isLinkLocalAddress()) { // check address
                                found = true;
                                addr = tempAddress;
                            } else {
                                logger.debug_general(new StringBuffer().append ("not using addr: [").append(tempAddress).append("], is ").append("loopback: ").append(tempAddress.isLoopbackAddress()).append(" is ").append(
                                    "linklocal: ").append(tempAddress.isLinkLocalAddress())
                                    .toString());
                            }
                        }
                        // If nothing usable is found, addr still holds the loopback or link-local
                        // value from getLocalHost, and that is returned.
                        if (!found) {
                            logger.error (
                                    new StringBuffer().append ("no good eth2 address found...").append(
                                            " returning: ").append(addr)
                                    .toString());
                        }
                    } else {
                        logger.error (new StringBuffer().append (
                                                "there was no eth2 interface... returning: ")
                            .append(addr).toString());
                    }
                } catch (SocketException se) {
                    logger.error (
                            new StringBuffer().append (
                                    "exception when trying to get the eth2 interface.... returning: ").append(
                                    addr).toString());
                    logger.throwable(se);
                }
            }
        } catch (UnknownHostException uhe) {
            // addr is still null here, so a caller can receive null. The factories and
            // setRevertToAddress keep the original address in that case.
            logger.error (new StringBuffer().append ("unknown host exception when getting local host").append("... returning: ").append(addr).toString());
            logger.throwable(uhe);
        }
        return addr;
    }

    /**
     * Returns a facade for an existing client with the same credentials and matching server addresses, or creates a
     * new client if there is none.
     */
    public static synchronized NIReliableCommunicationsClient getInstance(InetAddress[] addresses,
            NIAuthenticationInfo authInfo) {
        boolean found = false;
        Iterator itr = rccList.iterator();
        NIReliableCommunicationsClientImpl nircc = null;
        InetAddress[] servers = new InetAddress[MAX_CHANNELS];

        // The same limit of MAX_CHANNELS entries applies as in getDistinctInstance, but null
        // entries are allowed here and copied through as null.
        for (int i = 0; i < addresses.length; i++) { // on first access we will grab eth2 address if needed
            if (addresses[i] != null && addresses[i].isLoopbackAddress()) { // if it is loopback, then try to find eth2
                InetAddress tBf = getLocalHostAddress();
                if (tBf != null) {             // if eth2 address is not null, use it
                    addresses[i] = tBf;
                }
            }
            servers[i] = addresses[i];
        }

        // Normalization example: [A, A] becomes [A, null], and [null, B] becomes [B, null]. After
        // these two steps servers[0] is null only when no address was given, and such a request
        // never matches an existing client.
        if (servers[1] != null && servers[1].equals (servers[0])) {
            servers[1] = null; // null the second hmc if they are the same as the first
        }
        if (servers[0] == null) {    // only the second address was given, so switch them
            servers[0] = servers[1];
            servers[1] = null;
        }

        // A client matches when the credentials are equal and the addresses match in either order.
        // With servers [A, B], a client holding [B, A] matches through the second branch, while
        // one holding [A, C] does not. A request with a null second address matches any client
        // holding A in either slot.
        while (itr.hasNext() && !found) {
            nircc = (NIReliableCommunicationsClientImpl) itr.next();
            if (authInfo.equals (nircc.getAuthenticationInfo())) // check if credentials are the same
                if ((servers[0] != null && servers[0].equals (nircc.getServerAddress (0)))
                        && ((servers.length == 1) || (servers[1] == null) || servers[1].equals (servers[0])
                        || servers[1].equals (nircc.getServerAddress (1)))) { // and if IPs match
                    found = true;
                } else if ((servers[0] != null && servers[0].equals (nircc.getServerAddress (1)))
                        && ((servers.length == 1) || (servers[1] == null) || servers[1].equals (servers[0])
                        || servers[1].equals (nircc.getServerAddress (0)))) {
                    // the same addresses in swapped order
                    found = true;
                }
        }

        // A new client goes into rccList, so later calls with the same credentials and addresses
        // reuse it.
        if (!found) {
            nircc = new NIReliableCommunicationsClientImpl (servers, authInfo);     // make new one if nothing matches
            rccList.add (nircc);
        }
        // Each call gets its own facade, whether the client was reused or newly made.
        return nircc.allocateFacade();     // get facade to return
    }

    private NIAuthenticationInfo getAuthenticationInfo() {
        return authInfo;
    }

    /**
     * Indexed by channel slot, not by HMC number. An index past the array or an unused slot gives
     * null.
     */
    private InetAddress getServerAddress (int hmcID) {
        InetAddress retval = null;
        if (hmcID < servers.length) {
            retval = servers[hmcID];
        }
        return retval;
    }

    /**
     * Translates an HMC index through hmc, so after a swap index 0 returns servers[1]. An index
     * past the array gives null.
     */
    public InetAddress getServerAddressByIndex (int index) {
        InetAddress retval = null;
        if (index < hmc.length && hmc[index] < servers.length) {
            retval = servers[hmc[index]];
        }
        return retval;
    }

    private NIReliableCommunicationsClient allocateFacade() {
        NIReliableCommunicationsClientFacade retval
            = null;

        // nextFacade is never reset, so facade numbers keep rising for the life of the instance.
        retval = new NIReliableCommunicationsClientFacade (this, nextFacade++);
        return retval;
    }

    /**
     * initialize the client
     */
    private NIReliableCommunicationsClientImpl(InetAddress[] addresses, NIAuthenticationInfo authInfo) {
        // Built from the creating thread's name and hash code, so log lines can be told apart
        // before a client token exists.
        threadID
            = new StringBuffer().append ("[").append(Thread.currentThread().getName()).append ("@").append(
                Thread.currentThread().hashCode())
                .append("]").toString();
        label = new StringBuffer().append ("<client #").append(threadID).append ("> ").toString();
        channels = new NICommunicationClient [MAX_CHANNELS];

        // initialize all connection status's to DEAD
        status = new int [MAX_CHANNELS];
        for (int i = 0; i < MAX_CHANNELS; i++) {
            status [i] = 3;
        }

        responseExecutors = new NIResponseExecutor [MAX_CHANNELS];

        servers = new InetAddress [MAX_CHANNELS];
        for (int i = 0; i < addresses.length; i++) {
            servers [i] = addresses [i];
        }
        hmc = new int [MAX_CHANNELS];
        for (int i = 0; i < MAX_CHANNELS; i++) {
            hmc [i] = i;
        }
        this.authInfo = authInfo;
        // All blocks are created here and placed on the free list, so setupGroupCTB only hands out
        // existing objects and the pool never grows.
        slot = new NICommandTransmissionBlock [NUM_CMDS];
        for (int i = 0; i < NUM_CMDS; i++) {
            slot [i] = new NICommandTransmissionBlock (i);
        }

        freeList = new NIFreeCTBList();
        for (int i = 0; i < NUM_CMDS; i++) {
            freeList.freeCTB (slot [i]);
        }

        // TreeMap orders entries by command ID, so IDs must be mutually comparable. The
        // synchronized wrapper makes each single put or remove thread-safe between sending threads
        // and response handling.
        ctbMap = Collections.synchronizedMap (new TreeMap());
        // Created before any caller's facade, so it takes number 0. It is marked connected at once
        // because connect sends internal commands through it.
        rootRCCF = (NIReliableCommunicationsClientFacade) allocateFacade();
        rootRCCF.facadeConnected = true;
    }

    public synchronized void disconnect() {
        // Reference counting: every connect that succeeded raised connectCount. Only the call that
        // brings the count to 0 tears down the channels, event threads, router and rccList entry.
        // Further calls keep the count at 0 and repeat the teardown.
        connectCount--;
        if (connectCount <= 0) {
            connectCount = 0;
            disconnected = true;
            if (reconnectThread != null) {
                reconnectThread.kill();
                reconnectThread = null;
            }

            // Only the current first numChannels slots are closed here. Old channels from a peer
            // change are closed by their terminator threads, which the interrupts below wake at
            // once.
            for (int i = 0; i < numChannels; i++) { // disconnect from all channels
                if (channels [i] != null) {
                    channels [i].disconnect();
                }

                channels [i] = null;
                responseExecutors [i] = null;
            }

            if (distributor != null) {
                distributor.shutdown(); // get rid of event threads
            }
            distributor = null;
            eventExecutor = null;
            eventService = null;
            rccList.remove (this);
            router = null;
            // An interrupted terminator thread skips the rest of its wait and disconnects its old
            // channels immediately.
            Iterator itr = terminatorThreads.iterator();
            NICCTerminatorThread terminatorThread;
            while (itr.hasNext()) {
                terminatorThread = (NICCTerminatorThread) itr.next ();
                terminatorThread.interrupt();
            }
        }
        logger.debug_general (new StringBuffer().append (label).append ("Disconnect Complete.").toString());
    }

    public boolean checkConnection() {
        // During a peer change the old channels are checked, because connect(true) is still
        // building the new ones.
        if (swappingConnections) {
            return checkConnection (oldChannels, oldNumChannels);
        } else {
            return checkConnection (channels, numChannels);
        }
    }

    private boolean checkConnection (NICommunicationClient[] channels, int numChannels) {
        // Runs two passes over the first numChannels channels. The first is a quick non-blocking
        // check of channels with status 1. The second runs only if some channel is not DEAD and
        // does blocking checks until one succeeds. status is always this instance's array, indexed
        // by slot, even when the old channel array is passed in.
        boolean isConnected = false;
        boolean hasDGChannel
            = false; // whether there is a channel that is not dead
        // Time spent in the quick pass is subtracted from the 30-second budget of the watchdog
        // wakeup. For example, a 200 ms quick pass leaves 29800 ms.
        long preTime = System.currentTimeMillis();

        for (int i = 0; i < numChannels; i++) { // first we try a non-blocking check connection
            if (status [i] == 1 && channels [i].checkConnection (true)) {
                return true;
            }
            if (status [i] != 3) {
                hasDGChannel = true;
            }
        }

        // if the quick check failed, try a blocking check on the channels that are not dead
        if (!isConnected && hasDGChannel) {
            try {
                long posTime = System.currentTimeMillis();
                // One wakeup bounds the whole loop of blocking checks. An InterruptedException
                // during them is logged, and the method returns false.
                NIWakeupTask wTask = watchdogManager.scheduleWakeup (logger,
                        BLOCKING_CHECK_CONNECTION_TIMEOUT - (posTime - preTime));
                for (int i = 0; i < numChannels; i++) {
                    if (status [i] != 3) {
                        if (channels [i].blockingCheckConnection (true)) {
                            isConnected = true;
                            // The wakeup is cancelled on success here, and after the loop when
                            // all blocking checks fail.
                            watchdogManager.cancelWakeup (wTask);
                            break;
                        }
                    }
                }
                if (!isConnected) {
                    watchdogManager.cancelWakeup (wTask);
                }
            } catch (InterruptedException e) {
                logger.debug_general (
                        new StringBuffer().append ("interrupted while trying ").append(
                                "blocking check connection").toString());
            }
        }
        return isConnected;
    }

    /**
     * Entry point for facades. It is synchronized on this instance like the private connect and
     * attemptConnect, so concurrent connects run one after another.
     */
    public synchronized int connect()
            throws NIAuthenticationFailureException, NIUnavailableServerException {
        return connect (false);
    }

    /**
     * does the work of connecting to the hmc(s)
     * 
     * @param isNewPeer
     *            if this is a reconnect after a peer change
     */
    private synchronized int connect (boolean isNewPeer)
            throws NIAuthenticationFailureException, NIUnavailableServerException {
        int retval = 3;

        // Only NITokenUnavailableException is retried, after a full disconnect, up to
        // MAX_NUM_ATTEMPTS times; other exceptions propagate at once. If every attempt fails this
        // way, retval keeps 3, which resultToString names CONNECTION_FAILED.
        for (int i = 0; i < MAX_NUM_ATTEMPTS; i++) {
            try {
                retval = attemptConnect (isNewPeer);
                break;
            } catch (NITokenUnavailableException e) {
                logger.debug_general (new StringBuffer().append (label).append ("connect attempt #").append(i).append(
                        " failed with token unavailable").toString());
                disconnect();
            }
        }
        // connectCount rises only when a result other than 3 or 4 came back. It never rises for
        // the reconnect after a peer change, which reuses the existing count.
        if (retval != 3 && retval != 4 && !isNewPeer) {
            connectCount++;
        }
        logger.debug_general (new StringBuffer().append (label).append ("Connection Complete.  Result = ").append(
                resultToString(retval))
                .toString());
        return retval;
    }

    private synchronized int attemptConnect (boolean isNewPeer)
            throws NIAuthenticationFailureException, NIUnavailableServerException {
        InetAddress failedAddress = null;

        // Cleared first, so the all-dead error can be logged again for this connection.
        disconnected = false;

        int retval = 3;

        logger.debug_general (new StringBuffer().append (label).append ("connect called, we have HMC addresses: [").append(
                servers [0])
                .append(", ").append(servers [1]).append("]").toString());
        // When already connected and this is not a peer change, setup is skipped and the current
        // numChannels is only mapped to a result.
        if (!connected || isNewPeer) {

            if (servers == null || servers [0] == null) {
                throw new NIUnavailableServerException (new StringBuffer().append (label).append (
                        "the server address array passed in is null.").toString());
            }
            responseExecutors [0] = new NIResponseExecutor (this);
            // The event executor and distributor survive peer changes. They are rebuilt only after
            // disconnect has nulled them.
            if (eventExecutor == null) { // set up event service objects if we have not before
                distributor = new NIEventDistributor();
                eventExecutor = new NIEventExecutor (distributor);
            }
            channels [0] = new NICommunicationClient (servers [0], authInfo, eventExecutor, responseExecutors [0]);
            channels [0].registerListener (this);
            try {
                // The first channel asks for a new token by passing null. Its result is then
                // presented by the second channel, so both channels belong to one client.
                clientToken = channels [0].connect (null);
                label = new StringBuffer().append ("<client #").append(
                        (clientToken == null ? threadID
                                : clientToken.toString()))
                    .append("> ").toString();
                numChannels = 1;
            } catch (NIUnavailableServerException e) {
                logger.error (new StringBuffer().append (label).append (
                        "unavailable server exception caught when trying to connect to first IP")
                    .toString());
                logger.throwable(e);
                channels[0].disconnect();
                failedAddress = servers [0];
                // After a first-channel failure the second channel may still connect. Its success
                // makes numChannels 1, and failedAddress then starts a reconnection thread for the
                // first address.
                numChannels = 0;

            } catch (NIAuthenticationFailureException e) {
                // A wrong password on the first HMC tears everything down and rethrows. On the
                // second HMC the same failure tears down and returns 3 instead.
                logger.error (new StringBuffer().append (label).append ("wrong password! Disconnecting..").toString());
                disconnect();
                throw e;
            }

            if (servers [1] != null) {

                responseExecutors [1] = new NIResponseExecutor (this);

                channels [1] = new NICommunicationClient (servers [1], authInfo, eventExecutor, responseExecutors [1]);
                channels [1].registerListener (this);

                try {
                    clientToken = channels [1].connect (clientToken);
                    label = new StringBuffer().append ("<client #").append(
                            (clientToken == null ? threadID
                                    : clientToken.toString()))
                        .append("> ").toString();
                    numChannels++;
                } catch (NITokenUnavailableException e) {
                    // The second channel is dropped, but no failedAddress is recorded, so no
                    // reconnection thread starts, and with the first channel up the result is 1.
                    logger.debug_general (new StringBuffer().append (label).append (
                            "could not connect to second HMC with the given token").toString());
                    logger.throwable (e);
                    channels [1].disconnect();

                } catch (NIUnavailableServerException e) {
                    logger.error (new StringBuffer().append (label).append (
                            "unavailable server exception caught when trying to connect to second IP")
                        .toString());
                    logger.throwable(e);
                    channels[1].disconnect();
                    failedAddress = servers [1];

                } catch (NIAuthenticationFailureException e) {
                    logger.debug_general (new StringBuffer().append (label).append (
                            "could not connect to second HMC. They are not valid peer,").append(
                            " or ").append("security databases need to be resynchronized")
                            .toString());
                    logger.throwable (e);
                    disconnect();
                    return 3;
                }

                // Peers are validated only when both channels connected. validatePeers returns
                // true when slot 0 is HMC number 2. Any exception, including an invalid-peer
                // verdict, disconnects and returns 4.
                if (numChannels == 2) {
                    try {
                        if (validatePeers (channels [0], channels [1])) { // switch the hmc's
                            hmc [0] = 1;
                            hmc [1] = 0;
                            logger.debug_general (new StringBuffer().append (label).append (
                                    "first hmc reports hmcNumber: 2.  Swapped HMC1 w/ HMC2.")
                                .toString());
                        } else {
                            hmc [0] = 0;
                            hmc [1] = 1;
                        }
                    } catch (Exception e) {
                        logger.error ("peer validation failed, disconnecting");
                        disconnect();
                        return 4;
                    }
                }
            }

            // sendLocal depends on this choice. If neither address equals the local host address,
            // or that address is null, localHostChannel is left null.
            InetAddress localHost = getLocalHostAddress();                     // setup localHost channel;
            if (servers [0].equals (localHost)) {
                localHostChannel = channels [0];
            } else if (servers [1] != null && servers [1].equals (localHost)) {
                localHostChannel = channels [1];
            } else { //no channel to localhost exists -> OLC is not supported.
                logger.debug_general (new StringBuffer().append (label).append (
                        "No channels are established to local host: OLC not supported on this connection.")
                    .toString());
                localHostChannel = null;

            }

            // Both connects failed, so the client tears down and reports 3 without building a
            // router.
            if (numChannels <= 0) { // no channel could be connected
                disconnect();
                return 3;
            }

            // Example: the first connect failed and the second succeeded, leaving numChannels at 1
            // with the live client in slot 1. It is moved to slot 0, because the router and the
            // sends only use the first numChannels slots. The move is skipped when slot 0 already
            // has status 1 or 4.
            if (numChannels == 1 && status [0] != 1 && status [0] != 4) { // only the second channel is up
                channels [0] = channels [1];
                status [0] = 1;
                channels [1] = null;
                status [1] = 3;
            }

            // The router covers only the first numChannels channels and carries the shared token.
            router = new NIClientCommandRouter (channels, numChannels, clientToken);

            try {
                // This query goes through sendImpl, which needs connected to be true. Only
                // commClientStatusChanged sets that flag, so a channel must already have reported
                // status 1, 4 or 5. Any server error from the query is turned into
                // NIUnavailableServerException.
                determineConnectionType();
            } catch (NIServerException e) {
                logger.error (new StringBuffer().append (label).append ("problem determining connection type")
                    .toString());
                logger.throwable(e);

                if (e instanceof NIUnavailableServerException) {
                    throw (NIUnavailableServerException) e;
                } else {
                    throw new NIUnavailableServerException (new StringBuffer().append (label).append (
                            "problem determining connection type").toString());
                }
            }

            try {
                // Subscribes this instance to peer events through the root facade's event service.
                // If the server refuses, the listener is removed again, and the client keeps
                // working without peer updates.
                rootRCCF.getEventService().addListener (this);
            } catch (NIServerException e) {
                logger.error (new StringBuffer().append (label).append (
                        "server exception when registering for intial config events").toString());
                logger.error (
                        new StringBuffer().append (label).append (
                                "this client will not update properly if setPeer or removePeer is done")
                        .toString());
                logger.throwable (e);
                logger.error (new StringBuffer().append (label).append (
                        "removing listener since this is likely a down level server").toString());
                try {
                    rootRCCF.getEventService().removeListener (this);
                } catch (NIServerException e2) {
                    logger.warning (new StringBuffer().append (label).append ("exception when deregistering").toString());
                    logger.throwable(e2);
                }
            }
        }

        switch (numChannels) {
        case 0: // both dead
            retval = 3;
            break;
        case 1: // one connected one failed
            retval = 1;
            break;
        case 2: // both connected
            retval = 0;
            break;
        default:
            retval = 3;
        }

        // A reconnection thread starts only for a one-channel result that followed an
        // unavailable-server failure. It does not start for a single configured address or a token
        // mismatch on the second channel.
        if (numChannels == 1 && failedAddress != null) {
            reconnectThread = new NIHMCReconnectionThread (rootRCCF, failedAddress);
            reconnectThread.start();
        }

        return retval;
    }

    /**
     * Validates the two connections as peers. Returns true if the first HMC reports itself as HMC number 2.
     */
    private boolean validatePeers (NICommunicationClient clientA, NICommunicationClient clientB)
            throws Exception {
        // Both servers at version 9 or later use the storage plex check, otherwise the older peer
        // address query is used. Either way, a rejection is thrown and the boolean only decides
        // the hmc order.
        if (clientA.getServerVersion() >= 9 && clientB.getServerVersion() >= 9) {
            return validatePeersPlexID (clientA, clientB);
        } else {
            return validatePeersHMCAddress (clientA, clientB);
        }
    }

    private boolean validatePeersPlexID (NICommunicationClient clientA, NICommunicationClient clientB)
            throws Exception {
        NIGetStoragePlexIDCommand gspiCommandA = new NIGetStoragePlexIDCommand();
        NIGetStoragePlexIDCommand gspiCommandB = new NIGetStoragePlexIDCommand();
        NIGetStoragePlexIDCommand gspiReplyA   = null;
        NIGetStoragePlexIDCommand gspiReplyB   = null;

        boolean isPeer = false;

        // send getStoragePlexID to both HMCs
        // the hmc numbers must differ and the storage plex must match
        // then get the hmcNumber. pick the one with '2' to swap to peer HMC one.

        gspiReplyA = (NIGetStoragePlexIDCommand) sendDirect (gspiCommandA, clientA, rootRCCF);
        // Exceptions from sendDirect itself propagate, and the caller treats them like an
        // invalid-peer verdict.
        if (gspiReplyA == null) {
            logger.error ("NIGetStoragePlexIDCommand return null for channel a");
            throw new Exception ("invalid peers");
        }

        gspiReplyB = (NIGetStoragePlexIDCommand) sendDirect (gspiCommandB, clientB, rootRCCF);
        if (gspiReplyB == null) {
            logger.error ("NIGetStoragePlexIDCommand return null for channel b");
            throw new Exception ("invalid peers");
        }

        int hmcNumberA = gspiReplyA.getHMCNumber();
        int hmcNumberB = gspiReplyB.getHMCNumber();
        String storagePlexA = gspiReplyA.getStoragePlex();
        String storagePlexB = gspiReplyB.getStoragePlex();

        // Only matching, non-null plex IDs with distinct HMC numbers pass. A null reply, equal
        // numbers, or differing plex IDs all throw.
        if (hmcNumberA == hmcNumberB) {
            String message = new StringBuffer().append (label).append (
                    "hmcNumber reported by secondHMC is the same as the first").append("... invalid peers").toString();
            logger.error (message);
            throw new Exception ("invalid peers");
        } else if (storagePlexA != null && storagePlexA.equals (storagePlexB)) {
            // Example: A reports 2 and B reports 1 with the same plex ID, so the method returns
            // true and connect swaps hmc to {1, 0}. A reports 1 and B reports 2, so it returns
            // false. Both report 1, so it throws.
            if (hmcNumberA == 2) {
                isPeer = true;
            }
        } else {
            String message = new StringBuffer().append (label).append (
                    "storagePlexID reported by secondHMC (").append(storagePlexB).append(
                    ") is not equal to the first (").append(storagePlexA).append(")").append("... invalid peers")
                    .toString();
            logger.error (message);
            throw new Exception ("invalid peers");
        }

        return isPeer;
    }

    private boolean validatePeersHMCAddress (NICommunicationClient clientA, NICommunicationClient clientB)
            throws Exception {
        NIGetPeerHMCAddressCommand gphaCommandA = new NIGetPeerHMCAddressCommand();
        NIGetPeerHMCAddressCommand gphaCommandB = new NIGetPeerHMCAddressCommand();
        NIGetPeerHMCAddressCommand gphaReplyA   = null;
        NIGetPeerHMCAddressCommand gphaReplyB   = null;
        boolean isPeer = false;

        // send getPeerHMC to both HMCs
        // both must report a peer address and the hmc numbers must differ
        // then get the hmcNumber. pick the one with '2' to swap to peer HMC one.

        // retry getting the peer HMC address up to 3 times before considering the peers invalid
        for (int i = 1; i <= MAX_NUM_GET_PEER_ATTEMPTS; i++) {
            try {
                gphaReplyA = (NIGetPeerHMCAddressCommand) sendDirect (gphaCommandA, clientA, rootRCCF);
            } catch (Exception e) {
                if (i >= MAX_NUM_GET_PEER_ATTEMPTS) { // if we already retried 3 times
                    logger.error ("Unable to get peer HMC address from channel a");
                    logger.throwable(e);
                    throw e; // throw the exception
                } else {
                    logger.warning (
                            new StringBuffer().append ("Retrying to get peer HMC address ").append (e.getMessage())
                            .toString());
                }
                continue; // keep trying
            }
            break; // if we can get peer HMC address, then leave the loop
        }

        if (gphaReplyA == null) {
            logger.error ("NIGetPeerHMCAddressCommand return null for channel a");
            throw new Exception ("invalid peers");
        }

        // retry getting the peer HMC address up to 3 times before considering the peers invalid
        for (int i = 1; i <= MAX_NUM_GET_PEER_ATTEMPTS; i++) {
            try {
                gphaReplyB = (NIGetPeerHMCAddressCommand) sendDirect (gphaCommandB, clientB, rootRCCF);
            } catch (Exception e) {
                if (i >= MAX_NUM_GET_PEER_ATTEMPTS) { // if we already retried 3 times
                    logger.error ("Unable to get peer HMC address from channel b");
                    logger.throwable(e);
                    throw e; // throw the exception
                } else {
                    logger.warning (
                            new StringBuffer().append ("Retrying to get peer HMC address ").append (e.getMessage())
                            .toString());
                }
                continue; // keep trying
            }
            break; // if we can get peer HMC address, then leave the loop
        }

        if (gphaReplyB == null) {
            logger.error ("NIGetPeerHMCAddressCommand return null for channel b");
            throw new Exception ("invalid peers");
        }

        int hmcNumberA = gphaReplyA.getHMCNumber();
        int hmcNumberB = gphaReplyB.getHMCNumber();
        InetAddress peerHMCAddressA = gphaReplyA.getPeerHMCAddress();
        InetAddress peerHMCAddressB = gphaReplyB.getPeerHMCAddress();

        // An HMC number of 0 is exempt from the equal-number check. For example, A=0 and B=0 pass
        // and return false, A=1 and B=1 throw, and A=2 with B=1 returns true. Both peer addresses
        // must be non-null.
        if (hmcNumberA != 0 && hmcNumberA == hmcNumberB) {
            logger.error (new StringBuffer().append (label).append (
                    "hmcNumber reported by secondHMC is the same as the first... invalid peers.").toString());
            throw new Exception ("invalid peers");
        }
        if (peerHMCAddressB == null) {
            logger.error (new StringBuffer().append (label).append (
                    "null reported as peer from second HMC").append("... invalid peers").toString());
            throw new Exception ("invalid peers");
        }
        if (peerHMCAddressA == null) {
            logger.error (new StringBuffer().append (label).append (
                    "null reported as peer from first HMC").append("... invalid peers").toString());
            throw new Exception ("invalid peers");
        }

        if (hmcNumberA == 2) {
            isPeer = true;
        }

        return isPeer;
    }

    /**
     * Connects to a peer HMC, validates it against the current connection and adds it as the second channel.
     */
    public int addPeerHMCConnection (InetAddress peerAddress) throws NIAuthenticationFailureException,
        NIUnavailableServerException {
        // Result 3 here means the request was ignored, either because two channels already exist
        // or because the address was null.
        int retval = 3;

        logger.debug_general (new StringBuffer().append (label).append ("trying to add peer, given IP: ").append(
                peerAddress)
                .toString());

        if (numChannels == 2) { // if there are already two channels.. it is a bit late
            logger.error (new StringBuffer().append (label).append (
                    "trying to add a peer HMC when already connected to 2 HMCs").append("... ignoring").toString());
        } else if (peerAddress == null) {
            logger.error (
                    new StringBuffer().append (label).append ("null IP address passed to addPeerHMC, ignoring")
                    .toString());

        } else {
            NIResponseExecutor rExecutor = new NIResponseExecutor (this);
            NICommunicationClient newClient = new NICommunicationClient (peerAddress, authInfo, eventExecutor, rExecutor);
            newClient.registerListener (this);

            try {
                // The new client joins with the existing token. Its connect failures disconnect it
                // and are rethrown, leaving the current channels unchanged.
                newClient.connect (clientToken);

                try {
                    // The existing slot-0 channel is validated against the new client, so the new
                    // one always ends in slot 1 and only hmc decides the HMC order.
                    if (validatePeers (channels[0], newClient)) { // switch the hmc values
                        hmc[0] = 1;
                        hmc[1] = 0;
                        logger.debug_general (new StringBuffer().append (label).append (
                                "first hmc reports hmcNumber: 2.  Swapped HMC1 w/ HMC2.").toString());
                    } else {
                        hmc[0] = 0; // don't swap... these are in the right order
                        hmc[1] = 1;
                    }
                    retval = 0;
                    // A fresh two-slot array replaces channels. status[1] is set to 1 directly
                    // because the connect just succeeded. servers[1], the router and any existing
                    // event service are updated to match.
                    NICommunicationClient[] temp = new NICommunicationClient[2];
                    temp[0] = channels[0];
                    temp[1] = newClient;
                    status[1] = 1;
                    servers[1] = peerAddress; // keep track of the peer address
                    channels = temp; // store new channel info
                    numChannels = 2;
                    router = new NIClientCommandRouter (channels, numChannels, clientToken); // update the client command router
                    if (eventService != null) {
                    	eventService.update (channels, clientToken);
                    }
                } catch (Exception e) { // peers are invalid
                    logger.error (new StringBuffer().append (label).append (
                            "peers invalid when trying to add peer").append("...disconnecting new one").toString());

                    newClient.disconnect(); // so do not connect
                    // With invalid peers the client stays on its single channel and returns 4.
                    retval = 4;
                }
            } catch (NITokenUnavailableException e) {
                logger.debug_general (new StringBuffer().append (label).append (
                        "could not connect to new peer HMC with the given token").toString());
                logger.throwable (e);
                newClient.disconnect();

                throw e;
            } catch (NIUnavailableServerException e) {
                logger.error (new StringBuffer().append (label).append (
                        "unavailable server exception caught when trying to connect to peer IP").toString());
                logger.throwable(e);
                newClient.disconnect();
                throw e;
            } catch (NIAuthenticationFailureException e) {
                logger.debug_general (new StringBuffer().append (label).append (
                        "could not connect to second HMC. They ").append("are not valid peers, or").append(
                        " security databases need to be resynchronized").toString());
                logger.throwable (e);
                newClient.disconnect();
                throw e;
            }
        }
        logger.debug_general (new StringBuffer().append (label).append ("addPeerHMCConnection result = ").append(
                resultToString(retval))
                .toString());
        return retval;
    }

    private void determineConnectionType()
            throws NIUnauthorizedServerException, NIUnsupportedException, NIUnavailableServerException,
            NIServerException {
        NIConnectionTypeQuery command;
        NICommand result = null;

        // Sent through the root facade, so it uses that facade's timeout and the connected check
        // in sendImpl. The reply is read as an NIConnectionTypeQuery.
        command = new NIConnectionTypeQuery();
        result = send (command, rootRCCF);
        connectionType = ((NIConnectionTypeQuery) result).getConnectionType();
    }

    /**
     * sets up the CTB array given an array of commands that we wish to send concurrently
     * 
     * @param commands
     *            commands that will be sent in parallel
     * @param ctbs
     *            empty array that will be filled in with the CTBs associated with this command array
     * @param rccf
     *            facade calling this command
     * @return the NIGroupCTB created for this command array
     */
    private NIGroupCTB setupGroupCTB (NICommand[] commands, NICommandTransmissionBlock[] ctbs,
            NIReliableCommunicationsClientFacade rccf)
            throws NIUnavailableServerException {
        NIGroupCTB retval = null;

        retval = new NIGroupCTB (commands);

        for (int i = 0; i < commands.length; i++) {
            // getCTB receives the command, its position i and the group block. The existing
            // comment records that null means the pool is empty.
            ctbs [i] = freeList.getCTB (commands [i], i, retval);
            if (ctbs [i] == null) {              // no free CTB.. exceeded max number of pending commands
                // The blocks already taken for earlier commands go back to the pool before the
                // throw, so a partial group holds none of them.
                for (int j = 0; j < i; j++) {
                    freeList.freeCTB (ctbs [j]);
                }
                logger.debug_general (new StringBuffer().append (label).append (
                        "not enough free CTBs to send all commands.... number of outstanding").append(
                        " commands exceeded").toString());
                throw new NIUnavailableServerException (8, new StringBuffer().append (
                        label).append ("not enough free CTBs to send all commands.... number of outstanding ").append(
                        "commands exceeded").toString());
            } else {
                // Stamps the shared client token into each command ID before the command is keyed
                // in ctbMap.
                commands[i].getID().setClientID (clientToken);
                ctbs[i].setRCCF(rccf);      // store facade information in CTB
            }
        }

        return retval;
    }

    private NICommand[] waitForResponses (NIGroupCTB ctb, NICommandTransmissionBlock[] ctbs, long timeout) {
        NICommand[] retval = null;
        // Waits once, not in a loop. The method returns after a notification, the timeout, or a
        // spurious wakeup, and the outcome is then read from getSuccess.
        NITimeoutRecorder timer = new NITimeoutRecorder (timeout, true);
        long startTime;
        long elapsedTime;

        try {
            startTime = System.currentTimeMillis();
            synchronized (ctb) {
                // getSuccess is checked inside the monitor before waiting, so a completion that
                // already happened is not waited out. A negative time left skips the wait. A time
                // left of 0 makes Object.wait block until notified.
                if (!ctb.getSuccess()) {
                    long timeLeft = timer.getTimeLeft();
                    if (timeLeft >= 0) {
                        ctb.wait (timeLeft);
                    }
                }
            }
            elapsedTime = System.currentTimeMillis() - startTime;
            if (ctb.getSuccess()) {

                logger.debug_general (new StringBuffer().append (label).append ("grouped response returned: ").append(
                        ctb).append(", it costs ")
                        .append(elapsedTime).append(" milliseconds.").toString());
            } else {

                logger.debug_general (
                        new StringBuffer().append (label).append ("A Grouped command timed out: ").append(ctb)
                        .append(", it costs ").append(elapsedTime).append(" milliseconds.").toString());
            }
        } catch (InterruptedException e) {
            logger.error (
                    new StringBuffer().append (label).append ("interrupted while waiting on groupCTB: ").append(ctb)
                    .toString());
        }

        // CTBs are freed on every outcome, including a timeout. Their ctbMap entries are removed
        // first, so a response arriving later finds no entry in ctbMap and is only logged.
        for (int i = 0; i < ctbs.length; i++) {
            ctbMap.remove (ctbs [i].getCommand().getID());
            freeList.freeCTB (ctbs [i]);
        }
        // Responses are collected from the group block after the CTBs have gone back to the pool.
        retval = ctb.getResponses();

        return retval;
    }

    private NICommand[] sendImpl (NICommand[] commands, NICommunicationClient channel,
            NIReliableCommunicationsClientFacade rccf)
            throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
            NIUnavailableServerException {
        NICommand retval[] = null;
        // The timeout is taken from the calling facade for the first command only, and it covers
        // the whole group.
        NITimeoutRecorder timer = new NITimeoutRecorder (rccf.calculateTimeout (commands [0]), true);

        if (connected) {                             // if we have successfully connected to the hmc
            NICommandTransmissionBlock[] ctbs = new NICommandTransmissionBlock [commands.length];

            NIGroupCTB groupCtb = setupGroupCTB (commands, ctbs, rccf);            // there is a command limit so an exception can be thrown
            for (int i = 0; i < commands.length; i++) {
                // Registered before routing, so a fast response finds its CTB. On a send failure
                // the CTB is completed with null and unregistered, and the loop moves on to the
                // next command.
                ctbMap.put (commands [i].getID(), ctbs [i]);
                try {
                    if (router != null) {
                        // The channel argument, null for send and sendGroup, is passed on to the
                        // router. The router's own limit is a quarter of the timeout, capped at 60
                        // s. For example, 120000 ms gives 30000 ms, 400000 ms gives 60000 ms, and
                        // 0 uses the full 60000 ms.
                        if (timer.getTimeout() == 0) {
                            router.route (commands [i], channel, BLOCKING_SEND_TIMEOUT);
                        } else { // router should also time out within current timeout
                            router.route (commands [i], channel, Math.min (timer.getTimeout() / 4,
                                    BLOCKING_SEND_TIMEOUT));
                        }
                    } else { // send to single HMC
                        channel.send (commands [i]);
                    }
                } catch (NIUnavailableServerException e) {
                    logger.error (
                            new StringBuffer().append (label).append ("unable to send command: ").append(
                                    ctbs [i].getCommand())
                            .toString());
                    logger.throwable(e);
                    ctbs[i].processResponse(null); // complete the CTB without a response
                    ctbMap.remove (commands [i].getID());
                }
            }
            // Runs even when some sends failed. The failed CTBs are already complete, so only the
            // sent commands are waited for.
            retval = waitForResponses (groupCtb, ctbs, timer.getTimeLeft());       // free ctbs and extract responses
        } else {
            logger.debug_general (
                    new StringBuffer().append (label).append ("sendGroup called when not connected").toString());
            throw new NIUnavailableServerException (3, "All connections disconnected");
        }
        return retval;
    }

    /**
     * Sends a single command to the HMC. Blocks for response to be received or timeout to expire.
     * 
     * @param command
     *            command to be sent.
     * @param rccf
     *            calling facade
     */
    public NICommand send (NICommand command, NIReliableCommunicationsClientFacade rccf)
            throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
            NIUnavailableServerException {
        // A one-element group with a null channel, so routing is left to the router.
        return sendImpl(new NICommand[] { command }, null, rccf)[0];
    }

    /**
     * Sends array of commands to the HMC. All commands are sent in parallel. This method blocks until all responses are
     * received.
     * 
     * @param commands
     *            commands to be sent.
     * @param rccf
     *            calling facade
     */
    public NICommand[] sendGroup (NICommand[] commands, NIReliableCommunicationsClientFacade rccf)
            throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
            NIUnavailableServerException {
        // All commands share one timeout, taken from the first command, and one group wait. Their
        // responses come back in the same order as the commands.
        return sendImpl(commands, null, rccf);
    }

    /**
     * Sends each command over the channel with the same index and blocks until all responses are received or the
     * timeout expires.
     * 
     * @param commands
     *            commands to be sent.
     * @param rccf
     *            calling facade
     */
    public NICommand[] sendAll (NICommand[] commands, NIReliableCommunicationsClientFacade rccf)
            throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
            NIUnavailableServerException {
        NICommand[] retval = null;
        // As in sendImpl, the first command's timeout covers the whole group.
        NITimeoutRecorder timer = new NITimeoutRecorder (rccf.calculateTimeout (commands [0]), true);

        if (connected) {       // if we have successfully connected to the hmc
            NICommandTransmissionBlock[] ctbs = new NICommandTransmissionBlock [commands.length];
            NIGroupCTB groupCtb = setupGroupCTB (commands, ctbs, rccf);    // there is a command limit so an exception can be thrown

            // Command i goes to channel slot i, so the command array must not be longer than the
            // channel arrays. Slots whose status is not 1 complete at once with no response.
            for (int i = 0; i < commands.length; i++) {
                try {
                    if (!ctbs[i].getSuccess()) {
                        ctbMap.put (commands [i].getID(), ctbs [i]);
                        if (status [i] == 1) {
                            // During a peer change commands go to the old channels, which still
                            // hold live connections while connect(true) builds the new ones.
                            if (swappingConnections) {
                                oldChannels [i].send (commands [i]);
                            } else {
                                channels [i].send (commands [i]);
                            }
                        } else {
                            ctbs [i].processResponse(null); // channel is not up, complete the CTB without a response
                            ctbMap.remove (commands [i].getID());
                        }
                    }
                } catch (NIUnavailableServerException e) {
                    logger.error (new StringBuffer().append (label).append ("unable to send command: ").append(
                            ctbs [i].getCommand())
                            .toString());
                    logger.throwable (e);
                    ctbs[i].processResponse(null); // complete the CTB without a response
                    ctbMap.remove (commands [i].getID());
                }
            }

            retval = waitForResponses (groupCtb, ctbs, timer.getTimeLeft());
        } else {
            logger.debug_general (new StringBuffer().append (label).append ("sendAll called when not connected")
                    .toString());
            throw new NIUnavailableServerException (3, "All connections disconnected");
        }

        return retval;
    }

    /**
     * Sends a single command to the HMC that is local to this java process. Blocks for response to be received or
     * timeout to expire.
     * 
     * @param command
     *            command to be sent.
     * @param rccf
     *            calling facade
     */
    public NICommand sendLocal (NICommand command, NIReliableCommunicationsClientFacade rccf)
            throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
            NIUnavailableServerException {
        // localHostChannel is chosen in attemptConnect. Null means neither HMC address matched the
        // local host address.
        if (localHostChannel != null) {
            return sendImpl(new NICommand[] { command }, localHostChannel, rccf)[0];
        } else {
            logger.debug_general (
                    new StringBuffer().append (label).append ("sendLocal called when not connected to localHost")
                    .toString());
            throw new NIUnavailableServerException (3, "No connection to local server");
        }
    }

    /**
     * Sends a single command to the HMC using the passed in channel. Blocks for response to be received or timeout to
     * expire.
     * 
     * @param command
     *            command to be sent.
     * @param channel
     *            channel to send command over
     * @param rccf
     *            calling facade
     */
    public NICommand sendDirect (NICommand command, NICommunicationClient channel,
            NIReliableCommunicationsClientFacade rccf)
            throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
            NIUnavailableServerException {
        // When router is null, as during peer validation on the first connect, sendImpl sends
        // straight to this channel. Otherwise the router receives the command with this channel as
        // its target.
        return sendImpl(new NICommand[] { command }, channel, rccf)[0];
    }

    public void processResponse (NICommand response) {
        NICommandID id = response.getID();
        // Removing the entry by ID claims the CTB, so a duplicate or late response finds nothing
        // and is only logged.
        NICommandTransmissionBlock ctb = (NICommandTransmissionBlock) ctbMap.remove (id);
        if (ctb == null) {           // e.g. the response arrived after the command was already completed
            logger.error (new StringBuffer().append (label).append ("no NICTB found for command ").append(
                    id)
                    .toString());
        } else if (ctb.getStatus() == 1) {
            // Only a block in status 1 takes the response. Any other status is logged and the
            // response is dropped.
            ctb.processResponse (response);
        } else {           // serious problem, this should never happen
            logger.error (new StringBuffer().append (label).append (
                    "processResponse found NICTB, but it was in an invalid ").append("status: ")
                    .append(ctb.statusToString())
                    .toString());
        }
    }

    public NIEventServiceImpl getEventService() {
        // Returns null until a status callback has marked the client connected.
        synchronized (eventServiceCreationLock) {
        	if (connected && eventService == null) {
                NICommunicationClient[] clients;
                // With one channel a one-element array is passed, because channels always has two
                // slots and the second would be null.
                if (numChannels == 2) {
                    clients = channels;
                } else {
                    clients = new NICommunicationClient [1];
                    clients[0] = channels[0];
                }
                eventService = new NIEventServiceImpl (rootRCCF, distributor, clients, clientToken);
            }
        }
        return eventService;
    }

    public NIClientConnectionToken getClientConnectionToken() {
        return clientToken;
    }

    /**
     * Records the new status of a channel and posts an HMC connection status event when it changes.
     */
    public void commClientStatusChanged (NICommunicationClient client, int status) {

        InetAddress hmcAddr = null;

        synchronized (statusChangeLock) {
            int connectedChannels = 0;
            boolean gotStatusChange = false;

            boolean allAreDead = true; // assume all are dead until proven otherwise by the following code.

            int hmcNumber = -1;
            // Every call scans both slots. It also recounts live channels, so connected reflects
            // all channels, not only the one that reported.
            for (int cur = 0; cur < MAX_CHANNELS; cur++) {
                if (channels [cur] == client) {
                    // Only these transitions raise an event: 4 to 0, 0 to 1, and any move into 3
                    // (DEAD). The stored status is updated on every call, even without an event.
                    if ((status == 0 && this.status [cur] == 4) || (status == 1 && this.status [cur] == 0)
                            || (status == 3 && status != this.status [cur])) {
                        gotStatusChange = true;
                        for (int hmcNo = 0; hmcNo < MAX_CHANNELS; hmcNo++) {
                            // Reports the HMC index whose mapping points at this slot, not the
                            // slot itself. With hmc set to {1, 0}, a change on slot 0 is reported
                            // as HMC index 1.
                            if (hmc [hmcNo] == cur) {
                                hmcNumber = hmcNo;
                            }
                        }
                        hmcAddr = servers [cur];
                    }
                    this.status [cur] = status;
                }

                if (this.status [cur] == 1 || this.status [cur] == 4 || this.status [cur] == 5) {
                    connectedChannels++;
                }

                if (this.status[cur] != 3) {
                    allAreDead = false;
                }
            }
            // connected and haveBeenConnected are derived from the recount, so one live channel in
            // status 1, 4 or 5 keeps the client usable.
            if (connectedChannels > 0) {
                connected = true;
                haveBeenConnected = true;
            } else {
                connected = false;
            }

            if (gotStatusChange) {

                NIHMCConnectionStatusChangedEventImpl e;
                // Example of the event code: a new status of 1 gives 0, 3 gives 2, and the 4-to-0
                // transition, whose new status is 0, gives 1.
                if (status == 1) {
                    e = new NIHMCConnectionStatusChangedEventImpl (hmcNumber, 0, hmcAddr);
                } else if (status == 3) {
                    e = new NIHMCConnectionStatusChangedEventImpl (hmcNumber, 2, hmcAddr);
                } else {
                    e = new NIHMCConnectionStatusChangedEventImpl (hmcNumber, 1, hmcAddr);
                }
                // distributor is null before the first connect and after disconnect, so no event
                // is queued then.
                if (distributor != null) {
                    distributor.enqueue (e);
                }
            }
            if (!disconnected && allAreDead && haveBeenConnected) {                         // all channels are in DEAD state
                logger.error (new StringBuffer().append (label).append (
                        "All connections are in the DEAD state.... most likely the account password changed... need to reconnect")
                        .toString());
            }
        }
    }

    /**
     * hmcNumber is an HMC index, mapped to a slot through hmc, so only 0 and 1 are in range. The
     * method returns 0 when that slot's status is 1 or 4, and 1 for any other status.
     */
    public int getStatusOfConnectionToHMC (int hmcNumber) {
        synchronized (statusChangeLock) {
            logger.debug_general (new StringBuffer().append (label).append ("getStatus of connection").append(
                    ", hmcNumber=")
                            .append(hmcNumber).append(", hmc[hmcNumber]=").append(hmc[hmcNumber]).append(
                                    ", status[hmc[hmcNumber]]=").append(status[hmc[hmcNumber]]).append(
                                    ", servers[hmc[hmcNumber]]=").append(servers[hmc[hmcNumber]])
                            .toString());

            if (status[hmc[hmcNumber]] == 1 || status[hmc[hmcNumber]] == 4) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void updateConnectionPassword(String userName, String password){
    	// Only a matching user name replaces authInfo. Existing channels keep the object they were
    	// built with, so the new credentials reach only channels created afterwards, such as on a
    	// reconnect or an added peer. The new object is also what getInstance compares against.
    	if(authInfo.getUsername().equals(userName))
    		authInfo = new NIAuthenticationInfo(userName, password);

    }

    /**
     * Handles both peer events by rebuilding the connections. The current channels are detached,
     * connect(true) builds new ones from servers, the event service is repointed, and a
     * NICCTerminatorThread closes the old channels later.
     */
    public void process (NIEvent event) {

        NICommunicationClient[] temp = new NICommunicationClient[MAX_CHANNELS];
        // index of the old channel that goes half duplex when the peer was deleted
        int revertTarget = 0;
        boolean goHalfDuplexOnResend = false;
        NIEventExecutor listener; // passes communications through unchanged
        // Installed on each old channel in place of the shared event executor; its executeImpl
        // returns each communication unchanged.
        listener = new NIEventExecutor (null) {
            protected NICommunication executeImpl (NICommunication o) {
                return o;
            }
        };

        if (event instanceof NIPeerDeletedEvent) {
            goHalfDuplexOnResend = true;
            NIPeerDeletedEvent de = (NIPeerDeletedEvent) event;
            logger.error (
                    new StringBuffer().append (label).append ("processing NIPeerDeletedEvent: ").append(event)
                    .toString());
            // Example without revertToAddress: servers [A, B] with A as the primary node IP
            // becomes [B, null] with revertTarget 0, so the old channel to A goes half duplex. If
            // B is primary, servers becomes [A, null] with revertTarget 1.
            if (revertToAddress == null) { // use old logic method
                InetAddress primaryIP = de.getPeerConfiguration().getPrimaryNodeIP();
                if ((servers[0] != null) && servers[0].equals(primaryIP)) {
                    servers[0] = servers[1];
                    revertTarget = 0;
                } else {
                    revertTarget = 1;
                }
            } else {                 // use user specified revertTo Address
                // With revertToAddress set, the client keeps that address and the other old
                // channel goes half duplex. Reverting to A keeps [A, null] with target 1;
                // reverting to B gives [B, null] with target 0.
                if (revertToAddress.equals(servers[0])) {
                    revertTarget = 1;
                } else if (revertToAddress.equals(servers[1])) {
                    // move the remaining address to the first slot so connect() uses it
                    servers[0] = servers[1];
                    revertTarget = 0;
                } else {                 // this is a bad setting... it doesn't exist on the system, do old logic
                    logger.error (
                            "revertToAddress is not connected:" + revertToAddress);
                    InetAddress primaryIP = de.getPeerConfiguration().getPrimaryNodeIP();
                    if ((servers[0] != null) && servers[0].equals(primaryIP)) {
                        servers[0] = servers[1];
                        revertTarget = 0;
                    } else {
                        revertTarget = 1;
                    }
                }
            }

            servers[1] = null; // clear this on PeerDeleted
        } else if (event instanceof NIPeerSetEvent) {
            // A peer set event leaves servers as it is and puts no channel in half duplex, so the
            // reconnect uses the same addresses.
            logger.error (new StringBuffer().append (label).append ("processing NIPeerSetEvent: ").append(event)
                    .toString());
        } else { // shouldn't happen as no other subscription exists
            logger.error (new StringBuffer().append (label).append ("unexpected event received... ignoring:").append(
                    event)
                    .toString());
            return;
        }

        try {
            // Each old channel is deregistered from the event service, the router and this
            // instance, and gets the pass-through executor, before the reconnect starts.
            oldNumChannels = numChannels; // swap out old channels
            for (int i = 0; i < oldNumChannels; i++) {
                temp [i] = channels [i];
                temp [i].deregisterListener (eventService);
                temp [i].setExecutor (listener);
                if (goHalfDuplexOnResend && i == revertTarget) {
                    temp[i].goHalfDuplex();
                }
                temp[i].deregisterListener (router); // no events, response or command for these anymore
                temp[i].deregisterListener (this);
            }

            // temp is a separate array, so attemptConnect overwriting channels[0] and channels[1]
            // still leaves the old clients reachable here.
            oldChannels = temp;

            // connect(true) rebuilds every channel even though the client is connected, and it
            // leaves connectCount unchanged.
            swappingConnections = true;
            connect (true);
            swappingConnections = false;

            NICommunicationClient[] clients; // swap out event service channels
            // As in getEventService, a single channel is passed as a one-element array.
            if (numChannels == 2) {
                clients = channels;
            } else {
                clients = new NICommunicationClient [1];
                clients[0] = channels[0];
            }
            if (eventService != null) {
                eventService.update (clients, clientToken);
            }

            // The old channels stay open until the terminator thread's delay ends or disconnect
            // interrupts it.
            NICCTerminatorThread ctThread = new NICCTerminatorThread (temp, oldNumChannels);
            ctThread.start();
        } catch (NIAuthenticationFailureException e) {
            // Reconnect failures are only logged here and are not rethrown.
            logger.error (new StringBuffer().append (label).append (
                    "authentication failure when trying to ").append("reconnect after domain change").toString());
            logger.throwable(e);
        } catch (NIUnavailableServerException e) {
            logger.error (new StringBuffer().append (label).append (
                    "unavailable server exception when trying to ").append("reconnect after domain change").toString());
            logger.throwable(e);
        }

    }

    public void setRevertToAddress (InetAddress revertToAddress) {
        logger.debug_general (new StringBuffer().append (label).append (" setRevertToAddress called with address: ").append(
                revertToAddress)
                .toString());
        // A loopback address is converted the same way as the factories' inputs, so it can equal
        // an entry of servers. A null argument throws NullPointerException at this check.
        if (revertToAddress.isLoopbackAddress()) {
            InetAddress tempAddr = getLocalHostAddress();
            if (tempAddr != null) {
                logger.debug_general (new StringBuffer().append ("converted ").append(revertToAddress)
                        .append(" to ").append(tempAddr).toString());
                revertToAddress = tempAddr;
            }
        }
        this.revertToAddress = revertToAddress;
    }

    public InetAddress getRevertToAddress() {
        return revertToAddress;
    }

    public InetAddress[] getHMCsAddress() {
        // Returns addresses in HMC order through hmc, so index 0 is HMC 1 even after a swap. An
        // unused slot gives null.
        InetAddress[] retval = new InetAddress[MAX_CHANNELS];

        if (retval.length >= 2) {
            retval[0] = servers[hmc[0]];
            retval[1] = servers[hmc[1]];
        }
        return retval;
    }

    public String getClientLabel() {
        return label;
    }

    /**
     * Names results 0, 1, 3 and 4; any other value gives the fallback string. In this class it is
     * used only in log lines.
     */
    static String resultToString (int result) {
        String retval;
        switch (result) {
        case 0:
            retval = "NIServices.CONNECTION_SUCCESSFUL";
            break;
        case 1:
            retval = "NIServices.CONNECTION_ESTABLISHED_WITH_ONE_SERVER_ONLY";
            break;
        case 3:
            retval = "NIServices.CONNECTION_FAILED";
            break;
        case 4:
            retval = "NIServices.CONNECTION_FAILED_INVALID_PEERS";
            break;
        default:
            retval = "UNKOWN RESULT!";
            break;
        }
        return retval;
    }

    // disconnects the old channels after a delay
    private class NICCTerminatorThread extends Thread {
        /**
         * The array that process saved, and how many of its leading entries this thread must
         * close.
         */
        private NICommunicationClient[] oldChannelArray;
        private int oldNumChannels;

        public NICCTerminatorThread (NICommunicationClient[] oldChannelArray, int oldNumChannels) {
            super ("NICCTerminatorThread");
            this.oldChannelArray = oldChannelArray;
            this.oldNumChannels = oldNumChannels;
        }

        public void run() {
            // The thread registers itself only once it runs, so disconnect can interrupt it only
            // after it has started.
            NIReliableCommunicationsClientImpl.this.terminatorThreads.add (this);
            try {
                // Waits 7,800,000 ms, which is 130 minutes, before closing the old channels. An
                // interrupt ends the wait early, and the channels are then closed at once.
                sleep (7800000L);
            } catch (InterruptedException e) {
                logger.error (
                        new StringBuffer().append (label).append ("interrupted while waiting to disconnect").toString());
                logger.throwable(e);
            }

            for (int i = 0; i < oldNumChannels; i++) {
                oldChannelArray[i].disconnect();
            }
            // Deregistering at the end keeps terminatorThreads to the threads still waiting or
            // closing channels.
            NIReliableCommunicationsClientImpl.this.terminatorThreads.remove (this);
        }
    }
}
