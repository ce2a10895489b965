package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * SCSI mask list: the volume list of the SCSI mask and SCSI "All" volume group types.
 */
public class NIVolumeGroupSCSIMaskImpl extends NIVolumeGroupVolumeListImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Starts with an empty volume list, not a null one.
     */
    public NIVolumeGroupSCSIMaskImpl() {
        super();
    }

    /**
     * The given array is kept as passed, without a copy.
     */
    public NIVolumeGroupSCSIMaskImpl(NIVolumeID[] volumeIDs) {
        super(volumeIDs);
    }
}
