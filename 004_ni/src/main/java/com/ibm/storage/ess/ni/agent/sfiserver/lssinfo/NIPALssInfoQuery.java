package com.ibm.storage.ess.ni.agent.sfiserver.lssinfo;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Asks the PA of this node for the LSS information of the storage image: the LSS information
 * ioctl (CCW command 0x30). Its answer holds, for each of the 256 LSSs, the owning server (0xFF
 * for none) followed by the LSS's 32-byte volume bitmap.
 */
public class NIPALssInfoQuery
{
    private static final Logger logger = NILoggerFactory.getLogger(NIPALssInfoQuery.class);

    public static final int LSS_INFO_IOCTL = 0xE5;
    public static final int LSS_INFO_COMMAND = 0x30;
    public static final int LSS_COUNT = 256;
    public static final int BITMAP_SIZE = 32;

    private static final int NO_OWNER = 0xff;

    /**
     * Time to wait for the answer: 60 s.
     */
    private static final long ANSWER_WAIT_TIME = 60000;

    /**
     * @return the LSS information, or null if the PA did not give it
     */
    public NILssInfo getLssInfo()
    {
        NIPabsByteOS os = new NIPabsByteOS(LSS_INFO_IOCTL, 0);
        // 8-byte CCW; only the command byte is set.
        byte[] ccw = new byte[8];
        ccw[0] = (byte) LSS_INFO_COMMAND;
        // Room for 256 entries of 1 + 32 bytes, which is 8448 bytes.
        int tag = os.addPabiArray(ccw, 0, ccw.length, 0, 0, new byte[LSS_COUNT * (1 + BITMAP_SIZE)]);
        Integer key = Integer.valueOf(tag);
        NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();
        // The tag is registered before sending, so an answer that comes before the wait starts is
        // still found.
        ort.addRequest(key);
        NICpssddInterface.getInstance().sendSyncRequest(os.toByteArray());
        Object answer;
        try
        {
            answer = ort.waitForRequest(key, ANSWER_WAIT_TIME);
        }
        catch (InterruptedException e)
        {
            logger.warning("LSS information query interrupted");
            return null;
        }
        // Anything but a response, null included, counts as failure.
        if (!(answer instanceof NIResponseData))
        {
            logger.error("LSS information query failed: " + answer);
            return null;
        }
        NIResponseData response = (NIResponseData) answer;
        // Both the CI connection and the PA must report success.
        if (response.getErrorCode() != 0 || response.getPaIoctlReturnCode() != 0)
        {
            logger.error("LSS information query failed, CI error " + response.getErrorCode() + ", return code 0x"
                + Integer.toHexString(response.getPaIoctlReturnCode()));
            return null;
        }
        byte[] data = response.getBuffer();
        // getBuffer gives only the bytes the PA wrote, so a short answer is refused rather than
        // read as empty volumes.
        if (data.length < LSS_COUNT * (1 + BITMAP_SIZE))
        {
            logger.error("LSS information query answered " + data.length + " bytes only");
            return null;
        }
        int[] owners = new int[LSS_COUNT];
        byte[][] bitmaps = new byte[LSS_COUNT][];
        for (int lss = 0; lss < LSS_COUNT; lss++)
        {
            // Entries are 33 bytes: LSS 2 has its owner at 66 and its bitmap at 67 to 98.
            int offset = lss * (1 + BITMAP_SIZE);
            int owner = data[offset] & 0xff;
            // Owners are 0 to 254, or -1 for none.
            owners[lss] = (owner == NO_OWNER) ? -1 : owner;
            bitmaps[lss] = new byte[BITMAP_SIZE];
            System.arraycopy(data, offset + 1, bitmaps[lss], 0, BITMAP_SIZE);
        }
        return new NIPAIoctlLssInfo(owners, bitmaps);
    }
}
