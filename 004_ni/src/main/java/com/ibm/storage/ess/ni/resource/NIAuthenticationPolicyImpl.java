package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.agent.hmc.NIAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.agent.hmc.NIEssAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.agent.hmc.NILocalAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.authentication.NIEssClientAuthenticator;
import com.ibm.storage.ess.ni.security.authentication.NISecureClientAuthenticator;

/**
 * Base for authentication policies; equality is defined by the subclass compareTo, so compareTo
 * must return 0 exactly when two policies are equal.
 */
public abstract class NIAuthenticationPolicyImpl extends NIResourceImpl implements
        NIAuthenticationPolicy, Comparable {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the relevant NIAuthenticationPolicyAgent according to what is implemented by the
     * authentication policy.
     * 
     * @return This method returns an NIAuthenticationPolicyAgent
     */
    public NIAuthenticationPolicyAgent getPolicyAgent() {
        NIAuthenticationPolicyAgent policyAgent;
        // The test uses the implementation class, so only subclasses of
        // NIEssAuthenticationPolicyImpl get the ESS agent; everything else, including other
        // NIEssAuthenticationPolicy implementers, gets the local agent.
        if (NIEssAuthenticationPolicyImpl.class.isAssignableFrom(this.getClass())) {
            policyAgent = new NIEssAuthenticationPolicyAgent();
        } else {
            policyAgent = new NILocalAuthenticationPolicyAgent();
        }
        return policyAgent;
    }

    /**
     * Creates the relevant NIClientAuthenticator according to what is implemented by the
     * authentication policy.
     * 
     * @return This method returns an NIClientAuthenticator
     */
    public NIClientAuthenticator getAuthenticator() {
        NIClientAuthenticator clientAuthenticator;
        // This test checks the interface rather than the implementation class as getPolicyAgent
        // does, so a class can receive the ESS authenticator while getting the local agent.
        if (NIEssAuthenticationPolicy.class.isAssignableFrom(getClass())) {
            clientAuthenticator = new NIEssClientAuthenticator((NIEssAuthenticationPolicy) this);
        } else {
            clientAuthenticator = new NISecureClientAuthenticator();
        }
        return clientAuthenticator;
    }

    /**
     * Override of the equals method that uses the compareTo implementation of the subclass.
     * 
     * @param o
     *        - the authentication policy to compare
     * @return - true if equal, false if not equal
     */
    public boolean equals(Object o) {
        // Any ClassCastException or other exception from compareTo on a foreign or null object
        // propagates out of equals instead of returning false.
        int result = this.compareTo(o);

        return (result == 0);
    }

    /**
     * Sets the Active property for this AuthenticationPolicy.
     * 
     * @param status
     */
    public abstract void setActive(boolean status);
}
