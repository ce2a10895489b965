package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class extends javax.net.ssl.SSLSocketFactory. 
 * It creates a custom SSLContext() object that uses the custom NITrustManager,
 * built from the trust store named by the javax.net.ssl.trustStore system
 * properties, and delegates socket creation to that context's factory.
 */
public class NISSLSocketFactory extends SSLSocketFactory {

    /**
     * The state is static, so every instance, including the one the JVM builds from the
     * ssl.SocketFactory.provider property, shares one delegate factory.
     */
    private static SSLSocketFactory sslSocketFactory = null;
    private static final Logger logger =
        NILoggerFactory.getLogger(NISSLSocketFactory.class);
    private static String trustStorePath = null;
    private static String trustStorePwd = null;
    /**
     * This holds the trust store file's modification time at the last build; a rewritten file with
     * the same path therefore still triggers a rebuild.
     */
    private static long lastModified;
    /**
     * Class constructor.
     */
    public NISSLSocketFactory () {
        logger.debug_general ("creating NISSLSocketFactory");
        // The constructor also calls initialize, so the delegate exists before the first socket is
        // asked for.
        initialize();
    }
    
    /**
     * Initialize SSL Context and the SSL Factory whenever the trust store
     * settings or the trust store file have changed.
     */
    private static synchronized void initialize() {
        X509TrustManager[] tm = null;
        
        String trustStoreSyspropName = "javax.net.ssl.trustStore";
        String trustStorePwdSyspropName = "javax.net.ssl.trustStorePassword";
        
        String trustStore = System.getProperty (trustStoreSyspropName);
        String trustStorePassword = System.getProperty (trustStorePwdSyspropName);
        
        
        // Reinitialize if the trust store properties are missing or changed,
        // or the trust store file was modified since the last initialization.
        if (trustStore == null || trustStorePassword == null ||
        	!trustStore.equals(trustStorePath) || !trustStorePassword.equals(trustStorePwd) ||
        	lastModified != new File(trustStore).lastModified()) {
            try {
            	logger.debug_general ("reinitializing NISSLSocketFactory..");
                tm = new X509TrustManager[1];
                
                // The current properties are read on every call, so a change made by
                // setupProperties takes effect on the next socket without restarting the JVM.
                tm[0] = new NITrustManager(trustStore == null ? 
                        null : new File (trustStore), 
                        trustStorePassword == null ? 
                                null : trustStorePassword.toCharArray ());
                
                // Create the SSLContext class object and initialize it:
                SSLContext context = SSLContext.getInstance("SSL");
                // Passing null key managers means the client offers no certificate of its own.
                context.init(null, tm, null);
                
                // Initialize the SSL Factory .. we want all sockets to be created by it.
                sslSocketFactory = context.getSocketFactory();

                trustStorePath = trustStore;
                trustStorePwd = trustStorePassword;
                // When trustStore is null, new File(null) throws a NullPointerException; the catch
                // below then leaves the previous factory in place, or null if none was ever built.
                lastModified = new File(trustStore).lastModified();
                
            } catch (Exception e) {
                // If the first build fails, sslSocketFactory stays null and the delegating methods
                // below throw a NullPointerException.
                logger.error ("Failed to install the custom trust manager into SSLContext");
                logger.throwable (e);
            }
        }
    }
    
    /**
     * Gets the default SocketFactory.
     * 
     * @return the SocketFactory.
     * @see SocketFactory
     */
    synchronized public static SocketFactory getDefault () {
        initialize();
        return sslSocketFactory;
    }
    
    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.createSocket}
     */
    public Socket createSocket(Socket socket, String host, int port,
                                boolean autoClose) throws IOException {
        initialize();
        // Every call first checks for trust store changes, so each socket is built against the
        // current settings.
        return sslSocketFactory.createSocket(socket, host, port, autoClose);
    }

    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.getDefaultCipherSuites}
     */
    public String[] getDefaultCipherSuites() {
        initialize();
        return sslSocketFactory.getDefaultCipherSuites();
    }

    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.getSupportedCipherSuites}
     */
    public String[] getSupportedCipherSuites() {
        initialize();
        return sslSocketFactory.getSupportedCipherSuites();
    }

    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.createSocket}
     */
    public Socket createSocket(String host, int port) throws IOException,
         UnknownHostException {
        initialize();
        return sslSocketFactory.createSocket(host, port);
    }

    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.createSocket}
     */
    public Socket createSocket(InetAddress address, int port) throws IOException {
        initialize();
        return sslSocketFactory.createSocket(address, port);
    }

    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.createSocket}
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, 
                                int localPort) throws IOException, UnknownHostException {
        initialize();
        return sslSocketFactory.createSocket(host, port, localAddress, localPort);
    }

    /**
     * See {@link #javax.net.ssl.SSLSocketFactory.createSocket}
     */
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, 
                                int localPort) throws IOException {
        initialize();
        return sslSocketFactory.createSocket(address, port, localAddress, localPort);
    }
}
