/*
 * Supplies a fallback body for every query and modify operation of the physical configuration
 * service interface, and each body only throws NIUnsupportedException with a fixed message. A
 * subclass overrides just the operations it can serve, so a call that reaches an operation the
 * subclass left alone gets the unsupported exception instead of a result. The class holds no
 * fields or shared state, so calls need no particular order, and each one fails the same way
 * whatever its argument, null included. The other exceptions in each throws clause are declared
 * but never raised by these bodies, which leaves overrides free to raise them.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIFRU;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCNetworkAddressResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

/**This class is the default implementation of the PHYSICAL CONFIGURATION
 * service: every method throws an "unsupported" error.  Child classes override
 * the methods they support.
 */
public class NIPhysConfigServiceAgent extends NIConfigServiceAgent implements 
	NIPhysicalConfigurationService
{
    /**
     * The id argument is never read, so any value, including null, reaches the same throw, and
     * callers cannot use this path to check an id.
     */
    public NIConfigQueryResult getRackEnclosures(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }

    /**
     * Like the rack query, this fails before any lookup, so a subclass that overrides
     * getRackEnclosures but not this method answers the first call and throws on the second.
     */
    public NIConfigQueryResult getCECEnclosures(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }
    
    /**
     * Overload keyed by an ESS id; the NIIOPort overload below is a separate method, so overriding
     * one leaves the other throwing.
     */
    public NIConfigQueryResult getIOEnclosures(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }

    /**
     * Its message ends in "Not supported" instead of the child-class sentence, so code that
     * matches on message text sees a different string here.
     */
    public NIConfigQueryResult getIOEnclosures(NIIOPort ioPort) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Not supported");
    }

    /**
     * No result object is ever built, so callers must handle the exception rather than expect an
     * empty NIConfigQueryResult.
     */
    public NIConfigQueryResult getStorageEnclosures(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }


    /**
     * Takes no id, so unlike the per-ESS queries there is no argument to vary; every call throws
     * identically.
     */
    public NIConfigQueryResult getHMCEnclosures() throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }

    /**
     * Fails the same way as the other enclosure queries above, with the child-class message.
     */
    public NIConfigQueryResult getProcessorComplexEnclosures(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }
	    
    /**
     * The FRU queries from here on share one pattern: they ignore the id and throw, using this
     * same message unless noted otherwise.
     */
    public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }
    
    /**
     * Overriding getDeviceAdapterFRUs does not cover this method; each FRU query must be
     * overridden on its own.
     */
    public NIConfigQueryResult getHostAdapterFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }


    /**
     * Fails whatever id is passed, null included.
     */
    public NIConfigQueryResult getInterfaceCardFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }


    /**
     * No partial data is returned before the throw; the exception is the only outcome.
     */
    public NIConfigQueryResult getStorageDeviceFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }


    /**
     * Fails like the other FRU queries, without reading the id.
     */
    public NIConfigQueryResult getPrimaryPowerSupplyFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }

    /**
     * The unsupported exception is the only outcome of this method in this class.
     */
    public NIConfigQueryResult getRackPowerControlCardFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");
    }
   
    /**
     * Uses the short "Unsupported Command" text instead of the child-class sentence that most
     * methods here use.
     */
    public NIConfigQueryResult getFanSenseFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("Unsupported Command"); 
    }

    /**
     * Shares the short "Unsupported Command" message with getFanSenseFRUs, so both produce the
     * same string.
     */
    public NIConfigQueryResult getFanFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException   
    {
	throw new NIUnsupportedException("Unsupported Command"); 
    }

    /**
     * Switches back to the child-class message text used by most methods.
     */
    public NIConfigQueryResult getBatteryFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }

    /**
     * Throws for every id, with no lookup first.
     */
    public NIConfigQueryResult getNVCCardFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }

    /**
     * Same behaviour as the other FRU queries: the id is ignored and the call throws.
     */
    public NIConfigQueryResult getSlotBaffleFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }


    /**
     * The id is unused; the call throws at once.
     */
    public NIConfigQueryResult getPSFFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }


    /**
     * Throws before the id is touched, so an invalid id and a valid one cannot be told apart here.
     */
    public NIConfigQueryResult getStorageEnclosureMidplaneFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }


    /**
     * Fails the same way as the FRU queries above.
     */
    public NIConfigQueryResult getSFPFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }

    /**
     * getFrontOpPanelFRUs and getRearOpPanelFRUs are separate methods, so a subclass must override
     * both to serve both.
     */
    public NIConfigQueryResult getFrontOpPanelFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }



    /**
     * Rear counterpart of the method above, with the same message and behaviour.
     */
    public NIConfigQueryResult getRearOpPanelFRUs(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method"); 
    }

    /**
     * First modify operation: the fru argument is neither read nor applied, so nothing changes and
     * no NIConfigResult is produced.
     */
    public NIConfigResult modifyFRU(NIFRU fru) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * Query keyed by ESS id that throws without reading the id.
     */
    public NIConfigQueryResult getDDMPacks(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * Port query that fails the same way as the FRU queries, whatever id it receives.
     */
    public NIConfigQueryResult getESCONPorts(NIESSID id) throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * Of the two getNetworkPorts overloads, this one takes an id; each overload must be overridden
     * separately.
     */
    public NIConfigQueryResult getNetworkPorts(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * The no-argument overload throws just like the id version, so neither form returns data in
     * this class.
     */
    public NIConfigQueryResult getNetworkPorts() throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }


    /**
     * Throws for any id, with the child-class message.
     */
    public NIConfigQueryResult getFibreChannelPorts(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }


    /**
     * The ioPortId array is not inspected, so a null array, an empty array or one holding
     * duplicate ids all lead to the same exception.
     */
    public NIConfigQueryResult getPorts(NIIOPortID[] ioPortId) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * The toSet argument is left untouched and no change is made, so a caller can rely on no side
     * effect before the throw.
     */
    public NIConfigResult modifyPort(NIIOPort toSet) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * First of three getStorageServers overloads; this no-argument form and the two below each
     * throw on their own, so all three must be overridden for full support.
     */
    public NIConfigQueryResult getStorageServers() throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }



    /**
     * Per-ESS overload of the storage server query, failing like the others.
     */
    public NIConfigQueryResult getStorageServers(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }


    /**
     * As with getPorts, the array's length and contents do not matter; an empty or null array
     * meets the same throw.
     */
    public NIConfigQueryResult getStorageServers(NIStorageServerID[] ids) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * The id is not used and no result is produced; the call only throws.
     */
    public NIConfigQueryResult getPassword(NIStorageServerID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * Empty or null id arrays get the same exception as populated ones, since the array is never
     * read.
     */
    public NIConfigQueryResult getFRUs(NIFRUID[] ids) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException, 
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
	    "called.  Child class does not support this method");    
    }

    /**
     * The message literal is split across two lines, which Java joins into the same child-class
     * text the other methods use.
     */
    public NIConfigQueryResult getIRCCardFRUs(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
		"called.  Child class does not support this method");
    }

    /**
     * Declared to return NIConfigResult, but it throws with "Not supported" and performs no reset.
     */
    public NIConfigResult resetNetworkPorts(NIESSID id) throws
	NIUnavailableServerException, NIServerException, NIUnsupportedException,
	NIUnauthorizedServerException
    {
	throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
		"called.  Not supported");    
    }

    /**
     * Also uses the "Not supported" message rather than the child-class sentence.
     */
    public NIConfigQueryResult getCECNetworkPorts(NIESSID id) throws
	    NIUnavailableServerException, NIServerException, NIUnsupportedException,
		NIUnauthorizedServerException
	    {
		throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
			"called.  Not supported");    
	    }

    /**
     * The declared return type is an array of results, but no array is returned, not even an empty
     * one, because the method throws.
     */
    public NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] nicecnp) throws
	    NIUnavailableServerException, NIServerException, NIUnsupportedException,
		NIUnauthorizedServerException
	    {
		throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
			"called.  Not supported");    
	    }

    /**
     * Takes no arguments and throws with "Not supported", closing out the service operations, all
     * of which fail the same way in this class.
     */
    public NIHMCNetworkAddressResult[] getHMCNetworkAddress() throws
    	NIUnavailableServerException, NIServerException, NIUnsupportedException,
    	NIUnauthorizedServerException
    	{
    		throw new NIUnsupportedException("NIPhysConfigServiceAgent method " +
    		"called.  Not supported");    
    	}
}
