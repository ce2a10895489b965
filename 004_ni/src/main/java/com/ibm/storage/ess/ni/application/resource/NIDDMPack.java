package com.ibm.storage.ess.ni.application.resource;

/**
 * A pack of disk drive modules of an offline storage facility (see {@link NIResourceFactory#newDDMPack}).
 */
public interface NIDDMPack {
}
