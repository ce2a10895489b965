package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Performance statistics service.
 */
public interface NIPerformanceService {

    /**
     * @param duration the length of the report interval in seconds
     * @return the I/O priority manager (SledRunner) reports per performance class of the storage
     *         image for the last interval, the reports of its two servers coalesced
     */
    NISledRunnerResult[] getSledRunnerClassReports(NIESSID storageImage, int duration) throws NIServerException;
}
