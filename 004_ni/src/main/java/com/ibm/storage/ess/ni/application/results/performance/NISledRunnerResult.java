package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * A performance report of the I/O priority manager.
 */
public interface NISledRunnerResult extends NIResult {
}
