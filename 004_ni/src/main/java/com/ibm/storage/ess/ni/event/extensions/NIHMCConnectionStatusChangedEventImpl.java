package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.net.InetAddress;
import java.util.Date;

/**
 * Raised on the client when its connection to an HMC changes state.
 */
public class NIHMCConnectionStatusChangedEventImpl extends NIEventImpl
{
    private static final long serialVersionUID = 1L;

    private int hmcNumber;
    private int status;
    private InetAddress hmcAddress;

    /**
     * @param hmcNumber index of the HMC (0 or 1)
     * @param status 0 connected, 1 suspended, 2 disconnected
     * @param hmcAddress address of the HMC
     */
    public NIHMCConnectionStatusChangedEventImpl(int hmcNumber, int status, InetAddress hmcAddress)
    {
        this.hmcNumber = hmcNumber;
        this.status = status;
        this.hmcAddress = hmcAddress;
        // The date is the time this object is built; there is no raw record to take it from.
        this.date = new Date();
    }

    public String toString()
    {
        // The status stays the raw number (0, 1 or 2) in the text.
        return super.toString() + " HMC " + hmcNumber + " (" + hmcAddress + ") status " + status;
    }
}
