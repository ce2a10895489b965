/*
 * Serves one accepted message-router connection on its own thread, registered in a shared thread
 * group so static helpers can find it. The run method first negotiates a code version over the
 * socket. It opens object streams, reads the peer's first message, replies, and may also read node
 * information. If the peer's first message is not a version, that message is handed back and
 * routed like any other. A loop then reads NIMessage objects without end and dispatches each by
 * destination process channel: to the transaction manager, a registered channel stream, the
 * internal handler or the ACK manager. The static methods enumerate the group to shut every
 * handler down or to find one by remote address.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIACKCommand;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.messageRouter.extensions.NITransaction;
import com.ibm.storage.ess.ni.messageRouter.extensions.NITransactionManager;
import com.ibm.storage.ess.ni.util.NICircularBufferOverflowException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The constructor only records the socket; starting the thread runs run, which uses the socket and
 * both object streams until the read loop ends.
 */
public class NIMessageHandlerThread extends Thread
{
  private static final Logger logger=NILoggerFactory.getLogger(NIMessageHandlerThread.class);
  
  /**
   * Set by the constructor; shutdown sets it to null after closing it, so getSocket can return
   * null afterwards, which getThread checks.
   */
  private Socket clientSocket;
  /**
   * Both streams stay null until negotiateVersion builds them; the read loop uses ois and
   * writeObject uses oos.
   */
  private ObjectInputStream ois = null;
  private ObjectOutputStream oos = null;
  
  /**
   * Every handler is created in this group, which is how shutdownAllHandlers and getThread find
   * the live handlers.
   */
  public static ThreadGroup MR_HANDLERS =
    new ThreadGroup("Message Router Handlers");
  
  private String clientSocketStr = "";
  private boolean isCommited = false;
  
  /**
   * Used only to number thread names; the constructor increments it once per handler.
   */
  private static int threadCounter=0;
  
    protected static Object rtLock=new Object();

  /**
   * Starts as version 0 and is replaced during negotiation; ACKs are sent only when it supports 8,
   * so a peer that never negotiates gets none.
   */
  public NICodeVersion agreedVersion = new NICodeVersion(0L,null);
  
  /**
   * This is the constructor for this class.  It takes the clientSocket;
   * the ois and oos are created later during version negotiation.
   * @param cs = This is the socket object where the connection was created.
   */
  public NIMessageHandlerThread(Socket cs)
  {
    // Example: the third handler created is named "NIMessageHandlerThread (2):" followed by the
    // socket's string form.
    super(MR_HANDLERS, "NIMessageHandlerThread ("+(threadCounter++)+"):"+cs.toString());
    try
    {
      this.clientSocket = cs;
      clientSocketStr = cs.toString();
    }
    catch( Exception ex)
    {
      logger.throwable(ex);
    }
  }
  
  /**
   * This runs a separate thread to read all incoming messages.
   */
  public void run(){
    try
    { 
      logger.debug_general("Client socket ready for reading "+ clientSocketStr );
    
      long st = System.currentTimeMillis();
      // Null means the handshake consumed every message; non-null is the peer's first message,
      // which was not a version and still needs routing.
      NIMessage ver = negotiateVersion();
      logger.debug_general("Negotiated version "+ getName()+" took "+(System.currentTimeMillis() - st));
      if (ver != null)
        logger.warning("MSGHDR ="+ ver.getMessageHeader());
      
      // processMessage returns at once on null, so only a leftover first message is routed here.
      processMessage(ver);
      // The loop has no normal exit; only exceptions other than the two caught inside, such as the
      // socket closing, leave it and reach the cleanup below.
      while(true)
      {
        NIMessage message = null;
        
        try
        {
          // read messages forever - accept messages from any routing node
          //
          message = (NIMessage)ois.readUnshared();
    
          // got a message!
          //
          processMessage(message);
        }
        catch( ClassNotFoundException e)
        {
          // serious error, unable to deserialize data
          //
          logger.throwable(e);
          // A class that cannot be loaded drops only this message; the loop goes on to read the
          // next object.
          logger.warning("Unable to deserialize object from incoming application message. ObjectInputStream="+ois);
        }
        catch ( NICircularBufferOverflowException ne)
        {
          // A buffer overflow likewise drops only the current message, and the connection stays
          // open.
          logger.throwable(ne);
          logger.warning("Buffer overflow.");
        }
      }
    }
    catch (SocketException se)
    {
      // SocketException and EOFException are subclasses of IOException, so they must be caught
      // before it to get their own log lines.
      logger.warning("Socket terminated by peer (broken pipe), "+   se.getMessage());
    }
    catch (EOFException eof)
    {
      // the peer closed the connection
      logger.error("Socket terminated by peer (EOF)"+ clientSocket +", "+eof.getMessage());
    }
    catch( IOException ioe)
    {
      // problem reading message
      //
      logger.throwable(ioe);
      logger.error("Unable to read incoming application message, "+  ioe.getMessage());
    }
    catch(Exception ex)
    {
        // Any other exception, such as a RuntimeException from processMessage, also ends the
        // connection.
        logger.throwable(ex);
    }

    try
    {
      // ois is still null when negotiation failed before creating it.
      if (ois != null)
      {
        ois.close();
      }
    }
    catch(Exception e)
    {
      logger.error("Unable to close output stream: " +  clientSocketStr);
    }
    
    try
    {
      // clientSocket is null here when shutdown already closed it.
      if (clientSocket != null)
        clientSocket.close();
      logger.debug_general("socket closed: "+clientSocketStr);
    }
    catch(Exception ex)
    {
      logger.throwable(ex);
      logger.error("Unable to close socket: " +  clientSocketStr);
    }
  }
  
  /**
   * cleanly shut down a client handler thread
   */
  public void shutdown()
  {
    // Interrupting does not unblock a socket read; closing the socket makes the pending
    // readUnshared in run throw, which ends the loop.
    interrupt();
    try {
      clientSocket.close();
      // Cleared so that run's cleanup skips a second close.
      clientSocket = null;
    } catch (IOException ex) {
      ; // ignored
    }
  }

  /**
   * Closes the socket when the object is collected, then calls the superclass finalizer,
   * discarding anything it throws.
   */
  public void finalize() throws IOException {
    try {
      clientSocket.close();
    }
    finally {
      try { super.finalize(); } catch (Throwable t) {}
    }
  }

  /**
   * cleanly shut down ALL client handler threads
   */
  static public void shutdownAllHandlers()
  {
    // enumerate fills at most ts.length slots and leaves the rest null, hence the null check; any
    // exception, including a failed cast, is logged and stops the loop.
    Thread[] ts = new Thread[MR_HANDLERS.activeCount()];
    try
    {
      MR_HANDLERS.enumerate(ts);
      for (int i = 0; i < ts.length; i++) 
        if (ts[i] != null) ((NIMessageHandlerThread)ts[i]).shutdown();
    }
    catch(Exception e)
    {
      logger.throwable(e);
    }
  }

  /**
   * Parses the incoming message and routes it as necessary.
   * @param message
   */
  private void processMessage(NIMessage message) throws Exception
  {
    // run passes null when negotiation left no pending message.
    if (message == null)
    {
      return;
    }
    NIMessageHeader msgHeader = message.getMessageHeader();
    
    String srcServer = msgHeader.getSourceAddress().getEssServerName();
    // Every received message refreshes the sender's node status, looked up by its source server
    // name, before any filtering by type.
    NIMessageRouterBroadcastThread.updateNodeStatus(NIRoutingTable.getRoutingTable().get(srcServer), clientSocket);
    
    // Type 99 messages stop here, after the status update, and are neither acknowledged nor
    // routed.
    if (msgHeader.getMessageType() == 99)
    {
      return;
    }
    
    if (message.getCommandID() != null)
    {
      logger.debug_general("Message received at: " + NIMessageRouterMetaData.getEssServerName()+ " by Interface/Port " + clientSocketStr + "  Src: "+msgHeader.getSourceAddress().toString()+"  Dest: "+msgHeader.getDestinationAddress().toString()+ " type = "+ msgHeader.getMessageType()+message.getCommandID());
    }
    
    // The ACK is sent before delivery, so the sender gets it even if routing below fails.
    sendAckForCommandFromLaprOnHMC(message);
    
    // Wakes the connection monitor's entry for the sending server.
    NIMessageRouterEstablishConnectionMonitor.getConnectionTable().wakeup(msgHeader.getSourceAddress().getEssServerName());
    
    String dest = msgHeader.getDestinationAddress().getEssServerName();
      
    // Dispatch depends on the destination channel: 14 takes ACKs, 10 takes transactions, 666 goes
    // to the internal handler, and any other ID must be a registered channel.
    int procChan = msgHeader.getDestinationAddress().getProcessChannelID();
    
    if (procChan == 14)
    {
      markACKReceivedForCommandToHMCOnLpar(message);
    }
    else if (procChan == 10)
    {
        // A channel 10 payload must be an NITransaction; any other type throws ClassCastException,
        // which ends the connection in run.
        if ( ((NITransaction)message.getMessage()).isHidden())
        {
            // Hidden transactions go straight to the transaction manager, with null as the second
            // argument, and bypass the channel stream.
            NITransactionManager.getInstanceOf().handleRequest( message, null);
        }
        else
        {
            NIMessageRouterChannel pc = NIProcessChannelTable.getProcessChannelTable().get(procChan);
            // Unlike the default branch, a missing channel 10 drops the message without logging
            // anything.
            if (pc != null)
            {
              NIMessageRouterInputStream nmris = pc.getNIMessageRouterInputStream();
              
              // The stream is opened before every write.
              nmris.open();
              
              nmris.writeObject(message.getMessage());
            }
        }
    }
    else if(procChan == 666)
    {
    	/* Forward internal messages to the internal message handler */
    	NIInternalMessageHandler.getInternalMessageHandler().processMessage(message);
    }
    else
    {
        // Unknown channel IDs are logged and the message is dropped.
        NIMessageRouterChannel pc = NIProcessChannelTable.getProcessChannelTable().get(procChan);
        if(pc == null)
        {
          logger.error("Unknown Process Channel ID: "+procChan);
        }
        else
        {
        	/* Check that message has a valid destination address */
        	if(NIMessageRouterMetaData.isNodeThisServer(dest))
        	{
        		NIMessageRouterInputStream nmris = pc.getNIMessageRouterInputStream();
                        
        		nmris.open();
            
        		nmris.writeObject(message.getMessage());
                        
        	}
        	else
        	{
        		logger.error("Incorrect ESS Server Node: "+dest);
        	}
        }
    }
    
  }


  /**
   * Only on nodes where is2107CEC is true: it takes the ID from an NIACKCommand wrapped in an
   * NICommandTransporter and reports it to the response ACK manager; other payloads are ignored.
   */
  private void markACKReceivedForCommandToHMCOnLpar(NIMessage message)
  {
    if (NIAgentProperties.is2107CEC())
    {
      Object message_object = message.getMessage();
      if (message_object instanceof NICommandTransporter)
      {
        NICommand command = ((NICommandTransporter) message_object).getCommand();
        if (command instanceof NIACKCommand)
        {
          NIACKCommand ackCommand = (NIACKCommand) command;
                
          NIMessageRouterThread.getResponseACKManager().ackReceived(
                                                 ackCommand.getID());
                
          logger.debug_general("Receive ack for command response "+ackCommand);
        }
      }              
    }
    else
    {
      //should never happen
      logger.error("Should never happen.");
    }
  }

  /**
   * On nodes where is2107MC is true, it answers each non-ACK command with an NIACKCommand carrying
   * the same ID, so ACKs themselves are never acknowledged.
   */
  private void sendAckForCommandFromLaprOnHMC(NIMessage message)
  {
    if (NIAgentProperties.is2107MC())
    {
      try
      {
        Object message_object = message.getMessage();
        if (message_object instanceof NICommandTransporter)
        {
          NICommand command = ((NICommandTransporter) message_object).getCommand();
              
          if (!(command instanceof NIACKCommand))
          {
                
            //don't send ACK for ACK
            if ((command.getAddress() != null)
                && (command.getAddress().getReturnAddress() != null)
                && (command.getAddress().getReturnAddress()
                    .getEssServerName() != null)
                && !(command.getAddress().getReturnAddress()
                     .getEssServerName().startsWith("HMC")))
            {
              // Reached only when the command has a return server name that does not begin with
              // "HMC"; the agreed version must also support 8.
              if (agreedVersion.supports(8L))
              {
                NIACKCommand ack = new NIACKCommand(command.getID());
                NICommandAddress address = new NICommandAddress();
                // The ACK is addressed to channel 14 on the command's return server, which is the
                // channel processMessage hands to markACKReceivedForCommandToHMCOnLpar; the return
                // address is the command's original destination.
                address.setDestinationAddress(new NIMessageRouterAddress(14,command.getAddress().getReturnAddress().getEssServerName()));
                address.setReturnAddress(command.getAddress().getDestinationAddress());
                    
                ack.setAddress(address);
                    
                NICommandTransporter transporter = new NICommandTransporter(ack);
                // Sent through the shared response ACK channel, not through this socket's oos.
                NIMessageRouterThread.getResponseACKChannel().getNIMessageRouterOutputStream().send(transporter.getAddress().getDestinationAddress(),transporter);
                logger.debug_general("send out ack for command response "+ack);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // A failure while building or sending an ACK is only logged, and routing of the message
        // continues.
        logger.throwable(e);
      }
    }
  }

    private  NIMessage negotiateVersion() throws IOException 
    {
         NICodeVersion myVersion = NIMessageRouterMetaData.getCodeVersion();
         logger.debug_general("Negotiating version with incoming conn "+this.getName());
         try
         {
            // The output stream is created and flushed first because ObjectInputStream's
            // constructor blocks until it reads the peer's stream header; if both sides built
            // their input stream first, both would wait.
            BufferedOutputStream os = new BufferedOutputStream(clientSocket.getOutputStream(), clientSocket.getSendBufferSize());
            this.oos =new ObjectOutputStream(os);
            this.oos.flush();
            
            BufferedInputStream is = new BufferedInputStream(clientSocket.getInputStream(), clientSocket.getReceiveBufferSize());
            this.ois =new ObjectInputStream(is);
            // The filter limits which classes this connection will deserialize, for every later
            // read.
            this.ois.setObjectInputFilter(NIHandler.CLASSES);
           
            NIMessage version = readMessage(); // first message must be the version object
          
            // A peer that opens with a non-version message gets version 0 and no reply, and that
            // message is returned for normal routing.
            if (!(version.getMessage() instanceof NICodeVersion)) {
                  agreedVersion = new NICodeVersion(0L,null);
                  logger.warning("No version received, msg: "+version+", agreed on version "+ agreedVersion+" "+this.getName());
                  return version;
            }
            
            NICodeVersion remoteVersion = (NICodeVersion) version.getMessage();
            logger.debug_general("Received version "+remoteVersion+" "+this.getName());
            
            // The agreed version is the local version's negotiate result against the remote one.
            this.agreedVersion = myVersion.negotiate(remoteVersion);
          
            // send ack message
            NIMessage m = NIMessageRouterMessageTypes.createMessage(15, myVersion);
            // The reply, of message type 15, carries the local version, not the agreed one.
            writeObject(m);
            
            logger.debug_general("Waiting for ack "+this.getName());
            
            // A 30-second timeout covers the rest of the handshake; a silent peer raises
            // SocketTimeoutException, an IOException, which ends the connection in run.
            clientSocket.setSoTimeout(30000);
            
            m = readMessage(); // confirmation expected from remote node
            
            if (!(m.getMessage() instanceof NICodeVersion))
            {
              logger.error("Not read version ACK from remote node as expected, "+m+" "+this.getName());
              throw new IOException("Not read version ACK from remote node as expected");
            }   

            /* Next, we read in the node information for the ESS node we've 
               just established communication with from the aforementioned
               ESS node */
            if (NIAgentProperties.is2107() && agreedVersion.supports(4L))
            {
              // Node info is read only when is2107 holds and the agreed version supports 4, and it
              // must arrive as a byte array.
              Object o = readMessage().getMessage();
              boolean status = false;
              
              if (o instanceof byte [])
              {
                try
                {
                  // Built only for the log line below; a malformed array throws here and leaves
                  // status false.
                  NIBroadcastMessage node_info_message = new NIBroadcastMessage((byte[])o);
                  
                  // True when the connection arrived on the local address that equals the primary
                  // address.
                  boolean is_primary = clientSocket.getLocalAddress().equals(
                         NIMessageRouterMetaData.getPrimaryInetAddress());
                
                  logger.debug_general("Processing node info message "+ node_info_message+" "+(is_primary ? "[ PrimaryIP ]" : "[ SecondaryIP ]")+" "+this.getName());
                  
                  status = NIMessageRouterDiscoveryThread.processMessage((byte[])o, is_primary);
                }
                catch (Exception e)
                {
                  logger.throwable(e);
                }
              }
              
              // status stays false for a non-array payload, for a thrown exception or for a false
              // result from the discovery thread, and each case aborts the handshake.
              if (!status)
              {
                logger.error("Invalid node info data received "+o+" "+this.getName());
                throw new IOException("Invalid node info data received ");
              }       
            }
            // The timeout is reset to 0, which means none, so the main loop can wait for messages
            // without limit.
            clientSocket.setSoTimeout(0);   
            logger.debug_general("Agreed on version "+this.agreedVersion+" "+this.getName());
            // Null tells run that no received message is waiting to be routed.
            return null;
         } 
          catch (  ClassNotFoundException e) {
              logger.error( "Invalid version object "+ this.getName()+" ");
              // A class-loading failure during the handshake reaches run as an IOException.
              throw new IOException();
          }
    }
    
    private void writeObject(Object m) throws IOException  {
         // reset clears the stream's handle table, so each object is written in full instead of as
         // a back-reference to an earlier write.
         oos.reset(); 
         oos.writeUnshared(m);
         oos.flush();
    }
  
    private NIMessage readMessage()     throws IOException,  ClassNotFoundException  {
        // A read object that is not an NIMessage throws ClassCastException.
        return (NIMessage)ois.readUnshared();
    }
  
  public void setCommited(){isCommited = true;}

    /**
     * Returns the first handler whose remote address equals ia; returns null when none matches or
     * enumeration throws.
     */
    public static NIMessageHandlerThread getThread( InetAddress ia ){
        logger.debug_general("Looking for thread "+ia);
        Thread [] arr = new Thread[MR_HANDLERS.activeCount()];
        try {
            MR_HANDLERS.enumerate(arr);
            for(int n=0; n<arr.length; n++)
                if( arr[n] !=null && arr[n] instanceof NIMessageHandlerThread ){
                    NIMessageHandlerThread th = (NIMessageHandlerThread)arr[n];
                    if( th.getSocket()!=null && th.getSocket().getInetAddress().equals(ia) ){
                        // When the property essni.debug.file is set, a match must also have a
                        // remote port from 1860 through 1899.
                        if( System.getProperty("essni.debug.file")==null ){
                           logger.debug_general("Found thread "+th.getName());
                           return th;
                        } else { // small hack for debugging purposes
                            if( th.getSocket().getPort()>=1860 && th.getSocket().getPort()<1900 ){
                                logger.debug_general("Found thread "+th.getName());
                                return th;
                            }
                        }
                    }
                };
                logger.error("Could not find thread "+ia);
                return null;
            } catch( Exception e ){  logger.throwable(e); return null; }
    }
      
  /**
   * Returns null after shutdown has run.
   */
  public Socket getSocket(){ return clientSocket; }
}
