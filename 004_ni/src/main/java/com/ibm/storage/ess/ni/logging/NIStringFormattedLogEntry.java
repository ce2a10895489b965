package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.FormattedLogEntry;

/**
 * A log entry held as text, which knows its size so that NIFileHandler can keep its file below the
 * size limit. A handler makes its entries of this class when configured with
 * <code>&lt;handler class&gt;.entry = com.ibm.storage.ess.ni.logging.NIStringFormattedLogEntry</code>.
 */
public class NIStringFormattedLogEntry extends FormattedLogEntry {

    public NIStringFormattedLogEntry(String text) {
        super(text);
    }

    /**
     * Returns the number of bytes writeEntry writes (in the platform's default encoding).
     */
    public long getSize() {
        String text = getText();
        // A null text counts as 4 bytes. Other text counts its encoded bytes, which can be more
        // than its number of characters.
        return (text == null) ? 4 : text.getBytes().length;
    }
}
