// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A named, typed value of a resource. Type codes: 1 String, 6 Short, 7 Integer,
 * 8 Long, 10 state (Integer), 15 Boolean, 20 String[]; 0 when unknown.
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private Object value;
	private int type;
	private boolean hidden = false;

	/**
	 * Creates a property whose type code is taken from the class of the value.
	 */
	public Property(String name, Object value) {
		this(name, value, typeOf(value));
	}

	public Property(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	static int typeOf(Object value) {
		if (value instanceof String) {
			return 1;
		} else if (value instanceof Short) {
			return 6;
		} else if (value instanceof Integer) {
			return 7;
		} else if (value instanceof Long) {
			return 8;
		} else if (value instanceof Boolean) {
			return 15;
		} else if (value instanceof String[]) {
			return 20;
		}
		return 0;
	}

	public String getName() {
		return name;
	}

	int getType() {
		return type;
	}

	/**
	 * @return the value as text: an array's elements joined with ",", null for no value
	 */
	public String getValue() {
		if (value == null) {
			return null;
		} else if (value instanceof Object[]) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Object[]) value) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(o);
			}
			return sb.toString();
		}
		return value.toString();
	}

	/**
	 * Sets the value from text, converted to the type of the property.
	 */
	public void setValue(String text) {
		if (text == null) {
			value = null;
			return;
		}
		switch (type) {
		case 6:
			value = Short.valueOf(text.trim());
			break;
		case 7:
		case 10:
			value = Integer.valueOf(text.trim());
			break;
		case 8:
			value = Long.valueOf(text.trim());
			break;
		case 15:
			value = Boolean.valueOf(text.trim());
			break;
		case 20:
			value = text.split(",");
			break;
		default:
			value = text;
			break;
		}
	}

	public Object getValueObject() {
		return value;
	}

	public void setValueObject(Object value) {
		this.value = value;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return the value as shown to a user
	 */
	public String getDisplayValue() {
		return getValue();
	}

	public String toString() {
		Object v = (value instanceof Object[]) ? Arrays.toString((Object[]) value) : value;
		return name + "(" + type + (hidden ? ",hidden" : "") + ")=" + v;
	}
}
