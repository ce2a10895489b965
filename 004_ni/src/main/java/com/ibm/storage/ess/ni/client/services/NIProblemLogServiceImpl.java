package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.services.NIProblemLogService;

/**
 * ProblemLogService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIProblemLogServiceImpl implements NIProblemLogService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIProblemLogServiceImpl(NICommunicationClient client)
    {
    }
}
