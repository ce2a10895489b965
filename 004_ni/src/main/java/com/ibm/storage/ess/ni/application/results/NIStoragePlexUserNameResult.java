package com.ibm.storage.ess.ni.application.results;

/**
 * Result of a storage plex user name query.
 */
public interface NIStoragePlexUserNameResult extends NIResult {
}
