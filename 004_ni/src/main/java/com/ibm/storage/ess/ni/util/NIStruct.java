package com.ibm.storage.ess.ni.util;

import java.nio.ByteBuffer;

/**
 * A fixed-layout structure exchanged with the storage facility microcode. A subclass writes its
 * fields into a buffer and reads them back in the same order.
 */
public abstract class NIStruct
{
    /**
     * @return the number of bytes the structure takes in a buffer
     */
    public abstract int getSize();

    public abstract void insertInto(ByteBuffer buffer);

    public abstract void fillFrom(ByteBuffer buffer);

    public byte[] toByteArray()
    {
        // The buffer is exactly getSize() bytes and big-endian by default. Writing more throws
        // BufferOverflowException, and writing less leaves trailing zero bytes.
        ByteBuffer buffer = ByteBuffer.allocate(getSize());
        insertInto(buffer);
        return buffer.array();
    }
}
