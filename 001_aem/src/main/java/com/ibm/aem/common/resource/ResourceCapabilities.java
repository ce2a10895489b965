package com.ibm.aem.common.resource;

import java.io.Serializable;

/**
 * What the energy-management server can do with a resource: how far the device is supported
 * and whether its power can be metered.
 */
public class ResourceCapabilities implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Support of a device: fully supported, supported after a firmware update, or not at all.
	 */
	public enum SupportLevel {
		SUPPORTED,
		NEEDS_UPDATE,
		NO_SUPPORT
	}

	private long moid;
	/**
	 * Null until set, which matches none of the three levels.
	 */
	private SupportLevel supportLevel = null;
	private boolean powerMeteringCapable = false;

	/**
	 * @param moid moid of the resource these capabilities belong to
	 */
	public ResourceCapabilities(long moid) {
		this.moid = moid;
	}

	public long getMoid() {
		return moid;
	}

	/**
	 * Package-private, so code outside this package cannot change the moid;
	 * EnergyManagedResource.setMoid keeps it in step.
	 */
	void setMoid(long moid) {
		this.moid = moid;
	}

	public SupportLevel getSupportLevel() {
		return supportLevel;
	}

	public void setSupportLevel(SupportLevel supportLevel) {
		this.supportLevel = supportLevel;
	}

	public boolean isPowerMeteringCapable() {
		return powerMeteringCapable;
	}

	public void setPowerMeteringCapable(boolean powerMeteringCapable) {
		this.powerMeteringCapable = powerMeteringCapable;
	}
}
