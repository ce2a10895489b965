package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * Answer of an FB LUN HARD ioctl as it comes back from the CI connection.
 */
public class NIFbResponseData extends NIResponseData
{
    private NIFbIoctlLunHard fbilh;

    public NIFbResponseData(byte[] rawData)
    {
        super(rawData);
        // ByteBuffer.wrap does not accept null, so unlike the superclass a null buffer throws
        // here.
        fbilh = new NIFbIoctlLunHard(rawData);
    }

    public NIFbIoctlLunHard getFBILH()
    {
        return fbilh;
    }

    /**
     * These come from bytes 4 and 5 of the struct, not from a current request.
     */
    public byte getLss()
    {
        return fbilh.lss;
    }

    public byte getDevice()
    {
        return fbilh.device;
    }
}
