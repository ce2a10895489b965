package com.ibm.storage.ess.ni.util;

/**
 * An object that can settle conflicting copies of itself (for example the answers of several
 * servers to one request) into one.
 */
public interface NICombinable {

    /**
     * @param conflictingObjects the conflicting copies
     * @return the object that stands for all of them
     */
    public Object combine(Object[] conflictingObjects);
}
