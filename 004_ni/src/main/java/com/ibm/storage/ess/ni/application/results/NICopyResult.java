package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * Defines the basic methods for obtaining details about the result of a copy operation.
 * 
 * {@link com.ibm.storage.ess.ni.application.results.NIResult}
 * 
 */
public interface NICopyResult extends NIResult {

  // LSS return code values
  /**
   * code indicating that the secondary is not ready for a resynchronization.
   */
  public int NOT_READY_FOR_RESYNC = 17;

  /**
   * code indicating that the volumes are not simplex.
   */
  public int VOLUMES_NOT_SIMPLEX = 18;

  /**
   * code indicating that the volume is longbusy.
   */
  public int VOLUME_LONG_BUSY = 19;

  /**
   * code indicating pinned data on the volume.
   */
  public int PINNED_DATA = 21;

  /**
   * code indicating an invalid PPRC secondary.
   */
  public int INVALID_PPRC_SECONDARY = 22;

  /**
   * code indicating that the volume is currently not part of a pair.
   */
  public int NO_PPRC_EXISTS = 27;

  /**
   * code indicating that the PPRC pair is copy pending.
   */
  public int PPRC_COPY_PENDING = 28;

  /**
   * code indicating that a volume expansion is in progress.
   */
  public int VOL_EXPASION_IN_PROGRESS = 31;

  /**
   * code indicating that the device status cannot be determined.
   */
  public int DEVICE_STATUS_CANNOT_BE_DETERMINED = 34;

  /**
   * Volume mismatch.
   */
  public int VOLUME_MISMATCH = 38;

  /**
   * code indicating that a code load is in progress.
   */
  public int CODE_LOAD_IN_PROGRESS = 0x37;

  /**
   * The path limit has been exceeded.
   */
  public int PATH_LIMITED_EXCEEDED = 0x51;

  /**
   * code indicating an error detected by the channel extender.
   */
  public int CHANNEL_EXTENDER_ERROR = 0x52;

  /**
   * code indicating that the subsystem ID is invalid.
   */
  public int INVALID_SSID = 0x53;

  /**
   * code indicating an error on the secondary.
   */
  public int SECONDARY_ERROR = 0x54;

  /**
   * code indicating that a path could not be established.
   */
  public int PATH_ESTABLISH_FAILED = 0x55;

  /**
   * code indicating pinned data during the establish operation.
   */
  public int PINNED_DATA_DURING_ESTABLISH = 0x56;

  /**
   * code indicating that writes are prohibited because of a suspend.
   */
  public int WRITE_PROHIBITED_BY_SUSPEND = 0x57;

  /**
   * code indicating that there is already a PPRC pair with the given devices.
   */
  public int PREEXISTING_PPRC = 0x58;

  /**
   * code indicating that pairs remain.
   */
  public int PAIRS_REMAIN = 0x59;

  /**
   * code indicating a path timeout.
   */
  public int PATH_TIMEOUT = 0x5A;

  /**
   * code indicating that the target device is online.
   */
  public int TARGET_ONLINE = 0x60;

  /**
   * code indicating an LSS ownership conflict.
   */
  public int LSS_OWNERSHIP = 0x62;
  
  /**
   * code indicating that the volume is reserved.
   */
  public int VOLUME_RESERVED = 0x65;

  /**
   * code indicating that a special intercept is set.
   */
  public int SPECIAL_INTERCEPT_SET = 0x80;

  /**
   * The allowed number of FlashCopy relationships has been exceeded.
   */
  public int RELATIONSHIP_COUNT_EXCEEDED = 0x82;

  /**
   * code indicating that the battery feature is unavailable.
   */
  public int BATTERY_FEATURE_UNAVAILABLE = 0x83;

  /**
   * code indicating that the specified FlashCopy volumes are invalid.
   */
  public int INVALID_FLASHCOPY_VOLUMES = 0x84;

  /*
   * common flashcopy return codes
   */
  /**
   * code indicating an invalid FlashCopy target.
   */
  public int INVALID_FLASHCOPY_TARGET = 0x85;

  /**
   * code indicating that the feature is not installed.
   */
  public int FEATURE_NOT_INSTALLED = 0x86;

  /**
   * code indicating that the volume is in use.
   */
  public int VOLUME_IN_USE = 0x87;

  /**
   * code indicating that the source is full for a space efficient target.
   */
  public int SOURCE_FULL_FOR_SE_TARGET = 0x88;

  /**
   * Command failed because of a preserve mirror operation.
   */
  public int RELATIONSHIP_PRESERVE_MIRROR_OPERATION = 0x90;

  /**
   * code indicating that preserve mirror failed because the source volume is not
   * a PPRC primary.
   */
  public int PRESERVE_MIRROR_FAILED_SRCVOL_NOT_PPRC_PRIMARY = 0x8901;

  /**
   * code indicating that preserve mirror failed because the volumes are not in
   * the same storage facility image (SFI).
   */
  public int PRESERVE_MIRROR_FAILED_VOL_NOT_IN_SAME_SFI = 0x8902;

  /**
   * Preserve Mirror failed because the source PPRC pair is not in duplex.
   */
  public int PRESERVE_MIRROR_FAILED_SOURCE_PPRC_NOT_DUPLEX = 0x8903;

  /**
   * Preserve Mirror failed because the target PPRC pair is not in duplex.
   */
  public int PRESERVE_MIRROR_FAILED_TARGET_PPRC_NOT_DUPLEX = 0x8904;

  /**
   * code indicating that the microcode does not support Preserve Mirror.
   */
  public int PRESERVE_MIRROR_FAILED_MICROCODE_NOT_SUPPORT = 0x8905;

  /**
   * code indicating that the preserve mirror relationship already exists.
   */
  public int PRESERVE_MIRROR_FAILED_ALREADY_EXISTED = 0x8906;

  /**
   * code indicating that the command failed when sent to the secondary.
   */
  public int COMMAND_FAILED_SEND_TO_SECONDARY = 0x8907;

  /**
   * An option was specified that is invalid for a non-Preserve Mirror pair.
   */
  public int INVALID_OPTION_FOR_NON_PRESERVE_MIRROR_PAIR = 0x8908;

  /*
   * reverse flashcopy return code
   */

  /**
   * code indicating that the volume is not restorable.
   */
  public int VOLUME_NOT_RESTORABLE = 0x8A;

  /**
   * code indicating that Critical Volume Mode is unavailable.
   */
  public int CRITICAL_VOLUME_MODE_UNAVAILABLE = 0x8B;


  /**
   * code indicating that FlashCopy initialization is in progress.
   */
  public int FLASH_INITIALIZE_IN_PROGRESS = 0x8C;

  /**
   * code indicating that a remote establish is existing.
   */
  public int REMOTE_ESTABLISH_EXISTING = 0x8D;

  /**
   * code indicating that the FlashCopy target or secondary is a Global Mirror
   * primary.
   */
  public int FLC_TARGET_OR_SECONDARY_IS_GM_PRIMARY = 0x8E;

  /**
   *  code indicating that the FlashCopy target is already existing.
   */
  public int FLASHCOPY_TARGET_EXISTING = 0x8F;

  /**
   * code indicating that establishing FlashCopy failed because of the target state.
   */
  public int ESTABLISH_FLC_FAILED_BY_TARGET_STATE = 0x9201;

  /**
   *  code indicating that withdrawing FlashCopy failed because of the target state.
   */
  public int WITHDRAW_FLC_FAILED_BY_TARGET_STATE = 0x9202;

  /**
   * code indicating that the inband path is unavailable.
   */
  public int INBAND_PATH_UNAVAILABLE = 0x94;

  /**
   * code indicating an invalid PPRC state transition.
   */
  public int INVALID_PPRC_TRANSITION = 0x96;

  /**
   * code indicating an increment mismatch.
   */
  public int INCREMENT_MISMATCH = 0x97;

  /**
   * Withdrawing FlashCopy on the secondary failed.
   */
  public int WITHDRAW_FLC_TO_SECONDARY_FAILED = 0x9701;

  /**
   * Action Not Supported.
   */
  public int ACTION_NOT_SUPPORTED = 0x99;

  /**
   * code indicating an internal error in increment processing.
   */
  public int INCREMENT_INTERNAL_ERROR = 0x9A;


  /**
   * The PPRC secondary is an ESE volume.
   */
  public int PPRC_SEC_IS_ESE_VOL = 0x9A01;

  /**
   * The PPRC primary and secondary are TSE volumes.
   */
  public int PPRC_PRI_SEC_TSE_VOL = 0x9A02;

  /**
   * The PPRC primary is an ESE volume.
   */
  public int PPRC_PRI_IS_ESE_VOL = 0x9A03;

  /**
   * The FlashCopy target is an ESE volume.
   */
  public int FLC_TGT_IS_ESE_VOL = 0x9A10;

  /**
   * The FlashCopy source and target are TSE volumes.
   */
  public int FLC_SRC_TGT_TSE_VOL = 0x9A11;

  /**
   * The FlashCopy source is an ESE volume.
   */
  public int FLC_SRC_IS_ESE_VOL = 0x9A12;

  /**
   * code indicating that the target device is reserved.
   */
  public int TARGET_RESERVED = 0x9B;

  /**
   * FlashCopy ESS limitation exceeded.
   */
  public int FLASHCOPY_ESS_LIMITATION_EXCEEDED = 0x9C;

  /**
   * FlashCopy Establish failed due to a hardware error or insufficient resource.
   * Has the same value as {@link #FLASHCOPY_ESS_LIMITATION_EXCEEDED}.
   */
  public int HARDWARE_ERROR_OR_LACK_RESOURCE = 0x9C;

  /**
   * FlashCopy volume limitation exceeded.
   */
  public int FLASHCOPY_VOLUME_LIMITATION_EXCEEDED = 0x9D;

  /**
   * code indicating out of space.
   */
  public int OUT_OF_SPACE = 0x9F;

  /**
   * code indicating an invalid inband FlashCopy source.
   */
  public int INVALID_INBAND_FLASHCOPY_SOURCE = 0xA0;

  /**
   * code indicating that the source port and the destination port are the same.
   */
  public int DUPLICATE_SOURCE_DESTINTATION_PORT = 0xA1;

  /**
   * code indicating that mixed adapter types were specified.
   */
  public int MIXED_ADAPTERS_SPECIFIED = 0xA2;

  /**
   * code indicating that an invalid WWNN was specified.
   */
  public int INVALID_WWNN_FOR_ESS = 0xA3;

  /**
   * code indicating an invalid Fibre Channel Protocol (FCP) configuration.
   */
  public int INVALID_FCP_CONFIGURATION = 0xA4;

  /**
   * code indicating that an invalid FlashCopy extent was specified.
   */
  public int INVALID_FLC_EXTENT = 0xA5;

  /**
   * code indicating that the FlashCopy target limitation has been exceeded.
   */
  public int FLASHCOPY_TARGET_LIMITATION_EXCEEDED = 0xA6;

  /**
   * code indicating that cascading FlashCopy is prohibited.
   */
  public int CASCADING_FLASHCOPY_PROHIBITED = 0xA7;

  /**
   * code indicating that the maximum number of relationships has been exceeded.
   */
  public int RELATIONSHIP_EXCEED_MAXIMUM_NUM = 0xA8;

  /**
   * FlashCopy is inhibited.
   */
  public int FLASHCOPY_INHIBITED = 0xA9;


  /**
   * code indicating that the volume is inaccessible.
   */
  public int VOLUME_INACCESSIBLE = 0xAd;

  /**
   *  code indicating that the volume is already a FlashCopy target.
   */
  public int FLC_TARGET_EXISTS = 0xAe;

  /**
   * code indicating that the volume is already a FlashCopy source.
   */
  public int FLC_SOURCE_EXISTS = 0xAf;

  /*
   * Remote path codes
   */
  /**
   * code indicating an ESCON/FCP path establish collision.
   */
  public int ESCON_FCP_ESTABLISH_COLLISION = 0xB0;

  /**
   * code indicating an FCP/FICON path establish collision.
   */
  public int FCP_FICON_PATH_ESTABLISH_COLLISION = 0xB1;

  /**
   * code indicating an ESCON/FCP path remove collision.
   */
  public int ESCON_FCP_REMOVE_COLLISION = 0xB2;

  /**
   * code indicating a path type mismatch.
   */
  public int PATH_TYPE_MISMATCH = 0xB3;

  /*
   * Remote path codes end
   */

  /**
   * code indicating that the reverse bitmap is not zero.
   */
  public int REVERSE_BITMAP_NON_ZERO = 0xB4;

  /**
   * code indicating that there is no volume zero.
   */
  public int NO_VOLUME_ZERO = 0xB5;

  /**
   * Existing FlashCopy relationship in invalid state for the requested action.
   */
  public int EXISTING_FLASHCOPY_STATE = 0xB6;

  /**
   * code indicating a VM minidisk.
   */
  public int VM_MINIDISK = 0xB7;

  /**
   * code indicating an invalid revertible relationship.
   */
  public int INVALID_REVERTIBLE_RELATIONSHIP = 0xB8;

  /**
   * Withdraw FlashCopy Split to existing relationship failed.
   */
  public int WITHDRAW_FLC_SPLIT_EXISTING_RELATIONSHIP_FAILED = 0xB9;

  /**
   * code indicating that change recording is already active.
   */
  public int CHANGE_RECORDING_ALREADY_ACTIVE = 0xBA;

  /**
   * code indicating an invalid state for a Freeze/Revert/Release request.
   */
  public int FLASH_COPY_FRR_INVALID_STATE = 0xBC;

  /**
   * code indicating that space efficient was not specified on establish.
   */
  public int SPACE_EFFICIENT_NOT_SPECIFIED_ON_ESTABLISH = 0xBD;

  /**
   * code indicating that space efficient failed because the repository is offline.
   */
  public int SPACE_EFFICIENT_FAILED_REPOSITORY_OFFLINE = 0xBE;

  /**
   * The PPRC recovery command was rejected.
   */
  public int PPRC_RECOVERY_COMMAND_REJECTED = 0xBF;

  /**
   * primary volume invalid for failover.
   */
  public int FAILOVER_PRIMARY_INVALID = 0xC0;

  /**
   * secondary volume invalid for failover.
   */
  public int FAILOVER_SECONDARY_INVALID = 0xC1;

  /**
   * primary volume invalid for failback.
   */
  public int FAILBACK_PRIMARY_INVALID = 0xC2;

  /**
   * primary volume not suspended for failback.
   */
  public int FAILBACK_PRIMARY_NOT_SUSPENDED = 0xC3;

  /**
   * code indicating that XDC consistency cannot be maintained.
   */
  public int XDC_CONSISTENCY_CANNOT_MAINTAIN = 0xC4;

  /**
   * code indicating that volumes are in a session.
   */
  public int VOLUMES_IN_SESSION = 0xC5;

  /**
   * code indicating that the cascading secondary is synchronous.
   */
  public int CASCADING_SECONDARY_SYNCHRONOUS = 0xC6;

  /**
   * code indicating that the cascading secondary does not support cascading.
   */
  public int CASCADING_SECONDARY_NONCASCADE = 0xC7;

  /**
   * code indicating that the cascading primary is extended distance.
   */
  public int CASCADING_PRIMARY_EXTENDED_DISTANCE = 0xC8;

  /**
   * code indicating that the session is already open.
   */
  public int SESSION_ALREADY_OPEN = 0xC9;

  /**
   * code indicating that the volume is in a session.
   */
  public int VOLUME_IN_SESSION = 0xCA;

  /**
   * code indicating that the specified session is not open.
   */
  public int SESSION_NOT_OPEN = 0xCB;

  /**
   * code indicating an invalid session state.
   */
  public int INVALID_SESSION_STATE = 0xCC;

  /**
   * code indicating an invalid session state for a FlashCopy operation.
   */
  public int INVALID_SESSION_STATE_FOR_FLC = 0xCD;

  /**
   * code indicating that paths are missing from the topology.
   */
  public int TOPOLOGY_MISSING_PATHS = 0xD0;

  /**
   * code indicating that a master process already exists.
   */
  public int EXISTING_MASTER_PROCESS = 0xD1;

  /**
   * code indicating a non-existent asynchronous configuration.
   */
  public int NON_EXISTENT_ASYNC_CONFIGURATION = 0xD2;

  /**
   * code indicating that the maximum number of masters has been specified.
   */
  public int MAX_MASTERS_SPECIFIED = 0xD3;

  /**
   * code indicating that the sequence numbers do not match.
   */
  public int MISMATCHED_SEQUENCE_NUMBERS = 0xD4;

  /**
   * code indicating that an asynchronous command is already being processed.
   */
  public int ALREADY_PROCESSING_ASYNC_COMMAND = 0xD6;

  /**
   * code indicating that asynchronous structures are unavailable.
   */
  public int ASYNC_STRUCTURES_UNAVAILABLE = 0xD7;

  /**
   *  code indicating that consistent data has been compromised.
   */
  public long CONSISTENT_DATA_COMPROMISED = 216L;

  // Copy services server return code values

  /**
   * code indicating an internal error of the copy services server.
   */
  public int COPY_SERVICES_SERVER_INTERNAL_ERROR = 0xf02;

  /**
   * code indicating that the action is not supported by the ESS.
   */
  public int ACTION_NOT_SUPPORTED_BY_ESS = 0xf03;

  /**
   *  code indicating that the ESS was not found.
   */
  public int ESS_NOT_FOUND = 0xf04;

  /*
   * code indicating that the LSS was not found.
   */
  public int LSS_NOT_FOUND = 0xf05;

  /**
   * code indicating that the volumes were not found.
   */
  public int VOLUMES_NOT_FOUND = 0xf06;

  /**
   *  code indicating that the capacity of the source volume does not match the
   *  capacity of the target volume.
   */
  public int PAIR_CAPACITY_MISMATCH = 0xf07;

  /**
   *  code indicating that the ESS is not available.
   */
  public int ESS_NOT_AVAILABLE = 0xf08;

  /**
   * code indicating that the copy feature is not installed.
   */
  public int COPY_FEATURE_NOT_INSTALLED = 0xf09;

  /**
   * code indicating that CKD management is disabled.
   */
  public int CKD_MANAGEMENT_DISABLED = 0xf0a;

  /**
   * code indicating that the copy feature is not supported.
   */
  public int COPY_FEATURE_NOT_SUPPORTED = 0xf0b;

  /**
   * Codes from 0xf02 onward come from the copy services server, not the LSS. The LSS codes above
   * mix decimal values (17 to 38) with hex values.
   */
  public int PARAMETER_INVALID = 0xf0c;

  /**
   * code indicating that the track parameter is invalid.
   */
  public int PARAMTER_TRACK_INVALID = 0xf0d;

  /**
   * code indicating an invalid PPRC secondary command.
   */
  public int PPRC_SECONDARY_COMMAND_INVALID = 0xf0e;

  /**
   * code indicating that the command should be redriven.
   */
  public int REDRIVE_COMMAND = 0xf0f;

  /**
   * code indicating that the device was not found.
   */
  public int DEVICE_NOT_FOUND = 0xf10;

  /**
   * code indicating that the asynchronous copy feature is not installed.
   */
  public int ASYNC_COPY_FEATURE_NOT_INSTALLED  = 0xf11;

  /**
   * code indicating that the session command is not defined.
   */
  public int SESSION_COMMAND_NOT_DEFINED = 0xf12;

  /**
   * code indicating that the session number is invalid.
   */
  public int SESSION_NUMBER_INVALID = 0xf13;

  /**
   * code indicating that the session member is not defined.
   */
  public int SESSION_MEMBER_NOT_DEFINED  = 0xf14;

  /**
   * code indicating that the asynchronous command is not defined.
   */
  public int ASYNC_COMMAND_NOT_DEFINED  = 0xf15;

  /**
   * code indicating that the Master serial number is not defined.
   */
  public int MASTER_SERIAL_NUMBER_NOT_DEFINED  = 0xf16;

  /**
   * code indicating that the subordinate count is out of range.
   */
  public int SUBORDINATE_COUNT_OUT_OF_RANGE  = 0xf17;

  /**
   * code indicating that the FCP query is not supported.
   */
  public int FCP_QUERY_NOT_SUPPORTED  = 0xf18;

  /**
   * code indicating that the status cannot be determined.
   */
  public int STATUS_CANNOT_BE_DETERMINED  = 0xf19;

  /**
   * code indicating that the command should be retried in a few seconds.
   */
  public int REDRIVE_COMMAND_FEW_SECONDS = 0xf20;

  /**
   * code indicating that the command should be retried in a few minutes.
   */
  public int REDRIVE_COMMAND_FEW_MINUTES = 0xf21;

  /**
   * code indicating that the maximum number of relationships has been exceeded.
   */
  public int RELATIONSHIP_EXCEED_MAXIMUM_NUMBER = 0xfa8;

  /**
   * code indicating an invalid PPRC XD transition.
   */
  public int PPRC_XD_INVALID_TRANSITION = 0xfaa;

  /**
   * PPRC establish failed because Incremental Resync is not running.
   */
  public int PPRC_ESTABLISH_FAILED_INCR_RESYNC_NOT_RUNNING = 0xf71;

  /**
   *  Time sequence number difference.
   */
  public int PPRC_BIFYL_TIME_SEQUENCE_NUM_DIFFERENCE = 0xf72;

  /**
   * Uncommon PPRC volume for an Incremental Resync establish.
   */
  public int UNCOMMON_PPRC_VOLUME_FOR_INCR_RESYNC_ESTABLISH  = 0xf73;

  /**
   * Unsupported number of PPRC secondary volumes.
   */
  public int UNSUPPORTED_NUM_OF_PPRC_SECONDARY_VOLUMES  = 0xf74;

  /**
   * Unsupported number of Sync or Async secondary volumes.
   */
  public int UNSUPPORTED_NUM_OF_SYNC_ASYC_SECONDARY_VOLUMES  = 0xf75;

  /**
   * Unsupported number of secondaries for a cascading primary.
   */
  public int UNSUPPORTED_NUM_OF_SECONDARY_FOR_CASCADING_PRIMARY  = 0xf76;

  /**
   * RESUME/SUPSEND issued while Incremental Resync is not running.
   */
  public int RESUME_SUPSEND_ISSUED_WHEN_INCR_RESYNC_NO_RUNNING  = 0xf77;

  /**
   * code indicating that an alias address is not allowed.
   */
  public int ALIAS_ADDRESS_NOT_ALLOWED = 0xBE700064;



  /**
   * Values from 0xBE700064 on are above 0x7FFFFFFF, so as an int they are negative. Compare them
   * only with ==; a range test such as code > 0 would exclude them.
   */
  public int INTERVENTION_REQUIRED = 0xBE704000;

  /**
   * Equipment check.
   */
  public int EQUIPMENT_CHECK = 0xBE701000;

  /**
   * These two codes, 0xBE701036 and 0xBE701037, share the 0xBE7010xx block with EQUIPMENT_CHECK
   * and DATA_INACCESSIBLE.
   */
  public int PRESERVE_MIRROR_FAILE_RCU = 0xBE701036;

  /**
   * This code must stay distinct from the other values in the 0xBE7010xx block, because callers
   * match a code by exact equality.
   */
  public int SOURCE_PPRC_TERMINATE_PRIOR_TO_WITHDRAW = 0xBE701037;

  /**
   * Data Inaccessible.
   */
  public int DATA_INACCESSIBLE = 0xBE701038;

  /**
   * This code and DATA_INACCESSIBLE are consecutive values, 0xBE701038 and 0xBE701039.
   */
  public int OUT_OF_SPACE_IN_SEFLC_EXTENT_POOL = 0xBE701039;

  /**
   * code indicating that there are no Logical Subsystems that have
   *  performance data collection configured.
   **/
  public int PERF_NO_LSS_CONFIGURED  = 0xBE710000;

  /**
   * code indicating that the performance data collection resource is not
   *  configured.
   **/
  public int PERF_RESOURCE_NOT_CONFIGURED  = 0xBE710001;

  /**
   * Returns the pair of resource IDs this copy result is reported for.
   */
  NIResourceIDPair getResourcePair();

} // end of interface NICopyResult
