package com.ibm.storage.ess.ni.services;

/**
 * Copy services session service.
 */
public interface NISessionService {
}
