package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * Converts a changed resource into the RMC attributes to set.
 */
public interface NIResourceModificationConverter {

    /**
     * Gives the attributes to set; executeModify picks the target resource through the resource's
     * ID, not through these attributes.
     */
    public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException;
}
