/*
 * Loads a logging configuration once, when the class is first used, and hands out loggers from the
 * resulting LogManager, named after the requesting class. The properties path comes from the
 * com.ibm.storage.ess.ni.logging system property, defaulting to niClientLogging.properties.
 */
package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.LogManager;
import com.ibm.storage.ess.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NILoggerFactory {

    private static LogManager logManager = null;

    private static final String CLIENT_FILE_NAME = "niClientLogging.properties";	
    private static final String LOGGING_FILE_SYSTEM_PROPERTY = "com.ibm.storage.ess.ni.logging";

    static {
      InputStream is = null;
      try {
        String path = System.getProperty(
            LOGGING_FILE_SYSTEM_PROPERTY, CLIENT_FILE_NAME);
        File propsFile = new File(path);
        // An existing file at the path wins; otherwise the path is looked up as a classpath
        // resource relative to this class.
        if( propsFile.exists() ) {
          is = new FileInputStream(propsFile);
        }
        else {
          is = NILoggerFactory.class.getResourceAsStream(path);
        }
      }
      catch(Exception ex) {
          is = null;          
      }
      if ( is != null) {
        logManager = LogManager.getLogManager(is);
        try {
          is.close();
        }
        catch(IOException ex) {
        }		
      }
      else {
        // With no readable configuration the default manager is used.
        logManager = LogManager.getLogManager();
      }
    };

    public static Logger getLogger(Class cls) {
      return logManager.getLogger(cls.getName());
    }

    public static void freeze(double f) {
      logManager.freeze(f);
    }

    private NILoggerFactory() {
    }
  }
