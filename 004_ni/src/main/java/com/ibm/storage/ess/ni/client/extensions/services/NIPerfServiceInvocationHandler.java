package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;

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
        NICommand[] commands = new NICommand[] { new NICommand(method, args), new NICommand(method, args) };
        addressToNodes(commands, storageUnitName);
        return commands;
    }
}
