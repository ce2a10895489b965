package com.ibm.storage.ess.ni.messageRouter.common;

import java.io.Serializable;

/**
 * Code level of a message router node, exchanged when two nodes connect. The level is a set of
 * capability bits; two nodes agree on the bits both of them have. The key is the node's public
 * key, if it has one.
 */
public class NICodeVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long capabilities;
    private Object key;

    public NICodeVersion(long capabilities, Object key)
    {
        this.capabilities = capabilities;
        this.key = key;
    }

    /**
     * @return the version both this node and the remote node support, carrying this node's key
     */
    public NICodeVersion negotiate(NICodeVersion remote)
    {
        // AND keeps only shared bits: 0b1011 with 0b0110 gives 0b0010. The result carries this
        // node's key, not the remote node's.
        return new NICodeVersion(capabilities & remote.capabilities, key);
    }

    public boolean supports(long capability)
    {
        // True only when every bit of capability is set, so a capability of 0 is always supported.
        return (capabilities & capability) == capability;
    }

    public Object getKey()
    {
        return key;
    }

    public String toString()
    {
        return "NICodeVersion[" + capabilities + "]";
    }
}
