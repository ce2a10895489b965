/*
 * Turns file management answers into local files. The HMC agent's response is unwrapped as for any
 * HMC service. When it is an array of export results and the call had a File argument, each
 * successful prepared result is replaced by what downloading that file from its HMC returns. Any
 * other response is returned unchanged.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportClient;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * Invocation handler of the file management service. The HMC agent prepares the exported files
 * and answers with where to fetch each one; the handler then downloads every prepared file from
 * its HMC into the directory given in the call (its File argument).
 */
public class NIFileManagementServiceInvocationHandler extends NIHMCServiceInvocationHandler
{
    private static final Logger logger = NILoggerFactory.getLogger(NIFileManagementServiceInvocationHandler.class);

    public NIFileManagementServiceInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }

    protected Object processResponse(Method method, Object[] args, NICommand response) throws Exception
    {
        Object data = unwrap(response, method);
        File target = null;
        // When several arguments are Files, the last one wins; with null args or no File argument,
        // target stays null and the data is returned as it came.
        for (int i = 0; args != null && i < args.length; i++)
        {
            if (args[i] instanceof File)
                target = (File) args[i];
        }
        // Both conditions are needed: without a directory there is nowhere to download to, and any
        // other result type has nothing to fetch.
        if (!(data instanceof NIExportFileResult[]) || target == null)
            return data;
        NIExportFileResult[] results = (NIExportFileResult[]) data;
        for (int i = 0; i < results.length; i++)
        {
            // Failed results, and results not of the prepared implementation class, stay in the
            // array untouched, so the caller can see both kinds side by side.
            if (results[i] instanceof NIExportFileResultImpl && results[i].isSuccessful())
            {
                NIExportFileResultImpl prepared = (NIExportFileResultImpl) results[i];
                // HMC numbers count from 1 while server indexes count from 0: HMC 2 maps to index
                // 1, and HMC 1 or 0 both map to index 0.
                InetAddress hmcAddress = communication.getServerAddressByIndex(Math.max(0, prepared.getHmc() - 1));
                logger.debug_general("Downloading " + prepared.getUniqueFileName() + " from " + hmcAddress);
                // The download result overwrites this entry in the same array that is returned.
                results[i] = new NIAuditLogExportClient(hmcAddress, prepared).exportFile(target, false);
            }
        }
        return results;
    }
}
