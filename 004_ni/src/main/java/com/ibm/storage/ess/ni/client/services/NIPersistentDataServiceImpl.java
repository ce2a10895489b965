/*
 * Rejects saving, reading, removing, listing and measuring persistent data entries of
 * NIPersistentDataService. Three methods throw NIUnsupportedException, while removePersistentData
 * and getPersistentDataStatistics throw the standard unchecked UnsupportedOperationException, so a
 * caller must handle both types.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIPersistentDataReadResult;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataStatistics;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataWriteResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;

/**
 * PersistentDataService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIPersistentDataServiceImpl implements NIPersistentDataService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIPersistentDataServiceImpl(NICommunicationClient client)
    {
    }

    /**
     * None of allData, theIndex or recoverable is read, so nothing is written and a later
     * retrievePersistentData with the same index still throws.
     */
    public NIPersistentDataWriteResult savePersistentData(byte[] allData, String theIndex, boolean recoverable) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public void removePersistentData(String theIndex)
    {
        // UnsupportedOperationException is a java.lang type and can never be an
        // NIUnsupportedException, so a catch for the NI type lets this one propagate.
        throw new UnsupportedOperationException("Unsupported for this ESS Model.");
    }

    public NIPersistentDataReadResult retrievePersistentData(String theIndex) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIPersistentDataStatistics getPersistentDataStatistics()
    {
        throw new UnsupportedOperationException("Unsupported for this ESS Model.");
    }

    /**
     * throughReflection is ignored, and no index names are listed, not even an empty array.
     */
    public String[] getIndexes(String throughReflection) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
