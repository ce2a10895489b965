package com.ibm.storage.ess.ni.application.results.security;

/**
 * Result of testing authentication against the local authentication policy on one management console.
 */
public interface NILocalPolicyTestResult extends NIPolicyTestResult {
}
