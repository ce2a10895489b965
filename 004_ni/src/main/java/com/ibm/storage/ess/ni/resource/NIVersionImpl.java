/*
 * Holds a code level as an int array. Versions compare and hash by their elements and print as
 * dot-separated numbers.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVersion;

import java.io.Serializable;

/**
 * A code level given by its numbers, most significant first, e.g. 5.4.1.2.
 */
public class NIVersionImpl implements NIVersion, Serializable
{
    private static final long serialVersionUID = 1L;

    private int[] version;

    public NIVersionImpl(int[] version)
    {
        // Clones the array so that later changes by the caller cannot alter this version. A null
        // argument throws NullPointerException here.
        this.version = (int[]) version.clone();
    }

    public boolean equals(Object o)
    {
        // Only another NIVersionImpl with the same numbers in the same order is equal, so 5.4 and
        // 5.4.0 differ.
        return (o instanceof NIVersionImpl) && java.util.Arrays.equals(version, ((NIVersionImpl) o).version);
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(version);
    }

    /**
     * @return the numbers joined by dots
     */
    public String toString()
    {
        // For {5, 4, 1, 2} the loop appends 5, then .4, .1 and .2, giving 5.4.1.2. An empty array
        // gives an empty string.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < version.length; i++)
        {
            if (i > 0)
                buffer.append('.');
            buffer.append(version[i]);
        }
        return buffer.toString();
    }
}
