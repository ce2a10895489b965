package com.ibm.aem.common.event;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;

import com.ibm.aem.common.polling.AbstractData;

/**
 * An event about a resource: its key in the event catalog (null for events whose text comes
 * from the device), category, severity, the moid of the resource, and the event text whose
 * {0}, {1}, ... are filled from the substitution variables.
 */
public class EventData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the event raises a condition or reports that it has gone.
	 */
	public enum Category {
		ALERT,
		RESOLUTION
	}

	public enum Severity {
		CRITICAL,
		WARNING,
		HARMLESS
	}

	private String eventKey = null;
	private Category category = null;
	private Severity severity = null;
	/**
	 * Events are passed on as notifications unless the constructor says otherwise.
	 */
	private boolean notify = true;
	private AbstractData.AbstractDataType dataType = AbstractData.AbstractDataType.UNINITIALIZED_VALUE;
	/**
	 * 0 means no resource yet. The database service sets it to the polled resource when the event
	 * comes with polling data.
	 */
	private long moid = 0;
	private String eventText = null;
	private String[] textSubstitutionVariables = null;
	/**
	 * Set once at construction and kept through serialization, so it records when the event was
	 * raised, not when it was stored.
	 */
	private final long timeCreated = System.currentTimeMillis();

	public EventData() {
	}

	/**
	 * @param eventKey key of the event in the catalog; null for events not from the catalog
	 * @param category alert or resolution
	 * @param severity severity of the event
	 * @param notify whether the event is passed on as a notification
	 * @param dataType kind of polling data the event was raised with
	 */
	public EventData(String eventKey, Category category, Severity severity, boolean notify,
			AbstractData.AbstractDataType dataType) {
		this.eventKey = eventKey;
		this.category = category;
		this.severity = severity;
		this.notify = notify;
		this.dataType = dataType;
	}

	public String getEventKey() {
		return eventKey;
	}

	public Category getCategory() {
		return category;
	}

	public Severity getSeverity() {
		return severity;
	}

	public boolean isNotify() {
		return notify;
	}

	public AbstractData.AbstractDataType getDataType() {
		return dataType;
	}

	public long getMoid() {
		return moid;
	}

	public void setMoid(long moid) {
		this.moid = moid;
	}

	/**
	 * @return epoch milliseconds when the event was created
	 */
	public long getTimeCreated() {
		return timeCreated;
	}

	/**
	 * @return the event text with the substitution variables filled in
	 */
	public String getEventText() {
		// Without variables the raw text is returned, so its quotes and braces stay as written.
		if (eventText == null || textSubstitutionVariables == null || textSubstitutionVariables.length == 0) {
			return eventText;
		}
		// The cast makes each string one argument: "Node {0} at {1}" with {"A","3.1"} gives "Node
		// A at 3.1". A single quote in such texts must be doubled.
		return MessageFormat.format(eventText, (Object[]) textSubstitutionVariables);
	}

	public void setEventText(String eventText) {
		this.eventText = eventText;
	}

	public String[] getTextSubstitutionVariables() {
		return textSubstitutionVariables;
	}

	public void setTextSubstitutionVariables(String[] textSubstitutionVariables) {
		this.textSubstitutionVariables = textSubstitutionVariables;
	}

	public String toString() {
		return "EventData[key=" + eventKey + ", category=" + category + ", severity=" + severity + ", moid=" + moid + ", text="
				+ eventText + ", variables=" + Arrays.toString(textSubstitutionVariables) + "]";
	}
}
