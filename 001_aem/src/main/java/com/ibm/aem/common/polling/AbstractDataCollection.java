/*
 * Groups the data items polled for one resource, by moid, over one time span. Items are appended
 * in arrival order and read back by type, all at once, or as a count. Every method that touches
 * the list is synchronized on the collection, so a poller can add items while others read them.
 * The moid and times are plain fields, set at construction or through setters.
 */
package com.ibm.aem.common.polling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data collected for one resource (by moid) over one interval, given as epoch seconds.
 */
public class AbstractDataCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private long moid = 0;
	private int timeStart = 0;
	private int timeStop = 0;
	/**
	 * The list reference is final, so it is never replaced; it is touched only under the object's
	 * lock, as the synchronized methods do.
	 */
	private final List<AbstractData> data = new ArrayList<AbstractData>();

	public AbstractDataCollection() {
	}

	public AbstractDataCollection(long moid, int timeStart, int timeStop) {
		this.moid = moid;
		this.timeStart = timeStart;
		this.timeStop = timeStop;
	}

	public long getMoid() {
		return moid;
	}

	public void setMoid(long moid) {
		this.moid = moid;
	}

	public int getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(int timeStart) {
		this.timeStart = timeStart;
	}

	public int getTimeStop() {
		return timeStop;
	}

	public void setTimeStop(int timeStop) {
		this.timeStop = timeStop;
	}

	public synchronized void addData(AbstractData abstractData) {
		data.add(abstractData);
	}

	/**
	 * @return the first data of the given kind, or null
	 */
	public synchronized AbstractData getData(AbstractData.AbstractDataType type) {
		// Scans in insertion order and compares the enum by identity, so if two items of one type
		// were added, the earlier one is returned.
		for (AbstractData d : data) {
			if (d.getAbstractDataType() == type) {
				return d;
			}
		}
		return null;
	}

	public synchronized AbstractData[] getAllData() {
		// Copies into a new array while holding the lock, so callers can iterate the result
		// without the lock while more data is added.
		return data.toArray(new AbstractData[data.size()]);
	}

	public synchronized int getSize() {
		return data.size();
	}

	public synchronized String toString() {
		return "AbstractDataCollection[moid=" + moid + ", timeStart=" + timeStart + ", timeStop=" + timeStop + ", data=" + data
				+ "]";
	}
}
