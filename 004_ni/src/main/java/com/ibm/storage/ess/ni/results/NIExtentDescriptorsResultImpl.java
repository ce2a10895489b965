/*
 * Carries the extent pool ID and the real and virtual extent descriptors from one query, alongside
 * the inherited success flag and return code. The values are set once in the constructor and then
 * only read through getters.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.io.Serializable;

public class NIExtentDescriptorsResultImpl extends NIResultImpl 
                                           implements NIExtentDescriptorsResult, Serializable {
    private static final long serialVersionUID = 1L;

    private NIExtentPoolID extentPool;
    private NIRealExtentDescriptor realExtentDescriptor;
    private NIVirtualExtentDescriptor virtualExtentDescriptor;

    /**
     * Any of the pool ID and the two descriptors may arrive as null; they are stored as given, and
     * toString prints them as null.
     */
    public NIExtentDescriptorsResultImpl(boolean successful, long code, NIExtentPoolID extentPool,
            NIRealExtentDescriptor realExtent, NIVirtualExtentDescriptor virtualExtent) {
        super(successful, code);
        this.extentPool = extentPool;
        this.realExtentDescriptor = realExtent;
        this.virtualExtentDescriptor = virtualExtent;
    }

    public NIExtentPoolID getExtentPoolID() {
        return this.extentPool;
    }

    public NIRealExtentDescriptor getRealExtentDescriptor() {
        return this.realExtentDescriptor;
    }

    public NIVirtualExtentDescriptor getVirtualExtentDescriptor() {
        return this.virtualExtentDescriptor;
    }

    /**
     * The descriptor fields are appended only for a successful result, so a failed one prints just
     * the inherited text. The bracketed block follows the inherited text directly, with no
     * separator between them.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        if (super.isSuccessful()) {
            buffer.append("NIExtentDescriptorsResultImpl: [");
            buffer.append("extentPool = ").append(this.extentPool).append(", ");
            buffer.append("realExtentDescriptor = ").append(this.realExtentDescriptor).append(", ");
            buffer.append("virtualExtentDescriptor = ").append(this.virtualExtentDescriptor).append(" ]");
        }
        return buffer.toString();
    }
}
