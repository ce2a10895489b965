package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;

import java.io.Serializable;

/**
 * LSS information used when none can be queried: even LSSs belong to server 0 and odd ones to
 * server 1, and no LSS has volumes.
 */
public class NIDefaultLssInfo implements NILssInfo, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final int VOL_BITMAP_SIZE = 32;

    public boolean isOwnedBy(int serverNum, int lss)
    {
        return lss % 2 == serverNum;
    }

    public boolean areVolumesDefined(int lss)
    {
        return false;
    }

    public int getFirstVolNum(int lss)
    {
        return -1;
    }

    public int getLastVolNum(int lss)
    {
        return -1;
    }

    public byte[] getLssVolBitmap(int lss)
    {
        return new byte[VOL_BITMAP_SIZE];
    }

    public boolean equals(Object other)
    {
        return other instanceof NIDefaultLssInfo;
    }

    public int hashCode()
    {
        return NIDefaultLssInfo.class.hashCode();
    }
}
