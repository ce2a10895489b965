// Stand-in for the storage server's logging library (com.ibm.storage.ess.logging); called members
// only. It hands on to java.util.logging without resetting its configuration.
package com.ibm.storage.ess.logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Hands out the named loggers. The configuration stream is read in the java.util.logging
 * properties format and applied on top of the current java.util.logging set-up:
 * <ul>
 * <li><code>&lt;logger&gt;.level = &lt;level&gt;</code> sets the level of that logger;</li>
 * <li><code>&lt;logger&gt;.handlers = &lt;class&gt;[, &lt;class&gt;...]</code> (or
 * <code>handlers</code> for the root logger) creates each handler with its no-argument
 * constructor and adds it to the logger. Every <code>&lt;class&gt;.&lt;property&gt; =
 * &lt;value&gt;</code> entry is then given to the handler: <code>level</code> sets its level, any
 * other property is passed to a public <code>set&lt;Property&gt;(String)</code> method when the
 * handler has one (for example <code>file</code>, <code>maxsize</code>, <code>entry</code>).</li>
 * </ul>
 */
public class LogManager {

    private static LogManager instance;

    private final Map loggers = new HashMap();

    /** Keeps the configured java.util.logging loggers (and so their levels) alive. */
    private final List configured = new ArrayList();

    private final List handlers = new ArrayList();

    private LogManager() {
    }

    public static synchronized LogManager getLogManager() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Returns the log manager after applying the configuration read from the stream.
     */
    public static synchronized LogManager getLogManager(InputStream in) {
        LogManager manager = getLogManager();
        manager.configure(in);
        return manager;
    }

    public synchronized Logger getLogger(String name) {
        Logger logger = (Logger) loggers.get(name);
        if (logger == null) {
            logger = new Logger(java.util.logging.Logger.getLogger(name));
            loggers.put(name, logger);
        }
        return logger;
    }

    /**
     * Asks every configured handler to keep a snapshot of the given fraction of its output.
     */
    public void freeze(double percentToKeep) {
        List copy;
        synchronized (this) {
            copy = new ArrayList(handlers);
        }
        for (Iterator i = copy.iterator(); i.hasNext();) {
            ((Handler) i.next()).freeze(percentToKeep);
        }
    }

    private synchronized void configure(InputStream in) {
        Properties props = new Properties();
        try {
            props.load(in);
        } catch (IOException e) {
            System.err.println("LogManager: cannot read the logging configuration: " + e);
            return;
        }
        for (Iterator i = props.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String value = props.getProperty(key).trim();
            if (key.endsWith(".level")) {
                try {
                    java.util.logging.Logger l = java.util.logging.Logger.getLogger(
                        key.substring(0, key.length() - ".level".length()));
                    l.setLevel(Level.parse(value));
                    configured.add(l);
                } catch (IllegalArgumentException e) {
                    System.err.println("LogManager: bad level " + key + "=" + value);
                }
            }
        }
        for (Iterator i = props.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String loggerName;
            if (key.equals("handlers")) {
                loggerName = "";
            } else if (key.endsWith(".handlers")) {
                loggerName = key.substring(0, key.length() - ".handlers".length());
            } else {
                continue;
            }
            java.util.logging.Logger l = java.util.logging.Logger.getLogger(loggerName);
            configured.add(l);
            StringTokenizer st = new StringTokenizer(props.getProperty(key), ", \t");
            while (st.hasMoreTokens()) {
                String className = st.nextToken();
                try {
                    java.util.logging.Handler h = (java.util.logging.Handler)
                        Class.forName(className).getDeclaredConstructor().newInstance();
                    configureHandler(h, className, props);
                    l.addHandler(h);
                    if (h instanceof Handler) {
                        handlers.add(h);
                    }
                } catch (Exception e) {
                    System.err.println("LogManager: cannot create handler " + className + ": " + e);
                }
            }
        }
    }

    private static void configureHandler(java.util.logging.Handler h, String className, Properties props)
        throws Exception {
        String prefix = className + ".";
        for (Iterator i = props.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (!key.startsWith(prefix) || key.length() == prefix.length()) {
                continue;
            }
            String property = key.substring(prefix.length());
            String value = props.getProperty(key).trim();
            if (property.equals("level")) {
                h.setLevel(Level.parse(value));
                continue;
            }
            String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
            Method m;
            try {
                m = h.getClass().getMethod(setter, new Class[] {String.class});
            } catch (NoSuchMethodException e) {
                continue;
            }
            m.invoke(h, new Object[] {value});
        }
    }
}
