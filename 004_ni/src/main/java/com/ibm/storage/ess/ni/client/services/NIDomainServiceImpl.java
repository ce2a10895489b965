/*
 * Rejects every storage-plex, storage-facility, ESS, calendar, harvest, remote-support VPN, HMC
 * address and EKM server request of NIDomainService by throwing NIUnsupportedException with one
 * fixed message. The class keeps no fields and its constructor ignores its client, so instances
 * hold no state, no call order matters and concurrent calls do not interact. Arguments are never
 * read, so null objects, empty arrays and any int request ID all reach the same throw. No result
 * object is ever built or returned by any method here.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NICalendarResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHarvestProgressResult;
import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;
import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;
import com.ibm.storage.ess.ni.application.results.NIVPNResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.services.NIDomainService;
import java.net.InetAddress;
import java.util.Calendar;

/**
 * DomainService of the ESS models served through the 2105 transport (NICommunicationClient). These
 * models offer none of its functions: every operation throws without contacting the server.
 */
public class NIDomainServiceImpl implements NIDomainService
{
    /**
     * The communication client is not kept, since no operation reaches the server.
     */
    public NIDomainServiceImpl(NICommunicationClient client)
    {
    }

    /**
     * This overload and the NIESSID overload below fail the same way, so neither can be used to
     * discover the plex on these models.
     */
    public NIConfigQueryResult getStoragePlex() throws NIServerException
    {
        // The message text is the same in every method of this class, so a caller that needs to
        // know which operation failed must go by its own call site, not by the message.
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The plex argument is not read, so a null plex still gets NIUnsupportedException rather than
     * a NullPointerException.
     */
    public NIConfigResult modifyStoragePlex(NIStoragePlex plex) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStorageFacilities() throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The ids array is ignored: null, empty or filled, the outcome matches the no-argument
     * overload above.
     */
    public NIConfigQueryResult getStorageFacilities(NIStorageFacilityID[] ids) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigResult modifyStorageFacility(NIStorageFacility sf) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Nothing is sent or changed, so after this exception, or the one from manualPowerOff, the
     * facility is exactly as it was before the call.
     */
    public NIConfigResult manualPowerOn(NIStorageFacility sf) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigResult manualPowerOff(NIStorageFacility sf) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Of the four declared exception types only NIUnsupportedException ever comes out, and the
     * mode is ignored, so every NISFPowerControlMode value is rejected alike.
     */
    public NIConfigResult requestPowerControlMode(NIStorageFacilityID ssidOrId, NISFPowerControlMode mode) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Both forceOffline overloads, this one and the NIESSID one, reject before reading their
     * argument.
     */
    public NIConfigResult forceOffline(NIStorageFacility sf) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The three getESSs overloads (all, by id array, by facility) and getAllESS below all end in
     * this same throw, so no ESS list is reachable through this client.
     */
    public NIConfigQueryResult getESSs() throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getESSs(NIESSID[] ids) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getESSs(NIStorageFacilityID sfId) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigResult modifyESS(NIESS ess) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigResult forceOffline(NIESSID ess) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStorageFacility(NIStorageFacilityID sfID) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getStoragePlex(NIESSID essID) throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getAllESS() throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NICalendarResult getCalendar(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The calendar argument is neither read nor stored, so a following getCalendar still throws
     * instead of returning it.
     */
    public NICalendarResult setCalendar(NIESSID ess, Calendar calendar) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * No NIVersion is produced; a caller that branches on the management level must handle the
     * exception instead.
     */
    public NIVersion getManagementLevel() throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIHarvestProgressResult getHarvestProgress(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * The requestID is ignored: calls with 1 or with -1 throw identically, and no session is
     * opened that terminateRemoteSupportVPN or queryRemoteSupportVPN could later find.
     */
    public NIVPNResult initiateRemoteSupportVPN(int requestID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIVPNResult terminateRemoteSupportVPN(int requestID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIVPNQueryResult queryRemoteSupportVPN(int requestID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Only NIUnsupportedException is declared and it is what is thrown; no address array is
     * returned, not even an empty one.
     */
    public InetAddress[] getHMCsAddress() throws NIUnsupportedException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIStoragePlexUserNameResult getStoragePlexName() throws NIServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    /**
     * Create, both get overloads, modify and delete of EKM servers all reject, so no EKM server
     * can be registered or seen through this client.
     */
    public NIConfigResult createEkmServer(NIEKMServer ekmServer) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getEkmServers() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigQueryResult getEkmServers(NIEKMServerID[] serverIds) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigResult modifyEkmServer(NIEKMServer server) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }

    public NIConfigResult deleteEkmServer(NIEKMServerID serverId) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException("Unsupported for this ESS Model.");
    }
}
