package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Implements the NIPerformanceGroup.  This is a representation of
 * an IBM ESS performance group.
 *
 */
public class NIPerformanceGroupImpl extends NIResourceImpl implements NIPerformanceGroup {

  /**
   * Fixed stream identifier for serialized forms of this class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The object ID for this performance group.
   */
  protected NIPerformanceGroupID perfGrpID;
  /**
   * The performance policy of this performance group.
   */
  protected int perfPolicy;
  /**
   * Creates an NIPerformanceGroupImpl with its attributes.
   *
   * @param perfGrpID Identity of the performance group
   * @param perfPolicy performance policy
   */
  public NIPerformanceGroupImpl(NIPerformanceGroupID perfGrpID,
                             int perfPolicy) {

    // There are no setters, so the ID and policy stay fixed after construction, and neither is
    // checked.
    this.perfGrpID = perfGrpID;
    this.perfPolicy = perfPolicy;

  }

  /**
   * Returns the identifier for the resource represented
   * by this AdaptedObject.
   *
   * @return An identifier for the server resource this AdaptedObject
   * represents.
   */
  public NIResourceID getID() {

    return perfGrpID;

  }

  /**
   * Returns the performance policy.
   *
   * @return the performance policy.
   */
  public int getPerformancePolicy() {

    return this.perfPolicy;

  }

  /**
   * Returns a string representation of this NIPerformanceGroupImpl object.
   *
   * @return a string representation of this NIPerformanceGroupImpl object
   */
  public String toString() {

    StringBuffer stringBufferToReturn = new StringBuffer("NIPerformanceGroupImpl [");

    stringBufferToReturn.append("perfGrpID = " + perfGrpID + ", ");
    // The trailing space after "]" is part of the output.
    stringBufferToReturn.append("perfPolicy = " + perfPolicy + "] ");

    return stringBufferToReturn.toString();

  }

}
