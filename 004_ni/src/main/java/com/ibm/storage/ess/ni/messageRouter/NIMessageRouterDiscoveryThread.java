/*
 * Listens for discovery broadcasts on one local interface and turns each valid one into a new or
 * refreshed routing table entry. run loops forever. It re-reads the interface address for its
 * primary or secondary role, opens and joins a multicast socket, and passes each received datagram
 * to the static processMessage. A receive timeout triggers an interface check and, if the address
 * moved, a new socket. A socket or IO failure closes the socket and waits six seconds before
 * starting over. processMessage is static and synchronized on the class, so calls from every
 * discovery thread update the routing, domain group and connection tables one message at a time.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A thread object dedicated to listening for broadcast messages on a specific
 * port. Once broadcast messages are picked up a routing table entry is created
 * to keep track of ess servers coming online.
 */
public class NIMessageRouterDiscoveryThread extends Thread {

  private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterDiscoveryThread.class);
  
  /**
   * Messages about entries being added or coming online go to the NIRoutingTableEntry logger
   * rather than this thread's logger.
   */
  private static final Logger routingTableEntryLogger = NILoggerFactory.getLogger(NIRoutingTableEntry.class);
  
  private InetAddress group;
  private int port;
  private MulticastSocket s;
  private InetAddress ip;
  /**
   * Decides which metadata address checkIPChange compares against, and which online flag and
   * timestamp processMessage sets.
   */
  private boolean primaryIP = false;
  
  /**
   * Milliseconds passed to Thread.sleep, so about six seconds between a failed socket session and
   * the next attempt.
   */
  private static final int SOCKET_RESET_TIME = 6000; // interval to recreate
                                                     // socket

  public NIMessageRouterDiscoveryThread(InetAddress ip, int port, boolean primaryIP) throws UnknownHostException {

    super("NIMessageRouterDiscoveryThread - " + port);

    this.group = NIMessageRouterMetaData.getBroadcastInetAddress();
    this.port = port;
    this.ip = ip;
    this.primaryIP = primaryIP;
  }

  /**
   * Closes the socket but keeps the reference; the next setupMulticastSocket call replaces it.
   */
  private void cleanSocket() {
    if (s != null) {
      try {
        logger.debug_general(" the closing socket is " + s);
        s.close();
      }
      catch (Exception e) {
        logger.throwable(e);
      }
    }
  }

  public void run() {
    while (true) {
      try {

        // Runs before the socket is built so it binds to the current address. On the first pass s
        // is null, so leaving the group is skipped.
        checkIPChange();

        setupMulticastSocket();

        while (true) {
          // Datagrams longer than 1024 bytes are truncated. getData returns the whole buffer,
          // including bytes past the received length.
          byte[] buf = new byte[1024];
          DatagramPacket recv = new DatagramPacket(buf, buf.length);
          try {
            s.receive(recv);
            processMessage(recv.getData(),isPrimaryIP());

          }
          catch (SocketTimeoutException e) {
            logger.warning("Have a timeout when receive the broadcast message, no valid data received, primaryIP=" + primaryIP +",ip=" + ip);
            // The timeout was set by setSoTimeout in setupMulticastSocket. A new socket is opened
            // only when the address changed; otherwise receiving resumes on the same socket.
            if (checkIPChange()) {
              //
              //the broadcast interface has changed, so jump to setup interface and retry to accept data
              //
              setupMulticastSocket();
            }
          }
        }

      }
      catch (SocketException e) {
        // shutdown closes the socket, so a blocked receive ends up here. The interrupt flag
        // shutdown set then makes the sleep below throw, and the thread returns.
        logger.debug_general("[" + this.getName() + "] Socket Exception  " + e.getMessage() + " But " 
            + " Thread is still running and create socket again");
      }
      catch (IOException e) {
        logger.debug_general("[" + this.getName() + "] IO Exception  " + e.getMessage() + " But " 
            + "thread is still running and create socket again ");
      }

      finally {
        // Also runs when an unchecked exception escapes, which then ends the thread because
        // nothing above catches it.
        cleanSocket();
      }
      try {
        Thread.sleep(SOCKET_RESET_TIME);
      }
      catch (InterruptedException e) {
        logger.throwable(e);
        return;
      }
    }

  }

  /**
   * setInterface comes before joinGroup so that the group is joined on the chosen interface.
   */
  private void setupMulticastSocket() throws IOException {
    s = new MulticastSocket(port);
    s.setInterface(ip);
    s.joinGroup(group);
    s.setSoTimeout(NIMessageRouterBroadcastThread.RECEIVE_TIMEOUT);
  }

  /**
   * Returns true and replaces ip only when the metadata address differs. It leaves the group on
   * the current socket but does not close it.
   */
  private boolean checkIPChange() throws IOException {
    InetAddress ibc = null;
    if(primaryIP) {
      ibc = NIMessageRouterMetaData.getPrimaryInetAddress();
    }else{
      ibc = NIMessageRouterMetaData.getSecondaryInetAddress();
    }
    boolean bRet = false;
    
    if(!ip.equals(ibc)) {
      try {
        if (s != null){
          s.leaveGroup(group);
        }
      }
      catch (IOException e) {
        //
        // Leaving the broadcast group failed. Log this and move on.
        //
        logger.warning("Leaving broadcast group encountered problem: " + e.getMessage());
      }

      logger.warning("[" + this.getName() +  "] changing interface from " + ip + " to " + ibc);
      ip = ibc;
      bRet = true;
    }

    return bRet;
  }

  /**
   * Interrupting alone would not wake a blocked receive; closing the socket makes receive throw.
   */
  public void shutdown() {

    interrupt();

    if (s != null) {
      try {
        s.close();

      }
      catch (Exception e) {
        logger.throwable(e);
      }
    }
  }
  
  /**
   * Read a message from the other side and process it.
   * 
   * @param data
   * @param primary
   * @return true if message was correctly processed, false otherwise.
   */
  synchronized public static boolean processMessage(byte[] data, boolean primary) {
    // False only for a storage plex mismatch or an exception; updating an existing entry still
    // counts as success.
    boolean wasSuccessful = true;
    NIBroadcastMessage broadcastMessage;
    
    try {
      broadcastMessage = new NIBroadcastMessage(data);
      //
      //Check that the storage plex name matches what is being received.
      //
      if (!isValidStoragePlex(broadcastMessage.getStoragePlexName())) {
        wasSuccessful = false;

      }
      else {
        NIRoutingTableEntry rte = new NIRoutingTableEntry(broadcastMessage);

        // Entries are matched by key; a broadcast from an unknown key adds to both the routing
        // table and the domain group table.
        NIRoutingTableEntry existingEntry = NIRoutingTable.getRoutingTable().get(rte.getKey());
        if (existingEntry == null) {
          NIRoutingTable.getRoutingTable().add(rte);
          NIDomainGroupTable.getDomainGroupTable().add(rte.getDomainGroupID(),
              broadcastMessage.getServerName());
          
          // Only the interface the broadcast arrived on is marked online and timestamped; the
          // other stays as the entry set it.
          if (primary) {
            rte.updateTimeStamp();
            rte.setEssOnline();
            routingTableEntryLogger.debug_general("Entry is added, Node " + rte.getEssServerName()
                + " Primary Network Interface ONLINE");
          }
          else {
            rte.updateSecondaryTimeStamp();
            rte.setSecondaryEssOnline();
            routingTableEntryLogger.debug_general("Entry is added, Node " + rte.getEssServerName()
                + " Secondary Network Interface ONLINE");
          }
          routingTableEntryLogger.debug_general(rte.toString());
        }
        else {
          /*
           * Mark the interface the message arrived on as online if the
           * existing entry does not record it as online yet.
           */
          if (primary) {
            if (!existingEntry.isEssOnline()) {
              existingEntry.setEssOnline();
              routingTableEntryLogger.debug_general("Node " + existingEntry.getEssServerName()
                  + " Primary Network Interface ONLINE");
            }
          }
          else {
            if (!existingEntry.isSecondaryEssOnline()) {
              existingEntry.setSecondaryEssOnline();
              routingTableEntryLogger.debug_general("Node " + existingEntry.getEssServerName()
                  + " Secondary Network Interface ONLINE");
            }
          }
          /*
           * Update the NIRoutingTableEntry. If the IP[s] did change,
           * the old connection is removed from the connection table.
           */
          existingEntry.update(rte, primary);

            // This comparison runs after update, so it sees whatever IPs existingEntry holds once
            // update has returned. Removing the connection makes the monitor's writeMessage find
            // none and fall back to the entry's own connection.
            if (!rte.getPrimaryIP().equals(existingEntry.getPrimaryIP())
                || !rte.getSecondaryIP().equals(existingEntry.getSecondaryIP()))
            {
              logger.warning("Entry changed IPs, updating connection table. new = ["
                  + rte.getPrimaryIP().getHostAddress() + ", " + rte.getSecondaryIP().getHostAddress() + "] old = ["
                  + existingEntry.getPrimaryIP().getHostAddress() + ", "
                  + existingEntry.getSecondaryIP().getHostAddress() + "]");
              NIMessageRouterConnectionMonitor.getConnectionMonitor().remove(existingEntry.getKey());
              logger.warning("Removing old connection for " + existingEntry.getKey());

            }

          
        }
      }
    }
    catch (UnknownHostException e) {

      logger.throwable(e);
      logger.warning("Can not create InetAddress from string in NIBroadcastMessage.");
      wasSuccessful = false;
    }
    
    catch (Exception e) {
      logger.throwable(e);
      wasSuccessful = false;
    }
    return wasSuccessful;
  }

  /**
   * Determine whether a storagePlexName passed in matches what the routing service
   * is configured to use.
   * 
   * @param storagePlexName
   *          (input)
   * @return boolean
   */
  private static boolean isValidStoragePlex(String storagePlexName) {

    boolean isValid = false;

    // An empty configured name or "*" accepts any plex; otherwise the match is exact and
    // case-sensitive, so configured "plexA" rejects "PLEXA".
    if (NIMessageRouterMetaData.getStoragePlexName().length() == 0) {
      isValid = true;
    }
    else if (NIMessageRouterMetaData.getStoragePlexName().equals(storagePlexName)) {
      isValid = true;
    }
    else if (NIMessageRouterMetaData.getStoragePlexName().equals("*")) {
      isValid = true;
    }

    return isValid;
  }

  private boolean isPrimaryIP() {
    return primaryIP;
  }
}
