package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * FICON/ESCON mask list: the volume list of the FICON/ESCON volume group types.
 */
public class NIVolumeGroupEsconFiconMaskImpl extends NIVolumeGroupVolumeListImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Starts with an empty volume list, not a null one.
     */
    public NIVolumeGroupEsconFiconMaskImpl() {
        super();
    }

    /**
     * The given array is kept as passed, without a copy.
     */
    public NIVolumeGroupEsconFiconMaskImpl(NIVolumeID[] volumeIDs) {
        super(volumeIDs);
    }
}
