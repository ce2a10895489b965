package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClient;
import com.ibm.storage.ess.ni.communication.extensions.client.NICommunicationClientStatusListener;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NITimeoutRecorder;

/**
 * NIClientCommandRouter delivers a command to an HMC channel that is
 * operational.  If none is operational, it polls until one is available
 * or the timeout runs out.
 *
 * Channel status values: 1 is operational, 5 is suspended.
 */
class NIClientCommandRouter
      implements NICommunicationClientStatusListener {

   /**
    * Only the first numChannels entries are filled; slots from numChannels up to channels.length
    * stay null.
    */
   private NICommunicationClient channels[];
   private int numChannels;
   private String label = "<client #?> ";
   private int status[];


   private static final Logger logger =
         NILoggerFactory.getLogger(NIClientCommandRouter.class);

   public NIClientCommandRouter(NICommunicationClient[] channels, int numChannels,
                                NIClientConnectionToken token) {
      // The array is sized from the caller's array but only numChannels entries are copied, so
      // numChannels must not exceed channels.length.
      this.channels = new NICommunicationClient[channels.length];
      this.numChannels = numChannels;
      String defaultID = "[" + Thread.currentThread().getName() + "@"
                         + Thread.currentThread().hashCode() + "]";
      this.label = "<client #" + (token == null ? defaultID : token.toString()) + "> ";

      // Every watched channel starts as status 1 (operational) until a status callback says
      // otherwise.
      status = new int[numChannels];

      // setup the channels to be watched and set the default status for each
      for (int i = 0; i < numChannels; i++) {
         status[i] = 1;
         this.channels[i] = channels[i];
         // Registering here means status[] is updated from the channel's own callbacks, possibly
         // on other threads.
         this.channels[i].registerListener(this);
      }
   }

   public void commClientStatusChanged(NICommunicationClient origin, int newStatus) {

      // Matching is by identity, not equals(); a status change from an unregistered client is
      // ignored.
      for (int i = 0; i < numChannels; i++) {
         if (channels[i] == origin) {
            status[i] = newStatus;
         }
      }
   }


   /**
    * Waits for one specific channel to become usable, treating suspended (5) the same as
    * operational (1). Returns null on timeout or interrupt.
    */
   private NICommunicationClient waitForChannel(NICommunicationClient client,
                                                long timeout) {

      NITimeoutRecorder timeLeft = new NITimeoutRecorder(timeout, true);
      boolean done = false;

      // get the channels index
      int channelNum = -1;
      // The search covers the whole array, so a null tail slot never matches a non-null client.
      for (int i = 0; i < channels.length; i++) {
         if (channels[i] == client) {
            channelNum = i;
            break;
         }
      }

      // An unknown client is handed back unchanged rather than failing, so route() still tries to
      // send on it.
      if (channelNum < 0) {
         logger.error("Channel not found in NIClientCommandRouter... returning it");
         return client;
      }

      // The status is polled once a second, so a change is seen up to about a second late and the
      // wait can overrun the timeout by up to that much.
      while ((!done) && (timeLeft.getTimeLeft() >= 0)) {
         if (status[channelNum] == 1 ||
             status[channelNum] == 5) {
            return (channels[channelNum]);
         }
         else {
            try {
               Thread.sleep(1000);
            }
            catch (InterruptedException ex) {
               // The interrupt ends the wait with null; the interrupted flag is restored.
               Thread.currentThread().interrupt();
               done = true;
            }
         }
      }

      return null;
   }


   /**
    * waitForChannel will wait for a client to be returned that is operational.  It
    * first tries to find one that has operational status.  If it can't, it tries to
    * find one that has suspended status.
    */

   private NICommunicationClient waitForChannel(long timeout) {

      // Same polling scheme as the single-channel wait: recheck once a second until the time is
      // used up.
      NITimeoutRecorder timeleft = new NITimeoutRecorder(timeout, true);
      // fallback is never assigned, so every non-returning path ends with null.
      NICommunicationClient fallback = null;

      while (timeleft.getTimeLeft() >= 0) {

         // 1st pass, look for an operational channel
         for (int i = 0; i < numChannels; i++) {
            // Operational channels are preferred; the lowest index wins among several.
            if (status[i] == 1) {
               return (channels[i]);
            }
         }

         // 2nd pass, also accept suspended channels
         for (int i = 0; i < numChannels; i++) {
            if (status[i] == 1 ||
                status[i] == 5) {
               return (channels[i]);
            }
         }

         // Return null if we are interrupted.
         try {
            Thread.sleep(1000);
         }
         catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return (fallback);
         }
      }

      return fallback;
   }

   /**
    * route will send the command to a channel that is operational. It does its best to
    * try and use the original channel
    *
    * @param cmd     command to be sent
    * @param client  first channel to try and send the command down
    * @param timeout how long to wait for an available channel before returning a failure
    */

   public void route(NICommand cmd, NICommunicationClient client, long timeout)
         throws NIUnavailableServerException, NIUnsupportedException {

      // One overall deadline covers all retries; each inner wait gets only what is left of it.
      NITimeoutRecorder timeleft = new NITimeoutRecorder(timeout, true);
      long timeLeft;
      boolean sent = false;
      NICommunicationClient thisChannel;

      // Loop until we are able to send the command down a channel or we time out

      while ((!sent) && ((timeLeft = timeleft.getTimeLeft()) >= 0)) {

         thisChannel = null;

         // When a client is given, only that channel is ever tried; there is no switch to another
         // channel.
         if (client != null) {
            thisChannel = waitForChannel(client, timeLeft);
         }
         else {
            thisChannel = waitForChannel(timeLeft);
         }

         if (thisChannel != null) {
            try {
               thisChannel.send(cmd);
               sent = true;
            }
            catch (NIUnavailableServerException ex) {
               // The failure is only logged. If the channel's status stays usable, the next pass
               // retries it at once with no pause.
               logger.warning(label + "failed sending down channel (" + thisChannel + "), will try again.");
            }
         }
         else if (Thread.currentThread().isInterrupted()) {
            break;
         }
      }

      if (!sent) {
         // Reached after the deadline or when every wait returned null. Interrupts are not
         // reported separately.
         throw new NIUnavailableServerException(label + "timed out waiting for an available connection to the server.");
      }
   }

}
