package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

/**
 * PerformanceService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIPerformanceServiceImpl implements NIPerformanceService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIPerformanceServiceImpl(NICommunicationClient client)
    {
    }

    /**
     * Neither storageImage nor duration is checked, so a null image or a zero or negative duration
     * throws the same exception. No report array, empty or otherwise, is returned.
     */
    public NISledRunnerResult[] getSledRunnerClassReports(NIESSID storageImage, int duration) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
