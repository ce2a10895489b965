package com.ibm.storage.ess.ni.services;

/**
 * Asynchronous PPRC (Global Mirror) service.
 */
public interface NIAsyncPPRCService {
}
