// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

/**
 * The principal a successful sign-in puts into the subject; its name is the signed-in user.
 */
public interface Principal extends java.security.Principal {
}
