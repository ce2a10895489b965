package com.ibm.storage.ess.ni.results;

/**
 * Asynchronous PPRC master information. Only its class is used in this tree (as a logger name,
 * by NIExtentSummaryResultImpl and NIExtentUsageResultImpl).
 */
public class NIAsyncPPRCMasterInfoImpl {
}
