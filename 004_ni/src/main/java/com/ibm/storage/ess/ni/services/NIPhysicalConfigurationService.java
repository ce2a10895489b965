/*
 * Declares the queries and changes for the hardware of a storage facility image, each as one call
 * that returns a result object. Most queries take an NIESSID and return an NIConfigQueryResult for
 * that image. Overloads with no argument, an array of identifiers, or a resource object reach the
 * same result type by another key. Changes take resource objects and return NIConfigResult. Every
 * method declares the same four checked exceptions, so a caller can handle them the same way
 * across the interface.
 */
package com.ibm.storage.ess.ni.services;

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

/**
 * Physical configuration service: enclosures, FRUs, ports and storage servers of a storage facility
 * image.
 */
public interface NIPhysicalConfigurationService {

    /**
     * The enclosure queries that follow share one pattern: an image identifier in, one
     * NIConfigQueryResult out. The caller reads the enclosures from that result object rather than
     * from a typed array.
     */
    NIConfigQueryResult getRackEnclosures(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getCECEnclosures(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getIOEnclosures(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Overload of getIOEnclosures that is keyed by an NIIOPort object instead of an image
     * identifier. The caller passes a port it already holds, not an NIESSID.
     */
    NIConfigQueryResult getIOEnclosures(NIIOPort ioPort)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getStorageEnclosures(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes no argument, unlike the other enclosure queries, so its result is not narrowed to one
     * image identifier.
     */
    NIConfigQueryResult getHMCEnclosures()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getProcessorComplexEnclosures(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Each FRU query from here on takes an NIESSID and returns the whole set of one FRU kind for
     * that image in an NIConfigQueryResult. A caller needing several kinds makes one call per
     * kind.
     */
    NIConfigQueryResult getDeviceAdapterFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getHostAdapterFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getInterfaceCardFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getStorageDeviceFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getPrimaryPowerSupplyFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getRackPowerControlCardFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getFanSenseFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getFanFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getBatteryFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getNVCCardFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getSlotBaffleFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getPSFFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getStorageEnclosureMidplaneFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getSFPFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getFrontOpPanelFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getRearOpPanelFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes the FRU object itself rather than an NIFRUID, and returns an NIConfigResult instead of
     * a query result. The caller learns the outcome of the change from that result.
     */
    NIConfigResult modifyFRU(NIFRU fru)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Keyed by image identifier like the FRU queries, with the answer again wrapped in an
     * NIConfigQueryResult.
     */
    NIConfigQueryResult getDDMPacks(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getESCONPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * The single-argument form narrows the network ports to one image. The no-argument overload
     * that follows takes no image identifier.
     */
    NIConfigQueryResult getNetworkPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * No-argument overload of getNetworkPorts. Nothing in its signature restricts the result to a
     * single image.
     */
    NIConfigQueryResult getNetworkPorts()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getFibreChannelPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Keyed by an explicit array of port identifiers instead of an image, so the caller chooses
     * exactly which ports are looked up.
     */
    NIConfigQueryResult getPorts(NIIOPortID[] ioPortId)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Like modifyFRU, this takes the full NIIOPort object to apply and reports the outcome in one
     * NIConfigResult.
     */
    NIConfigResult modifyPort(NIIOPort toSet)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Three overloads of getStorageServers follow: with no argument, by one image identifier, or
     * by an array of storage server identifiers. All three return the same NIConfigQueryResult
     * type.
     */
    NIConfigQueryResult getStorageServers()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getStorageServers(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getStorageServers(NIStorageServerID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Keyed by a single storage server identifier, with the answer returned in the same query
     * result type as the other lookups.
     */
    NIConfigQueryResult getPassword(NIStorageServerID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Looks FRUs up by an array of NIFRUID values, across kinds, instead of one kind per image as
     * the per-kind queries above do.
     */
    NIConfigQueryResult getFRUs(NIFRUID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getIRCCardFRUs(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * The only change operation here keyed by an image identifier rather than by a resource
     * object. Its outcome comes back as one NIConfigResult.
     */
    NIConfigResult resetNetworkPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getCECNetworkPorts(NIESSID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an array of ports and returns an array of NIConfigResult rather than a single result,
     * so each returned element has to be checked on its own.
     */
    NIConfigResult[] modifyCECNetworkPorts(NICECNetworkPort[] nicecnp)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns its own result type as an array instead of wrapping the answer in an
     * NIConfigQueryResult, and takes no image identifier.
     */
    NIHMCNetworkAddressResult[] getHMCNetworkAddress()
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
