/*
 * Describes one enterprise: an owner user ID, name, description, privacy flag, pending-changes
 * flag, a list of storage plex IDs, and creation and modification dates and versions kept as
 * strings. The four-argument constructor stamps the creation date with the current time and starts
 * with no ID and an empty plex list; setID assigns the ID later. Each setter except setID passes
 * its name to addChangedMethod, but addStoragePlex and removeStoragePlex change the list without
 * doing so. toString and the reflection-based toXml render the fields as text.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEnterprise;
import com.ibm.storage.ess.ni.identifiers.NIEnterpriseID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

public class NIEnterpriseImpl extends NIResourceImpl implements NIEnterprise {

	private static final long serialVersionUID = 1;
	protected NIEnterpriseID id;
	protected String userID;
	protected String userName;
	protected boolean zPrivate;
	/**
	 * A raw Vector whose elements are NIStoragePlexID objects. getStoragePlexes relies on this,
	 * and any other element type makes its toArray call throw ArrayStoreException.
	 */
	protected Vector vecStoragePlexes; // StoragePlex IDs
	protected boolean changesPending;
	/**
	 * The dates are preformatted strings, not Calendar values; the constructor writes them in the
	 * pattern yyyy/MM/dd HH:mm:ss.
	 */
	protected String dateCreated;
	protected String versionCreated;
	protected String dateLastModified;
	protected String versionLastModified;
	protected String olcVersion;
	protected String userDescription;

	public NIEnterpriseImpl(String name, String userID, boolean zPrivate,
			boolean changesPending) {
		this.userName = name;
		this.userID = userID;
		this.zPrivate = zPrivate;
		this.id = null;
		this.vecStoragePlexes = new Vector();
		this.changesPending = changesPending;

		Calendar cal = Calendar.getInstance(); // getting current day
		// Uses the default time zone, a two-digit month and day, and a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		this.dateCreated = sdf.format(cal.getTime());
		// The version and last-modified strings start empty rather than null, userDescription
		// stays null and olcVersion starts at "1.0".
		this.versionCreated = "";
		this.olcVersion = "1.0";
		this.dateLastModified = "";
		this.versionLastModified = "";
	}

	/**
	 * Leaves the plex list null too, so getStoragePlexes, addStoragePlex and removeStoragePlex
	 * throw NullPointerException until setStoragePlexes has been called.
	 */
	public NIEnterpriseImpl() {
		// do nothing
	}

	public NIResourceID getID() {
		return id;
	}

	public void setID(NIResourceID id) {
		this.id = (NIEnterpriseID) id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		this.addChangedMethod("setUserName");
		this.userName = name;
	}

	public String getUserID() {
		return userID;
	}

	public NIStoragePlexID[] getStoragePlexes() {
		// Builds a new array on each call, so changing the returned array does not alter the list.
		return (NIStoragePlexID[]) vecStoragePlexes.toArray(new NIStoragePlexID[0]);
	}

	public void setStoragePlexes(NIStoragePlexID[] plexes) {
		this.addChangedMethod("setStoragePlexes");
		// Copies the array into a fresh Vector and keeps any duplicates in it, unlike
		// addStoragePlex; a null array throws NullPointerException.
		vecStoragePlexes = new Vector(Arrays.asList(plexes));
	}

	public void addStoragePlex(NIStoragePlexID nisp) {
		// Uses equals to skip an ID that is already present, so adding the same ID again changes
		// nothing.
		if (vecStoragePlexes.contains(nisp) == false) {
			vecStoragePlexes.add(nisp);
		}
	}
	public void removeStoragePlex(NIStoragePlexID nisp) {
		// Removes only the first equal element; an ID that is not in the list is ignored.
		vecStoragePlexes.remove(nisp);
	}
	
	public boolean isPrivate() {
		return zPrivate;
	}

	public void setPrivate(boolean pri) {
		this.addChangedMethod("setPrivate");
		this.zPrivate = pri;
	}

	public boolean areChangesPending() {
		return changesPending;
	}

	public void setChangesPending(boolean b) {
		this.addChangedMethod("setChangesPending");
		this.changesPending = b;
	}

	public void setUserID(String userid) {
		this.addChangedMethod("setUserID");
		this.userID = userid;
	}

	/******************** GETTERS ***********************/
	public String getDateCreated() {
		return dateCreated;
	}

	public String getDateLastModified() {
		return dateLastModified;
	}

	public String getOlcVersion() {
		return olcVersion;
	}

	public String getVersionCreated() {
		return versionCreated;
	}

	public String getDescription() {
		return userDescription;
	}

	public String getVersionLastModified() {
		return versionLastModified;
	}

	/******************** SETTERS ***********************/
	public void setDateCreated(String date) {
		this.addChangedMethod("setDateCreated");
		this.dateCreated = date;
	}
	public void setDescription(String description) {
		this.addChangedMethod("setDescription");
		this.userDescription = description;
	}

	public void setDateLastModified(String date) {
		this.addChangedMethod("setDateLastModified");
		this.dateLastModified = date;
	}

	public void setOlcVersion(String version) {
		this.addChangedMethod("setOlcVersion");
		this.olcVersion = version;
	}

	public void setVersionCreated(String version) {
		this.addChangedMethod("setVersionCreated");
		this.versionCreated = version;
	}

	public void setVersionLastModified(String version) {
		this.addChangedMethod("setVersionLastModified");
		this.versionLastModified = version;
	}

	public String toString() {
		StringBuffer b;
		b = new StringBuffer();
		b.append("NIEnterprise: [");
		b.append("id = " + id + ", ");
		b.append("userID = " + userID + ", ");
		b.append("userName = " + userName + ", ");
		b.append("zPrivate = " + zPrivate + ", ");
		// userDescription does not appear in this output.
		b.append("vecStoragePlexes = " + vecStoragePlexes + ", ");
		b.append("changesPending = " + changesPending + ", ");
		b.append("dateCreated = " + dateCreated + ", ");
		b.append("versionCreated = " + versionCreated + ", ");
		b.append("dateLastModified = " + dateLastModified + ", ");
		b.append("versionLastModified = " + versionLastModified + ", ");
		b.append("olcVersion = " + olcVersion + "]");
		return b.toString();
	}

	public String toXml() {
		// getDeclaredFields lists only the fields of the runtime class, not inherited ones, and
		// promises no order, so the order of the attributes is not fixed.
		Field[] fields = this.getClass().getDeclaredFields();
		String value = "";
		String xml_str = "<Enterprise ";

		for (int i = 0; i < fields.length; i++) {
			try {
				// skip arrays and serialVersionUID
				if (fields[i].getType().isArray() || (! fields[i].isAccessible() && fields[i].getName()== "serialVersionUID")) {
					continue;
				}
				Object field = fields[i].get(this);
				// Also leaves out the ID, the plex list and any null field. The boolean fields
				// always appear, because they box to non-null values.
				if (! (field instanceof NIEnterpriseID || field instanceof Vector) && field != null) {
					xml_str += fields[i].getName(); 
					// A value whose text is "-1" becomes an empty attribute, and any other value
					// passes through xmlEncode. For example, a userName of Prod gives
					// userName="Prod".
					if(field.toString().equals("-1")){
						xml_str += "=\"\" ";
					}else{
						xml_str += "=\"" + xmlEncode(field.toString()) + "\" ";
					}                                 
				}
			} catch(NullPointerException e) {
				// Writes an empty attribute for the field if anything above throws
				// NullPointerException.
				xml_str += fields[i].getName();
				xml_str += "=\"\" ";
			} catch (IllegalAccessException e) {
				System.out.println(e.toString());
			}
		}
		// Closes only the start tag, giving a result like <Enterprise a="x" b="y" > with no
		// content and no end tag.
		return  xml_str + ">";
	}
}
