package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.util.Vector;

/**
 * Result of an authentication policy request on one policy.
 */
public class NIPolicyResultImpl extends NISecurityResultImpl implements NIPolicyResult {

    private static final long serialVersionUID = 1L;

    private NIAuthenticationPolicyID policyID;

    private Vector userSecurityActions;

    /**
     * @param success True if the request was successful.
     * @param code The return code of the request.
     * @param policyID The ID of the policy the request was about; may be null.
     */
    public NIPolicyResultImpl(boolean success, int code, NIAuthenticationPolicyID policyID) {
        // userSecurityActions stays null until setUserSecurityActions is called.
        super(success, code);
        this.policyID = policyID;
    }

    /**
     * Sets the user security actions applied to the policy by the request.
     */
    public void setUserSecurityActions(Vector userSecurityActions) {
        // Kept by reference, without a copy; toString never reads it.
        this.userSecurityActions = userSecurityActions;
    }

    /**
     * The security actions are left out; they may carry passwords.
     */
    public String toString() {
        return super.toString() + "; policyID: " + policyID;
    }
}
