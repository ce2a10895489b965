/*
 * Pairs the customer key reference with an array of feature key descriptors. Unlike most results
 * here, the constructor takes success and code last.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;

/**
 * Result of a licensed feature keys query: the customer key reference and one descriptor per key.
 */
public class NIQueryLICFeatureKeysResultImpl extends NIResultImpl implements NIQueryLICFeatureKeysResult {

    private static final long serialVersionUID = 1L;

    private String keyReference;

    private NILICFeatureKeyDescriptor[] featureKeyDescriptors;

    /**
     * The descriptor array is kept by reference and may be null.
     */
    public NIQueryLICFeatureKeysResultImpl(String keyReference, NILICFeatureKeyDescriptor[] featureKeyDescriptors,
            boolean success, int code) {
        super(success, code);
        this.keyReference = keyReference;
        this.featureKeyDescriptors = featureKeyDescriptors;
    }

    /**
     * Only the descriptor count is printed, never the keys: three descriptors give "keys: 3", an
     * empty array gives "keys: 0", and a null array gives "keys: null".
     */
    public String toString() {
        return super.toString() + "; keyReference: " + keyReference + "; keys: "
                + ((featureKeyDescriptors == null) ? "null" : String.valueOf(featureKeyDescriptors.length));
    }
}
