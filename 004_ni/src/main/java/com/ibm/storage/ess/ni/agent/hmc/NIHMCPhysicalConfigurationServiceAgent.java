package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.agent.common.NIPhysConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDAConverter;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Physical configuration service of the management console; one per process. It answers the query
 * of the device adapters of a storage image from the console's RMC (IBM.EssDA); operations it does
 * not override keep the default answer of NIPhysConfigServiceAgent, NIUnsupportedException.
 */
public class NIHMCPhysicalConfigurationServiceAgent extends NIPhysConfigServiceAgent
{
    /**
     * Made lazily; getInstance is synchronized, so only one is ever created.
     */
    private static NIHMCPhysicalConfigurationServiceAgent instance = null;

    private NIHMCPhysicalConfigurationServiceAgent()
    {
    }

    public static synchronized NIHMCPhysicalConfigurationServiceAgent getInstance()
    {
        if (instance == null)
            instance = new NIHMCPhysicalConfigurationServiceAgent();
        return instance;
    }

    /**
     * @return the device adapters (NIDeviceAdapterFRU) of the storage image
     */
    public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id) throws NIUnavailableServerException,
        NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        // A new converter per query. The NIESSID identifier selects all adapters of that image.
        NIDAConverter converter = new NIDAConverter();
        // The rows of IBM.EssDA matching the selection go to executeQuery along with the converter
        // that builds each NIDeviceAdapterFRU.
        return executeQuery(NIDAConverter.Constants.CLASS_NAME, converter.toSelectString(id), converter);
    }
}
