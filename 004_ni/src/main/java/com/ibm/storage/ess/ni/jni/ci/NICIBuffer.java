package com.ibm.storage.ess.ni.jni.ci;

/**
 * Receives the answer of a CI request: the bytes the component sent back (the request buffer as
 * updated by the component) and the status of the request. The CI connection fills it in.
 */
public class NICIBuffer
{
    /**
     * Starts empty rather than null, so readers can take the length without a check.
     */
    private byte[] request = new byte[0];
    private NICIStatus requestStatus = new NICIStatus(NICIStatus.SUCCESS);

    public byte[] getRequest()
    {
        return request;
    }

    public NICIStatus getRequestStatus()
    {
        return requestStatus;
    }

    void setRequest(byte[] request)
    {
        // A null answer from the connection is stored as an empty array.
        this.request = (request == null) ? new byte[0] : request;
    }

    void setRequestStatus(NICIStatus requestStatus)
    {
        this.requestStatus = requestStatus;
    }
}
