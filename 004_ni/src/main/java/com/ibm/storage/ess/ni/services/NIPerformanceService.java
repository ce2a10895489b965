package com.ibm.storage.ess.ni.services;

/**
 * Performance statistics service.
 */
public interface NIPerformanceService {
}
