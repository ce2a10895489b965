package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * One change requested on an authentication policy, recorded by the policy instead of being
 * applied: the name of the policy method called, its arguments and the class names of its
 * parameter types ("int.class" for an int). The policy agent replays the recorded actions on
 * the server.
 */
public class NIUserSecurityAction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String methodNameCalled;

    private final Object[] parameters;

    /**
     * Matched to parameters by index, so both arrays must have the same length and order.
     */
    private final String[] parameterTypeNames;

    /**
     * @param methodNameCalled the name of the policy method
     * @param parameters the arguments of the call
     * @param parameterTypeNames the class names of the parameter types, in order
     */
    public NIUserSecurityAction(String methodNameCalled, Object[] parameters, String[] parameterTypeNames)
    {
        this.methodNameCalled = methodNameCalled;
        this.parameters = parameters;
        this.parameterTypeNames = parameterTypeNames;
    }

    public String getMethodNameCalled()
    {
        return methodNameCalled;
    }

    public Object[] getParameters()
    {
        // The array itself is returned; final fixes only the reference, so changes to the elements
        // change this action.
        return parameters;
    }

    public String[] getParameterTypeNames()
    {
        return parameterTypeNames;
    }

    /**
     * Lists the method and its arguments.
     */
    public String toString()
    {
        // methodNameCalled must not be null: StringBuffer(String) throws NullPointerException on
        // null.
        StringBuffer buf = new StringBuffer(methodNameCalled);
        buf.append("(");
        // Null parameters print as "name()"; a null element prints as "null".
        for (int i = 0; parameters != null && i < parameters.length; i++)
        {
            if (i > 0)
                buf.append(", ");
            buf.append(parameters[i]);
        }
        buf.append(")");
        return buf.toString();
    }
}
