package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an encryption group: the storage image and the number within it (-1 when not assigned).
 */
public class NIEncryptionGroupID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * The group number returned by getID is the number that takes part in equality.
     */
    public NIEncryptionGroupID(NIESSID ess, int number) {
        super(ess, number);
    }

    /**
     * Returns the encryption group number.
     */
    public int getID() {
        return getNumber();
    }
}
