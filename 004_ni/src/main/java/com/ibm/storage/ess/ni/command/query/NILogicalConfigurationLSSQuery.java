/*
 * Builds a command naming one overload of NILogicalConfigurationService.getLogicalSubsystems
 * together with the arguments for it, which it passes to NICommand. Each constructor looks up the
 * overload whose parameter types exactly match its own arguments. The same object later gives back
 * the outcome through getResults.
 */
package com.ibm.storage.ess.ni.command.query;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.lang.reflect.Method;

/**
 * Query of the LSSs of a storage unit: a call of NILogicalConfigurationService.getLogicalSubsystems. The
 * answer is the query holding the result.
 */
public class NILogicalConfigurationLSSQuery extends NICommand
{
    private static final long serialVersionUID = 1L;

    public NILogicalConfigurationLSSQuery(NIESSID identifier)
    {
        super(queryMethod(new Class[] { NIESSID.class }), new Object[] { identifier });
    }

    public NILogicalConfigurationLSSQuery(NIESSID identifier, NIDeviceType deviceType)
    {
        super(queryMethod(new Class[] { NIESSID.class, NIDeviceType.class }), new Object[] { identifier, deviceType });
    }

    public NILogicalConfigurationLSSQuery(NILSSID[] identifiers)
    {
        super(queryMethod(new Class[] { NILSSID[].class }), new Object[] { identifiers });
    }

    /**
     * Looks the method up by its name and exact parameter types. If no such overload exists,
     * construction fails at once with IllegalStateException instead of producing a command without
     * a method.
     */
    private static Method queryMethod(Class[] parameterTypes)
    {
        try
        {
            return NILogicalConfigurationService.class.getMethod("getLogicalSubsystems", parameterTypes);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @return the result the server put in the answer
     */
    public NIConfigQueryResult getResults()
    {
        // The cast assumes the response data is an NIConfigQueryResult; any other type throws
        // ClassCastException here.
        return (NIConfigQueryResult) retrieveResponseData();
    }
}
