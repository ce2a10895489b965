/*
 * Rejects every client-session and server-control request of NIESSNIService by throwing
 * NIUnsupportedException with a fixed message. The class keeps no fields, so instances are
 * interchangeable and calls need no order. Getters never return a value and setters never store
 * one, so setCommandTimeout followed by getCommandTimeout gives two exceptions rather than a round
 * trip.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIESSNIService;

/**
 * ESSNIService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIESSNIServiceImpl implements NIESSNIService
{
    /**
     * Takes no NICommunicationClient, so it can be built without any connection.
     */
    public NIESSNIServiceImpl()
    {
    }

    public NIClientDescriptor[] getConnectedClients() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Both whoami and who fail, so neither the caller's own descriptor nor the list of connected
     * clients can be read.
     */
    public NIClientDescriptor whoami() throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public long getCommandTimeout() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The timeout, whether zero, negative or positive, is neither checked nor stored.
     */
    public void setCommandTimeout(long timeout) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public int getRetryAmount() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The amount is neither checked nor stored, so retries cannot be configured here.
     */
    public void setRetryAmount(int amount) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public int getNumberOfActiveCommands() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Does not answer false for these models; it throws, so callers must catch the exception
     * rather than test a boolean.
     */
    public boolean isOnlineAvailable() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Nothing is sent, so any running server stays up after this exception.
     */
    public void stopServer() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * hmcNumer is ignored: HMC 1 and HMC 2 both yield this exception, never a status code.
     */
    public int getStatusOfConnectionToHMC(int hmcNumer) throws NIUnsupportedException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIClientDescriptor[] who() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
