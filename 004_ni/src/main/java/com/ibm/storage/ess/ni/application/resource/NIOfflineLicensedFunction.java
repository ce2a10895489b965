package com.ibm.storage.ess.ni.application.resource;

/**
 * A licensed function of an offline storage server (see {@link NIResourceFactory#newOfflineLicensedFunction}).
 */
public interface NIOfflineLicensedFunction {
}
