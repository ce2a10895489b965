package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Stands in, in a policy query answer, for a policy whose type the client does not support: only
 * the ID and the active flag of the policy are passed on.
 */
public class NIUnknownAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl {

    private static final long serialVersionUID = 1L;

    /**
     * The ID of the policy.
     */
    private NIResourceID authenticationPolicyID;

    /**
     * True if the policy is in use.
     */
    private boolean active;

    /**
     * Creates the stand-in for the policy with the given ID and active flag.
     */
    public NIUnknownAuthenticationPolicyImpl(NIResourceID authenticationPolicyID, boolean active) {
        this.authenticationPolicyID = authenticationPolicyID;
        this.active = active;
    }

    public NIResourceID getID() {
        return authenticationPolicyID;
    }

    public void setID(NIResourceID id) {
        authenticationPolicyID = id;
        // Recorded so the server sees the ID as changed by the client.
        addChangedMethod("setID");
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean status) {
        active = status;
        addChangedMethod("setActive");
    }

    /**
     * Orders policies by ID, as the other policy types do.
     */
    public int compareTo(Object o) {
        // Anything that is not a policy, null included, makes this policy compare as the smaller
        // one.
        if (o == null || !(o instanceof NIAuthenticationPolicy)) {
            return -1;
        }
        // Only the IDs are compared; the active flag plays no part. A null ID in this policy
        // throws NullPointerException.
        return authenticationPolicyID.compareTo(((NIAuthenticationPolicy) o).getID());
    }

    public String toString() {
        return "NIUnknownAuthenticationPolicyImpl[authenticationPolicyID = " + authenticationPolicyID
                + ", isActive = " + active + "]";
    }
}
