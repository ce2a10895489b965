package com.ibm.storage.ess.ni.util;

/**
 * Remembers when a timeout started and reports the time left. A timeout of 0 means "no timeout"
 * when zeroIsInfinite is set: the time left is then always 0, which Object.wait treats as
 * "wait forever". Otherwise an expired timeout reports -1.
 */
public class NITimeoutRecorder
{
    private final long timeout;
    private final boolean zeroIsInfinite;
    private final long deadline;

    public NITimeoutRecorder(long timeout, boolean zeroIsInfinite)
    {
        this.timeout = timeout;
        this.zeroIsInfinite = zeroIsInfinite;
        // The deadline is fixed here. With a timeout of 5000, asking after 3000 ms gives 2000.
        this.deadline = System.currentTimeMillis() + timeout;
    }

    public long getTimeout()
    {
        return timeout;
    }

    /**
     * @return the milliseconds left, 0 for an infinite timeout, or -1 once the timeout expired
     */
    public long getTimeLeft()
    {
        if (timeout == 0 && zeroIsInfinite)
            return 0;
        long left = deadline - System.currentTimeMillis();
        // A finite timeout never reports 0, so it cannot be mistaken for "wait forever". A timeout
        // of 0 without zeroIsInfinite reports -1 at once.
        return (left > 0) ? left : -1;
    }
}
