package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Option type for the RAID type of an array. Each value is a singleton subclass exposed as its
 * <code>Option</code> field; values are told apart with instanceof.
 */
public abstract class NIRaidType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Protected so only the value subclasses can create instances.
     */
    protected NIRaidType() {
    }
}
