package com.ibm.storage.ess.ni.communication.extensions.reliable;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

import java.util.LinkedList;

/**
 * The command transmission blocks not in use.
 */
class NIFreeCTBList
{
    private final LinkedList free = new LinkedList();

    /**
     * @return a block tracking the command, or null if every block is in use
     */
    synchronized NICommandTransmissionBlock getCTB(NICommand command, int index, NIGroupCTB group)
    {
        // Returns null when the list is empty. Blocks are handed out in the order they were freed.
        if (free.isEmpty())
            return null;
        NICommandTransmissionBlock ctb = (NICommandTransmissionBlock) free.removeFirst();
        ctb.assign(command, index, group);
        return ctb;
    }

    synchronized void freeCTB(NICommandTransmissionBlock ctb)
    {
        // Release runs even for a block that is already listed. The contains check keeps a block
        // from being listed twice, which would hand it to two commands.
        ctb.release();
        if (!free.contains(ctb))
            free.add(ctb);
    }
}
