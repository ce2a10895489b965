// Stand-in for the vendor's "IbmX509" key manager factory; hands on to the JDK's SunX509 factory.
package com.ibm.jsse;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;

public class IbmX509KeyManagerFactory extends KeyManagerFactorySpi
{
    /**
     * All work goes to the JDK's SunX509 factory in this stub, so the key managers are that JDK's
     * own, not the vendor's classes.
     */
    private final KeyManagerFactory delegate;

    public IbmX509KeyManagerFactory() throws NoSuchAlgorithmException
    {
        delegate = KeyManagerFactory.getInstance("SunX509");
    }

    protected void engineInit(KeyStore keyStore, char[] password)
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        delegate.init(keyStore, password);
    }

    protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException
    {
        delegate.init(parameters);
    }

    protected KeyManager[] engineGetKeyManagers()
    {
        return delegate.getKeyManagers();
    }
}
