package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.security.authn.SecurityDescriptor;
import com.ibm.security.authn.SecurityDescriptorCallback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Login callback handler that hands the user name, the password and the security descriptor
 * (the credentials used to reach the authentication service) to the login module.
 */
class UserNamePasswordCallbackHandler implements CallbackHandler {

    private final String userName;

    private final char[] password;

    private final SecurityDescriptor securityDescriptor;

    /**
     * @param userName the user name to log in with
     * @param password the password to log in with
     * @param securityDescriptor the credentials for the authentication service
     */
    UserNamePasswordCallbackHandler(String userName, char[] password, SecurityDescriptor securityDescriptor) {
        this.userName = userName;
        // The array is kept, not copied. A caller that clears it afterwards also clears what later
        // password callbacks receive.
        this.password = password;
        this.securityDescriptor = securityDescriptor;
    }

    /*
     * (non-Javadoc)
     * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
     */
    public void handle(final Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {

        // Any other callback type aborts the login with UnsupportedCallbackException.
        for (int i = 0; i < callbacks.length; i++) {
            // Callbacks are filled in array order; an empty array returns without doing anything.
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback) callbacks[i]).setName(userName);
            } else if (callbacks[i] instanceof PasswordCallback) {
                ((PasswordCallback) callbacks[i]).setPassword(password);
            } else if (callbacks[i] instanceof SecurityDescriptorCallback) {
                ((SecurityDescriptorCallback) callbacks[i]).setSecurityDescriptor(securityDescriptor);
            } else {
                // Callbacks after the unsupported one in the array are left unfilled.
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
