package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The <code>NIPerformanceGroup</code> resource encapsulates information associated with an ESS
 * Performance Group. Performance Group is a logical resource which is associated with a volume 
 * that defines the volume's performance policy.<br>
 */
public interface NIPerformanceGroup extends NIResource {

  
  /**
   * Indicates the performance group does not support multiple performance group levels.
   */
  public static final int PERFORMANCE_GROUP_UNSUPPORTED = -1;
  
  /**
   * Indicates the default performance group for a storage unit that supports multiple performance group
   * levels.
   */
  public static final int PERFORMANCE_GROUP_DEFAULT = 0;
  
  /**
   * Indicates the non-participant performance policy which volume groups will be associated with when using the performance group that is equal to {@value #PERFORMANCE_GROUP_UNSUPPORTED}.
   */
  public static final int PERFORMANCE_POLICY_NON_PARTICIPANT = 1;

  /**
   * Indicates the low latency performance policy which volume groups will be associated with when using 
   * performance group 3 (Premium).
   */  
  public static final int PERFORMANCE_POLICY_LOW_LATENCY_PREMIUM = 2;

  /**
   * Indicates the premium performance policy which volume groups will be associated with when using 
   * performance group {@value #PERFORMANCE_GROUP_DEFAULT}.
   */
  public static final int PERFORMANCE_POLICY_PREMIUM = 3; 
  /**
   * Indicates the mainstream performance group which volume groups will be associated with when using 
   * performance policy {@value #PERFORMANCE_GROUP_DEFAULT}.
   */
  public static final int PERFORMANCE_POLICY_MAINSTREAM = 4; 
  /**
   * Indicates the shared mainstream performance group which volume groups will be associated with when using 
   * performance policy {@value #PERFORMANCE_GROUP_DEFAULT}.
   */
  public static final int PERFORMANCE_POLICY_SHARED_MAINSTREAM = 5;  
  /**
   * Indicates the background throughput performance group which volume groups will be associated with when using 
   * performance policy {@value #PERFORMANCE_GROUP_DEFAULT}.
   */
  public static final int PERFORMANCE_POLICY_BACKGROUND_THROUGHPUT = 6; 
  /**
   * Indicates the background performance group which volume groups will be associated with when using
   * performance group {@value #PERFORMANCE_GROUP_DEFAULT}.
   */
  public static final int PERFORMANCE_POLICY_BACKGROUND = 7;
  
  /**
   * Indicates the current maximum value for a performance group.
   */
  public static final int MAX_PERFORMANCE_GROUP_NUMBER = (1 << 4); // 4 performance group bits
  
  /**
   * Indicates the current maximum value for a performance group policy.
   */
  public static final int MAX_PERFORMANCE_POLICY_NUMBER = (1 << 4); // 4 performance policy bits
  	
  /**
   * Returns the unique ID of this <code>NIPerformanceGroup</code>. 
   * 
   * @return The resource ID for this <code>NIPerformanceGroup</code>.
   */
  public NIResourceID getID();
  
  /**
   * Returns the performance policy associated with this <code>NIPerformanceGroup</code>.
   * 
   * @return The performance policy associated with this <code>NIPerformanceGroup</code>.
   */
  public int getPerformancePolicy();

}
