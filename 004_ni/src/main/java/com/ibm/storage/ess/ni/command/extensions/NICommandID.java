/*
 * Identifies a command by a number taken from one class-wide counter, plus an optional client
 * connection token. Each constructor call takes the next number through a synchronized method, so
 * concurrent constructions get distinct numbers until the counter wraps. compareTo orders ids by
 * number, then by token, and equals and hashCode are built on it.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

import java.io.Serializable;

public class NICommandID
    implements Serializable, Comparable
{

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and only read or advanced inside the synchronized
     * consumeSequenceNum.
     */
    private static int nextSequenceNumber = 0;
    private NIClientConnectionToken clientID = null;
    private int commandID = -1;

    /**
     * Returns the current value and then advances the counter, wrapping from Integer.MAX_VALUE to
     * 0. With the counter at 5, the call returns 5 and leaves 6.
     */
    private static synchronized int consumeSequenceNum()
    {
        int seq = nextSequenceNumber;
        if (nextSequenceNumber == Integer.MAX_VALUE)
            nextSequenceNumber = 0;
        else
            nextSequenceNumber++;
        return seq;
    }

    public NICommandID()
    {
        commandID = consumeSequenceNum();
    }

    public NIClientConnectionToken getClientID()
    {
        return clientID;
    }

    public int getCommandID()
    {
        return commandID;
    }

    public void setClientID(NIClientConnectionToken clientID)
    {
        this.clientID = clientID;
    }

    public void setCommandID(int commandID)
    {
        this.commandID = commandID;
    }

    /**
     * Equality is defined by compareTo, so it depends on both the command number and the client
     * token; hashCode uses only the command number, which equal ids always share.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        return compareTo(obj) == 0;
    }

    public int hashCode()
    {
        return commandID;
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer();

        str.append(clientID);
        str.append(":");
        str.append(Integer.toHexString(commandID));

        return str.toString();
    }

    public int compareTo(Object obj)
    {
        if (this == obj)
            return 0;

        if (!(obj instanceof NICommandID))
        {
            return -1;
        } else
        {
            // The number difference decides first, so ids 3 and 7 give -4. The client token
            // decides only when the numbers tie.
            int diff = commandID - ((NICommandID) obj).commandID;
            if (diff != 0)
            {
                return diff;
            } else
            {
                if (clientID != null)
                {
                    return clientID.compareTo(((NICommandID) obj).clientID);
                } else
                {
                    // Two null tokens compare equal. A null token here against a non-null one
                    // sorts this id after the other.
                    if (((NICommandID) obj).clientID == null)
                    {
                        return 0;
                    } else
                    {
                        return 1;
                    }
                }
            }
        }
    }
}
