/*
 * Serves logical-configuration requests for one storage-server model. Only queries for logical
 * subsystems (LSS) and volumes go to the server. Each of those builds an
 * NILogicalConfigurationLSSQuery or NILogicalConfigurationVolumeQuery, sends it over the single
 * shared transport, casts the reply back to the same command class and returns that reply's
 * getResults(). Three kinds of server error become a failed NIConfigQueryResultImpl instead of an
 * exception. Authorization and communication-support failures are rethrown as service exceptions.
 * Every other operation throws NIUnsupportedException at once; the transport is the only state,
 * and no call order is required.
 */
package com.ibm.storage.ess.ni.client.services;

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
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationLSSQuery;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationVolumeQuery;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;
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
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Implements the whole NILogicalConfigurationService contract, but only seven methods contact the
 * server: the three getLogicalSubsystems overloads and four of the getVolumes overloads. All seven
 * run the same build, send, cast and unwrap sequence, with identical exception handling. Every
 * remaining method throws NIUnsupportedException without reading its arguments or the transport.
 */
public class NILogicalConfigurationServiceImpl implements NILogicalConfigurationService {

  /** The transport to send out commands over. */
  private NICommunicationClient transport;

  /**
   * Creates a new <code>NILogicalConfigurationServiceImpl</code>.
   * 
   * @param transport The {@link NICommunicationClient} to use when sending out commands.
   */
  public NILogicalConfigurationServiceImpl(NICommunicationClient transport) {
    // Stored without a null check and never reassigned. The seven query methods all send through
    // this one client, so a null transport shows up only as a NullPointerException when one of
    // them first calls send. The methods that throw NIUnsupportedException never read this field.
    this.transport = transport;
  }

  /**
   * Queries every logical subsystem of one storage unit. The reply is expected to be the same
   * command class that was sent, and its getResults() is returned directly. Any exception from
   * send that is not caught below passes straight to the caller.
   */
  @Override
  public NIConfigQueryResult getLogicalSubsystems(NIESSID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationLSSQuery command = new NILogicalConfigurationLSSQuery(identifier);
    // Read only after the try statement. That point is reached only when send returned normally,
    // because each catch clause either throws or returns.
    NILogicalConfigurationLSSQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      // The cast assumes the transport hands back an object of the class it was given. Any other
      // class would raise ClassCastException here, not a service exception.
      response = (NILogicalConfigurationLSSQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      // Authorization failures become NIUnauthorizedServerException, built with the argument 2.
      // The caught exception is not attached to it, so the original message and stack trace are
      // not carried forward.
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      // A transport that cannot carry this command surfaces as NIUnsupportedException. That is the
      // same type the model-level refusals below throw, so callers see one exception type for both
      // cases.
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      // From here on the server rejected the request, and the method returns a result built from
      // null, false and a negative code instead of throwing. The three codes are consecutive:
      // -1099694077 for an invalid parameter, -1099694076 for a copy-services error and
      // -1099694075 for a resource not found. Callers tell the cases apart only by that number.
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    // Reached only when send succeeded. The reply's results object is returned as it is, with no
    // copying, merging or filtering done here.
    return response.getResults();
  }

  /**
   * Same flow as the storage-unit overload, but the device type goes into the command so the query
   * is narrowed on the server side. If the server reports an invalid parameter, the caller gets
   * the failed result with code -1099694077 rather than an exception.
   */
  @Override
  public NIConfigQueryResult getLogicalSubsystems(NIESSID identifier, NIDeviceType deviceType)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationLSSQuery command =
        new NILogicalConfigurationLSSQuery(identifier, deviceType);
    NILogicalConfigurationLSSQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      // Both the command and the reply are NILogicalConfigurationLSSQuery, so the device type
      // travels inside the command object and not as a separate transport argument.
      response = (NILogicalConfigurationLSSQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    return response.getResults();
  }

  /**
   * Looks up specific subsystems by ID. The array goes into the command unchanged; this method
   * does not check it for null, emptiness or duplicates. Whatever the command and server make of
   * those cases is what the caller sees.
   */
  @Override
  public NIConfigQueryResult getLogicalSubsystems(NILSSID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationLSSQuery command = new NILogicalConfigurationLSSQuery(identifiers);
    NILogicalConfigurationLSSQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      // Same cast assumption as the other sending methods: the reply's class must be
      // NILogicalConfigurationLSSQuery.
      response = (NILogicalConfigurationLSSQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      // When the server reports a resource as not found, this yields the failed result with code
      // -1099694075, not an exception. Callers must therefore inspect the returned result rather
      // than rely on a catch.
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    return response.getResults();
  }

  /**
   * Volume counterpart of the storage-unit subsystem query. It uses
   * NILogicalConfigurationVolumeQuery, so the reply is cast to that class. The exception-to-result
   * mapping and its three codes are the same as in the subsystem queries.
   */
  @Override
  public NIConfigQueryResult getVolumes(NIESSID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationVolumeQuery command = new NILogicalConfigurationVolumeQuery(identifier);
    NILogicalConfigurationVolumeQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      // A reply of the subsystem query class would fail this cast, because each sending method
      // casts to the class it sent.
      response = (NILogicalConfigurationVolumeQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    return response.getResults();
  }

  /**
   * Volumes of one storage unit, narrowed by device type. The overload further down that takes an
   * NILSSID and an NIDeviceType sends nothing and always throws NIUnsupportedException. Swapping
   * the first argument from a storage-unit ID to a subsystem ID therefore changes the outcome
   * entirely.
   */
  @Override
  public NIConfigQueryResult getVolumes(NIESSID identifier, NIDeviceType deviceType)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationVolumeQuery command =
        new NILogicalConfigurationVolumeQuery(identifier, deviceType);
    NILogicalConfigurationVolumeQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      // The device type is carried inside the command, so this send call is the same as in the
      // unfiltered overload.
      response = (NILogicalConfigurationVolumeQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    return response.getResults();
  }

  /**
   * Volumes in a single logical subsystem, with no device type. It is the only volume method keyed
   * by a subsystem ID that reaches the server; both the device-type variant and the
   * filterQueryVolumes methods throw NIUnsupportedException.
   */
  @Override
  public NIConfigQueryResult getVolumes(NILSSID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationVolumeQuery command = new NILogicalConfigurationVolumeQuery(identifier);
    NILogicalConfigurationVolumeQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      response = (NILogicalConfigurationVolumeQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      // Same rethrow as in the other sending methods; only the command's constructor argument
      // differs between these seven bodies.
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    return response.getResults();
  }

  /**
   * Explicit list of volume IDs. As in the subsystem-array query, the array is forwarded into the
   * command without any local validation.
   */
  @Override
  public NIConfigQueryResult getVolumes(NIVolumeID[] identifiers) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Build out the query object.
    NILogicalConfigurationVolumeQuery command =
        new NILogicalConfigurationVolumeQuery(identifiers);
    NILogicalConfigurationVolumeQuery response = null;
    // Send the query to the server; known server errors become failed results.
    try {
      // The reply must be an NILogicalConfigurationVolumeQuery for the cast to succeed.
      response = (NILogicalConfigurationVolumeQuery) transport.send(command);
    } catch (NIUnauthorizedAccessException ex) {
      throw new NIUnauthorizedServerException(2);
    } catch (NICommunicationNotSupportedException ex) {
      throw new NIUnsupportedException();
    } catch (NIParameterInvalidServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694077L);
    } catch (NICopyServicesServerException e) {
      return new NIConfigQueryResultImpl(null, false, -1099694076L);
    } catch (NIResourceNotFoundServerException e) {
      // Not-found on any requested volume produces a single failed result for the whole call, not
      // per-volume entries, since only one result object is built here.
      return new NIConfigQueryResultImpl(null, false, -1099694075L);
    }

    // On success the reply's results are returned unchanged, exactly as in the other six sending
    // methods.
    return response.getResults();
  }

  /**
   * Throws before anything is sent, so an array-site listing for a whole storage unit always ends
   * in NIUnsupportedException. The identifier is never read, so even null is accepted.
   */
  @Override
  public NIConfigQueryResult getArraySites(NIESSID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The ID-array overload behaves the same way: no element is inspected and no command is built.
   */
  @Override
  public NIConfigQueryResult getArraySites(NIArraySiteID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Array listing never produces a result object or transport traffic, only the exception with its
   * fixed message.
   */
  @Override
  public NIConfigQueryResult getArrays(NIESSID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Even an empty or null ID array gets NIUnsupportedException, because the argument is never
   * examined.
   */
  @Override
  public NIConfigQueryResult getArrays(NIArrayID[] identifiers) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Creation is refused before the NIArray is read, so no configuration change can reach the
   * server through this method.
   */
  @Override
  public NIConfigCreatedResult createArray(NIArray array) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Deletion is refused too. Callers get no failed NIConfigResult here, only the thrown exception.
   */
  @Override
  public NIConfigResult deleteArray(NIArrayID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Although four exception types are declared, the body only ever throws NIUnsupportedException.
   */
  @Override
  public NIConfigQueryResult getRanks(NIESSID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The rank-ID array is ignored entirely; its length and contents make no difference.
   */
  @Override
  public NIConfigQueryResult getRanks(NIRankID[] identifiers) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Rank creation never produces an NIConfigCreatedResult in this class.
   */
  @Override
  public NIConfigCreatedResult createRank(NIRank rank) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * No per-rank result array is built. The whole call fails with one exception, however many IDs
   * are passed.
   */
  @Override
  public NIConfigResult[] deleteRank(NIRankID[] identifiers) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Extent usage for a single rank is refused with the same message text as the other model-level
   * refusals.
   */
  @Override
  public NIExtentUsageResult queryExtentUsage(NIRankID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The multi-rank variant throws as well, so batching IDs does not get around the single-rank
   * refusal.
   */
  @Override
  public NIExtentUsageResult[] queryExtentUsage(NIRankID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Reserving a rank is refused, so no reservation is ever created that would need a matching
   * releaseRank call.
   */
  @Override
  public NIConfigResult reserveRank(NIRankID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Release is refused too, which keeps it consistent with reserveRank: neither changes server
   * state.
   */
  @Override
  public NIConfigResult releaseRank(NIRankID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Extent pools are not offered. This and every other extent-pool method in the class throws
   * NIUnsupportedException.
   */
  @Override
  public NIConfigQueryResult getExtentPools(NIESSID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Pool IDs are not read, so null or an empty array gives the same exception.
   */
  @Override
  public NIConfigQueryResult getExtentPools(NIExtentPoolID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The NIExtentPool description is never inspected, so invalid pool settings are not reported as
   * such.
   */
  @Override
  public NIConfigCreatedResult createExtentPool(NIExtentPool extentPool)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Throws before building any per-pool result array.
   */
  @Override
  public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Modification is refused as a whole; none of the given pools are touched, so partial updates
   * cannot happen.
   */
  @Override
  public NIConfigResult[] modifyExtentPool(NIExtentPool[] extentPools)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Availability for a single pool is refused without looking up the pool.
   */
  @Override
  public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The array form throws the same exception, whatever the array holds.
   */
  @Override
  public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * No extent descriptors are ever returned, whatever the pool IDs.
   */
  @Override
  public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] poolIdentifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Rank-extent lookup for one volume is refused before the volume ID is read.
   */
  @Override
  public NIQueryRankExtentsResult queryRankExtents(NIVolumeID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The multi-volume form also throws, so an empty array gives no empty result.
   */
  @Override
  public NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Neither the pool nor the rank IDs are read; the assignment is refused up front.
   */
  @Override
  public NIConfigResult[] assignRanks(NIExtentPool pool, NIRankID[] rankIdentifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Unassignment is refused, which matches assignRanks: ranks are never assigned through this
   * class either.
   */
  @Override
  public NIConfigResult[] unassignRanks(NIRankID[] rankIdentifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Unlike getVolumes with a storage-unit ID and device type, which sends a volume query, this
   * subsystem-plus-device-type form throws. The filter argument is never read.
   */
  @Override
  public NIConfigQueryResult getVolumes(NILSSID identifier, NIDeviceType filter)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volume creation is refused. The getVolumes queries above remain the only volume operations
   * that reach the server.
   */
  @Override
  public NIConfigCreatedResult[] createVolumes(NIVolume[] volumes)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Alias volumes are refused in the same way as ordinary volume creation.
   */
  @Override
  public NIConfigCreatedResult[] createAliasVolumes(NIVolume[] volumes)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Extent summaries are refused for any volume array, including an empty one.
   */
  @Override
  public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumes)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volume deletion by ID alone is refused; the overload with an NIVolumeDelete option near the
   * end behaves the same.
   */
  @Override
  public NIConfigResult[] deleteVolumes(NIVolumeID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Modification is refused before any NIVolume is examined, so no volume attribute changes reach
   * the server.
   */
  @Override
  public NIConfigResult[] modifyVolumes(NIVolume[] volumes) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Subsystem creation is refused, although the subsystem queries above do send commands.
   */
  @Override
  public NIConfigCreatedResult createLogicalSubsystem(NILSS lss)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Deletion of subsystems is refused for any ID array.
   */
  @Override
  public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lssIDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Subsystem modification throws; the NILSS objects are not read.
   */
  @Override
  public NIConfigResult[] modifyLogicalSubsystems(NILSS[] lsss)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Address groups are not offered; the storage-unit ID is ignored.
   */
  @Override
  public NIConfigQueryResult getAddressGroups(NIESSID ID) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The address-group ID array is ignored and the same exception is thrown.
   */
  @Override
  public NIConfigQueryResult getAddressGroups(NIAddressGroupID[] addressGroupIDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volume-group listing for a storage unit is refused.
   */
  @Override
  public NIConfigQueryResult getVolumeGroups(NIESSID ID) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Looking up the volume groups that contain a given volume is refused; the volume ID is not
   * read.
   */
  @Override
  public NIConfigQueryResult getVolumeGroups(NIVolumeID volumeID)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Lookup by volume-group IDs is refused as well.
   */
  @Override
  public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] volumeGroupIDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volume-group creation is refused, so no group ID exists to pass to the other volume-group
   * methods.
   */
  @Override
  public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Deleting a volume group throws regardless of the ID.
   */
  @Override
  public NIConfigResult deleteVolumeGroup(NIVolumeGroupID id) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Modification of a volume group throws; its contents are never read.
   */
  @Override
  public NIConfigResult modifyVolumeGroup(NIVolumeGroup volumeGroup)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * start and triplets are not range-checked, because the method throws before using them.
   * Negative or zero values make no difference.
   */
  @Override
  public NIVolumeGroupUsageResult queryVolumeGroupUsage(NIVolumeGroupID id, int start, int triplets)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volumes by rank are refused; only the storage-unit, subsystem and volume-ID lookups above
   * reach the server.
   */
  @Override
  public NIConfigQueryResult queryVolumes(NIRankID identifier) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The rank-array form throws too, whatever the array length.
   */
  @Override
  public NIConfigQueryResult queryVolumes(NIRankID[] identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Not a command for this model.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Rank-to-volume mapping is refused for any rank IDs.
   */
  @Override
  public NIQueryRankVolumesResult[] queryRankVolumes(NIRankID[] rankIDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Format status for fixed-block volumes is refused without reading the storage-unit ID.
   */
  @Override
  public NIConfigResult getFBVolumeFormatStatus(NIESSID ID) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volume maps are refused; the volume-group ID is ignored.
   */
  @Override
  public NIVolumeMapQueryResult getVolumeMap(NIVolumeGroupID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /* (non-Javadoc)
   * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#installFeatureKey(com.ibm.storage.ess.ni.identifiers.NIESSID, java.lang.String)
   */
  @Override
  public NIConfigResult installFeatureKey(NIESSID identifier, String key)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    // Feature-key installation always throws, and the key string is never read. The message text
    // differs from the model-level refusal used elsewhere, so code comparing messages must allow
    // for both.
    throw new NIUnsupportedException(" installFeatureKey not implemented");
  }

  /**
   * Feature-key queries throw, with a message of their own that also differs from the shared
   * model-level refusal text.
   */
  @Override
  public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException(" queryFeatureKeys not implemented");
  }

  /**
   * Volume serial numbers for a subsystem are refused.
   */
  @Override
  public NIQueryVolumeSerialResult queryVolumeSerial(NILSSID LSSIdentifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * HARD data for a list of volumes is refused before any volume is looked at.
   */
  @Override
  public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The source-and-target form throws as well; neither ID is read.
   */
  @Override
  public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID source, NIVolumeID target)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Applying HARD data is refused, so no volume setting changes through this method.
   */
  @Override
  public NIConfigResult[] applyVolumeHARD(NIVolumeHARDData[] HARDData)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Auxiliary-volume creation is refused; no NIConfigCreatedResult is produced.
   */
  @Override
  public NIConfigCreatedResult[] createAuxVolumes(NIAuxVolume[] auxVolumes)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Deletion of auxiliary volumes is refused for any ID array.
   */
  @Override
  public NIConfigResult[] deleteAuxVolumes(NIAuxVolumeID[] IDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Listing auxiliary volumes of a storage unit is refused.
   */
  @Override
  public NIConfigQueryResult getAuxVolumes(NIESSID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Lookup of auxiliary volumes by their IDs throws.
   */
  @Override
  public NIConfigQueryResult getAuxVolumes(NIAuxVolumeID[] ids)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Lookup of auxiliary volumes by extent pool throws, in line with the refused extent-pool
   * operations.
   */
  @Override
  public NIConfigQueryResult getAuxVolumes(NIExtentPoolID[] identifiers)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Modification of auxiliary volumes is refused before any element is read.
   */
  @Override
  public NIConfigResult[] modifyAuxVolumes(NIAuxVolume[] auxVolumes)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Virtual ranks are not offered; the storage-unit ID is ignored.
   */
  @Override
  public NIConfigQueryResult getVirtualRanks(NIESSID ID) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * The virtual-rank ID array is ignored and the same exception is thrown.
   */
  @Override
  public NIConfigQueryResult getVirtualRanks(NIVirtualRankID[] IDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Auxiliary volumes by rank are refused.
   */
  @Override
  public NIConfigQueryResult queryAuxVolumes(NIRankID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Volumes on one virtual rank are refused; the array form further down throws too, with a
   * different message.
   */
  @Override
  public NIConfigQueryResult queryVolumes(NIVirtualRankID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Rank extents of an auxiliary volume are refused.
   */
  @Override
  public NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(NIAuxVolumeID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Extent summaries for auxiliary volumes are refused for any ID array.
   */
  @Override
  public NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(NIAuxVolumeID[] IDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Extent usage by virtual rank is refused.
   */
  @Override
  public NIExtentUsageVRResult[] queryExtentUsageVR(NIVirtualRankID[] IDs)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

   /**
    * volIdArray is never read, so even null leads to the same exception.
    */
   @Override
  public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
      NIVolumeID[] volIdArray) throws NIUnavailableServerException, NIServerException,
          NIUnsupportedException, NIUnauthorizedServerException {
      
      //Always throw NIUnsupportedException.
      throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

/**
 * Returns no repository array; the storage-unit ID is not used.
 */
@Override
  public NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(NIESSID identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
      
      //Always throw NIUnsupportedException.
      throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * Repository allocation for the given pools is refused; the IDs are not read.
   */
  @Override
  public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] ids) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    //Always throw NIUnsupportedException.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }

  /**
   * No space is released; the volume IDs never reach the server.
   */
  @Override
  public NIConfigResult[] releaseAllocatedSpace(NIVolumeID[] ids) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    //Always throw NIUnsupportedException.
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID[] ids) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
      throw new NIUnsupportedException("Method not yet supported.");
  }

  /**
   * The two-ID form throws the same exception and message; neither ID is read.
   */
  public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID id1, NIVolumeID id2)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException {
    
      throw new NIUnsupportedException("Method not yet supported.");
  }

	/**
	 * Capacity for an auxiliary volume is refused. Because the method throws first, capacity is
	 * not range-checked, so zero or negative values change nothing.
	 */
	@Override
	public NIAuxVolumeCapacityResult queryAuxVolumeCapacity(NIAuxVolumeType auxVolumeType,
			NIExtentPoolID extentPoolID, long capacity) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		
		throw new NIUnsupportedException("Unsupported for this ESS model");
	}
    
    /**
     * Array form of the virtual-rank volume query. Its message differs from the single-ID form
     * above, though both throw NIUnsupportedException.
     */
    public NIConfigQueryResult queryVolumes(NIVirtualRankID[] identifiers) throws NIUnavailableServerException,
      NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        
        //Always throw NIUnsupportedException.
        throw new NIUnsupportedException("Method not yet supported.");
    }

	/**
	 * Filtered volume queries are refused for any subsystem IDs and filter, so
	 * NIFilteredQueryResult is never produced here.
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes(NILSSID[] identifiers, NIFilter filter)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
        
            //Always throw NIUnsupportedException.
            throw new NIUnsupportedException("Method not yet supported.");
  	}

	/**
	 * The variant with a volume-group ID throws the same way; none of the three arguments is read.
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes(NILSSID[] identifiers, NIFilter filter, NIVolumeGroupID identifier)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
        
            //Always throw NIUnsupportedException.
            throw new NIUnsupportedException("Method not yet supported.");
  	}

	/**
	 * Neither extent count is checked against the pool. Validation is refused before the counts
	 * are used.
	 */
	@Override
	public NIResult validateAuxVolumeCapacities(NIExtentPoolID extentPoolID, long repositoryNumExtents, long overprovisionedNumExtents)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS model");
	}

	/**
	 * Encryption groups are not offered; the storage-unit ID is ignored.
	 */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups(NIESSID identifier)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Lookup by encryption-group IDs throws, whatever the array holds.
	 */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups(NIEncryptionGroupID[] identifiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Creating an encryption group is refused before its fields are read.
	 */
	@Override
	public NIConfigResult createEncryptionGroup(NIEncryptionGroup encryptionGroup)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Deleting an encryption group throws regardless of the ID.
	 */
	@Override
	public NIConfigResult deleteEncryptionGroup(NIEncryptionGroupID identifier)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Neither the type nor the label string is read, so null or empty values give the same
	 * exception.
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup(NIEncryptionGroupID identifier, String encryptionGroupType,
			String label) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The "all" listing throws just like the filtered encryption-group queries.
	 */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroupsAll(NIESSID identifier)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * No per-entry result array is built; creation fails as a whole.
	 */
	@Override
	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] sefcStorages)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Deletion fails as a whole, whatever pool IDs are given.
	 */
	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] identifiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The sefcOnly flag has no effect, because the method throws before using it.
	 */
	@Override
	public NIConfigQueryResult getSefcStorage(NIESSID identifier, boolean sefcOnly)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The pool-ID form also ignores sefcOnly and throws.
	 */
	@Override
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] identifiers, boolean sefcOnly)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Modification fails as a whole; none of the given entries are read.
	 */
	@Override
	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] sefcStorages)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Merging is refused before either pool ID is read, so passing the same ID twice is not
	 * detected.
	 */
	@Override
	public NIConfigResult mergeExtentPool(NIExtentPoolID identifier1, NIExtentPoolID identifier2)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The NIVolumeDelete option is not read; this overload fails exactly like deleteVolumes with
	 * IDs only.
	 */
	@Override
	public NIConfigResult[] deleteVolumes(NIVolumeID[] volumeIDs, NIVolumeDelete volumeRemove)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Performance groups are not offered, with yet another message text.
	 */
	@Override
	public NIConfigQueryResult getPerformanceGroups(NIESSID identifier)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	/**
	 * The ID-array form throws with the same message as the storage-unit form.
	 */
	@Override
	public NIConfigQueryResult getPerformanceGroups(NIPerformanceGroupID[] identifiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	/**
	 * No migration can be cancelled, and no per-volume results are built.
	 */
	@Override
	public NIConfigResult[] cancelMigration(NIVolumeID[] identifiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	/**
	 * Pausing is refused, so no volume ever enters a paused state that resumeMigration would need
	 * to undo.
	 */
	@Override
	public NIConfigResult[] pauseMigration(NIVolumeID[] identifiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	/**
	 * Resume throws as well, in line with pause and cancel; none of the three migration methods
	 * sends anything.
	 */
	@Override
	public NIConfigResult[] resumeMigration(NIVolumeID[] identifiers)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}
}
