package com.ibm.storage.ess.ni.application.results;

import java.io.File;
import java.io.IOException;

/**
 * This interface defines the basic result methods for file export responses.
 */
public interface NIExportFileResult extends NIResult {

  // Special names for File sources
  String NODE_HMC_1 = "HMC1";
  /**
   * Source node names are exact strings, so their case matters, as in "Lpar0" and "HMC1". A name
   * returned by getFileSourceNode() must match one of these exactly to count as a special source.
   */
  String NODE_HMC_2 = "HMC2";
  String NODE_LPAR_0 = "Lpar0";
  String NODE_LPAR_1 = "Lpar1";

  /**
   * Fields in an interface are public static final even without those modifiers, so this field and
   * the explicitly declared ones below behave the same.
   */
  public int UNKNOWN_FILE_LOCATION = 0xBE741603;
  public static final int INVALID_FILE_LOCATION = 0xBE741604;
  /**
   * Like the file error codes, this value is above 0x7FFFFFFF and so is a negative int. Its low
   * part, 0x000A, differs from the 0x16xx block used for the file codes.
   */
  public static final int REASON_NODE_OFFLINE = 0xBE74000A;

  /**
   * When this code is reported, getIOException() is the matching place to look for the cause. The
   * security code below pairs with getSecurityException() in the same way.
   */
  public static final int FILE_SAVE_IO_EXCEPTION = 0xBE741605;
  public static final int FILE_SAVE_SECURITY_EXCEPTION = 0xBE741606;

  public static final int FILE_ALREADY_EXISTS = 0xBE741607;


  /** IOException value.

      @return IOException value.
  */
  public IOException getIOException();
  /** SecurityException value.

      @return SecurityException value.
  */
  public SecurityException getSecurityException();
  /** Provides the name of the source node of the file.

      @return String representing the source node name.
  */
  public String getFileSourceNode();
  /** Relative name of the file in the source node.

      @return String representing the file desired.
  */
  public String getRelativeFileName();
  /** Directory which represents the local target
      for the file transfer.

      @return File representing the target directory.
  */
  public File getTargetDirectory();

}
