package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

/**
 * Retries, in the background, overwriting the peer's security repository with the local one after
 * doing so failed when the peer was added. Every RETRY_INTERVAL ms it asks the synchronizer for an
 * overwrite (transaction 8) until one succeeds, then clears the out-of-sync flag of the local
 * settings. It also stops when that flag is found cleared, because something else brought the
 * repositories in sync.
 * <p>
 * There is one request at a time: getOverwriteBackgroundRequest() returns the running one, or a new
 * one once the previous has finished.
 */
public class NIOverwriteBackgroundRequest extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIOverwriteBackgroundRequest.class);

    /** One second more than the 50 second wait of NISecuritySynchronizer.performRequest. */
    private static final long RETRY_INTERVAL = 51000;

    /**
     * Guarded by the class lock in getOverwriteBackgroundRequest().
     */
    private static NIOverwriteBackgroundRequest instance = null;

    private boolean started = false;

    private boolean finished = false;

    private NIOverwriteBackgroundRequest()
    {
        super("NIOverwriteBackgroundRequest");
        setDaemon(true);
    }

    public static synchronized NIOverwriteBackgroundRequest getOverwriteBackgroundRequest()
    {
        // A finished thread cannot be started again, so a new request replaces it.
        if (instance == null || instance.isFinished())
            instance = new NIOverwriteBackgroundRequest();
        return instance;
    }

    /**
     * @return true if this request has not been started yet
     */
    public synchronized boolean needToRun()
    {
        // Callers check this before start(), because starting the same thread twice throws
        // IllegalThreadStateException.
        return !started;
    }

    public synchronized void start()
    {
        super.start();
        // Set only after super.start() returns, so needToRun() stays true if starting throws.
        started = true;
    }

    private synchronized boolean isFinished()
    {
        return finished;
    }

    public void run()
    {
        NISecuritySynchronizer synchronizer = NISecuritySynchronizer.getSecuritySynchronizer();
        NISecurityDatabaseHelper databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
        try
        {
            while (true)
            {
                try
                {
                    // Sleeps first, so the first retry comes a full interval after the request
                    // starts.
                    sleep(RETRY_INTERVAL);
                }
                catch (InterruptedException e)
                {
                    logger.throwable(e);
                    // An interrupt ends the retries and leaves the out-of-sync flag as it is.
                    break;
                }

                NISecurityTableEntry settings = databaseHelper.getSecurityEntry();
                // A null entry does not stop the retries; only a readable entry with the flag
                // cleared does.
                if (settings != null && !settings.getOutOfSyncHMCs())
                {
                    logger.debug_general("Security repositories are in sync again, overwrite retry ends.");
                    break;
                }

                NISecurityResult result = synchronizer.performRequest(new NISynchronizationData(NISynchronizationData.OVERWRITE_ACC_ON_PEER));
                if (result.isSuccessful())
                {
                    // The flag is cleared only after an overwrite succeeds. If clearing fails it
                    // is logged, and the retries still end.
                    int rc = databaseHelper.updateOutOfSyncHMCsField(false);
                    if (rc != 0)
                        logger.error("Failed to update outOfSyncHMCs field, rc = 0x" + Integer.toHexString(rc));
                    logger.debug_general("Overwrote the peer's security repository in the background.");
                    break;
                }
                logger.error("Background overwrite of the peer's security repository failed, code 0x"
                    + Integer.toHexString(result.getCode()) + ", will retry.");
            }
        }
        finally
        {
            synchronized (this)
            {
                // In finally, so that even an exception from the synchronizer marks the request
                // finished and lets a new one be made.
                finished = true;
            }
        }
    }
}
