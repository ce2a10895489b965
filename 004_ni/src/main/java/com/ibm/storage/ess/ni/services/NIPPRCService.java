package com.ibm.storage.ess.ni.services;

/**
 * PPRC (Metro Mirror) service.
 */
public interface NIPPRCService {
}
