package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;

import java.util.Timer;

/**
 * Interrupts a thread that blocks for longer than it asked for. scheduleWakeup arms an interrupt
 * of the calling thread; cancelWakeup disarms it.
 */
public class NIWatchdogManager
{
    private static NIWatchdogManager watchdogManager = null;

    /**
     * A daemon timer does not keep the JVM alive. Its single thread runs all wakeups one after
     * another.
     */
    private final Timer timer = new Timer("NIWatchdogManager", true);

    private NIWatchdogManager()
    {
    }

    public static synchronized NIWatchdogManager getWatchdogManager()
    {
        if (watchdogManager == null)
            watchdogManager = new NIWatchdogManager();
        return watchdogManager;
    }

    /**
     * Interrupts the calling thread after the timeout, unless the wakeup is cancelled first.
     *
     * @param logger where the wakeup is reported
     * @param timeout milliseconds until the interrupt
     */
    public NIWakeupTask scheduleWakeup(Logger logger, long timeout)
    {
        // Captures the current thread, so this must be called from the thread that is to be woken.
        NIWakeupTask task = new NIWakeupTask(Thread.currentThread(), logger);
        // Timer.schedule rejects a negative delay, so the delay is clamped to 0 and fires at once.
        timer.schedule(task, Math.max(0L, timeout));
        return task;
    }

    public void cancelWakeup(NIWakeupTask task)
    {
        // Cancelling after the task has run does not undo the interrupt.
        task.cancel();
    }
}
