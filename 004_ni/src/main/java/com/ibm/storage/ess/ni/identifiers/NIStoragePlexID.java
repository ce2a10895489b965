/*
 * Identifies a storage plex by its name; toString returns the bare name, and order, equality and
 * hash depend on it alone, with null sorting first.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a storage plex: its name (case-sensitive).
 */
public class NIStoragePlexID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private String name;

    public NIStoragePlexID(String name) {
        this.name = name;
    }

    protected int compareValue(NIResourceID other) {
        return compare(name, ((NIStoragePlexID) other).name);
    }

    public int hashCode() {
        return hash(name);
    }

    public String toString() {
        return name;
    }
}
