package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Result of a space-efficient volume query. The getters below are meaningful only when isValid()
 * is true.
 */
public class NIQuerySpaceEfficientVolumeResultImpl extends NIConfigResultImpl
        implements NIQuerySpaceEfficientVolumeResult  {

    private static final long serialVersionUID = 6796936430178381378L;
    private NIExtentPoolID extentPool;
    private NIVolumeID volume;
    private int spaceAllocFromRepository;
    private int repositorySize;
    private boolean isValid;
    private boolean spaceAllocNotAvailable;
    private int volType;
    private int volCap;
    
    public NIQuerySpaceEfficientVolumeResultImpl(
            NIResourceID resource, boolean successful, long code) {
        // Constructor used when only the status is known. IDs are null and sizes and capacity are
        // -1, so callers can tell them from a real 0. volType is set to 0 and both flags to false.
        this(resource, successful, code, null, null, -1, -1, 0, false, false, -1);
    }

    /**
     * Public constructor.  Initialize NIConfigResultImpl object with resource 
     * and return code and the given volume values.
     * 
     * @param resource	The <code>NIResourceID</code> of the resource created/found
     * @param successful True if successful, otherwise false.
     * @param code The return code from the operation.
     * @param extentPool, NIExtentPoolID this Space Efficient Volume belongs 
     * @param volume, NIVolumeID this SE Volume corresponds to
     * @param spaceAllocFromRepository, used space
     * @param volType, Volume Type
     * 
     */
    public NIQuerySpaceEfficientVolumeResultImpl(NIResourceID resource, 
                                        boolean successful, 
                                        long code,
                                        NIExtentPoolID extentPool,
                                        NIVolumeID volume,
                                        int spaceAllocFromRepository,
                                        int repositorySize,
                                        int volType,
                                        boolean isValid, 
                                        boolean spaceAllocNotAvailable,
                                        int volCap)
    {
        super(resource, successful, code);
        this.extentPool = extentPool;
        this.volume = volume;
        this.spaceAllocFromRepository = spaceAllocFromRepository;
        this.repositorySize = repositorySize;        
        this.volType = volType;
        this.isValid = isValid;
        this.spaceAllocNotAvailable = spaceAllocNotAvailable;
        this.volCap = volCap;
    }

	public boolean isValid() {
        return isValid;
    }
	
	public int getVolType() {
        return volType;
    }

    public boolean isSpaceAllocNotAvailable() {
        return spaceAllocNotAvailable;
    }

    /**
	 * @see com.ibm.storage.ess.ni.results.NIResultImpl#toString()
	 */
	public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        // The volume detail is printed only when the query succeeded. A failed result shows only
        // the base text. The volume ID is never printed, even on success.
        if (super.isSuccessful()) {
            sb.append("NIQuerySpaceEfficientVolumeResultImpl: [");
            sb.append("extentPoolID = ").append(this.extentPool).append(", ");
            sb.append("spaceAllocFromRepository = ").append(this.spaceAllocFromRepository).append(", ");
            sb.append("repositorySize = ").append(this.repositorySize).append(", ");
            sb.append("volType = ").append(this.volType).append(", ");
            sb.append("isValid = ").append(this.isValid).append(", ");
            sb.append("spaceAllocNotAvailable = ").append(this.spaceAllocNotAvailable).append(", ");
            sb.append("VolumeCapacity = ").append(this.volCap).append("]");
        }

        return sb.toString();
	}
	
	// NIQuerySpaceEfficientVolumeResult interface implementation
    /**
     * Returns the extentPoolID
     * The value returned is not valid if isValid() is false
     * @return extentPoolID, NIExtentPoolID this Space Efficient Volume belongs 
     */
    public NIExtentPoolID getExtentPoolID() {
        return extentPool;
    }

    /**
     * Returns the volume
     * The value returned is not valid if isValid() is false
     * @return volume, NIVolumeID this SE Volume corresponds to
     */
    public NIVolumeID getVolume() {
        return volume;
    }

    /**
     * Returns the spaceAllocFromRepository
     * The value returned is not valid if isValid() is false
     * @return spaceAllocFromRepository, used space
     */
    public int getSpaceAllocatedFromExtentPoolRepository() {
        return spaceAllocFromRepository;
    }

    /**
     * Returns the repositorySize
     * The value returned is not valid if isValid() is false
     * @return repositorySize, the total size of the repository
     */
    public int getExtentPoolRepositorySize() {
        return repositorySize;
    }
    
    /**
     * Returns the VolCap
     * The value returned is not valid if isValid() is false
     * @return volCap, the total size of the special volume
     */
    public int getVolumeCapacity() {
    	return this.volCap;
    }

}
