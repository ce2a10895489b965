package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Common part of the service proxies' invocation handlers: the methods of Object are answered
 * locally, every other call is turned into commands sent over the client connection.
 */
abstract class NIServiceInvocationSupport implements InvocationHandler
{
    protected NIReliableCommunicationsClient communication;

    NIServiceInvocationSupport(NIReliableCommunicationsClient communication)
    {
        this.communication = communication;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Object's methods never reach the server.
        if (method.getDeclaringClass() == Object.class)
        {
            String name = method.getName();
            if (name.equals("equals"))
                return Boolean.valueOf(proxy == args[0]);
            if (name.equals("hashCode"))
                return Integer.valueOf(System.identityHashCode(proxy));
            if (name.equals("toString"))
                return proxy.getClass().getName() + "[" + getClass().getName() + "]";
            // Proxies dispatch only equals, hashCode and toString from Object, so this line serves
            // only direct calls to invoke.
            return method.invoke(this, args);
        }
        return invokeService(proxy, method, args);
    }

    protected abstract Object invokeService(Object proxy, Method method, Object[] args) throws Throwable;

    /**
     * @return the result the response carries
     * @exception Exception the exception the response carries, or NITimeoutServerException if no
     *                response came back
     */
    static Object unwrap(NICommand response, Method method) throws Exception
    {
        // A null response means no answer in time. The timeout exception names the method.
        if (response == null)
            throw new NITimeoutServerException(0, "No response in time to " + method.getName());
        // The server's exception is thrown as is, so callers see the server's own exception type.
        if (response.getException() != null)
            throw response.getException();
        return response.retrieveResponseData();
    }
}
