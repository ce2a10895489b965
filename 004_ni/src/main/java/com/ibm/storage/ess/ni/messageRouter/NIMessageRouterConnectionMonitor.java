package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;

/**
 * This class monitors the connections used by the messageRouter to communicate
 * to remote hosts.
 */
public class NIMessageRouterConnectionMonitor {

  private static NIMessageRouterConnectionMonitor monitor = null;

  private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterConnectionMonitor.class);

  private NIMessageRouterConnectionTable connectionTable = null;

  private NIMessageRouterConnectionMonitor() {
    connectionTable = NIMessageRouterConnectionTable.getConnectionTable();
  }

  /**
   * return the connection monitor instance.
   * 
   * @return NIMessageRouterConnectionMonitor
   */
  synchronized public static NIMessageRouterConnectionMonitor getConnectionMonitor() {

    // Created once, under the class lock, and shared by every caller.
    if (monitor == null) {
      monitor = new NIMessageRouterConnectionMonitor();
    }

    return monitor;
  }

  /**
   * Write a message to a socket. If an existing connection is found it is used.
   * Otherwise the connection of the routing table entry is used and added to
   * the connection table.
   * 
   * @param entry
   * @param message
   */
  protected NIMessageRouterReturnStatus writeMessage(NIRoutingTableEntry entry, NIMessage message) {

    /*
     * If there is not an existing connection create it
     */

    NIMessageRouterConnection conn;

    // The lookup and the fallback add are done under the monitor lock so they cannot interleave
    // with replace or remove; the write itself runs outside the lock.
    synchronized (this) {
      String IP = entry.getEssServerName();

      conn = connectionTable.get(IP);
      //
      // Connection failed to return which implies no connection exists.
      // Grab the current value in the routing table in an attempt to
      // talk to this Ess until a connection can be created.
      //

      if (conn == null) {
        conn = entry.getConnection();
        if (conn != null) {
          add(conn);
        }
        else {
          // Neither table holds a connection, so nothing is added and nothing is sent.
          return new NIMessageRouterReturnStatus(-12);
        }
      }
    }

    /*
     * Send the message over the connection
     */

    NIMessageRouterReturnStatus retStatus = new NIMessageRouterReturnStatus(9);

    try {
      if (conn != null && retStatus.getStatus() == 9) {
        retStatus = conn.writeMessage(message);
        // checkBrokenSocket may close and rewrite once; its status replaces the first write's
        // status.
        retStatus = checkBrokenSocket(entry, conn, message, retStatus.getStatus(), true);
        if (retStatus.isSuccessful() && message.getMessageHeader().getMessageType() != 99
            && message.getCommandID() != null) {
          logger.debug_general("Message sent from: " + NIMessageRouterMetaData.getEssServerName()
              + " by Interface/Port "
              + ((NIMessageRouterSocketConnection) conn).getName() + " Src: "
              + message.getMessageHeader().getSourceAddress().toString() + " Dest: "
              + message.getMessageHeader().getDestinationAddress().toString()
              + " type = " + message.getMessageHeader().getMessageType() + " "
              + message.getCommandID());
        }
        // Any final status other than 9 drops the connection from the table, so the next write
        // starts again from the routing table entry's connection.
        if (retStatus.getStatus() != 9) {
          remove(conn.getKey());
        }
      }
    }
    catch (NullPointerException e) {
      logger.error("Null pointer. Connection must have been removed");
      retStatus = new NIMessageRouterReturnStatus(-12);
    }
    return retStatus;
  }

  /**
   * Add a connection to the connection monitor.
   * 
   * @param conn
   */
  public void add(NIMessageRouterConnection conn) {
    connectionTable.add(conn);
  }

  /**
   * return the connecton table associated with this monitor
   * 
   * @return collection of active connections.
   */
  public NIMessageRouterConnectionTable getConnectionTable() {
    return connectionTable;
  }

  /**
   * replace a connection
   */
  protected synchronized void replace(NIMessageRouterConnection conn)
      throws NIMessageRouterException {
    // The old connection is closed before add overwrites it, so the table never holds two sockets
    // for one key.
    NIMessageRouterConnection oldConn = connectionTable.get(conn.getKey());
    //
    // If the old connection exists in the connection table, close it so
    // you dont leave a dangling socket
    //
    if (oldConn != null) {
      oldConn.close();
    }

    //
    // now add the new connection which should overwrite the old entry
    //

    add(conn);
  }

  /**
   * Remove this connection. <br>
   * The ess serverName is the key in the connection table.
   * 
   * @param ip
   */
  public synchronized NIMessageRouterConnection remove(String ip) {
    NIMessageRouterConnection conn = connectionTable.get(ip);
    if (conn != null) {
      logger.debug_general("Removing connection " + ip);
      conn = connectionTable.remove(ip);
    }

    return conn;
  }

  /**
   * Remove the input connection if it is not using the primary connection, or
   * if primary is set and it is using the primary connection.
   * 
   * @param ip
   * @param primary
   */
  protected synchronized NIMessageRouterConnection remove(String ip, boolean primary) {

    NIMessageRouterConnection conn = connectionTable.get(ip);
    if (conn != null) {
      logger.debug_general("Removing connection " + ip);
      // Connections not using the primary interface are always removed; a primary one only when
      // primary is true. The looked-up connection is returned even when it stays in the table.
      if (primary && conn.isUsingPrimaryConnection()) {

        conn = connectionTable.remove(ip);

      }
      else if (!conn.isUsingPrimaryConnection()) {
        conn = connectionTable.remove(ip);
      }

    }
    return conn;
  }

  private NIMessageRouterReturnStatus checkBrokenSocket(NIRoutingTableEntry entry, NIMessageRouterConnection conn,
      NIMessage message, int retStatus, boolean usePrimaryInterface) {

    NIMessageRouterReturnStatus status = new NIMessageRouterReturnStatus(retStatus);

    // These status codes indicate a stale socket, so close it and retry once
    if (retStatus == -14
        || retStatus == -15
        || retStatus == -9) {
      logger.warning("Stale socket found. Refreshing socket. " + retStatus);

      conn.close();

      status = conn.writeMessage(message);
      if (status.getStatus() == 9) {
        logger.debug_general("Socket refreshed and message sent successful.");

      } else {
        logger.error("Unable to refresh socket.");
      }
    }
    return status;
  }

  /**
   * Return the code version of the connection for the given server, or null
   * if there is no connection.
   */
  public NICodeVersion getVersion(String serverName) {
    NIMessageRouterSocketConnection conn = (NIMessageRouterSocketConnection) connectionTable.get(serverName);
    if (conn != null) {
      return conn.getVersion();
    }
    return null;
  }
  
  public void changeName(String newKey) {
    logger.debug_general("Changing connection key - " + newKey);
    this.connectionTable.changeName(newKey);
  }
  
  public void changeName(String oldKey, String newKey){
    logger.debug_general("Changing connection key - " + oldKey + ":" + newKey);
    this.connectionTable.changeName(oldKey, newKey);
  }
}
