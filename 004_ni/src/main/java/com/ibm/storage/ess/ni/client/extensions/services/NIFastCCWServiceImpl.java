package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamClient;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Client side of the fast CCW service, bound to the client connection it uses.
 */
public class NIFastCCWServiceImpl
{
    private NIReliableCommunicationsClient communication;

    public NIFastCCWServiceImpl(NIReliableCommunicationsClient communication)
    {
        this.communication = communication;
    }

    /**
     * Opens a fast CCW stream to a storage image: to its server 0, or to server 1 if server 0 does
     * not take it.
     */
    public NIFastCCWIOStream getFastCCWIOStream(NIESSID storageImage) throws Exception
    {
        Exception failure = null;
        // A storage image has two servers. The node name is the image's toString() followed by the
        // server number: first 0, then 1.
        for (int server = 0; server < 2; server++)
        {
            NIInternalFCCWService service = (NIInternalFCCWService) Proxy.newProxyInstance(
                NIInternalFCCWService.class.getClassLoader(), new Class[] { NIInternalFCCWService.class },
                new NodeHandler(communication, storageImage.toString() + server));
            try
            {
                // connect(null) is the probe. A NIServerException moves on to the next server. Any
                // other exception leaves the method at once, without trying server 1.
                service.connect(null);
                return new NIFastCCWIOStreamClient(service);
            }
            catch (NIServerException e)
            {
                failure = e;
            }
        }
        // Reached only when both servers threw NIServerException, so failure is never null here.
        // It holds server 1's exception, the last one caught.
        throw failure;
    }

    /**
     * Sends each call of the internal fast CCW service to one node (its process channel 1).
     */
    private static class NodeHandler extends NIServiceInvocationSupport
    {
        private final String node;

        NodeHandler(NIReliableCommunicationsClient communication, String node)
        {
            super(communication);
            this.node = node;
        }

        protected Object invokeService(Object proxy, Method method, Object[] args) throws Throwable
        {
            NICommand command = new NICommand(method, args);
            // Channel 1 of one fixed node, so each proxy always talks to the same server.
            command.getAddress().setDestinationAddress(new NIMessageRouterAddress(1, node));
            return unwrap(communication.send(command), method);
        }
    }
}
