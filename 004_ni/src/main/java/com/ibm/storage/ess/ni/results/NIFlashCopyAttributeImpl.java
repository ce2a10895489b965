package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An implementation of the NIFlashCopyAttributes interface.
 */
public class NIFlashCopyAttributeImpl implements NIFlashCopyAttribute,
		Serializable {
	/**
	 * Serializable id
	 */
	private static final long serialVersionUID = 1L;

	private boolean persistent = false;

	private boolean changeRecordingEnabled = false;

	private boolean establishedWithBackground = false;

	private boolean backgroundCopyActive = false;

	private boolean writeInihibited = false;

	private boolean valid = true;

	/**
	 * The when created date.
	 */
	private Date whenCreated = null;

	/**
	 * The when synced date.
	 */
	private Date whenSynced = null;

	private boolean revertible = false;

	private boolean srcWriteInhibited = false;

	/**
	 * NOTE: This long represents an unsigned integer value.
	 */
	private long flcSequenceNumberLong = 0;

	/**
	 * NOTE: This integer is signed. However, its value should be unsigned.
	 */
	private int flcSequenceNumber = 0;

	private int numOutOfSyncTracks = 0;

	private boolean flashInitRelation = false;

	private boolean tgtSpaceEfficient = false;

	private boolean failTgtIfOutOfSpace = false;

	private boolean targetInFailedState = false;

	private boolean numTracksRemainNotAvailable = false;

	private boolean writeInhibitedRepositoryFull = false;

	private boolean source = false;

	private boolean target = false;

	private boolean fullVolumeRelation = false;

	private int preserveMirrorParameter = 0;

	/**
	 * The target type, 0 when it couldn't be determined.
	 */
	private int targetType = 0;

	/**
	 * The error code, or 0 if no error code is applicable.
	 */
	private long errorCode = 0;

	/**
	 * The time zone ID at the creation site. The actual TimeZone Object is not
	 * serializable
	 */
	private String timeZoneID;

	/**
	 * The when created calendar, only set while serializing
	 */
	private Calendar whenCreatedCalendar = null;

	/**
	 * The when synced calendar, only set while serializing
	 */
	private Calendar whenSyncedCalendar = null;

	/**
	 * Creates a NIFlashCopyAttributeImpl.
	 * 
	 * @param isSource
	 *            source volume or not
	 * @param isTarget
	 *            target volume or not
	 * @param isFullVol
	 *            full volume copy
	 * @param isPersistent
	 *            persistent attribute
	 * @param isChangeRecordingEnabled
	 *            change recording enabled
	 * @param isEstablishedWithBackGround
	 *            background copy
	 * @param isBackGroundCopyActive
	 *            background copy
	 * @param isTargetWriteInhibited
	 *            target protected
	 * @param whenCreated
	 *            the creation date
	 * @param whenSynced
	 *            the sync date
	 * @param isValid
	 *            attribute is valid
	 * @param isRevertible
	 *            the relation is revertible
	 * @param isSrcWriteProtected
	 *            the source volume is write protected
	 * @param noOfTracksOutOfSync
	 *            the number of tracks out of sync
	 * @param seqNumberLong
	 *            the flcSequence number
	 */
	public NIFlashCopyAttributeImpl(boolean isSource, boolean isTarget,
			boolean isFullVol, boolean isPersistent, boolean isChangeRecordingEnabled,
			boolean isEstablishedWithBackGround, boolean isBackGroundCopyActive,
			boolean isTargetWriteInhibited, Date whenCreated,
			Date whenSynced, boolean isValid, boolean isRevertible,
			boolean isSrcWriteProtected, int noOfTracksOutOfSync,
			long seqNumberLong, boolean flashInitRelation,
			boolean tgtSpaceEfficient, boolean failTgtIfOutOfSpace,
			boolean targetInFailedState, boolean numTracksRemainNotAvailable,
			boolean writeInhibitedRepositoryFull, int preserveMirrorParameter,
			int targetType) {
		this.source = isSource;
		this.target = isTarget;
		this.fullVolumeRelation = isFullVol;
		this.persistent = isPersistent;
		this.changeRecordingEnabled = isChangeRecordingEnabled;
		this.establishedWithBackground = isEstablishedWithBackGround;
		this.backgroundCopyActive = isBackGroundCopyActive;
		this.writeInihibited = isTargetWriteInhibited;
		this.valid = isValid;
		this.whenCreated = whenCreated;
		this.whenCreatedCalendar = null;
		this.whenSynced = whenSynced;
		this.whenSyncedCalendar = null;
		// The time zone is captured at construction so the calendars can be rebuilt in the
		// creating site's zone after transfer.
		this.timeZoneID = TimeZone.getDefault().getID();
		this.revertible = isRevertible;
		this.srcWriteInhibited = isSrcWriteProtected;
		this.flcSequenceNumberLong = seqNumberLong;
		this.flcSequenceNumber = (int) seqNumberLong;
		this.numOutOfSyncTracks = noOfTracksOutOfSync;
		this.flashInitRelation = flashInitRelation;
		this.tgtSpaceEfficient = tgtSpaceEfficient;
		this.failTgtIfOutOfSpace = failTgtIfOutOfSpace;
		this.targetInFailedState = targetInFailedState;
		this.numTracksRemainNotAvailable = numTracksRemainNotAvailable;
		this.writeInhibitedRepositoryFull = writeInhibitedRepositoryFull;
		this.preserveMirrorParameter = preserveMirrorParameter;
		this.targetType = targetType;

		// An invalid attribute gets error code 3865 so that isValid() reports it as invalid rather
		// than treating it as error-free.
		if (!isValid) {
			this.errorCode = 3865L;
		}
	}

	/**
	 * Creates a NIFlashCopyAttributeImpl.
	 * 
	 * @param errorCode
	 *            the error code applicable for this FlashCopyAttribute.
	 */
	public NIFlashCopyAttributeImpl(long errorCode) {
		// Only validity and the error code are set; dates, timeZoneID and the flags keep their
		// defaults, so the calendar accessors are not usable on this object.
		this.valid = false;
		this.errorCode = errorCode;
	}

	/**
	 * Copies relevant information fetched from a 2105. Must be called before
	 * the object is serialized for transfer to NI clients.
	 */
	public void updateFrom2105() {
		// Masks the signed int into an unsigned long, so -1 becomes 4294967295 instead of staying
		// negative.
		flcSequenceNumberLong = ((long) flcSequenceNumber & 0xffffffffL);
	}

	/**
	 * Is the flash copy relation persistent.
	 * 
	 * @return true if it is persistent.
	 */
	public boolean isPersistent() {
		return this.persistent;
	}

	/**
	 * Is change recording enabled.
	 * 
	 * @return true if change recording is enabled.
	 */
	public boolean isChangeRecordingEnabled() {
		return this.changeRecordingEnabled;
	}

	/**
	 * Was the flash copy relation created with the background copy option.
	 * 
	 * @return true if the flash copy relation was created with background copy.
	 */
	public boolean wasEstablishedWithBackGroundCopy() {
		return this.establishedWithBackground;
	}

	/**
	 * Is the background copy active.
	 * 
	 * @return true if the background copy is active.
	 */
	public boolean isBackGroundCopyActive() {
		return this.backgroundCopyActive;
	}

	/**
	 * Is the target write inhibited.
	 * 
	 * @return true if the target is write inhibited.
	 */
	public boolean isTargetWriteInhibited() {
		return this.writeInihibited;
	}

	/**
	 * Retrieves the creation date.
	 * 
	 * @return The creation date.
	 */
	public Date whenCreated() {
		return this.whenCreated;
	}

	/**
	 * Retrieves the resync date.
	 * 
	 * @return The resync date.
	 */
	public Date whenSynced() {
		return this.whenSynced;
	}

	/**
	 * Is this set of attributes valid? Attributes that are not valid but carry
	 * no error code are reported as valid.
	 * 
	 * @return true if the attributes are valid.
	 */
	public boolean isValid() {
		// Invalid with error code 0 is reported as valid; only a non-zero error code makes
		// isValid() return false.
		if (!valid && this.errorCode == 0) {
			return true;
		}
		return valid;
	}

	/**
	 * Is the flash copy relation a revertible relation.
	 * 
	 * @return true if this is a revertible flash copy relation.
	 */
	public boolean isRevertible() {
		return this.revertible;
	}

	/**
	 * Is the source write inhibited.
	 * 
	 * @return true if the source is write inhibited.
	 */
	public boolean isSrcWriteInhibited() {
		return this.srcWriteInhibited;
	}

	/**
	 * Get the sequence number (unsigned int) of the flashCopy queue to which
	 * this relationship belongs.
	 * 
	 * @return the sequence number or 0 if does not belong to a flashCopy set
	 */
	public long getFLCSequenceNumber() {
		return this.flcSequenceNumberLong;
	}

	/**
	 * Is this a flash copy source relation. Here it is taken as granted
	 * that the relationID the attributes have been created from is valid in
	 * some sense, i.e. refers to a correct flash copy relation ID.
	 * 
	 * @return true if the relationID that this attribute was created for was a
	 *         source.
	 */
	public boolean isSource() {
		return this.source;
	}

	/**
	 * Is this a flash copy target relation. Here it is taken as granted that
	 * the relationID the attributes have been created from is valid in some
	 * sense, i.e. refers to a correct flash copy relation ID.
	 * 
	 * @return true if the relationID that this attribute was created for was a
	 *         target.
	 */

	public boolean isTarget() {
		return this.target;
	}

	/**
	 * Is this a flash copy volume relation. Here it is taken as granted that
	 * the relationID the attributes have been created from is valid in some
	 * sense, i.e. refers to a correct flash copy relation ID.
	 * 
	 * @return true if the relationID that this attribute was created for was a
	 *         volume relation.
	 */
	public boolean isFullVolumeRelation() {
		return this.fullVolumeRelation;
	}

	/**
	 * To string used for debugging.
	 * 
	 * @return The string representation of this object.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(
				"NIFlashCopyAttributeImpl >>> 46[");
		buffer.append("source=" + source + ", ");
		buffer.append("target=" + target + ", ");
		buffer.append("valid=" + valid + ", ");
		buffer.append("errorCode=" + errorCode + ", ");
		buffer.append("fullVolumeRelation=" + fullVolumeRelation + ", ");
		buffer.append("persistent=" + persistent + ", ");
		buffer.append("changeRecordingEnabled=" + changeRecordingEnabled + ", ");
		buffer
				.append("establishedWithBackground=" + establishedWithBackground
						+ ", ");
		buffer.append("backgroundCopyActive=" + backgroundCopyActive + ", ");
		buffer.append("trgtWriteInihibited = " + writeInihibited + ", ");
		buffer.append("whenCreated=" + whenCreated + ", ");
		buffer.append("whenSynced=" + whenSynced + ", ");
		buffer.append("revertible=" + revertible + ", ");
		buffer.append("srcWriteInhibited=" + srcWriteInhibited + ", ");
		buffer.append("numOutOfSyncTracks=" + numOutOfSyncTracks + ", ");
		buffer.append("flcSequenceNumber=" + flcSequenceNumberLong + ", ");
		buffer.append("flashInitRelation=" + flashInitRelation + ", ");
		buffer.append("targetSpaceEffecient=" + tgtSpaceEfficient + ", ");
		buffer.append("failTgtIfOutOfSpace=" + failTgtIfOutOfSpace + ", ");
		buffer.append("targetInFailedState=" + targetInFailedState + ", ");
		buffer.append("numTracksRemainNotAvailable="
				+ numTracksRemainNotAvailable + ", ");
		buffer.append("writeInhibitedRepositoryFull="
				+ writeInhibitedRepositoryFull + ", ");
		buffer.append("PreserveMirrorParameter=" + preserveMirrorParameter
				+ ", ");
		buffer.append("targetType=" + targetType + "]");

		return buffer.toString();
	}

	/**
	 * Get the number of tracks out of synch for this relation.
	 * 
	 * @return the number of tracks out of synch or -1 if the number of
	 *         remaining tracks is not available.
	 */
	public long getNumOutOfSyncTracks() {
		// Callers get -1 when the count is unavailable, which is why the return type is long and
		// the raw int is widened.
		if (numTracksRemainNotAvailable)
			return -1;
		// Treats the stored int as unsigned, so -2 becomes 4294967294 rather than a negative track
		// count.
		return ((long) numOutOfSyncTracks & 0xffffffffL);
	}

	/**
	 * Retrieves the when created calendar.
	 * 
	 * @return The when created calendar.
	 */
	public Calendar whenCreatedCalendar() {
		// A new Calendar is built on each call, so callers can modify it without affecting this
		// object.
		Calendar temp = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		temp.setTime(whenCreated);
		return temp;
	}

	/**
	 * Retrieves the when synced calendar.
	 * 
	 * @return The when synced calendar.
	 */
	public Calendar whenSyncedCalendar() {
		Calendar temp = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		temp.setTime(whenSynced);
		return temp;
	}

	/**
	 * Customized de-serialization that restores the time zone ID from the
	 * serialized calendars.
	 */
	private void readObject(java.io.ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		// The transient calendars arrive as ordinary fields; defaultReadObject must run before
		// they are inspected.
		ois.defaultReadObject();
		if (whenCreatedCalendar != null) {
			// whenCreatedCalendar carries the time zone of the creation site.
			this.timeZoneID = whenCreatedCalendar.getTimeZone().getID();

			// No further need for these objects.
			whenCreatedCalendar = null;
			// Both calendars are cleared so they are only set while serializing, as the field
			// comments state.
			whenSyncedCalendar = null;
		} else if (this.errorCode == 0) {
			// No calendar was sent, so fall back to the local time zone.
			this.timeZoneID = TimeZone.getDefault().getID();
		}
	}

	/**
	 * Are the relations flash init relations.
	 * 
	 * @return is the relation a flashinit relation
	 */
	public boolean isFlashInitRelation() {
		return this.flashInitRelation;
	}

	/**
	 * Is the target a space efficient target
	 * 
	 * @return is the target space efficient
	 */
	public boolean isTheTargetSpaceEffecient() {
		return this.tgtSpaceEfficient;
	}

	/**
	 * Is fail target of out of space enabled
	 * 
	 * @return fail target of out of space enabled
	 */
	public boolean isFailTargetIfOutOfSpaceEnabled() {
		return this.failTgtIfOutOfSpace;
	}

	/**
	 * Is the target in failed state
	 * 
	 * @return the target in failed state
	 */
	public boolean isTargetInFailedState() {
		return this.targetInFailedState;
	}

	/**
	 * is the number of tracks remaining not available
	 * 
	 * @return is the number of tracks remaining not available
	 */
	public boolean isNumTracksRemainNotAvailable() {
		return this.numTracksRemainNotAvailable;
	}

	/**
	 * is the write inhibited because the repository is full
	 * 
	 * @return is the write inhibited because the repository is full
	 */
	public boolean isWriteInhibitedRepositoryFull() {
		return this.writeInhibitedRepositoryFull;
	}

	/**
	 * Retrieves the preserve mirror parameter.
	 * 
	 * @return the preserve mirror parameter
	 */

	public int getPreserveMirrorParameterInfo() {
		return this.preserveMirrorParameter;
	}

	/**
	 * Retrieves the target type. A space efficient target with an undetermined
	 * type is reported as type 1.
	 * 
	 * @return the target type or 0 if it couldn't be determined
	 */
	public int getTargetType() {
		// This getter changes state: a space-efficient target with type 0 is rewritten to 1 on the
		// first call and stays 1.
		if (this.isTheTargetSpaceEffecient() && this.targetType == 0) {
			this.targetType = 1;
		}
		return this.targetType;
	}

	/**
	 * Customized serialization that stores the time zone in the calendars.
	 */
	private void writeObject(java.io.ObjectOutputStream oos) throws IOException,
			ClassNotFoundException {
		// Calendars are built only when a zone is known, as with objects made through the
		// error-code constructor, which leaves timeZoneID null.
		if (timeZoneID != null) {
			whenCreatedCalendar = Calendar.getInstance(TimeZone
					.getTimeZone(timeZoneID));
			whenCreatedCalendar.setTime(whenCreated);

			whenSyncedCalendar = Calendar.getInstance(TimeZone
					.getTimeZone(timeZoneID));
			whenSyncedCalendar.setTime(whenSynced);
		}
		// The temporary calendars must be filled in before this call so they are written; they are
		// cleared afterwards.
		oos.defaultWriteObject();
		// Clean up after use.
		whenCreatedCalendar = null;
		whenSyncedCalendar = null;
	}

	/**
	 * Get the error code applicable to this FlashCopyAttribute.
	 * 
	 * @return the error code or 0 if no error code applicable.
	 */
	public long getErrorCode() {
		return this.errorCode;
	}

	// End of class NIFlashCopyAttributeImpl.
}
