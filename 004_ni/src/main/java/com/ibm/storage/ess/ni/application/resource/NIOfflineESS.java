package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage server of an offline storage facility (see {@link NIOfflineStorageFacility#getOfflineESSs()}).
 */
public interface NIOfflineESS extends NIESS {
}
