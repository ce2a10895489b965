package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

/**
 * FlashCopyService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIFlashCopyServiceImpl implements NIFlashCopyService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIFlashCopyServiceImpl(NICommunicationClient client)
    {
    }

    /**
     * A null, empty or duplicate volumes array throws the same NIUnsupportedException. No
     * NIConfigQueryResult, not even an empty one, is returned, so callers cannot treat this as "no
     * copies".
     */
    public NIConfigQueryResult getFlashCopies(NIVolumeID[] volumes) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
