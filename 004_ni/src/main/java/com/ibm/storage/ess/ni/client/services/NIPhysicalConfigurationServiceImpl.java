/*
 * Answers every physical configuration request by throwing NIUnsupportedException with the same
 * message, before any argument is read. The requests cover enclosure, FRU, port, storage server,
 * password and network address queries, and the FRU, port and CEC network port changes. No state
 * is kept, so calls may come in any order and each ends the same way.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIFRU;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCNetworkAddressResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

/**
 * PhysicalConfigurationService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIPhysicalConfigurationServiceImpl implements NIPhysicalConfigurationService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIPhysicalConfigurationServiceImpl(NICommunicationClient client)
    {
    }

    /**
     * Of the four declared exceptions, only NIUnsupportedException is ever thrown here, so a
     * caller's handlers for unavailable, failing or unauthorized servers are never reached through
     * this class.
     */
    public NIConfigQueryResult getRackEnclosures(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        // Every method uses this same message, so a caller cannot tell from the message which
        // operation was refused; only the call site or stack trace shows it.
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getCECEnclosures(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The id is not read, so a null id gives the same NIUnsupportedException and not a
     * NullPointerException.
     */
    public NIConfigQueryResult getIOEnclosures(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * This overload looks enclosures up by I/O port instead of ESS ID and ends the same way,
     * without reading the port object.
     */
    public NIConfigQueryResult getIOEnclosures(NIIOPort ioPort) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStorageEnclosures(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * No ESS ID is needed here, yet the call still throws, so HMC enclosures cannot be listed even
     * without naming a unit.
     */
    public NIConfigQueryResult getHMCEnclosures() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getProcessorComplexEnclosures(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * This and each FRU query down to the operator panels returns no NIConfigQueryResult, not even
     * an empty one, so a caller must catch the exception rather than test for an empty result.
     */
    public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getHostAdapterFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getInterfaceCardFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStorageDeviceFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getPrimaryPowerSupplyFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getRackPowerControlCardFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getFanSenseFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getFanFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getBatteryFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getNVCCardFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getSlotBaffleFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getPSFFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStorageEnclosureMidplaneFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getSFPFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getFrontOpPanelFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getRearOpPanelFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * No change reaches the unit and no NIConfigResult is built, so there is no per-FRU status to
     * inspect; the FRU object passed in is neither read nor altered.
     */
    public NIConfigResult modifyFRU(NIFRU fru) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getDDMPacks(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getESCONPorts(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * This ESS-scoped form and the overload without an ID below both throw, so network ports
     * cannot be listed either for one unit or across all units.
     */
    public NIConfigQueryResult getNetworkPorts(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getNetworkPorts() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getFibreChannelPorts(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The array is not looked at, so a null array, an empty array or duplicate port IDs all lead
     * to the same exception.
     */
    public NIConfigQueryResult getPorts(NIIOPortID[] ioPortId) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The port passed in is neither read nor altered, and no NIConfigResult is returned for it.
     */
    public NIConfigResult modifyPort(NIIOPort toSet) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * All three getStorageServers overloads (no argument, one ESS ID, an array of server IDs)
     * throw alike, so no form of the storage server lookup succeeds.
     */
    public NIConfigQueryResult getStorageServers() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStorageServers(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Neither a null array nor an empty array changes the outcome, because the ids are never read.
     */
    public NIConfigQueryResult getStorageServers(NIStorageServerID[] ids) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * No password value is ever returned; the caller gets the exception instead of a result object
     * or null.
     */
    public NIConfigQueryResult getPassword(NIStorageServerID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The FRU lookup by ID list ends like the per-type FRU queries: the array is not read and
     * nothing is returned.
     */
    public NIConfigQueryResult getFRUs(NIFRUID[] ids) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getIRCCardFRUs(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * No reset is performed and no NIConfigResult reports one, so a caller must not assume the
     * ports were reset after catching the exception.
     */
    public NIConfigResult resetNetworkPorts(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getCECNetworkPorts(NIESSID id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Although the return type is an array of results, one per port, no array is produced, not
     * even an empty one, and none of the given ports is changed.
     */
    public NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] nicecnp) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Takes no argument and still throws, so HMC network addresses cannot be read through this
     * class at all.
     */
    public NIHMCNetworkAddressResult[] getHMCNetworkAddress() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
