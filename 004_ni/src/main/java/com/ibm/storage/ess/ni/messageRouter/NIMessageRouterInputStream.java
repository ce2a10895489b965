package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.util.NICircularBufferOverflowException;
import com.ibm.storage.ess.ni.util.NICircularObjectBuffer;


/**
 * Receiving side of a process channel: the router writes the objects addressed to the channel
 * here and the channel's owner reads them in arrival order.
 */
public class NIMessageRouterInputStream
{
    private NICircularObjectBuffer inputStream;

    NIMessageRouterInputStream(int buffSize)
    {
        inputStream = new NICircularObjectBuffer(buffSize, true);
    }

    /**
     * Lets the stream take objects again after its channel was closed.
     */
    public void open()
    {
        inputStream.open();
    }

    void close()
    {
        inputStream.close();
    }

    /**
     * Waits for the next object.
     *
     * @exception NIMessageRouterException if the channel is closed and nothing is left to read
     */
    public Object readObject() throws NIMessageRouterException, InterruptedException
    {
        Object object = inputStream.read();
        // A null read is reported as a closed channel, so a null written to the stream would look
        // like a close to the reader.
        if (object == null)
            throw new NIMessageRouterException(-3, "The message router channel is closed");
        return object;
    }

    public void writeObject(Object object) throws NICircularBufferOverflowException, InterruptedException
    {
        inputStream.write(object);
    }
}
