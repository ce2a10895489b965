package com.ibm.storage.ess.ni.application.resource;

/**
 * A management code level.
 */
public interface NIVersion {
}
