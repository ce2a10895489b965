/*
 * Opens either a plain TCP connection or an SSL/TLS connection to an EKM at a given address and
 * port, after first calling NIEKMPort.enable on that port, and wraps it in buffered streams.
 * sendMsg puts a 5-byte transaction header in front of each payload. receiveMsg looks for the
 * start of that header, skips the rest of it, peeks a 4-byte length field and returns the length
 * bytes together with the body they describe. Callers construct the object, exchange messages,
 * then call close.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class NIEKMSocket {

	private final static Logger logger = NILoggerFactory
			.getLogger(NIEKMSocket.class);

	/**
	 * Connect timeout in milliseconds, used only by the plain socket's connect; the SSL branch
	 * creates its socket through the factory without it.
	 */
	public final static int SOCKET_TIMEOUT = 7000; // 7 seconds

	/**
	 * The constructor sets only one of sock and sslSock, chosen by the secure flag, and leaves the
	 * other null; close and sendMsg check both for that reason.
	 */
	private Socket sock = null; // unsecure socket
	private SSLSocket sslSock = null; // secure socket
	private BufferedInputStream bis;
	private BufferedOutputStream bos;

	/**
	 * In this class the key is used only to label log messages.
	 */
	private String key;

	public NIEKMSocket(boolean secure, String ip, int port, String key)
			throws UnknownHostException, IOException, NoSuchAlgorithmException,
			NoSuchProviderException, KeyStoreException,
			UnrecoverableKeyException, CertificateException,
			KeyManagementException {
		
		this.key = key;
		
		// enable the EKM port
		NIEKMPort.enable(port);
		
		// create a "normal" socket (not secure, straight TCP/IP)
		if (!secure) {

			logger.debug_general("Open socket to EKM for key = " + key + " IP = " + ip + " port = " + port);
			
			InetSocketAddress iaddr = null;
			iaddr = new InetSocketAddress(ip, port);
			sock = new Socket();
			sock.connect(iaddr, SOCKET_TIMEOUT);
			bis = new BufferedInputStream(sock.getInputStream());
			bos = new BufferedOutputStream(sock.getOutputStream());
			logger.debug_general("Socket opened, streams created for " + key);

		} else {

			logger.debug_general("Open SSL socket to EKM for " + key);
			
			char[] password = "<KEYSTORE_PASSWORD>".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("jks");
			// The same keystore supplies the client's own key material through kmf and, through
			// tmf, the certificates trusted for the server.
			keyStore.load(new FileInputStream("ekmkeystore.jks"), password);

			// The provider must be registered before the getInstance calls that name "IBMJSSE2",
			// or they throw NoSuchProviderException; addProvider changes nothing when the provider
			// is already installed, so later connections can repeat this step.
			Security.addProvider(new IBMJSSEProvider2());

			KeyManagerFactory kmf = KeyManagerFactory.getInstance("IbmX509",
					"IBMJSSE2");
			kmf.init(keyStore, password);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(
					"IbmX509", "IBMJSSE2");
			tmf.init(keyStore);

			SSLContext sslc = SSLContext.getInstance("SSL_TLS");

			sslc.init(kmf.getKeyManagers(), tmf.getTrustManagers(),
					null /* secure random */);

			sslSock = (SSLSocket) sslc.getSocketFactory().createSocket(ip,
					port);

			bis = new BufferedInputStream(sslSock.getInputStream());
			bos = new BufferedOutputStream(sslSock.getOutputStream());

		}

	}

	/**
	 * Streams are closed before the sockets, and each close is guarded because only one of the two
	 * sockets exists.
	 */
	public void close() throws IOException {

		logger.debug_general("Close socket to EKM for " + key);

		if (bis != null) {
			bis.close();
		}
		if (bos != null) {
			bos.close();
		}
		if (sock != null) {
			sock.close();
		}
		if (sslSock != null) {
			sslSock.close();
		}
	}
	
	public boolean sendMsg(byte[] b) throws IOException {
		
		boolean result = true;
		
		// Sends only when both streams exist and the socket for the active mode is still open;
		// otherwise it returns false instead of throwing, so the caller decides how to handle it.
		if (bis != null && bos != null
				&& ((sock != null && !sock.isClosed()) || (sslSock != null && !sslSock.isClosed()))) {

			// send the data to the EKM
			logger.debug_general("Send data to EKM for " + key);
			bos.write(addTransHeader(b));
			bos.flush();
		} else {
			// the socket is in an unknown state, let the requestor
			// treat it as an error so it can decide if this matters
			logger.debug_general("Tried to send data but socket closed for " + key);
			result = false;
		}

		return result;

	}
	
	// add the transaction header (5 bytes)
	// this is the final part of the header that goes on for EKM msgs
	
	private byte[] addTransHeader(byte[] b)
	{
		byte[] version	= { 0x00, 0x01 };
		byte[] reserved = { 0x00, 0x00 } ;
		int msgType = 1;

		int i = 0; // a running pointer

		// assemble the header
		byte[] newPkt = new byte[b.length + 5];

		// Layout is byte 0 message type 1, bytes 1-2 version 00 01, bytes 3-4 reserved 00 00, then
		// the payload; for example, a 3-byte payload p0 p1 p2 becomes 01 00 01 00 00 p0 p1 p2.
		newPkt[i] = (byte) msgType;
		i++;

		System.arraycopy(version, 0, newPkt, i, version.length);
		i = i + version.length;
		
		System.arraycopy(reserved, 0, newPkt, i, reserved.length);
		i = i + reserved.length;

		System.arraycopy(b, 0, newPkt, i, b.length);

		return newPkt;
		
		
	}

	public byte[] receiveMsg() throws IOException {
		
		byte[] theMsg = new byte[0];
		byte[] pushback = new byte[2];
		
		logger.debug_general("Read data from EKM for " + key);
		
		boolean goodMsg = false;
		pushback[0] = (byte) 0xFF;
		pushback[1] = (byte) 0xFF;
		int i = 0;
		int z = 0;

		// Makes up to ten 2-byte reads, looking for 01 00, which is the type byte and first
		// version byte that addTransHeader writes.
		while ( (!goodMsg) && (z < 10)) {
			z++;
			i = bis.read(pushback, 0, 2);
			HexDumpEncoder h = new HexDumpEncoder();
			logger.debug_general(h.encodeBuffer(pushback));
			
			if (pushback[0] == (byte) 1 && pushback[1] == (byte) 0x00) {
				goodMsg = true;
			}
		}
		
		logger.debug_general("z = " + z);
		logger.debug_general("goodMsg = " + goodMsg);
		logger.debug_general("bytesRead = " + i);
		
		// i holds the result of the last read, and -1 means the stream has ended; an empty array
		// is then returned, as the manager also returns for an unknown key.
		if (i == -1) {
			logger.debug_general("Didnt read any bytes, fail!!");
			return theMsg;
		}
		
		byte[] nextThree = new byte[3];
		// Discards the remaining three bytes of the 5-byte header.
		bis.read(nextThree, 0, 3);

		// now read the next 4 bytes, which will be the length
		bis.mark(5);
		byte[] length = new byte[4];
		bis.read(length, 0, 4);
		bis.reset();
		// BigInteger reads the 4 bytes as a signed big-endian value; for example 00 00 00 10 gives
		// 16 and a dataLength of 20. A set high bit gives a negative value, which is rejected. The
		// upper bound keeps msgLength + 4 from overflowing.
		int msgLength = new BigInteger(length).intValue();
		if (msgLength < 0 || msgLength > Integer.MAX_VALUE - 4) {
			logger.debug_general("Invalid message length " + msgLength + " for " + key);
			return theMsg;
		}
		int dataLength = msgLength + 4;

		// now we know the full message length, read that much data
		int available = bis.available();

		byte[] data = new byte[dataLength];

		// When the whole message is already available it is read in one call; otherwise chunks are
		// collected as they arrive, each capped at the bytes still missing so that bytes of any
		// following message stay in the stream.
		if (dataLength <= available) {
			bis.read(data);
		} else {
			int dataRead = 0;
			int start = 0;
			int toRead = 0;
			while (dataRead != dataLength) {
				if ((available = bis.available()) > 0) {
					if (available > (dataLength - dataRead)) {
						toRead = (dataLength - dataRead);
					} else {
						toRead = available;
					}
					bis.read(data, start, toRead);
					start = start + toRead;
					dataRead = dataRead + toRead;
				}
			}

		}
		
		logger.debug_general("Data read = " + data.length + " for " + key);

		return data;
		
	}

}
