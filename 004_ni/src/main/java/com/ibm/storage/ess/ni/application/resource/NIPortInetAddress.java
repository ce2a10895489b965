package com.ibm.storage.ess.ni.application.resource;

/**
 * An internet address together with a port number.
 */
public interface NIPortInetAddress {
}
