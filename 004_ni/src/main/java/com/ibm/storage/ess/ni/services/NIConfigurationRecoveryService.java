package com.ibm.storage.ess.ni.services;

/**
 * Configuration recovery service.
 */
public interface NIConfigurationRecoveryService {
}
