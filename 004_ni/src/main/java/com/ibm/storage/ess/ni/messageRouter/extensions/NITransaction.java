package com.ibm.storage.ess.ni.messageRouter.extensions;

import java.io.Serializable;

/**
 * A message sent on the transaction channel (10). A hidden transaction is handled by the router's
 * transaction manager; the others are delivered to the channel's owner.
 */
public class NITransaction implements Serializable
{
    /**
     * Serialized objects cross between nodes; changing this value stops nodes with the old value
     * from reading them.
     */
    private static final long serialVersionUID = 1L;

    private boolean hidden;

    public NITransaction(boolean hidden)
    {
        this.hidden = hidden;
    }

    public boolean isHidden()
    {
        return hidden;
    }
}
