package com.ibm.storage.ess.ni.services;

/**
 * Copy services functions common to FlashCopy and PPRC.
 */
public interface NICopyCommonService {
}
