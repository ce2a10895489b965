package com.ibm.storage.ess.ni.application.results;

/**
 * Information about a failed consistency group formation of an asynchronous PPRC master.
 */
public interface NIAsyncPPRCCGFailureInfo {
}
