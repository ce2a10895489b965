package com.ibm.storage.ess.ni.application.results;

/**
 * A logical PPRC path between two logical subsystems.
 */
public interface NILogicalPPRCPath {
}
