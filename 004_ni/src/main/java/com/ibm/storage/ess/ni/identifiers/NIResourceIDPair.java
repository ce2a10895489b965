package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * A source and a target resource identifier, as used by copy relationships and paths.
 */
public class NIResourceIDPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private NIResourceID source;

    private NIResourceID target;

    /**
     * Both sides are kept as given, and either may be null. No equals or hashCode is defined, so
     * two pairs with equal sides still differ as map keys.
     */
    public NIResourceIDPair(NIResourceID source, NIResourceID target) {
        this.source = source;
        this.target = target;
    }

    public NIResourceID getSource() {
        return source;
    }

    public NIResourceID getTarget() {
        return target;
    }

    public String toString() {
        return "NIResourceIDPair(" + source + ", " + target + ")";
    }
}
