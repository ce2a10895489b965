/*
 * Runs a thread that serves the recovery tool through NIConnectionManager. It opens the server
 * socket once, then for each connection reads a packet count and that many packets, answers them,
 * closes the connection and waits for the next. Terminate and peer-test requests are answered at
 * once, and a resync is answered with a fixed reason code when is1750 and isMC both hold. All
 * other requests go to the NISecuritySynchronizer, whose result codes are sent back as one batch.
 * Every response sent is also written to the audit log, and shutdown stops the loop from another
 * thread by clearing alive and closing both sockets.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogUtil;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.security.common.NIRecoveryToolPacket;
import com.ibm.storage.ess.ni.server.command.NIShutdownThread;

import java.util.Vector;

public class NIRecoveryToolListener extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIRecoveryToolListener.class);

    private NIConnectionManager connManager = null;
    private NISecuritySynchronizer syncObject = null;
    /**
     * Holds result packets from the synchronizer for the current connection only; run fills it and
     * drains it fully before sending, in the order the requests were performed.
     */
    private Vector workQueue = null;
    /**
     * Set true at the start of run and false by shutdown; the accept loop checks it after each
     * connection or failed accept.
     */
    private boolean alive = false;
    private NIAuditLogFileHandler auditLogFileHandler = NIAuditLogFileHandler.getInstance();
    private NIAuditLogTable auditLogTable = NIAuditLogTable.getInstance();

    public NIRecoveryToolListener(NISecuritySynchronizer syncObject) 
    {
        super();
        connManager = new NIConnectionManager();
        this.syncObject = syncObject;
        workQueue = new Vector();
        alive = false;
    }

    public void run()
    {
        alive = true;

        if(setupServerSocket())
        {
            while (alive)
            {
                // A false return comes from a failed accept, including the one caused by shutdown
                // closing the server socket; the loop then retries unless alive is now false.
                if (connManager.listenForConnection())
                {
                    // Read the number of packets to expect
                    int numPackets = connManager.readNumberOfPacketsToExpect();
                    // Only -1 means the count could not be read; a count of 0 skips every packet
                    // loop and sends nothing before the connection is closed.
                    if(numPackets != -1)
                    {
                        // Keep track of the incoming packets and the packets to forward
                        Vector incoming = new Vector(numPackets);
                        Vector outgoing = new Vector(numPackets);
                        // Set when any read returns null. The loop still attempts the remaining
                        // reads, but nothing is then processed and the connection is closed.
                        boolean returnNow = false;

                        // Read the specified number of packets
                        for (int i = 0; i < numPackets; i++)
                        {
                            // Read the packet
                            NIRecoveryToolPacket packet = connManager.readPacket();
                            if (packet != null)
                            	incoming.add(packet);
                            else
                            	returnNow = true;
                        }
                        // Index of the resync packet answered locally, or -1; if several such
                        // packets arrive, only the last index is kept.
                        int offset = -1;
                        // Process the packets if possible
                        if(!returnNow)
                        {
                            logger.debug_general("Recovery Tool connected");
                            boolean send2NI = false;
                            // Process each packet
                            for(int i = 0; i < numPackets; i++)
                            {
                                NIRecoveryToolPacket packet = (NIRecoveryToolPacket)incoming.elementAt(i);
                                // The reply is sent before the shutdown thread starts, so the tool
                                // gets its answer first; later packets in the same batch are still
                                // processed.
                                if (packet.getRequestType() == NIRecoveryToolPacket.TERMINATE_REQUEST)
                                {
                                    sendResponse(new NIRecoveryToolPacket[]{new NIRecoveryToolPacket(packet.getRequestType(), 0)});
                                    handleTerminate();
                                }
                                else if (packet.getRequestType() == NIRecoveryToolPacket.TEST_PEER_CONNECTION_REQUEST) 
                                {
                                    // The reply code is 0 when the peer is online or dual HMCs are
                                    // not configured, and FAILED_SEND_TO_ALTERNATE otherwise.
                                    sendResponse(new NIRecoveryToolPacket[]{new NIRecoveryToolPacket(packet.getRequestType(), isPeerOnline() ? 0 : NISecurityResult.FAILED_SEND_TO_ALTERNATE)});
                                }
                                else if (NIAgentProperties.is1750() && NIAgentProperties.isMC() &&
                                        packet.getRequestType() == NIRecoveryToolPacket.RESYNC_REQUEST) 
                                {
                                    sendResponse(new NIRecoveryToolPacket[]{new NIRecoveryToolPacket(packet.getRequestType(), NISecurityResult.REASON_SYNCHRONIZATION_ON_DS6000)});
                                    offset = i;
                                }
                                else
                                {
                                    send2NI = true;
                                    outgoing.add(packet);
                                }
                            }
                            
                            // Drops the locally answered resync packet from incoming, so the type
                            // matching below does not see it.
                            if(offset >= 0)
                                incoming.remove(offset);
                            
                            // Pass these requests to the NISecuritySynchronizer
                            if(send2NI)
                            {
                                // Each request is performed in turn on this thread; its reply
                                // keeps the request type and takes the code from the result.
                                for(int i = 0; i < outgoing.size(); i++)
                                {
                                    NIRecoveryToolPacket packet = (NIRecoveryToolPacket)outgoing.get(i);
                                    NISecurityResult result = syncObject.performRequest(packet);

                                    workQueue.add(new NIRecoveryToolPacket(packet.getRequestType(), result.getCode()));
                                }

                                // One slot per forwarded packet. For example, if TERMINATE, RESET
                                // and RESET arrive, TERMINATE is answered above and both RESETs
                                // are forwarded, so workQueue gets two results and response has
                                // two slots. Taking the first result removes every RESET from
                                // incoming, leaving only TERMINATE.
                                NIRecoveryToolPacket[] response = new NIRecoveryToolPacket[outgoing.size()];
                                int workQueueSize = workQueue.size();
                                for(int i = 0; i < workQueueSize; i++)
                                {
                                    response[i] = (NIRecoveryToolPacket)workQueue.remove(0);
                                    //remove all entries of the same packet type from the incoming packets
                                    for(int j = incoming.size() - 1; j >= 0; j--)
                                    {
                                        if(((NIRecoveryToolPacket)incoming.elementAt(j)).getRequestType() == response[i].getRequestType())
                                        {
                                            incoming.remove(j);
                                        }
                                    }
                                }
                                // Fills any slots that workQueue had no result for, taking packets
                                // from the front of incoming and replying REQUEST_TIMED_OUT with
                                // each packet's type.
                                for(int i = workQueueSize; i < outgoing.size(); i++)
                                {
                                    NIRecoveryToolPacket packet = (NIRecoveryToolPacket)incoming.remove(0);
                                    response[i] = new NIRecoveryToolPacket(packet.getRequestType(), NISecurityResult.REQUEST_TIMED_OUT);
                                }
                                sendResponse(response);
                            }
                        }
                        else
                        {
                        	logger.error("Failed to read the number of packets specified, so closing connection");
                        }
                        
                    }
                    else
                    {
            			logger.error("Failed to read the number of packets, so closing the connection.");
                    }
                    
                    // Closed after every accepted connection, whatever happened, leaving the
                    // server socket open for the next accept.
                    connManager.closeConnection();
                }
                else
                {
        			logger.error("Failed to connect to a client.  Going to retry.");
                }
            }
        }
        else
        {
			logger.error("Unable to create the server socket to listen to the RT");
        }
    }
    
    //-----------------------------------------------------------------------------------------------------
    private void sendResponse(NIRecoveryToolPacket[] packets)
    {
    	//Send the packets to the tool
    	for(int i = 0; i < packets.length; i++)
    	{	
    		// Each packet is written and then audited, in array order.
    		connManager.writePacket(packets[i]);
    		writeAuditLogEntry(packets[i]);
    	}
		
    	// Pauses one second after every call, so each immediate reply in run also delays the next
    	// packet in the batch; an interrupt from shutdown ends the pause early and is only logged.
    	try
    	{
    		// sleep 1s after sending the responses
    		Thread.sleep(1000);
    	}
    	catch(InterruptedException e)
    	{
    		logger.throwable(e);
    	}
    }
    
    //-----------------------------------------------------------------------------------------------------
    private void handleTerminate()
    {
    	// Shutdown runs on its own thread, so this listener keeps going and finishes the current
    	// batch.
    	NIShutdownThread terminator= new NIShutdownThread();
    	terminator.start();
    }
    
    //-----------------------------------------------------------------------------------------------------
    private boolean setupServerSocket()
    {
        return connManager.createServerSocket();
    }
    
    //-----------------------------------------------------------------------------------------------------
    public void shutdown()
    {
    	logger.debug_general("Shutting down NIRecoveryToolListener.");

        //Shutdown the thread by setting alive to false, shutting down each socket, and interrupting the thread.
        alive = false;
        // Closing the server socket makes a pending accept fail, so run sees alive is false and
        // ends instead of blocking; interrupt cuts short a sleep in sendResponse.
        connManager.closeConnection();
        connManager.closeServerConnection();
        interrupt();
    }
    
    //-----------------------------------------------------------------------------------------------------
    private void writeAuditLogEntry(NIRecoveryToolPacket aPacket)
    {
    	try
    	{
	    	NIAuditLogEntryImpl entry = new NIAuditLogEntryImpl();
	    	// Only reset and resync replies get static fields from an audit table entry; other
	    	// request types are logged with just the location and the exit code.
	    	if(aPacket.getRequestType() == NIRecoveryToolPacket.RESET_REQUEST)
	    		entry.setStaticFields(auditLogTable.getEntry("1120"));
	    	else if(aPacket.getRequestType() == NIRecoveryToolPacket.RESYNC_REQUEST)
	    		entry.setStaticFields(auditLogTable.getEntry("1121"));

	    	entry.setLogLocation(NIAuditLogUtil.getLogLocation());
	    	//the result code of the packet is recorded as the exit code
	    	entry.setExitCode(Integer.toHexString(aPacket.getCode()));
	    	auditLogFileHandler.output(entry);
    	}
    	catch(Exception e)
    	{
    		// Any failure while building or writing the entry is logged, so a reply that was
    		// already sent is not affected.
    		logger.throwable(e);
    	}
    }
    
    // Checks whether the peer HMC is online when dual HMCs are configured.
    private boolean isPeerOnline() 
    {
        // Defaults to online, so a setup without dual HMCs always passes the peer test.
        boolean isOnline = true;
        if (NIManagementCommandAgent.dualHMCsConfigured()) {
            NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
            // The peer is HMC2 when this server is HMC1, and HMC1 for any other name.
            String peer = "HMC1".equals(router.getEssServerName()) ? "HMC2" : "HMC1";
            isOnline = router.isESSServerOnline(peer);
        }
        return isOnline;
    }
}
