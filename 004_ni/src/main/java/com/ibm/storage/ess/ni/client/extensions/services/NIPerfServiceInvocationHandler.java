package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.results.NISledRunnerResultCoalescer;

import java.lang.reflect.Method;

/**
 * Invocation handler of the performance service: each call goes to both nodes of the storage unit
 * named by its arguments.
 */
public class NIPerfServiceInvocationHandler extends NISFIServiceInvocationHandler
{
    public NIPerfServiceInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }

    protected NICommand[] getCommands(Method method, Object[] args, Class[] paramTypes)
        throws NIParameterInvalidServerException
    {
        String storageUnitName = getStorageUnitName(args);
        // Two distinct command objects with the same method and arguments, one per node. Each
        // needs its own address and peer ID.
        NICommand[] commands = new NICommand[] { new NICommand(method, args), new NICommand(method, args) };
        addressToNodes(commands, storageUnitName);
        return commands;
    }

    /**
     * The SledRunner reports of the two nodes are coalesced; other calls are combined as for every
     * storage unit service.
     */
    protected Object invokeService(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Only calls returning NISledRunnerResult[] take the per-node report path. Every other
        // call is combined by the parent.
        if (!NISledRunnerResult[].class.equals(method.getReturnType()))
            return super.invokeService(proxy, method, args);
        // NodeReportCommand makes both nodes run the call, whatever the ownership.
        NICommand[] commands = new NICommand[] { new NodeReportCommand(method, args), new NodeReportCommand(method, args) };
        addressToNodes(commands, getStorageUnitName(args));
        NICommand[] responses = communication.sendGroup(commands);
        NISledRunnerResult[] reports = null;
        // unwrap throws on a missing response or a node's exception, so one failing node fails the
        // whole call. reports is null before the first coalesce.
        for (int i = 0; i < responses.length; i++)
            reports = NISledRunnerResultCoalescer.coalesce(reports, (NISledRunnerResult[]) unwrap(responses[i], method));
        return reports;
    }

    /**
     * A report that each node gives of itself: both nodes run it, whatever the LSS ownership.
     */
    static class NodeReportCommand extends NICommand
    {
        private static final long serialVersionUID = 1L;

        NodeReportCommand(Method method, Object[] args)
        {
            super(method, args);
        }

        public void applyOwnership(NIOwnership ownership)
        {
            // Ignores the ownership it is given and marks the resources as on this node, for each
            // of the two commands.
            resourcesOnNode = true;
        }
    }
}
