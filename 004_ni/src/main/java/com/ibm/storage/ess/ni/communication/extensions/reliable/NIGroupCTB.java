package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * A group of commands sent together. It collects their responses and wakes the sender, which
 * waits on this object, once every command is complete.
 */
class NIGroupCTB
{
    private NICommand[] commands;
    private NICommand[] responses;
    /**
     * Counts down from the number of commands, so a group of zero commands is complete at once.
     */
    private int outstanding;

    NIGroupCTB(NICommand[] commands)
    {
        this.commands = commands;
        this.responses = new NICommand[commands.length];
        this.outstanding = commands.length;
    }

    /**
     * Records the response (null if there is none) of the command at the given index.
     */
    synchronized void complete(int index, NICommand response)
    {
        // Each index is expected once. Every call decrements, whatever the index.
        responses[index] = response;
        outstanding--;
        // The sender waits on this group, and the last response wakes it.
        if (outstanding <= 0)
            notifyAll();
    }

    /**
     * @return true once every command of the group is complete
     */
    synchronized boolean getSuccess()
    {
        return outstanding <= 0;
    }

    /**
     * @return the responses by command index; null where a command got none
     */
    synchronized NICommand[] getResponses()
    {
        // A copy, so callers cannot change the stored array. The response objects themselves are
        // shared.
        return (NICommand[]) responses.clone();
    }

    public synchronized String toString()
    {
        StringBuffer buffer = new StringBuffer("NIGroupCTB[");
        for (int i = 0; i < commands.length; i++)
            buffer.append(i == 0 ? "" : ", ").append(commands[i].getID()).append(responses[i] == null ? "" : " done");
        return buffer.append("]").toString();
    }
}
