package com.ibm.storage.ess.ni.command.extensions;

/**
 * Asks the server for its HMC number and storage plex, to check that two HMCs are peers.
 */
public class NIGetStoragePlexIDCommand extends NIConnectionCommand
{
    private static final long serialVersionUID = 1L;

    /**
     * Both keep these defaults until set, so 0 and null mean the server has not filled them in.
     */
    private int hmcNumber = 0;
    private String storagePlex = null;

    public int getHMCNumber()
    {
        return hmcNumber;
    }

    public void setHMCNumber(int hmcNumber)
    {
        this.hmcNumber = hmcNumber;
    }

    public String getStoragePlex()
    {
        return storagePlex;
    }

    public void setStoragePlex(String storagePlex)
    {
        this.storagePlex = storagePlex;
    }
}
