package com.ibm.storage.ess.ni.command.extensions;

import java.lang.reflect.Method;

/**
 * A call of a security service method.
 */
public class NISecurityCommand extends NICommand
{
    private static final long serialVersionUID = 1L;

    /**
     * params are the arguments of method, in the order of its parameters.
     */
    public NISecurityCommand(Method method, Object[] params)
    {
        super(method, params);
    }
}
