package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an ESCON port: the storage image and the number within it (-1 when not assigned).
 */
public class NIESCONPortID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * Equality and order come from the image and the number.
     */
    public NIESCONPortID(NIESSID ess, int number) {
        super(ess, number);
    }
}
