package com.ibm.storage.ess.ni.services;

/**
 * Problem log service.
 */
public interface NIProblemLogService {
}
