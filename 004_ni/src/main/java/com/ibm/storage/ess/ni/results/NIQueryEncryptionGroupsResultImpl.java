/*
 * Carries the answer to an encryption-group query. The group list, success flag and return code
 * are fixed by the constructor, while the counts and capability flags are filled in afterwards by
 * setters; any setter not yet called leaves the Java default (0 or false) for its getter to
 * return. Two answers are derived instead of stored: the disabled state is the negation of the
 * enabled flag, and the non-encrypting rank or pool state comes from the two without-group counts.
 * toString joins the superclass text with every list element and all stored and derived values.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;

import java.util.List;

public class NIQueryEncryptionGroupsResultImpl extends NIResultImpl implements NIQueryEncryptionGroupsResult {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the list exactly as the constructor received it. It may be null: toString tolerates
	 * that, and getEncryptionGroups passes it straight back.
	 */
	private List encryptionGroupList;

	private int numEncryptionGroupsSupported;
	
    /**
     * Together with the rank count below, this decides
     * isNonEncryptingRanksOrExtentPoolsConfigured. Both counts stay 0 until their setters run,
     * which makes that method report false.
     */
    private int numExtentPoolsConfiguredWithoutEncryptionGroup;

	private int numRanksConfiguredWithoutEncryptionGroup;

	private boolean isEncryptingDDMsInstalled;

	private boolean isEncryptionGroupsConfigured;

	/**
	 * There is no separate disabled field. isEncryptionGroupsDisabled returns the negation of this
	 * flag, so setEncryptionGroupsEnabled controls both answers at once.
	 */
	private boolean isEncryptionGroupsEnabled;

	private boolean isEncryptionGroupsInaccessible;

	private boolean isEncryptionIntermixAllowed;

	private boolean isEncryptionSupported;

	private boolean isHeterogeneousDDMsSupported;

	private boolean isNoRanksOrExtentPoolsConfigured;

	private boolean isNonEncryptingDDMsInstalled;

	/**
	 * Only the list and the outcome are set here. Every count and flag needs its own setter call
	 * after construction.
	 */
	public NIQueryEncryptionGroupsResultImpl(List encryptionGroupList, boolean successful, long code) {
		super(successful, code);

		this.encryptionGroupList = encryptionGroupList;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#getEncryptionGroups()
	 */
	public List getEncryptionGroups() {
		return encryptionGroupList;
	}

	public void setNumberOfEncryptionGroupsSupported(int numberOfEncryptionGroupsSupported) {
		this.numEncryptionGroupsSupported = numberOfEncryptionGroupsSupported;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#getNumberOfEncryptionGroupsSupported()
	 */
	public int getNumberOfEncryptionGroupsSupported() {
		return numEncryptionGroupsSupported;
	}

    /**
     * The value is stored with no range check. A negative count is kept as given and counts as
     * non-zero in isNonEncryptingRanksOrExtentPoolsConfigured.
     */
    public void setNumberOfExtentPoolsConfiguredWithoutEncryption(int extentPools){
    	this.numExtentPoolsConfiguredWithoutEncryptionGroup = extentPools;
    }

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#getNumberOfExtentPoolsConfiguredWithoutEncryption()
	 */
    public int getNumberOfExtentPoolsConfiguredWithoutEncryption(){
    	return this.numExtentPoolsConfiguredWithoutEncryptionGroup;
    }

	/**
	 * Same rule as the extent pool count: any value is stored as given. Any non-zero value,
	 * negative included, makes the derived non-encrypting check report true.
	 */
	public void setNumberOfRanksConfiguredWithoutEncryption(int ranksWithoutENcryptionGroup) {
		this.numRanksConfiguredWithoutEncryptionGroup = ranksWithoutENcryptionGroup;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#getNumberOfRanksConfiguredWithoutEncryption()
	 */
	public int getNumberOfRanksConfiguredWithoutEncryption() {
		return numRanksConfiguredWithoutEncryptionGroup;
	}

	public void setEncryptingDDMsInstalled(boolean isEncryptingDDMsInstalled) {
		this.isEncryptingDDMsInstalled = isEncryptingDDMsInstalled;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptingDDMsInstalled()
	 */
	public boolean isEncryptingDDMsInstalled() {
		return isEncryptingDDMsInstalled;
	}

	public void setNonEncryptingDDMsInstalled(boolean isNonEncryptingDDMsInstalled) {
		this.isNonEncryptingDDMsInstalled = isNonEncryptingDDMsInstalled;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isNonEncryptingDDMsInstalled()
	 */
	public boolean isNonEncryptingDDMsInstalled() {
		return isNonEncryptingDDMsInstalled;

	}

	public void setEncryptionGroupsConfigured(boolean isEncryptionGroupsConfigured) {
		this.isEncryptionGroupsConfigured = isEncryptionGroupsConfigured;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptionGroupsConfigured()
	 */
	public boolean isEncryptionGroupsConfigured() {
		return isEncryptionGroupsConfigured;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptionGroupsDisabled()
	 */
	public boolean isEncryptionGroupsDisabled() {
		// This is derived, not stored. If setEncryptionGroupsEnabled is never called the flag is
		// false, so this method reports true by default.
		return !isEncryptionGroupsEnabled;
	}

	public void setEncryptionGroupsEnabled(boolean isEncryptionGroupsEnabled) {
		this.isEncryptionGroupsEnabled = isEncryptionGroupsEnabled;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptionGroupsEnabled()
	 */
	public boolean isEncryptionGroupsEnabled() {
		return isEncryptionGroupsEnabled;
	}

	public void setEncryptionGroupsInaccessible(boolean isEncryptionGroupsInaccessible) {
		this.isEncryptionGroupsInaccessible = isEncryptionGroupsInaccessible;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptionGroupsInaccessible()
	 */
	public boolean isEncryptionGroupsInaccessible() {
		return isEncryptionGroupsInaccessible;
	}

	public void setEncryptionIntermixAllowed(boolean isEncryptionIntermixAllowed) {
		this.isEncryptionIntermixAllowed = isEncryptionIntermixAllowed;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptionIntermixAllowed()
	 */
	public boolean isEncryptionIntermixAllowed() {
		return isEncryptionIntermixAllowed;
	}

	public void setEncryptionSupported(boolean isEncryptionSupported) {
		this.isEncryptionSupported = isEncryptionSupported;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isEncryptionSupported()
	 */
	public boolean isEncryptionSupported() {
		return isEncryptionSupported;
	}

	public void setHeterogeneousDDMsSupported(boolean isHeterogeneousDDMsSupported) {
		this.isHeterogeneousDDMsSupported = isHeterogeneousDDMsSupported;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isHeterogeneousDDMsSupported()
	 */
	public boolean isHeterogeneousDDMsSupported() {
		return isHeterogeneousDDMsSupported;
	}

	public void setNoRanksOrExtentPoolsConfigured(boolean isNoRanksOrExtentPoolsConfigured) {
		this.isNoRanksOrExtentPoolsConfigured = isNoRanksOrExtentPoolsConfigured;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isNoRanksOrExtentPoolsConfigured()
	 */
	public boolean isNoRanksOrExtentPoolsConfigured() {
		return isNoRanksOrExtentPoolsConfigured;
	}

	/**
	 * @see com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult#isNonEncryptingRanksOrExtentPoolsConfigured()
	 */
	public boolean isNonEncryptingRanksOrExtentPoolsConfigured() {
		// Starts as true and is cleared only when both counts are exactly zero. For example, 0
		// pools and 2 ranks gives true, 0 and 0 gives false, and -1 pools with 0 ranks also gives
		// true.
		boolean isNonEncryptingRanksConfigured = true;
		if(this.numExtentPoolsConfiguredWithoutEncryptionGroup == 0 && this.numRanksConfiguredWithoutEncryptionGroup == 0) {
			isNonEncryptingRanksConfigured = false;
		}
		return isNonEncryptingRanksConfigured;
	}
	/**
	 * @see com.ibm.storage.ess.ni.results.NIResultImpl#toString()
	 */
	public String toString() {
		// Starts from the superclass text and appends this class's bracketed section after it.
		StringBuffer display = new StringBuffer(super.toString());
		display.append(" NIQueryEncryptionGroupsResultImpl [ ");
		// The null check sits in the loop condition, so a null list adds no entries instead of
		// throwing. Each element is followed by ", ", which also separates the last one from the
		// first labelled field.
		for (int i = 0; encryptionGroupList != null && i < encryptionGroupList.size(); i++) {
			display.append(encryptionGroupList.get(i) + ", ");
		}
		display.append("NumEncryptionGroupsSupported = " + numEncryptionGroupsSupported + ", ");
		display.append("IsEncryptingDDMsInstalled = " + isEncryptingDDMsInstalled + ", ");
		display.append("IsEncryptionGroupsConfigured = " + isEncryptionGroupsConfigured + ", ");
		display.append("IsEncryptionGroupsEnabled = " + isEncryptionGroupsEnabled + ", ");
		display.append("IsEncryptionGroupsInaccessible = " + isEncryptionGroupsInaccessible + ", ");
		display.append("IsEncryptionIntermixAllowed = " + isEncryptionIntermixAllowed + ", ");
		display.append("IsEncryptionSupported = " + isEncryptionSupported + ", ");
		display.append("IsHeterogeneousDDMsSupported = " + isHeterogeneousDDMsSupported + ", ");
		display.append("IsNoRanksOrExtentPoolsConfigured = " + isNoRanksOrExtentPoolsConfigured + ", ");
		display.append("IsNonEncryptingDDMsInstalled = " + isNonEncryptingDDMsInstalled + ", ");
		// Calls the derived method instead of reading a field, so the text shows the value
		// computed from the two counts at the moment of printing.
		display.append("IsNonEncryptingRanksOrExtentPoolsConfigured = " + isNonEncryptingRanksOrExtentPoolsConfigured() + ", ");
		display.append("NumExtentPoolsConfiguredWithoutEncryptionGroup = " + numExtentPoolsConfiguredWithoutEncryptionGroup + ", ");
		// The last entry closes the bracket opened after the superclass text.
		display.append("NumRanksConfiguredWithoutEncryptionGroup = " + numRanksConfiguredWithoutEncryptionGroup + "] ");
		return display.toString();
	}

}
