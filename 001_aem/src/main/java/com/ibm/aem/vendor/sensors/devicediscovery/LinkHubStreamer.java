/*
 * Background thread that reads a stream in 512-byte chunks, splits the text into lines, and keeps
 * the five most recent non-blank lines, trimmed, in a FifoList that other code reads through
 * getFifoList. Text after a chunk's last line break is held in buf and joined to the first line of
 * a later chunk. Read errors are logged, and the loop reads again until a stop is requested.
 */
package com.ibm.aem.vendor.sensors.devicediscovery;

import com.ibm.director.ffdc.util.FfdcLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

class LinkHubStreamer extends Thread {

	private InputStream _is = null;
	private FifoList _last5 = new FifoList(5);
	private volatile boolean allDone = false;
	
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.sensors");

	private String _host = "";

	public LinkHubStreamer(InputStream is, String host) {
		_is = is;
		_host = host;
		this.setName("AEMLinkHubStreamer-" + _host + "-" + this.getName());
		logger.log(Level.FINEST, "ctor LinkHubStreamer: " + _host);
	}

	/**
	 * Sets allDone, then blocks until run sees the flag, leaves its loop, resets it to false and
	 * calls notifyAll, so the flag also serves as the acknowledgement. Call this only after start.
	 * The request is noticed only once the pending read returns.
	 */
	public void requestStop() {
		logger.log(Level.FINEST, "LinkHubStreamer.requestStop: " + _host);

		allDone = true;
		synchronized (this) {
			try {
				while (allDone) {
					wait(1000);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void run() {
		logger.log(Level.FINEST, "Entry LinkHubStreamer.run: " + _host);
		StringBuffer buf = new StringBuffer();
		int loopCount = 0;

		while (!allDone) {
			logger.log(Level.FINEST, "LinkHubStreamer.run: " + _host + " loop:"
					+ loopCount++);
			int len = 0;
			byte[] b = new byte[512];

			try {
				len = _is.read(b);
				String s = new String(b, 0, len);
				int index = 0, lastIndex = 0;
				while (index >= 0) {
					// Carriage return is preferred over newline. With CRLF, the newline that
					// follows is skipped together with the carriage return.
					index = s.indexOf("\r", lastIndex);
					if (index < 0) {
						index = s.indexOf("\n", lastIndex);
					}
					if (index >= 0) {
						String curString = s.substring(lastIndex, index);

						if (!curString.trim().equals("")) {
							if (buf.length() > 0) {
								_last5.add((buf.toString() + curString).trim());
								buf = new StringBuffer();
							} else {
								_last5.add(curString.trim());
							}
						}
					} else {
						buf.append(s.substring(lastIndex));
					}
					// Steps past both characters of a CRLF. For example, the chunk ab\r\ncd yields
					// line ab, sets lastIndex to 4, and puts cd in buf; a later chunk ef\n then
					// yields cdef.
					lastIndex = s.startsWith("\r\n", index) ? index + 2 : index + 1;

				}
			} catch (IOException e) {
				logger.log(Level.FINEST, "LinkHubStreamer.run IOException:"
						+ _host);
			} catch (IndexOutOfBoundsException e) {
				logger.log(
						Level.FINEST,
						"LinkHubStreamer.run IndexOutOfBoundsException:"
								+ _host
								+ ", most likely due to non-LinkHub OS with port 10001 open.");
			} catch (Exception e) {
				logger.log(Level.FINEST,
						"LinkHubStreamer.run Unexpected Exception:" + _host, e);
				FfdcLogger.debug (e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[0]);
			}
		}

		allDone = false;
		synchronized (this) {
			notifyAll();
		}

		logger.log(Level.FINEST, "Exit LinkHubStreamer.run: " + _host);
	}

	public FifoList getFifoList() {
		return _last5;
	}
}
