package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NICombinable;

import java.io.Serializable;

/**
 * Provides a means of returning a successful/failed status back from the Native
 * Interface.
 */
public class NIResultImpl implements NIResult, Serializable, NICombinable {

    private static final Logger logger = NILoggerFactory.getLogger(NIResultImpl.class);

    private static final long serialVersionUID = 1L;
    private boolean success = false;
    private long errorCode = 1L;

    /**
     * Creates a NIResult. <br>
     * 
     * @param success
     *            Flag to indicate whether or not the request was successful.
     * @param errorCode
     *            An optional error code to denote the error, if indicated, that
     *            occurred.
     */
    public NIResultImpl(boolean success, long errorCode) {
        // On success the given error code is ignored and stored as 0, so a successful result never
        // carries a nonzero code.
        this.success = success;
        if (success)
            this.errorCode = 0;
        else {
            this.errorCode = errorCode;
        }
    }

    /**
     * Retrieves a flag to indicate whether or not the request was successful.
     * 
     * @return The flag to indicate success.
     */
    public boolean isSuccessful() {
        return success;
    }

    /**
     * Retrieves the returned error code. The error code will be 0 if
     * <code>isSuccessful()</code> returns true.
     * 
     * @return The error code.
     */
    public int getCode() {
        // The stored code is a long but is narrowed to int here, so values above the int range
        // lose their high bits.
        return (int) errorCode;
    }

    /**
     * Unlike the constructor, this sets the code without regard to the success flag, so a
     * successful result can be given a nonzero code.
     */
    public void setCode(long code) {
        this.errorCode = code;
    }

    /**
     * Returns the first non-null entry in the array, or this result if every entry is null or the
     * array is empty.
     */
    public Object combine(Object[] conflictingObjects) {
        int index = 0;
        Object result = null;
        while ((result == null) && (index < conflictingObjects.length)) {
            result = conflictingObjects[index];
            index++;
        }
        if (result == null) {
            result = this;
        }
        return result;
    }

    /**
     * Overrides java.lang.Object toString.
     */
    public String toString() {
        // The code is printed in hex, so an error code of 255 appears as "ff".
        return new String("Successful: " + isSuccessful() + "; " + "Return code: " + Integer.toHexString(getCode()));
    }

    /**
     * Retrieves the number of bytes of data returned.
     * 
     * @return 0 since no data returned.
     */
    public int getSize() {
        return 0;
    }
}
