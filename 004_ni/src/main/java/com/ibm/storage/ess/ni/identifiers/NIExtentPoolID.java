package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an extent pool: the storage image and the number within it (-1 when not assigned).
 */
public class NIExtentPoolID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * The pool number returned by getExtentPoolNumber is the number that takes part in equality.
     */
    public NIExtentPoolID(NIESSID ess, int number) {
        super(ess, number);
    }

    /**
     * Returns the extent pool number.
     */
    public int getExtentPoolNumber() {
        return getNumber();
    }
}
