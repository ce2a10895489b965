package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIHMCRequester;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIEKMResultImpl;
import com.ibm.storage.ess.ni.services.NIEKMService;

import java.nio.ByteBuffer;

/**
 * Relays the key-server requests of the device adapters of this node: takes each one from the
 * NIEKMEventQueue, has the key-server service of the management console it names (HMC id 1 or 2;
 * 0 means any) handle it, and sends the result back to the device adapter. If no management
 * console answers, the device adapter gets a header-only answer with error code
 * REASON_HMC_UNAVAILABLE.
 */
public class NIEKMRequestRelay extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIEKMRequestRelay.class);

    /**
     * Time a management console has to handle a request: 60 s.
     */
    private static final long REQUEST_TIMEOUT = 60000;

    /**
     * Time the device adapter has to take the answer: 30 s.
     */
    private static final long DA_TIMEOUT = 30000;

    /**
     * This goes into the last byte of the header-only answer.
     */
    private static final byte SOFT_ERROR = 2;

    /**
     * volatile because stopRunning sets it from another thread.
     */
    private volatile boolean running = true;

    public NIEKMRequestRelay()
    {
        super("NIEKMRequestRelay");
        setDaemon(true);
    }

    public void run()
    {
        while (running)
        {
            try
            {
                // The interrupt from stopRunning reaches the loop as an InterruptedException from
                // dequeue.
                relay((NIEKMDataObject) NIEKMEventQueue.getEKMEventQueue().dequeue());
            }
            catch (InterruptedException e)
            {
                running = false;
            }
            catch (Exception e)
            {
                // Any other failure is logged and the thread goes on with the next request.
                logger.error("Key-server request not relayed");
                logger.throwable(e);
            }
        }
    }

    public void stopRunning()
    {
        running = false;
        interrupt();
    }

    private void relay(NIEKMDataObject request) throws Exception
    {
        byte[] result = null;
        // With hmcId 0, every online console is tried in turn. Otherwise only the named one is
        // tried, for example "HMC2" for id 2.
        String[] hmcs = (request.hmcId == 0) ? NIHMCRequester.getOnlineHMCs() : new String[] { "HMC" + request.hmcId };
        // Stops at the first console that gives result bytes.
        for (int i = 0; result == null && i < hmcs.length; i++)
        {
            try
            {
                NICommand command = new NICommand(NIEKMService.class.getMethod("handleEKMRequest",
                    new Class[] { NIEKMDataObject.class }), new Object[] { request });
                NICommand response = NIHMCRequester.getRequester().request(command, hmcs[i], REQUEST_TIMEOUT);
                // A console that answers with an exception counts as no result, so the next one is
                // tried.
                if (response.getException() != null)
                    logger.error(hmcs[i] + " failed on " + request + ": " + response.getException());
                else
                    result = ((NIEKMResultImpl) response.retrieveResponseData()).getResultBytes();
            }
            catch (Exception e)
            {
                logger.error("Could not relay " + request + " to " + hmcs[i] + ": " + e);
            }
        }
        NIEKMResponse answer = (result != null) ? new NIEKMResponse(result) : unavailable(request);
        // The answer gets its own tag. It is registered before sending, so an answer taken at once
        // is not missed.
        int tag = NIOutstandingRequestTable.getInstance().nextTag();
        answer.essniTag = tag;
        Integer key = Integer.valueOf(tag);
        NIOutstandingRequestTable.getInstance().addRequest(key);
        NICpssddInterface.getInstance().sendSyncRequest(answer);
        // Waits up to 30 s. If the answer is not taken, this is only logged; it is not sent again.
        Object taken = NIOutstandingRequestTable.getInstance().waitForRequest(key, DA_TIMEOUT);
        if (taken == null)
            logger.error("Device adapter did not take the answer " + answer);
        else
            logger.debug_general("Device adapter took the answer to exchange " + request.exchnageId);
    }

    /**
     * @return the answer that tells the device adapter no management console handled its request
     */
    private static NIEKMResponse unavailable(NIEKMDataObject request)
    {
        // Writes 42 bytes, so DA_CMD_HAEDER_SIZE must be at least 42; any bytes past them stay 0.
        ByteBuffer b = ByteBuffer.allocate(NIEKMResponse.DA_CMD_HAEDER_SIZE);
        b.putInt(NIEKMResponse.DA_CI_CMD_ENCRYPTION);
        b.putInt(NIEKMResponse.DA_CMD_HAEDER_SIZE);
        b.putLong(request.pTcb);
        // The request's own fields are echoed, so the device adapter can match the answer to its
        // request.
        b.put(request.subOrder).put((byte) 0).put(request.hmcId).put(request.ekmId);
        b.putInt(NIEKMResponse.DA_CMD_HAEDER_SIZE);
        b.putInt(-1);
        b.putInt(request.exchnageId);
        b.putShort(request.uniqueId).putShort(request.encryptGroup);
        // REASON_HMC_UNAVAILABLE and SOFT_ERROR mark that no console handled the request.
        b.put(request.lpar).put((byte) NIEKMResponse.REASON_HMC_UNAVAILABLE).put((byte) 0).put(SOFT_ERROR);
        b.putShort(request.lrc);
        return new NIEKMResponse(b.array());
    }
}
