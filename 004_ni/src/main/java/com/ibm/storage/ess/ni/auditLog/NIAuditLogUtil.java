package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

/**
 * Helpers for writing audit log entries.
 */
public class NIAuditLogUtil
{
    /**
     * @return the name of the server the entries are logged on
     */
    public static String getLogLocation()
    {
        // Looked up on every call; nothing is cached here.
        return NIMessageRouterMetaData.getEssServerName();
    }
}
