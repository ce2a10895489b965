// Stand-in for the "SSL_TLS" context of the vendor's JSSE provider; hands on to the JDK's TLS context.
package com.ibm.jsse2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLTLSContext extends SSLContextSpi
{
    /**
     * Sockets and engines in this stub come from the JDK's TLS context, so enabled protocols and
     * cipher suites are that JDK's defaults, not the vendor's.
     */
    private final SSLContext delegate;

    public SSLTLSContext() throws NoSuchAlgorithmException
    {
        delegate = SSLContext.getInstance("TLS");
    }

    protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException
    {
        delegate.init(km, tm, random);
    }

    protected SSLSocketFactory engineGetSocketFactory()
    {
        return delegate.getSocketFactory();
    }

    protected SSLServerSocketFactory engineGetServerSocketFactory()
    {
        return delegate.getServerSocketFactory();
    }

    protected SSLEngine engineCreateSSLEngine()
    {
        return delegate.createSSLEngine();
    }

    protected SSLEngine engineCreateSSLEngine(String host, int port)
    {
        return delegate.createSSLEngine(host, port);
    }

    protected SSLSessionContext engineGetServerSessionContext()
    {
        return delegate.getServerSessionContext();
    }

    protected SSLSessionContext engineGetClientSessionContext()
    {
        return delegate.getClientSessionContext();
    }
}
