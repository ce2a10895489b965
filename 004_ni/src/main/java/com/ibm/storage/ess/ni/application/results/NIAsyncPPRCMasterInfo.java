package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NISessionID;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * This interface defines the basic methods for obtaining data associated with
 *    an AsyncPPRC Master Info entry.
 */
public interface NIAsyncPPRCMasterInfo extends NIAsyncPPRCConstants {

  /**
   * Get parent AsyncPPRC session identification.
   *
   * @return {@link com.ibm.storage.ess.ni.identifiers.NISessionID}
   */
  public   NISessionID getSessionID(); 

  /**
   * Get current XDC consistency state.
   *
   * @return state of consistency group processing. 
   */
  public   int getAXDCConsistencyState(); 

  /**
   * Each of these tests should agree with getAXDCConsistencyState() and the matching AXDC_STATE_*
   * constant, so at most one of them is true at a time.
   */
  public   boolean isAXDCRunning();
  public   boolean isAXDCPaused();
  public   boolean isAXDCFatal();
  public   boolean isAXDCPauseInProgress();
  public   boolean isAXDCSessionUnowned();
  public   boolean isAXDCSessionRecovering();

  /**
   * Get consistency group interval time for CG formation.
   *
   * @return consistency group interval time. 
   */
  public   int getCGIntervalTime(); 

  /**
   * Get maximum XDC coordination interval.
   *
   * @return maximum coordination interval. 
   */
  public   int getXDCMaxCoordInterval(); 

  /**
   * Get maximum consistency group drain time.
   *
   * @return maximum drain time. 
   */
  public   int getMaxCGDrainTime(); 

  /**
   * Get the current time.
   *
   * @return the current time. 
   */
  public   Date getCurrentTime(); 
  /**
   * This gives the same moment as getCurrentTime(), but as a Calendar rather than a Date.
   */
  public   Calendar getCurrentTimestamp(); 

  /**
   * Get validity state of Async Master data
   *
   * @return True: Master data is not valid. False: Master data is valid. 
   */
  public   boolean masterDataNotValid();

  /**
   * Get fatal reason code. Only usable while the state is Fatal.
   *
   * @return Reason code value for the failure. 
   */
  public   int getAXDCFatalReason(); 

  /**
   * Get date/time stamp of the last Successful Consistency Group.
   *
   * @return time of the last successful CG formation. 
   */
  public   Date getLastSuccessfulCGFormTime(); 

   /** 
    * Get last successful group form timestamp. 
    *
    * @return calendar set to the date/time stamp. 
    */
  public  Calendar getLastSuccessfulCGFormTimestamp(); 

  /**
   * Get Number of Consistency Group formation attempts since 
   * the last successful formation event.
   *
   * @return count of attempts since last successful CG.  
   */
  public   int getUnsuccessfulCGFormAttemptsSinceLastSuccess(); 

  /**
   * Get Percentage of successful Consistency Group formation attempts.
   *
   * @return Percentage in integer form. 
   */
  public   int getPercentageCGFormAttemptsSuccess(); 

  /**
   * Get Number of successful Consistency Group formation attempts.
   *
   * @return Count of attempts successful at forming the group. 
   */
  public   int getNumSuccessfulCGs(); 
      
  /**
   * Get Number of unsuccessful Consistency Group formation attempts.
   *
   * @return Count of unsuccessful attempts at forming the group. 
   */
  public   int getNumUnsuccessfulCGs(); 

  /**
   * Get first CG error information. 
   *
   * @return {@link com.ibm.storage.ess.ni.application.results.NIAsyncPPRCCGFailureInfo} with the first error.
   */
  public   NIAsyncPPRCCGFailureInfo getFirstCGFailureInfo(); 

  /**
   * Get Previous CG error information. 
   *
   * @return {@link com.ibm.storage.ess.ni.application.results.NIAsyncPPRCCGFailureInfo} with the previous error.
   */
  public   NIAsyncPPRCCGFailureInfo getPreviousCGFailureInfo(); 

  /**
   * Get most recent CG error information. 
   *
   * @return {@link com.ibm.storage.ess.ni.application.results.NIAsyncPPRCCGFailureInfo} with the last error.
   */
  public   NIAsyncPPRCCGFailureInfo getMostRecentCGFailureInfo(); 

  /**
   * Get Master CU Sequence number. 
   *
   * @return  Sequence number. 
   */
  public   String getMasterCUSequenceNum(); 

  /**
   * Get the Number of Subordinate Associations.
   *
   * @return Count of Subordinates associated with this Master instance.
   */
  public   int getNumSubordinateAssociatons(); 

  
  /**
   * The master LSS is returned as a plain int, unlike the session, which is returned as an
   * NISessionID.
   */
  public   int getMasterLSS();

  /**
   * Get the Subordinate Associations.
   *
   * @return enumeration of the subordinate associations of this Master.
   */
  public   Enumeration getSubordinateAssociations(); 

  /**
   * The control unit type and plant of manufacture are returned as strings, alongside
   * getMasterCUSequenceNum().
   */
  public   String getControlUnitType();

  public   String getPlantOfManufacture();
      
  /**
   * Get the FLC Sequence Number.
   *
   * @return FLC sequence number
   */
  public   long getFLCSequenceNumber();

}
