package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * Performance statistics of an extent pool.
 */
public interface NIExtentPoolPerformanceResult extends NIResult {
}
