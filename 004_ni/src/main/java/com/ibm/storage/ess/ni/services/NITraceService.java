package com.ibm.storage.ess.ni.services;

/**
 * Trace service.
 */
public interface NITraceService {
}
