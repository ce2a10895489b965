package com.ibm.storage.ess.ni.services;

/**
 * Code load service.
 */
public interface NICodeLoadService {
}
