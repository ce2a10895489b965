package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.NISledRunnerClient;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

/**
 * Performance service of a storage server node: the SledRunner reports of this node; the client
 * coalesces them with those of the peer node.
 */
public class NIPerformanceServiceAgent implements NIPerformanceService
{
    public NISledRunnerResult[] getSledRunnerClassReports(NIESSID storageImage, int duration) throws NIServerException
    {
        // A new client is made for each call, so no state is kept between reports.
        return new NISledRunnerClient().getClassReports(storageImage, duration);
    }
}
