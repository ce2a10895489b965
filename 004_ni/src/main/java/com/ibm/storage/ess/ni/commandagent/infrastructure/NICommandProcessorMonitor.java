package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Thread group of the command processors of an agent; it counts the commands each processor
 * completed and how many processors are still running.
 */
public class NICommandProcessorMonitor extends ThreadGroup
{
    private static final Logger logger = NILoggerFactory.getLogger(NICommandProcessorMonitor.class);

    private long[] completed;
    private int running;

    public NICommandProcessorMonitor(String name, int processorCount)
    {
        super(name);
        completed = new long[processorCount];
        running = processorCount;
    }

    public synchronized void updateProcessorComplete(int number)
    {
        // number indexes the array, so it must be below the processor count given to the
        // constructor.
        completed[number]++;
    }

    public synchronized void processorEnded(int number)
    {
        // Starts at the processor count and drops once per call; it reaches 0 only if each
        // processor ends exactly once.
        running--;
        logger.debug_general(getName() + ": processor " + number + " ended after " + completed[number]
            + " commands, " + running + " still running");
    }
}
