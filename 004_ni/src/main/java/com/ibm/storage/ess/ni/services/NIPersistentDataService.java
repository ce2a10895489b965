/*
 * Declares a store of byte blocks keyed by a caller-chosen string index: savePersistentData writes
 * a block under an index, retrievePersistentData reads it back by that index, and
 * removePersistentData drops it. The recoverable flag is chosen on each write. getIndexes and
 * getPersistentDataStatistics report on the store as a whole.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIPersistentDataReadResult;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataStatistics;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataWriteResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Persistent data service: a store of data blocks by index, in a recoverable and an unrecoverable
 * part.
 */
public interface NIPersistentDataService {

    NIPersistentDataWriteResult savePersistentData(byte[] allData, String theIndex, boolean recoverable)
            throws NIServerException;

    /**
     * Declares no checked exception, unlike save and retrieve, so callers have no declared failure
     * path for a removal.
     */
    void removePersistentData(String theIndex);

    NIPersistentDataReadResult retrievePersistentData(String theIndex) throws NIServerException;

    NIPersistentDataStatistics getPersistentDataStatistics();

    /**
     * The only method here that declares the four distinct exception types rather than
     * NIServerException alone.
     */
    String[] getIndexes(String throughReflection)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
