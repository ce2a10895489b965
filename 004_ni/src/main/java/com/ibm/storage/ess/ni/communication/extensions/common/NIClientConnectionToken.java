package com.ibm.storage.ess.ni.communication.extensions.common;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Identifies a connected client to the server. The server hands it out at connect time and the
 * client presents it again to open its event connection or to resume its session.
 */
public class NIClientConnectionToken implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Delegates to compareTo, so both arguments must be tokens, and the first must not be null.
     */
    private static final Comparator comparator = new Comparator()
    {
        public int compare(Object a, Object b)
        {
            return ((NIClientConnectionToken) a).compareTo((NIClientConnectionToken) b);
        }
    };

    private int token;

    public NIClientConnectionToken(int token)
    {
        this.token = token;
    }

    public int toInteger()
    {
        return token;
    }

    /**
     * A null token sorts before every token.
     */
    public int compareTo(NIClientConnectionToken other)
    {
        if (other == null)
            return 1;
        return Integer.compare(token, other.token);
    }

    public static Comparator getComparator()
    {
        return comparator;
    }

    public boolean equals(Object other)
    {
        return (other instanceof NIClientConnectionToken) && ((NIClientConnectionToken) other).token == token;
    }

    /**
     * Consistent with equals, which compares only the int.
     */
    public int hashCode()
    {
        return token;
    }

    public String toString()
    {
        // For example, 255 prints as "ff". Client log labels use this form.
        return Integer.toHexString(token);
    }
}
