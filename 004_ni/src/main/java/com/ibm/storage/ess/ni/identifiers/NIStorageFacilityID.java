package com.ibm.storage.ess.ni.identifiers;

import com.ibm.storage.ess.ni.util.NIMtmsParser;

/**
 * Identifier of a storage facility, made from its MTMS string (see {@link NIMtmsParser}) and its
 * worldwide node name. toString() gives the MTMS string back. Two identifiers are equal when their
 * MTMS strings are equal.
 */
public class NIStorageFacilityID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private String mtms;

    private String type;

    private long wwnn;

    /**
     * The node name is kept but takes no part in equality, hashing or order.
     */
    public NIStorageFacilityID(String mtms, long wwnn) {
        this.mtms = mtms;
        // Only the machine type is kept from parsing; the other MTMS parts are not stored.
        this.type = new NIMtmsParser(mtms).getType();
        this.wwnn = wwnn;
    }

    /**
     * Returns the machine type taken from the MTMS string, or null.
     */
    public String getType() {
        return type;
    }

    protected int compareValue(NIResourceID other) {
        return compare(mtms, ((NIStorageFacilityID) other).mtms);
    }

    public int hashCode() {
        return hash(mtms);
    }

    public String toString() {
        return mtms;
    }
}
