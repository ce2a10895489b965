/*
 * Reports the outcome of a write together with the index the data was saved under. toString adds
 * that index after the superclass's text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPersistentDataWriteResult;

/**
 * Result of saving persistent data under an index.
 */
public class NIPersistentDataWriteResultImpl extends NIResultImpl implements NIPersistentDataWriteResult {

    private static final long serialVersionUID = 1L;

    private String index;

    public NIPersistentDataWriteResultImpl(boolean success, long code, String index) {
        super(success, code);
        this.index = index;
    }

    /**
     * A null index prints as "index: null".
     */
    public String toString() {
        return super.toString() + "; index: " + index;
    }
}
