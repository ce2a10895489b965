package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnknownServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

import java.io.IOException;

/**
 * Receives commands from the communicator. A command is sent back to its sender if it has no
 * resources on this node or fails verify(); every other command is queued for the processors.
 */
public class NICommandReceiver extends Thread
{

    private static final Logger logger = 
    	NILoggerFactory.getLogger(NICommandReceiver.class);
    
	private NIQueue queue = null;
	private NICommandCommunicator communicator = null;
	private boolean running = false;
	private NIPeerCommandManager peerCommandManager = null;

	public NICommandReceiver(NIQueue queue, NICommandCommunicator communicator)
	{
		this.queue = queue;
		this.communicator = communicator;
	}

	public NICommandReceiver(
	        NIQueue queue, 
			NICommandCommunicator communicator,
			NIPeerCommandManager peerCommandManager)
	{
	    this(queue, communicator);
		this.peerCommandManager = peerCommandManager;
	}
	
	public void run()
	{
		running = true;
		NICommand command = null;

		while (running)
		{
			try
			{
				// If receive() throws, command is still null, so the catch blocks below send
				// nothing back.
				command = communicator.receive();
				
				// Ownership is applied before the peer manager sees the command and before the
				// resource check.
				command.applyOwnership(NIAgentCache.CACHE);
				
				// notify peer command manager of incoming command
				if (peerCommandManager != null)
				{
					peerCommandManager.commandReceived(command);
				}
				
				// Figure out if there are resources located on this
				// node that this command is working on.  If not, just
				// send the command back.
				if (!command.areResourceOnNode())
				{
					logger.debug_general(
							"No resources on this node for command: " 
							+ command,
							"NICommandReceiver",
							"run", 
							null);			

					sendBack(command);
				}
				else if (!command.verify()) 
				{
					logger.debug_general(
							"verification failed for command: " + command,
							"NICommandProcessor",
							"run", 
							null);			
					
					sendBack(command);
				}
				else
				{
					queue.enqueue(command);
				}
			 	command = null;
			}
			catch (NIQueueFullException e)
			{
				logger.throwable(e);
				
				// give a callback saying this queue is full
				if (command != null)
				{
					command.setException(new NIServerException(
							2,
							"Command queue full, cannot process"));
					sendBack(command);
				}
			}
			catch (IOException e)
			{
				logger.throwable(e);
				
				// give a callback on a null response
				if (command != null)
				{
					command.setException(
							new NIUnknownServerException(
								2
							)
					);
					sendBack(command);					
				}
			 	command = null;
			}
			catch (InterruptedException e)
			{
				// interrupted by shutdown or for some other reason;
				// stop receiving either way
				running = false;

				// send back an exception saying that we were shutting down
				if (command != null)
				{
					command.setException(
							new NIServerException(
									2, 
									"command agent shutting down"
							)
					);
					sendBack(command);
				}
				
				logger.throwable(e);
			 	command = null;
			}
			catch (ClassNotFoundException e)
			{
				logger.throwable(e);
				// send back an exception saying that the command is unsupported
				if (command != null)
				{
					command.setException(
							new NIUnsupportedException(
									"Command not supported")
					);
					sendBack(command);
				}
			 	command = null;
			}
			catch (Exception e)
			{
				logger.throwable(e);
			    // give a callback on a null response
				if (command != null)
				{
					command.setException(
							new NIUnknownServerException(
									2)
					);
					sendBack(command);					
				}
			 	command = null;
			}
			finally
			{
			 	command = null;
			}
		}
	}
	
	private void sendBack(NICommand command)
	{
		// Reverses the address in place, so the command must be sent back only once.
		command.getAddress().reverseAddress();
		communicator.send(command);
	}

	public void shutdown()
	{
   		running = false;
   		interrupt();
	}
}
