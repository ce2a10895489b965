package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FlashCopy service of a storage server node. The command has already been cut down to the
 * volumes of the LSSs this node owns; their relationships are read from the microcode with the PA
 * FlashCopy query ioctl (CCW command 0x31, the LSS in CCW byte 1), one request per LSS. The answer
 * of a request lists the relationships of the LSS, 4 bytes each: source LSS, source volume, target
 * LSS, target volume. A return code other than 0 (0x62 if the LSS is not owned by this node) fails
 * the query with that code.
 */
public class NIFlashCopyServiceAgent implements NIFlashCopyService
{
    /**
     * The class doc comment already says the answers come back chained to the first request, read
     * one after another with getNextResponse.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIFlashCopyServiceAgent.class);

    public static final int FLASHCOPY_IOCTL = 0xE6;
    public static final int FLASHCOPY_QUERY_COMMAND = 0x31;

    /**
     * Room for the relationships of one LSS: 1024 of them.
     */
    private static final int ANSWER_SIZE = 4 * 1024;

    private static final long ANSWER_WAIT_TIME = 60000;

    public NIConfigQueryResult getFlashCopies(NIVolumeID[] volumes) throws NIServerException
    {
        // The map is keyed by LSS number, so volumes of the same LSS share one request.
        // LinkedHashMap keeps the order in which the LSSs were first seen, and that order is the
        // request index passed to addPabiArray and the order the answers are read in.
        Map byLss = new LinkedHashMap();
        for (int i = 0; i < volumes.length; i++)
        {
            NILSSID lss = volumes[i].getLSS();
            Integer key = Integer.valueOf(lss.getLSSNumber());
            if (!byLss.containsKey(key))
                byLss.put(key, lss);
        }
        // With no volumes, no request is sent. The tags.get(0) below needs at least one request.
        if (byLss.isEmpty())
            return new NIConfigQueryResultImpl(new ArrayList(), true, 0);

        NIPabsByteOS os = new NIPabsByteOS(FLASHCOPY_IOCTL, 0);
        List tags = new ArrayList();
        List lsss = new ArrayList(byLss.values());
        for (int i = 0; i < lsss.size(); i++)
        {
            byte[] ccw = new byte[8];
            ccw[0] = (byte) FLASHCOPY_QUERY_COMMAND;
            ccw[1] = (byte) ((NILSSID) lsss.get(i)).getLSSNumber();
            // Each request gets a 4096-byte answer buffer. Only the tag of the first request is
            // waited for; the loop below reads the answers of all requests from that one response.
            tags.add(Integer.valueOf(os.addPabiArray(ccw, i, ccw.length, 0, 0, new byte[ANSWER_SIZE])));
        }
        NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();
        Integer first = (Integer) tags.get(0);
        // The tag is registered before sending because the table drops an answer for a tag that
        // nobody has registered.
        ort.addRequest(first);
        NICpssddInterface.getInstance().sendSyncRequest(os.toByteArray());
        Object answer;
        try
        {
            answer = ort.waitForRequest(first, ANSWER_WAIT_TIME);
        }
        catch (InterruptedException e)
        {
            throw new NIServerException(2, "FlashCopy query interrupted");
        }
        if (answer == null)
            throw new NITimeoutServerException(5, "No answer from the microcode to the FlashCopy query");
        // Besides response data, the table hands in an NIServerException when the answer could not
        // be read.
        if (!(answer instanceof NIResponseData))
            throw (NIServerException) answer;

        NIResponseData response = (NIResponseData) answer;
        if (response.getErrorCode() != 0)
            return new NIConfigQueryResultImpl(new ArrayList(), false, response.getErrorCode());
        List relationships = new ArrayList();
        for (int i = 0; i < lsss.size(); i++)
        {
            // If the response chain ends early, the LSSs read so far are still returned as a
            // successful result.
            if (i > 0 && !response.getNextResponse())
                break;
            // A failing LSS discards the relationships already collected from earlier LSSs.
            if (response.getPaIoctlReturnCode() != 0)
            {
                logger.error("FlashCopy query of " + lsss.get(i) + " failed with 0x"
                    + Integer.toHexString(response.getPaIoctlReturnCode()));
                return new NIConfigQueryResultImpl(new ArrayList(), false, response.getPaIoctlReturnCode());
            }
            ByteBuffer data = ByteBuffer.wrap(response.getBuffer());
            // Entries are 4 bytes each, and trailing bytes short of a full entry are ignored. For
            // example, bytes 10 05 11 07 give source LSS 0x10 volume 5 and target LSS 0x11 volume
            // 7. Both ends take the storage image of the queried LSS.
            while (data.remaining() >= 4)
            {
                NILSSID ess = (NILSSID) lsss.get(i);
                NIVolumeID source = new NIVolumeID(new NILSSID(ess.getESS(), data.get() & 0xff), data.get() & 0xff);
                NIVolumeID target = new NIVolumeID(new NILSSID(ess.getESS(), data.get() & 0xff), data.get() & 0xff);
                // A relationship is kept when either of its volumes was asked for.
                if (isAnswered(source, target, volumes))
                    relationships.add(new NIRelationshipImpl(new NIResourceIDPair(source, target), null));
            }
        }
        return new NIConfigQueryResultImpl(relationships, true, 0);
    }

    /**
     * @return whether the source or the target of the relationship was asked for
     */
    private static boolean isAnswered(NIVolumeID source, NIVolumeID target, NIVolumeID[] volumes)
    {
        // Every requested volume is compared with both ends, so the cost grows with relationships
        // times volumes.
        boolean sourceAsked = false;
        boolean targetAsked = false;
        for (int i = 0; i < volumes.length; i++)
        {
            sourceAsked |= volumes[i].equals(source);
            targetAsked |= volumes[i].equals(target);
        }
        return sourceAsked || targetAsked;
    }
}
