package com.ibm.storage.ess.ni.services;

/**
 * FlashCopy service.
 */
public interface NIFlashCopyService {
}
