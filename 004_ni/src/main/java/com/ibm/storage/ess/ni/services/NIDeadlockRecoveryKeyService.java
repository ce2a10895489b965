/*
 * Declares two DRK operations on an encryption group. Each takes only an NIEncryptionGroupID,
 * answers with a plain NIResult and declares the same four checked exceptions, so every caller
 * must handle unavailable, unauthorized, unsupported and general server failures.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;

/**
 * Deadlock recovery key (DRK) service of the encryption groups.
 */
public interface NIDeadlockRecoveryKeyService {

    /**
     * Takes the identifier of the encryption group rather than the NIEncryptionGroup resource, and
     * reports the outcome in an NIResult rather than a boolean.
     */
    NIResult authorizeDRKAction(NIEncryptionGroupID encryptionGroupID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Has the same parameter, return type and exceptions as authorizeDRKAction, so any caller of
     * one can call the other with the same group identifier.
     */
    NIResult cancelDRKAction(NIEncryptionGroupID encryptionGroupID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
