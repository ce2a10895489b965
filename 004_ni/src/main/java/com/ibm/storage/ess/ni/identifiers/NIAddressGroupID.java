package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an address group: the storage image and the number within it (-1 when not assigned).
 */
public class NIAddressGroupID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * Equality and order come from the image and the number.
     */
    public NIAddressGroupID(NIESSID ess, int number) {
        super(ess, number);
    }
}
