package com.ibm.storage.ess.ni.messageRouter;

/**
 * Gives the message router of this node, starting it on first use.
 */
public class NIMessageRouterFactory
{
    private static NIMessageRouter messageRouter = null;

    public static synchronized NIMessageRouter getInstanceOf()
    {
        if (messageRouter == null)
        {
            NIMessageRouterImpl router = new NIMessageRouterImpl();
            // Set before start, so a call back into this method from start on the same thread gets
            // this router instead of making a second one.
            messageRouter = router;
            router.start();
        }
        return messageRouter;
    }
}
