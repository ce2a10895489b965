package com.ibm.storage.ess.ni.communication.connection;

import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Process-wide SSL socket source built from a key store bundled as a class resource. The same
 * store serves as both key store and trust store.
 */
public final class NISSLConnectionFactory extends NIConnectionFactory
{
    // logging
    private static final Logger logger = NILoggerFactory.getLogger(NISSLConnectionFactory.class);
    private static final String KEYSTORE_FILE = "essnikeys.jks";
    /**
     * The key store password is the file name's characters.
     */
    private static final char[] KEYSTORE_PASS = KEYSTORE_FILE.toCharArray();

    private static NISSLConnectionFactory connectionFactory = null;

    private SSLSocketFactory socketFactory = null;
    private SSLServerSocketFactory serverSocketFactory = null;

    private NISSLConnectionFactory()
    {
        // The IBM provider must be registered before the "IbmX509" factories below are requested.
        Security.addProvider(new IBMJSSEProvider());
        InputStream stream = null;
        try
        {
            // the key store is loaded as a resource so that no extra path element is needed in the CLASSPATH

            KeyStore ks = KeyStore.getInstance("JKS");

            // The lookup is relative to this class's package. If the resource is missing, the
            // stream is null and ks.load creates an empty store instead of failing.
            stream = getClass().getResourceAsStream(KEYSTORE_FILE);
            ks.load(stream, KEYSTORE_PASS);

            // we need keystore stuff for both the server and the client

            // setup factory
            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("IbmX509");
            keyFactory.init(ks, KEYSTORE_PASS);

            // TrustManagerFactory is like a keystore, it holds the trusted certificates (the certificates
            // that this application trusts)
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("IbmX509");
            trustFactory.init(ks);

            // SSLContext takes the keymanagerfactory and trustmanagerfactories
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);

            // socket factory for the client side
            socketFactory = sslContext.getSocketFactory();

            // server socket factory for the server side
            serverSocketFactory = sslContext.getServerSocketFactory();
        }
        catch (Exception e)
        {
            // couldn't load the keystore properly, so we will not be able to communicate with anyone securely
            logger.error("Could not load keystore properly.  Cannot continue.", "NISSLConnectionFactory", "<init>", null);
            logger.throwable(e);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    logger.throwable(e);
                }
            }
        }
    }

    /**
     * Lazy creation is unsynchronized, so concurrent first calls can build more than one instance.
     */
    static NISSLConnectionFactory getSSLConnectionFactory()
    {
        if (connectionFactory == null)
        {
            connectionFactory = new NISSLConnectionFactory();
        }
        return connectionFactory;
    }

    public Socket createNewSocket(InetAddress inetAddress, int remotePort) throws IOException
    {
        return socketFactory.createSocket(inetAddress, remotePort);
    }

    public Socket createNewSocket(InetAddress inetAddress, int remotePort, InetAddress localAddress, int localPort)
        throws IOException
    {
        return socketFactory.createSocket(inetAddress, remotePort, localAddress, localPort);
    }

    public ServerSocket createNewServerSocket(int port) throws IOException
    {
        return serverSocketFactory.createServerSocket(port);
    }

    public ServerSocket createNewServerSocket(int port, InetAddress inetAddress) throws IOException
    {
        // A backlog of 0 leaves the queue length to the implementation default.
        return serverSocketFactory.createServerSocket(port, 0, inetAddress);
    }
}
