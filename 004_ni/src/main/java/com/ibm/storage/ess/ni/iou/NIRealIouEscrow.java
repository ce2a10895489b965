package com.ibm.storage.ess.ni.iou;

/**
 * Escrow whose IOU is the value itself: issueIou waits for the payment up to a time limit. Once
 * the IOU is redeemed, with the value or without it after the limit, no payment is taken.
 */
class NIRealIouEscrow implements NIEscrow
{
    private final Class type;
    private final long waitTime;
    private Object value = null;
    private boolean paid = false;
    private boolean closed = false;

    NIRealIouEscrow(Class type, long waitTime)
    {
        this.type = type;
        this.waitTime = waitTime;
    }

    public synchronized Object issueIou()
    {
        // Waiting against a fixed deadline keeps wakeups from restarting the full wait time.
        long end = System.currentTimeMillis() + waitTime;
        long left = waitTime;
        // With a wait time of zero or less, the IOU returns at once, paid or not.
        while (!paid && left > 0)
        {
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait early, and the IOU gives whatever is held: null if
                // nothing was paid.
                break;
            }
            left = end - System.currentTimeMillis();
        }
        // From here on pay refuses every payment, so a late payer learns that its value was not
        // taken.
        closed = true;
        return value;
    }

    public synchronized boolean pay(Object value)
    {
        if (paid || closed)
            return false;
        // A null payment is allowed and counts as paid, so the IOU then yields null.
        if (value != null && !type.isInstance(value))
            throw new IllegalArgumentException(value + " is not a " + type.getName());
        this.value = value;
        paid = true;
        notifyAll();
        return true;
    }
}
