package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.io.Serializable;

/**
 * HARD data of one volume, as built by NIResourceFactory from the volume ID.
 */
public class NIVolumeHARDDataImpl implements NIVolumeHARDData, Serializable {

    private static final long serialVersionUID = 1L;

    protected NIVolumeID volumeID;

    /**
     * The volume ID is kept by reference and may be null; it is the only field.
     */
    public NIVolumeHARDDataImpl(NIVolumeID volumeID) {
        this.volumeID = volumeID;
    }

    public String toString() {
        return "NIVolumeHARDData: [volumeID = " + volumeID + "]";
    }
}
