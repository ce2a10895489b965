/*
 * Holds a token descriptor and a security descriptor that the caller sets, and hands them to a
 * login module that requests them through callbacks. Both should be set before the login runs,
 * because handle passes on whatever each field holds at that moment, including null. After login
 * the caller can read the same values back through the getters.
 */
package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.security.authn.SecurityDescriptor;
import com.ibm.security.authn.SecurityDescriptorCallback;
import com.ibm.security.authn.TokenDescriptor;
import com.ibm.security.authn.TokenDescriptorCallback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Login callback handler used to hand token descriptor and security descriptor objects
 * back to the caller upon completion of the login.
 */
class TokenCallbackHandler implements CallbackHandler {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until setTokenDescriptor is called; handle passes the current value on unchanged.
     */
    private TokenDescriptor _tokenDescriptor = null;
    
    private SecurityDescriptor _securityDescriptor = null;
    
    /**
     * @param tokenDescriptor the token descriptor to set
     */
    public void setTokenDescriptor(TokenDescriptor tokenDescriptor) {
        _tokenDescriptor = tokenDescriptor;
    }

    /**
     * @return the tokenDescriptor
     */
    public TokenDescriptor getTokenDescriptor() {
        return _tokenDescriptor;
    }

    /**
     * @param securityDescriptor the security descriptor to set
     */
    public void setSecurityDescriptor(SecurityDescriptor securityDescriptor) {
        this._securityDescriptor = securityDescriptor;
    }

    /**
     * @return the securityDescriptor
     */
    public SecurityDescriptor getSecurityDescriptor() {
        return _securityDescriptor;
    }

    /*
     * (non-Javadoc)
     * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
     */
    public void handle(final Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {
        
        // Each callback must be a token descriptor or security descriptor request. Any other type
        // stops the loop with UnsupportedCallbackException, after earlier callbacks in the array
        // have already been filled.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof TokenDescriptorCallback) {
                TokenDescriptorCallback tokenDescriptorCallback = (TokenDescriptorCallback) callbacks[i];
                TokenDescriptor tokenDescriptor = null;
                tokenDescriptorCallback.setTokenDescriptor(getTokenDescriptor());
            } else if (callbacks[i] instanceof SecurityDescriptorCallback) {
                SecurityDescriptorCallback securityDescriptorCallback = (SecurityDescriptorCallback) callbacks[i];
                SecurityDescriptor securityDescriptor = null;
                securityDescriptorCallback.setSecurityDescriptor(getSecurityDescriptor());
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }

}
