package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPersistentDataReadResult;

/**
 * Result of reading the persistent data saved under an index.
 */
public class NIPersistentDataReadResultImpl extends NIResultImpl implements NIPersistentDataReadResult {

    private static final long serialVersionUID = 1L;

    private String index;

    private boolean recoverable;

    private byte[] data;

    /**
     * @param index The index read.
     * @param recoverable True if the data is kept in the recoverable store.
     * @param data The data read; null for a failed read.
     */
    public NIPersistentDataReadResultImpl(boolean success, long code, String index, boolean recoverable, byte[] data) {
        super(success, code);
        this.index = index;
        this.recoverable = recoverable;
        // The array is kept by reference, without a copy.
        this.data = data;
    }

    /**
     * @return the data read, null for a failed read
     */
    public byte[] getData() {
        // Gives the internal array itself, so changes by the caller alter this result.
        return data;
    }

    /**
     * The data itself is left out; only its length is printed.
     */
    public String toString() {
        // For a 512-byte read this prints "data length: 512"; with no data it prints "null".
        return super.toString() + "; index: " + index + "; recoverable: " + recoverable + "; data length: "
                + ((data == null) ? "null" : String.valueOf(data.length));
    }
}
