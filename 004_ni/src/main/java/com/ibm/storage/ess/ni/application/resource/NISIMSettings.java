package com.ibm.storage.ess.ni.application.resource;

/**
 * Service information message (SIM) reporting settings: three levels, each with a repeat count.
 */
public interface NISIMSettings {
}
