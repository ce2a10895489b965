package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * A message between the peer monitors of the two nodes of a storage unit. It carries the name of
 * the node that sent it and that node's agent state. The receiving node runs it and sends it back
 * as the response, carrying its own state; a node that is not the sender's peer rejects it.
 */
public abstract class NIAgentCacheMessage extends NICommand
{
    private static final long serialVersionUID = 1L;

    private String originatingAddress;
    private NIAgentState state;
    private boolean response = false;
    /**
     * Only ever set, never cleared, so a rejected message stays rejected.
     */
    private boolean rejected = false;

    protected NIAgentCacheMessage(String originatingAddress, NIAgentState state)
    {
        this.originatingAddress = originatingAddress;
        this.state = state;
    }

    /**
     * @return the server name of the node that sent the message
     */
    public String getOriginatingAddress()
    {
        return originatingAddress;
    }

    public NIAgentState getState()
    {
        return state;
    }

    public void setState(NIAgentState state)
    {
        this.state = state;
    }

    public boolean isResponse()
    {
        return response;
    }

    public boolean isRejected()
    {
        return rejected;
    }

    public void setRejected()
    {
        rejected = true;
    }

    /**
     * Runs the message on the receiving node's monitor; the message then is the response.
     */
    public void execute(NIPeerMonitor monitor)
    {
        executeImpl(monitor);
        // Set only after executeImpl returns, so a message whose executeImpl throws is never
        // marked as a response.
        response = true;
    }

    protected abstract void executeImpl(NIPeerMonitor monitor);

    /**
     * Handles the response on the node that sent the message.
     */
    public void processResponse(NIPeerMonitor monitor)
    {
    }

    public String toString()
    {
        // For example "...NIAgentCacheHeartbeat[from n1, RUNNING, response]"; the flags appear
        // only when set.
        return getClass().getName() + "[from " + originatingAddress + ", " + state + (response ? ", response" : "")
            + (rejected ? ", rejected" : "") + "]";
    }
}
