/*
 * Holds one encryption group's data: its ID, state, primary and secondary key labels, an error
 * code with an NIEKMServer, counts of configured ranks and extent pools, three timestamps and a
 * drkState. Unlike the other resource classes here, its setters store values directly and never
 * call addChangedMethod. Custom readObject and writeObject keep drkState's default of 1 for
 * streams written without that field. They still let a real 0 make the round trip, by writing 0 as
 * a marker value.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class NIEncryptionGroupImpl extends NIResourceImpl implements NIEncryptionGroup {

    private static final long serialVersionUID = 1;
    private NIEncryptionGroupID egID;
    private int state;
    private String keyLabel;
    private String secondaryKeyLabel;
    private int errorCode;
    private NIEKMServer ekmServer;
    private int numRanksConfigured;
    private int numExtentPoolsConfigured;
    private Calendar gkTimestamp;
    private Calendar dkTimestamp;
    private Calendar drkTimestamp;

    /*
     * Marker written in place of a drkState of 0, so that a stream without the
     * drkState field (which reads back as 0) can be told apart from a real 0.
     */
    private static final int DRK_CONFIGURED_FOR_SERIALIZATION = -99;

    /**
     * Starts at 1, so both the short constructor and streams lacking the field give 1. Only the
     * full constructor or setDRKState can set another value.
     */
    private int drkState = 1;

    /**
     * Leaves state, errorCode and both counts at 0, ekmServer and all timestamps null, and
     * drkState at 1.
     */
    public NIEncryptionGroupImpl(NIEncryptionGroupID egID, String keyLabel, String secondaryKeyLabel) {
	this.egID = egID;
	this.keyLabel = keyLabel;
	this.secondaryKeyLabel = secondaryKeyLabel;
    }


    public NIEncryptionGroupImpl(NIEncryptionGroupID id, String keyLabel, String secondaryKeyLabel, int state, int errorCode,
        NIEKMServer ekmServer, int numRanksConfigured, int numExtentPoolsConfigured, Calendar gkTimestamp,
        Calendar dkTimestamp, Calendar drkTimestamp, int drkState)
    {
	// Chained first so the ID and labels are set as in the short form; every remaining field,
	// drkState included, is then overwritten.
	this(id, keyLabel, secondaryKeyLabel);

	this.state = state;
	this.errorCode = errorCode;
	this.ekmServer = ekmServer;
	this.numRanksConfigured = numRanksConfigured;
	this.numExtentPoolsConfigured = numExtentPoolsConfigured;
	this.gkTimestamp = gkTimestamp;
	this.dkTimestamp = dkTimestamp;
	this.drkTimestamp = drkTimestamp;
	this.drkState = drkState;
    }


    public void setState(final int state) {
	this.state = state;
    }

    public int getState() {
	return state;
    }

    public String getKeyLabel() {
	return keyLabel;
    }

    public void setKeyLabel(final String keyLabel) {
	this.keyLabel = keyLabel;
    }

    public String getSecondaryKeyLabel() {
	return secondaryKeyLabel;
    }

    public void setSecondaryKeyLabel(final String secondaryKeyLabel) {
	this.secondaryKeyLabel = secondaryKeyLabel;
    }

    public int getEncryptionGroupID() {
	// Unwraps the number from the ID object, so it throws NullPointerException when egID is null;
	// getID below returns the object itself.
	return this.egID.getID();
    }

    public void setErrorCode(final int errorCode) {
	this.errorCode = errorCode;
    }

    public int getErrorCode() {
	return errorCode;
    }

    public void setErrorEKM(final NIEKMServer ekmServer) {
	this.ekmServer = ekmServer;
    }

    public NIEKMServer getErrorEKM() {
	return ekmServer;
    }

    public void setNumberOfRanksConfigured(final int numRanksConfigured) {
	this.numRanksConfigured = numRanksConfigured;
    }

    public int getNumberOfRanksConfigured() {
	return numRanksConfigured;
    }

    public void setNumberOfExtentPoolsConfigured(final int numExtentPoolsConfigured) {
	this.numExtentPoolsConfigured = numExtentPoolsConfigured;
    }

    public int getNumberOfExtentPoolsConfigured() {
	return numExtentPoolsConfigured;
    }

    public void setGKTimestamp(final Calendar timestamp) {
	this.gkTimestamp = timestamp;
    }

    public Calendar getGKTimestamp() {
	return gkTimestamp;
    }

    public void setDKTimestamp(final Calendar timestamp) {
	this.dkTimestamp = timestamp;
    }

    public Calendar getDKTimestamp() {
	return dkTimestamp;
    }

    public void setDRKTimestamp(final Calendar timestamp) {
	this.drkTimestamp = timestamp;
    }

    public Calendar getDRKTimestamp() {
	return drkTimestamp;
    }

    public void setDRKState(final int newState) {
	this.drkState = newState;
    }

    public int getDRKState() {
	return drkState;
    }


    @Override
    public NIResourceID getID() {
	return egID;
    }

    @Override
    public String toString() {
	StringBuffer b = new StringBuffer("NIEncryptionGroupImpl [");
	b.append("ID = " + egID + ", ");
	b.append("State = " + state + ", ");
	b.append("KeyLabel = " + keyLabel + ", ");
	b.append("SecondaryKeyLabel = " + secondaryKeyLabel + ", ");
	b.append("ErrorCode = " + errorCode + ", ");
	b.append("EKMServer = " + ekmServer + ", ");
	b.append("NumRanksConfigured = " + numRanksConfigured + ", ");
	b.append("NumExtentPoolsConfigured = " + numExtentPoolsConfigured + ", ");
	// A null timestamp prints as "null"; any other prints through Date.toString, which uses the
	// JVM's default time zone.
	b.append("GKTimestamp = " + (gkTimestamp == null ? "null" : gkTimestamp.getTime().toString()) + ", ");
	b.append("DKTimestamp = " + (dkTimestamp == null ? "null" : dkTimestamp.getTime().toString()) + ", ");
	b.append("DRKTimestamp = " + (drkTimestamp == null ? "null" : drkTimestamp.getTime().toString()) + ", ");
	b.append("DRKState = " + drkState + "] ");
	return b.toString();
    }

    /**
     * A drkState of 0 after reading means the field was missing from the
     * stream, so it becomes 1; the serialization marker becomes 0 again.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
	// Fills every field from the stream first, so drkState now holds the written value, or 0 when
	// the stream had no such field.
	stream.defaultReadObject();

	// Field missing from the stream.
	if (this.drkState == 0) {
	    this.drkState = 1;
	} else if (this.drkState == DRK_CONFIGURED_FOR_SERIALIZATION) {
	    // A written 0 arrives as the marker -99 and turns back into 0 here, while a written 1
	    // arrives as 1 and is kept. A genuine state of -99 would therefore also come back as 0.
	    this.drkState = 0;
	}
    }


    /**
     * Writes a drkState of 0 as the serialization marker and restores it
     * afterwards.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
	if (drkState == 0) {
	    // Only 0 is swapped, because only 0 collides with the value an absent field reads as.
	    drkState = DRK_CONFIGURED_FOR_SERIALIZATION;
	}
	try {
	    stream.defaultWriteObject();
	} finally {
	    // Runs even when writing throws, so the live object does not keep the marker. Because it
	    // tests for the marker itself, a state that was already -99 also ends as 0.
	    if (drkState == DRK_CONFIGURED_FOR_SERIALIZATION) {
		drkState = 0;
	    }
	}
    }
}
