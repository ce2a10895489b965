package com.ibm.storage.ess.ni.communication.client;

import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * Transport of the services of the older ESS models (see NI2105ServicesHolder): it sends a
 * communication and gives back the server's answer, the same communication holding the result.
 */
public interface NICommunicationClient
{
    /**
     * The exception types separate the causes a caller can handle: access, unsupported
     * communication, invalid parameter, copy services, missing resource, unavailable server, and
     * other server errors.
     */
    public NICommunication send(NICommunication communication)
        throws NIUnauthorizedAccessException, NICommunicationNotSupportedException, NIParameterInvalidServerException,
        NICopyServicesServerException, NIResourceNotFoundServerException, NIUnavailableServerException,
        NIServerException;
}
