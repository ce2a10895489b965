/*
 * A timer task that logs a watchdog warning naming the captured thread and then interrupts it;
 * NIWatchdogManager schedules it for the calling thread and cancels it to disarm it.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;

import java.util.TimerTask;

/**
 * A scheduled interrupt of the thread that asked for it.
 */
public class NIWakeupTask extends TimerTask
{
    private final Thread thread;
    private final Logger logger;

    NIWakeupTask(Thread thread, Logger logger)
    {
        this.thread = thread;
        this.logger = logger;
    }

    public void run()
    {
        logger.warning("Watchdog timeout, waking up thread " + thread.getName());
        thread.interrupt();
    }
}
