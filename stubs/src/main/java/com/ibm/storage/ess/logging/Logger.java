// Stand-in for the storage server's logging library (com.ibm.storage.ess.logging); called members
// only. It hands every message on to the java.util.logging logger of the same name.
package com.ibm.storage.ess.logging;

import java.util.logging.Level;

/**
 * A named logger. Levels: error = SEVERE, warning = WARNING, debug_general = FINE,
 * debug_detailed = FINER; throwable logs the stack trace at SEVERE. The source class of a record is
 * the one given, or else the logger name.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void error(String msg) {
        logger.logp(Level.SEVERE, logger.getName(), null, msg);
    }

    public void error(String msg, String className, String methodName, Object param) {
        log(Level.SEVERE, msg, className, methodName, param);
    }

    public void warning(String msg) {
        logger.logp(Level.WARNING, logger.getName(), null, msg);
    }

    public void warning(String msg, String className, String methodName, Object param) {
        log(Level.WARNING, msg, className, methodName, param);
    }

    public void debug_general(String msg) {
        logger.logp(Level.FINE, logger.getName(), null, msg);
    }

    public void debug_general(String msg, String className, String methodName, Object param) {
        log(Level.FINE, msg, className, methodName, param);
    }

    public void debug_detailed(String msg) {
        logger.logp(Level.FINER, logger.getName(), null, msg);
    }

    public void throwable(Throwable t) {
        logger.logp(Level.SEVERE, logger.getName(), null, String.valueOf(t), t);
    }

    private void log(Level level, String msg, String className, String methodName, Object param) {
        if (param instanceof Object[]) {
            logger.logp(level, className, methodName, msg, (Object[]) param);
        } else if (param != null) {
            logger.logp(level, className, methodName, msg, param);
        } else {
            logger.logp(level, className, methodName, msg);
        }
    }
}
