package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMSocketManager;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMDataObject;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIEKMResult;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.results.NIEKMResultImpl;
import com.ibm.storage.ess.ni.services.NIEKMService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Agent handling the EKM requests received from DA.
 */
public class NIEKMServiceAgent implements NIEKMService
{
    /**
     * Key store backups are written under this directory only; getBackupFile rejects any name that
     * resolves outside it.
     */
    private static final String KEY_STORE_BACKUP_DIR = "/opt/essni/etc";

    /**
     * The logger for this class.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIEKMServiceAgent.class);

    // Number of paths per HMC.
    public static final int KM_MAX_HMC_PATHS = 2;
    /**
     * Sizes the EKM id array and the 16-byte address slots in the path list reply, so the reply
     * layout depends on this value.
     */
    public static final int KM_MAX_EKM_PATHS = 4; // we have 4 EKMs.

    /**
     * One-byte return codes placed in the result header by buildCommonResultBytes.
     */
    public static final byte DA_CI_CMD_RC_SUCCESSFUL = 0x0;
    /** Retry the command */
    public static final byte DA_CI_CMD_RC_RETRY = 0x1;
    /** Soft error on the command. Do not retry */
    public static final byte DA_CI_CMD_RC_SOFT_ERROR = 0x2;
    /** All paths to a given EKM are not working at this time */
    public static final byte DA_CI_CMD_RC_NO_PATHS_WORK = 0x3;
    /** Bad parms on the command */
    public static final byte DA_CI_CMD_RC_BAD_PARMS = 0x4;
    /** Sub order for the command is not known */
    public static final byte DA_CI_CMD_RC_UNKNOWN_ORDER = 0x5;
    /** Hard error on the command. Do not retry */
    public static final byte DA_CI_CMD_RC_HARD_ERROR = 0x6;
    /** Do not know what to return */
    public static final byte DA_CI_CMD_RC_UNKNOWN = 0x5;

    // suborder for EKM
    public static final int DA_EVT_SUB_CMD_EKM_OPEN = 0x1;
    /**
     * Suborder codes compared against NIEKMDataObject.subOrder in handleEKMRequest. Only the codes
     * with a case there get their own handling; every other code gets an unknown-order reply.
     */
    public static final int DA_EVT_SUB_CMD_EKM_CLOSE = 0x2;
    public static final int DA_EVT_SUB_CMD_SEND_MSG_TO_EKM = 0x3;
    public static final int DA_EVT_SUB_CMD_GET_EKM_PATH_LIST = 0x4;
    public static final int DA_EVT_SUB_CMD_BACKUP_KEY_STORE = 0x5;
    public static final int DA_EVT_SUB_CMD_PING_ESSNI = 0x6;
    public static final int DA_EVT_SUB_CMD_PING_HMC = 0x7;
    public static final int DA_EVT_SUB_CMD_NOTIFY_DA = 0x8;
    public static final int DA_EVT_SUB_CMD_EKM_NO_MATCH_SNMP_TRAP = 0x40;

    /**
     * Socket Manager
     */
    private NIEKMSocketManager socketManager = NIEKMSocketManager.getEKMSocketManager();

    /** Does the calls necessary for us */
    private NIDomainServiceAgent myDsa;

    /**
     * Constructor
     * 
     * @param dsa The domain service agent to help get data
     */
    public NIEKMServiceAgent(NIDomainServiceAgent dsa)
    {
        super();
        myDsa = dsa;
    }

    /**
     * Process the EKM request.
     * 
     * @param dataObject The request in object form
     * @return The result to be sent back to DA
     */
    @Override
    public NIEKMResult handleEKMRequest(NIEKMDataObject dataObject)
    {
        // The isAcceptable check runs before dispatch, so a request meant for another HMC never
        // opens, closes or uses a socket here.
        logger.debug_general("Process EKM request { " + dataObject + " }");
        NIEKMResult result;
        if(!isAcceptable(dataObject))
        {
            logger.error("Unacceptable EKM data object received, handling...");
            result = handleUnacceptableData(dataObject);
            return result;
        }

        // Each handler returns a reply of at least the 136-byte common header, whether it succeeds
        // or fails.
        switch(dataObject.subOrder)
        {
            case DA_EVT_SUB_CMD_EKM_OPEN:
                logger.debug_general("Open socket suborder command received from DA..");
                result = handleSocketOpen(dataObject);
                break;
            case DA_EVT_SUB_CMD_EKM_CLOSE:
                logger.debug_general("Close socket suborder command received from DA..");
                result = handleSocketClose(dataObject);
                break;
            case DA_EVT_SUB_CMD_SEND_MSG_TO_EKM:
                logger.debug_general("Send data to EKM suborder command received from DA..");
                result = handleSendData(dataObject);
                break;
            case DA_EVT_SUB_CMD_GET_EKM_PATH_LIST:
                logger.debug_general("Get EKM path list command received from DA..");
                result = handleGetEKMList(dataObject);
                break;
            case DA_EVT_SUB_CMD_BACKUP_KEY_STORE:
                logger.debug_general("Backup key store suborder command received from DA..");
                result = handleKeyStoreBackup(dataObject);
                break;
            case DA_EVT_SUB_CMD_PING_HMC:
                logger.debug_general("Ping HMC command received from DA..");
                result = handlePingHMC(dataObject);
                break;
            default:
                logger.debug_general("Unknown suborder command received from DA, sub order = "
                    + dataObject.subOrder);
                result = handleUnknownSuborder(dataObject);
                break;
        }

        return result;
    }

    /**
     * Build an error section for the result, to be sent back to DA.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return The result to be sent back to DA
     */
    private NIEKMResult handleUnknownSuborder(NIEKMDataObject dataObject)
    {

        // create data to send to HMC since length set to zero, no userData exists
        int resultByteSize = 136;
        // A header-only reply: 136 bytes, with no data after the header.
        ByteBuffer lengthAndData = ByteBuffer.allocate(resultByteSize);
        lengthAndData = buildCommonResultBytes(dataObject, lengthAndData, resultByteSize, DA_CI_CMD_RC_UNKNOWN_ORDER);
        logger.debug_general("EKM result got returned for handleUnknownSuborder");
        // The reply is marked unsuccessful, but the header still carries the unknown-order return
        // code.
        return new NIEKMResultImpl(lengthAndData.array(), false, 0L);
    }

    /**
     * Process the request to backup the key store.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return The result to be sent back to DA
     */
    private NIEKMResult handleKeyStoreBackup(NIEKMDataObject dataObject)
    {
        // Stays a soft error if an IOException escapes below, including one from the path check in
        // getBackupFile.
        int returnCode = DA_CI_CMD_RC_SOFT_ERROR;
        try
        {
            File keystoreFile = getBackupFile(dataObject.machine);
            // eData[0] is the file offset for this chunk and eData[1] is how many payload bytes to
            // write.
            long offset = dataObject.eData[0];
            int byteCount = dataObject.eData[1];

            // byteCount may not exceed the payload length, so the write never reads past
            // kmPayload. A negative offset or count gives a bad-parameters reply.
            if(offset >= 0 && byteCount >= 0 && byteCount <= dataObject.kmPayload.length)
            {
                RandomAccessFile raf = new RandomAccessFile(keystoreFile, "rw");
                // If the offset is past the end of the file, the gap is filled with zeros so the
                // chunk lands at the requested offset. For example, with a 100-byte file and
                // offset 150, 50 zero bytes are written and the pointer ends at 150.
                if(raf.length() < offset)
                {
                    int amountToGrow = (int) (offset - raf.length());
                    raf.seek(raf.length());
                    raf.write(new byte[amountToGrow]);
                }
                else
                {
                    raf.seek(offset);
                }
                // Writing over existing bytes replaces them in place, so chunks can arrive in any
                // order.
                raf.write(dataObject.kmPayload, 0, byteCount);
                raf.close();
                logger.debug_detailed("Key store backup is successful.");
                returnCode = DA_CI_CMD_RC_SUCCESSFUL;
            }
            else
            {
                logger.error("Unable to backup key store because of bad parameters");
                returnCode = DA_CI_CMD_RC_BAD_PARMS;
            }
        }
        catch (IOException io)
        {
            logger.error("Error occurs when backing up key store");
            logger.throwable(io);
        }

        // create data to send to HMC since length set to zero, no userData exists
        int resultByteSize = 136;
        ByteBuffer lengthAndData = ByteBuffer.allocate(resultByteSize);
        lengthAndData = buildCommonResultBytes(dataObject, lengthAndData, resultByteSize, (byte) returnCode);
        logger.debug_general("EKM result got returned for handleKeyStoreBackup");
        // The success flag follows the return code, unlike the socket handlers, which always
        // report true.
        return new NIEKMResultImpl(lengthAndData.array(), (returnCode == DA_CI_CMD_RC_SUCCESSFUL), 0L);
    }

    /**
     * Handles the request to ping this HMC.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return Whether the HMC is pinged successfully
     */
    private NIEKMResult handlePingHMC(NIEKMDataObject dataObject)
    {
        // create data to send to HMC since length set to zero, no userData exists
        int commandResultSizeBytes = 136;
        // The ping needs no work: reaching this handler means the HMC is up, so success is always
        // returned.
        ByteBuffer lengthAndData = ByteBuffer.allocate(commandResultSizeBytes);

        lengthAndData = buildCommonResultBytes(dataObject, lengthAndData, commandResultSizeBytes, DA_CI_CMD_RC_SUCCESSFUL);
        logger.debug_general("EKM result got returned for handlePingHMC");
        return new NIEKMResultImpl(lengthAndData.array(), true, 0L);
    }

    /**
     * Gets a an array of bytes which represents a list of online HMCs, online EKMs and ipValues of each EKM.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return result containing the EKMPathList buffer
     */
    private NIEKMResult handleGetEKMList(NIEKMDataObject dataObject)
    {
        // A failed server query is reported as a soft error in the header, yet the path list is
        // still sent with zero EKMs.
        int result = DA_CI_CMD_RC_SUCCESSFUL;

        NIConfigQueryResult ekmServersResult;
        List ekmServers = null;
        try
         {
            ekmServersResult = myDsa.getEkmServers();
        
            if(ekmServersResult.isSuccessful())
            {
                ekmServers = ekmServersResult.getResourceList();
            }
            else
            {
                logger.error("EKM result from RAS failed.");
                result = DA_CI_CMD_RC_SOFT_ERROR;
            }
         }
         catch(Exception e)
         {
            logger.throwable(e);
            result = DA_CI_CMD_RC_SOFT_ERROR;
         }
        // Loop through the ekm servers and pick out the ones that are online
        byte[] ekmNumbers = new byte[KM_MAX_EKM_PATHS];
        // 16 bytes per address slot
        byte[][] ipStringBytes = new byte[KM_MAX_EKM_PATHS][16];
        int activeCount = 0;

        // The null check covers both a failed query and an exception from it. In either case the
        // loop does nothing and activeCount stays 0.
        for(int x = 0; ekmServers != null && x < ekmServers.size(); x++)
        {
            NIEKMServer server = (NIEKMServer) ekmServers.get(x);
            // condition 2 means online
            if(server.getCondition() == 2)
            {
                // Online servers are packed from index 0, so the first activeCount entries are
                // filled and the rest stay 0.
                ekmNumbers[activeCount] = (byte) ((NIEKMServerID) server.getID()).getEKMNumber();
                try
                {
                    InetAddress addr = InetAddress.getByName(server.getIP());
                    // An IPv4 address fills the first 4 bytes of the 16-byte slot and an IPv6
                    // address fills all 16. Unused bytes stay zero.
                    System.arraycopy(addr.getAddress(), 0, ipStringBytes[activeCount], 0, addr.getAddress().length);
                }
                catch(Exception e)
                {
                    logger.warning("Unable to resolve IP for ekm number " + activeCount + " (" + server.getIP()
                        + "), leaving it all 0s");
                }
                // The count goes up even when resolution fails, so the EKM is still listed, with
                // an all-zero address.
                activeCount++;
            }
        }

        // there are two HMCs, HMC1 and HMC2
        byte[] hmcIds = new byte[2];
        NIRoutingTable routingTable = NIRoutingTable.getRoutingTable();
        int hmcCount = 0;
        // Checks HMC1 and HMC2 in that order, so the ids are packed as 1 then 2 when both are
        // present.
        for(int x = 1; x < 2 + 1; x++)
        {
            String hmcName = "HMC" + x;
            // If I am an HMC, add that to the list. If I am not an HMC, check regular list (routing table)
            if(NIMessageRouterMetaData.getEssServerName().equals(hmcName))
            {
                // The local HMC is counted as online without a routing table lookup.
                hmcIds[hmcCount++] = (byte) x;
            }
            else
            {
                NIRoutingTableEntry entry = routingTable.get(hmcName);
                if(entry != null && entry.isEssOnline())
                {
                    hmcIds[hmcCount++] = (byte) x;
                }
            }
        }
        // the byte size of KMEKMPathList
        int DA_CI_CMD_KMEKMPathList_BYTE_SIZE = 80;
        // Layout, 80 bytes in all: EKM count (4), HMC count (4), HMC ids (2), filler (2), EKM ids
        // (4), then four 16-byte addresses (64).
        ByteBuffer ekmDataBytes = ByteBuffer.allocate(DA_CI_CMD_KMEKMPathList_BYTE_SIZE);

        ekmDataBytes.putInt(activeCount); // EKM count
        ekmDataBytes.putInt(hmcCount); // HMC count
        ekmDataBytes.put(hmcIds); // HMC ids (some may be zero)
        ekmDataBytes.put(new byte[2]); // two filler bytes

        ekmDataBytes.put(ekmNumbers); // EKM ids (some may be zero)
        for(int k = 0; k < KM_MAX_EKM_PATHS; k++)
        {
            ekmDataBytes.put(ipStringBytes[k]);
        }

        // The full reply is the 136-byte header followed by the 80-byte path list, 216 bytes in
        // all.
        int kmekmPathList_size = 136
            + DA_CI_CMD_KMEKMPathList_BYTE_SIZE;
        ByteBuffer commandResultBytes = ByteBuffer.allocate(kmekmPathList_size);
        commandResultBytes = NIEKMServiceAgent.buildCommonResultBytes(dataObject, commandResultBytes, kmekmPathList_size, (byte) result);
        // After buildCommonResultBytes the buffer position is at 136, so the path list goes
        // directly after the header.
        commandResultBytes.put(ByteBuffer.wrap(ekmDataBytes.array()));
        logger.debug_general("EKM result got returned for handleGetEKMList");
        // The reply is always marked successful; failures show only in the header return code.
        return new NIEKMResultImpl(commandResultBytes.array(), true, 0L);
    }

    /**
     * Creates a new socket for communication with an EKM indicated from near parameters of the request. Next the result
     * is returned.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return the result of the socket comm.
     */
    private NIEKMResult handleSocketOpen(NIEKMDataObject dataObject)
    {
        int returnValue = DA_CI_CMD_RC_SUCCESSFUL;
        NIEKMServer ekmServer = null;
        // Get the IP address and port for the ekm of the request
        try
        {
            // Looks up only the EKM named by the request's ekmId.
            NIEKMServerID[] ids = new NIEKMServerID[1];
            ids[0] = new NIEKMServerID(dataObject.ekmId);
            NIConfigQueryResult ekmServerResult = myDsa.getEkmServers(ids);
            if(ekmServerResult.isSuccessful() && ekmServerResult.getResourceList() != null
                && ekmServerResult.getResourceList().size() > 0)
            {
                // Only the first matching server is used.
                ekmServer = (NIEKMServer) ekmServerResult.getResourceList().get(0);
            }
            else
            {
                returnValue = DA_CI_CMD_RC_SOFT_ERROR;
                logger.error("Failed to obtain an EKM from RAS for " + dataObject.ekmId);
            }
        }
        catch(Exception e)
        {
            returnValue = DA_CI_CMD_RC_SOFT_ERROR;
            logger.throwable(e);
        }
        // Open new socket with the given ekm
        if(returnValue == DA_CI_CMD_RC_SUCCESSFUL)
        {
            try
            {
                // Sockets are keyed by machine name followed by lpar. Close and send must build
                // the same key to reach this socket.
                socketManager.openNewSocket(new StringBuffer().append(dataObject.machine).append(dataObject.lpar)
                    .toString(), ekmServer.getIP(), ekmServer.getPort());
            }
            catch(Exception e)
            {
                logger.throwable(e);
                returnValue = DA_CI_CMD_RC_SOFT_ERROR;
            }
        }
        // build the result to return
        int resultByteSize = 136;
        ByteBuffer lengthAndData = ByteBuffer.allocate(resultByteSize);
        lengthAndData = buildCommonResultBytes(dataObject, lengthAndData, resultByteSize, (byte) returnValue);
        logger.debug_general("EKM result got returned for handleSocketOpen");
        return new NIEKMResultImpl(lengthAndData.array(), true, 0L);
    }

    /**
     * Closes the socket that matches the information from the Object and returns the result of the closure.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return Result of the socket closure
     */
    private NIEKMResult handleSocketClose(NIEKMDataObject dataObject)
    {
        // Close the socket for the machine and lpar of the request
        int resultValue = DA_CI_CMD_RC_SUCCESSFUL;
        try
        {
            // Uses the same machine+lpar key as handleSocketOpen.
            socketManager.close(new StringBuffer().append(dataObject.machine).append(dataObject.lpar).toString());
        }
        catch(IOException e)
        {
            logger.throwable(e);
            // A failed close is reported as retry rather than soft error.
            resultValue = DA_CI_CMD_RC_RETRY;
        }
        // build NIEKMDataObject object to return value
        int resultByteSize = 136;
        ByteBuffer lengthAndData = ByteBuffer.allocate(resultByteSize);
        lengthAndData = buildCommonResultBytes(dataObject, lengthAndData, resultByteSize, (byte) resultValue);
        logger.debug_general("EKM result got returned for handleSocketClose");
        return new NIEKMResultImpl(lengthAndData.array(), true, 0L);
    }

    /**
     * Takes the send dataObject, sends the message through a socket that matches the information from the Object, and
     * returns a based on the result, and the result of the send.
     * 
     * @param dataObject The request for suborder eventData fields input
     * @return The result header followed by the data received from the EKM
     */
    private NIEKMResult handleSendData(NIEKMDataObject dataObject)
    {
        int resultValue = DA_CI_CMD_RC_SUCCESSFUL;
        // Starts empty, so a failed send or receive adds no data after the header.
        ByteBuffer returnedData = ByteBuffer.wrap(new byte[0]);
        try
        {
            // A false return means no usable socket for this key; that case is reported as bad
            // parameters, not an I/O error.
            if(socketManager.sendMsg(new StringBuffer().append(dataObject.machine).append(dataObject.lpar).toString(), dataObject.kmPayload))
            {
                returnedData = ByteBuffer.wrap(socketManager.receiveMsg(new StringBuffer().append(dataObject.machine)
                    .append(dataObject.lpar).toString()));
            }
            else
            {
                logger.debug_general("Tried to send data but socket closed!!");
                resultValue = DA_CI_CMD_RC_BAD_PARMS;
            }
        }
        catch(IOException e)
        {
            resultValue = DA_CI_CMD_RC_SOFT_ERROR;
            logger.throwable(e);
        }
        // build NIEKMDataObject object to return value
        int resultByteSize = 136 + returnedData.capacity();
        ByteBuffer lengthAndData = ByteBuffer.allocate(resultByteSize);
        lengthAndData = buildCommonResultBytes(dataObject, lengthAndData, resultByteSize, (byte) resultValue);

        // Appends the EKM reply directly after the 136-byte header.
        lengthAndData.put(ByteBuffer.wrap(returnedData.array()));
        logger.debug_general("EKM result got returned for handleSendData");
        return new NIEKMResultImpl(lengthAndData.array(), true, 0L);
    }

    /**
     * Converts an EKM request to a set of bytes.
     * 
     * @param doFromHMC The request data for the bytes
     * @param buffer The buffer to use to make the bytes
     * @param bufferSize The total size of the result
     * @param returnCode The return code of the command
     * @return The byte array
     */
    public static ByteBuffer buildCommonResultBytes(NIEKMDataObject doFromHMC, ByteBuffer buffer, int bufferSize,
            byte returnCode)
    {
        // Writes exactly 136 bytes from the buffer's current position, so callers must allocate at
        // least 136. Any data goes after this.
        buffer.putInt(1); // This must always be set to 1
        buffer.putInt(136); // header size
        // Request fields are echoed back unchanged so the receiver can match the reply to its
        // request.
        buffer.putLong(doFromHMC.pTcb);
        buffer.put(doFromHMC.subOrder);
        buffer.put((byte) 0); // Reserve Byte
        buffer.put(doFromHMC.hmcId);
        buffer.put(doFromHMC.ekmId);
        // The total reply size, header included, as passed in by the caller.
        buffer.putInt(bufferSize);
        buffer.putInt(-1);
        buffer.putInt(doFromHMC.exchnageId);
        buffer.putShort(doFromHMC.uniqueId);
        buffer.putShort(doFromHMC.encryptGroup);
        buffer.put(doFromHMC.lpar);
        buffer.put((byte) 0); // Reserve Byte
        buffer.put((byte) 0); // Working count before delay and retry
        // The return code is at byte offset 39 of the header.
        buffer.put(returnCode);
        buffer.putShort(doFromHMC.lrc);
        buffer.putShort((short) 0); // Reserve Byte

        buffer.putInt(0); // total time to process cmd
        buffer.putInt(0); // time route for next hmc (not needed)
        buffer.putInt(0); // reason code

        // 80 zero bytes that pad the header out to 136 (56 + 80).
        for(int i = 0; i < 20; i++)
            buffer.putInt(0);

        return buffer;
    }

    /**
     * Converts to bytes for the initial notification to the EKM side.
     * 
     * @return The byte array
     */
    public static ByteBuffer buildInitNotificationResultBytes()
    {
        // Uses the same 136-byte header layout as buildCommonResultBytes, with every request field
        // zeroed and the suborder set to notify.
        int bufferSize = 136;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.putInt(1); // This must always be set to 1
        buffer.putInt(136);

        buffer.putLong(0);

        // SubOrder
        buffer.put((byte) DA_EVT_SUB_CMD_NOTIFY_DA);

        buffer.put((byte) 0); // Reserve Byte
        // hmc Id
        buffer.put((byte) 0);
        buffer.put((byte) 0); // ekm Id
        buffer.putInt(136);
        buffer.putInt(0);
        buffer.putInt(0); // sequence number
        buffer.putShort((short) 0); // unique number
        buffer.putShort((short) 0); // group number
        buffer.put((byte) 0); // LPAR value
        buffer.put((byte) 0); // Reserve Byte
        buffer.put((byte) 0);
        buffer.put((byte) 0); // return code
        buffer.putShort((short) 0);
        buffer.putShort((short) 0); // Reserve Byte

        buffer.putInt(0); // time
        buffer.putInt(0); // routing delta
        buffer.putInt(0); // reason code

        for(int i = 0; i < 20; i++)
            buffer.putInt(0);
        return buffer;
    }

    /**
     * Retrieve a file backup
     * 
     * @param essName The name of the ess associated with the backup
     * @return The backup file
     * @throws IOException if there is any issue getting the file
     */
    private File getBackupFile(String essName) throws IOException
    {
        // The name is joined to the directory unchecked here; the canonical-path check below
        // decides whether it is accepted.
        String file = KEY_STORE_BACKUP_DIR + "/" + essName;

        File keystoreFile = new File(file);
        String basePath = new File(KEY_STORE_BACKUP_DIR).getCanonicalPath();
        // Requires the resolved path to sit strictly inside the backup directory. For example,
        // "../x" or a path through a symlink out of the directory fails this check.
        if(!keystoreFile.getCanonicalPath().startsWith(basePath + File.separator))
        {
            throw new IOException("Invalid key store backup name: " + essName);
        }
        if(!keystoreFile.exists())
        {
            File parent = keystoreFile.getParentFile();
            if(!parent.exists())
            {
                if(!parent.mkdirs())
                {
                    throw new IOException("Unable to create parent directory: " + parent);
                }
            }
            // An existing file is kept, so later chunks write into the same file.
            keystoreFile.createNewFile();
        }

        try
        {
            // Restricts the file to its owner each time. A failure here is only logged and the
            // backup still goes ahead.
            Runtime.getRuntime().exec(new String[] {"chmod", "600", file});
        }
        catch (IOException e)
        {
            logger.error("IOException caught when trying to change permissions");
            logger.throwable(e);
        }

        return keystoreFile;
    }

    /*
     * Based upon the ESS of the request and the incomming suborders, determine whether or not this
     * is a notification to process....or ignore
     * 
     * @param doFromHMC The data object to process
     * @return Whether the data is acceptable
     */
    private boolean isAcceptable(NIEKMDataObject doFromHMC)
    {
        // Assumes the server name ends in a digit: '2' - 48 gives 2, for example for "HMC2". A
        // name ending in another character gives a number that no hmcId is expected to match.
        String myEss = NIMessageRouterMetaData.getEssServerName();
        // the last character is a digit; subtract '0' (48) to get its value.
        int machineFrom = myEss.charAt(myEss.length() - 1) - 48;

        // The Machine from received is the same ESS name attached to you, so OK
        if(doFromHMC.hmcId == machineFrom)
        {
            return true;
        }
        // else if the Machine from is unknown (0), likely a broadcast to all
        else if(doFromHMC.hmcId == 0)
        {
            // An hmcId of 0 is accepted only for the path list request. Every other suborder with
            // hmcId 0 is rejected.
            if(doFromHMC.subOrder == DA_EVT_SUB_CMD_GET_EKM_PATH_LIST)
            {
                // This code is to handle the call that is sent to all machines.
                return true;
            }
        }
        return false;
    }

    /*
     * Builds a soft error result for a request that this HMC does not process.
     * 
     * @param doFromHMC The data object that was rejected
     * @return The result to be sent back to DA
     */
    private NIEKMResult handleUnacceptableData(NIEKMDataObject doFromHMC)
    {
        // build NIEKMDataObject object to return value
        int bufferSize = 136;
        ByteBuffer commandResultBytes = ByteBuffer.allocate(bufferSize);
        commandResultBytes = NIEKMServiceAgent.buildCommonResultBytes(doFromHMC, commandResultBytes, bufferSize,
            DA_CI_CMD_RC_SOFT_ERROR);
        logger.debug_general("EKM result got returned for handleUnacceptableData");
        // The rejection is marked unsuccessful, with a soft error code in the header.
        return new NIEKMResultImpl(commandResultBytes.array(), false, 0L);
    }
}
