package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIInternalFastCCWAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Server end of the fast CCW stream of one client. Packets from the client (deliverData) go on to
 * the fast CCW server in the order they arrive, each sequence number once. Packets for the client
 * (write) get increasing sequence numbers and wait until the client reads them; a read that finds
 * none waits for the next. A packet read but not acknowledged within RESEND_TIME is handed out
 * again.
 */
public class NIFastCCWIOStreamServer
{
    private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamServer.class);

    /**
     * 30 s.
     */
    private static final long RESEND_TIME = 30000;

    private final NIInternalFastCCWAgent agent;
    private final NIClientConnectionToken token;
    private NIFastCCWServer server = null;
    private int streamNumber = -1;

    private long nextSequence = 0;
    private final List unread = new ArrayList();
    /**
     * Packets handed out but not yet acknowledged, oldest first, each with the time it was handed
     * out. Only the head is checked for resend.
     */
    private final List unacked = new ArrayList();
    private NIEscrow waitingRead = null;
    private boolean closed = false;

    /**
     * Highest sequence number seen from the client. It starts at -1 so that packet 0 counts as
     * new.
     */
    private long previousSequence = -1;
    /**
     * Numbers skipped below previousSequence. A late packet is accepted only while its number is
     * still here.
     */
    private final SortedSet missedSequences = new TreeSet();

    public NIFastCCWIOStreamServer(NIInternalFastCCWAgent agent, NIClientConnectionToken token)
    {
        this.agent = agent;
        this.token = token;
    }

    public NIClientConnectionToken getToken()
    {
        return token;
    }

    /**
     * Called by the fast CCW server when it accepts the stream.
     */
    public void setServer(NIFastCCWServer server, int streamNumber)
    {
        this.server = server;
        this.streamNumber = streamNumber;
    }

    public int getStreamNumber()
    {
        return streamNumber;
    }

    /**
     * The client asks for a packet; the escrow is paid with the next one.
     */
    public synchronized void readRequested(NIEscrow escrow)
    {
        if (closed)
        {
            escrow.pay(null);
            return;
        }
        // If no packet is ready or the escrow refuses it, the escrow waits here for the next
        // write. Only one read waits at a time; a new one takes the place of the previous.
        if (!hand(escrow))
            waitingRead = escrow;
    }

    /**
     * A packet from the client.
     */
    public void deliverData(NIFastCCWData data)
    {
        // Unboxing throws NullPointerException for a packet without a number, such as SUCCESS.
        long seq = data.getSequenceNumber().longValue();
        synchronized (this)
        {
            if (closed)
                return;
            // A number above the highest seen is new. A number at or below it passes only if it
            // was recorded as missed, so each number reaches the server at most once.
            if (seq > previousSequence)
            {
                // Example: the highest seen is 3 and packet 7 arrives, so 4, 5 and 6 are recorded
                // as missed and 7 becomes the highest.
                for (long s = previousSequence + 1; s < seq; s++)
                    missedSequences.add(Long.valueOf(s));
                previousSequence = seq;
            }
            else if (!missedSequences.remove(data.getSequenceNumber()))
            {
                logger.warning("packet " + seq + " of client " + token + " received again, skipped");
                return;
            }
        }
        // Called outside the lock, so the stream is not held while the server handles the data.
        // setServer must have run before the first packet, because server is null until then.
        server.dataReceived(this, data.getData());
    }

    /**
     * The client confirms the packet.
     */
    public synchronized void ack(Long sequence)
    {
        // Removes the entry with this number. An unknown or null number removes nothing.
        for (Iterator i = unacked.iterator(); i.hasNext();)
        {
            if (((Sent) i.next()).packet.getSequenceNumber().equals(sequence))
                i.remove();
        }
    }

    /**
     * Queues data for the client.
     */
    public synchronized void write(byte[] data)
    {
        if (closed)
            return;
        // Numbered under the lock, so the numbers follow the order of the write calls, starting at
        // 0.
        unread.add(new NIFastCCWDataImpl(data, Long.valueOf(nextSequence++)));
        if (waitingRead != null)
        {
            // If the escrow refuses, the packet stays unread. The waiting read is dropped either
            // way.
            hand(waitingRead);
            waitingRead = null;
        }
    }

    /**
     * The agent closes the stream (the client closed it).
     */
    public void closeFromAgent()
    {
        // Closes first, so a waiting read is paid null before the server hears of it. The server
        // is null if the stream was never accepted.
        close();
        if (server != null)
            server.streamClosed(this);
    }

    /**
     * Ends the stream; a waiting read gets no packet.
     */
    public synchronized void close()
    {
        // Queued and unacknowledged packets are kept but never handed out, since readRequested
        // pays null once the stream is closed.
        closed = true;
        if (waitingRead != null)
            waitingRead.pay(null);
        waitingRead = null;
    }

    /**
     * Pays the escrow with the packet to hand out next: an unacknowledged one due again, else the
     * oldest unread one.
     *
     * @return false if there was no packet or the escrow did not take it
     */
    private boolean hand(NIEscrow escrow)
    {
        long now = System.currentTimeMillis();
        // Only the oldest unacknowledged packet is checked. Example: one handed out at t=1000 ms
        // is due again from t=31001 ms.
        boolean resend = !unacked.isEmpty() && now - ((Sent) unacked.get(0)).time > RESEND_TIME;
        if (!resend && unread.isEmpty())
            return false;
        NIFastCCWData packet = resend ? ((Sent) unacked.get(0)).packet : (NIFastCCWData) unread.get(0);
        // Nothing is removed on refusal, so the same packet is offered to the next read.
        if (!escrow.pay(packet))
            return false;
        if (resend)
            unacked.remove(0);
        else
            unread.remove(0);
        // A resent packet goes to the back with a fresh time, so the next oldest one is checked
        // next.
        unacked.add(new Sent(packet, now));
        return true;
    }

    public String toString()
    {
        return "NIFastCCWIOStreamServer[" + token + ", stream " + streamNumber + "]";
    }

    private static class Sent
    {
        final NIFastCCWData packet;
        final long time;

        Sent(NIFastCCWData packet, long time)
        {
            this.packet = packet;
            this.time = time;
        }
    }
}
