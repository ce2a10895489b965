// Stand-in for the management server's first-failure data capture logger (com.ibm.director.ffdc.util); called members only.
package com.ibm.director.ffdc.util;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records a failure together with the object and source line that reported it
 * and any extra data, on the java.util.logging logger "com.ibm.director.ffdc".
 */
public class FfdcLogger {

	private static final Logger logger = Logger.getLogger("com.ibm.director.ffdc");

	/**
	 * Records a failure at level SEVERE.
	 */
	public static void log(Throwable t, Object source, int line, Object[] data) {
		record(Level.SEVERE, t, source, line, data);
	}

	/**
	 * Records a failure at level FINE.
	 */
	public static void debug(Throwable t, Object source, int line, Object[] data) {
		record(Level.FINE, t, source, line, data);
	}

	private static void record(Level level, Throwable t, Object source, int line, Object[] data) {
		if (!logger.isLoggable(level)) {
			return;
		}
		String src = (source == null) ? "null" : source.getClass().getName();
		logger.log(level, "FFDC " + src + ":" + line + " " + (data == null ? "[]" : Arrays.toString(data)), t);
	}
}
