package com.ibm.storage.ess.ni.application.results;

/**
 * A candidate connection for a PPRC path.
 */
public interface NIPPRCCandidateConnection {
}
