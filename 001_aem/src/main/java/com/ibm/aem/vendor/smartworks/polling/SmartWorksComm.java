package com.ibm.aem.vendor.smartworks.polling;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * SmartWorksComm class that will implement all interface functions and use the verbs defined in SmartWorks documentation. 
 */
public class SmartWorksComm implements SmartWorksCommI{
	/**
	 * Session keys are cached per URL across all instances; the HashMap has no synchronization, so
	 * concurrent logins on different instances share it unguarded.
	 */
	private static HashMap<String, String> accessInfoToSessionKeyMapping = new HashMap<String, String>();
	private static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.smartworks");
	/**
	 * Rebuilt by every smartNetLogin call, so each verb must log in before adding its own
	 * arguments; the session key, when there is one, is always the first element.
	 */
	Vector<Object> param;
	private String username = "";
	private String password = "";
	private String ipAddress = "";
	//interface String Constants
	private static final String SMARTNET_LOGIN = "SmartNet.Login";
	private static final String SMARTNET_STATUS = "SmartNet.Status";
	private static final String SMARTNET_TIME = "SmartNet.Time";
	private static final String SMARTNET_FIND = "SmartNet.Find";
	private static final String SMARTSENSETH_READ = "SmartSenseTH.Read";
	private static final String SMARTSENSETH_WRITE = "SmartSenseTH.Write";
	private static final String SMARTWATT_READ = "SmartWatt.Read";
	private static final String SMARTWATT_WRITE = "SmartWatt.Write";
	private static final String SMARTPDU_READ = "SmartPDU.Read";
	private static final String SMARTPDU_MAP = "SmartPDU.Map";
	private static final String SMARTPDU_WRITE = "SmartPDU.Write";
	private static final String SHA1 = "SHA1";
	
	/**
	 * @param ipAddress 
	 * 
	 * This constructor does not use any credentials. 
	 */
	public SmartWorksComm(String ipAddress)
	{	
		this.ipAddress = ipAddress;
	}
	
	/**
	 * @param ipAddress
	 * @param connectionCredentials
	 * 
	 * This constructor uses credentials. We do not start communicating until we login. 
	 */
	public SmartWorksComm(String ipAddress, String[] connectionCredentials)
	{
		this.ipAddress = ipAddress;
		// Needs an array of at least two entries: index 0 is the user name and index 1 is the
		// password.
		username = connectionCredentials[0];
		password = connectionCredentials[1];
	}

	public HashMap smartNetStatus()
	{
		smartNetLogin();
		HashMap statusResult;
		
		statusResult = (HashMap)sendRequest(SMARTNET_STATUS, param);

		return statusResult;
	}
	
	public Integer smartNetTime()
	{
		smartNetLogin();
		Integer timeResult;

		
		timeResult = (Integer)sendRequest(SMARTNET_TIME, param);
		
		return timeResult;
	}
	public Object[] smartNetFind(Vector deviceParentID)
	{
		smartNetLogin();
		Object[] findResult;
		// Each element of the vector becomes a separate XML-RPC argument after any session key.
		param.addAll(deviceParentID);

		
		findResult = (Object[])sendRequest(SMARTNET_FIND, param);
		
		return findResult;
	}	
	public Object[] smartSenseTHRead(String romID){
		smartNetLogin();
		Object[] senseTHReadResult;
		HashMap<String, String> deviceSenseTHID = new HashMap<String, String> ();
		deviceSenseTHID.put("ROMID", romID);
	
		param.addElement(deviceSenseTHID);
		senseTHReadResult = (Object[])sendRequest(SMARTSENSETH_READ, param);
		
		return senseTHReadResult;
	}
	public Object[] smartSenseTHWrite(HashMap attributes){
		smartNetLogin();
		Object[] senseTHWriteResult;
		param.addElement(attributes);
		senseTHWriteResult = (Object[])sendRequest(SMARTSENSETH_WRITE, param);
		return senseTHWriteResult;
	}
	
	public Object[] smartWattRead(String romID){
		smartNetLogin();
		Object[] wattReadResult;
		
		HashMap<String, String> deviceWatt = new HashMap<String, String> ();
		deviceWatt.put("ROMID", romID);

		param.addElement(deviceWatt);
		wattReadResult = (Object[])sendRequest(SMARTWATT_READ, param);

		
		return wattReadResult;
	}
	public Object[] smartWattWrite(HashMap attributes){
		smartNetLogin();
		Object[] wattWriteResult;
		
		param.addElement(attributes);
		wattWriteResult = (Object[])sendRequest(SMARTWATT_WRITE, param);

		return wattWriteResult;
	}
	public Object[] smartPDURead(String romID){
		smartNetLogin();
		Object[] pduReadResult;
		
		HashMap<String, String> devicePDUID = new HashMap<String, String> ();
		devicePDUID.put("ROMID", romID);

		param.addElement(devicePDUID);
		pduReadResult = (Object[])sendRequest(SMARTPDU_READ, param);

		
		return pduReadResult;
	}
	public Object[] smartPDUMap(String romID){
		smartNetLogin();
		Object[] PDUMapResult;
		
		HashMap<String, String> devicePDUMap = new HashMap<String, String> ();
		devicePDUMap.put("ROMID", romID);

		param.addElement(devicePDUMap);
		PDUMapResult = (Object[])sendRequest(SMARTPDU_MAP, param);
		
		return PDUMapResult;
	}
	public Object[] smartPDUWrite(HashMap attributes){
		smartNetLogin();
		Object[] PDUWriteResult;

		param.addElement(attributes);
		PDUWriteResult = (Object[])sendRequest(SMARTPDU_WRITE, param);
		
		return PDUWriteResult;
	}
	/**
	 *  This method will be used to log into the POD and ensure that there is a valid session open.Definitions for 
	 *  calls can be found in the documentation provided with SmartWorks
	 */
	public void smartNetLogin()
	{
		//New vector which will be used to store parameters for upcoming verb calls
		param = new Vector<Object>();
		//There was no credentials used. We do not need to authenticate.
		if(username.compareToIgnoreCase("") == 0)
			return;
		String sessionKey = "";
		try{
			//check the map for an existing sessionkey
			if(accessInfoToSessionKeyMapping.containsKey(ipAddress))
			{
				sessionKey = accessInfoToSessionKeyMapping.get(ipAddress);
				//Add the session key to the parameter list
				if(isSessionKeyValid(sessionKey) == true)
				{
					param.addElement(sessionKey);
					return;
				}
			}
				String secondSessionKey ="";
				HashMap<String, String> handshake = new HashMap<String, String>();
				//This is for if we do not have session key. The constructor was called with credentials and then SmartNetFind was called.  
				Vector<Object> loginParam= new Vector<Object>();
				// First Login, with no arguments, returns the challenge session key in element 0.
				Object[] login = (Object[])sendRequest(SMARTNET_LOGIN, loginParam);
				sessionKey = (String)login[0];
				//encrypt our password and hand shake the device
				String shapasswd = encrypt(username + ":" + password);
				String encpasswd = encrypt(shapasswd + ":" + sessionKey);
				loginParam.addElement(sessionKey);
				handshake.put("User", username);
				handshake.put("Encpasswd", encpasswd);
				loginParam.addElement(handshake);

				//attempt a second call to login.
				Object[] secondLogin = (Object[])sendRequest(SMARTNET_LOGIN, loginParam);
				secondSessionKey = (String)secondLogin[0];
				param.addElement(secondSessionKey);
				// The key from the second login replaces any stale cached key for this URL.
				accessInfoToSessionKeyMapping.put(ipAddress,secondSessionKey);
		
		}catch(Exception e)
		{
			// A login failure is only logged; the verb then goes out without a key and usually
			// comes back null.
			logger.log(Level.FINEST, "Exception during login");
		}
	}

	/**
	 * sendRequest will attempt to create a XMLRPC connection with the user input IP address and attempt to send the verb to the address. 
	 * @param xmlMethod  - Takes in a String that is the verb for the interface call. 
	 * @param param      - Vector of parameters for the method
	 * @return           - Object, that can be used as a Hash 
	 */
	private Object sendRequest(String xmlMethod, Vector<Object> param)
	{
		Object results = null;
		
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// The 30000 ms limits apply to connecting and to waiting for the reply.
		config.setConnectionTimeout(30000);
		config.setReplyTimeout(30000);
		
		try {
			// ipAddress here is the full base URL given to the constructor, not a bare address.
			config.setServerURL(new URL(ipAddress));
		} catch (MalformedURLException e) {
			logger.log(Level.FINEST, "SmartWorks not a supported device");
			return null;
		}
		
		XmlRpcClient rpcclient = new XmlRpcClient();
		rpcclient.setConfig(config);
		
		try {
			results = rpcclient.execute(xmlMethod, param);
		}
		catch (Exception e)
		{
			logger.log(Level.FINEST, "SmartWorks not a supported device");
			// Every transport or fault error is turned into null, so callers must check for null
			// before casting or indexing the result.
			return null;
		}
		return results;
	}
	/**
	 * This method will be used to hash the given string (user name plus password, or that hash plus the session key) as hex SHA1. 
	 * @param sessionKey - String to hash 
	 * @return encryptedKey
	 */
	private String encrypt(String sessionKey) throws NoSuchAlgorithmException
	{
        MessageDigest _messageDigest = MessageDigest.getInstance(SHA1);
        String encryptedKey = "";
        _messageDigest.reset();
        // Uses the platform default charset, so user names or passwords outside ASCII may hash
        // differently on other hosts.
        byte[] convertKeyDecimal = sessionKey.getBytes();
        _messageDigest.update(convertKeyDecimal);

        byte[] digest = _messageDigest.digest();
        for (int i = 0; i < digest.length; i++) {
        	// Adding 0x100 and dropping the first char gives two hex digits per byte with a
        	// leading zero, e.g. 0x0a gives "10a", then "0a"; 20 bytes make 40 characters.
        	encryptedKey = encryptedKey + Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);

        }
        return encryptedKey;
	}
	/**
	 * This method will be used to check if a session key is still valid by trying to login. 
	 * @param sessionKey - String of the session key 
	 * @return true if the login status returned for the session key is 0
	 */
	private boolean isSessionKeyValid(String sessionKey)
	{
		try{
			Vector<Object> verifySession = new Vector<Object>();
			verifySession.addElement(sessionKey);
			Object[] login = (Object[])sendRequest(SMARTNET_LOGIN, verifySession);
			// Element 1 of the Login reply holds the status; 0 means the key is valid, and any
			// error or missing element counts as invalid.
			Integer status = (Integer)login[1];
			if(status.intValue()  == 0)
				return true;
			else
				return false;
		}catch (Exception e)
		{
			return false;
		}
	}
	
}
