package com.ibm.storage.ess.ni.jni.ci;

/**
 * How the CI connection carried a request: code 0 means the request reached its component and
 * was answered; any other code is the CI reason code of the failure.
 */
public class NICIStatus
{
    public static final int SUCCESS = 0;

    private int code;

    public NICIStatus(int code)
    {
        this.code = code;
    }

    /**
     * Only code 0 is success. Every other code, negative ones included, is a failure.
     */
    public boolean isSuccessful()
    {
        return code == SUCCESS;
    }

    public int getCode()
    {
        return code;
    }

    public String toString()
    {
        return "NICIStatus[" + code + "]";
    }
}
