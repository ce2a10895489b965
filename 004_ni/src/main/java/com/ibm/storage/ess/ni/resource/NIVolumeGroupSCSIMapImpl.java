package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * SCSI map list: the volume list of the SCSI map 256 volume group types. The position in the list
 * is the LUN, so it holds at most 256 volumes.
 */
public class NIVolumeGroupSCSIMapImpl extends NIVolumeGroupVolumeListImpl {

    private static final long serialVersionUID = 1L;

    /** Largest number of volumes of a map 256 list. */
    private static final int MAX_VOLUMES = 256;

    /**
     * An empty map list always passes the 256-volume limit.
     */
    public NIVolumeGroupSCSIMapImpl() {
        super();
    }

    /**
     * @throws NIParameterInvalidServerException if more than 256 volumes are given
     */
    public NIVolumeGroupSCSIMapImpl(NIVolumeID[] volumeIDs) throws NIParameterInvalidServerException {
        // Java requires the super call first, so the array is stored before the check. When the
        // check throws, the half-built object is never returned.
        super(volumeIDs);
        // A null array skips the check, and exactly 256 volumes are accepted.
        if (volumeIDs != null && volumeIDs.length > MAX_VOLUMES) {
            throw new NIParameterInvalidServerException(2, volumeIDs,
                "a SCSI map 256 volume list holds at most " + MAX_VOLUMES + " volumes, not " + volumeIDs.length);
        }
    }
}
