package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Generic mask list: the volume list for volume group types without a list of their own.
 */
public class NIVolumeGroupMaskImpl extends NIVolumeGroupVolumeListImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Starts with an empty volume list, not a null one.
     */
    public NIVolumeGroupMaskImpl() {
        super();
    }

    /**
     * The given array is kept as passed, without a copy.
     */
    public NIVolumeGroupMaskImpl(NIVolumeID[] volumeIDs) {
        super(volumeIDs);
    }
}
