package com.ibm.storage.ess.ni.util;

/**
 * Bounded first-in first-out queue shared between threads. Readers block in {@link #dequeue()}
 * until an entry arrives. The backing array grows as entries are added, up to the maximum size,
 * and is halved again once the queue has drained below the reduction percentage of its capacity.
 */
public class NIQueue
{
    private static final int INITIAL_CAPACITY = 16;

    private final int maxSize;
    private final double reductionPercent;
    private Object[] items;
    private int head = 0;
    private int count = 0;

    /**
     * @param size the maximum number of entries the queue holds
     * @param reductionPercent fraction of the capacity below which the backing array is shrunk
     */
    public NIQueue(int size, double reductionPercent)
    {
        this.maxSize = size;
        this.reductionPercent = reductionPercent;
        // The capacity starts at no more than 16 and at least 1, so the modulo arithmetic never
        // divides by zero, even for size 0.
        items = new Object[Math.max(1, Math.min(size, INITIAL_CAPACITY))];
    }

    /**
     * Appends an entry and wakes a waiting reader.
     *
     * @exception IllegalArgumentException if the entry is null
     * @exception NIQueueFullException if the queue already holds its maximum number of entries
     */
    public synchronized void enqueue(Object entry) throws NIQueueFullException
    {
        if (entry == null)
            throw new IllegalArgumentException("A null entry cannot be queued");
        if (count >= maxSize)
            throw new NIQueueFullException("Queue is full, size = " + maxSize);
        // Doubles the capacity, capped at maxSize. With a maximum of 40 the capacity goes 16, then
        // 32, then 40.
        if (count == items.length)
            resize(Math.min(maxSize, items.length * 2));
        items[(head + count) % items.length] = entry;
        count++;
        notifyAll();
    }

    /**
     * Removes and returns the oldest entry, waiting for one if the queue is empty.
     */
    public synchronized Object dequeue() throws InterruptedException
    {
        // The loop re-checks after waking, because another reader may have taken the entry first.
        while (count == 0)
            wait();
        Object entry = items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        count--;
        // Shrinks only above 16. Take capacity 64 and a reductionPercent of 0.25: the array halves
        // to 32 once count drops below 16. The count <= length/2 test keeps every entry fitting
        // even when reductionPercent is above 0.5.
        if (items.length > INITIAL_CAPACITY && count < items.length * reductionPercent && count <= items.length / 2)
            resize(Math.max(INITIAL_CAPACITY, items.length / 2));
        return entry;
    }

    public synchronized boolean isEmpty()
    {
        return count == 0;
    }

    public synchronized int getSize()
    {
        return count;
    }

    /**
     * Drops every queued entry.
     */
    public synchronized void clear()
    {
        // Does not notify, so readers blocked in dequeue() stay blocked.
        items = new Object[Math.max(1, Math.min(maxSize, INITIAL_CAPACITY))];
        head = 0;
        count = 0;
    }

    private void resize(int capacity)
    {
        Object[] newItems = new Object[capacity];
        for (int i = 0; i < count; i++)
            newItems[i] = items[(head + i) % items.length];
        items = newItems;
        head = 0;
    }
}
