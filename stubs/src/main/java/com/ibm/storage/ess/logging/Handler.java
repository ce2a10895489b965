// Stand-in for the storage server's logging library (com.ibm.storage.ess.logging); called members
// only. A Handler is a java.util.logging.Handler, so it can be attached to the java.util.logging
// loggers the Logger class hands on to.
package com.ibm.storage.ess.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Base of the log handlers. Each published record is formatted (by the handler's formatter, a
 * SimpleFormatter unless another is set), wrapped in an entry and passed to output(). The entry
 * class is FormattedLogEntry unless setEntry names a subclass with a (String) constructor.
 * LogManager sets handler properties from its configuration through the setters.
 */
public abstract class Handler extends java.util.logging.Handler {

    private Class entryClass = FormattedLogEntry.class;

    protected Handler() {
        setFormatter(new SimpleFormatter());
    }

    /**
     * Names the FormattedLogEntry subclass the entries are made of.
     */
    public void setEntry(String className) throws ClassNotFoundException {
        Class c = Class.forName(className.trim());
        if (!FormattedLogEntry.class.isAssignableFrom(c)) {
            throw new IllegalArgumentException(className + " is not a FormattedLogEntry");
        }
        entryClass = c;
    }

    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        Formatter f = getFormatter();
        String text = (f != null) ? f.format(record) : String.valueOf(record.getMessage());
        FormattedLogEntry entry;
        try {
            entry = (FormattedLogEntry) entryClass.getConstructor(new Class[] {String.class})
                .newInstance(new Object[] {text});
        } catch (Exception e) {
            reportError("cannot create log entry", e, java.util.logging.ErrorManager.FORMAT_FAILURE);
            return;
        }
        output(entry);
    }

    public void flush() {
    }

    public void close() {
        stop();
    }

    /**
     * Writes one entry.
     */
    protected abstract void output(FormattedLogEntry entry);

    /**
     * Releases the output; called by close().
     */
    protected void stop() {
    }

    /**
     * Keeps a snapshot of the given fraction (0.0 to 1.0) of the output written so far; called by
     * LogManager.freeze.
     */
    protected void freeze(double percentToKeep) {
    }
}
