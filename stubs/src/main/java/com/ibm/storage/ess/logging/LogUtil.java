// Stand-in for the storage server's logging library (com.ibm.storage.ess.logging); called members
// only.
package com.ibm.storage.ess.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    private LogUtil() {
    }

    /**
     * Returns the stack trace of the throwable as text.
     */
    public static String stack2string(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
