/*
 * Groups plain int codes that implementers such as NIAsyncPPRCMasterInfo inherit: consistency
 * states 1 through 6, fatal reason codes 0 through 10, and event codes 209 through 220.
 */
package com.ibm.storage.ess.ni.application.results;

public interface NIAsyncPPRCConstants {

  // AXDC Consistency states:
  int AXDC_STATE_RUNNING = 1;
  int AXDC_STATE_PAUSED = 2;
  int AXDC_STATE_FATAL = 3;
  int AXDC_STATE_PAUSE_IN_PROGRESS = 4;
  int AXDC_STATE_SESSION_UNOWNED = 5;
  int AXDC_STATE_SESSION_RECOVERING = 6;

  /**
   * Zero marks no failure. Reasons 1 to 10 share numbers with the states above, so read a value
   * together with the getter that returned it, getAXDCFatalReason or getAXDCConsistencyState.
   */
  int FATAL_REASON_NOT_FATAL = 0;
  int FATAL_REASON_REVERT_FLC_FAILED = 1;
  int FATAL_REASON_INACCESSIBLE_OR_FAILED = 2;
  int FATAL_REASON_CONSIST_CHECK_FAILED = 3;
  int FATAL_REASON_INVALID_SESSION_ID = 4;
  int FATAL_REASON_CG_CORRUPTED = 5;
  int FATAL_REASON_TIMEOUT = 6;
  int FATAL_REASON_COMMUNIC_FAILURE = 7;
  int FATAL_REASON_CONSIST_CHECK_NOT_COMPLETED = 8;
  int FATAL_REASON_BUSY_COND_PREVENTING = 9;
  int FATAL_REASON_REVERT_FLC_FAILED_TIMEOUT = 10;

  /**
   * Event codes form one block from 209 to 220 with no gaps, kept apart from the state and reason
   * ranges.
   */
  int ASYNC_PPRC_EVENT_RESUMED = 209;
  int ASYNC_PPRC_EVENT_FIRST_SUCCESSFUL_CG = 210;
  int ASYNC_PPRC_EVENT_FATAL = 211;
  int ASYNC_PPRC_EVENT_CG_FAIL_RETRY = 212;
  int ASYNC_PPRC_EVENT_CG_SUCCESSFUL_RECOVERY = 213;
  int ASYNC_PPRC_EVENT_MASTER_TERMINATED = 214;
  int ASYNC_PPRC_EVENT_REMOTE_FLC_FAIL = 215;
  int ASYNC_PPRC_EVENT_SUBORDINATE_TERMINATION_FAIL = 216;
  int ASYNC_PPRC_EVENT_PAUSED = 217;
  int ASYNC_PPRC_EVENT_CG_FAIL_THRESHOLD = 218;
  int ASYNC_PPRC_EVENT_CG_RECOVER = 219;
  int ASYNC_PPRC_EVENT_FLC_FAIL_THRESHOLD = 220;

}
