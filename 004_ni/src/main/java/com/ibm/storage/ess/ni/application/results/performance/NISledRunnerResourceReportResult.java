package com.ibm.storage.ess.ni.application.results.performance;

/**
 * A performance report of the I/O priority manager for one resource.
 */
public interface NISledRunnerResourceReportResult extends NISledRunnerResult {
}
