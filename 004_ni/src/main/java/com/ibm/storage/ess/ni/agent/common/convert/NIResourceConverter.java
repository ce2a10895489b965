package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Converts between the RMC attributes of one resource class and the NI resource model.
 */
public interface NIResourceConverter {

    /**
     * Builds the resource from the attributes of one RMC resource.
     */
    public NIResource toResource(McAttribute[] mcAttrs) throws NIServerException;

    /**
     * Builds the RMC selection string that selects the resource with the given identifier.
     */
    public String toSelectString(NIResourceID id) throws NIServerException;
}
