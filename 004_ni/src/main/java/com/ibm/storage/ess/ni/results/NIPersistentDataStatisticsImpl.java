/*
 * Carries, for the unrecoverable and the recoverable parts of the store, the space available, the
 * space used and the index names. The constructor passes success and code to NIResultImpl and
 * stores the rest without range checks. No code here relates used space to available space, and
 * toString is the only reader of these fields.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPersistentDataStatistics;

import java.util.Arrays;

/**
 * Space and index statistics of the persistent data store, for its unrecoverable and recoverable
 * parts.
 */
public class NIPersistentDataStatisticsImpl extends NIResultImpl implements NIPersistentDataStatistics {

    private static final long serialVersionUID = 1L;

    private long unrecoverableSpaceAvailable;

    private long recoverableSpaceAvailable;

    private long unrecoverableSpaceUsed;

    private long recoverableSpaceUsed;

    /**
     * The array is kept by reference; a caller that changes it afterwards changes what toString
     * prints.
     */
    private String[] unrecoverableIndexes;

    private String[] recoverableIndexes;

    /**
     * Space figures are in bytes.
     */
    public NIPersistentDataStatisticsImpl(boolean success, long code, long unrecoverableSpaceAvailable,
            long recoverableSpaceAvailable, long unrecoverableSpaceUsed, long recoverableSpaceUsed,
            String[] unrecoverableIndexes, String[] recoverableIndexes) {
        super(success, code);
        this.unrecoverableSpaceAvailable = unrecoverableSpaceAvailable;
        this.recoverableSpaceAvailable = recoverableSpaceAvailable;
        this.unrecoverableSpaceUsed = unrecoverableSpaceUsed;
        this.recoverableSpaceUsed = recoverableSpaceUsed;
        this.unrecoverableIndexes = unrecoverableIndexes;
        this.recoverableIndexes = recoverableIndexes;
    }

    /**
     * Arrays.toString writes null arrays as "null" and others as "[a, b]"; the available and used
     * space of each part print side by side, followed by that part's index names.
     */
    public String toString() {
        return super.toString() + "; unrecoverable available: " + unrecoverableSpaceAvailable + ", used: "
                + unrecoverableSpaceUsed + ", indexes: " + Arrays.toString(unrecoverableIndexes)
                + "; recoverable available: " + recoverableSpaceAvailable + ", used: " + recoverableSpaceUsed
                + ", indexes: " + Arrays.toString(recoverableIndexes);
    }
}
