package com.ibm.storage.ess.ni.messageRouter;

/**
 * A process channel: the input stream on which objects sent to the channel arrive and the output
 * stream with which the channel's owner sends.
 */
public class NIMessageRouterChannel
{
    /**
     * Buffer sizes passed to the channel's input and output streams.
     */
    private static final int INPUT_BUFFER_SIZE = 1024;
    private static final int OUTPUT_BUFFER_SIZE = 256;

    private int processChannelID;
    private NIMessageRouterInputStream inputStream;
    private NIMessageRouterOutputStream outputStream;

    NIMessageRouterChannel(int processChannelID)
    {
        this.processChannelID = processChannelID;
        inputStream = new NIMessageRouterInputStream(INPUT_BUFFER_SIZE);
        outputStream = new NIMessageRouterOutputStream(OUTPUT_BUFFER_SIZE, processChannelID);
    }

    public int getProcessChannelID()
    {
        return processChannelID;
    }

    public NIMessageRouterInputStream getNIMessageRouterInputStream()
    {
        return inputStream;
    }

    public NIMessageRouterOutputStream getNIMessageRouterOutputStream()
    {
        return outputStream;
    }

    void close()
    {
        // Only the input side is closed. Its reader gets what is left, and after that readObject
        // throws.
        inputStream.close();
    }

    public String toString()
    {
        return "NIMessageRouterChannel[" + processChannelID + "]";
    }
}
