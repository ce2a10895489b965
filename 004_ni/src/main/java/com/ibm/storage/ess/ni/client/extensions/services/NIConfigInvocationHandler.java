package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NILogicalConfigCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;

import java.lang.reflect.Method;

/**
 * Invocation handler of the configuration services of a storage unit: each call goes to both
 * nodes of the unit named by its arguments as logical configuration commands.
 */
public class NIConfigInvocationHandler extends NISFIServiceInvocationHandler
{
    public NIConfigInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }

    protected NICommand[] getCommands(Method method, Object[] args, Class[] paramTypes)
        throws NIParameterInvalidServerException
    {
        String storageUnitName = getStorageUnitName(args);
        // Two commands with the same method and arguments, one for each of the unit's two nodes.
        NICommand[] commands = new NICommand[] { new NILogicalConfigCommand(method, args),
            new NILogicalConfigCommand(method, args) };
        addressToNodes(commands, storageUnitName);
        return commands;
    }
}
