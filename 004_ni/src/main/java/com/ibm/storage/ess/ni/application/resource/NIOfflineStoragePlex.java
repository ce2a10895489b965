package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage plex that is not connected (see {@link NIResourceFactory#newOfflineStoragePlex}).
 */
public interface NIOfflineStoragePlex extends NIStoragePlex {
}
