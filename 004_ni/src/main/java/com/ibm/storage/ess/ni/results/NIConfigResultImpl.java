package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Result of a configuration request on one resource.
 */
public class NIConfigResultImpl extends NIResultImpl implements NIConfigResult {

    private static final long serialVersionUID = 1L;

    private NIResourceID resource;

    /**
     * @param resource The NIResourceID of the resource created, changed or found; may be null.
     * @param success True if the request was successful.
     * @param code The return code of the request.
     */
    public NIConfigResultImpl(NIResourceID resource, boolean success, long code) {
        // The code is widened to the long return code of NIResultImpl.
        super(success, code);
        this.resource = resource;
    }

    public String toString() {
        // A null resource prints as "Resource: null".
        return super.toString() + "; Resource: " + resource;
    }
}
