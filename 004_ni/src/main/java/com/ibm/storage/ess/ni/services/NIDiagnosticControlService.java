package com.ibm.storage.ess.ni.services;

/**
 * Diagnostic control service.
 */
public interface NIDiagnosticControlService {
}
