package com.ibm.storage.ess.ni.util;

/**
 * Fixed-size ring of objects. Writers never wait: a write to a full buffer raises
 * NICircularBufferOverflowException and a write to a closed buffer raises IllegalStateException.
 * A closed buffer can still be drained. With blocking reads, read() waits while the buffer is
 * empty and open; otherwise, and once the buffer is closed and empty, read() returns null.
 */
public class NICircularObjectBuffer
{
    private final Object[] buffer;
    private final boolean blockingRead;
    /**
     * head is the slot of the oldest object. The count objects that follow it may wrap past the
     * end, and (head + count) % length is the next free slot.
     */
    private int head = 0;
    private int count = 0;
    private boolean closed = false;

    public NICircularObjectBuffer(int size, boolean blockingRead)
    {
        buffer = new Object[size];
        this.blockingRead = blockingRead;
    }

    public synchronized void write(Object object)
        throws InterruptedException, NICircularBufferOverflowException
    {
        if (closed)
            throw new IllegalStateException("The buffer is closed");
        // A buffer of size 0 rejects every write here, so the modulo below never divides by zero.
        if (count == buffer.length)
            throw new NICircularBufferOverflowException("Buffer full, size = " + buffer.length);
        buffer[(head + count) % buffer.length] = object;
        count++;
        // Wakes readers blocked in read().
        notifyAll();
    }

    public synchronized Object read() throws InterruptedException
    {
        // The loop re-checks after every wakeup. close() also notifies, so blocked readers return
        // null instead of waiting forever.
        while (blockingRead && count == 0 && !closed)
            wait();
        if (count == 0)
            return null;
        Object object = buffer[head];
        // Clears the slot so the buffer keeps no reference to an object once it has been read.
        buffer[head] = null;
        head = (head + 1) % buffer.length;
        count--;
        return object;
    }

    /**
     * @return the number of objects that can be read
     */
    public synchronized int readLimit()
    {
        return count;
    }

    /**
     * Refuses further writes; what is already buffered can still be read.
     */
    public synchronized void close()
    {
        closed = true;
        notifyAll();
    }

    /**
     * Accepts writes again after close().
     */
    public synchronized void open()
    {
        closed = false;
    }

    /**
     * Drops the buffered objects and opens the buffer again.
     */
    public synchronized void clear()
    {
        // Does not notify, so readers blocked on an empty open buffer keep waiting.
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = null;
        head = 0;
        count = 0;
        closed = false;
    }
}
