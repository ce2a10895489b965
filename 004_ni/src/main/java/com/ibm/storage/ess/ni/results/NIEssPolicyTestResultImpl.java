/*
 * Holds the outcome of testing a user against an authentication policy: the user name and groups,
 * any failure exception and numeric result, the policy ID, a remote policy address with its
 * groups, and token data with its type. All values are fixed in the constructor and afterwards
 * only read through getters, and the arrays are kept by reference. toString builds a one-line
 * summary that shows the return code in hex and turns the numeric result into text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIEssPolicyTestResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.net.URI;
import java.net.URL;

public class NIEssPolicyTestResultImpl  extends NIResultImpl implements NIEssPolicyTestResult {

    private static final long serialVersionUID = 1L;

    private String username;
    private NIUserGroup[] userGroups;
    private NIAuthenticationFailureException authException;
    /**
     * Numeric failure result; toString turns it into readable text through
     * NIAuthenticationFailureException.getTextForFailure instead of printing the number.
     */
    private int authenticationResult;
    private NIAuthenticationPolicyID policyID;
    private URL remotePolicyAddress;
    private String[] remoteUsergroups;
    private byte[] tokenData;
    private URI tokenType;

    public NIEssPolicyTestResultImpl(boolean successful, long code, String username, NIUserGroup[] userGroups, 
            NIAuthenticationFailureException authException, int authenticationResult, NIAuthenticationPolicyID policyID,
            URL remotePolicyAddress, String[] remoteUsergroups, byte[] tokenData, URI tokenType) {
        // Success flag and code go to NIResultImpl; every other argument is stored exactly as
        // given, including nulls.
        super(successful, code);
        
        this.username= username;
        this.userGroups= userGroups;
        this.authException= authException;
        this.authenticationResult= authenticationResult;
        this.policyID= policyID;
        this.remotePolicyAddress= remotePolicyAddress;
        this.remoteUsergroups= remoteUsergroups;
        this.tokenData= tokenData;
        this.tokenType= tokenType;       
    }

    public String getUsername() {
        return username;
    }

    public NIUserGroup[] getUsergroups() {
        return userGroups;
    }

    public NIAuthenticationFailureException getAuthenticationException() {
        return authException;
    }

    public int getAuthenticationResult() {
        return authenticationResult;
    }

    public NIAuthenticationPolicyID getPolicyID() {
        return policyID;
    }

    public URL getRemotePolicyAddress() {
        return remotePolicyAddress;
    }

    public String[] getRemoteUsergroups() {
        return remoteUsergroups;
    }

    public byte[] getTokenData() {
        return tokenData;
    }

    public URI getTokenType() {
        return tokenType;
    }
    
    /**
     * Only the scalar fields appear; the user groups, remote groups, token bytes and exception are
     * not printed. The return code is written in hex, so a code of 255 shows as ff.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("NIEssPolicyTestResultImpl[");
        
        buffer.append("successful = " + this.isSuccessful() + ", ");
        buffer.append("return code = " + Integer.toHexString(this.getCode()) + ", ");        
        buffer.append("policyID = " + policyID + ", ");       
        buffer.append("username = " + username + ", ");
        buffer.append("authenticationResult = " + NIAuthenticationFailureException.getTextForFailure(authenticationResult) + ", ");
        buffer.append("remotePolicyAddress = " + remotePolicyAddress + ", ");
        buffer.append("tokenType = " + tokenType + "]");
        
        return buffer.toString();
    }
}
