/*
 * Builds and caches a two-way lookup between device adapter pair numbers and adapter device ids
 * (aids), filled from the device adapter FRUs returned by a configuration query on IBM.EssDA.
 * initialize runs that query through the nested NIInternalServiceAgent, turns each FRU's logical
 * name into an aid, and fills both static maps under the class lock. Each of the three lookup
 * methods calls initialize(false) first, so the query runs on first use and again only on refresh
 * or after a query that returned nothing. Both maps are keyed by decimal strings of the int
 * values.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDAConverter;
import com.ibm.storage.ess.ni.application.resource.NIDeviceAdapterFRU;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*The NIDAPairDeviceMapping class maps a device adapter's pair number to a device number and back from a device number to a device
 * pair number.  This translations is essential for Sled Runner(SR) processing as SR will be accounted by devices (aids)
 * whereas historical events (daPairNumber) will set by daPairNumber.
 */
public class NIDAPairDeviceMapping implements NISledRunnerConstants
{
    static private final Logger logger = NILoggerFactory.
                                            getLogger(NIDAPairDeviceMapping.class);

    /**
     * Uses find, so the match may sit anywhere in the logical name; of the three hex digits after
     * "iss", the first is ignored, the second becomes the processor id and the third the adapter
     * id.
     */
    private static Pattern pattern = Pattern.compile("iss[0-9a-fA-F]([0-9a-fA-F])([0-9a-fA-F])");

    /**
     * Pair number string to a two-slot int array of aids; slot 1 holds -1 until a second adapter
     * with the same pair number is seen.
     */
    private static Map mapDAPair2Device = new HashMap();
    /**
     * Reverse map from aid string to pair number string, with one entry per matched adapter.
     */
    private static Map mapDevice2DAPair = new HashMap();

    /**
     * Set only after a non-null adapter list has been loaded, so a lookup after a failed query
     * tries the query again.
     */
    private static boolean initialized = false;

    /**
     * Values 0 and 1 line up with the first and second slots of the arrays held in
     * mapDAPair2Device.
     */
    public static final int PAIR_FIRST = 0;
    public static final int PAIR_SECOND = 1;

    /**
     * With refresh false, returns at once if already loaded; with refresh true, reruns the query
     * and rebuilds both maps from scratch.
     */
    public static void initialize(boolean refresh)
    {
        if (initialized && !refresh)
        {
            return;
        }
        // The query runs before the lock is taken, and the maps are cleared only once a non-null
        // list is in hand, so a failed query leaves the previous contents in place.
        NIInternalServiceAgent svcAgent = new NIInternalServiceAgent();
        List lstDAFRUs = svcAgent.getAllDeviceAdapterFRUs();
        if (lstDAFRUs != null)
        {
            synchronized(NIDAPairDeviceMapping.class)
            {
                mapDAPair2Device.clear();
                mapDevice2DAPair.clear();

                Iterator itr = lstDAFRUs.iterator();
                while (itr.hasNext())
                {
                    NIDeviceAdapterFRU fru = (NIDeviceAdapterFRU) itr.next();
                    // An error on one FRU is logged and that FRU is skipped, so the remaining
                    // adapters still get mapped.
                    try
                    {
                        int daPairNumber = fru.getDeviceAdapterPairID();
                        String logicalName = fru.getLogicalName();

                    	Matcher m = pattern.matcher(logicalName);
	                    if (m.find())
	                    {
							int processorId = Integer.parseInt(m.group(1),16);
	                        int daId = Integer.parseInt(m.group(2),16);
	                        // device ids start at 0x1000, six adapters per processor
	                        int aid = 0x1000 + processorId * 6 + daId;

                            String us_daPairNumber = new StringBuffer().append("")
                                                                       .append(daPairNumber)
                                                                       .toString();
	                        // The first adapter seen for a pair fills slot 0 with slot 1 set to
	                        // -1; a later adapter with the same pair number writes slot 1,
	                        // replacing whatever was there.
	                        if (mapDAPair2Device.containsKey(us_daPairNumber))
	                        {
	                            ((int []) mapDAPair2Device.get(us_daPairNumber))[1] = aid;
	                        }
	                        else
	                        {
        	                    mapDAPair2Device.put(us_daPairNumber, new int[]{aid, -1});
	                        }

                            String us_aid = new StringBuffer().append("")
                                                              .append(aid)
                                                              .toString();
                            mapDevice2DAPair.put(us_aid, us_daPairNumber);

                            logger.debug_general("Mapping daPair number " +
                                        daPairNumber + " to AID " + aid);
	                    }
	                    else
	                    {
	                        logger.warning(
                                "Unable to match pattern on device adapter's logical name "+
                                    logicalName);
	                    }
		            }
		            catch (Throwable t)
		            {
		            	logger.throwable(t);
		            }
                }
                initialized = true;
            }
        }
        else
        {
            logger.warning("Unable to query device adapter FRUs");
        }
    }

    /**
     * Returns the stored two-slot array of aids, or {-1, -1} when no adapter with that pair number
     * was mapped; a pair with one matched adapter shows as {aid, -1}.
     */
    public static int[] getDAResourceIds(int daPairNumber)
    {
        initialize(false);
        synchronized(NIDAPairDeviceMapping.class)
        {
            int [] pair = (int []) mapDAPair2Device.get(
                new StringBuffer().append("").append(daPairNumber).toString());
            if (null == pair)
            {
                return new int[]{-1, -1};
            }
            return pair;
        }
    }

    /**
     * Reverse lookup from an aid (for example 4104) to its pair number, giving -1 when the aid is
     * not in the map.
     */
    public static int getDAPairNumber(int adapterNumber)
    {
        initialize(false);
        synchronized(NIDAPairDeviceMapping.class)
        {
            String us_daPairNum = (String) mapDevice2DAPair.get(
                new StringBuffer().append("").append(adapterNumber).toString());
            int daPairNum = -1;
            if (us_daPairNum != null)
            {
                // The stored string is always built from an int, so the parse should succeed; any
                // failure is logged and -1 is returned.
                try
                {
                    daPairNum = Integer.parseInt(us_daPairNum);
                }
                catch(Throwable t)
                {
				    logger.throwable(t);
                }
            }
            return daPairNum;
        }
    }

    /**
     * True only when at least one adapter with this pair number had a logical name matching the
     * pattern.
     */
    public static boolean contains(int daPairNumber)
    {
        initialize(false);
        int resource_id = 0;
        synchronized(NIDAPairDeviceMapping.class)
        {
            return mapDAPair2Device.containsKey(
                new StringBuffer().append("").append(daPairNumber).toString());
        }
    }

    /**
     * Private subclass whose only role is to reach the NIConfigServiceAgent query for the device
     * adapter resources.
     */
    private static class NIInternalServiceAgent extends NIConfigServiceAgent
    {
        /**
         * Returns the converted resource list when the query succeeds, and null when it reports
         * failure or throws NIServerException; initialize treats null as a failed query.
         */
        public List getAllDeviceAdapterFRUs()
        {
            List lstAllDeviceAdapters = null;
            try
            {
                NIConfigQueryResult queryResult = executeQuery("IBM.EssDA",
                    null, new NIDAConverter());
                if (queryResult.isSuccessful())
                {
                    lstAllDeviceAdapters = queryResult.getResourceList();
                }
            }
            catch (NIServerException e)
            {
                logger.throwable(e);
            }
            return lstAllDeviceAdapters;
        }
    }
}
