/*
 * Declares the domain-level queries and changes. Lookups answer with NIConfigQueryResult and
 * changes with NIConfigResult, while the calendar, harvest, VPN, plex name and management level
 * calls each have their own result type. The storage plex, facility and ESS methods declare only
 * NIServerException, and the calendar, harvest, VPN, power mode and key server methods declare all
 * four checked exceptions. getHMCsAddress declares only NIUnsupportedException. Several resources
 * can be reached through overloads that differ only in argument type: no argument for all, an
 * identifier array for chosen ones, or a parent identifier.
 */
package com.ibm.storage.ess.ni.services;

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
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;

import java.net.InetAddress;
import java.util.Calendar;

/**
 * Domain service: storage plex, storage facilities and storage facility images (ESSs), power control,
 * remote support VPN and key servers.
 */
public interface NIDomainService {

    /**
     * This is the no-argument form. The overload taking an NIESSID further down selects a plex
     * through a storage facility image instead.
     */
    NIConfigQueryResult getStoragePlex() throws NIServerException;

    NIConfigResult modifyStoragePlex(NIStoragePlex plex) throws NIServerException;

    NIConfigQueryResult getStorageFacilities() throws NIServerException;

    /**
     * The array form narrows the lookup to the given facility identifiers, while the no-argument
     * form above covers all of them. Both answer with a single NIConfigQueryResult.
     */
    NIConfigQueryResult getStorageFacilities(NIStorageFacilityID[] ids) throws NIServerException;

    /**
     * Takes the whole NIStorageFacility resource rather than its identifier, as the two manual
     * power calls below also do.
     */
    NIConfigResult modifyStorageFacility(NIStorageFacility sf) throws NIServerException;

    /**
     * manualPowerOn and manualPowerOff declare only NIServerException, unlike
     * requestPowerControlMode.
     */
    NIConfigResult manualPowerOn(NIStorageFacility sf) throws NIServerException;

    NIConfigResult manualPowerOff(NIStorageFacility sf) throws NIServerException;

    /**
     * Unlike the manual power calls, this takes an NIStorageFacilityID together with an
     * NISFPowerControlMode, and it declares all four checked exceptions.
     */
    NIConfigResult requestPowerControlMode(NIStorageFacilityID ssidOrId, NISFPowerControlMode mode)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * forceOffline is overloaded. This form takes an NIStorageFacility resource, and the form
     * further down takes an NIESSID, so the static argument type picks the target.
     */
    NIConfigResult forceOffline(NIStorageFacility sf) throws NIServerException;

    NIConfigQueryResult getESSs() throws NIServerException;

    NIConfigQueryResult getESSs(NIESSID[] ids) throws NIServerException;

    /**
     * Selects ESSs by the facility that holds them. The array form above selects them by their own
     * identifiers instead.
     */
    NIConfigQueryResult getESSs(NIStorageFacilityID sfId) throws NIServerException;

    NIConfigResult modifyESS(NIESS ess) throws NIServerException;

    /**
     * Same name as the facility form of forceOffline. An NIESSID argument binds to this overload.
     */
    NIConfigResult forceOffline(NIESSID ess) throws NIServerException;

    NIConfigQueryResult getStorageFacility(NIStorageFacilityID sfID) throws NIServerException;

    NIConfigQueryResult getStoragePlex(NIESSID essID) throws NIServerException;

    /**
     * Has the same shape as the no-argument getESSs: no parameters, an NIConfigQueryResult result
     * and only NIServerException declared.
     */
    NIConfigQueryResult getAllESS() throws NIServerException;

    NICalendarResult getCalendar(NIESSID ess)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns an NICalendarResult, the same type getCalendar returns, rather than an
     * NIConfigResult.
     */
    NICalendarResult setCalendar(NIESSID ess, Calendar calendar)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns the NIVersion value itself rather than a result wrapper, so failures reach the
     * caller only as NIServerException.
     */
    NIVersion getManagementLevel() throws NIServerException;

    NIHarvestProgressResult getHarvestProgress(NIESSID ess)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Each of the three VPN calls takes only an int requestID and no ESS or facility identifier.
     * Initiate and terminate answer with NIVPNResult, and query answers with NIVPNQueryResult.
     */
    NIVPNResult initiateRemoteSupportVPN(int requestID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIVPNResult terminateRemoteSupportVPN(int requestID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIVPNQueryResult queryRemoteSupportVPN(int requestID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns a bare InetAddress array and declares only NIUnsupportedException, so no server,
     * availability or authorization exception can reach the caller through this signature.
     */
    InetAddress[] getHMCsAddress() throws NIUnsupportedException;

    NIStoragePlexUserNameResult getStoragePlexName() throws NIServerException;

    /**
     * Create and modify take the whole NIEKMServer resource. Delete takes only an NIEKMServerID,
     * and the lookups come as a no-argument form and an identifier-array form.
     */
    NIConfigResult createEkmServer(NIEKMServer ekmServer)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getEkmServers()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getEkmServers(NIEKMServerID[] serverIds)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult modifyEkmServer(NIEKMServer server)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes one identifier and answers with one NIConfigResult. There is no batch form for key
     * servers.
     */
    NIConfigResult deleteEkmServer(NIEKMServerID serverId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
