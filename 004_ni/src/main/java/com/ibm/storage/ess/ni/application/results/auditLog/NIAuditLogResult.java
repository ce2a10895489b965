package com.ibm.storage.ess.ni.application.results.auditLog;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * Result of an audit log export request.
 */
public interface NIAuditLogResult extends NIResult {
}
