/*
 * Holds one volume group record: its ID, name, type and volume list, stored as the constructor
 * receives them. getID exposes the ID as a general resource ID. toString prints all four values,
 * with the volume list formatted by its own toString. The constructor does not check the list
 * against the type.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * Volume group resource: name, group type and the volume list that matches the type.
 */
public class NIVolumeGroupImpl extends NIResourceImpl implements NIVolumeGroup {

    private static final long serialVersionUID = 1L;

    protected NIVolumeGroupID id;
    protected String name;
    protected NIVolumeGroupType volumeGroupType;
    /**
     * Declared as the interface type, so any volume list implementation can be stored, a mask list
     * included.
     */
    protected NIVolumeGroupVolumeList volumeList;

    public NIVolumeGroupImpl(NIVolumeGroupID id,
                             String name,
                             NIVolumeGroupType volumeGroupType,
                             NIVolumeGroupVolumeList volumeList) {
        this.id = id;
        this.name = name;
        this.volumeGroupType = volumeGroupType;
        this.volumeList = volumeList;
    }

    /**
     * Returns the typed group ID as a general resource ID, or null if the constructor was given
     * null.
     */
    public NIResourceID getID() {
        return id;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("NIVolumeGroup: [");
        b.append("id = " + id + ", ");
        b.append("name = " + name + ", ");
        b.append("volumeGroupType = " + volumeGroupType + ", ");
        b.append("volumeList = " + volumeList + "]");
        return b.toString();
    }
}
