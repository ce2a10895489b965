package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * <p>
 * Provides information for ESS FRUs (field replaceable units).<br>
 * <p>
 * 
 * @ibm-api
 */
public interface NIFRU extends NIResource {

  /**
   * Power states occupy 0 to 3, which overlap the values of STATE_NORMAL through STATE_FORMATTING.
   * They are a separate set, and getFRUState() is documented to return STATE_* values, not these.
   */
  final static int POWER_STATE_ON = 0;
  final static int POWER_STATE_OFF = 1;
  final static int POWER_STATE_TURNING_ON = 2;
  final static int POWER_STATE_TURNING_OFF = 3;
  
  /**
   * These five states all share the value -1, so an int comparison against any one of them also
   * matches the other four. Code cannot use them to distinguish online, offline, resuming,
   * quiescing or fenced.
   */
  final static int STATE_ONLINE = -1;
  final static int STATE_OFFLINE = -1;
  final static int STATE_RESUMING = -1;
  final static int STATE_QUIESCING = -1;
  final static int STATE_FENCED = -1;

  /**
   * Active FRU states run without gaps from 0 to 10. A range check such as 0 <= s <=
   * STATE_FAILED_DEFERRED_SERVICE selects exactly this set.
   */
  final static int STATE_NORMAL = 0;
  final static int STATE_INSTALLING = 1;
  final static int STATE_VERIFYING = 2;
  final static int STATE_FORMATTING = 3;
  final static int STATE_INITIALIZING = 4;
  final static int STATE_CERTIFYING = 5;
  final static int STATE_REBUILDING = 6;
  final static int STATE_MIGRATION_TARGET = 7;
  final static int STATE_MIGRATING_SOURCE = 8;
  final static int STATE_FAILED = 9;
  final static int STATE_FAILED_DEFERRED_SERVICE = 10;

  // Passive states
  final static int STATE_NEW = 0x101;
  /**
   * Passive states start at 0x101 (257) and run to 0x109 (265). They sit above 0x100, so they
   * never collide with the active states 0 to 10 or with -1. A check of s > 0x100 separates
   * passive states from active ones.
   */
  final static int STATE_MISSING = 0x102;
  final static int STATE_MISSING_FAILED = 0x103;
  final static int STATE_REMOVED = 0x104;
  final static int STATE_REMOVED_FAILED = 0x105;
  final static int STATE_INAPPROPRIATE = 0x106;
  final static int STATE_INTER_FAILED = 0x107;
  final static int STATE_PFSED = 0x108;
  final static int STATE_NIXED = 0x109;

  /** Indicator light turned off  */
  public static final int ATTENTION_INDICATION_OFF = 0;
  
  /** Indicator light on */
  public static final int ATTENTION_INDICATION_ON = 1;
  
  /** Indicator light flashing */
  public static final int ATTENTION_INDICATION_FLASH = 2;
  
  /** Unknown rack number */
  public static final int RACK_UNKNOWN = -1;  
  
  /**
   * Returns the unique ID of this FRU. See above for a description of the ID object.
   * 
   * @return The resource ID for this FRU.
   */
  public abstract NIResourceID getID();

  /**
   * Returns the location of this FRU.
   * 
   * @return The location of the FRU.
   */
  public abstract String getLocation();

  /**
   * Returns the logical rack number of this FRU.
   * 
   * @return The logical rack number of this FRU. Returns integer {@value #RACK_UNKNOWN} 
   * if unknown.
   */
  public abstract int getRackNumber();
  
  
  /**
   * Returns the current state of this FRU.<br>
   * The returned fru state is defined by this object's built in
   * constants (STATE_*).
   * 
   * @return The current state of this FRU.
   */
  public abstract int getFRUState();
    
}
