package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NICombinable;

import java.lang.reflect.Method;

/**
 * Invocation handler of the services run by the two nodes of a storage unit (storage facility
 * image). A call becomes one command for each node, the two commands being each other's peer;
 * each node runs its share and the results are combined.
 */
public abstract class NISFIServiceInvocationHandler extends NIServiceInvocationSupport
{
    public NISFIServiceInvocationHandler(NIReliableCommunicationsClient communication)
    {
        super(communication);
    }

    /**
     * @return the commands that carry out the call
     */
    protected abstract NICommand[] getCommands(Method method, Object[] args, Class[] paramTypes)
        throws NIParameterInvalidServerException;

    protected Object invokeService(Object proxy, Method method, Object[] args) throws Throwable
    {
        NICommand[] commands = getCommands(method, args, method.getParameterTypes());
        // One response per command, in command order. A null entry means that node did not answer
        // in time.
        NICommand[] responses = communication.sendGroup(commands);
        Object[] data = new Object[responses.length];
        Exception failure = null;
        for (int i = 0; i < responses.length; i++)
        {
            if (responses[i] == null)
            {
                // Only the first failure in command order is kept, and the other nodes' errors are
                // dropped. Every response is still examined before anything is thrown.
                if (failure == null)
                    failure = new NITimeoutServerException(0, "No response in time to " + method.getName()
                        + " from " + commands[i].getAddress().getDestinationAddress());
            }
            else if (responses[i].getException() != null)
            {
                if (failure == null)
                    failure = responses[i].getException();
            }
            else
                data[i] = responses[i].retrieveResponseData();
        }
        // Any failing node fails the whole call, even when the other node returned data.
        if (failure != null)
            throw failure;
        // The first non-null result decides. If it is NICombinable, it combines the whole data
        // array, null entries included. Otherwise it is returned as is and the rest are ignored.
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] instanceof NICombinable)
                return ((NICombinable) data[i]).combine(data);
            if (data[i] != null)
                return data[i];
        }
        // Every node returned null, as for void methods.
        return null;
    }

    /**
     * @return the name of the storage unit the arguments name (see NICSAddresser)
     */
    protected static String getStorageUnitName(Object[] args) throws NIParameterInvalidServerException
    {
        // elementNumber below 0 means no argument names a storage unit. list means that argument
        // is an array whose first element names the unit.
        NIAddressInfo info = NICSAddresser.findAddressInfo(args);
        if (info.elementNumber < 0)
            throw new NIParameterInvalidServerException(2, null, "No argument names a storage unit");
        Object element = args[info.elementNumber];
        // Only the first element of the array is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        if (info.list)
            element = ((Object[]) element)[0];
        NIResourceID id;
        // A pair is addressed by its source. Any other argument must be an NIResourceID, else the
        // cast throws ClassCastException.
        if (element instanceof NIResourceIDPair)
            id = ((NIResourceIDPair) element).getSource();
        else if (element instanceof NIResource)
            id = ((NIResource) element).getID();
        else
            id = (NIResourceID) element;
        return id.getESS().toString();
    }

    /**
     * Addresses command i to node i of the storage unit (its process channel 1) and makes the two
     * commands each other's peer.
     */
    protected static void addressToNodes(NICommand[] commands, String storageUnitName)
    {
        // Node names are the unit name followed by the index: unit U gives nodes U0 and U1.
        for (int i = 0; i < commands.length; i++)
            commands[i].getAddress().setDestinationAddress(new NIMessageRouterAddress(1, storageUnitName + i));
        // Requires at least two commands, and only the first two are paired.
        commands[0].setPeerID(commands[1].getID());
        commands[1].setPeerID(commands[0].getID());
    }
}
