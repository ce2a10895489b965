/*
 * Decides where a logical configuration command runs, choosing by method name. applyOwnership sets
 * resourcesOnNode and peerParams. The password change is routed by the server number in its fourth
 * parameter, and three listed queries run on both nodes. Every other method runs on the leader
 * node and is forwarded to the peer from any other node.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.lang.reflect.Method;

public class NILogicalConfigCommand extends NICommand {

    private static final Logger logger = NILoggerFactory.getLogger(NILogicalConfigCommand.class);

    private static final long serialVersionUID = 1L;

    /**
     * Method names compared with methodName in applyOwnership. Each must equal the name of the
     * called method for its routing to apply.
     */
    public final static String METHOD_QUERY_REPOSITORY_ALLOC = "queryExtentPoolRepositoryAlloc";

    public final static String METHOD_QUERY_EXTENT_DESCRIPTORS = "queryExtentDescriptors";

    public final static String METHOD_QUERY_SEFC_STORAGE = "getSefcStorage";

    public final static String METHOD_MODIFY_USER_ACCOUNT_PASSWORD = "changeRMPassword";

    public NILogicalConfigCommand(Method m, Object[] params) {
        super(m, params);

    }

    public NILogicalConfigCommand(Method m, Object[] params, boolean timeSensitive) {
        super(m, params, timeSensitive);
    }

    @Override
    public void applyOwnership(NIOwnership ownership) {
        reconstructParameters(false);

        if (methodName.equals(METHOD_MODIFY_USER_ACCOUNT_PASSWORD)) {
            // 2 = both servers, 0 / 1 = only that server
            int serverNum = ((Integer) params[3]).intValue();
            // A value of 2 runs on both nodes. A value of 0 or 1 runs here only when this node's
            // cached server number matches. With serverNum 1 on server 0, the last branch forwards
            // params to the peer instead.
            if (serverNum == 2) {
                resourcesOnNode = true;
                peerParams = params;
            } else if (serverNum == 0 && NIAgentCache.CACHE.getServerNum() == 0) {

                resourcesOnNode = true;
            } else if (serverNum == 1 && NIAgentCache.CACHE.getServerNum() == 1) {

                resourcesOnNode = true;
            } else {
                resourcesOnNode = false;
                peerParams = params;
            }

        } else if (methodName.equals(METHOD_QUERY_REPOSITORY_ALLOC) || methodName.equals(METHOD_QUERY_EXTENT_DESCRIPTORS)
                || methodName.equals(METHOD_QUERY_SEFC_STORAGE)) {
            // These queries run here and are also sent to the peer with the same parameters.
            resourcesOnNode = true;
            peerParams = params;
        } else {
            resourcesOnNode = ownership.isLeaderNode();
            if (!resourcesOnNode) {
                peerParams = params;
            }

        }

    }
}
