/*
 * Declares the logical configuration calls for a storage facility image, and every method declares
 * the same four checked exceptions. Lookups mostly come in pairs: one by NIESSID for all resources
 * of an image, and one by an identifier array for chosen ones. A lookup by array still answers
 * with one result object, not an array. Single creations return NIConfigCreatedResult, and single
 * changes and deletions return NIConfigResult. Create, modify and delete calls that take an array
 * return an array of results, and the specialised queries have their own result types.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;

/**
 * Logical configuration service: arrays, ranks, extent pools, logical subsystems, volumes, volume groups,
 * auxiliary volumes, encryption groups and space-efficient storage of a storage facility image.
 */
public interface NILogicalConfigurationService {

    /**
     * Covers the LSSs of one image. The two overloads below narrow this by device type or pick
     * LSSs by their own identifiers.
     */
    NIConfigQueryResult getLogicalSubsystems(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Filters the image-wide lookup by an NIDeviceType. getVolumes has the same pair of forms.
     */
    NIConfigQueryResult getLogicalSubsystems(NIESSID identifier, NIDeviceType deviceType)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Picks LSSs by their identifiers, so no NIESSID is passed. One NIConfigQueryResult covers the
     * whole array.
     */
    NIConfigQueryResult getLogicalSubsystems(NILSSID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * getVolumes has five overloads: by image, by image and device type, by LSS, by LSS and device
     * type, and by volume identifiers. A bare null argument matches more than one of them and does
     * not compile without a cast.
     */
    NIConfigQueryResult getVolumes(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getVolumes(NIESSID identifier, NIDeviceType deviceType)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes a single NILSSID, unlike getLogicalSubsystems, which takes an NILSSID array.
     */
    NIConfigQueryResult getVolumes(NILSSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an array of volume identifiers and answers with one NIConfigQueryResult for all of
     * them.
     */
    NIConfigQueryResult getVolumes(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getArraySites(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Array sites have only the image-wide lookup and this identifier-array lookup in this
     * interface.
     */
    NIConfigQueryResult getArraySites(NIArraySiteID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getArrays(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getArrays(NIArrayID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes one NIArray resource and returns NIConfigCreatedResult. createRank, createExtentPool,
     * createLogicalSubsystem and createVolumeGroup share this result type.
     */
    NIConfigCreatedResult createArray(NIArray array)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Deletes one array by identifier and returns one NIConfigResult. The rank, extent pool,
     * volume and LSS deletes take identifier arrays instead.
     */
    NIConfigResult deleteArray(NIArrayID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getRanks(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getRanks(NIRankID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes one NIRank and returns one created result. There is no batch create for ranks.
     */
    NIConfigCreatedResult createRank(NIRank rank)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an identifier array and returns an NIConfigResult array, so the outcome is spread over
     * several result objects rather than one.
     */
    NIConfigResult[] deleteRank(NIRankID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * queryExtentUsage is overloaded by shape: one rank identifier gives one result, and the array
     * form below gives an array.
     */
    NIExtentUsageResult queryExtentUsage(NIRankID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIExtentUsageResult[] queryExtentUsage(NIRankID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * reserveRank and releaseRank form a pair. Each takes one rank identifier and returns one
     * NIConfigResult.
     */
    NIConfigResult reserveRank(NIRankID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult releaseRank(NIRankID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getExtentPools(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getExtentPools(NIExtentPoolID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes one NIExtentPool and returns one created result. Deletion and modification of pools
     * work in batches.
     */
    NIConfigCreatedResult createExtentPool(NIExtentPool extentPool)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] deleteExtentPool(NIExtentPoolID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes whole NIExtentPool resources rather than identifiers, and returns an NIConfigResult
     * array.
     */
    NIConfigResult[] modifyExtentPool(NIExtentPool[] extentPools)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Overloaded like queryExtentUsage: one pool identifier gives one result, and the array form
     * below gives an array.
     */
    NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * This query exists only in array form, and it returns an array of descriptor results.
     */
    NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] poolIdentifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Although named for ranks, it is keyed by a volume identifier. The array overload below
     * returns an array.
     */
    NIQueryRankExtentsResult queryRankExtents(NIVolumeID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Passes the target pool as a full NIExtentPool resource and the ranks as identifiers. It
     * returns an NIConfigResult array.
     */
    NIConfigResult[] assignRanks(NIExtentPool pool, NIRankID[] rankIdentifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes only rank identifiers and no pool argument.
     */
    NIConfigResult[] unassignRanks(NIRankID[] rankIdentifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * This is the fifth getVolumes overload: an LSS plus a device type. Its parameter is named
     * filter but has type NIDeviceType, not the NIFilter that filterQueryVolumes takes.
     */
    NIConfigQueryResult getVolumes(NILSSID identifier, NIDeviceType filter)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * createVolumes and createAliasVolumes have identical signatures. Each takes an NIVolume array
     * and returns an NIConfigCreatedResult array.
     */
    NIConfigCreatedResult[] createVolumes(NIVolume[] volumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigCreatedResult[] createAliasVolumes(NIVolume[] volumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes volume identifiers and returns an array of NIExtentSummaryResult.
     */
    NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * A second overload further down adds an NIVolumeDelete argument. This form takes only the
     * identifiers.
     */
    NIConfigResult[] deleteVolumes(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes whole NIVolume resources rather than identifiers.
     */
    NIConfigResult[] modifyVolumes(NIVolume[] volumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * LSSs are created one at a time, but deleted and modified in batches by the two calls below.
     */
    NIConfigCreatedResult createLogicalSubsystem(NILSS lss)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lssIDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] modifyLogicalSubsystems(NILSS[] lsss)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Address groups have only the two lookups here, by image and by identifier array.
     */
    NIConfigQueryResult getAddressGroups(NIESSID ID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getAddressGroups(NIAddressGroupID[] addressGroupIDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * getVolumeGroups has three overloads: by image, by a single volume identifier, and by a group
     * identifier array.
     */
    NIConfigQueryResult getVolumeGroups(NIESSID ID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getVolumeGroups(NIVolumeID volumeID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] volumeGroupIDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Create, delete and modify of volume groups each handle one group and return one result.
     */
    NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult deleteVolumeGroup(NIVolumeGroupID id)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult modifyVolumeGroup(NIVolumeGroup volumeGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Besides the group identifier, it takes two int arguments named start and triplets, and
     * answers with an NIVolumeGroupUsageResult.
     */
    NIVolumeGroupUsageResult queryVolumeGroupUsage(NIVolumeGroupID id, int start, int triplets)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult queryVolumes(NIRankID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an NIRankID array even though the parameter is named identifier, and answers with one
     * NIConfigQueryResult. queryRankVolumes below returns an array instead.
     */
    NIConfigQueryResult queryVolumes(NIRankID[] identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryRankVolumesResult[] queryRankVolumes(NIRankID[] rankIDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Although named as a getter, it returns an NIConfigResult rather than a query result.
     */
    NIConfigResult getFBVolumeFormatStatus(NIESSID ID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIVolumeMapQueryResult getVolumeMap(NIVolumeGroupID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * The feature key is passed as a String together with the image identifier.
     */
    NIConfigResult installFeatureKey(NIESSID identifier, String key)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Keyed by one LSS identifier. Its parameter is named LSSIdentifier.
     */
    NIQueryVolumeSerialResult queryVolumeSerial(NILSSID LSSIdentifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * queryVolumeHARD has two forms, an identifier array or a source and target pair. Both return
     * an array of NIQueryVolumeHARDResult.
     */
    NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID source, NIVolumeID target)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an NIVolumeHARDData array rather than identifiers, and returns an NIConfigResult
     * array.
     */
    NIConfigResult[] applyVolumeHARD(NIVolumeHARDData[] HARDData)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Aux volumes are created, deleted and modified only in batches. Each of these calls returns
     * an array of results.
     */
    NIConfigCreatedResult[] createAuxVolumes(NIAuxVolume[] auxVolumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] deleteAuxVolumes(NIAuxVolumeID[] IDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * getAuxVolumes has three overloads: by image, by aux volume identifiers, and by extent pool
     * identifiers.
     */
    NIConfigQueryResult getAuxVolumes(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getAuxVolumes(NIAuxVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * This form and the NIAuxVolumeID array form differ only by array element type, so a bare null
     * argument is ambiguous at compile time.
     */
    NIConfigQueryResult getAuxVolumes(NIExtentPoolID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] modifyAuxVolumes(NIAuxVolume[] auxVolumes)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Virtual ranks have only these two lookups, by image and by identifier array.
     */
    NIConfigQueryResult getVirtualRanks(NIESSID ID)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getVirtualRanks(NIVirtualRankID[] IDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Keyed by a rank identifier. It answers with an NIConfigQueryResult, like
     * queryVolumes(NIRankID).
     */
    NIConfigQueryResult queryAuxVolumes(NIRankID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * This is the third queryVolumes overload, keyed by an NIVirtualRankID.
     */
    NIConfigQueryResult queryVolumes(NIVirtualRankID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * The single-identifier form returns one result. The summary query below takes an array and
     * returns an array.
     */
    NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(NIAuxVolumeID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(NIAuxVolumeID[] IDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIExtentUsageVRResult[] queryExtentUsageVR(NIVirtualRankID[] IDs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(NIVolumeID[] volIdArray)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes a single image identifier yet returns an array of repository results.
     */
    NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] releaseAllocatedSpace(NIVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an aux volume type, an extent pool identifier and a long capacity, and returns one
     * NIAuxVolumeCapacityResult.
     */
    NIAuxVolumeCapacityResult queryAuxVolumeCapacity(NIAuxVolumeType auxVolumeType,
            NIExtentPoolID extentPoolID, long capacity)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes an NIFilter and answers with an NIFilteredQueryResult. The overload below also passes
     * an NIVolumeGroupID.
     */
    NIFilteredQueryResult filterQueryVolumes(NILSSID[] identifiers, NIFilter filter)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIFilteredQueryResult filterQueryVolumes(NILSSID[] identifiers, NIFilter filter,
            NIVolumeGroupID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes two long extent counts for one extent pool and returns a plain NIResult.
     */
    NIResult validateAuxVolumeCapacities(NIExtentPoolID extentPoolID, long repositoryNumExtents,
            long overprovisionedNumExtents)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * getEncryptionGroups and getEncryptionGroupsAll both accept an NIESSID and return the same
     * NIQueryEncryptionGroupsResult type.
     */
    NIQueryEncryptionGroupsResult getEncryptionGroups(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryEncryptionGroupsResult getEncryptionGroups(NIEncryptionGroupID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Returns NIConfigResult rather than the NIConfigCreatedResult that the other single creates
     * return.
     */
    NIConfigResult createEncryptionGroup(NIEncryptionGroup encryptionGroup)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult deleteEncryptionGroup(NIEncryptionGroupID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * The encryption group type and the new label are both passed as Strings.
     */
    NIConfigResult relabelEncryptionGroup(NIEncryptionGroupID identifier, String encryptionGroupType,
            String label)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIQueryEncryptionGroupsResult getEncryptionGroupsAll(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Create and modify take NISefcStorage arrays, and delete takes extent pool identifiers. All
     * three return NISefcStorageConfigResult arrays.
     */
    NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] sefcStorages)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Both lookups take a boolean sefcOnly alongside either an image identifier or extent pool
     * identifiers.
     */
    NIConfigQueryResult getSefcStorage(NIESSID identifier, boolean sefcOnly)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getSefcStorage(NIExtentPoolID[] identifiers, boolean sefcOnly)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] sefcStorages)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Takes two extent pool identifiers and returns one NIConfigResult.
     */
    NIConfigResult mergeExtentPool(NIExtentPoolID identifier1, NIExtentPoolID identifier2)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Adds an NIVolumeDelete option to the identifier-only deleteVolumes overload above.
     */
    NIConfigResult[] deleteVolumes(NIVolumeID[] volumeIDs, NIVolumeDelete volumeRemove)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * Performance groups have only the two lookups here, by image and by identifier array.
     */
    NIConfigQueryResult getPerformanceGroups(NIESSID identifier)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigQueryResult getPerformanceGroups(NIPerformanceGroupID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    /**
     * cancelMigration, pauseMigration and resumeMigration share one shape: a volume identifier
     * array in, and an NIConfigResult array out.
     */
    NIConfigResult[] cancelMigration(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] pauseMigration(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;

    NIConfigResult[] resumeMigration(NIVolumeID[] identifiers)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
