/*
 * Keeps one NICommandRouterThread per destination server name, creating and starting each one on
 * first use, and hands every command to the thread for its destination. The pool is a lazily
 * created singleton whose channel is fixed by the first getInstance call. Commands without a
 * destination name share the "default" thread.
 */
package com.ibm.storage.ess.ni.server.command;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;

import java.util.HashMap;
import java.util.Map;

public class NICommandRouterThreadPool
{
  private NIMessageRouterChannel channel;
  private static final Logger logger = NILoggerFactory.getLogger(NICommandRouterThreadPool.class);
  /**
   * Shared by all callers and locked on itself in send; threads are added but never removed.
   */
  private static Map commandRouterThreadMap = new HashMap();
  private static NICommandRouterThreadPool instance = null;
  
  private NICommandRouterThreadPool(NIMessageRouterChannel channel)
  {
    this.channel = channel;
  }
  
  public static synchronized NICommandRouterThreadPool getInstance(NIMessageRouterChannel channel)
  {
    if(instance == null)
    {
      instance = new NICommandRouterThreadPool(channel);
    }
    return instance;
  }
  
  private String getCommandDestinationEssServerName(NICommand command)
  {
    String key = "default";    
    // A null command, address, destination or name at any level gives the key "default".
    if(command != null && command.getAddress() != null && command.getAddress().getDestinationAddress() != null && command.getAddress().getDestinationAddress().getEssServerName() != null)
    {      
      key = command.getAddress().getDestinationAddress().getEssServerName();
    }
    
    return key;
  }
  
  public void send(NICommand command)
  {
    String commandDestinationEssServerName = getCommandDestinationEssServerName(command);
    NICommandRouterThread commandRouterThread = null; 
    // The lookup and creation share one lock, so two callers for the same destination cannot start
    // two threads. Enqueueing happens outside the lock, so waiting on one thread's enqueue lock
    // does not block sends to other destinations.
    synchronized(commandRouterThreadMap)
    {
      commandRouterThread = (NICommandRouterThread)commandRouterThreadMap.get(commandDestinationEssServerName);
      if(commandRouterThread == null)
      {
        commandRouterThread = new NICommandRouterThread(channel, commandDestinationEssServerName);
        commandRouterThreadMap.put(commandDestinationEssServerName, commandRouterThread);
        commandRouterThread.start();
        logger.debug_general("Creat and start new thread { "+commandRouterThread+" } ");
      }
    }
    
    commandRouterThread.enqueueCommand(command);  
  }
}
