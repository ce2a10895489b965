package com.ibm.storage.ess.ni.application.results.performance;

/**
 * A performance report of the I/O priority manager for one performance class of a resource.
 */
public interface NISledRunnerClassReportResult extends NISledRunnerResult {
}
