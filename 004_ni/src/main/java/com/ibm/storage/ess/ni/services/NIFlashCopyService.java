package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * FlashCopy service.
 */
public interface NIFlashCopyService {

    /**
     * @return the FlashCopy relationships (NIRelationship) the volumes are source or target of
     */
    NIConfigQueryResult getFlashCopies(NIVolumeID[] volumes) throws NIServerException;
}
