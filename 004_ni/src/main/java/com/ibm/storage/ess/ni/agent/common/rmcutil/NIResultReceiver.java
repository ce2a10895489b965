package com.ibm.storage.ess.ni.agent.common.rmcutil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the outcome of each RMC operation of NIMcApiAdapter under a handle: the operation reserves
 * a handle, stores either its result or its error (a RAS reason code) under it and gives the handle
 * to the caller, who reads the outcome and releases the handle.
 */
public class NIResultReceiver {

    /**
     * A single shared instance, so handles are unique across all operations of the process.
     */
    private static final NIResultReceiver receiver = new NIResultReceiver();

    /**
     * The first handle is 1.
     */
    private long nextHandle = 1;

    /** Handle to {result, error code (Long) or null}. */
    private final Map outcomes = new HashMap();

    private NIResultReceiver() {
    }

    public static NIResultReceiver getResultReceiver() {
        return receiver;
    }

    /**
     * @return a new handle, with neither a result nor an error
     */
    public synchronized long reserveHandle() {
        long handle = nextHandle++;
        // An empty outcome, so hasError is false and getResult null until something is stored.
        outcomes.put(Long.valueOf(handle), new Object[2]);
        return handle;
    }

    /**
     * Forgets the handle and what is stored under it.
     */
    public synchronized void releaseHandle(long handle) {
        // Handles that are never released stay in the map.
        outcomes.remove(Long.valueOf(handle));
    }

    public synchronized void setResult(long handle, Object result) {
        Object[] outcome = outcome(handle);
        // Result and error exclude each other: storing one clears the other.
        outcome[0] = result;
        outcome[1] = null;
    }

    public synchronized void setError(long handle, long error) {
        Object[] outcome = outcome(handle);
        outcome[0] = null;
        outcome[1] = Long.valueOf(error);
    }

    /**
     * @return true when an error is stored under the handle
     */
    public synchronized boolean hasError(long handle) {
        return outcome(handle)[1] != null;
    }

    /**
     * @return the error stored under the handle, 0 when there is none
     */
    public synchronized long getError(long handle) {
        Long error = (Long) outcome(handle)[1];
        // A stored error code of 0 reads the same as no error; only hasError tells them apart.
        return (error == null) ? 0 : error.longValue();
    }

    /**
     * @return the result stored under the handle, null when there is none
     */
    public synchronized Object getResult(long handle) {
        return outcome(handle)[0];
    }

    private Object[] outcome(long handle) {
        Object[] outcome = (Object[]) outcomes.get(Long.valueOf(handle));
        // An unknown or released handle gets a new empty entry instead of failing. Reading it then
        // gives no result and no error, and the handle is added back to the map.
        if (outcome == null) {
            outcome = new Object[2];
            outcomes.put(Long.valueOf(handle), outcome);
        }
        return outcome;
    }
}
