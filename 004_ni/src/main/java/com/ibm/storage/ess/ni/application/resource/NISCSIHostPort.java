package com.ibm.storage.ess.ni.application.resource;

/**
 * A SCSI host port (see {@link NIResourceFactory#newSCSIHostPort}).
 */
public interface NISCSIHostPort extends NIResource {
}
