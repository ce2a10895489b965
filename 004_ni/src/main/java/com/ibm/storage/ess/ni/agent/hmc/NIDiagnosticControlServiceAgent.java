package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;

/**
 * Agent side of the diagnostic control service on the management console. The service has no
 * operations of its own.
 */
public class NIDiagnosticControlServiceAgent implements NIDiagnosticControlService
{
}
