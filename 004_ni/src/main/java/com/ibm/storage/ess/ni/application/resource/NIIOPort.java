package com.ibm.storage.ess.ni.application.resource;

/**
 * An I/O port of a storage server.
 */
public interface NIIOPort extends NIResource {
}
