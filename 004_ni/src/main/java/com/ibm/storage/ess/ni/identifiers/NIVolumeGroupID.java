package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a volume group: the storage image and the number within it (-1 when not assigned).
 */
public class NIVolumeGroupID extends NIESSResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * The group number returned by getID is the number that takes part in equality.
     */
    public NIVolumeGroupID(NIESSID ess, int number) {
        super(ess, number);
    }

    /**
     * Returns the volume group number.
     */
    public int getID() {
        return getNumber();
    }
}
