// Stand-in for the remote sign-in client API (com.ibm.security.authn); called members only.
package com.ibm.security.authn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Public credential of a signed-in subject naming the groups the user belongs to.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List groupIds;

	/**
	 * @param groupIds the group names (Strings)
	 */
	public Group(List groupIds) {
		this.groupIds = new ArrayList(groupIds);
	}

	/**
	 * @return the group names (Strings)
	 */
	public List getGroupIds() {
		return groupIds;
	}

	public String toString() {
		return "Group" + groupIds;
	}
}
