package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;

/**
 * A user group of the security repository: a name, a description and the service methods its
 * members may call (Method.toString() signatures). Groups are ordered, compared and equal by name
 * only, as the repository list is sorted and searched by name.
 */
public class NIUserGroupImpl extends NIResourceImpl implements NIUserGroup, Comparable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String[] allowedMethods;

    /**
     * @param name the group name
     * @param description the description of the group
     * @param allowedMethods the service methods the members may call
     */
    public NIUserGroupImpl(String name, String description, String[] allowedMethods) {
        this.name = name;
        this.description = description;
        // The array is kept, not copied, so the caller still shares it with this group.
        this.allowedMethods = allowedMethods;
    }

    public String getName() {
        return name;
    }

    public String[] getAllowedMethods() {
        // The array itself is returned; changes made through it are not recorded as a setter call.
        return allowedMethods;
    }

    public void setAllowedMethods(String[] allowedMethods) {
        // Recorded so the server sees the permissions as changed.
        addChangedMethod("setAllowedMethods");
        this.allowedMethods = allowedMethods;
    }

    /**
     * Orders groups by name. Anything else (null included) sorts after every group, as with the
     * policies, so a search for it finds nothing.
     */
    public int compareTo(Object o) {
        // Null fails instanceof as well, so it is covered here.
        if (!(o instanceof NIUserGroup))
            return -1;
        String otherName = ((NIUserGroup) o).getName();
        // A group without a name sorts before every named one; two unnamed groups compare as
        // equal.
        if (name == null)
            return (otherName == null) ? 0 : -1;
        if (otherName == null)
            return 1;
        return name.compareTo(otherName);
    }

    /**
     * Groups are equal when their names are equal, matching compareTo.
     */
    public boolean equals(Object o) {
        if (!(o instanceof NIUserGroup))
            return false;
        return compareTo(o) == 0;
    }

    public int hashCode() {
        // Built from the name alone, matching equals.
        return (name == null) ? 0 : name.hashCode();
    }

    /**
     * The copy does not share the method array with this group.
     */
    public Object clone() {
        NIUserGroupImpl copy = (NIUserGroupImpl) super.clone();
        // Strings are immutable, so a shallow copy of the array is enough.
        if (allowedMethods != null)
            copy.allowedMethods = (String[]) allowedMethods.clone();
        return copy;
    }

    public String toString() {
        // Only the number of allowed methods is printed, 0 for a null array, not the signatures.
        return "NIUserGroupImpl[name = " + name + ", description = " + description + ", allowedMethods = "
            + (allowedMethods == null ? 0 : allowedMethods.length) + "]";
    }
}
