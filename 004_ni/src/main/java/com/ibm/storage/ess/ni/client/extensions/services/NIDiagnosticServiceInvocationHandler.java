/*
 * Turns one call on the diagnostic service into two diagnostic commands built from the same method
 * and arguments, then has the inherited addressToNodes aim them at the nodes of the storage unit
 * that the inherited getStorageUnitName finds in the arguments.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NIDiagnosticCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.lang.reflect.Method;

/**
 * Invocation handler of the diagnostic control service: each call goes to both nodes of the
 * storage unit named by its arguments as diagnostic commands.
 */
public class NIDiagnosticServiceInvocationHandler extends NISFIServiceInvocationHandler
{
    private NIDomainService domainService;

    public NIDiagnosticServiceInvocationHandler(NIReliableCommunicationsClient communication,
        NIDomainService domainService)
    {
        super(communication);
        this.domainService = domainService;
    }

    protected NICommand[] getCommands(Method method, Object[] args, Class[] paramTypes)
        throws NIParameterInvalidServerException
    {
        // The unit name is read before any command is built, so a failure here stops the call with
        // nothing created.
        String storageUnitName = getStorageUnitName(args);
        // Both entries are identical; only the node address set next tells them apart.
        NICommand[] commands = new NICommand[] { new NIDiagnosticCommand(method, args),
            new NIDiagnosticCommand(method, args) };
        addressToNodes(commands, storageUnitName);
        return commands;
    }
}
