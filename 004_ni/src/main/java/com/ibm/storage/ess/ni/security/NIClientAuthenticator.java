package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

/**
 * Authenticates the clients of the NI server. The active authentication policy supplies the
 * implementation (NIAuthenticationPolicyImpl.getAuthenticator).
 */
public interface NIClientAuthenticator
{
    /**
     * Authenticates a client.
     *
     * @param authenticationInfo the user name and password, or the token, of the client
     * @return 7 when authenticated, otherwise an NIAuthenticationFailureException code
     */
    public int isAuthenticated(NIAuthenticationInfo authenticationInfo);

    /**
     * Returns the authorization of a client that isAuthenticated accepted.
     *
     * @param authenticationInfo the same info that was authenticated
     * @return the authorization, or null if the info was not authenticated by this authenticator
     */
    public NIAuthorizationInfo getAuthorizationInfo(NIAuthenticationInfo authenticationInfo);

    /**
     * Tries the given credentials against a policy without changing the stored accounts.
     *
     * @param policy the policy to test
     * @param authenticationInfo the credentials to test with
     * @return one result per authentication server tried
     */
    public NIPolicyTestResult[] test(NIAuthenticationPolicy policy, NIAuthenticationInfo authenticationInfo);
}
