package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Sets up a trustmanager.
 */
public class NITrustManager implements X509TrustManager {

	private static final Logger logger = NILoggerFactory.getLogger(NITrustManager.class);

	private KeyStore trustStore;
	
	private final File	trustStoreFile;
	private final char[]	trustStorePassword;

	/**
	 * Instantiates a trust manager that trusts certificates in the given keystore.
	 * @param trustStoreFile the file containing a Java keystore
	 * @param trustStorePassword the password used to protect <code>trustStore</code> file
	 */
	public NITrustManager(File trustStoreFile, char[] trustStorePassword) {
		logger.debug_general("Creating Trust Manager for trust store: "+trustStoreFile);
		// A null file or password only logs a warning here; the failure surfaces later as an
		// error.
		if (trustStoreFile == null || trustStorePassword == null) {
			logger.warning("Either trustStore file or trustStore password is null."); //$NON-NLS-1$
		}
		this.trustStoreFile = trustStoreFile;
		this.trustStorePassword = trustStorePassword;
		this.trustStore = null;
		// Loads the store eagerly so problems are logged at construction; errors are swallowed,
		// and getTrustStore retries on the next check because the field stays null.
		try {
			this.getTrustStore();
		} 
		catch(Exception e) {
			logger.error("Error while initializing trust store file " + //$NON-NLS-1$
					(trustStoreFile == null ? "null" : trustStoreFile.getName()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
			logger.throwable(e);
		}
	}
	
	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], String)
	 */
	public void checkClientTrusted(final X509Certificate[] certs, final String authenticationType) throws CertificateException {
		// This manager serves only the client side of a connection; using it to check clients
		// throws an unchecked exception.
		throw new UnsupportedOperationException("checkClientTrusted() not supported");
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], String)
	 */
	public void checkServerTrusted(final X509Certificate[] certs, final String authenticationType) throws CertificateException {
		logger.debug_general("Ensuring server is trusted using trust store: "+trustStoreFile);	
		// A missing or empty chain is rejected with an unchecked exception rather than a
		// CertificateException.
		if(certs==null || certs.length == 0) {
			throw new IllegalArgumentException();
		}
		try {
			checkCertificate(certs); 
			return;
		} catch (CertificateException e) {
			logger.warning("Server not trusted using trust store file " + // $NON-NLS-1$
					(trustStoreFile == null ? "null" : trustStoreFile.getName()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
			logger.throwable(e);
			throw e;
		}catch (Exception e) {
			logger.error("Unknown exception recieved while authenticating server using trust store file " + //$NON-NLS-1$
					(trustStoreFile == null ? "null" : trustStoreFile.getName()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
			logger.throwable(e);
			throw new CertificateException("Unauthorized due to unknown exception: "+e.toString());
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		// An empty list means no issuers are advertised; trust comes only from matching the exact
		// leaf certificate.
		return new X509Certificate[0];
	}
	
	/**
	 * Load keystore from disk if not already loaded.
	 * @return the keystore that contains the trusted clients or servers.
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected synchronized KeyStore getTrustStore() throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, FileNotFoundException {
		if(trustStore == null) {
			// The instance is assigned to the field only after a successful load, so a failed
			// file check or load is retried on the next call.
			KeyStore store = KeyStore.getInstance("JKS");
			
			// An empty file is treated as missing.
			if(trustStoreFile == null || !trustStoreFile.exists() || trustStoreFile.length() == 0) {
				throw new FileNotFoundException("File does not exist or has a length of 0.  Trust store = "+trustStoreFile);
			}
			FileInputStream in = new FileInputStream(trustStoreFile);
			try {
				store.load(in, trustStorePassword);
			} finally {
				in.close();
			}
			trustStore = store;
		}
		
		return trustStore;
	}
	
	/**
	 * The certificate bundle uses the first certificate in the X509Certificate[] array for checking the authenticity of the certificate.
	 * This certificate will contain the subject, issuer, and public key.
	 * @param certs array of X509Certificates.  The first certificate in the list will be the host certificate.  Subsequent certificates
	 * are CA's up to the root or self-signed CA
	 * @throws CertificateException
	 */
	protected void checkCertificate(X509Certificate[] certs) throws RuntimeException, CertificateException {
		try {
			// Every certificate in the chain must be within its validity dates, yet only certs[0]
			// is looked up in the store, so issuer signatures are not checked here.
			for (int i = 0; i < certs.length; i++) {
				certs[i].checkValidity();
			}
			
			KeyStore trustStore = getTrustStore();
			
			// The host certificate itself must be present in the trust store.
			X509Certificate cert = certs[0];
			boolean certificateTrusted = trustStore.getCertificateAlias(cert) != null;
			
			if (!certificateTrusted) {
				String details = "Certificate not trusted:\n" + cert;
				throw new CertificateException(details);
			}
			
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			// Wraps store errors so checkServerTrusted can report them as a CertificateException.
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		return "TestTrustStoreManager (trusts certificates found in truststore: " + trustStore + ")";
	}

	 

}
