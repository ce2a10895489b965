package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;

/**
 * DeadlockRecoveryKeyService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIDeadlockRecoveryKeyServiceImpl implements NIDeadlockRecoveryKeyService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIDeadlockRecoveryKeyServiceImpl(NICommunicationClient client)
    {
    }

    /**
     * Throws before reading encryptionGroupID, so a null or unknown group gets the same
     * NIUnsupportedException as a valid one, and no NIResult is ever returned.
     */
    public NIResult authorizeDRKAction(NIEncryptionGroupID encryptionGroupID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Refused like authorizeDRKAction, so no action authorized through this class exists for this
     * call to cancel.
     */
    public NIResult cancelDRKAction(NIEncryptionGroupID encryptionGroupID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
