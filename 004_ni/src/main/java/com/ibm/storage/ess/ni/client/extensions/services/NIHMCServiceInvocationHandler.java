package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;

/**
 * Invocation handler of the services run by the agent of the management console (HMC): each call
 * becomes one command to the HMC agent (channel 2) of the server the client is connected to.
 */
public class NIHMCServiceInvocationHandler extends NIServiceInvocationSupport
{
    public NIHMCServiceInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }

    protected Object invokeService(Object proxy, Method method, Object[] args) throws Throwable
    {
        NICommand command = createCommand(method, args);
        // Channel 2 with an empty node name addresses the HMC agent of whichever server the
        // connection sends to.
        command.getAddress().setDestinationAddress(new NIMessageRouterAddress(2, ""));
        return processResponse(method, args, communication.send(command));
    }

    /**
     * Overridden by subclasses that send another command class, such as the security handler.
     */
    protected NICommand createCommand(Method method, Object[] args)
    {
        return new NICommand(method, args);
    }

    /**
     * @return what the call returns, from the response
     */
    protected Object processResponse(Method method, Object[] args, NICommand response) throws Exception
    {
        // Overridden by subclasses that post-process the answer. Throws the response's exception,
        // or a timeout when no response came.
        return unwrap(response, method);
    }
}
