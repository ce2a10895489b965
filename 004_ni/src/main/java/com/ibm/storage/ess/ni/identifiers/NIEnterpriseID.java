/*
 * Identifies an enterprise by its name; order, equality and hash all use that name, with a null
 * name sorting first and hashing to 0.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an enterprise: its name (case-sensitive).
 */
public class NIEnterpriseID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private String name;

    public NIEnterpriseID(String name) {
        this.name = name;
    }

    protected int compareValue(NIResourceID other) {
        return compare(name, ((NIEnterpriseID) other).name);
    }

    public int hashCode() {
        return hash(name);
    }

    public String toString() {
        return name;
    }
}
