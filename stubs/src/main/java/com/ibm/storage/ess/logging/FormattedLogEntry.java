// Stand-in for the storage server's logging library (com.ibm.storage.ess.logging); called members
// only.
package com.ibm.storage.ess.logging;

import java.io.PrintStream;

/**
 * One log record, already formatted as text, as a Handler receives it.
 */
public class FormattedLogEntry {

    private final String text;

    public FormattedLogEntry(String text) {
        this.text = text;
    }

    protected String getText() {
        return text;
    }

    /**
     * Writes the text to the stream.
     */
    public void writeEntry(PrintStream out) {
        out.print(text);
        out.flush();
    }
}
