package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Calendar;

/**
 * Base of the I/O priority manager reports. Reports of the same resource gathered on both
 * servers are merged by NISledRunnerResultCoalescer: related reports are coalesced, the others
 * are ordered by resource ID and timestamp.
 */
public abstract class NISledRunnerResultImpl extends NIResultImpl implements NISledRunnerResult {

    /**
     * Explicit serial version; changing it makes instances serialized with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    public NISledRunnerResultImpl(boolean success, long code) {
        super(success, code);
    }

    /**
     * Retrieves the resource the report is about.
     */
    public abstract NIResourceID getResourceId();

    /**
     * Retrieves the start time of the report; may be null.
     */
    public abstract Calendar getTimestamp();

    /**
     * Tells whether the other report covers the same data as this one, so that both can be
     * coalesced. A report kind that can be coalesced overrides this; the base relates nothing.
     */
    public boolean isRelated(NISledRunnerResult otherResult) {
        return false;
    }

    /**
     * Merges a related report into a new one. The base has nothing to merge and returns this
     * report.
     */
    public NISledRunnerResult coalesce(NISledRunnerResult otherResult) {
        return this;
    }

    /**
     * Averages two values weighted by their counts, with integer division; when both counts are
     * zero, the plain average is used.
     */
    protected static int weightedAverage(int value, int count, int otherValue, int otherCount) {
        // Example: value 10 with count 3 and value 20 with count 1 give (30 + 20) / 4 = 12, the
        // fraction dropped. Counts 0 and 0 give (10 + 20) / 2 = 15. The products are computed in
        // int, so value times count must fit in an int.
        return (count + otherCount) == 0 ? (value + otherValue) / 2
                : (value * count + otherValue * otherCount) / (count + otherCount);
    }
}
