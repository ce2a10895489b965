// Replacement for the management server's SNMP client (com.ibm.usmi.snmp.client), backed by SNMP4J; called members only.
package com.ibm.usmi.snmp.client;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * An SNMPv3 user profile. Passwords are held in the form returned by
 * {@link #encrypt(byte[])}. Protocol codes: authentication 0 none, 1 MD5,
 * 2 SHA; privacy 0 none, 1 DES, 2 AES (128 bit).
 */
public class SNMPv3Profile {

	public static final int AUTH_NONE = 0;
	public static final int AUTH_MD5 = 1;
	public static final int AUTH_SHA = 2;
	public static final int PRIV_NONE = 0;
	public static final int PRIV_DES = 1;
	public static final int PRIV_AES = 2;

	/** Key of this process for the held passwords; never leaves memory. */
	private static final SecretKey KEY;
	private static final SecureRandom RANDOM = new SecureRandom();
	static {
		try {
			KeyGenerator kg = KeyGenerator.getInstance("AES");
			kg.init(128);
			KEY = kg.generateKey();
		} catch (GeneralSecurityException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private String profileName;
	private String userName;
	private byte[] authPassword;
	private int authProtocol = AUTH_NONE;
	private byte[] privPassword;
	private int privProtocol = PRIV_NONE;
	private String contextName;
	private String contextEngineID;

	public SNMPv3Profile() {
	}

	/**
	 * Encrypts a password for holding in a profile.
	 * @return IV and cipher text; null for null
	 */
	public static byte[] encrypt(byte[] clear) {
		if (clear == null) {
			return null;
		}
		try {
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
			byte[] ct = c.doFinal(clear);
			return ByteBuffer.allocate(iv.length + ct.length).put(iv).put(ct).array();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Could not encrypt password", e);
		}
	}

	/**
	 * Reverses {@link #encrypt(byte[])}.
	 */
	static byte[] decrypt(byte[] held) {
		if (held == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, held, 0, 12));
			return c.doFinal(held, 12, held.length - 12);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Could not decrypt password", e);
		}
	}

	/**
	 * Maps an authentication protocol name ("MD5", "SHA", "SHA1", also with an
	 * "HMAC-" prefix, or the code itself) to its code; anything else is 0 (none).
	 */
	public static int mapAuthenticationProtocol(String protocol) {
		String p = normalize(protocol);
		if (p.equals("MD5") || p.equals(String.valueOf(AUTH_MD5))) {
			return AUTH_MD5;
		} else if (p.equals("SHA") || p.equals("SHA1") || p.equals(String.valueOf(AUTH_SHA))) {
			return AUTH_SHA;
		}
		return AUTH_NONE;
	}

	/**
	 * Maps a privacy protocol name ("DES", "CBC-DES", "AES", "AES128", or the code
	 * itself) to its code; anything else is 0 (none).
	 */
	public static int mapPrivacyProtocol(String protocol) {
		String p = normalize(protocol);
		if (p.equals("DES") || p.equals("CBCDES") || p.equals(String.valueOf(PRIV_DES))) {
			return PRIV_DES;
		} else if (p.equals("AES") || p.equals("AES128") || p.equals("CFBAES128") || p.equals(String.valueOf(PRIV_AES))) {
			return PRIV_AES;
		}
		return PRIV_NONE;
	}

	private static String normalize(String protocol) {
		if (protocol == null) {
			return "";
		}
		String p = protocol.trim().toUpperCase().replace("-", "").replace("_", "");
		return p.startsWith("HMAC") ? p.substring(4) : p;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password as given to {@link #setAuthPassword(byte[])}
	 */
	public byte[] getAuthPassword() {
		return authPassword;
	}

	/**
	 * @param authPassword the password as returned by {@link #encrypt(byte[])}
	 */
	public void setAuthPassword(byte[] authPassword) {
		this.authPassword = authPassword;
	}

	public int getAuthProtocol() {
		return authProtocol;
	}

	public void setAuthProtocol(int authProtocol) {
		this.authProtocol = authProtocol;
	}

	/**
	 * @return the password as given to {@link #setPrivPassword(byte[])}
	 */
	public byte[] getPrivPassword() {
		return privPassword;
	}

	/**
	 * @param privPassword the password as returned by {@link #encrypt(byte[])}
	 */
	public void setPrivPassword(byte[] privPassword) {
		this.privPassword = privPassword;
	}

	public int getPrivProtocol() {
		return privProtocol;
	}

	public void setPrivProtocol(int privProtocol) {
		this.privProtocol = privProtocol;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public String getContextEngineID() {
		return contextEngineID;
	}

	/**
	 * @param contextEngineID the context engine id in hexadecimal ("80001f8880...",
	 *        optionally with a "0x" prefix or ':'/' ' separators); empty for the device's own engine
	 */
	public void setContextEngineID(String contextEngineID) {
		this.contextEngineID = contextEngineID;
	}
}
