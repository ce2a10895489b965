package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.sfiserver.lssinfo.NIPAIoctlLssInfo;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandCommunicator;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles monitoring the peer agent's state by using message router.
 *
 */
public class NIPeerMonitor extends Thread {
    private int agentType;
    /**
     * Time between heartbeats.
     */
    private static final long HEART_BEAT_WAIT_TIME = 60000;
    private static final char SERVER_NUMBER_1 = '1';
    private static final char SERVER_NUMBER_0 = '0';
    /**
     * Logger for this class.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIPeerMonitor.class);

    /**
     * Used to signify that the peer's state is unknown.
     */
    private static final NIAgentState UNKNOWN_PEER_STATE = new NIAgentState();

    /**
     * The singleton is created and started while the class loads, so the first reference to
     * NIPeerMonitor starts its thread.
     */
    public static final NIPeerMonitor PEER_MONITOR = new NIPeerMonitor();
    static {
        PEER_MONITOR.start();
    }

    /**
     * Time we most recently received a heart beat from the peer agent.
     */
    private long lastHeartbeatRecvTime = 0;

    /**
     * Time we most recently sent a heart beat to the peer agent.
     */
    private long lastHeartbeatSendTime = 0;

    /**
     * Running total of # of consecutive missed hearbeats.
     */
    private int missedHBs = 0;

    /**
     * If true we are connected to the message router.
     */
    private boolean connected = false;

    /**
     * Address of the peer agent.
     */
    private NIMessageRouterAddress peerAddress = null;

    /**
     * Used for communication through message router.
     */
    private NICommandCommunicator communicator = null;

    /**
     * Server number of this agent.
     */
    private char serverNumber = '9'; // init by invalid number.

    /**
     * Address used for communication with the peer agent.
     */
    private NICommandAddress commandAddress;

    /**
     * Address of the local agent.
     */
    private NIMessageRouterAddress localAddress;

    /**
     * If true, heartbeats are sent and received.
     */
    private boolean enabled = false;

    /**
     * Running state of the peer agent.
     */
    private NIAgentState peerState = UNKNOWN_PEER_STATE;

    /**
     * Object used for sending heartbeats.
     */
    private NIAgentCacheHeartbeat hb = null;

    /**
     * List of listeners waiting for state change events.
     */
    private Vector stateChangeListeners = null;

    private static final SimpleDateFormat sdf =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S");

    /**
     * Constructor.
     */
    private NIPeerMonitor() {
        super("NIPeerMonitor");
	// Both agents use message router type 5; the peer address differs only in the final server
	// character.
	localAddress = new NIMessageRouterAddress(5, NIMessageRouterFactory.getInstanceOf().getEssServerName());
	agentType = NIAgentProperties.getAgentType();
        // Only agent types 2 and 4 exchange messages with a peer; other types leave the thread
        // idle.
        enabled = (agentType == 2 || 
                      agentType == 4);
        logger.debug_detailed("Peer Monitor is "+(enabled ? "enabled" : "disabled"));
        if (enabled) {
            communicator = new NIMRCommandCommunicator(localAddress);
            connect();
            String myName = localAddress.getEssServerName();
            String ecName = myName.substring(0,myName.length()-1);
            serverNumber = myName.charAt(myName.length()-1);
            // Server '0' pairs with '1'; any other final character pairs with '0'.
            char peerNum = serverNumber == '0' ? '1' : '0';
            String peerName = ecName+peerNum;
            peerAddress = new NIMessageRouterAddress(5, peerName);

            commandAddress = new NICommandAddress();
            commandAddress.setDestinationAddress(peerAddress);
            commandAddress.setReturnAddress(localAddress);
            // The heartbeat starts with the unknown state and is refreshed from the cache before
            // each send.
            this.hb = new NIAgentCacheHeartbeat(localAddress.getEssServerName(), UNKNOWN_PEER_STATE);
        }
    }

    /**
     * Connects to message router.
     */
    private void connect() {
        connected = false;
        try {
            logger.debug_general("attempting to connect");
            communicator.connect();
            connected = true;
            logger.debug_general("connected successfully");
        } catch (Exception e) {
            // A failed connect leaves connected false; run() retries every HEART_BEAT_WAIT_TIME.
            logger.error("Could not connect to MR.  Assuming single server mode.  Will attempt to reconnect later");
            logger.throwable(e);
            connected = false;
        }
    }

    /**
     * Sends a heartbeat to the peer agent.
     */
    private void heartbeat() {
        // State and sequence number are refreshed on each send; the send time is stored first so a
        // reply recorded later compares as newer.
        hb.setState(NIAgentCache.CACHE.getState());
        hb.updateSequenceNumber();
        lastHeartbeatSendTime = System.currentTimeMillis();
        sendMessage(hb);
    }

    /**
     * Thread entry method.
     * If enabled, this procedure does the following:
     *   -Waits to be connected to Message Router
     *   -For agent type 2, starts the heart beat thread.
     *   -continuously executes the processMessage method.
     */
    public void run() {
        if (enabled) {
            // wait to be connected
            while (!connected) {
                try {
                    // Retry waits one heartbeat period before each attempt, including the first,
                    // even after the constructor's connect failed.
                    Thread.sleep(HEART_BEAT_WAIT_TIME );
                    connect();
                } catch (InterruptedException e) {
                    logger.throwable(e);
                    logger.warning("sleeping interrupted...continuing");
                }
            }
            if (agentType == 2) {
                // Only agent type 2 sends heartbeats; type 4 only answers messages.
                _heartBeatThread.start();
            }
        }
        // read and respond to heartbeats and cache updates
        while (enabled) {
            // processMessage blocks on receive; an interrupt there clears enabled and ends this
            // loop.
            processMessage();
        }
    }

    /**
     * Receives and processes messages from the peer agent.
     */
    private void processMessage() {
        NICommand obj = null;
        try {
            Object response = null;
            obj = communicator.receive();
            // A message that is not an NIAgentCacheMessage is caught as ClassCastException and
            // logged with the object.
            NIAgentCacheMessage msg = (NIAgentCacheMessage)obj;
            logger.debug_general("received message: "+msg,
                "NIPeerMonitor", "processMessage", null);
            // A reply counts as a heartbeat and carries the peer's state.
            if (msg.isResponse()) {
                heartBeatReceived();
                msg.processResponse(this);
                setPeerState(msg.getState());
            } else if (msg.isRejected()) {
                logger.error("rejected message: "+msg, "NIPeerMonitor",
                    "processMessage", null);
                // A rejection leaves the peer state unknown, which makes setPeerState force an
                // immediate cache update.
                setPeerState(UNKNOWN_PEER_STATE);
            } else {
		// Make sure this is from OUR peer
		if ( msg.getOriginatingAddress().equals(peerAddress.getEssServerName())) {
                    heartBeatReceived();
                    msg.execute(this);
                    setPeerState(msg.getState());
                    // The received message is reused as the reply: the address is reversed and our
                    // state is attached.
                    msg.getAddress().reverseAddress();
                    msg.setState(NIAgentCache.CACHE.getState());
                    sendMessage(msg);
                } else {
                    msg.setRejected();
                    msg.getAddress().reverseAddress();
                    sendMessage(msg);
                }
            }
        } catch (InterruptedException e) {
            enabled = false;
        } catch (ClassCastException e) {
            logger.error("Unexpected object read from stream", "NIPeerMonitor",
                "processMessage", new Object[] {obj});
            logger.throwable(e);
        } catch (Exception e) {
            logger.error("Exception reading message", "NIPeerMonitor", "processMessage", null);
            logger.throwable(e);
        }
    }

    /**
     * Method invoked by the NIAgentCacheUpdateMessage execute method.
     * If this agent's cached LSS ownership information is different than
     * the information passed to this method, the cache is updated with the
     * information.
     * @param lssInfo LSS Ownership information used to verify that the
     *                cache is up to date.  This may be null, if
     *                the agent has determined that it needs to update the
     *                information.
     */
    synchronized void update(NIPAIoctlLssInfo lssInfo) {
        // Null means the peer asks us to refresh; non-null info is stored only if it differs from
        // what we already hold.
        if (lssInfo == null) {
            NIAgentCache.CACHE.scheduleUpdate(false);
        } else if (!lssInfo.equals(NIAgentCache.CACHE.getPeerLssInfo())) {
            logger.debug_general("received new peerLssInfo",
                "NIPeerMonitor", "update", null);
            NIAgentCache.CACHE.setPeerLssInfo(lssInfo);
            NIAgentCache.CACHE.scheduleUpdate(false);
        }
    }

    /**
     * Notifies the peer agent that it should update it's LSS ownership
     * cache information.
     * @param sendLssInfo if true, this agent's LSS ownership information
     *        is included in the message.
     * @param useStartState if true, the message reports the starting
     * state instead of the cache's current state.
     */
    public synchronized void notifyPeerOfUpdate(boolean sendLssInfo, boolean useStartState) {
        NIPAIoctlLssInfo ownership = null;
        NIAgentCacheUpdatedMessage msg;
        if (sendLssInfo) {
            try {
                // Only NIPAIoctlLssInfo can be sent; other cache info types are sent as null
                // ownership.
                ownership = (NIPAIoctlLssInfo)NIAgentCache.CACHE.getLssInfo();
            } catch (ClassCastException cce) {
                ownership = null;
            }
        }
        if (useStartState) {
            // State 3 is reported while our own query is failing, instead of the cache's current
            // state.
            msg = new NIAgentCacheUpdatedMessage(localAddress.getEssServerName(),
                new NIAgentState(3), ownership);
        } else {
            msg = new NIAgentCacheUpdatedMessage(localAddress.getEssServerName(),
                NIAgentCache.CACHE.getState(), ownership);
        }
        sendMessage(msg);
    }

    /**
     * Updates the value of the peer state.
     * Additionally, all registered state change listeners will be notified of 
     * any change.
     * @param peerState the new peers running state
     */
    void setPeerState(NIAgentState peerState) {
        NIAgentState temp = this.peerState;
        // The new state is stored before listeners and updates run, so they observe it.
        this.peerState = peerState;
        if (!temp.equals(peerState)) {
            logger.debug_general("peer running state changed to: "+peerState,
                "NIPeerMonitor", "setPeerState", null);

            // If either the old or the new state is undefined, update the cache immediately;
            // otherwise request a regular update.
            if (peerState.getState() == 0 || temp.getState() == 0) {
                NIAgentCache.CACHE.scheduleImmediateUpdate(false);
            } else {
                update(null);
            }
            if (stateChangeListeners != null) {
                for (Iterator itr = stateChangeListeners.iterator(); itr.hasNext();) {
                    NIPeerStateListener listener = (NIPeerStateListener)itr.next();
                    listener.processPeerStateChange(peerState);
                }
            }
        }
    }

    /**
     * Sends a message to the peer agent.
     * @param message the message to send
     */
    private void sendMessage(NIAgentCacheMessage message) {
        message.setAddress(commandAddress);
        logger.debug_general("sending "+message.toString(),
            "NIPeerMonitor", "sendMessage", null);
        // A failed send marks the peer unknown, which can trigger an immediate cache update.
        if (!communicator.send(message)) {
            logger.error("Couldn't communicate with peer.  Running in single server mode",
                "NIPeerMonitor", "sendMessage", null);
            setPeerState(UNKNOWN_PEER_STATE);
        }
    }


    /**
     * @return true if the peer monitor is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true if the peer agent is currently considered 'running.'
     */
    public boolean isPeerRunning() {
        return peerState.getState() == 1;
    }

    /**
     * Updates the last heartbeat receive time to the current time.
     */
    void heartBeatReceived() {
        lastHeartbeatRecvTime = System.currentTimeMillis();
    }

    /**
     * Registers a listener for state change events.
     * @param listener object that will include a method called
     * processPeerStateChange that will be called with the new peer
     * state.
     */
    public void registerForStateChangeEvents(NIPeerStateListener listener) {
        if (stateChangeListeners == null) {
            stateChangeListeners = new Vector();
        }
        stateChangeListeners.add(listener);
    }

    /**
     * Deregisters a listener for state change events.
     * @param listener object that was previously registered.
     */
    public void deregisterForStateChangeEvents(NIPeerStateListener listener) {
        if (stateChangeListeners != null) {
            stateChangeListeners.remove(listener);
        }
    }

    /**
     * Thread for sending and checking heartbeats.
     * The following procedure is followed while running:
     * <ul>
     * <li>Send a heartbeat and sleep for the heartbeat time.</li>
     * <li>If the last send time is after the last receive time, we update the
     * missed heartbeat counter, output an error for every 10th missed
     * heartbeat, and mark the peer state as unknown.</li>
     * <li>Otherwise the missed heartbeat counter is reset.</li>
     * </ul>
     */
    private Thread _heartBeatThread = new Thread() {
        public void run() {
            while (isEnabled()) {
                heartbeat();
                try {
                    sleep(HEART_BEAT_WAIT_TIME );
                } catch (InterruptedException e) {
                    logger.throwable(e);
                    logger.warning("heartbeat interrupted");
                    continue;
                }
                // No reply since the last send counts as a miss; the error is logged on misses 0,
                // 10, 20 and so on.
                if (lastHeartbeatSendTime > lastHeartbeatRecvTime) {
                    if (missedHBs % 10 == 0) {
                        logger.error("missed heartbeat #"+missedHBs+
                            " lastSend:"+sdf.format(new Date(lastHeartbeatSendTime))+
                            ", lastRecv:"+sdf.format(new Date(lastHeartbeatRecvTime)));
                    }
                    // Reset counter when it roles over
                    if (missedHBs == Integer.MAX_VALUE) {
                        // Wrapping to 0 instead of overflowing keeps the modulo check
                        // non-negative.
                        missedHBs = 0;
                    } else {
                        ++missedHBs;
                    }
                    setPeerState(UNKNOWN_PEER_STATE);
                } else {
                    missedHBs = 0;
                }
            }
        }
    };
}
