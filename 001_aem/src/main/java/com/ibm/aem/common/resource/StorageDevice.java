package com.ibm.aem.common.resource;

/**
 * A storage subsystem whose power and I/O data come through its management console (HMC)
 * gateway.
 */
public class StorageDevice extends EnergyManagedResource {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means none; setHmcOID also accepts null, so callers may need to check both.
	 */
	private Long hmcOID = Long.valueOf(-1);
	private long opsPerHr = 0;

	public StorageDevice() {
		super(ResourceType.STORAGE_DEVICE);
	}

	/**
	 * @return moid of the HMC gateway the device is reached through; -1 if none
	 */
	public Long getHmcOID() {
		return hmcOID;
	}

	public void setHmcOID(Long hmcOID) {
		this.hmcOID = hmcOID;
	}

	public long getOpsPerHr() {
		return opsPerHr;
	}

	public void setOpsPerHr(long opsPerHr) {
		this.opsPerHr = opsPerHr;
	}
}
