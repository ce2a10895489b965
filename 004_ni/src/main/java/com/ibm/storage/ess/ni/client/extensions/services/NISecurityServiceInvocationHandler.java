package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NISecurityCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;

import java.lang.reflect.Method;

/**
 * Invocation handler of the security service: its calls go to the HMC agent as security
 * commands, which the server inspects when it sends the responses back.
 */
public class NISecurityServiceInvocationHandler extends NIHMCServiceInvocationHandler
{
    public NISecurityServiceInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }

    /**
     * Address and response handling stay those of every HMC call. Only the command class differs,
     * and that is what the server checks on the way back.
     */
    protected NICommand createCommand(Method method, Object[] args)
    {
        return new NISecurityCommand(method, args);
    }
}
