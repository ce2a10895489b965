/*
 * Identifies an encryption key manager server by its number, which alone drives ordering, equality
 * and hash.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an encryption key manager server: its number.
 */
public class NIEKMServerID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private int ekmNumber;

    public NIEKMServerID(int ekmNumber) {
        this.ekmNumber = ekmNumber;
    }

    public int getEKMNumber() {
        return ekmNumber;
    }

    protected int compareValue(NIResourceID other) {
        int o = ((NIEKMServerID) other).ekmNumber;
        // A three-way test rather than subtraction, which could overflow; for example 5 against 9
        // gives -1.
        return (ekmNumber < o) ? -1 : ((ekmNumber == o) ? 0 : 1);
    }

    public int hashCode() {
        return ekmNumber;
    }

    public String toString() {
        return "NIEKMServerID(" + ekmNumber + ")";
    }
}
