package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;

import java.io.Serializable;

/**
 * Describes one licensed feature key of a storage facility image.
 */
public class NILICFeatureKeyDescriptorImpl implements NILICFeatureKeyDescriptor, Serializable {

    private static final long serialVersionUID = 1L;

    private int featureType;

    private int storageType;

    /**
     * This only states a licensed amount when capacityKind is 3. It is in decimal terabytes, 1 TB
     * being 10^12 bytes.
     */
    private double capacityInTB;

    /**
     * Only 1, 2 and 3 are described. Other values are stored without a check.
     */
    private int capacityKind;

    private String key;

    /**
     * @param featureType The feature type of the key.
     * @param storageType The storage type the key applies to.
     * @param capacityInTB The licensed capacity in decimal terabytes.
     * @param capacityKind 1: storage type only, 2: all capacity, 3: the given capacity.
     * @param key The formatted key.
     */
    public NILICFeatureKeyDescriptorImpl(int featureType, int storageType, double capacityInTB, int capacityKind,
            String key) {
        this.featureType = featureType;
        this.storageType = storageType;
        this.capacityInTB = capacityInTB;
        this.capacityKind = capacityKind;
        this.key = key;
    }

    /**
     * The key itself is left out of the text form.
     */
    public String toString() {
        // The descriptor fields are printed, but the key is not.
        return "NILICFeatureKeyDescriptorImpl[featureType = " + featureType + ", storageType = " + storageType
                + ", capacityInTB = " + capacityInTB + ", capacityKind = " + capacityKind + "]";
    }
}
