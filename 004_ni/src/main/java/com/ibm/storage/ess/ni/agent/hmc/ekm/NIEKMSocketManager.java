package com.ibm.storage.ess.ni.agent.hmc.ekm;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Hashtable;

/**
 * One process-wide instance that holds NIEKMSocket objects under caller-chosen keys.
 */
public class NIEKMSocketManager {
	
	// the socket table
	private Hashtable socketTable = new Hashtable();

	private static NIEKMSocketManager socketManager;
	
	// singleton -- private
	private NIEKMSocketManager() {
		
	}

	// get a reference to the socket manager
	public synchronized static NIEKMSocketManager getEKMSocketManager() {

		// create a new instance if not initialized
		if (socketManager == null) {
			// The method is synchronized, so concurrent first callers get the same instance.
			socketManager = new NIEKMSocketManager();
		}
		return socketManager;
	}
	
	// open a new regular (non-secure) socket
	public void openNewSocket(String key, String ip, int port)
			throws UnknownHostException, IOException, KeyManagementException,
			NoSuchAlgorithmException, NoSuchProviderException,
			KeyStoreException, UnrecoverableKeyException,
			CertificateException {	
		
		// create a new socket and store it in my table
		socketTable.put(key, new NIEKMSocket(false, ip, port, key));
	}
	
	// get a reference to an existing stored socket
	public NIEKMSocket getEKMSocket(String key) {
		// Null for an unknown key. sendMsg then returns false and receiveMsg returns an empty
		// array.
		return (NIEKMSocket) socketTable.get(key);
	}
	
	// send data on a specified socket
	public boolean sendMsg(String key, byte[] b) throws IOException {

		boolean result = false;
		NIEKMSocket sock;
	    sock = getEKMSocket(key);
	    if (sock != null) {
	    	result = sock.sendMsg(b);
	    }
	    return result;
	}
	
	// receive data on a specified socket
	public byte[] receiveMsg(String key) throws IOException {

		byte[] result = new byte[0];
		NIEKMSocket sock;
	    sock = getEKMSocket(key);
	    if (sock != null) {
	    	result = sock.receiveMsg();
	    }
	    return result;
	}
	
	// close a specified socket
	public void close(String key) throws IOException {

		NIEKMSocket sock = null;
		sock = getEKMSocket(key);
		if (sock != null) {
			// The entry stays in the table after close, so a later sendMsg on this key returns
			// false.
			sock.close();
		}
	}

}
