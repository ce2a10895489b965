/*
 * Runs one worker thread per destination server name. enqueueCommand puts commands on a bounded
 * queue, and run takes them off one at a time and writes them to the message router output stream.
 * When a command cannot be queued or sent, it gets an NIUnavailableServerException and is looped
 * back with its destination and return addresses swapped, so the failure reaches the sender as a
 * reply. shutdown only clears the running flag, which the loop checks between dequeues; on exit
 * the queue is cleared and released.
 */
package com.ibm.storage.ess.ni.server.command;

import com.ibm.storage.ess.logging.LogUtil;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterOutputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterReturnStatus;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

public class NICommandRouterThread extends Thread
{
  private NIMessageRouterOutputStream mros;
  private String destinationEssServerName;
  private static final Logger logger = NILoggerFactory.getLogger(NICommandRouterThread.class);
  private NIQueue queue;
  private static final int QUEUE_SIZE = 256;
  private static final double REDUCTION_PERCENT = 0.10;
  /**
   * Cleared by shutdown; run checks it before each dequeue.
   */
  private boolean running;

  public NICommandRouterThread(NIMessageRouterChannel channel, String destinationEssServerName)
  {
    super("NICommandRouterThread");
    mros = channel.getNIMessageRouterOutputStream();
    queue = new NIQueue(QUEUE_SIZE,REDUCTION_PERCENT);
    this.destinationEssServerName = destinationEssServerName;
    running = true;
  }
  
  /**
   * Synchronized, so concurrent producers enqueue one at a time. Any enqueue failure, such as a
   * full queue, is reported as status -20. That status has no mapping, so the command is looped
   * back with reason -1 and the caller never sees an exception.
   */
  public synchronized void enqueueCommand(NICommand command)
  {
    try
    {
      queue.enqueue(command);
    }
    catch(IllegalArgumentException e)
    {
      logger.error("Throws IllegalArgumentException when enqueueing "+command+", exception detail: "+LogUtil.stack2string(e));
      handleMessageRouterError(command, -20);
    }
    catch(NIQueueFullException e)
    {
      logger.error("Throws NIQueueFullException when enqueueing"+command+", exception detail: "+LogUtil.stack2string(e));
      handleMessageRouterError(command, -20);
    }
    catch(Exception e)
    {
      logger.error("Throws Exception when enqueueing"+command+", exception detail: "+LogUtil.stack2string(e));
      handleMessageRouterError(command, -20);
    }
  }
  
  public void run()
  {
    logger.debug_general("Enter NICommandRouterThread "+this.toString());
    // Each failure is logged and the loop keeps going, so one bad command does not stop the
    // thread.
    while(running)
    {
      NICommand command = null;
      try
      {
        command = (NICommand)queue.dequeue();
        sendToMR(command);
      }
      catch(InterruptedException e)
      {
        // An interrupt after running was cleared is taken as a stop and is not reported.
        if(running)
        {
          logger.error("Send command: "+command+" interrupted while dequeueing, but running is still true");
          logger.debug_general("Send command: "+command+" throws exception "+LogUtil.stack2string(e));
        } 
      }
      catch(Exception e)
      {
        logger.debug_general("Send command: "+command+" throws exception "+LogUtil.stack2string(e));
      }      
    }
    logger.debug_general("Exit NICommandRouterThread "+this.toString());

    // Drop any commands still queued when the thread stops.
    queue.clear();
    queue = null;
  }

  public void shutdown()
  {
    running = false;
  }
  
  public String toString()
  {
    return "{ destination EssServerName " + destinationEssServerName + " }";
  }
  
  /**
   * A thrown exception is treated as status -20. Statuses 1 and 9 count as sent, and any other
   * status is passed on to the error handler as it is.
   */
  private void sendToMR(NICommand command)
  {
    NICommandTransporter transporter = new NICommandTransporter(command);
    NIMessageRouterReturnStatus status = null;
    try
    {
      status = mros.send(transporter.getAddress().getDestinationAddress(), transporter);
    }
    catch(Exception e)
    {
      logger.throwable(e);
      logger.error("Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" had exception sending command to message router: "+command);     
      handleMessageRouterError(command, -20);
      return;
    }   
    if(status.getStatus() == 1 || status.getStatus() == 9)
    {
      logger.debug_general("Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" sent command to Message Router: "+command);
    }
    else
    {
      logger.error("Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" had status of send to NIMessageRouterOutputStream of "+status.getStatus()+" for the command: "+command);
      handleMessageRouterError(command, status.getStatus());
      return;    
    }
  }
  
  /**
   * Statuses are mapped as -22 to 7, -6 to 4 and -3 to 5. Every other status, including -20, gives
   * -1.
   */
  private void handleMessageRouterError(NICommand command, int mrStatus)
  {
    // Map the message router status to the reason code of the unavailable server exception.
    int ccStatus = -1;
    switch(mrStatus)
    {
      case -22:
        ccStatus = 7;
        break;
      case -6:
        ccStatus = 4;
        break;
      case -3:
        ccStatus = 5;
        break;
    }
    String essServerName = command.getAddress().getDestinationAddress().getEssServerName();
    // A non-empty name that does not start with "HMC" loses its last character, so "X1" becomes
    // "X" while "HMC2" stays whole.
    if(essServerName!=null && essServerName.length()>0 && !essServerName.startsWith("HMC"))
    {
      essServerName = essServerName.substring(0,essServerName.length() - 1);
    }
    command.setException(new NIUnavailableServerException(ccStatus,"Unable to send command from server: "+command,essServerName));
    loopbackCommand(command);
  }
  
  /**
   * Swapping the addresses sends the failed command to its return address. If this send fails as
   * well, the failure is only logged and the command is dropped.
   */
  private void loopbackCommand(NICommand command)
  {
    NIMessageRouterAddress buffer = command.getAddress().getDestinationAddress();
    command.getAddress().setDestinationAddress(command.getAddress().getReturnAddress());
    command.getAddress().setReturnAddress(buffer);
    NICommandTransporter transporter = new NICommandTransporter(command);
    NIMessageRouterReturnStatus status = null;
    try
    {
      status = mros.send(transporter.getAddress().getDestinationAddress(), transporter);
    }
    catch(Exception e)
    {
      logger.throwable(e);
      logger.error("Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" had exception while trying to loop command which fialed to send over message router back to self: "+command);     
      return;
    }   
    if(status.getStatus() == 1 || status.getStatus() == 9)
    {} //Do nothing, already logged failure.
    else
    {
      logger.error("Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" had error while trying to loop command which fialed to send over message router back to self with status of "+status.getStatus()+" for the command: "+command);
      return;
    }
  }
}
