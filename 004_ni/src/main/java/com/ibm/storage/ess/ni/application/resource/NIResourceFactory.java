/*
 * Builds new resource objects with their defaults filled in: arrays, ranks, extent pools, LSSs,
 * volumes and volume groups, host ports, accounts, domain and peer elements, PPRC candidate
 * connections, alert settings, contact data, authentication policies, encryption groups and key
 * servers. Each method calls an implementation constructor and passes nulls, zeros or fixed
 * literals for every value the caller does not give. Where the caller does not choose a resource's
 * number, the identifier gets -1, either through UNKNOWN_DEFAULT or written out. Shorter overloads
 * delegate to fuller ones so each default is set in one place. Volume group creation picks the
 * volume list class from the runtime class of the group type. All methods are static and share no
 * state.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIEnterpriseID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NISIMLevel;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NILICFeature;
import com.ibm.storage.ess.ni.option.config.NILICFeatureStorage;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeFiconEsconAll;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeFiconEsconMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeFiconEsconMixedMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520All;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Mask;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIAll;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMixedMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.resource.NIArrayImpl;
import com.ibm.storage.ess.ni.resource.NIAuxVolumeImpl;
import com.ibm.storage.ess.ni.resource.NIContactInformationImpl;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIESSDomainElementImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIPeerConfigurationElementImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.resource.NISIMSettingsImpl;
import com.ibm.storage.ess.ni.resource.NISMTPSettingsImpl;
import com.ibm.storage.ess.ni.resource.NISNMPSettingsImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupEsconFiconMaskImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupMaskImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupSCSIMapImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupSCSIMaskImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupVolumeListImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeHARDDataImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIESCONDirectCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NIESCONSwitchCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NIFCPCandidateConnectionImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * This class provides static methods used to create new, populated instances of
 * {@link NIArrayImpl}, {@link NIAuxVolumeImpl}, {@link NIExtentPoolImpl},
 * {@link NILSSImpl}, {@link NIRankImpl}, {@link NISCSIHostPortImpl}, {@link NIUserAccountImpl}, {@link NIVolumeImpl},
 * {@link NIVolumeGroupImpl}, {@link NIVolumeGroupMaskImpl},
 * {@link NIESSDomainElementImpl}, {@link NIEssAuthenticationPolicyImpl},
 *
 * and {@link com.ibm.storage.ess.ni.results.NIFCPCandidateConnectionImpl},
 * {@link com.ibm.storage.ess.ni.results.NIESCONDirectCandidateConnectionImpl},
 * {@link com.ibm.storage.ess.ni.results.NIESCONSwitchCandidateConnectionImpl}.
 * 
 */
public class NIResourceFactory {

    /**
     * The constructor is private, so the class is only used through its static methods and cannot
     * be instantiated.
     */
    private NIResourceFactory() {
    }

    /**
     * The array ID takes its ESS from the single site and UNKNOWN_DEFAULT (-1) as its number. The
     * site is wrapped in a one-element array. The other arguments are nulls, zeros and an empty
     * string, apart from the literal 1 and the trailing false, whose meaning is set by the
     * NIArrayImpl constructor.
     */
    public static NIArray newArray(NIArraySiteID siteId, NIRaidType type) {
    	return new NIArrayImpl(new NIArrayID(siteId.getESS(), UNKNOWN_DEFAULT), null, null, type, null,
				new NIArraySiteID[] { siteId }, 0, 0, 0, "", 0, UNKNOWN_DEFAULT,
				1, 0, 0, false);
    }

	/**
	 * The ESS comes from siteIds[0], so the array must have at least one element. An empty array
	 * throws ArrayIndexOutOfBoundsException and a null array throws NullPointerException. The
	 * caller's array reference is passed on as given. The remaining defaults match the single-site
	 * overload.
	 */
	public static NIArray newArray(NIArraySiteID[] siteIds, NIRaidType type) {
		return new NIArrayImpl(new NIArrayID(siteIds[0].getESS(), UNKNOWN_DEFAULT),
				null, null, type, null, siteIds, 0, 0, 0, "", 0,
				UNKNOWN_DEFAULT, 1, 0, 0, false);
	}

	/**
	 * The aux volume ID pairs the extent pool's ESS with the caller's number, so extentPoolId must
	 * not be null. The pool ID itself is also passed through, and size goes in alongside zeroed
	 * counters.
	 */
	public static NIAuxVolume newAuxVolume(int number, String nickname,
			NIExtentPoolID extentPoolId, NIAuxVolumeType type, long size) {

		return new NIAuxVolumeImpl(new NIAuxVolumeID(extentPoolId.getESS(),
				number), nickname, extentPoolId, null, 0, type, 0, 0, 0L, 0L,
				size, 0, 0);
	}

    public static NIEnterprise newEnterprise(String name, String description, boolean active) {
        return null;
    }
    
	/**
	 * Delegates with encryption group 0. For example, newExtentPool(ess, 2, type, "p") yields a
	 * pool linked to NIEncryptionGroupID(ess, 0).
	 */
	public static NIExtentPool newExtentPool(NIESSID essId, int number,
			NIExtentType type, String name) {
		return newExtentPool(essId, number, type, name, 0);
	}

	/**
	 * The pool ID number is UNKNOWN_DEFAULT, while the caller's number travels as a separate
	 * constructor argument. Both booleans are false and all four float slots are 0.0F. The
	 * encryption group ID reuses the same essId.
	 */
	public static NIExtentPool newExtentPool(NIESSID essId, int number,
			NIExtentType type, String name, int encryptionGroup) {
		return new NIExtentPoolImpl(new NIExtentPoolID(essId, UNKNOWN_DEFAULT),
				number, type, name, 0, 0, 0, 0, 0L, 0L, false, false, 0.0F, 0.0F, 0.0F, 0.0F,
				0, 0, new NIEncryptionGroupID(essId, encryptionGroup));
	}

    /**
     * Reserve variant of the delegation above; it also defaults the encryption group to 0.
     */
    public static NIExtentPool newExtentPool(NIESSID essId, int number, NIExtentType type, float reserve, String name) {
    	return newExtentPool(essId, number, type, reserve, name, 0);
    }
    
	/**
	 * Differs from the no-reserve overload in only two places. It passes true as the first boolean
	 * and puts reserve in the first float slot, while the other three floats stay 0.0F.
	 */
	public static NIExtentPool newExtentPool(NIESSID essId, int number,
			NIExtentType type, float reserve, String name, int encryptionGroup) {
		return new NIExtentPoolImpl(new NIExtentPoolID(essId, UNKNOWN_DEFAULT),
				number, type, name, 0, 0, 0, 0, 0L, 0L, true, false, reserve, 0.0F,
				0.0F, 0.0F, 0, 0, new NIEncryptionGroupID(essId, encryptionGroup));
	}

    /**
     * The LSS ID carries both lssNumber and lssSN. The fixed 120, 300 and 300 are defaults handed
     * to NILSSImpl unchanged, and both booleans start false.
     */
    public static NILSS newLSS(NIESSID essId, int lssNumber, int lssSN, NIDeviceType type, NICKDBaseCUType baseCUType) {
        return new NILSSImpl(new NILSSID(essId, lssNumber, lssSN), type, null, 0, baseCUType, false, false, 120, 300, 300);
    }

    public static NIOfflineESS newOfflineESS(String emcSN, NIDDMPack[] packs, NIIOPort[] ioPorts, NIOfflineLicensedFunction[] functions) {
        return null;
    }

    public static NIOfflineESS newOfflineESS(String emcSN, NIArraySite[] arraySites, NIIOPort[] ioPorts, NIOfflineLicensedFunction[] functions) {
        return null;
    }

    public static NIOfflineStorageFacility newOfflineStorageFacility(NIStoragePlexID plexID, String emcSN, String sfi, String location,
                    String devCust, NIOfflineESS[] esss) {
        return null;
    }

    public static NIOfflineStorageFacility newOfflineStorageFacility(NIStoragePlexID plexID, String emcSN, String sfi, String location,
                    String devCust, NIOfflineESS[] esss, String machineType) {
        return null;
    }

    public static NIOfflineLicensedFunction newOfflineLicensedFunction(NILICFeature feature, NILICFeatureStorage featureLevel, double magnatude) {
        return null;
    }

    public static NIOfflineStoragePlex newOfflineStoragePlex(NIEnterpriseID enterpriseId, boolean activeSFM, String wwnn, String devCust) {
        return null;
    }

    public static NIDDMPack newDDMPack(double ddmSize, double ddmSpeed, int numDDMs, int numSpareDDMs) {
        return null;
    }

    /**
     * Delegates with encryption group 0, as the extent pool overloads do.
     */
    public static NIRank newRank(NIArrayID[] arrayIds, NIExtentType type) {
    	return newRank(arrayIds, type, 0);
    }
    
	/**
	 * The ESS for both the rank ID and the encryption group ID comes from arrayIds[0], so an empty
	 * array throws. The rank number is UNKNOWN_DEFAULT, and the array of array IDs is passed
	 * through as given.
	 */
	public static NIRank newRank(NIArrayID[] arrayIds, NIExtentType type, int encryptionGroup) {
		return new NIRankImpl(new NIRankID(arrayIds[0].getESS(), UNKNOWN_DEFAULT), arrayIds, type, null, null, 0, null, 0L, 0L, 0L, 0L, 0L, 0L, 0, 0, 0L, new NIEncryptionGroupID(arrayIds[0].getESS(), encryptionGroup));
	}

	/**
	 * Delegates with a null port mask.
	 */
	public static NISCSIHostPort newSCSIHostPort(NIESSID essId, long ipAddress,
			String symbolicName, String logicalName, String hostType) {
		return newSCSIHostPort(essId, ipAddress, symbolicName, logicalName, hostType, null);
	}
	
	/**
	 * The port ID number is a literal -1, the same value as UNKNOWN_DEFAULT. ipAddress stays a
	 * long and is handed over as is. Only the names, host type and optional mask come from the
	 * caller.
	 */
	public static NISCSIHostPort newSCSIHostPort(NIESSID essId, long ipAddress,
			String symbolicName, String logicalName, String hostType, NIPortMask portMask) {
		return new NISCSIHostPortImpl(new NISCSIHostPortID(essId, -1), ipAddress,
				null, symbolicName, logicalName, hostType, null, 0, 0, null, 0,
				portMask);
	}

	public static NIUserAccount newUserAccount(String username, String password) {
		return new NIUserAccountImpl(username, password);
	}

	/**
	 * The userGroups array is passed straight to the constructor.
	 */
	public static NIUserAccount newUserAccount(String username, String password, String[] userGroups) {
		return new NIUserAccountImpl(username, password, userGroups);
	}

	/**
	 * The performance group defaults to number 0 in the LSS's ESS. The null mask ID, the null
	 * volume group and the false flag mark this as a pool-backed volume, unlike the mask overloads
	 * below.
	 */
	public static NIVolume newVolume(NILSSID lssId, int volNumber,
			String volumeName, NIExtentPoolID extentPoolId, NIDataType data,
			NIVolumeType volumeType, long capacity, int stgType, int total) {
		return new NIVolumeImpl(new NIVolumeID(lssId, volNumber),
				volumeName, null, null, null, extentPoolId, false, volumeType,
				data, stgType, capacity, 0, 0, 0, 0, total, new NIPerformanceGroupID(lssId.getESS(), 0));
	}
	
	/**
	 * Same as the overload above, except the caller supplies the performance group ID. This method
	 * does not check that ID for null.
	 */
	public static NIVolume newVolume(NILSSID lssId, int volNumber,
			String volumeName, NIExtentPoolID extentPoolId, NIDataType data,
			NIVolumeType volumeType, long capacity, int stgType, int total,
			NIPerformanceGroupID pgid) {
		return new NIVolumeImpl(new NIVolumeID(lssId, volNumber),
				volumeName, null, null, null, extentPoolId, false, volumeType,
				data, stgType, capacity, 0, 0, 0, 0, total, pgid);
	}

	/**
	 * Builds a mask-style volume: scsiMaskId is set, the flag is true, and there is no extent
	 * pool, data type or capacity. total is -1 and the performance group is null.
	 */
	public static NIVolume newVolume(NILSSID lssId, int volNumber,
			NIVolumeID scsiMaskId, NIVolumeType volumeType, String volumeName) {
		return new NIVolumeImpl(new NIVolumeID(lssId, volNumber),
				volumeName, scsiMaskId, null, null, null, true, volumeType, null, 0, 0L,
				0, 0, 0, 0, -1, null);
	}

	/**
	 * Like the overload above, but records the volume group ID. It also gives a performance group
	 * numbered -1 in the LSS's ESS instead of null.
	 */
	public static NIVolume newVolume(NILSSID lssId, int volNumber,
			NIVolumeID scsiMaskId, NIVolumeType volumeType, String volumeName,
			NIVolumeGroupID vgid) {
		return new NIVolumeImpl(new NIVolumeID(lssId, volNumber),
				volumeName, scsiMaskId, null, vgid, null, true, volumeType,
				null, 0, 0L, 0, 0, 0, 0, -1, new NIPerformanceGroupID(lssId.getESS(), -1));
	}

	/**
	 * An empty volume list matching the group type is built first, then wrapped in a group whose
	 * ID number is -1.
	 */
	public static NIVolumeGroup newVolumeGroup(NIESSID essId, String name,
			NIVolumeGroupType volumeGroupType) {
		NIVolumeGroupVolumeList volumeList = newVolumeGroupVolumeList(volumeGroupType);
		return new NIVolumeGroupImpl(new NIVolumeGroupID(essId, -1), name, volumeGroupType,
				volumeList);
	}

	/**
	 * Dispatches on the runtime class of the type. Both Map256 types get a SCSI map list. The SCSI
	 * mask, mixed mask and All types (including 520) get a SCSI mask list. The FICON/ESCON types
	 * get an ESCON/FICON mask list. Anything else, including null because instanceof is then
	 * false, falls back to NIVolumeGroupMaskImpl. For example, NIVolumeGroupTypeSCSIAll yields
	 * NIVolumeGroupSCSIMaskImpl.
	 */
	public static NIVolumeGroupVolumeList newVolumeGroupVolumeList(NIVolumeGroupType volumeGroupType) {
		NIVolumeGroupVolumeListImpl volumeGroupVolumeList;
		if ((volumeGroupType instanceof NIVolumeGroupTypeSCSI520Map256)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIMap256)) {
			volumeGroupVolumeList = new NIVolumeGroupSCSIMapImpl();
		} else if ((volumeGroupType instanceof NIVolumeGroupTypeSCSI520Mask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIMixedMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSI520All)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIAll)) {
			volumeGroupVolumeList = new NIVolumeGroupSCSIMaskImpl();
		} else if ((volumeGroupType instanceof NIVolumeGroupTypeFiconEsconMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeFiconEsconMixedMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeFiconEsconAll)) {
			volumeGroupVolumeList = new NIVolumeGroupEsconFiconMaskImpl();
		} else {
			volumeGroupVolumeList = new NIVolumeGroupMaskImpl();
		}
		return volumeGroupVolumeList;
	}

	/**
	 * Uses the same dispatch as the one-argument overload but passes volumeIds to each
	 * constructor, so a new type must be added to both methods. NIParameterInvalidServerException
	 * is not caught here, so any raised by the list constructors reaches the caller.
	 */
	public static NIVolumeGroupVolumeList newVolumeGroupVolumeList(NIVolumeID[] volumeIds, NIVolumeGroupType volumeGroupType)
			throws NIParameterInvalidServerException {
		NIVolumeGroupVolumeListImpl volumeGroupVolumeList;
		if ((volumeGroupType instanceof NIVolumeGroupTypeSCSI520Map256)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIMap256)) {
			volumeGroupVolumeList = new NIVolumeGroupSCSIMapImpl(volumeIds);
		} else if ((volumeGroupType instanceof NIVolumeGroupTypeSCSI520Mask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIMixedMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSI520All)
				|| (volumeGroupType instanceof NIVolumeGroupTypeSCSIAll)) {
			volumeGroupVolumeList = new NIVolumeGroupSCSIMaskImpl(volumeIds);
		} else if ((volumeGroupType instanceof NIVolumeGroupTypeFiconEsconMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeFiconEsconMixedMask)
				|| (volumeGroupType instanceof NIVolumeGroupTypeFiconEsconAll)) {
			volumeGroupVolumeList = new NIVolumeGroupEsconFiconMaskImpl(volumeIds);
		} else {
			volumeGroupVolumeList = new NIVolumeGroupMaskImpl(volumeIds);
		}
		return volumeGroupVolumeList;
	}
	
	/**
	 * All four values are passed through unchanged.
	 */
	public static NIESSDomainElement newESSDomainElement(NIESSID essID,
			InetAddress ipAddr0,
			InetAddress ipAddr1,
			NIAuthenticationInfo authenticationInfo) {
		return new NIESSDomainElementImpl(essID,
				ipAddr0,
				ipAddr1,
				authenticationInfo);
	}
	
	/**
	 * Builds a domain element from the two addresses alone, with null ESS ID and null
	 * authentication info.
	 */
	public static NIESSDomainElement newESSDomainElement(
			InetAddress ipAddr0,
			InetAddress ipAddr1) {
		return new NIESSDomainElementImpl(null,
				ipAddr0,
				ipAddr1,
				null);
	}

	/**
	 * Both addresses are passed through in the given order.
	 */
	public static NIPeerConfigurationElement newPeerConfigurationElement(
			InetAddress ipAddr0,
			InetAddress ipAddr1) {
		return new NIPeerConfigurationElementImpl(ipAddr0,
				ipAddr1);
	}
	
	/**
	 * Passes the single address as both the first and second address.
	 */
	public static NIPeerConfigurationElement newPeerConfigurationElement(
			InetAddress ipAddr0) {
		return new NIPeerConfigurationElementImpl(ipAddr0,
				ipAddr0);
	}
	
	/**
	 * Returned as the NIPPRCCandidateConnection interface, so callers need not know which of the
	 * three connection classes they hold.
	 */
	public static NIPPRCCandidateConnection newNIFCPCandidateConnectionImpl(NIFCPPortID source, NIFCPPortID target) {
		return new NIFCPCandidateConnectionImpl(source, target);
	}
	
	/**
	 * distance is a byte, so it can only hold -128 to 127. The switch port and ESS ID are stored
	 * alongside the source port.
	 */
	public static NIPPRCCandidateConnection newNIESCONSwitchCandidateConnectionImpl(NIESCONPortID source, NISwitchPortID switchport, byte distance, NIESSID essID) {
		return new NIESCONSwitchCandidateConnectionImpl(source, switchport, distance, essID);
	}
	
	/**
	 * The direct variant takes a target port instead of a switch port and ESS ID.
	 */
	public static NIPPRCCandidateConnection newNIESCONDirectCandidateConnectionImpl(NIESCONPortID source, NIESCONPortID target, byte distance) {
		return new NIESCONDirectCandidateConnectionImpl(source, target, distance);
	}
	
	/**
	 * The three level and count pairs are forwarded in the same order, so level1 goes with count1,
	 * and so on.
	 */
	public static NISIMSettings newSIMSettings(NISIMLevel level1, int count1,
			NISIMLevel level2, int count2,
			NISIMLevel level3, int count3) {
		return new NISIMSettingsImpl(level1,
			count1,
				level2,
				count2,
				level3,
				count3);
	}

	public static NISMTPSettings newSMTPSettings(NIPortInetAddress ipAddress) {
		return new NISMTPSettingsImpl(ipAddress);
	}
	
	/**
	 * The address array, version and the two strings are passed through without checks.
	 */
	public static NISNMPSettings newSNMPSettings(NIPortInetAddress[] ipAddrs, int version, String rc, String sc) {
		return new NISNMPSettingsImpl(ipAddrs, version, rc, sc);
	}
	
	/**
	 * All 24 arguments are forwarded by position in the same order. Most are Strings, so a swapped
	 * argument still compiles; keep this order in step with the NIContactInformationImpl
	 * constructor.
	 */
	public static NIContactInformation newContactInformation(
			String firstName, String lastName, String title, String role, String organization,
			String street1, String street2, String city, String state, String zip, String country, String email,
			String phone, String phoneExt, String altPhone, String altPhoneExt, String fax, String faxExt, String pager, String pagerExt, String mobile, String mobileExt,
			String remarks, String[] contactEmails) {
		return new NIContactInformationImpl(firstName, lastName, title, role, organization,
			street1, street2, city, state, zip, country, email,
			phone, phoneExt, altPhone, altPhoneExt, fax, faxExt, pager, pagerExt, mobile, mobileExt,
			remarks, contactEmails);
	}

	public static NIVolumeHARDData newVolumeHARDData(NIVolumeID volid) {
		return new NIVolumeHARDDataImpl(volid);
	}

	/**
	 * Overload without stgType: it passes 0 for stgType and uses performance group 0 in the LSS's
	 * ESS, like the first pool-backed overload.
	 */
	public static NIVolume newVolume(NILSSID lssId, int volNumber,
			String volumeName, NIExtentPoolID extentPoolId, NIDataType data,
			NIVolumeType volumeType, long capacity, int total) {
		return new NIVolumeImpl(new NIVolumeID(lssId, volNumber),
				volumeName, null, null, null, extentPoolId, false, volumeType,
				data, 0, capacity, 0, 0, 0, 0, total, new NIPerformanceGroupID(lssId.getESS(), 0));
	}
	
	/**
	 * The policy is flagged new-born as soon as it is built.
	 */
	public static NIEssAuthenticationPolicy createEssPolicy(String policyName) {
		NIEssAuthenticationPolicyImpl newPolicy = new NIEssAuthenticationPolicyImpl(policyName);
		newPolicy.setNewBorn(true);
		return newPolicy; 
	}
	
	/**
	 * Starts from the name-only overload, which constructs an NIEssAuthenticationPolicyImpl, so
	 * the cast holds. It then sets the server URLs, truststore and application credentials. The
	 * new-born flag is set again after those setters.
	 */
	public static NIEssAuthenticationPolicy createEssPolicy(String policyName, List authServerURLs,
			String truststoreLocation, String truststorePassword, String applicationUsername, String applicationPassword) {

		NIEssAuthenticationPolicyImpl newPolicy = (NIEssAuthenticationPolicyImpl)createEssPolicy(policyName);
		newPolicy.setAuthenticationServiceURL(authServerURLs);
		newPolicy.setTrustStoreLocation(truststoreLocation);
		newPolicy.setTrustStorePassword(truststorePassword);
		newPolicy.setWebsphereApplicationUsername(applicationUsername);
		newPolicy.setWebsphereApplicationPassword(applicationPassword);
		newPolicy.setNewBorn(true);
		return newPolicy; 
	}

	/**
	 * Chains onto the six-argument overload and adds the group and user name mappings. The raw
	 * Maps are handed to the setters as given, and the flag is set once more before returning.
	 */
	public static NIEssAuthenticationPolicy createEssPolicy(String policyName, List authServerURLs,
			String truststoreLocation, String truststorePassword, String applicationUsername, String applicationPassword,
			Map groups, Map users) {

		NIEssAuthenticationPolicyImpl newPolicy = (NIEssAuthenticationPolicyImpl)createEssPolicy(policyName, authServerURLs,
																						truststoreLocation, truststorePassword,
																						applicationUsername, applicationPassword);
		newPolicy.setUserGroupMappings(groups);
		newPolicy.setUserNameMappings(users);
		newPolicy.setNewBorn(true);
		return newPolicy;
	}
	
	/**
	 * Delegates with a null description.
	 */
	public static NIEncryptionGroup newEncryptionGroup(NIESSID essId,
			String typeOfKeyServer, int encryptionGroup) {
		return newEncryptionGroup(essId, typeOfKeyServer, null, encryptionGroup);
	}
	
	/**
	 * The group ID combines the ESS with the caller's group number.
	 */
	public static NIEncryptionGroup newEncryptionGroup(NIESSID essId,
			String typeOfKeyServer, String description, int encryptionGroup) {
		return new NIEncryptionGroupImpl(new NIEncryptionGroupID(essId, encryptionGroup), typeOfKeyServer, description);
	}
	
	/**
	 * The key server ID comes only from id. The -1, 40 and null are fixed defaults handed to
	 * NIEKMServerImpl, after the host name and both ports.
	 */
	public static NIEKMServer newEKMServer(String hostName, int primaryPort, int secondaryPort, int id) {
		return new NIEKMServerImpl(new NIEKMServerID(id),
				hostName, primaryPort, secondaryPort, -1, 40, null);
	}
	
	/**
	 * The -1 number used for array, extent pool and rank IDs the caller does not number. Because
	 * it is a static final compile-time constant, the methods above can use it before its
	 * declaration.
	 */
	private static final int UNKNOWN_DEFAULT = -1;

}
