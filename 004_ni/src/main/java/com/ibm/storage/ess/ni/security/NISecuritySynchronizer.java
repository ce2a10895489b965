package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NISecurityResultImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIRecoveryToolPacket;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NIServerConfiguration;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/*
 * The NISecuritySynchronizer keeps the local security repository and the repository of its peer in sync.
 * Requests are put on a work queue and processed one at a time by this thread. They come from the resource
 * manager (through performRequest), from the recovery tool and from the peer (through the NIMRSecurityCommunicator).
 *
 * A single update (insert, modify, delete, activate or test) with an alternate configured is sent to the peer first.
 * Once the peer responds successfully, the same update is done on the local repository and the result is handed back
 * through handleResult. Without an alternate the update is done on the local repository only.
 *
 * A resynchronize or overwrite sends all local security settings to the peer, which merges or stores them and responds.
 *
 * While a request is in progress the synchronizer is locked and further requests fail until performRequest unlocks it.
 */

public class NISecuritySynchronizer extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NISecuritySynchronizer.class);

    public static final String NO_ALTERNATE = "NO_ALTERNATE";

    private static final int DELAY_TIME_AFTER_START_SECURITY_SYNCHRONIZER = 8000;

    private NIMRSecurityCommunicator communicator = null;

    private NISecurityDatabaseHelper databaseHelper = null;

    private boolean alternateConfigured;

    private Vector workQueue = new Vector(20);

    private static NISecuritySynchronizer securitySynchronizer = null;

    private boolean alive = false;

    private boolean locked = false;

    private int curTransactionID;

    private NISynchronizationData lastRequest;

    private NISecurityResult currentResult;

    private Object peerDataWaitObject = new Object();

    private Object responsesWaitObject = new Object();

    private NISecuritySynchronizer(String alternateServer)
    {
        databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();

        setAlternateServer(alternateServer);
    }

    public static NISecuritySynchronizer getSecuritySynchronizer()
    {
        if (securitySynchronizer == null)
            securitySynchronizer = new NISecuritySynchronizer(NO_ALTERNATE);

        return securitySynchronizer;
    }

    public synchronized void addPeer(String peerAddress)
    {
        // Setting Out Of Sync HMCs indication in database
        int rc = databaseHelper.updateOutOfSyncHMCsField(true);
        // The out-of-sync flag is set before syncing and only cleared when the overwrite succeeds,
        // so an interruption leaves it set.
        if (rc != 0)
            logger.error("Failed to update outOfSyncHMCs field, rc = 0x" + Integer.toHexString(rc));
        setAlternateServer(peerAddress);

        NIServerConfiguration message = new NIServerConfiguration(this.alternateConfigured);
        if (communicator.send(message))
        {
            // performRequest queues the overwrite and waits for its result
            NISecurityResult res = this.performRequest(new NISynchronizationData(NISynchronizationData.OVERWRITE_ACC_ON_PEER));
            if (!res.isSuccessful())
            {
                logger.error("Failed to sync/overwrite repositories and return code is 0x" + Integer.toHexString(res.getCode()));

                // An error occurred, need to re-sync/overwrite at the next opportunity
                NIOverwriteBackgroundRequest request = NIOverwriteBackgroundRequest.getOverwriteBackgroundRequest();
                // The background request retries the overwrite later; start() on an already
                // started thread throws IllegalThreadStateException, which is only logged.
                if (request.needToRun())
                {
                    try
                    {
                        request.start();
                    }
                    catch (IllegalThreadStateException e)
                    {
                        logger.throwable(e);
                    }
                }

            }
            else
            {
                // Everything is alright, clearing Out Of Sync HMCs indication in database
                rc = databaseHelper.updateOutOfSyncHMCsField(false);
                if (rc != 0)
                    logger.error("Failed to update outOfSyncHMCs field, rc = 0x" + Integer.toHexString(rc));
            }
        }
        else
        {
            logger.error("Failed to send configuration message to alternate. Therefore, unable to sync/overwrite user accounts");
        }

    }

    /*
     * remove the alternate from this server, and remove the alternate from the peer
     */
    public synchronized void removePeer()
    {
        // inform the alternate about the configuration message
        // need to send this message prior to removing the alternate
        NIServerConfiguration message = new NIServerConfiguration(false);
        // The message is sent before the alternate is removed, while the communicator still
        // addresses the peer.
        if (!communicator.send(message))
            logger.error("Failed to send configuration message to alternate");

        // reset the local server to think that the alternate is not configured
        setAlternateServer(NO_ALTERNATE);
    }

    /*
     * setup the local server to believe that it has an alternate configured
     */
    public synchronized void setAlternateServer(String alternateServer)
    {
        NIMessageRouterAddress address = null;
        if (alternateServer == null || alternateServer.equals(NO_ALTERNATE))
        {
            // Without an alternate the address still points at HMC2 so the communicator has a
            // target, but alternateConfigured stays false and gates all peer traffic.
            address = new NIMessageRouterAddress(7, "HMC2");
            alternateConfigured = false;
        }
        else
        {
            address = new NIMessageRouterAddress(7, alternateServer);
            alternateConfigured = true;
        }

        if (communicator == null)
        {
            // The communicator is created once and started; later calls only change the address it
            // sends to.
            communicator = new NIMRSecurityCommunicator(address, this);
            communicator.start();
        }
        else
            communicator.setAlternateAddress(address);
    }

    /* *************************************************************************
     * Thread section
     * *************************************************************************/

    private void unlock()
    {
        locked = false;
        currentResult = null;
        lastRequest = null;
    }

    public void run()
    {
        alive = true;

        // The startup delay and alive message only happen when an alternate is already configured
        // at start.
        if (alternateConfigured)
        {
            try
            {
                sleep(DELAY_TIME_AFTER_START_SECURITY_SYNCHRONIZER);
            }
            catch (InterruptedException e)
            {
                logger.throwable(e);
            }

            // Tell the peer this side is up, sending the local settings so they can be compared
            communicator.send(new NISynchronizationData(NISynchronizationData.ALIVE_MESSAGE, getSecuritySettings()));
            logger.debug_general("Sent alive message to peer");
        }

        while (alive)
        {
            if (workQueue.size() == 0)
                waitForWork();
            else
            {
                // Requests are handled first in, first out, one at a time on this thread.
                Object request = workQueue.remove(0);
                processRequest(request);
            }
        }

    }

    /*
     * process a queued request: a recovery tool packet, synchronization data or a configuration change
     */
    private void processRequest(Object request)
    {
        if (request instanceof NIRecoveryToolPacket)
            processRecoveryToolRequest((NIRecoveryToolPacket) request);
        else if (request instanceof NISynchronizationData)
            processSynchronizationTransaction((NISynchronizationData) request);
        else if (request instanceof NIServerConfiguration)
        {
            // The configuration message only says whether an alternate exists; the peer name is
            // fixed to HMC1 here.
            String peer = (((NIServerConfiguration) request).isAlternateConfigured()) ? "HMC1"
                : NO_ALTERNATE;

            logger.debug_general("Received a configuration change");

            setAlternateServer(peer);
        }
        else
            logger.error("Security Synchronization object received an invalid request: " + request);
    }

    /*
     * process the contents of the recovery tool packet
     */
    private void processRecoveryToolRequest(NIRecoveryToolPacket request)
    {
        int packetType = request.getPacketType();
        int requestType = request.getRequestType();

        if (packetType == NIRecoveryToolPacket.REQUEST_TYPE)
        {
            switch (requestType)
            {
                case NIRecoveryToolPacket.RESET_REQUEST:
                    StringBuffer msg = new StringBuffer("Security Synch received a reset request on account(");
                    if (request.contains(NIRecoveryToolPacket.OPTION_RESET_BOTH))
                        msg.append("admin,secadmin");
                    else if (request.contains(NIRecoveryToolPacket.OPTION_RESET_ADMIN))
                        msg.append("admin");
                    else if (request.contains(NIRecoveryToolPacket.OPTION_RESET_SECADMIN))
                        msg.append("secadmin");
                    msg.append(")");
                    if (request.contains(NIRecoveryToolPacket.OPTION_RESET_FORCE))
                        msg.append("[by force]");
                    logger.debug_general(msg.toString());
                    handleResetRequest(request.contains(NIRecoveryToolPacket.OPTION_RESET_FORCE), request.getOptions());
                    break;

                case NIRecoveryToolPacket.RESYNC_REQUEST:
                    logger.debug_general("Security Sync received a resynchronize request.");
                    handleResyncOverwriteRequest(true);
                    break;

                default:
                    // this request type is not supported
                    logger.error("Security Synch received unsupported recovery tool request type of " + requestType);
                    break;
            }
        }
        else
            logger.error("Security Synch received unsupported recovery tool packet type of " + packetType);
    }

    private void handleResetRequest(boolean force, int options)
    {
        boolean complete = true;
        NISecurityResult resetResult;
        String account = null;

        // Default result when the synchronizer is already locked.
        resetResult = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        if (!locked)
        {
            // Option 6 covers both accounts, so account stays null and both are reset; 2 alone
            // selects admin and 4 alone secadmin.
            if (!NIRecoveryToolPacket.contains(options, NIRecoveryToolPacket.OPTION_RESET_BOTH))
            {
                if (NIRecoveryToolPacket.contains(options, NIRecoveryToolPacket.OPTION_RESET_ADMIN))
                    account = "admin";
                else if (NIRecoveryToolPacket.contains(options, NIRecoveryToolPacket.OPTION_RESET_SECADMIN))
                    account = "secadmin";
            }

            // A forced reset runs only on the local side even with a peer, and localSingleReset
            // then marks a single local reset so the peer is overwritten from here later.
            if (alternateConfigured && (!force))
            {
                // alternate configured, need to run with the alternate
                locked = true;

                // Action 0 is a reset; a null account resets both admin and secadmin, as
                // localSingleReset shows.
                NISynchronizationData sendThis = new NISynchronizationData(NISynchronizationData.RESET, NISynchronizationData.USER_ACCOUNT, null, account);

                curTransactionID = sendThis.getTransactionID();
                lastRequest = sendThis;

                resetResult = startSingleUpdate(sendThis.getSingleUpdateAction(), sendThis.getObjectTypeToUpdate(), sendThis
                    .getSingleUpdateObject(), sendThis.getAccountName(), sendThis.getPolicyID(), sendThis.getTransactionID());

                // On a successful send the result is delivered when the peer's response arrives,
                // not here.
                if (resetResult.isSuccessful())
                    complete = false;

            }
            else
            {
                // run only on local
                int localResetResult = localSingleReset(force, account);
                resetResult = new NISecurityResultImpl(localResetResult == 0, localResetResult);
            }
        }
        else
            logger.debug_general("Local is locked, so failing current request.");

        if (complete)
            handleResult(resetResult);
    }

    private void handleResyncOverwriteRequest(boolean resync)
    {
        NISecurityResult resyncResult;
        if (!locked)
        {
            if (alternateConfigured)
            {
                locked = true;
                resyncResult = startSyncRepositories(resync);
            }
            else
                resyncResult = new NISecurityResultImpl(false, NISecurityResult.FAILED_SEND_TO_ALTERNATE);
        }
        else
        {
            logger.debug_general("Local is locked, so failing current request.");
            resyncResult = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        }

        // A successful send leaves the caller waiting for the peer's response in
        // handleResyncResponse; only failures are reported now.
        if (!resyncResult.isSuccessful())
            handleResult(resyncResult);
    }

    /*
     * process the specific transaction type and execute the logic behind it
     */
    private void processSynchronizationTransaction(NISynchronizationData request)
    {
        int transactionType = request.getTypeOfTransaction();

        switch (transactionType)
        {
            case NISynchronizationData.SINGLE_UPDATE_BOTH:
                logger.debug_general("Security Sync received a single update request for both repositories");
                lastRequest = request;
                handleSingleUpdateRequestForBothRepositories(request);
                break;

            case NISynchronizationData.SINGLE_UPDATE_LOCAL:
                logger.debug_general("Security Sync received a single update request for the local, from the peer");
                handleSingleUpdateRequestOnLocalRepository(request);
                break;

            case NISynchronizationData.RESYNC_REPOSITORY_STEP_2:
                if (request.isResyncOperation())
                    logger.debug_general("Security Sync received a request from the peer to resynchronize");
                else
                    logger.debug_general("Security Sync received a request from the peer to overwrite");
                handleResyncRepository(request);
                break;

            case NISynchronizationData.SINGLE_UPDATE_RESPONSE:
                logger.debug_general("Security Sync received a single update response from the peer");
                handleSingleUpdateResponse(request);
                break;

            case NISynchronizationData.RESYNC_RESPONSE:
                logger.debug_general("Security Sync received a resynchronize response from the peer");
                handleResyncResponse(request);
                break;

            case NISynchronizationData.RESYNC_REPOSITORY_STEP_1:
                logger.debug_general("Security Sync received a resynchronize request");
                handleResyncOverwriteRequest(true);
                break;

            case NISynchronizationData.OVERWRITE_ACC_ON_PEER:
                logger.debug_general("Security Sync received an overwrite request");
                handleResyncOverwriteRequest(false);
                break;

            case NISynchronizationData.ALIVE_MESSAGE:
                logger.debug_general("Security Sync received a message from the peer indicating it is up");
                handleAliveMessage(request);
                break;

            case NISynchronizationData.CLEAR_LOCAL_ACCOUNTS_AND_SETTINGS:
                logger.debug_general("Security Sync received a request to clear all local accounts and reset security settings");
                clearLocalAccountsAndSettings();
                break;

            case NISynchronizationData.HASH_PASSWORDS:
                logger.debug_general("Security Sync received a request to hash passwords on both repositories");
                handleHashPwdRequestForBothRepositories(request.getTransactionID());
                break;

            case NISynchronizationData.HASH_PASSWORDS_LOCAL:
                logger.debug_general("Security Sync received a request to hash passwords on the local repository");
                handleHashPwdRequestForLocalRepository(request.getTransactionID());
                break;

            case NISynchronizationData.HASH_PASSWORDS_RESPONSE:
                logger.debug_general("Security Sync received a hash passwords response from the peer");
                handleHashPwdResponse(request);
                break;

            case NISynchronizationData.SINGLE_OVERWRITE_RESPONSE:
                logger.debug_general("Security Sync received a single overwrite response from the peer");
                handleSingleOverwriteResponse(request);
                break;

            default:
                logger.error("Received unsupported synchronization request of " + transactionType);
                break;
        }
    }

    /*
     * method to handle a request to perform a single update on both repositories.
     * if the alternate is configured, the update is sent to the peer first and the result follows with its response;
     * otherwise the operation is performed on the local only and its result is returned
     */
    private void handleSingleUpdateRequestForBothRepositories(NISynchronizationData request)
    {
        NISecurityResult updateResult = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        boolean complete = true;

        if (!locked)
        {
            if (alternateConfigured)
            {
                // alternate configured, need to run with the alternate
                locked = true;

                curTransactionID = request.getTransactionID();
                updateResult = startSingleUpdate(request.getSingleUpdateAction(), request.getObjectTypeToUpdate(), request
                    .getSingleUpdateObject(), request.getAccountName(), request.getPolicyID(), curTransactionID);

                if (updateResult.isSuccessful())
                    complete = false;
            }
            else
            {
                // run only on local
                updateResult = localSingleUpdate(request.getSingleUpdateAction(), request.getObjectTypeToUpdate(), request.getSingleUpdateObject(),
                    request.getAccountName(), request.getPolicyID());
            }
        }
        else
            logger.debug_general("Local is locked, so failing current request.");

        if (complete)
            handleResult(updateResult);

    }

    private void handleHashPwdRequestForBothRepositories(int transactionID)
    {
        NISecurityResult hashResult = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        boolean complete = true;

        if (!locked)
        {
            if (alternateConfigured)
            {
                locked = true;

                curTransactionID = transactionID;
                NISynchronizationData sendHashPwdToAlt = new NISynchronizationData(NISynchronizationData.HASH_PASSWORDS_LOCAL, curTransactionID);
                if (communicator.send(sendHashPwdToAlt))
                {
                    hashResult = new NISecurityResultImpl(true, 0);
                    complete = false;
                }
                else
                    hashResult = new NISecurityResultImpl(false, NISecurityResult.FAILED_SEND_TO_ALTERNATE);
            }
            else
                hashResult = hashPasswords();
        }
        else
            logger.debug_general("Local is locked, so failing current request.");

        if (complete)
            handleResult(hashResult);
    }

    private void handleSingleUpdateRequestOnLocalRepository(NISynchronizationData request)
    {
        NISecurityResult singleUpdateResult = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        boolean sendReply = true;

        if (!locked && alternateConfigured)
        {
            String accountName = request.getAccountName();
            NIAuthenticationPolicyID policyID = request.getPolicyID();
            int singleUpdateAction = request.getSingleUpdateAction();
            int objectTypeToUpdate = request.getObjectTypeToUpdate();

            boolean isPasswordExpiredOld = false;
            boolean isPasswordExpiredNew = true;

            // Only a modify of a user account (action 2, object type 1) can clear an expired
            // password; for other updates the defaults keep the client update below from running.
            if (objectTypeToUpdate == NISynchronizationData.USER_ACCOUNT && singleUpdateAction == NISynchronizationData.MODIFY)
            {
                NIUserAccountImpl oldAccount = (NIUserAccountImpl) databaseHelper.getUserAccount(accountName);
                if (oldAccount != null)
                {
                    isPasswordExpiredOld = oldAccount.isPasswordExpired();
                }
                NIUserAccountImpl newAccount = (NIUserAccountImpl) request.getSingleUpdateObject();
                isPasswordExpiredNew = newAccount.isPasswordExpired();
            }

            singleUpdateResult = localSingleUpdate(singleUpdateAction, objectTypeToUpdate, request.getSingleUpdateObject(), accountName,
                policyID);
            // Clients are re-authorized only when the password goes from expired to not expired
            // and the local update succeeded.
            if (singleUpdateResult.isSuccessful() && isPasswordExpiredOld && !isPasswordExpiredNew)
            {
                try
                {
                    logger.debug_general("Updating authorizations of clients due to changes of account: " + accountName);
                    NICommunicationServer.getInstanceOf().updateClientsAuthorization(accountName);
                }
                catch (IOException e)
                {
                    logger.throwable(e);
                }
            }
        }
        else if (locked)
            logger.debug_general("Local is locked, so failing current request.");
        else
        {
            // With no peer defined nobody waits for the reply, so none is sent.
            sendReply = false;
            logger.debug_general("Local does not have a peer defined, so dropping the current request.");
        }

        // The reply carries the requester's transaction ID so the peer can match it in
        // handleSingleUpdateResponse.
        if ((sendReply) && (!communicator.send(new NISynchronizationData(NISynchronizationData.SINGLE_UPDATE_RESPONSE, singleUpdateResult, request
            .getTransactionID()))))
            logger.debug_general("Failed to send the single update response to the alternate");
    }

    private void handleHashPwdRequestForLocalRepository(int transactionID)
    {
        NISecurityResult hashResult = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        boolean sendReply = true;

        if (!locked && alternateConfigured)
            hashResult = hashPasswords();
        else if (locked)
            logger.debug_general("Local is locked, so failing current request.");
        else
        {
            sendReply = false;
            logger.debug_general("Local does not have a peer defined, so dropping the current request.");
        }

        if ((sendReply) && (!communicator.send(new NISynchronizationData(NISynchronizationData.HASH_PASSWORDS_RESPONSE, hashResult, transactionID))))
            logger.debug_general("Failed to send the single update response to the alternate");
    }

    /*
     * method to resynchronize or overwrite the local repository with given request
     */
    private void handleResyncRepository(NISynchronizationData request)
    {
        NISynchronizationData response = request;
        NISecurityResultImpl result;

        boolean sendReply = true;

        result = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        if (locked || (!alternateConfigured))
        {
            if (locked)
            {
                // A locked reply carries a failure result and no objects.
                response = new NISynchronizationData(result, null, request.getTransactionID());
                logger.debug_general("Local is locked, so failing current request.");
            }
            else
            {
                sendReply = false;
                logger.debug_general("Local does not have a peer defined, so dropping the current request.");
            }
        }
        else
        {
            // A resync merges the peer's data into the local data; an overwrite replaces it.
            if (request.isResyncOperation())
                response = localResyncRepository(request);
            else
                response = overwriteRepository(request);
        }

        if (sendReply && (!communicator.send(response)))
            logger.debug_general("Failed to send the resync response to the alternate");
    }

    /*
     * method to handle the response from the peer after a single update has occurred. If its status is positive
     * then attempts to do the same to the local. If that fails then reports status of current operation as failed.
     * If it is not successful then reports the results back to rm.
     */
    private void handleSingleUpdateResponse(NISynchronizationData response)
    {
        NISecurityResultImpl result = (NISecurityResultImpl) response.getResult();

        // The transaction ID check drops responses left over from an earlier, timed-out request
        // that reused this lock state.
        if (locked && alternateConfigured && curTransactionID == response.getTransactionID())
        {
            // need to perform the update on this side
            if (result.isSuccessful())
            {
                if (lastRequest != null)
                {
                    // A policy test result from the peer is returned as is; the test is not
                    // repeated locally.
                    if (!(result instanceof NIPolicyTestResult))
                        result = (NISecurityResultImpl) localSingleUpdate(lastRequest.getSingleUpdateAction(), lastRequest.getObjectTypeToUpdate(),
                            lastRequest.getSingleUpdateObject(), lastRequest.getAccountName(), lastRequest.getPolicyID());
                }
                else
                    // did not store the type of request locally
                    result.setCode(NISecurityResult.SECURITY_INTERNAL_ERROR_LOCAL);
            }
            else
            {
                // pass on the code that was received from the alternate
                int peerCode = result.convertErrorToAlternate();
                // A converted code of 1 leaves the peer's original code in place.
                if (peerCode != 1)
                    result.setCode(peerCode);
            }

            handleResult(result);
        }
        else if (!locked)
            logger.debug_general("Local is not locked, so dropping response: " + response);
        else if (!alternateConfigured)
            logger.debug_general("Local does not have a peer defined, so dropping response: " + response);
        else
            logger.debug_general("Dropping unexpected response: " + response);
    }

    private void handleHashPwdResponse(NISynchronizationData response)
    {
        NISecurityResult result = response.getResult();

        if (locked && alternateConfigured && curTransactionID == response.getTransactionID())
        {
            if (result.isSuccessful())
            {
                result = hashPasswords();
            }
            else
            {
                // pass on the code that was received from the alternate
                int peerCode = ((NISecurityResultImpl) result).convertErrorToAlternate();
                if (peerCode != 1)
                    ((NISecurityResultImpl) result).setCode(peerCode);
            }

            handleResult(result);
        }
        else if (!locked)
            logger.debug_general("Local is not locked, so dropping response: " + response);
        else if (!alternateConfigured)
            logger.debug_general("Local does not have a peer defined, so dropping response: " + response);
        else
            logger.debug_general("Dropping unexpected response: " + response);
    }

    /*
     * method to attempt to resynchronize the local repository with the values from its peer. if the peer returns a 
     * failed status, then reports that back to the rm. otherwise attempts to do the same to the local repository
     * and reports its response to the rm
     */
    private void handleResyncResponse(NISynchronizationData response)
    {
        NISecurityResult result = response.getResult();

        if (locked && alternateConfigured && curTransactionID == response.getTransactionID())
        {
            if (result.isSuccessful())
            {
                // need to update the local so that it matches the peer
                result = handleResyncResponse(response.getObjects());
            }
            else
            {
                // pass on the response from the alternate
                int peerCode = ((NISecurityResultImpl) result).convertErrorToAlternate();
                if (peerCode != 1)
                    ((NISecurityResultImpl) result).setCode(peerCode);
            }

            // always update the local if the alternate is successful. if it is not successful then pass on that response
            handleResult(result);
        }
        else if (!locked)
            logger.debug_general("Local is not locked, so dropping response: " + response);
        else if (!alternateConfigured)
            logger.debug_general("Local does not have a peer defined, so dropping response: " + response);
        else
            logger.debug_general("Dropping unexpected response: " + response);
    }

    /**
     * Handler for response to a single overwrite action
     * 
     * @param response -
     *                the response from peer
     */
    private void handleSingleOverwriteResponse(NISynchronizationData response)
    {
        // Reset out of sync alternate HMC field
        databaseHelper.updateOutOfSyncHMCsField(false);
        // Reset out of sync local reset field
        databaseHelper.updateSingleLocalResetField(false);
    }
    
    /**
     * Handle alive message
     * 
     * @param response -
     *                the response from peer
     */
    private void handleAliveMessage(NISynchronizationData response)
    {
        /*
         * 1. If no alternate is configured, set up the other server as the alternate
         * 2. If a single local reset happened here, overwrite the peer with the local data
         * 3. Otherwise, if the message carries the peer's data, compare it with the local data
         */
        
        if (NIAgentProperties.getAgentType() != 3)
        // Only handled on agent type 3
            return;

        // A peer that announces itself becomes the alternate, named by the fixed HMC1 and HMC2
        // server names.
        if (!alternateConfigured)
        // No alternate configured
        {
            if (NIMessageRouterMetaData.getEssServerName().equals("HMC1"))
                setAlternateServer("HMC2");
            else
                setAlternateServer("HMC1");
        }
        
        // A local reset takes precedence: the peer is overwritten from here and its data is not
        // compared.
        if (databaseHelper.getSecurityEntry().getSingleLocalReset())
        // SingleLocalReset has happened on local HMC, sync peer with local's data
        {
            logger.debug_general("Single local reset has happened on local security repository, synchronizing peer...");

            // Runs on its own thread because performRequest waits for this worker thread, which
            // would deadlock if called here.
            new SyncTask(new NISynchronizationData(NISynchronizationData.OVERWRITE_ACC_ON_PEER)).start();
            return;
        }

        Vector data = response.getObjects();
        if (data == null)
            return;

        // Check whether a single local reset happened on the peer or the repositories differ
        NISecurityTableEntry peerEntry = null;
        Vector peerData = response.getObjects();
        for (int i = 0; i < peerData.size(); i++)
        {
            Object curObj = peerData.get(i);
            if (curObj instanceof NISecurityTableEntry)
            {
                peerEntry = (NISecurityTableEntry) curObj;
                break;
            }
        }
        
        // When the peer had the single local reset, its data wins and the local repository is
        // overwritten without going through the lock.
        if ((peerEntry!=null) && (peerEntry.getSingleLocalReset()))
        // SingleLocalReset has happened on peer HMC, overwrite local with peer's data
        {
            logger.debug_general("Single local reset took place on peer, so use peer's data to overwrite ours now...");

            NISecurityResult syncResult = overwriteRepository(response).getResult();
            if (syncResult.isSuccessful())
            {
                logger.debug_general("Overwrite done, notifying peer...");
                // Transaction type 14 tells the peer to clear its out-of-sync and single local
                // reset flags.
                communicator.send(new NISynchronizationData(NISynchronizationData.SINGLE_OVERWRITE_RESPONSE));
            }
            else
                logger.error("Unable to overwrite local respotiry with peer's data");
            return;
        }
        
        else if (isSecurityOutOfSync(peerData))
        {
            logger.debug_general("Security repository are out of sync on both HMCs, synchronizing peer...");
            
            new SyncTask(new NISynchronizationData(NISynchronizationData.OVERWRITE_ACC_ON_PEER)).start();
        }
        else
           logger.debug_general("Security repositories were synchronized well.");
    }

    /*
     * method to replace all local accounts with the default admin account and to insert the
     * default security settings. finally responds with the results
     */
    private void clearLocalAccountsAndSettings()
    {
        NISecurityResult response = new NISecurityResultImpl(true, 0);

        // Clearing is only allowed on a server without an alternate, so the peer is never left
        // holding accounts this side dropped.
        if (!alternateConfigured)
        {
            if (!locked)
            {
                // the stored account list will only contain the default admin account
                String roles[] = new String[] { "Administrator" };
                NIUserAccountImpl account = new NIUserAccountImpl("admin", "admin", roles);

                Vector newAccounts = new Vector();
                newAccounts.add(account);

                // Values are passed as given to NISecurityTableEntry; their meaning comes from
                // that class.
                NISecurityTableEntry securityEntry = new NISecurityTableEntry(15,
                    365, true,
                    true, true);

                if (!databaseHelper.storeAccounts(newAccounts)
                    || databaseHelper.insertSecurityEntry(securityEntry) != 0)
                    response = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
            }
            else
                response = new NISecurityResultImpl(false, NISecurityResult.LOCAL_BUSY);
        }
        else
            response = new NISecurityResultImpl(false, NISecurityResult.SECURITY_INTERNAL_ERROR_LOCAL);

        if (!response.isSuccessful())
            logger.debug_general("The clearLocalAccountsAndSettings request failed with reason code: 0x" + Integer.toHexString(response.getCode()));

        handleResult(response);
    }

    /* *************************************************************************
     * Thread methods
     * *************************************************************************/

    public void addRequestToWorkQueue(Object data)
    {
        // Vector is synchronized, so callers on other threads can add while the worker removes;
        // this does not wake the worker, and notifyOfWorkToDo must follow.
        workQueue.add(data);
    }

    /*
     * add the request to the work queue and then wait for a response
     * post condition: the local is unlocked again
     */
    public synchronized NISecurityResult performRequest(Object data)
    {
        // Stays as the result when the wait ends with no response, for example after the 50 second
        // timeout.
        NISecurityResult result = new NISecurityResultImpl(false, NISecurityResult.REQUEST_TIMED_OUT);

        // clear any previous response before queuing the request
        currentResult = null;

        synchronized (responsesWaitObject)
        {
            // The request is queued only after the response monitor is taken, so a fast worker
            // cannot post its result before the wait starts and leave this thread sleeping the
            // full timeout.
            addRequestToWorkQueue(data);
            notifyOfWorkToDo();
            // The caller already holds responsesWaitObject, so wait() releases it; the worker
            // cannot deliver the result in handleResult before this thread is waiting, because
            // notifyResponseIsReady must first take the same monitor.
            waitForResponse();
        }

        if (currentResult != null)
            result = currentResult;

        // Unlocking happens here rather than in the worker, so the synchronizer stays locked for
        // the whole round trip to the peer; a timed-out request still unlocks, and a late peer
        // response is then dropped because locked is false.
        unlock();

        return result;
    }

    /*
     * wait method that puts the security synchronizer asleep until more data has come in
     */
    private void waitForWork()
    {
        try
        {
            synchronized (peerDataWaitObject)
            {
                if (workQueue.isEmpty()) peerDataWaitObject.wait();
            }
        }
        catch (InterruptedException e)
        {
            logger.throwable(e);
        }
        catch (IllegalMonitorStateException e)
        {
            logger.throwable(e);
        }
    }

    public void notifyOfWorkToDo()
    {
        try
        {
            synchronized (peerDataWaitObject)
            {
                peerDataWaitObject.notify();
            }
        }
        catch (IllegalMonitorStateException e)
        {
            logger.throwable(e);
        }
    }

    /*
     * wait method that will put the thread asleep until a response is received
     */
    private void waitForResponse()
    {
        try
        {
            // wait at most 50 seconds for the response
            responsesWaitObject.wait(50000);
        }
        catch (InterruptedException e)
        {
            logger.throwable(e);
        }
        catch (IllegalMonitorStateException e)
        {
            logger.throwable(e);
        }
    }

    private void notifyResponseIsReady()
    {
        try
        {
            synchronized (responsesWaitObject)
            {
                responsesWaitObject.notify();
            }
        }
        catch (IllegalMonitorStateException e)
        {
            logger.throwable(e);
        }
    }

    /*
     * handleResult sets the global current result to the passed in result and then notifies
     * the thread that is waiting in performRequest
     */
    private void handleResult(NISecurityResult result)
    {
        currentResult = result;
        notifyResponseIsReady();
    }

    /*
     * start resyncing the local repository with the peer. Sends all local security settings to the peer
     */
    private NISecurityResult startSyncRepositories(boolean isResync)
    {
        NISecurityResultImpl resyncResult = new NISecurityResultImpl(false, NISecurityResult.FAILED_SEND_TO_ALTERNATE);

        NISynchronizationData sendThis = new NISynchronizationData(getSecuritySettings(), isResync);
        curTransactionID = sendThis.getTransactionID();
        if (communicator.send(sendThis))
            resyncResult = new NISecurityResultImpl(true, 0);

        return resyncResult;
    }

    /*
     * send a single update action to the alternate
     */
    private NISecurityResult startSingleUpdate(int type, int objType, Object data, String accountName, NIAuthenticationPolicyID policyID,
        int transactionID)
    {
        NISynchronizationData sendThis = new NISynchronizationData(type, objType, data, accountName, policyID, transactionID);
        NISecurityResultImpl resyncResult = new NISecurityResultImpl(false, NISecurityResult.FAILED_SEND_TO_ALTERNATE);

        if (communicator.send(sendThis))
            resyncResult = new NISecurityResultImpl(true, 0);

        return resyncResult;
    }

    /*
     * reset the default admin and/or secadmin accounts on the local repository
     */
    private int localSingleReset(boolean setSingleLocalReset, String account)
    {
        NIUserAccount userAccount;
        // Stays the failure code when account names neither admin nor secadmin.
        int code = NISecurityResult.SECURITY_INTERNAL_ERROR_LOCAL;
        NILocalAuthenticationPolicy localPolicy;

        // A null account resets both accounts; a failed admin reset keeps its failure code even
        // when the secadmin reset that follows succeeds.
        if (account == null || "admin".equals(account))
        {
            String roles[] = new String[] { "Administrator" };
            userAccount = new NIUserAccountImpl("admin", "admin", roles);
            if (databaseHelper.getUserAccount(userAccount.getName()) == null)
            {
                code = databaseHelper.insertUserAccount(userAccount);
            }
            else
            {
                code = databaseHelper.updateUserAccount(userAccount.getName(), userAccount);
            }
        }
        if (account == null || "secadmin".equals(account))
        {
            String roles[] = new String[] { "SecurityAdministrator" };
            userAccount = new NIUserAccountImpl("secadmin", "secadmin", roles);
            int adminCode = (account == null) ? code : 0;
            if (databaseHelper.getUserAccount(userAccount.getName()) == null)
            {
                code = databaseHelper.insertUserAccount(userAccount);
            }
            else
            {
                code = databaseHelper.updateUserAccount(userAccount.getName(), userAccount);
            }
            if (code == 0)
                code = adminCode;
        }

        if (code == 0)
        {
            if (setSingleLocalReset)
                databaseHelper.updateSingleLocalResetField(true);
            localPolicy = databaseHelper.getLocalPolicy();
            // An inactive local policy is activated so the reset accounts can log in again.
            if (!localPolicy.isActive())
                localSingleUpdate(NISynchronizationData.ACTIVATE, NISynchronizationData.AUTH_POLICY, null, null, (NIAuthenticationPolicyID) localPolicy
                    .getID());
        }

        return code;
    }

    /*
     * attempts to do the requested single update action to the local repository
     */
    private NISecurityResult localSingleUpdate(int type, int objType, Object data, String accountName, NIAuthenticationPolicyID policyID)
    {
        NIAuthenticationInfo info;
        int code = NISecurityResult.SECURITY_INTERNAL_ERROR_LOCAL;

        switch (type)
        {
            case NISynchronizationData.RESET:
                logger.debug_general("Resetting local account" + (accountName==null?" both admin and secadmin":accountName));
                code = localSingleReset(false, accountName);
                break;

            case NISynchronizationData.INSERT:
                switch (objType)
                {
                    case NISynchronizationData.USER_ACCOUNT:
                        logger.debug_general("Inserting user account: " + ((NIUserAccount) data).getName());
                        code = databaseHelper.insertUserAccount((NIUserAccount) data);
                        break;

                    case NISynchronizationData.USER_GROUP:
                        logger.debug_general("Inserting user group: " + ((NIUserGroup) data).getName());
                        code = databaseHelper.insertUserGroup((NIUserGroup) data);
                        break;

                    case NISynchronizationData.SECURITY_SETTINGS:
                        logger.debug_general("Inserting the security settings entry");
                        code = databaseHelper.insertSecurityEntry((NISecurityTableEntry) data);
                        break;

                    case NISynchronizationData.AUTH_POLICY:
                        logger.debug_general("Inserting authentication policy: " + policyID.getPolicyName());
                        code = databaseHelper.createPolicy((NIAuthenticationPolicy) data);
                        break;

                    default:
                        logger.error("Received invalid object type to insert: " + objType);
                        break;
                }
                break;

            case NISynchronizationData.MODIFY:
                switch (objType)
                {
                    case NISynchronizationData.USER_ACCOUNT:
                        logger.debug_general("Modifying user account: " + accountName);
                        code = databaseHelper.updateUserAccount(accountName, (NIUserAccount) data);
                        break;

                    case NISynchronizationData.USER_GROUP:
                        logger.debug_general("Modifying user group: " + ((NIUserGroup) data).getName());
                        code = databaseHelper.updateUserGroup((NIUserGroup) data);
                        break;

                    case NISynchronizationData.SECURITY_SETTINGS:
                        logger.debug_general("Modifying the security settings entry");
                        code = databaseHelper.updateSecurityEntry((NISecurityTableEntry) data);
                        break;

                    case NISynchronizationData.AUTH_POLICY:
                        logger.debug_general("Modifying authentication policy: " + policyID.getPolicyName());
                        code = databaseHelper.modifyPolicy(policyID, (NIAuthenticationPolicy) data);
                        break;

                    default:
                        logger.error("Received invalid object type to modify: " + objType);
                        break;
                }
                break;

            case NISynchronizationData.DELETE:
                switch (objType)
                {
                    case NISynchronizationData.USER_ACCOUNT:
                        logger.debug_general("Deleting user account: " + data);
                        code = databaseHelper.deleteUserAccount((String) data);
                        break;

                    case NISynchronizationData.USER_GROUP:
                        logger.debug_general("Deleting user group: " + data);
                        code = databaseHelper.deleteUserGroup((String) data);
                        break;

                    case NISynchronizationData.SECURITY_SETTINGS:
                        logger.debug_general("Deleting the security settings entry");
                        code = databaseHelper.deleteSecurityEntry();
                        break;

                    case NISynchronizationData.AUTH_POLICY:
                        logger.debug_general("Deleting authentication policy: " + policyID.getPolicyName());
                        code = databaseHelper.deletePolicy(policyID);
                        break;

                    default:
                        logger.error("Received invalid object type to delete: " + objType);
                        break;
                }
                break;

            case NISynchronizationData.ACTIVATE:
                logger.debug_general("Activating authentication policy: " + policyID.getPolicyName());
                code = databaseHelper.activatePolicy(policyID);
                break;

            case NISynchronizationData.TEST:
                logger.debug_general("Testing authentication policy: " + policyID.getPolicyName());
                info = (NIAuthenticationInfo) data;

                NIAuthenticationPolicyImpl curPolicy = (NIAuthenticationPolicyImpl) databaseHelper.getPolicy(policyID);

                // array of NIPolicyTestResult 
                NIPolicyTestResult[] results = curPolicy.getAuthenticator().test(curPolicy, info);

                // The first non-null test result is returned directly, skipping the code check
                // below; if all are null, code keeps its failure value.
                for (int i = 0; i < results.length; i++)
                {
                    if (results[i] != null)
                        // Just return the first result 
                        return results[i];
                }
                break;

            default:
                logger.error("Received invalid update action:" + type);
        }

        NISecurityResultImpl result;
        if (code == 0) // If update
        // operation is
        // successful
        {
            result = new NISecurityResultImpl(true, 0);
        }
        else
        // update operation NOT successful
        {
            logger.debug_general("The update failed with reason code: " + Integer.toHexString(code));
            result = new NISecurityResultImpl(false, code);
        }

        return result;
    }

    /*
     * attempt to resynchronize the local repository with the response from its peer. if it is unsuccessful
     * at writing to the database, then the response sent back will indicate that.
     */
    private NISynchronizationData localResyncRepository(NISynchronizationData request)
    {
        Vector allAccounts;
        Vector allGroups;
        NISecurityTableEntry settings;
        NIUserAccount account;
        Vector peerAccounts;
        NIUserGroup group;
        int binLoc;
        NISecurityResult result;
        Vector policys;
        Vector localOnlyAccounts;
        NIAuthenticationPolicy policy;

        result = new NISecurityResultImpl(true, 0);

        // first need to get the info that was received from the response
        peerAccounts = request.getObjects();

        // copy the contents of the local repository to the tmp
        allAccounts = databaseHelper.getAllUserAccounts();
        // Accounts matched by the peer are removed so only local-only accounts remain to send back.
        localOnlyAccounts = (Vector) allAccounts.clone();
        allGroups = databaseHelper.getAllUserGroups();
        settings = databaseHelper.getSecurityEntry();
        policys = databaseHelper.getPolicys();

        if (peerAccounts.size() > 0) // if it is greater than 0, then it should
        // be the correct value
        {
            int i;
            Object curObj;

            // there are new accounts, groups, setting, or authentication policy. add them off peerAccounts into the tmp structs
            for (i = 0; i < peerAccounts.size(); i++)
            {
                curObj = peerAccounts.get(i);

                if (curObj instanceof NIUserAccount) // Received an account
                {
                    account = (NIUserAccount) curObj;

                    // Binary search relies on the database helper returning lists sorted by the
                    // objects' natural order; an insertion at -(binLoc + 1) keeps them sorted.
                    binLoc = Collections.binarySearch(allAccounts, account);
                    if (binLoc < 0) // if it returns < 0 then it could not find
                    // it
                    {
                        // For example binLoc -3 inserts at index 2.
                        allAccounts.add(Math.abs(binLoc + 1), account);
                        logger.debug_general("Adding new account: " + account.getName());
                    }
                    else
                    // it will return >= 0 therefore it found something, need to
                    // update it
                    {
                        allAccounts.set(binLoc, account);
                        logger.debug_general("Updating account: " + account.getName());

                        // since it is found then it should also be in the list
                        // of accounts that were locally found
                        localOnlyAccounts.remove(Collections.binarySearch(localOnlyAccounts, account));
                    }
                }
                else if (curObj instanceof NIUserGroup) // received a group
                {
                    group = (NIUserGroup) curObj;

                    binLoc = Collections.binarySearch(allGroups, group);
                    if (binLoc < 0) // couldn't find it, append it to allGroups
                    {
                        allGroups.add(Math.abs(binLoc + 1), group);
                        logger.debug_general("Adding new group: " + group.getName());
                    }
                    else
                    // it will return >= 0 therefore it found something, need to
                    // update it
                    {
                        allGroups.set(binLoc, group);
                        logger.debug_general("Updating group: " + group.getName());
                    }
                }
                else if (curObj instanceof NISecurityTableEntry) // Received
                // settings
                {
                    settings = (NISecurityTableEntry) curObj;
                    logger.debug_general("Updating security settings");
                }
                else if (curObj instanceof NIAuthenticationPolicy)
                {
                    policy = (NIAuthenticationPolicy) curObj;
                    binLoc = Collections.binarySearch(policys, policy);
                    if (binLoc < 0) // couldn't find it, insert it into policys
                    {
                        policys.add(Math.abs(binLoc + 1), policy);
                        logger.debug_general("Adding new policy: " + policy.getID());
                    }
                    else
                    // it will return >= 0 therefore it found something, need to
                    // update it
                    {
                        policys.set(binLoc, policy);
                        logger.debug_general("Updating policy: " + policy.getID());
                    }
                }
                else
                {
                    logger.error("Dropping invalid object from the alternate: " + curObj);
                }
            }

            // at most 100 accounts may be stored
            if (allAccounts.size() <= 100)
            {
                // for all objects w/ insert/modify type database transactions
                if (!databaseHelper.storeAccounts(allAccounts))
                    result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
                else if (!databaseHelper.storeGroups(allGroups))
                    result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
                else if (!databaseHelper.storePolicys(policys, true))
                    result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
                else if (databaseHelper.updateSecurityEntry(settings) != 0)
                    result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
                else
                {
                    // result is successful so set out of sync HMC field to false
                    databaseHelper.updateOutOfSyncHMCsField(false);
                    // result is successful so set out of sync local reset field to false
                    databaseHelper.updateSingleLocalResetField(false);
                }
            }
            else
                result = new NISecurityResultImpl(false, NISecurityResult.ACCOUNTS_WOULD_EXCEED_MAX);
        }
        else
            result = new NISecurityResultImpl(false, NISecurityResult.SECURITY_INTERNAL_ERROR_LOCAL);

        if (!result.isSuccessful())
        {
            logger.debug_general("The resync request failed with reason code: 0x" + Integer.toHexString(result.getCode()));
            // A failed resync sends back no local-only accounts.
            localOnlyAccounts = new Vector();
        }

        // The accounts only the local side had go back to the peer, which adds them in
        // handleResyncResponse.
        return new NISynchronizationData(result, localOnlyAccounts, request.getTransactionID());
    }

    /*
     * attempt to overwrite the local repository with the response from its peer. if it is unsuccessful
     * at writing to the database, then the response sent back will indicate that.
     */
    private NISynchronizationData overwriteRepository(NISynchronizationData request)
    {
        Vector objects; // object data passed in the request
        Object curObj; // stores the current object in the peerAccounts
        NIUserAccount account; // stores the account value found in peerAccounts
        NIUserGroup group; // stores the group value found in peerAccounts
        NISecurityTableEntry settings; // stores the security table entry found in peerAccounts
        NISecurityResult result; // the logical result of the transaction
        NIAuthenticationPolicy policy;

        objects = request.getObjects();

        result = new NISecurityResultImpl(true, 0);

        Vector receivedAccounts = new Vector(200); // local list of accounts that were found
        Vector localGroups = new Vector(20); // local list of groups that were found
        settings = null;
        Vector localPolicies = new Vector(20);

        for (int i = 0; i < objects.size(); i++)
        {
            curObj = objects.get(i);

            if (curObj instanceof NIUserAccount) // Received an account
            {
                account = (NIUserAccount) curObj;
                receivedAccounts.add(account);
                logger.debug_general("Received account: " + account.getName());
            }
            else if (curObj instanceof NIUserGroup) // received a group
            {
                group = (NIUserGroup) curObj;
                localGroups.add(group);
                logger.debug_general("Received group: " + group.getName());
            }
            else if (curObj instanceof NISecurityTableEntry) // Received
            // settings
            {
                settings = (NISecurityTableEntry) curObj;
                logger.debug_general("Received security settings");
            }
            else if (curObj instanceof NIAuthenticationPolicy)
            {
                policy = (NIAuthenticationPolicy) curObj;
                localPolicies.add(policy);
                logger.debug_general("Received policy: " + policy.getID());
            }
            else
                logger.error("Dropping invalid object from the alternate: " + curObj);
        }
        
        // for all objects w/ insert/modify type database transactions
        if (!databaseHelper.storeAccounts(receivedAccounts))
            result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
        else if (!databaseHelper.storeGroups(localGroups))
            result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
        else if (!databaseHelper.storePolicys(localPolicies, true))
            result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
        else if (databaseHelper.updateSecurityEntry(settings) != 0)
            result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
        else
        {
            // result is successful so set out of sync HMC field to false
            databaseHelper.updateOutOfSyncHMCsField(false);
            // result is successful so set out of sync local reset field to false
            databaseHelper.updateSingleLocalResetField(false);
        }

        if (!result.isSuccessful())
            logger.debug_general("The overwrite request failed with reason code: 0x" + Integer.toHexString(result.getCode()));

        // restore the default account of the security administrator group
        NISecurityDatabaseManager databaseManager = NISecurityDatabaseManager.getDatabaseManager();
        databaseManager.populateDefaultUserAccountForGroup(databaseHelper, "SecurityAdministrator");
        databaseManager.updateUserGroupMethodsAllowed(databaseHelper);

        // An overwrite reply carries no objects back to the peer.
        return new NISynchronizationData(result, new Vector(), request.getTransactionID());
    }

    /* 
     * handle the response sent back to the request for resynchronization. This method retrieves all accounts in the local 
     * repository and adds the ones received from the peer
     */
    private NISecurityResult handleResyncResponse(Vector peerAccounts)
    {
        NISecurityResult result; // the logical result of the transaction

        result = new NISecurityResultImpl(true, 0);

        // An empty list means the peer had nothing the local side lacked; the flags are still
        // cleared.
        if (peerAccounts.size() > 0) // if it is greater than 0, then it should
        // be the correct value
        {
            Vector allAccounts = databaseHelper.getAllUserAccounts(); // stores all of the local accounts
            Object curObj; // stores the current object in the peerAccounts

            // there are new accounts. add them off peerAccounts into allAccounts
            for (int i = 0; i < peerAccounts.size(); i++)
            {
                curObj = peerAccounts.get(i);

                // These are the peer's local-only accounts from localResyncRepository, added
                // without a duplicate check.
                allAccounts.add(curObj);
                logger.debug_general("Adding new account: " + ((NIUserAccount) curObj).getName());
            }

            if (!databaseHelper.storeAccounts(allAccounts))
                result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
        }

        if (result.isSuccessful())
        {
            // result is successful so set out of sync HMC field to false
            databaseHelper.updateOutOfSyncHMCsField(false);
            // result is successful so set out of sync local reset field to false
            databaseHelper.updateSingleLocalResetField(false);
        }
        
        return result;
    }

    /*
     * handles the hashing of the passwords contained in the local repository. retrieves the list of all accounts,
     * hashes the password of each one that is not hashed yet and stores the accounts. Then it updates the
     * security entry table to indicate that the passwords are all hashed.
     */
    private NISecurityResult hashPasswords()
    {
        NISecurityResult result = new NISecurityResultImpl(true, 0); // the logical result of the transaction
        Vector allAccounts = databaseHelper.getAllUserAccounts();

        Object curAcctObj;
        NIUserAccountImpl curBaseAcctObj;
        for (Iterator accountIterator = allAccounts.iterator(); accountIterator.hasNext();)
        {
            curAcctObj = accountIterator.next();
            curBaseAcctObj = (NIUserAccountImpl) curAcctObj;
            // Accounts that already have a hash are left alone, so running this twice does not
            // hash twice.
            if (curBaseAcctObj.getHashedPassword() == null)
            {
                curBaseAcctObj.hashPassword();
            }
        }

        if (!databaseHelper.storeAccounts(allAccounts))
            result = new NISecurityResultImpl(false, NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL);
        // The hashed flag is set only after all accounts were stored.
        if (result.isSuccessful())
            databaseHelper.udpatePasswordsHashedField(true);

        return result;
    }

    /*
     * retrieve all of the security settings locally and store it in a single vector
     */
    private Vector getSecuritySettings()
    {
        Vector settings = new Vector(200);
        settings.addAll(databaseHelper.getAllUserAccounts());
        settings.addAll(databaseHelper.getAllUserGroups());
        settings.add(databaseHelper.getSecurityEntry());
        // The settings entry is added as a single object between groups and policies; receivers
        // tell items apart by type, not position.
        settings.addAll(databaseHelper.getPolicys(true));

        return settings;
    }

    /*
     * loads all of the security settings for the local repository then alternates through a list of peer settings
     * and compares it to the local settings. it then ensures that the local lists and the peer lists contain the same values
     */
    private boolean isSecurityOutOfSync(Vector peerData)
    {
        Vector peerAccounts = new Vector(200); // stores all of the object types found in the peer
        Vector peerGroups = new Vector(20);
        Vector peerPolicys = new Vector(20);
        boolean outOfSync = false; // indicates if the local is out of sync with its peer

        Vector allAccounts = databaseHelper.getAllUserAccounts(); // stores all of the local accounts
        Vector allGroups = databaseHelper.getAllUserGroups(); // list of groups in the repository
        NISecurityTableEntry localSettings = databaseHelper.getSecurityEntry(); // the stored security settings
        Vector allPolicys = databaseHelper.getPolicys(); // list of policies in the repository
        // store all of the peer items in the local vectors
        for (int i = 0; i < peerData.size(); i++)
        {
            Object curObj = peerData.get(i);

            if (curObj instanceof NIUserAccount) // Received an account
                peerAccounts.add(curObj);
            else if (curObj instanceof NIUserGroup) // received a group
                peerGroups.add(curObj);
            else if (curObj instanceof NISecurityTableEntry) // Received settings
            {
                // A mismatch in settings is recorded but the lists are still compared so
                // everything gets logged.
                if (!localSettings.equals(curObj))
                {
                    logger.error("\n*** Security settings out of sync ***\nLocal: " + localSettings + "\n" + "Peer : " + curObj + "\n");
                    outOfSync = true;
                }
            }
            else if (curObj instanceof NIAuthenticationPolicy)
            {
                peerPolicys.add(curObj);
            }
        }

        // Log the local accounts and its peer's
        // Test whether both account lists contain the same accounts
        StringBuffer peerInfoStr = new StringBuffer("\nLocal account list: ");
        for (int i=0; i<allAccounts.size(); i++)
            peerInfoStr.append(((NIUserAccount)allAccounts.get(i)).getName()+" ");
        peerInfoStr.append("\nPeer  account list: ");
        for (int i=0; i<peerAccounts.size(); i++)
            peerInfoStr.append(((NIUserAccount)peerAccounts.get(i)).getName()+" ");
        // Comparison by containsAll in both directions ignores order and count of duplicates.
        if (allAccounts.containsAll(peerAccounts) && peerAccounts.containsAll(allAccounts))
        {
            peerInfoStr.append("\n\nUserAccount settings are well synchronized.\n");
            NISecuritySynchronizer.logger.debug_general(peerInfoStr.toString());
        }
        else
        {
            peerInfoStr.append("\n*** User accounts out of sync *** \n");
            NISecuritySynchronizer.logger.error(peerInfoStr.toString());
            outOfSync = true;
        }
        
        // Log the local groups and its peer's
        // Test whether both group lists contain the same groups
        peerInfoStr = new StringBuffer("\nLocal group list: ");
        for (int i=0; i<allGroups.size(); i++)
            peerInfoStr.append(((NIUserGroup)allGroups.get(i)).getName()+" ");
        peerInfoStr.append("\nPeer  group list: ");
        for (int i=0; i<peerGroups.size(); i++)
            peerInfoStr.append(((NIUserGroup)peerGroups.get(i)).getName()+" ");
        if (allGroups.containsAll(peerGroups) && peerGroups.containsAll(allGroups))
        {
            peerInfoStr.append("\n\nUserGroup settings are well synchronized.\n");
            NISecuritySynchronizer.logger.debug_general(peerInfoStr.toString());
        }
        else
        {
            peerInfoStr.append("\n*** User groups out of sync *** \n");
            NISecuritySynchronizer.logger.error(peerInfoStr.toString());
            outOfSync = true;
        }
        
        // Information related to security table is already printed above.
        
        // Log the local policies and its peer's
        // Test whether both policy lists contain the same policies
        peerInfoStr = new StringBuffer("\nLocal policy list:\n");
        for (int i=0; i<allPolicys.size(); i++)
            peerInfoStr.append(((NIAuthenticationPolicy)allPolicys.get(i)).getID() + "\n");
        peerInfoStr.append("\nPeer  policy list: \n");
        for (int i=0; i<peerPolicys.size(); i++)
            peerInfoStr.append(((NIAuthenticationPolicy)peerPolicys.get(i)).getID() + "\n");
        if (allPolicys.containsAll(peerPolicys) && peerPolicys.containsAll(allPolicys))
        {
            peerInfoStr.append("\n\nAuthenticatePolicy settings are well synchronized.\n");
            NISecuritySynchronizer.logger.debug_general(peerInfoStr.toString());
        }
        else
        {
            peerInfoStr.append("\n*** Authentication policys out of sync *** \n");
            NISecuritySynchronizer.logger.error(peerInfoStr.toString());
            outOfSync = true;
        }
        
        return outOfSync;
    }
    
    public void shutdown()
    {
        logger.debug_general("Shutting down NISecuritySynchronizer.");
        
        // The worker loop checks this flag, and interrupt() wakes it from waitForWork so it can
        // exit.
        alive = false;
 
        if (communicator != null)
            communicator.shutDown();
        
        interrupt();
    }

    class SyncTask extends Thread
    {
        NISynchronizationData syncRequest;

        public SyncTask(NISynchronizationData request)
        {
            syncRequest = request;
        }

        public void run()
        {
            // Retries every 51 seconds until the request succeeds or the synchronizer shuts down.
            while (alive)
            {
                NISecurityResult res = performRequest(syncRequest);
                if (!res.isSuccessful())
                {
                    logger.error("Unable to performed sync request" + syncRequest + ", will retry later...");
                    synchronized (this)
                    {
                        try
                        {
                            // Waits on this task's own monitor, which nothing notifies, so this is
                            // a plain delay unless interrupted.
                            wait(51000);
                        }
                        catch (InterruptedException e)
                        {
                            logger.throwable(e);
                        }
                    }
                }
                else
                {
                    logger.debug_general("Successfully performed sync request " + syncRequest);
                    return;
                }
            }
        }
    }

}
