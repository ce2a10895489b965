package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.rsct.util.CuException;

/**
 * One RMC session of the agent, started on first use. A session found no longer working is marked
 * closed (setOpen(false)); NIMcSessionManager then replaces it.
 */
public class NIMcSession {

    private final long xid;

    /**
     * Open means "not found broken", not "started": a new session is open while its handle is
     * still sessionClosed.
     */
    private boolean open = true;

    private long sessionHandle = NIMcSessionManager.sessionClosed;

    /**
     * @param xid NIMcSessionManager.localSession or NIMcSessionManager.remoteSession
     */
    public NIMcSession(long xid) {
        this.xid = xid;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * @return the handle of the session, starting the session when it has none yet
     * @throws CuException if the session cannot be started
     */
    public synchronized long getSessionHandle() throws CuException {
        // Started lazily. If startSession_BP throws, the handle stays sessionClosed, so the next
        // call tries again.
        if (sessionHandle == NIMcSessionManager.sessionClosed) {
            // the remote session reaches the whole management domain, the local one this node
            sessionHandle = com.ibm.rsct.rmcjni.McApi.startSession_BP(
                (xid == NIMcSessionManager.remoteSession) ? 1 : 0);
        }
        return sessionHandle;
    }

    /**
     * @return the handle the session has, NIMcSessionManager.sessionClosed when it has not been started
     */
    public synchronized long getSavedSessionHandle() {
        return sessionHandle;
    }

    /**
     * Ends the session; it is closed afterwards.
     */
    synchronized void close() {
        // Only a started session is ended.
        if (sessionHandle != NIMcSessionManager.sessionClosed) {
            try {
                com.ibm.rsct.rmcjni.McApi.endSession_BP(sessionHandle);
            } catch (CuException e) {
                // the session is gone already
            }
        }
        // The handle is reset even when ending failed. A later getSessionHandle would start a new
        // session, but NIMcSessionManager puts a fresh object in its place instead.
        sessionHandle = NIMcSessionManager.sessionClosed;
        open = false;
    }
}
