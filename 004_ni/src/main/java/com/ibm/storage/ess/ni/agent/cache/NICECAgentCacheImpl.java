package com.ibm.storage.ess.ni.agent.cache;

/**
 * Agent cache of a storage server node. The leader is server 0 while its peer runs; a node whose
 * peer is not running leads itself.
 */
public class NICECAgentCacheImpl extends NICECAgentCache
{
    protected boolean isAgentLeader()
    {
        // Server 0 always leads. Any other server leads only while PEER_MONITOR reports its peer
        // as not running.
        return serverNum == 0 || !NIPeerMonitor.PEER_MONITOR.isPeerRunning();
    }
}
