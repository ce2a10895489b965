package com.ibm.storage.ess.ni.application.resource;

/**
 * Complex states of the deadlock recovery key (DRK) of an encryption group, as returned by
 * {@link NIEncryptionGroup#getDRKState()}. An encryption group read from a stream written before
 * the state existed reports {@link #DRK_COMPLEX_STATE_HMC_ONLY} (see NIEncryptionGroupImpl).
 */
public interface NIDRKStateConstants {

  /** The recovery key is broken. */
  static final int DRK_COMPLEX_STATE_DRK_BROKEN = 0;

  /** The recovery key is held by the management console only. */
  static final int DRK_COMPLEX_STATE_HMC_ONLY = 1;

  /** The recovery key is held by the management console and the storage server partitions. */
  static final int DRK_COMPLEX_STATE_HMC_PLUS_LPARS = 2;
}
