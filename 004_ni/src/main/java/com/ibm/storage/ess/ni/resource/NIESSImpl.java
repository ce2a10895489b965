/*
 * Holds the configuration and status of one storage system: its ID, user name and description,
 * network-access flags, requested and current state, model, memory sizes, encryption-group data
 * and tiering settings. The constructors chain from the short forms to the full one, filling in 0,
 * null or false for whatever is not given. Each setter except setID passes its own name to
 * addChangedMethod before storing the value. toString dumps every field as one line of text.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

public class NIESSImpl extends NIResourceImpl implements NIESS{

	private static final long serialVersionUID = 1;
	//add any new fields to the toString function
	protected NIESSID id;
	protected String userName;
	protected String userDescription;
	protected boolean limitEssNetCS;
	protected boolean essNetCSEnabled;
	protected NIVolumeGroupID allowedEssNetCS;
	protected NIESSState requestedState;
	protected NIESSState state;
	protected String model;
	protected String iSeriesSN;
	protected int nvsMemory;
	protected int cacheMemory;
	protected int processorMemory;
	private int numEncryptionGroupsSupported;
	/**
	 * One entry per encryption group. It holds the array exactly as passed in and may be null;
	 * nothing ties its length to numEncryptionGroupsSupported.
	 */
	private int[] encryptionGroupsStates;
	protected boolean isHostPrecheckEnabled;
	/**
	 * Kept as an int rather than a boolean; 0 is both the initializer and the value the shorter
	 * constructors pass.
	 */
	protected int isSmartTierMonitoringEnabled = 0;
	protected int isSmartTierEnabled = 0;

	public NIESSImpl(NIESSID id, String userName, String userDescription,
			boolean limitEssNetCS, boolean essNetCSEnabled,
			NIVolumeGroupID allowedEssNetCS, NIESSState requestedState,
			NIESSState state, String model) {

		// Delegates with nvsMemory, cacheMemory and processorMemory all set to 0.
		this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled,
				allowedEssNetCS, requestedState, state, model, 0, 0, 0);
	}

	public NIESSImpl(NIESSID id, String userName, String userDescription,
			boolean limitEssNetCS, boolean essNetCSEnabled,
			NIVolumeGroupID allowedEssNetCS, NIESSState requestedState,
			NIESSState state, String model, int nvsMemory, int cacheMemory,
			int processorMemory) {

		// Fills in the rest with 0 encryption groups, a null states array, host precheck off and
		// both tiering values 0.
		this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled,
				allowedEssNetCS, requestedState, state, model, nvsMemory,
				cacheMemory, processorMemory, 0, null, false, 0, 0);
	}

	/**
	 * isSmartTierEnabled comes before isSmartTierMonitoringEnabled here, the reverse of the field
	 * declarations, so callers must pass them in this order.
	 */
	public NIESSImpl(NIESSID id, String userName, String userDescription,
			boolean limitEssNetCS, boolean essNetCSEnabled,
			NIVolumeGroupID allowedEssNetCS, NIESSState requestedState,
			NIESSState state, String model, int nvsMemory, int cacheMemory,
			int processorMemory, int numEncryptionGroupsSupported,
			int[] encryptionGroupsStates, boolean isHostPrecheckEnabled,
			int isSmartTierEnabled, int isSmartTierMonitoringEnabled) {

		// iSeriesSN is not a parameter, so it stays null until setiSeriesSerialNumber is called.
		this.id = id;
		this.userName = userName;
		this.userDescription = userDescription;
		this.limitEssNetCS = limitEssNetCS;
		this.essNetCSEnabled = essNetCSEnabled;
		this.allowedEssNetCS = allowedEssNetCS;
		this.requestedState = requestedState;
		this.state = state;
		// model and the three memory sizes have no setters, so these constructors are the only way
		// to give them values.
		this.model = model;
		this.nvsMemory = nvsMemory;
		this.cacheMemory = cacheMemory;
		this.processorMemory = processorMemory;
		this.numEncryptionGroupsSupported = numEncryptionGroupsSupported;
		this.encryptionGroupsStates = encryptionGroupsStates;
		this.isHostPrecheckEnabled = isHostPrecheckEnabled;
		this.isSmartTierEnabled = isSmartTierEnabled;
		this.isSmartTierMonitoringEnabled = isSmartTierMonitoringEnabled;
	}

	/**
	 * Leaves every field at its Java default (null, false or 0); the two tiering values are 0
	 * through their initializers.
	 */
	public NIESSImpl() {
		// do nothing
	}

	/******************************************************** GETTERS ****/

	public NIResourceID getID() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public boolean isEssNetCSEnabled() {
		return essNetCSEnabled;
	}

	public boolean isLimitEssNetCS() {
		return limitEssNetCS;
	}

	public NIVolumeGroupID getAllowedEssNetCS() {
		return allowedEssNetCS;
	}

	public NIESSState getRequestedState() {
		return requestedState;
	}

	public NIESSState getState() {
		return state;
	}

	/******************************************************** SETTERS ****/

	public void setID(NIResourceID id) {
		// The cast throws ClassCastException for any other resource ID type, while null passes
		// through. Unlike the other setters, this one records no changed-method name.
		this.id = (NIESSID)id;
	}

	public void setUserName(String userName) {
		// The string matches this method's own name, and the same holds for each setter below, so
		// renaming a setter means changing its string too.
		this.addChangedMethod("setUserName");
		this.userName = userName;
	}

	public void setUserDescription(String userDescription) {
		this.addChangedMethod("setUserDescription");
		this.userDescription = userDescription;
	}

	public void setEssNetCSEnabled(boolean essNetCSEnabled) {
		this.addChangedMethod("setEssNetCSEnabled");
		this.essNetCSEnabled = essNetCSEnabled;
	}

	public void setLimitEssNetCS(boolean limitEssNetCS) {
		this.addChangedMethod("setLimitEssNetCS");
		this.limitEssNetCS = limitEssNetCS;
	}

	public void setAllowedEssNetCS(NIVolumeGroupID allowedEssNetCS) {
		this.addChangedMethod("setAllowedEssNetCS");
		this.allowedEssNetCS = allowedEssNetCS;
	}

	public void setRequestedState(NIESSState requestedState) {
		this.addChangedMethod("setRequestedState");
		this.requestedState = requestedState;
	}

	public void setState(NIESSState state) {
		this.addChangedMethod("setState");
		this.state = state;
	}

	public void setSmartTierEnabled(int isSmartTierEnabled) {
		this.addChangedMethod("setSmartTierEnabled");
		this.isSmartTierEnabled = isSmartTierEnabled;
	}

	public void setSmartTierMonitoringEnabled(int isSmartTierMonitoringEnabled) {
		this.addChangedMethod("setSmartTierMonitoringEnabled");
		this.isSmartTierMonitoringEnabled = isSmartTierMonitoringEnabled;
	}

	public String getModel() {
		return model;
	}

	public String getiSeriesSerialNumber() {
		return iSeriesSN;
	}

	public void setiSeriesSerialNumber(String iSeries) {
		this.addChangedMethod("setiSeriesSerialNumber");
		this.iSeriesSN = iSeries;
	}

	public int getNVSMemory() {
		return nvsMemory;
	}

	public int getCacheMemory() {
		return cacheMemory;
	}

	public int getProcessorMemory() {
		return processorMemory;
	}

	public int getNumberOfEncryptionGroupsSupported()
	{
	    return numEncryptionGroupsSupported;
	}

	public int[] getEncryptionGroupStates()
	{
	    // Returns the stored array itself, not a copy, so a caller's writes to it change this
	    // object; the result may be null.
	    return encryptionGroupsStates;
	}

	public boolean isHostPrecheckEnabled()
	{
	    return isHostPrecheckEnabled;
	}
	
	/**
	 * Despite the is- prefix, this returns the int value, which is 0 by default.
	 */
	public int isSmartTierEnabled() {
	    return isSmartTierEnabled;
	}

	public int isSmartTierMonitoringEnabled() {
	    return isSmartTierMonitoringEnabled;
	}
	
	public String toString() {
		StringBuffer b;
		b = new StringBuffer();
		b.append("NIESS: [");
		b.append("id = " + id + ", ");
		b.append("userName = " + userName + ", ");
		b.append("userDescription = " + userDescription + ", ");
		b.append("essNetCSEnabled = " + essNetCSEnabled + ", ");
		b.append("limitEssNetCS = " + limitEssNetCS + ", ");
		b.append("allowedEssNetCS = " + allowedEssNetCS + ", ");
		b.append("requestedState = " + requestedState + ", ");
		b.append("state = " + state + ", ");
		b.append("model = " + model + ", ");
		b.append("iSeriesSN = " + iSeriesSN + ", ");
		b.append("nvsMemory = " + nvsMemory + ", ");
		b.append("cacheMemory = " + cacheMemory + ", ");
		b.append("processorMemory = " + processorMemory + ", ");
		b.append("isHostPrecheckEnabled = " + isHostPrecheckEnabled + ", ");
		b.append("isSmartTierEnabled = " + isSmartTierEnabled + ", ");
		b.append("isSmartTierMonitoringEnabled = " + isSmartTierMonitoringEnabled + ", ");
		b.append("numEncryptionGroupsSupported = " + numEncryptionGroupsSupported + ", ");

		// Joins the states with ", " and leaves no trailing separator, so a null or empty array
		// prints as "{  }". For states {2, 0, 1} the tail reads "encryptionGroupsStates = { 2, 0,
		// 1 } ] ".
		StringBuffer encBuf = new StringBuffer();
		if (encryptionGroupsStates != null) {
			for (int i = 0; i < encryptionGroupsStates.length; i++) {
				encBuf.append(encryptionGroupsStates[i]);
				if (i != encryptionGroupsStates.length - 1) {
					encBuf.append(", ");
				}
			}
		}

		b.append("encryptionGroupsStates = { " + encBuf.toString() + " } ] ");
		return b.toString();
	}
}
