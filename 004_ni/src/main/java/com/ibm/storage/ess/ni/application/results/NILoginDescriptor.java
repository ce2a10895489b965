package com.ibm.storage.ess.ni.application.results;

/**
 * Describes one login known to a host port.
 */
public interface NILoginDescriptor {
}
