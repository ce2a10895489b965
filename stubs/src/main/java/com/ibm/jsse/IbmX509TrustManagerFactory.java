// Stand-in for the vendor's "IbmX509" trust manager factory; hands on to the JDK's PKIX factory.
package com.ibm.jsse;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

public class IbmX509TrustManagerFactory extends TrustManagerFactorySpi
{
    /**
     * Trust managers in this stub come from the JDK's PKIX factory, not from the vendor's own
     * implementation.
     */
    private final TrustManagerFactory delegate;

    public IbmX509TrustManagerFactory() throws NoSuchAlgorithmException
    {
        delegate = TrustManagerFactory.getInstance("PKIX");
    }

    protected void engineInit(KeyStore keyStore) throws KeyStoreException
    {
        delegate.init(keyStore);
    }

    protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException
    {
        delegate.init(parameters);
    }

    protected TrustManager[] engineGetTrustManagers()
    {
        return delegate.getTrustManagers();
    }
}
