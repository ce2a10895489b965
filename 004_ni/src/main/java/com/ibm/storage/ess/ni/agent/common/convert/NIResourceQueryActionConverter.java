package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Converts the responses of an RMC action that queries data into an NI result.
 */
public interface NIResourceQueryActionConverter {

    /**
     * @param action the name of the action that gave the responses
     * @param actionResponses the responses of the action
     * @param essID the storage image the action ran on
     * @return the result, or null when the action is not one this converter knows
     */
    public NIResult convertQueryAction(String action, McActionRsp[] actionResponses, NIESSID essID)
        throws NIServerException;
}
