package com.ibm.storage.ess.ni.client.extensions.services;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler that runs a call on a local object when that object has the called method,
 * and passes every other call to another handler.
 */
public class NIProxyService implements InvocationHandler
{
    private InvocationHandler handler;
    private Object methodsImpl;

    public NIProxyService(InvocationHandler handler, Object methodsImpl)
    {
        this.handler = handler;
        this.methodsImpl = methodsImpl;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        Method local;
        try
        {
            // Matched by name and exact parameter types among the local object's public methods,
            // inherited ones included.
            local = methodsImpl.getClass().getMethod(method.getName(), method.getParameterTypes());
        }
        catch (NoSuchMethodException e)
        {
            return handler.invoke(proxy, method, args);
        }
        // Object's methods found on the local object are left to the handler, so the proxy answers
        // equals, hashCode and toString the same way as without a local object.
        if (local.getDeclaringClass() == Object.class)
            return handler.invoke(proxy, method, args);
        try
        {
            return local.invoke(methodsImpl, args);
        }
        catch (InvocationTargetException e)
        {
            // The local method's own exception is rethrown unwrapped, as if the proxy threw it.
            throw e.getTargetException();
        }
    }
}
