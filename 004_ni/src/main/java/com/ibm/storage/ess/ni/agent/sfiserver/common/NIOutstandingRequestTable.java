package com.ibm.storage.ess.ni.agent.sfiserver.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests sent to the storage facility microcode that wait for their answer, by ESSNI tag. The
 * requester adds its tag before sending and waits; the CI interface hands in the answer (the
 * response data, or an NIServerException if the answer could not be read).
 */
public class NIOutstandingRequestTable
{
    private static final Logger logger = NILoggerFactory.getLogger(NIOutstandingRequestTable.class);

    private static final NIOutstandingRequestTable ort = new NIOutstandingRequestTable();

    /**
     * Marks a request that has no answer yet.
     */
    private static final Object NO_ANSWER = new Object();

    private final Map requests = new HashMap();
    private int lastTag = 0;

    private NIOutstandingRequestTable()
    {
    }

    public static NIOutstandingRequestTable getInstance()
    {
        return ort;
    }

    /**
     * @return a tag no outstanding request has; tags are positive
     */
    public synchronized int nextTag()
    {
        do
        {
            // Tags wrap from Integer.MAX_VALUE to 1, so they are never 0 or negative. Tags still
            // outstanding are skipped.
            lastTag = (lastTag == Integer.MAX_VALUE) ? 1 : lastTag + 1;
        }
        while (requests.containsKey(Integer.valueOf(lastTag)));
        return lastTag;
    }

    /**
     * Registers a request whose answer will be waited for.
     */
    public synchronized void addRequest(Integer tag)
    {
        requests.put(tag, NO_ANSWER);
    }

    /**
     * Hands in the answer of a request; an answer for a tag nobody waits for is dropped.
     */
    public synchronized void updateRequest(Integer tag, Object answer)
    {
        // An answer arriving after its waiter timed out finds no entry and is only logged.
        if (!requests.containsKey(tag))
        {
            logger.warning("Answer for tag " + tag + " that no request waits for: " + answer);
            return;
        }
        requests.put(tag, answer);
        notifyAll();
    }

    /**
     * Waits for the answer of a request and removes the request.
     *
     * @param timeout the longest time to wait in milliseconds
     * @return the answer, or null if none came in time
     */
    public synchronized Object waitForRequest(Integer tag, long timeout) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeout;
        try
        {
            // A null answer handed in ends the wait but looks the same as a timeout to the caller.
            while (requests.get(tag) == NO_ANSWER)
            {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                // The wait is for the remaining time only, since notifyAll wakes every waiter.
                wait(left);
            }
            return requests.get(tag);
        }
        finally
        {
            // The entry is removed on an answer, a timeout or an interrupt, so the tag can be
            // given out again.
            requests.remove(tag);
        }
    }
}
