/*
 * A single shared client on the CI connection sends byte-array requests to one of three components
 * and records each outcome in the shared outstanding request table, keyed by a tag ID read from
 * the request or response. PA requests first take slots from a static counter that limits
 * outstanding pathing commands; a sender waits one second at a time while no slots are free, and
 * when the wait limit runs out it may first send a warmstart command. Synchronous PA sends hand
 * the returned buffer to responseHandler at once, while asynchronous ones depend on
 * responseHandler being called later; responseHandler decodes and logs the response, frees its
 * counter slots and updates the table. FB and DA sends are synchronous, do not use the counter and
 * have their own private handlers. Warmstart timing is kept in static fields: isWarmStartAllowed
 * reserves a time, and responseHandler keeps or rolls back that time when a warmstart response
 * arrives.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ci;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.da.NIDaResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMResponse;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIClientInt;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.jni.ci.NICIStatus;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Extends the CI client, so the niCIOpen and niCISend calls used below run on this object's
 * connection; the instance methods that change shared state are synchronized on this one instance.
 */
public class NICpssddInterface extends NICIClientInt 
{

    /**
     * Component selectors written into option 0 before a send; DA and FB are used by their own
     * sendSyncRequest overloads, PA by the byte-array senders.
     */
    private static final int COMPONENT_DA = 1;
    private static final int COMPONENT_PA = 3;
    private static final int COMPONENT_FB = 5;

    public int result;

    /**
     * One options object shared by every send; each sender rewrites options 0 and 3 just before
     * its call, because another synchronized call may have changed them in between.
     */
    private NICIOptions                  opts;
    /**
     * Table that receives every outcome this class reports; it is set once from getInstance and is
     * not set again anywhere in this class.
     */
    private NIOutstandingRequestTable    ort;
    // Test mode flag
    private boolean Test = false;

    // Limit of outstanding pathing commands, kept low enough to still allow a warmstart near the max.
    private final int MAX_NUM_OF_PATHING_COMMANDS = 224;
    /**
     * Compared with the decoded command string in responseHandler to detect the response to a
     * warmstart command.
     */
    private final String DIAGNOSTIC_CONTROL_WARMSTART = "14";

    // We can accept 15 minutes (in seconds) of time being blocked.
    public int MAX_REQUEST_WAIT_TIME = 3*5*60;

    /**
     * Flags for setCommandCounter's second argument: true takes slots before a send, false frees
     * them after a response or a failure.
     */
    private final boolean SEND_REQUEST = true;
    private final boolean RECEIVE_REQUEST = false;

    /**
     * Five minutes in milliseconds, the least spacing isWarmStartAllowed accepts between warmstart
     * requests.
     */
    private final int FIVE_MINUTES = 5*60*1000;

    /**
     * When positive, responseHandler dumps the raw data of each response at error level and counts
     * this down by one, so a value of 3 dumps the next three responses.
     */
    private static long outputBufferCounter;
    /**
     * Number of PA commands counted as outstanding; it is raised and lowered only through
     * setCommandCounter and stays within 0 to MAX_NUM_OF_PATHING_COMMANDS.
     */
    private static int numberOfCommandsSent;

    /**
     * Time of the most recent warmstart reserved through isWarmStartAllowed; responseHandler rolls
     * it back to lastSuccessfulWarmstartTime if that warmstart fails.
     */
    private static long currentRequestedWarmstartTime;
    /**
     * Time of the last warmstart whose response came back with return code zero.
     */
    private static long lastSuccessfulWarmstartTime;

    public int numberOfQueries = 0;

    /**
     * Checked only when a PA sender runs out of wait time: if true, one warmstart is sent and the
     * flag is cleared, so the next timeout sends none until the flag is set again.
     */
    public boolean timeoutWarmstartEnabled;

    private static final Logger logger = NILoggerFactory.getLogger(NICpssddInterface.class);

    /**
     * The lazily created single instance; getInstance is synchronized on the class so at most one
     * connection is opened.
     */
    private static NICpssddInterface ci = null;
    public static synchronized NICpssddInterface getInstance() 
    {
        // Only the first call builds the instance; later calls return it unchanged and do not
        // reset the counters.
        if (ci == null) {

            // Logs the caller by reading the frame one above this method from a new exception's
            // stack trace.
            logger.debug_general("Initializing CPSSDD interface, called by " +
                                 new Exception().getStackTrace()[1]);

            ci = new NICpssddInterface();
            // The static counters are reset here, on first creation only, after the constructor
            // has opened the connection.
            numberOfCommandsSent = 0;
            lastSuccessfulWarmstartTime = 0;
            currentRequestedWarmstartTime = 0;

            // Every later table update goes through this reference, so no send or handler may run
            // before this line.
            ci.setOrt(NIOutstandingRequestTable.getInstance());

            logger.debug_general("Initializing CPSSDD interface done");
        }

        return ci;
    }

    /**
     * Private, so the instance is created only through getInstance.
     */
    private NICpssddInterface() 
    {

        // Create the options object, and initialize with defaults.
        opts = new NICIOptions();

        // Then open a connection with CI.
        try {
            logger.debug_general("Calling niCIOpen() ...");

            // If opening fails, the exception is logged and swallowed, so the instance is still
            // built and returned; sends on it will then raise their own exceptions.
            niCIOpen();

            timeoutWarmstartEnabled = false;
            logger.debug_general("Calling niCIOpen() done");
        } catch (NICIException e) {
            logger.throwable(e); // stack trace
            // Failures are ignored.
            // Simply reset the options.
            opts = new NICIOptions();
        } 
    }

    /**
     * Sends request to CI connection synchronously.
     * The request passed in will be wrapped inside a CI buffer.
     * This is used for sending commands to the PA component.
     * @param request         byte array of request data that is already
     *                        in a format acceptable by the PA
    **/
    public synchronized void sendSyncRequest(byte[] request)
    {
        // Parses the outgoing request as a response record to read its command name, tag ID and
        // request count for logging and counting.
        NIResponseData ord = new NIResponseData(request);
        ord.getNextResponse();

        String commandString = ord.getCommand();
        // Table key for this request; the catch below stores the failed record under the same tag.
        Integer key          = new Integer(ord.getPaIoctlTagID());
        
        try{

            // receive single request.
            NICIBuffer buffer = new NICIBuffer();
            int tagID         = 0;
            int retryTime     = 0;

            // Tries to take slots for the request's command count; while the cap would be passed
            // it waits, up to MAX_REQUEST_WAIT_TIME one-second steps, about fifteen minutes with
            // the value of 900.
            while ((setCommandCounter(ord.getNumberOfRequest(),SEND_REQUEST) == false) &&
                   (retryTime < MAX_REQUEST_WAIT_TIME)) 
            {
                try 
                {
                    logger.debug_general(">>> "+commandString+" Reached PA Max, need to wait a second.  "+ 
                                         "Total seconds elapsed: "+retryTime);
                    
                    // Counted before the wait, so an interrupted wait still uses up one step of
                    // the limit.
                    retryTime++;
                    // wait releases this object's monitor, so responseHandler and
                    // setCommandCounter can run during the pause and free slots.
                    this.wait(1000);
                } catch (InterruptedException ie) {
                    logger.warning(">>> Update retry interrupted.  "+ 
                                   "Not a big deal, just good to know.  Trying looping again...");
                    logger.throwable(ie);
                }
            }

            // Reached only when the loop stopped because the limit ran out, not because slots were
            // taken; in that case the counter was not raised for this request.
            if(retryTime == MAX_REQUEST_WAIT_TIME)
            {
                if(timeoutWarmstartEnabled)
                {
                    try
                    {
                        opts.setOption(0, NICpssddInterface.COMPONENT_PA);
                        opts.setOption(3, 0);
                        logger.debug_general(">>> "+commandString+" Timed out in the CPSSDDInterface and issuing a warmstart!!");
                        // The warmstart command is built by getIoctlWarmstartCCW and sent
                        // synchronously; its reply buffer is not passed to responseHandler here.
                        tagID = niCISendSyncRequest(getIoctlWarmstartCCW(), opts, buffer);  
                        logger.debug_general("CPSSDD >>>> Warmstart "  + " -- CI TagID: " + tagID );
                        // Wait 15 seconds to see if warmstart worked
                        this.wait(15000);
                        // Cleared only when the fifteen-second wait ends without interruption, so
                        // one timeout leads to at most one warmstart from this path.
                        timeoutWarmstartEnabled = false;
                    }
                    catch (InterruptedException ie)
                    {
                        logger.warning(">>> Update retry interrupted.  "+ 
                                       "Not a big deal, just good to know.  Trying looping again...");
                        logger.throwable(ie);
                    }
                }
                else
                {
                    logger.debug_general(">>> "+commandString+" Timed out in the CPSSDDInterface " +
                                         "and not issuing a warmstart!!");
                }
            }

            // Set component and command options, after the waits above, which release the monitor
            // so other calls may change them meanwhile.
            opts.setOption(0, NICpssddInterface.COMPONENT_PA);
            opts.setOption(3, 0);

            // The request is sent whether the loop took slots or ran out of time; the buffer is
            // filled by the synchronous call.
            tagID = niCISendSyncRequest(request, opts, buffer);
        
            logger.debug_general("CPSSDD >>>> " + commandString +
                                 " -- CI TagID: " + tagID + " -- ORT Command TagID: " + key);
            // The reply is handled at once on this thread; responseHandler lowers the counter and
            // updates the table.
            responseHandler(buffer);
        } 
        catch (NICIConnectionException e) 
        {
            // A connection failure has no reply buffer, so the failure is written into the parsed
            // request record, its slots are freed and the table is updated here instead of in
            // responseHandler.
            logger.throwable(e);
            // Fail the request.
            ord.setErrorCode(e.getType());
            // Same tag as key above, read again from the record after the error code was set.
            Integer paIoctlKey = new Integer(ord.getPaIoctlTagID());

            logger.debug_general("CS >>>> " + commandString + 
                                 " CI connection exception."+
                                 "  Error code: " + e.getType() + 
                                 " Size of Request: " + request.length + 
                                 " TagID: " + paIoctlKey);
            
            setCommandCounter(ord.getNumberOfRequest(),RECEIVE_REQUEST);
            this.ort.updateRequest(paIoctlKey, ord);
        } 
        catch (NICIOptionException e) 
        {
            // An option failure is only logged; the counter taken for the request is not released
            // and the table is not updated.
            logger.throwable(e);
            // This is bad error, should never happen.
        }
    }

    /**
     * Sends request to CI connection asynchronously.
     * The response is delivered later through the response handler.
    **/
    public synchronized void sendRequest(byte[] request)
    {

        // Same parse, wait and optional warmstart steps as the byte-array sendSyncRequest; only
        // the final send differs.
        NIResponseData ord = new NIResponseData(request);
        ord.getNextResponse();
        String commandString = ord.getCommand();
        Integer key = new Integer(ord.getPaIoctlTagID());
        
        try{

            int tagID         = 0;
            int retryTime     = 0;
            
            // Slot wait as in sendSyncRequest: one-second steps that release the monitor, up to
            // MAX_REQUEST_WAIT_TIME steps.
            while ((setCommandCounter(ord.getNumberOfRequest(),SEND_REQUEST) == false) &&
                   (retryTime < MAX_REQUEST_WAIT_TIME)) 
            {
                try 
                {
                    logger.debug_general(">>> "+commandString+" Reached PA Max, need to wait a second.  Total seconds elapsed: "+retryTime);
                    
                    retryTime++;
                    this.wait(1000);
                } 
                catch (InterruptedException ie) 
                {
                    logger.warning(">>> update retry interrupted.  Not a big deal, just good to know.  Trying looping again...");
                    logger.throwable(ie);
                }
            }

            // True only when the wait limit ran out; the warmstart path below then sends one
            // synchronous warmstart if enabled.
            if(retryTime == MAX_REQUEST_WAIT_TIME)
            {
                if(timeoutWarmstartEnabled)
                {
                    try
                    {
                        // CCW code for Warmstart...
                        NICIBuffer buffer = new NICIBuffer();
                        opts.setOption(0, NICpssddInterface.COMPONENT_PA);
                        opts.setOption(3, 0);
                        logger.debug_general(">>> "+commandString+" Timed out in the CPSSDDInterface and issuing a warmstart!!");
                        // The warmstart is sent synchronously even in the asynchronous sender, and
                        // its reply buffer is not passed on for handling.
                        tagID = niCISendSyncRequest(getIoctlWarmstartCCW(), opts, buffer);  
                        logger.debug_general("CPSSDD >>>> Warmstart "  + " -- CI TagID: " + tagID );
                        // Wait 15 seconds to see if warmstart worked
                        this.wait(15000);
                        // As in sendSyncRequest, the flag is cleared only if the fifteen-second
                        // wait completes without interruption.
                        timeoutWarmstartEnabled = false;
                    }
                    catch (InterruptedException ie)
                    {
                        logger.warning(">>> Update retry interrupted.  Not a big deal, just good to know.  Trying looping again...");
                        logger.throwable(ie);
                    }
                }
                else
                {
                	logger.debug_general(">>> "+commandString+" Timed out in the CPSSDDInterface and not issuing a warmstart!!");
                }
            }

            // The options are set again after the optional warmstart, because its wait releases
            // the monitor and other calls may change them meanwhile.
            opts.setOption(0, NICpssddInterface.COMPONENT_PA);
            opts.setOption(3, 0);

            // Returns once the request is queued; the returned tag ID is only logged, and the
            // outcome reaches the table later through responseHandler.
            tagID = niCISendRequest(request, opts);  
            logger.debug_general("CPSSDD >>>> " + commandString 
                                 +" -- CI TagID: " + tagID
                                 +" -- ORT Command TagID: " + key);
        } catch (NICIConnectionException e) {
            logger.throwable(e);
            // Fail the request.
            ord.setErrorCode(e.getType());
            // No response will come for this request, so its slots are freed and the failed record
            // stored under the request's own tag.
            logger.debug_general("CPSSDD >>>> " + commandString + 
                                 " CI connection exception."+
                                 "  Error code: " + e.getType() + 
                                 " Size of Request: " + request.length + 
                                 " TagID: " + key);
			setCommandCounter(ord.getNumberOfRequest(),RECEIVE_REQUEST);
            this.ort.updateRequest(key, ord);
        } catch (NICIOptionException e) {
            logger.throwable(e);
            // This is bad error, should never happen.
        }
    }

    /**
     * Decodes one PA reply, logs it, keeps the warmstart times in step, frees counter slots and
     * stores the record in the table under the reply's tag ID.
     */
    public synchronized void responseHandler(NICIBuffer buffer)
    {
        // The CI status tells whether the request failed at CI; the return code inside the data
        // tells whether it failed at pathing.
        NICIStatus rs = buffer.getRequestStatus();
        // Convert to byte array as accepted by com.ibm.storage.ess.ni.agent.sfiserver.fb code
        NIResponseData ord   = new NIResponseData(buffer.getRequest());

        // An empty reply returns before any table update or counter change, so its slots stay
        // counted and no table entry is written for it.
        if(ord.getRawData().length == 0){
            logger.debug_general("CPSSDD >>> ***** No Data returned by CI *****");
            return;                
        }

        ord.getNextResponse();

        String commandString = ord.getCommand();
        // Zero means success; the error branch below reads sense data only for code 0x400.
        int retCode = ord.getPaIoctlReturnCode();
        Integer key          = new Integer(ord.getPaIoctlTagID());
        try
        {
            String senseAndErrorCode = "";
            String hexSenseData      = "";
            StringBuffer debugString = null;

            // Handle errors.
            if ( rs.isSuccessful() == false)
            {
                // A CI failure copies the CI reason code into the record as its error code;
                // warmstart times are not touched on this path.
                ord.setErrorCode(rs.getCode());
                logger.error("CPSSDD >>> " + commandString +": " +
                             "TagID: " + key +
                             " LSS: 0x: " + Integer.toHexString(0x000000ff & ord.getLss()) + 
                             " Device: 0x: " + Integer.toHexString(0x000000ff & ord.getDevice()) +
                             " Request failed at CI, reason code = " + rs.getCode() + 
                             " Set Error Code to: 0x: " + Integer.toHexString(0xffffffff & ord.getErrorCode()) );

            } 
            else 
            {
                if ( 0 != retCode)
                {                        
                    Integer.toHexString(0x0000ffff & ord.getErrorCode());

                    // Only this return code carries sense data; its first 32 bytes are logged in
                    // hex, other codes log a fixed no-sense message.
                    if (retCode == 0x400)
                    {
                        byte[] senseData = ord.getSenseData(32);
                        senseAndErrorCode = NIByteArrayServices.getHexString(senseData, 32, commandString);
                    }
                    else
                    {
                        senseAndErrorCode = ">>> " +commandString+": No Sense.  Failed by Pathing ";
                    }

                    logger.error("CPSSDD >>> " + commandString + ": " +
                                 "TagID: " + key +
                                 " LSS: 0x: " + Integer.toHexString(0x000000ff & ord.getLss()) + 
                                 " Device: 0x: " + Integer.toHexString(0x000000ff & ord.getDevice()) +
                                 " Failed at Pathing with return code:  0x: " + Integer.toHexString(0x0000ffff & retCode) 
                                 + "\n\t\t\t\t>>> " + commandString + ": Sense Data: 0x: \n\t\t\t\t"
                                 + senseAndErrorCode); 
                    
                    // Failed warmstart: fall back to the last successful warmstart time
                    if(DIAGNOSTIC_CONTROL_WARMSTART.equals(commandString) == true)
                    {
                        // Rolls the reservation made by isWarmStartAllowed back to the last good
                        // warmstart, so the next five-minute check measures from that time.
                        currentRequestedWarmstartTime = lastSuccessfulWarmstartTime;
                    }
                }
                else
                {
                    logger.debug_general("CPSSDD >>> " + commandString + 
                                         ": Successful Command for " +
                                         " TagID: " + key
                                         + " LSS: 0x: " + Integer.toHexString(0x000000ff & ord.getLss()) 
                                         + " Device: 0x: "+ Integer.toHexString(0x000000ff & ord.getDevice())
                                         + " Size of request: "+ buffer.getRequest().length
                                         + " Byte Count: "+ ord.getByteCount()
                                         );

                    // A good warmstart reply confirms the reserved time as the last successful
                    // one.
                    if(DIAGNOSTIC_CONTROL_WARMSTART.equals(commandString) == true)
                    {
                        lastSuccessfulWarmstartTime = currentRequestedWarmstartTime;
                    } 
                }
            }
            
             // Runs for successful and failed replies alike, so setBufferOutputCount counts every
             // reply that gets this far.
             if( 0 < outputBufferCounter)                    
             {                 
                outputBufferCounter--;
                debugString = new StringBuffer();
                debugString.append(">>> "+commandString+": There are ");
                debugString.append(outputBufferCounter);
                debugString.append("buffers left.");
                logger.error(debugString.toString());
                // Get the raw byte array data to log in hex. 
                byte[] temp = ord.getRawData();
                // The whole raw reply, not just the sense bytes, is dumped in hex.
                hexSenseData += NIByteArrayServices.getHexString(temp, temp.length, commandString);

                debugString = new StringBuffer();
                debugString.append("CPSSDD buffer >>>> "  + commandString + ": \n\t\t\t\t" + hexSenseData); 

                logger.error(debugString.toString());
             }


            // Update command status in ORT.
			setCommandCounter(ord.getNumberOfRequest(),RECEIVE_REQUEST );
            // Slots are freed for every reply that reaches this point, whatever its status, before
            // the record is stored.
            this.ort.updateRequest(key, ord);
        }
        catch(Exception e)
        {
            logger.throwable(e);

            // Something went wrong when converting our response to a usable data structure
            // Send back something generic
            NIServerException servExc = new NIServerException(0, "CPSSDD interface exception");
            // If decoding or logging throws, the table gets a generic server exception under the
            // tag instead of the record; it is not reached if the exception is thrown before the
            // key is read.
            this.ort.updateRequest(key, servExc);
        }
    }

    /**
     * Handle responses send by CI in a synchronous manner.
     * @param   buffer    buffer returned by CI
    **/
    private void handleFBResponse(NICIBuffer buffer)
    {
        // Called only from the FB sendSyncRequest, with the buffer filled by its synchronous call.
        byte[] response = buffer.getRequest();

        // An empty reply is logged with its CI code and dropped without a table update.
        if ( response.length <= 0 ) 
        {
            logger.error("0 bytes returned from CI for FB request");
            NICIStatus status = buffer.getRequestStatus();
            logger.error("CI code: " + status.getCode());
            return;
        } 

        // Convert to byte array as accepted by com.ibm.storage.ess.ni.agent.sfiserver.fb code
        NIFbResponseData ord   = new NIFbResponseData(response);
        NICIStatus rs    = buffer.getRequestStatus();
        // The table key comes from the tag ID in the reply's FB header, not from the request
        // object.
        Integer key      = new Integer(ord.getFBILH().essniTagID);

        // Handle errors.
        if ( rs.isSuccessful() == false) 
        {
            ord.setErrorCode(rs.getCode());
            logger.error("CPSSDD >>> "
                         + "FB HARD request: "
                         + "TagID: " + key 
                         + " LSS: 0x: " + Integer.toHexString(0x000000ff & ord.getLss()) 
                         + " Device: 0x: " + Integer.toHexString(0x000000ff & ord.getDevice())
                         + " Request failed at CI, reason code = " + rs.getCode()
                         + " Set Error Code to: 0x: " + Integer.toHexString(0xffffffff & ord.getErrorCode()) 
                         );                    
        } 

        // Stored for success and CI failure alike; only a CI failure sets an error code on the
        // record here.
        this.ort.updateRequest(key, ord);
    }

    /**
     * Handle responses send by CI in a synchronous manner.
     * @param   buffer    buffer returned by CI
    **/
    private void handleDAResponse(NICIBuffer buffer)
    {
        // Called only from the DA sendSyncRequest; same shape as handleFBResponse, with the key
        // taken from the reply's EKM tag.
        byte[] response = buffer.getRequest();

        if ( response.length <= 0 ) 
        {
            logger.error("0 bytes returned from CI for DA request");
            NICIStatus status = buffer.getRequestStatus();
            logger.error("CI code: " + status.getCode());
            return;
        } 

        logger.debug_general("DA Response received...");
        // Dumps the full DA reply in hex at debug level before parsing.
        logger.debug_general("response: " + NIByteArrayServices.getHexString(response));

        NIDaResponseData ord   = new NIDaResponseData(response);
        NICIStatus rs    = buffer.getRequestStatus();
        // The table key is the tag in the EKM part of the parsed reply.
        Integer key      = new Integer(ord.getEKMResponse().essniTag);

        // Handle errors.
        if ( rs.isSuccessful() == false) 
        {
            ord.setErrorCode(rs.getCode());
            logger.error("CPSSDD >>> "
                         + "DA request: "
                         + "TagID: " + key 
                         + " Request failed at CI, reason code = " + rs.getCode()
                         + " Set Error Code to: 0x: " + Integer.toHexString(0xffffffff & ord.getErrorCode()) 
                         );                    
        } 

        // Stored whether or not CI reported success; no return code inside the reply is checked
        // here.
        this.ort.updateRequest(key, ord);
    }

    /**
     * Called by getInstance; sends and handlers update whatever table this holds.
     */
    public void setOrt(NIOutstandingRequestTable orTable)
    {
        this.ort = orTable;
    }

    /**
     * Writes the static dump counter used by responseHandler; a value of n dumps the next n
     * replies that reach the dump step.
     */
    public void setBufferOutputCount(long num)
    {
        this.outputBufferCounter = num;
    }

    public long getBufferOutputCount()
    {
        return this.outputBufferCounter;
    }    

    /**
     * Returns the test flag, which nothing in this class sets, so it stays false.
     */
    public boolean isTestSet()
    {
        return Test;
    }    

	//Synchronized set command limit for up to 224 outstanding commands 
	public synchronized boolean setCommandCounter(int numberOfRequests, boolean sendRequest)
	{   
		// Send path: grants the slots only if the new total stays at or below
		// MAX_NUM_OF_PATHING_COMMANDS. With 220 outstanding, a request of 4 gives 224 and is
		// granted, while a request of 5 gives 225 and is refused.
		if(sendRequest == true)
		{
			// Reach PA Max
			if(MAX_NUM_OF_PATHING_COMMANDS < (numberOfRequests + numberOfCommandsSent))
			{
				// A refused request leaves the counter unchanged, so the caller may retry with the
				// same count.
				return false;
			}
			else
			{
				numberOfCommandsSent += numberOfRequests;
				logger.debug_general(">>> Number of commands outstanding (sending): "+numberOfCommandsSent);
			}
			return true;
		}
		
		// Receive path: it never refuses, and it never lets the counter go below zero. With 3
		// outstanding and a reply for 5, the counter becomes 0 rather than -2.
		if(numberOfCommandsSent < numberOfRequests )
		{
			// More responses than outstanding commands: clamp the counter to zero
			numberOfCommandsSent = 0;
		}
		else
		{
			// Normal release, for example 10 outstanding minus a reply for 4 leaves 6.
			numberOfCommandsSent -= numberOfRequests;
		}
		logger.debug_general(">>> Number of commands outstanding (receiving): "+numberOfCommandsSent);
		return true;
	}

    //Synchronized warmstart allowed
    //We will wait 5 minutes since the last requested warmstart
    public synchronized boolean isWarmStartAllowed(long newWarmstartTime)
    {
        // Measured from the last reserved time, which responseHandler may have rolled back after a
        // failed warmstart. With a reserved time of 1,000,000 ms, 1,200,000 is refused (200,000 <
        // 300,000) and 1,300,000 is allowed.
        if(newWarmstartTime - currentRequestedWarmstartTime < FIVE_MINUTES)
        {  
            return false;
        }
        else
        {
            // Reserves the new time before any warmstart is sent, so a second caller within five
            // minutes is refused until a failure rolls it back.
            currentRequestedWarmstartTime = newWarmstartTime;
		}
		return true;
    }

    /**
     * IOCTL Warmstart CCW commands.
    **/    
    public byte[] getIoctlWarmstartCCW()
    {
        // Builds the warmstart command as a pabified byte array; both PA senders send it
        // synchronously when their wait limit runs out.
        int             srcIdx             = 1;
        int             pabiByteOffset     = 0;
        int             initialBufferSize  = 16;
        int             pabiCCWIOEBLK      = 0;
        
        int FSTBYTE = 11;  // first byte 

        // pabiCCW[] = 2(FSTBYTE + SCBYTE) + 1(CROFSET) + 1(FSTPIOEBYTE) + 1(IOEBLK Size) + 15(IOEBLK)   
        byte[] pabiCCW = new byte[20];
        // Only the first four bytes are set; the other sixteen stay zero.
        pabiCCW[0] = (byte)pabiCCW.length;   // SCByte, Size of CCW
        pabiCCW[1] = (byte)FSTBYTE;          // FSTByte, address of ESSNICmd
        pabiCCW[2] = (byte)0;                // offset to next CCW
        pabiCCW[3] = (byte)16;                // IOEBLK size + 1 (FSTPIOEBYTE)

        // to use pabibyte os modules
        NIPabsByteOS os = new NIPabsByteOS( 243, 
                                                       pabiByteOffset);

        // The 20-byte CCW and a 16-byte zero buffer are passed to the output stream created just
        // above, with source index 1 and zero for the offsets.
        os.addPabiArray( (byte[])pabiCCW, 
                         srcIdx, 
                         pabiCCW.length,
                         pabiByteOffset,
                         pabiCCWIOEBLK,
                         new byte[initialBufferSize]);

        // Wrap up
        os.closeOS();

        // return a pabified byte array
        return os.toByteArray();  
    }

    /**
     * Send request to CI connection synchronously.
     * The request passed in will be wrapped inside a CI buffer.
     * This is used for sending commands to:
     * 1) FB component
     *
     * @param command         FB command option
     * @param request         request that is already
     *                        in a format acceptable by the PA
    **/    
    public synchronized void sendSyncRequest(int command, NIFbIoctlLunHard request)
    {
        // request's byte array
        byte[] requestBytes = request.toByteArray();
        // Unlike the PA senders, this path does not use the outstanding-command counter and never
        // waits before sending.
        try
        {
            // Set component and command options
            opts.setOption(0, NICpssddInterface.COMPONENT_FB);
            // Here option 3 carries the caller's FB command; the PA and DA paths reset it to zero.
            opts.setOption(3, command);

            // Read back only to log the component and command actually set.
            int[] options = opts.getOptions();
            logger.debug_general("component: " + options[0] +
                                 ", command: " + options[3]);

            logger.debug_general("fbCommand: " + command);
            logger.debug_general("request: " + 
                                 NIByteArrayServices.getHexString( requestBytes ) );

            // receive single request.
            NICIBuffer buffer = new NICIBuffer();
            // Blocks until CI returns, then the filled buffer goes to handleFBResponse on this
            // thread.
            int tagID = niCISendSyncRequest( requestBytes, 
                                             opts, buffer);

            logger.debug_general("CPSSDD >>>> CI TagID: " + tagID); 

            // 
            // Handle the response.
            //
            handleFBResponse(buffer);
        } 
        catch (NICIConnectionException e) 
        {
            logger.throwable(e);

            // Fail the request.
            NIFbResponseData ord = new NIFbResponseData(requestBytes);
            // A connection failure stores the fixed error code 0x00ff, not the exception's type,
            // which is only logged.
            ord.setErrorCode( 0x00ff );
            // The key comes from the request object's tag, which should match the tag
            // handleFBResponse would read from the reply.
            Integer key = new Integer( request.essniTagID);

            logger.debug_general("CPSSDD >>>> CI connection exception."+
                                 "  Error code: " + e.getType() + 
                                 " Size of Request: " + requestBytes.length + 
                                 "TagID: " + key);
            // The table gets a record built from the request bytes, since no reply exists.
            this.ort.updateRequest(key, ord);
        } 
        catch (NICIOptionException e) 
        {
            logger.throwable(e);
            // This is bad error, should never happen.
        }
    }

    /**
     * Send request to CI connection synchronously.
     * The request passed in will be wrapped inside a CI buffer.
     * This is used for sending commands to:
     * 1) DA component
     *
     * @param daCommand   command to send to ekm
    **/    
    public synchronized void sendSyncRequest(NIEKMResponse daCommand)
    {
        // Serialized once, so the same bytes are sent and reused to build the failure record if
        // the connection fails.
        byte[] requestBytes = daCommand.toByteArray();
        try
        {
            // Set component and command options
            opts.setOption(0, NICpssddInterface.COMPONENT_DA);
            // DA requests send command option zero; as with FB, no counter or wait is involved.
            opts.setOption(3, 0);

            int[] options = opts.getOptions();
            logger.debug_general("component: " + options[0] +
                                 ", command: " + options[3]);

            logger.debug_general("daCommand: " + daCommand);
            logger.debug_general("request: " + 
                                 NIByteArrayServices.getHexString(requestBytes) );

            // receive single request.
            NICIBuffer buffer = new NICIBuffer();
            // Synchronous send; the filled buffer is handled at once by handleDAResponse.
            int tagID = niCISendSyncRequest( requestBytes, 
                                             opts, 
                                             buffer);

            logger.debug_general("CPSSDD >>>> CI TagID: " + tagID); 

            // Handle the response.
            handleDAResponse(buffer);
        } 
        catch (NICIConnectionException e) 
        {
            logger.throwable(e);

            // Fail the request.
            NIDaResponseData ord = new NIDaResponseData( requestBytes );
            // Same fixed error code as the FB path, stored under the command's own tag in place of
            // a reply.
            ord.setErrorCode( 0x00ff );
            Integer key = new Integer( daCommand.essniTag );
            logger.debug_general("CPSSDD >>>> CI connection exception."+
                                 "  Error code: " + e.getType() + 
                                 " Size of Request: " + requestBytes.length + 
                                 "TagID: " + key);

            // Update status in ORT to fail.
            this.ort.updateRequest(key, ord);
        } 
        catch (NICIOptionException e) 
        {
            // This is bad error, should never happen.
            logger.throwable(e);
        }
    }
}
