package com.ibm.storage.ess.ni.application;

import java.net.InetAddress;

/**
 * Where the NI server to connect to runs: the address of its management console.
 */
public class NIServicesInfo
{
    /**
     * Always holds exactly one address, which is why toString reads index 0.
     */
    private InetAddress[] addresses;

    public NIServicesInfo(InetAddress hmcAddress)
    {
        addresses = new InetAddress[] { hmcAddress };
    }

    /**
     * Returns a copy, so callers cannot change the stored addresses.
     */
    InetAddress[] getAddresses()
    {
        return (InetAddress[]) addresses.clone();
    }

    public String toString()
    {
        return "NIServicesInfo[" + addresses[0] + "]";
    }
}
