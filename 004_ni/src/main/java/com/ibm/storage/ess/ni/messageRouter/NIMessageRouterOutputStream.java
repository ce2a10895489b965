package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIACKCommand;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NICodeVersion;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NICircularBufferOverflowException;
import com.ibm.storage.ess.ni.util.NICircularObjectBuffer;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;
import com.ibm.storage.ess.ni.util.ackManager.NIACKTask;
import com.ibm.storage.ess.ni.util.ackManager.NINACKProcessor;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class provides an interface for sending messages. It holds temporary variable length
 * serializable messages until such time that the send() method is called. At that time the
 * messages are sent in the order in which they were originally written.
 */

public class NIMessageRouterOutputStream
{
   //============================================
   // Class Fields
   //============================================
   private int processChannelID;
   /**
    * Messages written by writeObject wait here until a buffered send drains them; every drain path
    * ends with clear() so the buffer can be reused.
    */
   private NICircularObjectBuffer outputStream;
   private NIACKManager cecResponseACKManager;


   //============================================
   // NIMessageRouterOutputStream Class
   //============================================

   /**
    * Creates an output stream with a message buffer of the given size.
    *
    * @param buffSize the size of the message buffer
    * @param aProcessChannelID the ID of the process channel
    */
   protected NIMessageRouterOutputStream(int buffSize, int aProcessChannelID)
   {
      processChannelID = aProcessChannelID;

      // The buffer holds at most buffSize objects; writing past that raises
      // NICircularBufferOverflowException to the caller of writeObject.
      outputStream = new NICircularObjectBuffer(buffSize, false);
      // Shared ACK manager taken from the router thread; used only to schedule retries for
      // CEC-to-HMC command responses.
      cecResponseACKManager = NIMessageRouterThread.getResponseACKManager();
   }

   /**
    * This method sends a single object to the specified destination address.
    * <p>
    *
    * @param destinationAddress the address of the output stream to which the
    * message is to be sent. If the destination server name is blank, then
    * the message is delivered locally.
    *
    * @param object an object to be sent
    * @return NIMessageRouterReturnStatus a status code.
    * @exception IOException If there are communications problems.
    */
   public NIMessageRouterReturnStatus send(NIMessageRouterAddress destinationAddress, Object object)
      throws IOException
   {
      NIMessageRouterReturnStatus rc = null;
      try
      {
         // A null address gives -5; any exception from the send path, including a failed cast, is
         // logged and turned into -20.
         if(destinationAddress == null)
            rc = new NIMessageRouterReturnStatus(-5);
         else
            rc = sendImplementation(destinationAddress, 0, 0, object);
      }
      catch(Exception e)
      {
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(-20);
      }
      return rc;
   }

   /**
    * This method writes an object to the output stream. The message may be any serializable class.
    *
    * @param object the message to be sent
    * @return NIMessageRouterReturnStatus a status code.
    * @exception NICircularBufferOverflowException
    */
   public synchronized NIMessageRouterReturnStatus writeObject(Object object)
      throws NICircularBufferOverflowException
   {

      // Status 9 is success; -4 reports a null object and -20 reports a write that was interrupted
      // or rejected.
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);
      if(object == null)
         rc = new NIMessageRouterReturnStatus(-4);
      else
      {
         try
         {
            outputStream.write(object);
            rc = new NIMessageRouterReturnStatus(9);
         }
         catch(java.lang.IllegalStateException e)
         {
            rc = new NIMessageRouterReturnStatus(-20);
         }
         catch(java.lang.InterruptedException e)
         {
            rc = new NIMessageRouterReturnStatus(-20);
         }
      }
      return rc;
   }

   /**
    * This method sends the messages that have been written since the previous send() method was
    * called to the specified destination address.
    * <p>
    *
    * @param destinationAddress the address of the output stream to which the
    * messages are to be sent. If the destination server name is blank, then
    * the messages are delivered locally.
    *
    * @return NIMessageRouterReturnStatus a status code.
    * @exception IOException If there are communications problems.
    */
   public synchronized NIMessageRouterReturnStatus send(NIMessageRouterAddress destinationAddress)
      throws IOException
   {
      NIMessageRouterReturnStatus rc = null;
      try
      {
         if(destinationAddress == null)
            rc = new NIMessageRouterReturnStatus(-5);
         else
            rc = sendImplementation(destinationAddress, 0, 0);
      }
      catch(Exception e)
      {
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(-20);
      }
      return rc;
   }

   /**
    * This method sends the messages that have been written since the previous send() method was
    * called, using the given message type.
    * <p>
    *
    * @param aDestinationAddress the address of the output stream to which the
    * messages are to be sent. If the destination server name is blank, then
    * the messages are delivered locally.
    *
    * @param aMessageType indicates the type of message being sent
    *
    * @return NIMessageRouterReturnStatus a status code.
    * @exception IOException If there are communications problems.
    */
   public synchronized NIMessageRouterReturnStatus send(NIMessageRouterAddress aDestinationAddress,
                                                        int                    aMessageType)
      throws IOException
   {
      // Unlike the other buffered send, a null address here still gives -5 but exceptions are not
      // caught.
      return sendImplementation(aDestinationAddress, aMessageType, 0);
   }

   /**
    * This method sends a single object to the specified destination address,
    * using the given message type.
    * <p>
    *
    * @param aDestinationAddress the address of the output stream to which the
    * message is to be sent. If the destination server name is blank, then
    * the message is delivered locally.
    *
    * @param aMessageType indicates the type of message being sent
    *
    * @param object the message to be sent
    *
    * @return NIMessageRouterReturnStatus a status code.
    * @exception IOException If there are communications problems.
    */
   public NIMessageRouterReturnStatus send(NIMessageRouterAddress aDestinationAddress,
                                           int                    aMessageType,
                                           Object                 object)
      throws IOException
   {
      return sendImplementation(aDestinationAddress, aMessageType, 0, object);
   }

   /**
    * This method sends a single object to the specified destination address.
    * <p>
    *
    * @param aDestinationAddress the address of the output stream to which the
    * message is to be sent. If the destination server name is blank, then
    * the message is delivered locally.
    *
    * @param aMessageType indicates the type of message being sent
    *
    * @param dataMessageID the ID of the object to be sent
    *
    * @param object the message to be sent
    *
    * @return NIMessageRouterReturnStatus a status code.
    * @exception IOException If there are communications problems.
    */
   public NIMessageRouterReturnStatus send(NIMessageRouterAddress aDestinationAddress,
                                           int                    aMessageType,
                                           int                    dataMessageID,
                                           Object                 object)
      throws IOException
   {
      return sendImplementation(aDestinationAddress, aMessageType, dataMessageID, object);
   }


   /**
    * This private method sends the messages that have been written since the previous send() method was
    * called. The buffer is drained and cleared afterwards.
    * <p>
    *
    * @param aDestinationAddress the address of the output stream to which the
    * messages are to be sent. If the destination server name is blank, then
    * the messages are delivered locally.
    *
    * @param aMessageType indicates the type of message being sent
    *
    * @param dataMessageID the ID of the object to be sent
    *
    * @return NIMessageRouterReturnStatus a status code.
    */
   private synchronized NIMessageRouterReturnStatus sendImplementation(NIMessageRouterAddress aDestinationAddress,
                                                                       int                    aMessageType,
                                                                       int                    dataMessageID)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);
      NIMessageRouterAddress sourceAddress = new NIMessageRouterAddress(getProcessChannelID(), NIMessageRouterMetaData.getEssServerName());
      // Count taken before close() so the drain loops can check they read exactly this many
      // objects.
      int totalMessages = outputStream.readLimit();

      if(aDestinationAddress == null)
         rc = new NIMessageRouterReturnStatus(-5);
      else
      {
         // An empty buffer returns -4 and is neither closed nor cleared.
         if(totalMessages <= 0)
            rc = new NIMessageRouterReturnStatus(-4);
         else
         {
            // Close the buffer before sending its contents.
            outputStream.close();

            NIMessageHeader messageHeader = new NIMessageHeader(sourceAddress,
                                                                aDestinationAddress,
                                                                aMessageType,
                                                                dataMessageID);
            // The payload is left null here; it is set for each buffered object before sending.
            NIMessage message = new NIMessage(messageHeader, null);

            if(isLocalDestination(aDestinationAddress))
               rc = sendToLocalNode(messageHeader, totalMessages);
            else
               rc = sendToRemoteNode(aDestinationAddress, message, totalMessages);
         }
      }
      return rc;
   }


   /**
    * This private method sends a single object to the specified destination address.
    * The object must be a serializable class when sent to a remote node.
    * <p>
    *
    * @param aDestinationAddress the address of the output stream to which the
    * message is to be sent. If the destination server name is blank, then
    * the message is delivered locally.
    *
    * @param aMessageType indicates the type of message being sent
    *
    * @param dataMessageID the ID of the object to be sent
    *
    * @param object the message to be sent
    *
    * @return NIMessageRouterReturnStatus a status code.
    */
   private NIMessageRouterReturnStatus sendImplementation(NIMessageRouterAddress aDestinationAddress,
                                                          int                    aMessageType,
                                                          int                    dataMessageID,
                                                          Object                 object)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);
      NIMessageRouterAddress sourceAddress = new NIMessageRouterAddress(getProcessChannelID(), NIMessageRouterMetaData.getEssServerName());

      if(aDestinationAddress == null)
         rc = new NIMessageRouterReturnStatus(-5);
      else
      {
         NIMessageHeader messageHeader = new NIMessageHeader(sourceAddress, aDestinationAddress,
                                                             aMessageType,
                                                             dataMessageID);
         NIMessage message = new NIMessage(messageHeader, null);

         // Deliver locally or forward to the remote node
         if(isLocalDestination(aDestinationAddress))
            rc = sendToLocalNode(messageHeader, object);
         else
            rc = sendToRemoteNode(aDestinationAddress, message, object);
      }
      return rc;
   }


   /**
    * This protected method registers a message state for a synchronous request and
    * sends the buffered messages to the specified destination address using the
    * message ID of that state.
    * <p>
    *
    * @param aDestinationAddress the address of the output stream to which the
    * messages are to be sent.
    *
    * @return NIMessageRouterReturnStatus a status code.
    */
   protected synchronized NIMessageRouterReturnStatus sendWait(NIMessageRouterAddress aDestinationAddress)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);

      // Create the State for this synchronous request.
      NIMessageState state = new NIMessageState(getProcessChannelID());
      // Registered before sending so that a reply arriving at once still finds its state.
      NIMessageTable.getMessageTable().add(state);

      // The state's message ID is placed in the header so the reply can be matched to the state
      // registered in the message table.
      rc = sendImplementation(aDestinationAddress, 0, state.getMessageID());

      return rc;
   }


   /**
    * This protected method is used for reading objects from the output stream
    * of the MessageRouter.
    * @exception Exception
    */
   protected synchronized Object readObject()
      throws Exception
   {
      return outputStream.read();
   }


   protected int getProcessChannelID()
   {
      return processChannelID;
   }

   protected synchronized void close()
      throws IOException
   {
   }


   //============================================
   // Private Methods
   //============================================

   private NIMessageRouterReturnStatus sendToRemoteNode(NIMessageRouterAddress destinationAddress,
                                                        NIMessage messageForRemoteNodes,
                                                        int totalMessages)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);
     try
     {
       // Every buffered object is cast to Serializable; a non-serializable entry raises
       // ClassCastException, which is not caught here and propagates to the caller.
       Serializable objectToSend = (Serializable) outputStream.read();

       // send each buffered message until the buffer is empty
       while(objectToSend != null)
       {
          messageForRemoteNodes.setMessage(objectToSend);
          // Each buffered object is sent as its own message using the same header, and only the
          // last send's status is kept, so earlier failures can be hidden by a later success.
          rc = sendRemoteMessage(destinationAddress, messageForRemoteNodes);
          objectToSend = (Serializable) outputStream.read();
          totalMessages--;
        }

        // if the numer of messages and the total messages are not consistent
        // then an error has occured
        if(totalMessages != 0)
          rc = new NIMessageRouterReturnStatus(-7);
      }
      catch(InterruptedException ie)
      {
          logger.throwable(ie);
          rc = new NIMessageRouterReturnStatus(-17);

      }
      catch(NIMessageRouterException e)
      {
         logger.error("NIMR Exception for " + messageForRemoteNodes.getCommandID() + " dest " + destinationAddress + ", " + e.getMRErrorMessage() + ", " +  e.getMRErrorValue());
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(e.getMRErrorValue());
      }
      finally
      {
         // now clear the outputStream so that we can reuse it
         outputStream.clear();
      }

      return rc;
   }
   private NIMessageRouterReturnStatus sendToRemoteNode(NIMessageRouterAddress destinationAddress,
                                                        NIMessage messageForRemoteNodes,
                                                        Object obj)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);
     try
     {
       // A non-serializable object raises ClassCastException here, which is not caught.
       messageForRemoteNodes.setMessage((Serializable)obj);
       rc = sendRemoteMessage(destinationAddress, messageForRemoteNodes);
     }
      catch(NIMessageRouterException e)
      {
         logger.error("NIMR Exception for " + messageForRemoteNodes.getCommandID() + " dest " + destinationAddress + ", " + e.getMRErrorMessage() + ", " +  e.getMRErrorValue());
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(e.getMRErrorValue());
      }

     return rc;
   }

   private NIMessageRouterReturnStatus sendRemoteMessage(NIMessageRouterAddress destinationAddress, NIMessage message) throws NIMessageRouterException
   {
       NICECResponseACKTask ackTask = null;
       // The ACK task is created only on a 2107 CEC, for HMC destinations, and only when the
       // payload is a command transporter, as the task constructor requires.
       if(NIAgentProperties.is2107CEC() && destinationAddress.getEssServerName().startsWith("HMC"))
       {
           if(message.getMessage() instanceof NICommandTransporter)
               ackTask = new NICECResponseACKTask(message, new NICECResponseNACKProcessor());
       }

       return sendRemoteMessage(destinationAddress, message, ackTask);
   }

   private NIMessageRouterReturnStatus sendRemoteMessage(NIMessageRouterAddress destinationAddress, NIMessage message, NICECResponseACKTask ackTask) throws NIMessageRouterException
   {
      // Starts at -6 so a failure before any write reports no route.
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(-6);
      // Attempt to send a message to a remote node.  If the send fails and the destination
      // is a non-local HMC, then try an alternate member of its domain group.  If no
      // route to the destination is found, then return an error on send.
      NIRoutingTableEntry routingTableEntry = NIRoutingTable.getRoutingTable().get(destinationAddress.getEssServerName());
      // With no visible routing entry, a CEC sending to an HMC goes straight to the other HMC;
      // every other destination falls back to the hidden routing table and throws -3 if that is
      // also missing.
      if(routingTableEntry == null)
      {
          // If destinationAddress is an HMC we may need to use the backup HMC
          if(NIAgentProperties.is2107CEC() && destinationAddress.getEssServerName().startsWith("HMC"))
          {
              NIRoutingTableEntry entry = null;
              // Any HMC name other than "HMC2", including plain "HMC", is redirected to "HMC1"'s
              // entry only when the named entry is absent.
              if(destinationAddress.getEssServerName().equals("HMC2"))
                  entry = NIRoutingTable.getRoutingTable().get("HMC1");
              else
                  entry = NIRoutingTable.getRoutingTable().get("HMC2");

              if(entry != null)
              {
                  logger.debug_general("HMC entry " + destinationAddress.getEssServerName() + " has not broadcasted, will try alternate HMC.");
                  // The header destination is rewritten in place, so the same NIMessage object
                  // keeps pointing at the alternate node for any later resend.
                  message.getMessageHeader().setDestinationAddress( entry.getEssServerName());
                  rc = NIMessageRouterConnectionMonitor.getConnectionMonitor().writeMessage(entry, message);
                  if(rc.getStatus() != 9 &&
                     NIMessageRouterMetaData.areBackupNetworkInterfacesActive() == true)
                     rc = NIMessageRouterConnectionMonitor.getConnectionMonitor().writeMessage(entry, message);

                  // This path returns without scheduling an ACK, even when ackTask is set.
                  return rc;
              }
              else
                  throw new NIMessageRouterException(-3);
          }
          routingTableEntry = NIRoutingTable.getRoutingTable().getHidden(destinationAddress.getEssServerName());
          if(routingTableEntry == null)
             throw new NIMessageRouterException(-3);
      }

      // A status of 9 means success; any other value triggers one retry, and only when backup
      // network interfaces are active.
      rc=NIMessageRouterConnectionMonitor.getConnectionMonitor().writeMessage(routingTableEntry, message);

      if(rc.getStatus() != 9)
      {
         // Type 99 messages do not log a warning on the first failure; the second-attempt warning
         // is still logged for them.
         if(message.getMessageHeader().getMessageType() != 99 )
             logger.warning("First attempt failed to send remote message to " + destinationAddress + " message: " + message.getCommandID() + ", failure status= " + rc.getStatus());
         if(NIMessageRouterMetaData.areBackupNetworkInterfacesActive() == true)
         {
            rc = NIMessageRouterConnectionMonitor.getConnectionMonitor().writeMessage(routingTableEntry, message);

            if(rc.getStatus() != 9)
            {
               logger.warning("Second attempt failed to send remote message to " + destinationAddress + " message: " + message.getCommandID() + ", failure status= " + rc.getStatus());
               // Only after both paths to the routed entry fail does a non-local HMC destination
               // fall back to another member of its domain group.
               if(isDestinationNonLocalHMC(destinationAddress))
               {
                  rc=sendToAlternateNode(destinationAddress, message, routingTableEntry);
                  if(rc.getStatus() != 9)
                  {
                     logger.warning("Second attempt and alt node paths failed to " + destinationAddress + " message: " + message.getCommandID() + ", failure status= " + rc.getStatus());
                  }
               }
            }
         }
      }

      // Scheduling errors are logged and swallowed so they never change the status of a send that
      // has already succeeded.
      try{
          if(rc.getStatus() == 9 && ackTask!=null && NIAgentProperties.is2107CEC())
          {
              if(destinationAddress.getEssServerName().startsWith("HMC"))
              {
                  // The version is looked up by the header's destination, which may already have
                  // been rewritten to an alternate HMC, not by the original destinationAddress.
                  NICodeVersion aVersion = NIMessageRouterConnectionMonitor.getConnectionMonitor().getVersion(message.getMessageHeader().getDestinationAddress().getEssServerName());
                  // Only destinations whose code version supports capability 8 take part in the
                  // ACK exchange; for older or unknown versions (null) no retry is scheduled.
                  if(aVersion != null && aVersion.supports(8L))
                  {
                      Object m=message.getMessage();
                      if(m instanceof NICommandTransporter)
                      {
                          NICommand command=((NICommandTransporter)m).getCommand();
                          if(! (command instanceof NIACKCommand))
                          {
                              // Waits 25000 ms for an ACK before the NACK processor resends; ACK
                              // commands themselves are never scheduled, so acknowledgements are
                              // not acknowledged.
                              cecResponseACKManager.scheduleACK(ackTask, 25000L);
                              logger.debug_general("Schedule ack for " + command.getID());
                          }
                      }
                  }
              }
          }
      }catch(Exception e)
      {
          logger.throwable(e);
      }

      return rc;
   }

   private NIMessageRouterReturnStatus sendToAlternateNode(NIMessageRouterAddress destinationAddress, NIMessage message, NIRoutingTableEntry newEntry )
   {
       NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(-6);
       if(isDestinationNonLocalHMC(destinationAddress))
       {
           NIRoutingTableEntry entry = getAlternateRoutingTableEntry(newEntry);

           if(entry == null)
              rc = new NIMessageRouterReturnStatus(-6);
           else
           {
              logger.debug_general("Trying alternate HMC:  " + entry.getEssServerName());
              // The header destination is rewritten in place before the write, so the message now
              // names the alternate node.
              message.getMessageHeader().setDestinationAddress(entry.getEssServerName());
              rc = NIMessageRouterConnectionMonitor.getConnectionMonitor().writeMessage(entry, message);

              if(rc.getStatus() != 9 &&
                 NIMessageRouterMetaData.areBackupNetworkInterfacesActive() == true)
              {
                 logger.debug_general("Alternate primary path failed, failure status="
                           +rc.getStatus()+" trying backup");
                 rc = NIMessageRouterConnectionMonitor.getConnectionMonitor().writeMessage(entry, message);
              }
           }
           logger.debug_general("Sending message through alternate HMC, return status = " + rc.getStatus());
       }

       return rc;
   }


   private NIRoutingTableEntry getAlternateRoutingTableEntry(NIRoutingTableEntry aRoutingTableEntry)
   {
      NIRoutingTableEntry entry = null;
      // Returns null when the entry's domain group is unknown or has no member other than the
      // entry itself.
      NIDomainGroup domainGroup = NIDomainGroupTable.getDomainGroupTable().get(aRoutingTableEntry.getDomainGroupID());
      if(domainGroup == null)
         return null;

      Enumeration members = domainGroup.enumeration();
      while (members.hasMoreElements())
      {
         entry = NIRoutingTable.getRoutingTable().get((String)members.nextElement());
         // The first member whose server name differs is returned; a member with no routing entry
         // is skipped.
         if(entry != null && entry.getEssServerName().compareTo(aRoutingTableEntry.getEssServerName()) != 0)
            return entry;
      }
      return null;
   }


   private NIMessageRouterReturnStatus sendToLocalNode(NIMessageHeader messageHeaderForLocalNode, int totalMessages)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);

      try
      {
         NIMessageRouterChannel channel = NIProcessChannelTable.getProcessChannelTable().get(messageHeaderForLocalNode.getDestinationAddress().getProcessChannelID());
         if(channel == null)
            rc = new NIMessageRouterReturnStatus(-3);
         else
         {
            NIMessageRouterInputStream inputStream = channel.getNIMessageRouterInputStream();
            // The target input stream is opened before writing so a closed channel can take
            // messages.
            inputStream.open();
            Object objectToSend = outputStream.read();
            while(objectToSend!= null)
            {
               inputStream.writeObject(objectToSend);
               objectToSend = outputStream.read();
               totalMessages--;
            }
            // As in the remote path, a count mismatch after the drain gives -7.
            if(totalMessages != 0)
               rc = new NIMessageRouterReturnStatus(-7);
         }
      }
      catch(NICircularBufferOverflowException e)
      {
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(-20);
      }
      catch(InterruptedException e)
      {
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(-17);
      }
      // Cleared on every path, including an overflow in the target stream, so leftover messages
      // are dropped.
      outputStream.clear();
      return rc;

   }

   private NIMessageRouterReturnStatus sendToLocalNode(NIMessageHeader messageHeaderForLocalNode, Object obj)
   {
      NIMessageRouterReturnStatus rc = new NIMessageRouterReturnStatus(9);

      try
      {
         NIMessageRouterChannel channel = NIProcessChannelTable.getProcessChannelTable().get(messageHeaderForLocalNode.getDestinationAddress().getProcessChannelID());
         if(channel == null)
            rc = new NIMessageRouterReturnStatus(-3);
         else
         {
            NIMessageRouterInputStream inputStream = channel.getNIMessageRouterInputStream();
            inputStream.open();
            inputStream.writeObject(obj);
         }
      }
      catch(NICircularBufferOverflowException e)
      {
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(-20);
      }
      catch(InterruptedException e)
      {
         logger.throwable(e);
         rc = new NIMessageRouterReturnStatus(-17);
      }
      return rc;

   }

   private boolean isLocalDestination(NIMessageRouterAddress destinationAddress)
   {
      boolean isLocalDestination = false;
      // In order to be a local node, the destionation address server name is not set     or it matches the local server name
      if(destinationAddress.getEssServerName().length() == 0 || (destinationAddress.getEssServerName().compareTo(NIMessageRouterMetaData.getEssServerName()) == 0))
         isLocalDestination = true;

      // In order to be a local node, the destinatin address server name must be 'HMC' and the node must be an HMC
      else if(((NIMessageRouterMetaData.getGroupDomainID()).compareTo("HMC") == 0) &&
             (destinationAddress.getEssServerName().compareTo("HMC") == 0 ))
         isLocalDestination = true;


      return isLocalDestination;
   }

   private boolean isDestinationNonLocalHMC(NIMessageRouterAddress destinationAddress)
   {
      // destination is a non-local HMC if the destination is not local, the current node is not from HMC,
      // and destination server starts with HMC

      boolean isDestinationNonLocalHMC = false;

      // A node in the HMC group never counts an HMC destination as non-local, so alternate-node
      // fallback applies only to senders outside that group.
      if( !isLocalDestination(destinationAddress)
            && (NIMessageRouterMetaData.getGroupDomainID()).compareTo("HMC") != 0
            && destinationAddress.getEssServerName().startsWith("HMC") )
         isDestinationNonLocalHMC = true;

      return isDestinationNonLocalHMC;
   }
   private class NICECResponseNACKProcessor implements NINACKProcessor
   {
        public void processNACK(final NIACKTask ackTask, boolean aNoAckReceived)
        {
            final NICECResponseACKTask mrAckTask = (NICECResponseACKTask)ackTask;
            // The retry counter is post-incremented inside the test, so with MAXIMUM_TRIES of 2 a
            // message is resent at most twice (retry 0 and 1 pass, retry 2 fails) and never once
            // it has been acked.
            if (!mrAckTask.acked && mrAckTask.retry++ < NICECResponseACKTask.MAXIMUM_TRIES)
            {
                logger.debug_general("No ack received for command < " + mrAckTask.id + " >... resending ( retry = " + mrAckTask.retry + ")");
                try
                {
                   NIMessage message=mrAckTask.getMsg();
                   // Resending passes the same task, so a successful resend reschedules this task
                   // and the shared retry count carries over; a failure is only logged.
                   sendRemoteMessage(message.getMessageHeader().getDestinationAddress(), message, mrAckTask);
                }catch(NIMessageRouterException e)
                {
                    logger.throwable(e);
                }
            }
        }
   }

   private class NICECResponseACKTask extends NIACKTask
   {
      public static final long MAXIMUM_TRIES = 2;
      private int retry;
      private NIMessage msg;

      /**
       * Only command transporters are accepted; any other payload raises IllegalArgumentException.
       */
      public NICECResponseACKTask(NIMessage aMessage, NINACKProcessor processor){

         Object m = aMessage.getMessage();
         if (m instanceof NICommandTransporter) {
             init(((NICommandTransporter)m).getCommand(), processor);
             this.retry = 0;
             msg=aMessage;
         } else {
             logger.debug_general("This ACK task is only for NIMessage used to transfer command response from CEC to HMC, this error should never happen.");
             throw new IllegalArgumentException("This ACK task is only for NIMessage used to transfer command " +
                                                "response from CEC to HMC, this error should never happen.");
         }
      }
      public NIMessage getMsg() {
         return msg;
      }
   }

   //============================================
   // Class Fields
   //============================================
   private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterOutputStream.class);

}
