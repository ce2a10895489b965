/*
 * Declares a single export call. It returns an array of NIExportFileResult and declares all four
 * checked exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.io.File;

/**
 * File management service: export (offload) of log and report files.
 */
public interface NIFileManagementService {

    /**
     * The file type is passed as a String, together with a File named key and a boolean named
     * file. The result is an array, so one call can yield several export results.
     */
    NIExportFileResult[] exportFile(NIESSID niessid, String type, File key, boolean file)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException;
}
