/*
 * Declares one connection test against an NIESSDomainElement. It returns a plain NIResult and
 * declares all four checked exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Initial configuration service.
 */
public interface NIInitialConfigurationService {

    /**
     * The parameter has the general NIESSDomainElement type, so Java accepts any subtype of it
     * here. The outcome comes back in the NIResult.
     */
    NIResult testConnection(NIESSDomainElement domainElement)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
