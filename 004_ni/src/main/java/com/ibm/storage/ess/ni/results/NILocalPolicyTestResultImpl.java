package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NILocalPolicyTestResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

/**
 * Represents the result of a local policy test.  Including information
 * about the user name and user group, if a successful login was performed.
 */
public class NILocalPolicyTestResultImpl extends NISecurityResultImpl
        implements NILocalPolicyTestResult {
    
    private static final long serialVersionUID = 1L;

    private String username;
    
    private NIUserGroup[] userGroups;
    
    private NIAuthenticationFailureException authException;
    
    private int authenticationResult;
    
    private NIAuthenticationPolicyID policyID;
    
    private int hmcNumber;
    
    private boolean isPasswordExpired;
    
    /**
     * Constructor.
     * @param wasSuccessful
     * @param errorReasonCode
     * @param username
     * @param usergroups
     * @param authException
     * @param authenticationResult
     * @param policyID
     * @param hmcNumber
     * @param isPasswordExpired
     */
    public NILocalPolicyTestResultImpl(boolean wasSuccessful, long errorReasonCode,
            String username, NIUserGroup[] usergroups,
            NIAuthenticationFailureException authException,
            int authenticationResult, NIAuthenticationPolicyID policyID, int hmcNumber, boolean isPasswordExpired) {
        // The reason code is cast to int, so bits above the low 32 are lost.
        super(wasSuccessful, (int)errorReasonCode);
        
        this.username = username;
        // The array is stored by reference, so later changes by the caller show through
        // getUsergroups().
        this.userGroups = usergroups;
        this.authException = authException;
        this.authenticationResult = authenticationResult;
        this.policyID = policyID;
        this.hmcNumber = hmcNumber;
        this.isPasswordExpired = isPasswordExpired;
    }
    
    /**
     * Returns the username.
     * @return The user name for the user.
     */
    public String getUsername() {
        return this.username;
    }
    
    /**
     * Get an array of user groups for the user.  This may be null if something failed.
     * @return An array of user groups for the user, or null if something failed.
     */
    public NIUserGroup[] getUsergroups() {
        return this.userGroups;
    }
    
    /**
     * Returns the exception of the login attempt.
     * @return The exception of the login attempt.
     */
    public NIAuthenticationFailureException getAuthenticationException() {
        return this.authException;
    }
    
    /**
     * Login specific information.
     * @return Result of login attempt.
     * Values can be found in NIAuthenticationFailureException.
     */
    public int getAuthenticationResult() {
        return this.authenticationResult;
    }
    
    /**
     * Returns the ID of the policy tested.
     * @return The ID of the policy tested.
     */
    public NIAuthenticationPolicyID getPolicyID() {
        return this.policyID;
    }
    
    /**
     * Indicates if the password for the user has expired.
     * @return True if the password has expired, false otherwise.
     */
    public boolean isPasswordExpired() {
        return this.isPasswordExpired;
    }
    
    /**
     * The HMC number is passed straight through from the constructor.
     */
    public int hmcNumber() {
        return this.hmcNumber;
    }
    
    /**
     * Returns a string representation of this object.
     * @return A string representation of this object.
     */
    public String toString() {
        // The label says NIEssPolicyTestResultImpl, not this class's name; log parsers may rely on
        // it.
        StringBuffer buffer = new StringBuffer("NIEssPolicyTestResultImpl[");
        buffer.append("successful = " + this.isSuccessful() + ", ");
        // The return code is shown in hex, e.g. 255 prints as ff.
        buffer.append("return code = " + Integer.toHexString(this.getCode()) + ", ");
        buffer.append("policyID = " + this.policyID + ", ");
        buffer.append("username = " + this.username + ", ");
        // The numeric result is turned into text by NIAuthenticationFailureException, and the
        // exception itself is left out.
        buffer.append("authenticationResult = " + NIAuthenticationFailureException.getTextForFailure(this.authenticationResult) + ", ");
        buffer.append("hmcNumber = " + this.hmcNumber + ", ");
        buffer.append("isPasswordExpired = " + this.isPasswordExpired + "]");
        return buffer.toString();
    }
}
