package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.extensions.common.NITokenUnavailableException;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.net.InetAddress;

/**
 * Runs on its own thread, retrying addPeerHMCConnection on rcc every RECONNECT_WAIT_TIME until it
 * succeeds, gives up, or kill() is called.
 */
public class NIHMCReconnectionThread
      implements Runnable {

   //--------------------------------------------------------------------
   // Constants
   //--------------------------------------------------------------------

   private static final Logger logger =
         NILoggerFactory.getLogger(NIHMCReconnectionThread.class);


   // The amount of time that we wait after trying to reconnect
   // before trying to reconnect again.  Measured in milliseconds.


   private static final int RECONNECT_WAIT_TIME = 30000;



   //--------------------------------------------------------------------
   //  Private members
   //--------------------------------------------------------------------

   // The thread for execution
   private Thread executionThread;

   // This is the reliable communcation client that
   // owns the reconnection logic.
   private NIReliableCommunicationsClient rcc;

   // The IP address of the HMC that we are trying to reconnect to
   private InetAddress hmcIP;

   // true means that the thread is allowed to execute.
   // false means that the thread needs to die.
   private boolean enabled;


   //--------------------------------------------------------------------
   //   Constructors
   //--------------------------------------------------------------------

   public NIHMCReconnectionThread(NIReliableCommunicationsClient rcc,
                                  InetAddress hmcIP) {

      // The fields are first cleared and then assigned; start() checks rcc and hmcIP for null
      // before starting.
      super();

      // Initialize private members
      this.rcc = null;
      this.hmcIP = null;
      this.executionThread = null;
      this.enabled = true;

      // Save the pointer to the reliable communications
      // so we know where to call back.
      this.rcc = rcc;

      // The HMC IP address that we are trying to
      // reconnect to.
      this.hmcIP = hmcIP;
   }

   //--------------------------------------------------------------------
   //   Start execution
   //--------------------------------------------------------------------

   public void start() {
      // With a null rcc or hmcIP no thread is started, and run() is never called by this class.
      if ((this.rcc != null) && (this.hmcIP != null)) {
         this.executionThread =
               new Thread(this, "NIHMCReconnectionThread");
         this.executionThread.start();
      }
   }

   //--------------------------------------------------------------------
   //   Execution of the thread
   //--------------------------------------------------------------------

   public void run() {

      // We continue to try to reconnect until we get the
      // enabled flag turned off.

      int retryAttempts = 3;
      // enabled is read here outside the monitor. kill() and the wait inside the block make sure
      // it is seen.
      while (this.enabled == true) {
         // Holding the monitor while waiting lets kill()'s notify wake the thread early instead of
         // after the full 30 seconds.
         synchronized (this) {
            try {

               // Wait for the reconnection period to pass
               // and then try to reconnect.

               this.wait(RECONNECT_WAIT_TIME);

               // Set by kill() during the wait; continue goes back to the loop test, which then
               // exits.
               if (this.enabled == false) {
                  continue;
               }

               logger.debug_general("trying to reconnect to " + this.hmcIP);
               // Each attempt calls addPeerHMCConnection while holding this object's lock, so
               // kill() blocks until the attempt returns.
               int rcAddPeer = this.rcc.addPeerHMCConnection(this.hmcIP);
               // A non-zero result is logged and not retried, because enabled is cleared below
               // either way.
               if (rcAddPeer != 0) {
                  logger.error("bad return from addPeerHMCConnection, giving up: " +
                               NIReliableCommunicationsClientImpl.resultToString(
                               rcAddPeer));
               }

               // Reached after any attempt that returns without throwing, successful or not, so
               // the thread ends.
               this.enabled = false;
            }
            catch (InterruptedException ex) {
               // Interrupt is logged and the loop goes on, since enabled is still true.
               logger.error("interrupted exception caught when trying to reconnect");
               logger.throwable(ex);
            }
            catch (NITokenUnavailableException ex) {
               logger.error("token unavailable exception caught when trying to reconnect, giving up");
               this.enabled = false;
            }
            catch (NIUnavailableServerException ex) {
               // server still unavailable, try again after the next wait
            }
            catch (NIAuthenticationFailureException ex) {
               logger.error(
                        "authentication failure exception when trying to reconnect, giving up");
               this.enabled = false;
            }
         }
      }
   }

   //--------------------------------------------------------------------
   //   Kill the thread
   //--------------------------------------------------------------------

   public synchronized void kill() {
      this.enabled = false;
      this.notify();
   }
}
