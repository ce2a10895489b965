/*
 * Declares the calls that manage the NI server itself. Most of them return plain Java values
 * (long, int, boolean or void) or NIClientDescriptor arrays rather than result objects, so any
 * failure reaches the caller only through a declared exception. whoami declares just
 * NIServerException and getStatusOfConnectionToHMC just NIUnsupportedException. Every other method
 * declares all four checked exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * Service about the NI server itself: connected clients, command timeout and retry settings, and
 * server state.
 */
public interface NIESSNIService {

    /**
     * Returns an array of descriptors, the same type who returns.
     */
    NIClientDescriptor[] getConnectedClients()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns a single descriptor rather than an array, and declares only NIServerException.
     */
    NIClientDescriptor whoami() throws NIServerException;

    long getCommandTimeout()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Paired with getCommandTimeout. The value is a long, and the signature sets no range on it.
     */
    void setCommandTimeout(long timeout)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    int getRetryAmount()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Paired with getRetryAmount. The amount is an int, and the signature sets no range on it.
     */
    void setRetryAmount(int amount)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    int getNumberOfActiveCommands()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    boolean isOnlineAvailable()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns nothing, so a caller learns of a failed request only through one of the four
     * declared exceptions.
     */
    void stopServer()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an HMC number and returns an int status. It declares only NIUnsupportedException, so
     * no server or authorization exception can come from this signature.
     */
    int getStatusOfConnectionToHMC(int hmcNumer) throws NIUnsupportedException;

    NIClientDescriptor[] who()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
