package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMDataObject;
import com.ibm.storage.ess.ni.application.results.NIEKMResult;

/**
 * Key server (EKM) service: relays the key server requests of the device adapters.
 */
public interface NIEKMService {

    /**
     * No checked exception is declared, so any failure must show in the returned NIEKMResult or as
     * an unchecked exception.
     */
    NIEKMResult handleEKMRequest(NIEKMDataObject dataObject);
}
