/*
 * Wraps an agent's running-state code as a mutable, serializable value carried in peer messages;
 * equality, hashing and the printed form all depend only on that one int.
 */
package com.ibm.storage.ess.ni.agent.cache;

import java.io.Serializable;

/**
 * Running state of an agent: 0 unknown, 1 running, 3 starting.
 */
public class NIAgentState implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int state;

    public NIAgentState()
    {
        // A new state starts at code 0, which prints as UNKNOWN.
        this(0);
    }

    public NIAgentState(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public boolean equals(Object other)
    {
        // Only the code is compared, so two separate objects both holding 1 are equal.
        return (other instanceof NIAgentState) && ((NIAgentState) other).state == state;
    }

    public int hashCode()
    {
        return state;
    }

    public String toString()
    {
        switch (state)
        {
        case 0:
            return "UNKNOWN";
        case 1:
            return "RUNNING";
        case 3:
            return "STARTING";
        // A code with no name, such as 2, prints as "STATE 2".
        default:
            return "STATE " + state;
        }
    }
}
