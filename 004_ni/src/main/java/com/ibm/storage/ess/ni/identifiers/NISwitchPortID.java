package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a switch port: the storage image and the number within it (-1 when not assigned).
 */
public class NISwitchPortID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * Equality and order come from the image and the number.
     */
    public NISwitchPortID(NIESSID ess, int number) {
        super(ess, number);
    }
}
