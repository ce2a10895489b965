package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Option type for the service information message (SIM) reporting level. Each value is a
 * singleton subclass exposed as its <code>Option</code> field.
 */
public abstract class NISIMLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Protected so values can only be created through subclasses.
     */
    protected NISIMLevel() {
    }
}
