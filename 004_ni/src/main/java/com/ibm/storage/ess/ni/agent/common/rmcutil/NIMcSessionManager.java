package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The RMC sessions of the agent, one per kind: the local session (this node) and the remote session
 * (the management domain, reaching the storage images). The kind is the "xid" the NIMcApiAdapter
 * operations take.
 */
public class NIMcSessionManager {

    private static final Logger logger = NILoggerFactory.getLogger(NIMcSessionManager.class);

    /**
     * The session handle given when no session could be had.
     */
    public static final long sessionClosed = -1L;

    /**
     * The session with the RMC daemon of this node.
     */
    public static final long localSession = 1L;

    /**
     * The session reaching the whole management domain.
     */
    public static final long remoteSession = 2L;

    /**
     * Kind (a Long) to its current session; only used inside the synchronized static methods, so
     * the class lock guards it.
     */
    private static final Map sessions = new HashMap();

    private NIMcSessionManager() {
    }

    /**
     * @return the current session of the kind, made (not yet started) on first use
     */
    public static synchronized NIMcSession getSession(long xid) {
        // Any xid gets its own entry; NIMcSession starts every kind other than remoteSession as a
        // local session.
        NIMcSession session = (NIMcSession) sessions.get(Long.valueOf(xid));
        if (session == null) {
            session = new NIMcSession(xid);
            sessions.put(Long.valueOf(xid), session);
        }
        return session;
    }

    /**
     * Replaces a session that no longer works by a newly started one, unless another caller has
     * done so already.
     *
     * @param session the session found not working
     * @return true when the kind has an open, started session afterwards
     */
    public static synchronized boolean reEstablishSession(long xid, NIMcSession session) {
        // getSession takes the same class lock, which Java lets this thread take again.
        NIMcSession current = getSession(xid);
        // Another caller has already put in a replacement that is open and started, so nothing is
        // redone. A replacement that was never started is replaced again.
        if (current != session && current.isOpen() && current.getSavedSessionHandle() != sessionClosed) {
            return true;
        }
        session.close();
        NIMcSession fresh = new NIMcSession(xid);
        try {
            // The new session is started before it is stored. On a failed start the map keeps the
            // old, now closed session, and false is returned.
            fresh.getSessionHandle();
        } catch (CuException e) {
            logger.error("The RMC session " + xid + " cannot be started: " + e.getErrorData().getErrorMessage());
            return false;
        }
        sessions.put(Long.valueOf(xid), fresh);
        return true;
    }
}
