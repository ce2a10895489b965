package com.ibm.storage.ess.ni.application.resource;

/**
 * Port mask of a SCSI host port (see {@link NIResourceFactory#newSCSIHostPort}).
 */
public interface NIPortMask {
}
