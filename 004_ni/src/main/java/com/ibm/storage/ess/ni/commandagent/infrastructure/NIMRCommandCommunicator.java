/*
 * Bridges NICommands to a message router channel for a local address. connect must run first: it
 * creates the channel from the address's process channel ID and caches its input and output
 * streams, which receive and send use. receive reads transporters and answers any transporter
 * whose command could not be unpacked with an NIUnsupportedCommand, so it returns only real
 * commands. send wraps a command in a transporter, notifies the optional peer manager, and writes
 * it to the destination address. Heartbeat commands are left out of the routine send and receive
 * logging.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCacheHeartbeat;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.command.extensions.NIUnsupportedCommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterOutputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterReturnStatus;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.IOException;

public class NIMRCommandCommunicator 
	implements NICommandCommunicator, NIResponseInterface
{
    private static final Logger logger = 
    	NILoggerFactory.getLogger(NIMRCommandCommunicator.class);
    
	private NIMessageRouterAddress localAddress;
	/**
	 * Both streams stay null until connect; a send before then fails, and that failure is reported
	 * as status -9.
	 */
	private NIMessageRouterInputStream mris = null;
	private NIMessageRouterOutputStream mros = null;
	private NIMessageRouterChannel mrc;
	NIMessageRouter messageRouterInterface;
	/**
	 * Optional; when it is null, send skips the responseSent notification.
	 */
	NIPeerCommandManager peerCommandManager = null;
	
	public NIMRCommandCommunicator(NIMessageRouterAddress localAddress)
	{
		this.localAddress = localAddress;
	}
	
	public NIMRCommandCommunicator(
		NIMessageRouterAddress localAddress,
		NIPeerCommandManager peerCommandManager)
	{
		this(localAddress);
		this.peerCommandManager = peerCommandManager;
	}
	
	public NICommand receive()
		throws 
			NIMessageRouterException,
			InterruptedException,
			IOException
	{
		NICommandTransporter ct;

		// Anything read that is not an NICommandTransporter raises ClassCastException to the
		// caller.
		ct = (NICommandTransporter)mris.readObject();
								
		NICommand c = ct.getCommand();
		logCommandRecieved(c);
		while (c == null)
		{
			// The command could not be unpacked here (probably
			// its class is not on our CLASSPATH).  Reverse the
			// address and send back an unsupported command response
			// so the waiting client is released, then read the next one.
			ct.getAddress().reverseAddress();
			ct.setCommand(new NIUnsupportedCommand(ct));
			send(ct);
			
			// The loop keeps reading until a transporter yields a non-null command.
			ct = (NICommandTransporter)mris.readObject();
			c = ct.getCommand();
			logCommandRecieved(c);
		}
		
		return c;
	}
	
	private void logCommandRecieved(NICommand c)
	{
		if (!(c instanceof NIAgentCacheHeartbeat))
		{
			logger.debug_general("Recieving command from Message Router: " + c);
		}
	}
	
	public boolean send(NICommand command)
	{
		if (peerCommandManager != null)
		{
			// Called before transmission, so the manager is notified whatever the send status
			// turns out to be.
			peerCommandManager.responseSent(command);
		}
		return send(new NICommandTransporter(command));
	}
	
	private boolean send(NICommandTransporter ct)
	{
		NIMessageRouterReturnStatus retStatus = null;
		// Stream out the data to the message router.
		try
		{			
			retStatus = mros.send(ct.getAddress().getDestinationAddress(),ct);
		}
		catch (Exception e)
		{
			logger.throwable(e);
			logger.error("Exception while sending command to message router: " +
				ct.getCommand());
			// Maps any send exception to status -9, which takes the error branch and makes send
			// return false.
			retStatus = new NIMessageRouterReturnStatus(
							-9);
		}
		
		// Both 1 and 9 are logged as a successful send, but only 9 makes send return true; status
		// 1 is logged as sent yet returns false.
		if (retStatus.getStatus() != 1 &&
			retStatus.getStatus() != 9)
		{
			if (!(ct.getCommand() instanceof NIAgentCacheHeartbeat))
			{
				logger.error("Status of send to the NIMessageRouterOutputStream "
						+ "was " + retStatus.getStatus() 
						+ " for the command: " + ct.getCommand());
			}
		}
		else
		{
			logCommandSent(ct.getCommand());
		}
		
		return retStatus.getStatus() == 9;
	}
	
	private void logCommandSent(NICommand c)
	{
		if (!(c instanceof NIAgentCacheHeartbeat))
		{
			logger.debug_general("Sent command to Message Router: " + c);
		}
	}

	public boolean connect() throws NIMessageRouterException
	{
		messageRouterInterface = NIMessageRouterFactory.getInstanceOf();
		mrc = messageRouterInterface.createNIMessageRouterChannel(
			localAddress.getProcessChannelID());
		mris = mrc.getNIMessageRouterInputStream();
		mros = mrc.getNIMessageRouterOutputStream();
		logger.debug_general("connected to message router");
		return true;
	}
	
	public boolean disconnect()
	{
		// Is a no-op before connect and returns true either way; the cached streams are left as
		// they are.
		if (mrc != null && messageRouterInterface != null)
		{
			messageRouterInterface.destroyNIMessageRouterChannel(mrc);
		}
		return true;
	}	
}
