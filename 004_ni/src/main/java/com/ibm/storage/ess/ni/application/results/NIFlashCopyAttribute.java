package com.ibm.storage.ess.ni.application.results;

/**
 * Attributes of a FlashCopy relationship.
 */
public interface NIFlashCopyAttribute {
}
