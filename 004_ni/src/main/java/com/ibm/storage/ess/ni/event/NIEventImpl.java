package com.ibm.storage.ess.ni.event;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.communication.NICommunication;

import java.util.Date;
import java.util.Vector;

/**
 * Base of the events sent to clients. Each event has a sequence number as its ID, the date it
 * happened, and the listener interfaces it is delivered to.
 */
public abstract class NIEventImpl extends NICommunication implements NIEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all event classes, so IDs are unique across all kinds within one JVM, starting at
     * 0.
     */
    private static long nextSequenceNumber = 0;

    private Long id;
    private int processedTimes = 0;

    /**
     * When the event happened.
     */
    protected Date date;

    protected NIEventImpl()
    {
        id = Long.valueOf(nextSequenceNumber());
    }

    /**
     * Synchronized because events can be built on several threads. The post-increment returns the
     * old value, so the first event gets 0.
     */
    private static synchronized long nextSequenceNumber()
    {
        return nextSequenceNumber++;
    }

    public Long getID()
    {
        return id;
    }

    /**
     * @return how often the event has been processed by a server before
     */
    public int getProcessedTimes()
    {
        return processedTimes;
    }

    /**
     * @return the listener interfaces this event is delivered to; subclasses add their own
     */
    public Class[] getListenerTypes()
    {
        return new Class[0];
    }

    /**
     * Fills the event in from the raw record the storage facility sent. Events that are built
     * from such a record override it; the base takes nothing from it.
     */
    public void setData(byte[] data)
    {
    }

    /**
     * @return the SNMP traps (NISnmpTrap) the management console sends for this event, or null if
     *         none
     */
    public Vector getSnmpTraps()
    {
        return null;
    }

    public String toString()
    {
        // date stays null unless a subclass sets it, and then prints as "null".
        return getClass().getName() + "[" + id + ", " + date + "]";
    }
}
