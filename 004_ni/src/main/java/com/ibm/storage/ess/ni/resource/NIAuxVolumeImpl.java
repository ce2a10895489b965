/*
 * Holds the attributes of one auxiliary volume as a serializable resource record: its id, name,
 * extent pool and virtual rank, allocation method and volume type, logical track threshold and
 * status, three capacity figures, data and config states, and an error code. The full constructor
 * fills every field except the error code, which starts at 0 and changes only through
 * setErrorCode. Only setLogicalTrackThreshold, setUserName and setCapacityRequested pass their
 * names to the inherited addChangedMethod; the other setters store values directly. toString
 * renders the fields in one bracketed line.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

public class NIAuxVolumeImpl
              extends NIResourceImpl
              implements NIAuxVolume {

    private static final long serialVersionUID = 1L;

    protected NIAuxVolumeID id;
    protected String userName;
    protected NIExtentPoolID extentPool;
    protected NIVirtualRankID virtualRank;
    protected int storageAllocationMethod;
    protected NIAuxVolumeType auxVolumeType;
    protected int logicalTrackThreshold;
    protected int logicalTrackStatus;
    protected long capacityUsable;
    protected long capacityAllocated;
    protected long capacityRequested;
    protected int dataState;
    protected int configState;
    protected long errorCode;


    /**
     * Stores each argument as given, with no validation or range checks, so the ids, the name and
     * auxVolumeType may all be null.
     */
    public NIAuxVolumeImpl(NIAuxVolumeID auxVolumeID,
                String userName,
                NIExtentPoolID extentPoolID,
                NIVirtualRankID virtualRankID,
                int storageAllocationMethod,
                NIAuxVolumeType auxVolumeType,
                int logicalTrackThreshold,
                int logicalTrackStatus,
                long capacityUsable,
                long capacityAllocated,
                long capacityRequested,
                int dataState,
                int configState) {
      this.id = auxVolumeID;
      this.userName = userName;
      this.extentPool = extentPoolID;
      this.virtualRank = virtualRankID;
      this.storageAllocationMethod = storageAllocationMethod;
      this.auxVolumeType = auxVolumeType;
      this.logicalTrackThreshold = logicalTrackThreshold;
      this.logicalTrackStatus = logicalTrackStatus;
      this.capacityUsable = capacityUsable;
      this.capacityAllocated = capacityAllocated;
      this.capacityRequested = capacityRequested;
      this.dataState = dataState;
      this.configState = configState;
    }

    /**
     * Leaves every reference field null and every number 0, so the getters return those defaults
     * until setters run.
     */
    public NIAuxVolumeImpl() {
      super();
    }

    public NIResourceID getID() {
      return id;
    }

    public String getUserName() {
      return userName;
    }

    public NIExtentPoolID getExtentPool() {
      return extentPool;
    }

    public int getStorageAllocMethod() {
      return storageAllocationMethod;
    }

    public NIAuxVolumeType getAuxVolumeType() {
      return auxVolumeType;
    }

    public long getCapacityUsable() {
      return capacityUsable;
    }

    public long getCapacityAllocated() {
      return capacityAllocated;
    }

    public long getCapacityRequested() {
      return capacityRequested;
    }

    public int getDataState() {
      return dataState;
    }

    public int getLogicalTrackThreshold() {
      return logicalTrackThreshold;
    }

    public void setLogicalTrackThreshold(int logicalTrackThreshold) {
      this.addChangedMethod("setLogicalTrackThreshold");
      this.logicalTrackThreshold = logicalTrackThreshold;
    }

    public int getLogicalTrackStatus() {
      return logicalTrackStatus;
    }

    public int getConfigState() {
      return configState;
    }

    public NIVirtualRankID getVirtualRank(){
      return virtualRank;
    }

    public void setUserName(String name){
    	this.addChangedMethod("setUserName");
      userName = name;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setID(com.ibm.storage.ess.ni.identifiers.NIResourceID)
     */
    public void setID(NIResourceID id) {
      // The cast throws ClassCastException for any NIResourceID that is not an NIAuxVolumeID; null
      // passes and clears the id.
      this.id = (NIAuxVolumeID)id;
      
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setCapacityUsable(long)
     */
    public void setCapacityUsable(long capacity) {
      this.capacityUsable = capacity;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setCapacityAllocated(long)
     */
    public void setCapacityAllocated(long capacity) {
      this.capacityAllocated = capacity;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setCapacityRequested(long)
     */
    public void setCapacityRequested(long capacity) {
      this.addChangedMethod("setCapacityRequested");
      this.capacityRequested = capacity;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setDataState(int)
     */
    public void setDataState(int state) {
      this.dataState = state;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setConfigState(int)
     */
    public void setConfigState(int state) {
      this.configState = state;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setVirtualRank(com.ibm.storage.ess.ni.identifiers.NIVirtualRankID)
     */
    public void setVirtualRank(NIVirtualRankID rankID) {
      virtualRank = rankID;
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#getErrorCode()
     */
    public int getErrorCode(){
      // Narrows the stored long to int by keeping its low 32 bits: 5 stays 5, 4294967301L (2^32 +
      // 5) also gives 5, and 4294967295L gives -1. toString prints the full long, so the two can
      // differ for values outside the int range.
      return ((int) errorCode);
    }

    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIAuxVolume#setErrorCode(long)
     */
    public void setErrorCode(long code){
      // Accepts the full long range; values past the int range are cut down only when read back
      // through getErrorCode.
      errorCode = code;
    }

    /**
     * The fields appear in a fixed order that differs from declaration order, with the volume type
     * before the allocation method and the requested capacity before the usable and allocated
     * capacities. The text ends with "] " including a trailing space.
     */
    public String toString() {
      StringBuffer storageSize = new StringBuffer("NIAuxVolume: [");

      storageSize.append("id = " + id + ", ");
      storageSize.append("userName = " + userName + ", ");
      storageSize.append("extentPool = " + extentPool + ", ");
      storageSize.append("virtualRank = " + virtualRank + ", ");
      storageSize.append("auxiliary volumeType = " + auxVolumeType + ", ");
      storageSize.append("storageAllocationMethod = " + storageAllocationMethod + ", ");
      storageSize.append("logicalTrackThreshold = " + logicalTrackThreshold + ", ");
      storageSize.append("logicalTrackStatus = " + logicalTrackStatus + ", ");
      storageSize.append("capacityRequested = " + capacityRequested + ", ");
      storageSize.append("capacityUsable = " + capacityUsable + ", ");
      storageSize.append("capacityAllocated = " + capacityAllocated + ", ");
      storageSize.append("dataState = " + dataState + ", ");
      storageSize.append("configState = " + configState + ", ");
      storageSize.append("errorCode = " + errorCode + "] ");

      return storageSize.toString();
    }

}
