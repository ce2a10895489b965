package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a session: the storage image and the number within it (-1 when not assigned).
 */
public class NISessionID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * Equality and order come from the image and the number.
     */
    public NISessionID(NIESSID ess, int number) {
        super(ess, number);
    }
}
