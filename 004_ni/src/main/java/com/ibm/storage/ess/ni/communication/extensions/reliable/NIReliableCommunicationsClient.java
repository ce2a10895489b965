package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIEventService;

import java.net.InetAddress;

/**
 * Reliable Communications client interface.  Clients should
 * use this interface to access the client API.
 */
public interface NIReliableCommunicationsClient {

   /**
    * send() will send a command to the server
    *
    * @param cmd command to be sent to the server
    *
    * @return command returned by the server
    */

   public NICommand send(NICommand cmd) throws NIServerException,
         NIUnauthorizedServerException, NIUnsupportedException,
         NIUnavailableServerException;

   /**
    * sendLocal() will send a command to the server.  It will only send it to the
    * server that is directly connected to.
    *
    * @param command command to be sent to the server
    *
    * @return command returned by the server
    */

   public NICommand sendLocal(NICommand command)
         throws NIServerException, NIUnauthorizedServerException,
         NIUnsupportedException, NIUnavailableServerException;
   /**
    * sendGroup() will send a group of commands to the server.
    *
    * @param commands array of commands to be sent to the server.
    * @return command array of commands returned by the server
    */

   public NICommand[] sendGroup(NICommand[] commands)
         throws
         NIServerException, NIUnauthorizedServerException,
         NIUnsupportedException,
         NIUnavailableServerException;
   /**
    * sendAll() will send commands to all of the connected servers,
    * and return the result that was returned by each.
    *
    * @param commands commands to be sent to the servers
    *
    * @return commands returned by the servers
    */

   public NICommand[] sendAll(NICommand[] commands)
         throws NIServerException, NIUnauthorizedServerException,
         NIUnsupportedException,
         NIUnavailableServerException;

   /**
    * disconnect() disconnects the client from the server.
    */

   public void disconnect();

   /**
    * checkConnection() will verify that connections to the server are still intact
    * @return will return true only if all connections are still intact
    */

   public boolean checkConnection();

   /**
    * connect() will connect the client to the server.
    * @return the result code of the connection attempt
    */

   public int connect() throws NIAuthenticationFailureException,
         NIUnavailableServerException;
   /**
    * getCommandTimeout() will return the maximum time to wait for the
    * server to respond in seconds
    *
    * @return number of seconds to wait for server to respond
    */

   public long getCommandTimeout();


   /**
    * setCommandTimeout() will set the timeout used to determine how
    * long to wait for the server to respond.
    *
    * @param interval the number of seconds that the server has
    * to respond to a command
    */

   public void setCommandTimeout(long interval);

   /**
    * getEventService() will return the NEI event service for this communication agent.
    * The event service is used for receiving events from the server.
    *
    * @return event service
    */

   public NIEventService getEventService();

   /**
    * getStatusOfConnectionToHMC() will return a connection status for
    * the HMC with the given index
    */

   public int getStatusOfConnectionToHMC(int index);

   /**
    * The result has no documented meaning here; the facade returns 0 while disconnected.
    */
   public int getConnectionType();

   /**
    * getNumberOfActiveCommands returns the number of commands that are
    * currently active.
    */

   public int getNumberOfActiveCommands();

   /**
    * Update Connection Password allows the client
    * to update the connection password.
    */

   public void updateConnectionPassword(String oldPassword, String newPassword);

   /**
    * Set the reversion to Address.  This is the
    * IP address that is the target for a command
    * after a command failure.
    *
    */

   public void setRevertToAddress(InetAddress target);

   /**
    * Retrieve the IP Address that is used
    * for reconnection for a command failure.
    *
    */

   public InetAddress getRevertToAddress();

   /**
    * Retrieve the IP Address that corresponds with the specified
    * index.
    *
    */

   public InetAddress getServerAddressByIndex(int index);

   /**
    * Get the hmc's address
    */

   public InetAddress[] getHMCsAddress();

   /**
    * Get client connection token
    *
    */

   public NIClientConnectionToken getClientConnectionToken();

   /**
    * Returns a result code where 0 marks success, as read by NIHMCReconnectionThread.
    * Unavailable-server failures are thrown so callers can retry.
    */
   public int addPeerHMCConnection(InetAddress peerAddress) throws
         NIAuthenticationFailureException, NIUnavailableServerException;


}
