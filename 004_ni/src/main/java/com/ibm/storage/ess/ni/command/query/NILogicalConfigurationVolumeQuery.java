/*
 * Builds a command naming one overload of NILogicalConfigurationService.getVolumes together with
 * its arguments, which it passes to NICommand. The four constructors select the storage unit, the
 * storage unit and a device type, a single LSS, or a list of volumes. The answer is read back from
 * the same object through getResults.
 */
package com.ibm.storage.ess.ni.command.query;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.lang.reflect.Method;

/**
 * Query of the volumes of a storage unit: a call of NILogicalConfigurationService.getVolumes. The
 * answer is the query holding the result.
 */
public class NILogicalConfigurationVolumeQuery extends NICommand
{
    private static final long serialVersionUID = 1L;

    public NILogicalConfigurationVolumeQuery(NIESSID identifier)
    {
        super(queryMethod(new Class[] { NIESSID.class }), new Object[] { identifier });
    }

    public NILogicalConfigurationVolumeQuery(NIESSID identifier, NIDeviceType deviceType)
    {
        super(queryMethod(new Class[] { NIESSID.class, NIDeviceType.class }), new Object[] { identifier, deviceType });
    }

    /**
     * Takes a single LSS, so it maps to getVolumes(NILSSID); this class has no constructor that
     * takes an array of LSSs.
     */
    public NILogicalConfigurationVolumeQuery(NILSSID identifier)
    {
        super(queryMethod(new Class[] { NILSSID.class }), new Object[] { identifier });
    }

    public NILogicalConfigurationVolumeQuery(NIVolumeID[] identifiers)
    {
        super(queryMethod(new Class[] { NIVolumeID[].class }), new Object[] { identifiers });
    }

    /**
     * Finds the overload by its name and exact parameter types. A missing overload makes the
     * constructor throw IllegalStateException, so no query is built without a method.
     */
    private static Method queryMethod(Class[] parameterTypes)
    {
        try
        {
            return NILogicalConfigurationService.class.getMethod("getVolumes", parameterTypes);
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
        // ClassCastException.
        return (NIConfigQueryResult) retrieveResponseData();
    }
}
