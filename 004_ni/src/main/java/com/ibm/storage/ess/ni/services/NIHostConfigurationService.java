package com.ibm.storage.ess.ni.services;

/**
 * Host configuration service: hosts, host ports and their volume access.
 */
public interface NIHostConfigurationService {
}
