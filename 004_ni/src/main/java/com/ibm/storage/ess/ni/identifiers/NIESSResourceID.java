package com.ibm.storage.ess.ni.identifiers;

/**
 * Common part of the identifiers of resources inside one storage image: the image identifier
 * and the resource number within the image (-1 when not yet assigned).
 */
abstract class NIESSResourceID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    private NIESSID ess;

    private int number;

    NIESSResourceID(NIESSID ess, int number) {
        this.ess = ess;
        this.number = number;
    }

    public NIESSID getESS() {
        return ess;
    }

    int getNumber() {
        return number;
    }

    protected int compareValue(NIResourceID other) {
        NIESSResourceID o = (NIESSResourceID) other;
        // Compares the image first, then the number, so identifiers group by image. A null image
        // sorts first.
        int result = compare(ess, o.ess);
        if (result == 0) {
            result = (number < o.number) ? -1 : ((number == o.number) ? 0 : 1);
        }
        return result;
    }

    public int hashCode() {
        // Uses the same fields as compareValue, which keeps hashCode consistent with equals.
        return hash(ess) * 31 + number;
    }

    public String toString() {
        return getClass().getSimpleName() + "(" + ess + ", " + number + ")";
    }
}
