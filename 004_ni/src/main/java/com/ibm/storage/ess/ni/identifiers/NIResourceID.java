package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * Base of all resource identifiers. An identifier is a value: two identifiers are equal when they
 * are of the same class and name the same resource. Identifiers of one class are ordered by their
 * value; identifiers of different classes are ordered by class name, so a list holding several
 * kinds can still be sorted and binary-searched. compareTo, equals and hashCode agree with each
 * other, as sorted lists, sorted maps and hash maps keyed by identifiers need.
 */
public abstract class NIResourceID implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    protected NIResourceID() {
    }

    /**
     * Returns the identifier of the storage image this resource belongs to, or null when the
     * resource does not belong to one image.
     */
    public NIESSID getESS() {
        return null;
    }

    /**
     * Compares the values of two identifiers of the same class.
     */
    protected abstract int compareValue(NIResourceID other);

    public abstract int hashCode();

    /**
     * Throws ClassCastException for an object that is not an identifier, and NullPointerException
     * for null.
     */
    public int compareTo(Object o) {
        NIResourceID other = (NIResourceID) o;
        // Different classes are ordered by fully qualified class name, which makes the order total
        // across kinds.
        if (other.getClass() != getClass()) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        // Both are of one class here, so the cast inside compareValue cannot fail.
        return compareValue(other);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Checks getClass rather than instanceof, so an identifier never equals one of another
        // class, even a subclass.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return compareValue((NIResourceID) o) == 0;
    }

    /**
     * Null-safe comparison helper for the subclasses; null sorts first.
     */
    static int compare(Comparable a, Object b) {
        if (a == null) {
            return (b == null) ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        // b must be of a type that a can compare with. Subclasses pass fields of one declared
        // type.
        return a.compareTo(b);
    }

    static int hash(Object o) {
        // Null hashes to 0, matching compare, which treats two nulls as equal.
        return (o == null) ? 0 : o.hashCode();
    }
}
