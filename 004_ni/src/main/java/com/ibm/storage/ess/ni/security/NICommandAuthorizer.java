package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

/**
 * Decides whether an authenticated client may run a command.
 */
public interface NICommandAuthorizer
{
    /**
     * @param command the command the client sent
     * @param authenticationInfo the credentials the client authenticated with
     * @param authorizationInfo the authorization of the client
     * @return true if the client may run the command
     */
    public boolean isAuthorized(NICommand command, NIAuthenticationInfo authenticationInfo,
        NIAuthorizationInfo authorizationInfo);
}
