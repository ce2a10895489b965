package com.ibm.aem.common.polling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.aem.common.event.EventData;

/**
 * One piece of data collected for a resource in one poll, with the events raised with it. The
 * measured values are kept by name in the properties map; a value that was never set is not in
 * the map. A plain AbstractData carries only events.
 */
public class AbstractData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kind of collected data.
	 */
	public enum AbstractDataType {
		UNINITIALIZED_VALUE,
		TYPE_ENVIRONMENT_DATA,
		TYPE_AC_POWER_DATA,
		TYPE_AC_POWER_DATA_OUT
	}

	/**
	 * Fixed at construction; subclasses pass their own type to the protected constructor.
	 */
	private final AbstractDataType abstractDataType;
	/**
	 * Insertion order, so getProperties and toString list values in the order they were first set.
	 * Setting a name again keeps its place.
	 */
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final List<EventData> events = new ArrayList<EventData>();

	public AbstractData() {
		this(AbstractDataType.UNINITIALIZED_VALUE);
	}

	protected AbstractData(AbstractDataType abstractDataType) {
		this.abstractDataType = abstractDataType;
	}

	public AbstractDataType getAbstractDataType() {
		return abstractDataType;
	}

	/**
	 * @return the values set on this data, by name
	 */
	public synchronized Map<String, Object> getProperties() {
		// A copy: changing the map does not change this data. The values in it are the stored
		// objects.
		return new LinkedHashMap<String, Object>(properties);
	}

	protected synchronized void setProperty(String name, Object value) {
		// Setting null puts the name in the map with a null value; getProperty returns null for
		// it, the same as for a name never set.
		properties.put(name, value);
	}

	protected synchronized Object getProperty(String name) {
		return properties.get(name);
	}

	public synchronized void addEvent(EventData event) {
		events.add(event);
	}

	public synchronized EventData[] getEvents() {
		// A snapshot; events added later are not in the returned array.
		return events.toArray(new EventData[events.size()]);
	}

	public synchronized String toString() {
		return getClass().getSimpleName() + properties + (events.isEmpty() ? "" : " events=" + events);
	}
}
