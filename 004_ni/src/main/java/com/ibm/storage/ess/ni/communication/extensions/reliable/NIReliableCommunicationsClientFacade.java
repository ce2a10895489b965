package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.client.extensions.services.event.NIEventServiceFacade;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIEventService;

import java.net.InetAddress;

/**
 * This class represents the client side's facade for
 * NIReliableCommunicationsClients.  It wraps a backing
 * NIReliableCommunicationsClientImpl and forwards calls to it only
 * while this facade is connected.
 */


class NIReliableCommunicationsClientFacade
   implements NIReliableCommunicationsClient {

   // Backing Implementation
   private NIReliableCommunicationsClientImpl impl;

   /**
    * id is the facade's number, shown in the log label and passed to the event service facade.
    */
   private int id;
   private String threadID;
   private NIEventService eventServiceFacade;
   /**
    * The logger is keyed on the Impl class, so facade messages appear under that class's name.
    */
   private static final Logger logger =
         NILoggerFactory.getLogger(NIReliableCommunicationsClientImpl.class);

   /**
    * Every forwarding call checks this flag; before connect() succeeds or after disconnect(),
    * calls return defaults or throw.
    */
   boolean facadeConnected = false;
   /**
    * Nothing in this class changes this count; it is only read by getNumberOfActiveCommands().
    */
   int numActiveCommands = 0;
   boolean revertToLocal = false;
   // default command timeout in milliseconds
   long commandTimeout = 900000L;
   /**
    * Until setCommandTimeout is called, each command's own timeout is used unchanged.
    */
   boolean commandTimeoutModified = false;
   /**
    * This keeps the last impl result, so a repeat connect() on a connected facade returns it
    * without reconnecting.
    */
   private int connectRC;

   /**
    * NIReliableCommunicationsClientFacade
    *
    * @param implClient backing implementation
    * @param id identifier of this facade
    */

   NIReliableCommunicationsClientFacade(NIReliableCommunicationsClientImpl
                                        implClient,
                                        int id) {

      this.impl = implClient;
      this.id = id;
      threadID = "[" + Thread.currentThread().getName() + "@"
                 + Thread.currentThread().hashCode() + "]";
   }

   /**
    * Uses the connection token when there is one, otherwise the constructing thread's name and
    * hash, e.g. "<client #[main@12345]:2> ".
    */
   private String genLabel() {
      NIClientConnectionToken token = null;
      if (impl != null) {
         token = impl.getClientConnectionToken();
      }
      return ("<client #" + (token != null ? token.toString() : threadID) + ":" +
              id + "> ");
   }

   /**
    * disconnect() disconnects the client from the server.
    */
   public synchronized void disconnect() {
      if (facadeConnected == true) {
         // Disconnecting a facade disconnects the shared impl too, even if other facades use it.
         impl.disconnect();
         facadeConnected = false;
      }
   }

   /**
    * checkConnection() will verify that connections to the server are still intact
    * @return will return true only if all connections are still intact
    */

   public synchronized boolean checkConnection() {
      if (facadeConnected == true) {
         return (impl.checkConnection());
      }
      return false;
   }

   /**
    * connect() will connect the backing client to the server if this
    * facade is not connected yet.
    * @return the result code of the last connection attempt; 0 and 1
    * both mark this facade as connected
    */

   public synchronized int connect() throws NIAuthenticationFailureException,
         NIUnavailableServerException {

      if (facadeConnected == false) {

         try {
            connectRC = impl.connect();

            // Both 0 and 1 count as connected; any other code leaves the facade disconnected, so
            // the next connect() tries again.
            if (connectRC == 1
                || connectRC == 0) {
               facadeConnected = true;
            }

         }

         catch (NIAuthenticationFailureException ex) {
            throw (ex);
         }

         catch (NIUnavailableServerException ex) {
            throw (ex);
         }
      }

      return (connectRC);
   }

   /**
    * getCommandTimeout() will return the maximum time to wait for the
    * server to respond in seconds
    *
    * @return number of seconds to wait for server to respond
    */

   public long getCommandTimeout() {
      // Stored in milliseconds and reported in whole seconds; the default 900000 ms reads as 900.
      return (commandTimeout / 1000);
   }


   /**
    * setCommandTimeout() will set the timeout used to determine how
    * long to wait for the server to respond.
    *
    * @param interval the number of seconds that the server has
    * to respond to a command(default 900 seconds)
    */

   public void setCommandTimeout(long interval) {
      // The value is not checked; a large interval can overflow the millisecond multiplication.
      commandTimeout = interval * 1000;
      commandTimeoutModified = true;
   }

   /**
    * getEventService() will return the NEI event service for this communication agent.
    * The event service is used for receiving events from the server.
    *
    * @return event service
    */

   public synchronized NIEventService getEventService() {
      // The event service facade is created once, on first request while connected; before that
      // the method returns null. Once made, it is returned even after disconnect.
      if (facadeConnected == true && eventServiceFacade == null) {
         eventServiceFacade = new NIEventServiceFacade(impl.getEventService(), id, this);
      }
      return (eventServiceFacade);
   }


   /**
    * Not synchronized, unlike connect/disconnect, so facadeConnected may be read while another
    * thread is changing it.
    */
   public NIClientConnectionToken getClientConnectionToken() {
      if (facadeConnected == true) {
         return (impl.getClientConnectionToken());
      }
      else {
         return (null);
      }
   }

   /**
    * getStatusOfConnectionToHMC() will return a connection status for
    * the HMC being sent a command
    */

   public synchronized int getStatusOfConnectionToHMC(int index) {

      if (facadeConnected == true) {
         return (impl.getStatusOfConnectionToHMC(index)
               );
      }
      else {
         // A disconnected facade reports 1, the operational status value used by
         // NIClientCommandRouter.
         return (1);
      }
   }

   public int getConnectionType() {
      if (facadeConnected == true) {
         return (impl.getConnectionType());
      }
      else {
         return (0);
      }
   }

   /**
    * getNumberOfActiveCommands returns the number of commands that are
    * currently active.
    */

   public int getNumberOfActiveCommands() {
      if (facadeConnected == true) {
         return (numActiveCommands);
      }
      else {
         return (0);
      }
   }

   /**
    * Update Connection Password allows the client
    * to update the connection password.
    */

   public void updateConnectionPassword(String oldPassword, String newPassword) {
      if (facadeConnected == true) {
         impl.updateConnectionPassword(oldPassword, newPassword);
      }
   }

   /**
    * send() will send a command to the server
    *
    * @param cmd command to be sent to the server
    *
    * @return command returned by the server
    */

   public NICommand send(NICommand cmd)
         throws NIServerException, NIUnauthorizedServerException, NIUnsupportedException,
         NIUnavailableServerException {

      if (facadeConnected == true) {
         // Passing this lets impl apply this facade's per-command timeout via calculateTimeout.
         return (impl.send(cmd, this));
      }
      else {
         logger.debug_general(genLabel() + "send called when not connected");
         // Code 3 and the same message are used in all four send variants when the facade is not
         // connected.
         throw new NIUnavailableServerException(3,
                                                "All connections disconnected");
      }
   }

   /**
    * sendGroup() will send a group of commands to the server
    *
    * @param cmds commands to be sent to the server
    *
    * @return commands returned by the server
    */

   public NICommand[] sendGroup(NICommand[] cmds)
         throws
         NIServerException, NIUnauthorizedServerException,
         NIUnsupportedException,
         NIUnavailableServerException {

      if (facadeConnected == true) {

         return (impl.sendGroup(cmds, this));
      }
      else {
         logger.debug_general(genLabel() + "sendGroup called when not connected");
         throw new NIUnavailableServerException(3,
                                                "All connections disconnected");
      }
   }

   /**
    * sendLocal() will send a command to a server that is connected to this
    * instance of the client.
    *
    * @param cmd command to be sent to the server
    *
    * @return command returned by the server
    */
   public NICommand sendLocal(NICommand cmd) throws
         NIServerException, NIUnauthorizedServerException,
         NIUnsupportedException,
         NIUnavailableServerException {

      if (facadeConnected == true) {

         return (impl.sendLocal(cmd, this));
      }
      else {
         logger.debug_general(genLabel() + "sendLocal called when not connected");
         throw new NIUnavailableServerException(3,
                                                "All connections disconnected");
      }
   }

   /**
    * sendAll() will send commands to all of the connected servers,
    * and return the result of the send to each of the servers.
    *
    * @param cmds commands to be sent to all connected servers
    *
    * @return commands returned by the servers
    */

   public NICommand[] sendAll(NICommand[] cmds)
         throws NIServerException, NIUnauthorizedServerException,
         NIUnsupportedException,
         NIUnavailableServerException {

      if (facadeConnected == true) {

         return (impl.sendAll(cmds, this));
      }
      else {
         logger.debug_general(genLabel() + "sendAll called when not connected");
         throw new NIUnavailableServerException(3,
                                                "All connections disconnected");
      }
   }

   /**
    * Set the reversion to Address.  This is the
    * IP address that is the target for a command
    * after a command failure.
    *
    */

   public void setRevertToAddress(InetAddress target) {
      if (facadeConnected == true) {
         impl.setRevertToAddress(target);
      }
   }

   /**
    * Retrieve the IP Address that corresponds with the
    * given index.
    *
    */

   public InetAddress getServerAddressByIndex(int index) {
      if (facadeConnected == true) {
         InetAddress address = impl.getServerAddressByIndex(index);
         return (address);
      }
      else {
         return (null);
      }
   }

   /**
    * Retrieve the IP Address that is used
    * for reconnection for a command failure.
    *
    */

   public InetAddress getRevertToAddress() {
      if (facadeConnected == true) {
         return (impl.getRevertToAddress());
      }
      else {
         return (null);
      }
   }

   /**
    * Get the hmc's address
    */

   public InetAddress[] getHMCsAddress() {
      // Unlike the other getters, this ignores facadeConnected and always asks impl.
      return (impl.getHMCsAddress());
   }



   /**
    * For example, with the timeout set to 60 s (60000 ms) and a command timeout of 120000, the
    * result is 60000. With no setting, the command's value is used even if it is above 900000.
    */
   public long calculateTimeout(NICommand command) {

      long timeout;

      // Use the smaller of the configured and the command's own timeout
      // once a timeout has been configured
      if (commandTimeoutModified == true) {
         timeout = Math.min(commandTimeout, command.getTimeout());
      }
      else {
         timeout = command.getTimeout();
      }

      return (timeout);
   }

   /**
    * Forwarded without the connected check, so the reconnection thread can add a peer whatever the
    * facade's state.
    */
   public int addPeerHMCConnection(InetAddress peerAddress) throws NIAuthenticationFailureException,
         NIUnavailableServerException {
      return impl.addPeerHMCConnection(peerAddress);
   }


}
