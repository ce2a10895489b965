package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * Tracks one command from sending until its response arrives: the command, its place in its
 * group and the facade that sent it (whose count of active commands it keeps).
 */
class NICommandTransmissionBlock
{
    static final int FREE = 0;
    static final int WAITING = 1;
    static final int COMPLETE = 2;

    /**
     * Used only in the status text.
     */
    private int slot;
    private int status = FREE;
    private NICommand command = null;
    private int index;
    private NIGroupCTB group = null;
    /**
     * Set apart from assign. Only a block given a facade changes that facade's count on release.
     */
    private NIReliableCommunicationsClientFacade rccf = null;

    NICommandTransmissionBlock(int slot)
    {
        this.slot = slot;
    }

    /**
     * Starts tracking the command at the given index of the group.
     */
    synchronized void assign(NICommand command, int index, NIGroupCTB group)
    {
        this.command = command;
        this.index = index;
        this.group = group;
        status = WAITING;
    }

    /**
     * Forgets the command; the facade's count of active commands goes down if it was waiting.
     */
    synchronized void release()
    {
        // Lock order is block then facade, the same as in setRCCF. Clearing rccf makes a second
        // release leave the count alone.
        if (rccf != null)
        {
            synchronized (rccf)
            {
                rccf.numActiveCommands--;
            }
        }
        rccf = null;
        command = null;
        group = null;
        status = FREE;
    }

    /**
     * Every call increments the count. Calling it twice without a release counts the command
     * twice.
     */
    synchronized void setRCCF(NIReliableCommunicationsClientFacade rccf)
    {
        this.rccf = rccf;
        synchronized (rccf)
        {
            rccf.numActiveCommands++;
        }
    }

    synchronized NICommand getCommand()
    {
        return command;
    }

    synchronized int getStatus()
    {
        return status;
    }

    /**
     * @return true once the command is complete
     */
    synchronized boolean getSuccess()
    {
        return status == COMPLETE;
    }

    /**
     * Completes the command with its response, or with none if the response is null. A response
     * for another command is ignored.
     */
    void processResponse(NICommand response)
    {
        NIGroupCTB completedGroup;
        int completedIndex;
        synchronized (this)
        {
            if (status != WAITING)
                return;
            if (response != null && !response.getID().equals(command.getID()))
                return;
            status = COMPLETE;
            completedGroup = group;
            completedIndex = index;
        }
        completedGroup.complete(completedIndex, response);
    }

    /**
     * The command is still set when WAITING or COMPLETE, because only release clears it.
     */
    synchronized String statusToString()
    {
        switch (status)
        {
        case FREE:
            return "FREE (slot " + slot + ")";
        case WAITING:
            return "WAITING (slot " + slot + ", " + command.getID() + ")";
        case COMPLETE:
            return "COMPLETE (slot " + slot + ", " + command.getID() + ")";
        default:
            return "UNKNOWN (slot " + slot + ")";
        }
    }
}
