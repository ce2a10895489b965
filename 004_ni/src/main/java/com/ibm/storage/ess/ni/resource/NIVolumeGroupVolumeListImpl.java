package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.io.Serializable;

/**
 * Common part of the volume lists of a volume group: the volume IDs in the order given. The
 * subclass names the kind of list (SCSI map, SCSI mask, FICON/ESCON mask, generic mask), which
 * NIResourceFactory picks from the volume group type.
 */
public abstract class NIVolumeGroupVolumeListImpl implements NIVolumeGroupVolumeList, Serializable {

    private static final long serialVersionUID = 1L;

    protected NIVolumeID[] volumeIDs;

    /**
     * Creates an empty list.
     */
    protected NIVolumeGroupVolumeListImpl() {
        // An empty array rather than null, so toString prints "[]" for a list built empty.
        this.volumeIDs = new NIVolumeID[0];
    }

    /**
     * Creates a list of the given volumes; the array is kept by reference.
     */
    protected NIVolumeGroupVolumeListImpl(NIVolumeID[] volumeIDs) {
        // A null array is stored as it is. Later changes to the caller's array show in this list.
        this.volumeIDs = volumeIDs;
    }

    public String toString() {
        // Only the part after the last dot is kept. For example "com.x.NIVolumeGroupSCSIMaskImpl"
        // prints as "NIVolumeGroupSCSIMaskImpl: [".
        StringBuffer b = new StringBuffer(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + ": [");
        if (volumeIDs != null) {
            for (int i = 0; i < volumeIDs.length; i++) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append(volumeIDs[i]);
            }
        } else {
            // Gives "ClassName: [null]", which tells a null list apart from an empty "ClassName:
            // []".
            b.append("null");
        }
        b.append("]");
        return b.toString();
    }
}
