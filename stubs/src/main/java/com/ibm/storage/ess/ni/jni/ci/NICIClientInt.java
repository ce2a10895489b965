// Stand-in for the native part of the CI (component interface) library through which the NI agents
// of a storage server node reach the storage facility microcode: the natives niCIOpen,
// niCISendRequest and niCISendSyncRequest, and the callback of asynchronous answers. The microcode
// is played by standin.ci.CIStandInDevice.
package com.ibm.storage.ess.ni.jni.ci;

import standin.ci.CIStandInDevice;

public class NICIClientInt
{
    private CIStandInDevice device = null;
    private int lastTag = 0;

    protected NICIClientInt()
    {
    }

    /**
     * Opens the connection to the microcode of this node.
     */
    protected void niCIOpen() throws NICIException
    {
        try
        {
            device = CIStandInDevice.getDevice();
        }
        catch (RuntimeException e)
        {
            throw new NICIException("CI open failed: " + e.getMessage());
        }
    }

    /**
     * Sends a request and waits for its answer, which goes into the buffer.
     *
     * @return the CI tag of the request
     */
    protected int niCISendSyncRequest(byte[] request, NICIOptions options, NICIBuffer buffer)
        throws NICIConnectionException, NICIOptionException
    {
        int tag = nextTag();
        int[] o = options.getOptions();
        buffer.setRequest(open().handle(o[NICIOptions.COMPONENT], o[NICIOptions.COMMAND], request));
        buffer.setRequestStatus(new NICIStatus(NICIStatus.SUCCESS));
        return tag;
    }

    /**
     * Sends a request; its answer comes later through responseHandler, on another thread.
     *
     * @return the CI tag of the request
     */
    protected int niCISendRequest(final byte[] request, NICIOptions options)
        throws NICIConnectionException, NICIOptionException
    {
        final CIStandInDevice d = open();
        final int[] o = options.getOptions();
        d.checkComponent(o[NICIOptions.COMPONENT]);
        int tag = nextTag();
        Thread answer = new Thread("CI answer " + tag)
        {
            public void run()
            {
                NICIBuffer buffer = new NICIBuffer();
                try
                {
                    buffer.setRequest(d.handle(o[NICIOptions.COMPONENT], o[NICIOptions.COMMAND], request));
                }
                catch (NICIConnectionException e)
                {
                    buffer.setRequest(request);
                    buffer.setRequestStatus(new NICIStatus(e.getType()));
                }
                responseHandler(buffer);
            }
        };
        answer.setDaemon(true);
        answer.start();
        return tag;
    }

    /**
     * Called with the answer of each request sent by niCISendRequest.
     */
    public void responseHandler(NICIBuffer buffer)
    {
    }

    private synchronized int nextTag()
    {
        return ++lastTag;
    }

    private CIStandInDevice open() throws NICIConnectionException
    {
        if (device == null)
            throw new NICIConnectionException(NICIConnectionException.NOT_OPEN, "CI connection not open");
        return device;
    }
}
