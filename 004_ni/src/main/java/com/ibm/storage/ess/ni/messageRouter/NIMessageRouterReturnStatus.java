package com.ibm.storage.ess.ni.messageRouter;

/**
 * Status of a message router operation. 9 (and 1) mean success; negative values are errors, for
 * example -3 no such channel or route, -5 no destination, -6 the node cannot be reached.
 */
public class NIMessageRouterReturnStatus
{
    private int status;

    public NIMessageRouterReturnStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Any positive status counts as success, so 9 and 1 both pass; zero and every negative error
     * code fail.
     */
    public boolean isSuccessful()
    {
        return status > 0;
    }

    public String toString()
    {
        return "NIMessageRouterReturnStatus[" + status + "]";
    }
}
