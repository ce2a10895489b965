/*
 * Routes each incoming command on toward the message router after stamping this server's current
 * address on it as the return address. Connection commands are answered or redirected locally.
 * Commands the client may not run get an exception set and have their address reversed. Every
 * command, answered or rejected, is handed to the shared per-destination thread pool, and
 * executeImpl returns null, so replies travel only through the message router. The authorization,
 * password and new-account checks each look up the client connection in the communication server
 * by the command's client token.
 */
package com.ibm.storage.ess.ni.server.command;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NIConnectionCommand;
import com.ibm.storage.ess.ni.command.extensions.NIConnectionTypeQuery;
import com.ibm.storage.ess.ni.command.extensions.NIGetPeerHMCAddressCommand;
import com.ibm.storage.ess.ni.command.extensions.NIGetStoragePlexIDCommand;
import com.ibm.storage.ess.ni.command.extensions.NIStopESSNIServer;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NIClientConnection;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.InvocationTargetException;

public class NICommandRouter extends NICommunicationExecutor implements NIESSNIConstants
{
  private static final Logger logger = NILoggerFactory.getLogger(NICommandRouter.class);
  private NIMessageRouterAddress myAddress; //Address for this server (ESSNI).
  private String myServerName; //Used to detect a change of the server name.
  /**
   * Taken from the factory once, when the instance is built; executeImpl asks it for the server
   * name on every command.
   */
  private NIMessageRouter messageRouterInterface = NIMessageRouterFactory.getInstanceOf();
  /**
   * Created lazily by getCommandRouter and reused after that.
   */
  private static NICommandRouter commandRouter;
  private NICommunicationServer commServer;
  private NICommandRouterThreadPool commandRouterThreadpool;
  
  private NICommandRouter(NIMessageRouterChannel channel, NICommunicationServer commServer)
  {
    myServerName = messageRouterInterface.getEssServerName();
    // The address always has type 4 with the current server name; executeImpl rebuilds it the same
    // way after a rename.
    myAddress = new NIMessageRouterAddress(4, myServerName);
    this.commServer = commServer;
    // The pool is a singleton too, so this channel is used only if no pool exists yet.
    commandRouterThreadpool = NICommandRouterThreadPool.getInstance(channel);
  }
  
  /**
   * The channel and server given on the first call fix the instance; the arguments of later calls
   * are ignored.
   */
  public static NICommandRouter getCommandRouter(NIMessageRouterChannel channel, NICommunicationServer commServer)
  {
    if(commandRouter==null)
    {
      commandRouter = new NICommandRouter(channel, commServer);
    }
    return commandRouter;
  }
  
  protected NICommunication executeImpl(NICommunication commObj)
  {
    NICommand command = (NICommand)commObj;
    String essServerName = messageRouterInterface.getEssServerName();
    // The name is read again for each command, so the return address follows a server rename
    // without restarting the router.
    if(!myServerName.equals(essServerName))
    {
      //The server name has changed.
      myServerName = essServerName;
      myAddress = new NIMessageRouterAddress(4,myServerName);
    }
    // This is set before any branch, so locally answered, rejected and forwarded commands all
    // carry this server's current address as their return address.
    command.getAddress().setReturnAddress(myAddress);
    if(command instanceof NIConnectionCommand)
    {
      handleConnectionCommand((NIConnectionCommand)command);
    }
    else
    {
      //Unauthorized commands get an exception set and are sent back to the client.
      if(!isCommandAuthorized(command))
      {
        // An unsupported command already carries the NIUnsupportedException set by isSupported, so
        // only supported commands get an authorization exception. The reason codes are 3 for a new
        // account, 2 for an expired password and 1 for any other refusal.
        if(isSupported(command))
        {
          if(isPasswordExpired(command))
          {
            if(isNewAccount(command))
              command.setException(new NIUnauthorizedServerException(2,3,"Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" is using a new account whose password must be changed prior to use, so the following command is not authorized: "+command)); 
            else
              command.setException(new NIUnauthorizedServerException(2,2,"Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" is using an account whose password is expired, so the following command is not authorized: "+command));
          }  
          else  
            command.setException(new NIUnauthorizedServerException(2,1,"Client # "+Integer.toHexString(command.getID().getClientID().toInteger())+" the following command is not authorized for this client: "+command));
        }
        // This runs for both unsupported and unauthorized commands, so the command goes back
        // toward the client instead of on to the service.
        command.getAddress().reverseAddress();
      }
    }
    // Each path ends here, including connection commands and rejected ones, so the pool decides
    // the sending thread from whatever destination the command now holds.
    commandRouterThreadpool.send(command);
    return(null);
  }
  
  /**
   * The command is supported when the named service class has a public method with the command's
   * name and parameter types; the method is only looked up, never invoked. Any failure is stored
   * on the command as an exception and false is returned.
   */
  private boolean isSupported(NICommand command)
  {
    boolean supported = false;    
    try
    {
      // Because forName and getMethod throw neither IllegalAccessException nor
      // InvocationTargetException, those two handlers can only be reached from this parameter-type
      // lookup.
      Class[] parmTypes = command.getParamTypes();
      Class clazz = Class.forName(command.getServiceName());
      clazz.getMethod(command.getMethodName(), parmTypes);
      supported = true;
    }
    catch(NoSuchMethodException e)
    {
      command.setException(new NIUnsupportedException(e.toString()));
    }
    catch(SecurityException e)
    {
      command.setException(new NIUnsupportedException(e.toString()));
    }    
    catch(ClassNotFoundException e)
    {
      command.setException(new NIUnsupportedException(e.toString()));
    }   
    catch(IllegalAccessException e)
    {
      command.setException(new NIUnsupportedException(e.toString()));
    }
    catch(InvocationTargetException e)
    {
      Exception replaceException;
      Throwable t = e.getTargetException();
      // An NIUnsupportedException from the target is passed on as it is. Any other cause is
      // wrapped in an NIServerException with code 2 and kept as its cause.
      if(t instanceof NIUnsupportedException)
      {
        replaceException = (NIUnsupportedException)t;
      }
      else
      {
        replaceException = new NIServerException(2,e.toString());
        replaceException.initCause(t);
      }
      command.setException(replaceException);
    }
    catch(NIServerException e)
    {
      command.setException(e);
    }
    catch(Exception e)
    {
      command.setException(new NIServerException(2,e.toString()));
    }
    return(supported);
  }
  
  /**
   * Handles four connection command types. A peer-HMC query is forwarded to the other HMC. The
   * other three are answered here and reversed back to the sender. Any other connection command is
   * left unchanged and is sent on with its original destination.
   */
  private void handleConnectionCommand(NIConnectionCommand command)
  {
    if(command instanceof NIGetPeerHMCAddressCommand)
    {
      NIGetPeerHMCAddressCommand nihacmd = (NIGetPeerHMCAddressCommand)command;
      // For example, on a server named "HMC1" the destination becomes "HMC2" and the number is 1.
      // Any other name, including "HMC2", gives "HMC1" and 2.
      if(NIMessageRouterFactory.getInstanceOf().getEssServerName().equals("HMC1"))
      {
        command.getAddress().setDestinationAddress(new NIMessageRouterAddress(2,"HMC2"));
        nihacmd.setHMCNumber(1);
      }
      else
      {
        command.getAddress().setDestinationAddress(new NIMessageRouterAddress(2,"HMC1"));
        nihacmd.setHMCNumber(2);
      }
    }
    else if(command instanceof NIGetStoragePlexIDCommand)
    {
      NIGetStoragePlexIDCommand nisoplexcmd = (NIGetStoragePlexIDCommand)command;
      if(NIMessageRouterFactory.getInstanceOf().getEssServerName().equals("HMC1"))
      {
        nisoplexcmd.setHMCNumber(1);
      }
      else
      {
        nisoplexcmd.setHMCNumber(2);
      }
      nisoplexcmd.setStoragePlex(NIMessageRouterMetaData.getRawStoragePlexName());
      command.getAddress().reverseAddress();
    }
    else if(command instanceof NIConnectionTypeQuery)
    {
      NIConnectionTypeQuery nictq = (NIConnectionTypeQuery)command;
      nictq.setConnectionType(NIAgentProperties.getAgentType());
      command.getAddress().reverseAddress();
    }
    else if(command instanceof NIStopESSNIServer)
    {
      logger.debug_general("ESSNI Server shutting down.");
      // Shutdown runs on its own thread, so this method returns and the reply is still reversed
      // and handed to the pool.
      NIShutdownThread shutdownThread = new NIShutdownThread();
      shutdownThread.start();
      command.getAddress().reverseAddress();
    }
  }

  /**
   * An unknown client token is logged and then raised as a NullPointerException. It leaves
   * executeImpl before the pool send, so that command is not sent. The password and new-account
   * checks below use the same lookup.
   */
  private boolean isCommandAuthorized(NICommand command)
  {
    NIClientConnectionToken clientID = command.getID().getClientID();
    NIClientConnection client = commServer.getClient(clientID);
    if(client!=null)
    {
      return(client.isCommandAuthorized(command));
    }
    else
    {
      logger.error("Obtained a null client connection for token: "+clientID);
      throw new NullPointerException("Obtained a null client connection for token: "+clientID);
    } 
  }
  
  private boolean isPasswordExpired(NICommand command)
  {
    NIClientConnectionToken clientID = command.getID().getClientID();
    NIClientConnection client = commServer.getClient(clientID);
    if(client!=null)
    {
      return(client.isPasswordExpired());
    }
    else
    {
      logger.error("Obtained a null client connection for token: "+clientID);
      throw new NullPointerException("Obtained a null client connection for token: "+clientID);
    } 
  }
  
  private boolean isNewAccount(NICommand command)
  {
    NIClientConnectionToken clientID = command.getID().getClientID();
    NIClientConnection client = commServer.getClient(clientID);
    if(client!=null)
    {
      return(client.isNewAccount());
    }
    else
    {
      logger.error("Obtained a null client connection for token: "+clientID);
      throw new NullPointerException("Obtained a null client connection for token: "+clientID);
    } 
  }
}
