package com.ibm.storage.ess.ni.security.authentication;

import com.ibm.security.authn.CredToken;
import com.ibm.security.authn.CredentialDestroyedException;
import com.ibm.security.authn.CredentialExpiredException;
import com.ibm.security.authn.Group;
import com.ibm.security.authn.Principal;
import com.ibm.security.authn.SecurityDescriptor;
import com.ibm.security.authn.TokenDescriptor;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMPort;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIEssPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.results.NIEssPolicyTestResultImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.net.URL;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Client authenticator that authenticates users (by username/password or by
 * token) against the ESS authentication servers configured in an
 * {@link NIEssAuthenticationPolicy}, using JAAS login contexts.
 * <p>
 * On success the user's groups are mapped to ESSNI user groups, the resulting
 * authorization info is recorded, and a token obtained from the login is
 * cached for later authentications of the same user.
 * </p>
 */
public class NIEssClientAuthenticator implements NIClientAuthenticator
{
    /** Logger instance. */
    private static final Logger logger =
        NILoggerFactory.getLogger(NIEssClientAuthenticator.class);

    /** Instance of the policy for which this authenticator was created. */
    private final NIEssAuthenticationPolicyImpl policy;
    
    /** Mapping between the NIAuthenticationInfo objects
     * , and its authorization info per ESS.
     */
    private Map authorizationInfoMapping;
    
    /** Mapping between the username NIAuthenticationInfo objects
     * , and its newly cached/created token.  
     * This way, we don't have to continually re-learn a token for the same user
     * for every operation.  We can just use the new cached token. 
     */
    private Map cachedTokens;
    
    /** Object for synchronizing on. */
    private static Object essClientMutex = new Object();

    /**
     * Instantiate a new ESS Client Authenticator (wrapper) for use with the
     * ESSNI Client Authentication Interfaces.
     * 
     * @param policy
     *            {@link NIEssAuthenticationPolicy} to authenticate against.
     */
    public NIEssClientAuthenticator(NIEssAuthenticationPolicy policy)
    {
        this.policy = (NIEssAuthenticationPolicyImpl)policy;
        
        this.authorizationInfoMapping = Collections.synchronizedMap(new HashMap());
        cachedTokens = Collections.synchronizedMap(new HashMap());
    }

    /**
     * {@inheritDoc}
     */
    public NIAuthenticationPolicyID getPolicyID()
    {
        return (NIAuthenticationPolicyID)(policy.getID());
    }

    /**
     * {@inheritDoc}
     */
    public int isAuthenticated(NIAuthenticationInfo info)
    {
        // 14: not yet authenticated
        int result = 14;
        
        // The map is keyed by the caller's own authentication info, so this branch is taken only
        // for a username/password info that logged in earlier and yielded a token; token infos are
        // never stored as keys.
        NIAuthenticationInfo cachedTokenInfo = (NIAuthenticationInfo) cachedTokens.get(info);
        if (cachedTokenInfo == null) {
            // Go through each login context that we have configured, 
            // in order, until we get a success.  
            String[] loginContextNames = policy.getLoginContextNames();
            
            // An empty list of login context names skips the loop, and the result stays 14, "not
            // yet authenticated".
            for (int i = 0; i < loginContextNames.length; i++) {
                // The first name is the primary context; any later one is reached only after an
                // earlier one failed, so it is logged as a backup.
                if (i != 0)
                    logger.warning("Using backup login contect: " + loginContextNames[i]);
                
                // Each attempt runs the full login under the shared lock, so a chain of failing
                // backups adds their delays one after another.
                result = authenticateUsingLoginContext(loginContextNames[i], info).
                    getAuthenticationResult();
                
                // 7: authentication completed
                if (result == 7)
                    break;
                
                logger.warning("Error result "
                        + NIAuthenticationFailureException.getTextForFailure(result)
                        + ", was given when authenticating with ESS Server for login context: "
                        + loginContextNames[i]);
            }
        }
        else {
            logger.debug_general("Cached token for username " + info.getUsername() +
                    " found.  Attempting authentication with that instead.");
            // Recursing with the token info takes the uncached branch, because token infos are
            // never keys in the map, so this goes only one level deep.
            result = isAuthenticated(cachedTokenInfo);
            if (result != 7) {
                logger.debug_general("Cached token for username " + info.getUsername() +
                        " failed with " + NIAuthenticationFailureException.getTextForFailure(result) +
                        ".  Removing cached token from map, and trying "
                        + "username/password auththentication instead.");
                // The entry is removed before retrying, so the retry goes to the login contexts
                // and cannot loop back to the same stale token.
                cachedTokens.remove(info);
                // A successful retry stores a new token, so after an expiry the user gets a fresh
                // cached token instead of re-logging remotely every time.
                return isAuthenticated(info);
            }
            else
                logger.debug_general("Cached token for username " + info.getUsername() + 
                        " was valid.  Remote authetication avoided.");
        }

        // The token path logs "<TOKEN AUTHENTICATION>" because token infos have no username.
        logger.debug_general("isAuthenticated is returning reason code " +
                NIAuthenticationFailureException.getTextForFailure(result)
                + ", for user: " + (info == null ? "authInfo==null." : 
                    (info.getUsername() == null ? "<TOKEN AUTHENTICATION>." : 
                    info.getUsername())));
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public NIPolicyTestResult[] test(NIAuthenticationPolicy policy,
            NIAuthenticationInfo info)
    {
        NIEssPolicyTestResult result;
        NIPolicyTestResult[] cumulativeResults;
        String[] loginContextNames = 
            ((NIEssAuthenticationPolicyImpl)policy).getLoginContextNames();
        
        // Unlike isAuthenticated, every context is tried even after one succeeds, so the caller
        // sees the result of each configured server.
        if (loginContextNames.length > 0) {
            cumulativeResults = new NIPolicyTestResult[loginContextNames.length];
            
            for (int i = 0; i < loginContextNames.length; i++) {
                // Each successful test also updates the authorization and token maps as a side
                // effect, just as a real authentication does.
                result = authenticateUsingLoginContext(loginContextNames[i], info);
                cumulativeResults[i] = result;
            }
        }
        else {
            // No login contexts configured: report "not yet authenticated" (14).
            cumulativeResults = new NIPolicyTestResult[1];
            // A single placeholder result is returned so callers always get a non-empty array.
            cumulativeResults[0] = new NIEssPolicyTestResultImpl(true,
                    0L,
                    info.getUsername(),
                    new NIUserGroup[] {},
                    new NIAuthenticationFailureException(14),
                    14,
                    (NIAuthenticationPolicyID)policy.getID(), 
                    (URL)null,
                    new String[] {},
                    null, null);
        }
        
        return cumulativeResults;
    }

    /**
     * Perform the actual login for a given {@code loginContextName}.
     * 
     * @param loginContextName The loginContext name to use.
     * @param info the authentication info to log in with.
     * @return the result of the test that was performed. 
     */
    private NIEssPolicyTestResult authenticateUsingLoginContext(String loginContextName,
            NIAuthenticationInfo info)
    {   
        LoginContext loginContext = null;
        List groups = new ArrayList();
        NIUserGroup[] userGroups = new NIUserGroup[] {};
        String userName = null;
        TokenDescriptor tokenDescriptor = null;
        String[] resultArray;   

        /* The login relies on global system and security properties, so the
         * property setup and the login are done under one lock to keep
         * concurrent logins from mixing up each other's settings.
         */
        
        synchronized (essClientMutex) {
            try {
                // The properties are global to the JVM, so they are set again on every login under
                // the lock in case another policy's authenticator changed them.
                setupProperties(policy.getTrustStoreLocationOnHMC(),
                        policy.getTrustStorePassword());
                // When this returns, the login has succeeded; any failure has already been thrown
                // as an NIAuthenticationFailureException carrying its result code.
                loginContext = loginToEssServer(loginContextName, info);
            }
            catch (NIAuthenticationFailureException exp) {
                return 
                new NIEssPolicyTestResultImpl(true,
                    0L,
                    info.getUsername(),
                    new NIUserGroup[] {},
                    exp,
                    exp.getCode(),
                    (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName), 
                    new String[] {},
                    info.getTokenData(), 
                    info.getTokenType());
            }
    
            
            // getUserName and getGroups may return null; a null group list is passed on to
            // mapUserGroups as it is.
            userName = getUserName(loginContext.getSubject());
            groups = getGroups(loginContext.getSubject());
            
            String[] mappedUserGroups = 
                policy.mapUserGroups(userName, groups);
            if (groups == null)
                groups = new ArrayList();
            
            // Each mapped group name is resolved through the security database, so the array
            // length always matches the mapped names.
            userGroups = new NIUserGroup[mappedUserGroups.length];
            for (int i = 0; i < mappedUserGroups.length; i++) {
                userGroups[i] = NISecurityDatabaseManager.
                    getDatabaseHelper().getUserGroup(mappedUserGroups[i]);
            }
    
            // Require that the user successfully map to some user group.
            if (userGroups.length == 0)
            {
                // No error is thrown here; the code 11 is returned in the result, so the next
                // login context in isAuthenticated is still tried.
                logger
                    .error("User's name/groups ("
                        + groups + 
                        ") did not map to any ESSNI user group for user: "
                        + userName);
    
                // 11: user has insufficient authorization
                return
                new NIEssPolicyTestResultImpl(true,
                    0L,
                    userName,
                    userGroups,
                    new NIAuthenticationFailureException(
                        11, 
                        "User \"" + userName + "\"'s name/groups ("
                        + groups + ") did not map to any ESSNI user group"),
                    11,
                    (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName), 
                    (String[])groups.toArray(new String[groups.size()]),
                    info.getTokenData(), 
                    info.getTokenType());
            }
            else if (NISecurityUtil.isAdminAccount(userGroups)
                && NISecurityUtil.isSecurityAdminAccount(userGroups))
            {
                // A user whose groups map to both Admin and SecurityAdmin is rejected with 20
                // rather than given the combined rights.
                logger.error("User \"" + userName
                    + "\" was trying to login as both Admin and SecurityAdmin."
                    + " FORBIDDEN!!!");
    
                // 20: user cannot be both Admin and SecurityAdmin
                return 
                new NIEssPolicyTestResultImpl(true,
                    0L,
                    userName,
                    userGroups,
                    new NIAuthenticationFailureException(
                        20,
                        "User \"" + userName
                        + "\" was trying to login as both Admin and SecurityAdmin."
                        + " FORBIDDEN!!!"),
                    20,
                    (NIAuthenticationPolicyID)policy.getID(),
                    (URL)policy.getLoginContextNameToURLMapping().get(loginContextName), 
                    (String[])groups.toArray(new String[groups.size()]),
                    info.getTokenData(), 
                    info.getTokenType());
            }
    
            // The userName and groups should be saved
            // for the future authentication.
            authorizationInfoMapping.put(info,
                new NIAuthorizationInfo(userName, mappedUserGroups));
    
            // Grab the credToken, which is exclusively used when the username 
            // and password for a user are not known, but a token for the user
            // is known.  
    		
            CredToken cred = getCredToken(loginContext.getSubject());
            // When the token is expired or destroyed, only an error is logged; the login still
            // counts as successful but no token is cached or returned.
            if(cred != null){
            	try {
    				tokenDescriptor = cred.getTokenDescriptor();
    			} catch (CredentialExpiredException e) {
                    logger
                    .error("ERROR: CredToken is expired. "
                            + e.getMessage());
    			} catch (CredentialDestroyedException e) {
                    logger
                    .error("ERROR: CredToken is destroyed. "
                            + e.getMessage());
    			}
            }
            // Only username logins are cached; a token login already uses a token, and storing it
            // would let a stale token map to itself.
            if (tokenDescriptor != null && info.getUsername() != null) {
                // Save the new token locally in the info-->cachedToken mapping
                // so that the next login does not have to be done remotely. 
            	NIAuthenticationInfo cachedTokenInfo = 
            			new NIAuthenticationInfo(
            					tokenDescriptor.getRequestedTokenType(), 
            					tokenDescriptor.getToken().getBytes());
            	
            	// The authorization info recorded above stays under the original info key, so
            	// getAuthorizationInfo works for the username caller.
            	cachedTokens.put(info, cachedTokenInfo);
            }
        }
    
        // This runs outside the lock; a null group list was already replaced by an empty one.
        resultArray = (String[])groups.toArray(new String[groups.size()]); 
        // 7: authentication completed
        return new NIEssPolicyTestResultImpl(true,
            0L,
            userName,
            userGroups,
            null,
            7,
            (NIAuthenticationPolicyID)policy.getID(),
            (URL)policy.getLoginContextNameToURLMapping().get(loginContextName), 
            resultArray,
            tokenDescriptor != null ? tokenDescriptor.getToken().getBytes() : null,
            tokenDescriptor != null ? tokenDescriptor.getRequestedTokenType() : null);
    }

    /* Sets up the JAAS configuration, protocol handler, trust store and SSL
     * socket factory properties, and enables the ports of the configured
     * authentication services.
     */
    private void setupProperties(String trustStoreLocation, String trustStorePwd) throws NIAuthenticationFailureException {
        //set the property to point to the Jaas config for the client :
        System.setProperty("java.security.auth.login.config", 
                            policy.getJaasConfigFileLocation()== null ? "" : policy.getJaasConfigFileLocation());

        // This selects a vendor HTTPS protocol handler package for URL connections made during the
        // login.
        System.setProperty("java.protocol.handler.pkgs",
            "com.ibm.net.ssl.www2.protocol");
        
        // set the trust store location and the trust store password : 
        System.setProperty("javax.net.ssl.trustStore", 
                trustStoreLocation == null ? "" : trustStoreLocation);
        // A missing password becomes an empty string rather than a removed property, because
        // System.setProperty does not accept null values.
        System.setProperty("javax.net.ssl.trustStorePassword", 
                trustStorePwd == null ? "" : trustStorePwd);
        
        // Have SSL sockets created by NISSLSocketFactory, which uses
        // the trust store configured above.
        Security.setProperty("ssl.SocketFactory.provider", 
        		"com.ibm.storage.ess.ni.security.authentication.NISSLSocketFactory");
        
        // Refresh the Jaas Configuration.  
        Configuration.getConfiguration().refresh();
        
        // Enable the ports that we are going to use.
        List serviceURLs = policy.getAuthenticationServiceURLs();
        // Each service URL's port is enabled before the login contacts it; a URL with no explicit
        // port gives -1 from getPort.
        for (int i = 0; i < serviceURLs.size(); i++) {
            URL url = (URL)serviceURLs.get(i);
            int port = url.getPort();
            
            logger.debug_general("Enabling port: " + port);
            NIEKMPort.enable(port);
        }
    }
    
    private LoginContext loginToEssServer(String loginContextName,
            NIAuthenticationInfo authenticationInfo) throws NIAuthenticationFailureException
    {
       
       LoginContext loginContext = null;
       SecurityDescriptor sd = null;
       TokenDescriptor td;
       
       // if the username is NULL we need to read the token that we have to 
       // use for authentication

       sd = new SecurityDescriptor(policy.getWebsphereApplictionUsername(),
                                   policy.getWebsphereApplicationPassword()== null ? null : 
                                       policy.getWebsphereApplicationPassword().toCharArray());

       // The username decides the path: with a username the password path is used, and without one
       // the info must carry token data.
       if (authenticationInfo.getUsername() != null) {
           loginContext = userNamePwdLogin(loginContextName, authenticationInfo.getUsername(),
               authenticationInfo.getPassword(), sd);
       } else {
           // The token bytes are turned back into a String with the platform default charset,
           // matching getBytes when the token was cached.
           td = new TokenDescriptor(new String(authenticationInfo.getTokenData()),
                   authenticationInfo.getTokenType(), null, null, null);
           loginContext = tokenDescriptorLogin(loginContextName, td, sd);
       }

       return loginContext;
    }

     
    /**
     * A routine to get the user name from the JAAS client login.
     * 
     * @param subject of JAAS client login
     * @return user name of user that successfully logged into JAAS client,
     *         or null if the subject has no principal.
     */
    private String getUserName(Subject subject)
    {
        // Only the first principal is used; a Set has no defined order when the subject holds
        // several.
        Set principals = subject.getPrincipals(Principal.class);
        String userName = null;
        if (!principals.isEmpty()) {
            Principal principal = (Principal)principals.iterator().next();
            userName = principal.getName();
        } else {
            logger.error("ERROR: getUserName - getPrincipals returned NULL");
            return null;
        }

        return userName;
    }

    /**  
     * A routine to get a List of groups corresponding to the user from the 
     * JAAS client login.  
     *  
     * @param subject of JAAS client login
     * @return groupIds for user that successfully logged into JAAS client,
     *         or null if the subject has no Group credential.
     */
    private List getGroups(Subject subject)
    {
        Set groups = subject.getPublicCredentials(Group.class);
        List groupIds = null;
        if (!groups.isEmpty()) {
            Group grp =
                (com.ibm.security.authn.Group)groups.iterator().next();
            // Get the user's group array.
            groupIds = grp.getGroupIds();
        } else {
            logger.error("ERROR: "
                + "getGroups - getPublicCredentials(Group) returned NULL");
            return null;
        }

        return groupIds;        
    }

    /** 
     * A routine to get the Cred Token from the JAAS client login.  
     * 
     * @param subject of JAAS client login
     * @return CredToken for user that successfully logged into JAAS client,
     *         or null if the subject has no CredToken credential.
     */
    private CredToken getCredToken(Subject subject)
    {
        Set ct = subject.getPublicCredentials(CredToken.class);
        CredToken credToken = null;
        if (!ct.isEmpty()) {
            credToken = 
                (com.ibm.security.authn.CredToken)ct.iterator().next();
        } else {
            logger.error("ERROR: "
                + "getCredToken - getPublicCredentials(CredToken) returned NULL");
            return null;
        }

        return credToken;        
    }

    
    /**
     * A routine to do the actual login of a user to the JAAS client.
     * 
     * @param loginContextName the client loginContext which contains the 
     *          callbackhandler(s) which do the actual login.
     * @param username the username that is attempting to login.
     * @param password the password that is attempting to login.
     * @param sd the SecurityDescriptor for accessing the remote system.
     * @throws NIAuthenticationFailureException
     *             Thrown if there is a failure during the login.
     */
    private LoginContext userNamePwdLogin(String loginContextName, String username, String password, 
      SecurityDescriptor sd) throws NIAuthenticationFailureException
    {
        // 5: bad request
        if (username == null)
        {
            // Code 5 marks a bad request, so missing input is kept apart from a rejected login,
            // which gets 10.
            throw new NIAuthenticationFailureException(
                5,
                "Username given is null.");
        }
        
        if (password == null)
        {
            throw new NIAuthenticationFailureException(
                5,
                "Password given is null.");
        }
        LoginContext loginContext = null;

        // 4: authentication system error
        try
        {
            UserNamePasswordCallbackHandler uph =
                new UserNamePasswordCallbackHandler(username,
                    password.toCharArray(),
                    sd);
            // Creating the context looks up loginContextName in the JAAS configuration that was
            // just refreshed; an unknown name fails here with code 4.
            loginContext = new LoginContext(loginContextName, uph);
        }
        catch (LoginException exp)
        {
            throw new NIAuthenticationFailureException(
                4,
                "ERROR(LoginException): Cannot create LoginContext. "
                + exp.getMessage());
        }
        catch (SecurityException exp)
        {
            throw new NIAuthenticationFailureException(
                4,
                "ERROR(SecurityException): Cannot create LoginContext. "
                + exp.getMessage());
        }

        try
        {
            loginContext.login();
        }
        catch (LoginException exp)
        {
            // The cause is found by matching text in the exception message, so the error codes
            // depend on the wording of the underlying exceptions.
            int failureCode = convertToAuthenticationFailureResult(exp);
            logger.debug_general("LoginException (ESSNI error: " + failureCode +
            		") received for user " +	username + ", in login context " +
            		loginContextName + ": " + exp.getMessage());
            
            throw new NIAuthenticationFailureException(failureCode,
            		"ERROR: login failed:" + exp.getMessage());
        }

        return loginContext;
    }

    /**
     * A routine to do the actual login of a token to the JAAS client.
     * 
     * @param loginContextName the client loginContext which contains the 
     *          callbackhandler(s) which do the actual login.
     * @param td the token that is attempting to login.
     * @param sd the SecurityDescriptor for accessing the remote system.
     * @throws NIAuthenticationFailureException
     *             Thrown if there is a failure during the login.
     */
    private LoginContext tokenDescriptorLogin(String loginContextName, TokenDescriptor td, 
      SecurityDescriptor sd) throws NIAuthenticationFailureException {
        if (td == null)
        {
            throw new NIAuthenticationFailureException(
                5,
                "token given is null.");
        }
        LoginContext loginContext = null;

        try
        {
            TokenCallbackHandler th =
                new TokenCallbackHandler();
            
            th.setTokenDescriptor(td);
            th.setSecurityDescriptor(sd);
            loginContext = new LoginContext(loginContextName, th);
        }
        catch (LoginException exp)
        {
            throw new NIAuthenticationFailureException(
                4,
                "ERROR(LoginException): Cannot create LoginContext. "
                + exp.getMessage());
        }
        catch (SecurityException exp)
        {
            throw new NIAuthenticationFailureException(
                4,
                "ERROR(SecurityException): Cannot create LoginContext. "
                + exp.getMessage());
        }

        try
        {
            loginContext.login();
        }
        catch (LoginException exp)
        {
            int failureCode = convertToAuthenticationFailureResult(exp);
            logger.debug_general("LoginException  (ESSNI error: " + failureCode +
            		") received for token of type " +	td.getInputTokenType() +
            		", in login context " +
            		loginContextName + ": " + exp.getMessage());
            throw new NIAuthenticationFailureException(failureCode,
            		"ERROR: login failed:" + exp.getMessage());
        }

        return loginContext;
    }

    /**
     * The checks run in order and the first match wins; for example, a message with both
     * "Authentication failed" and an SSLException gives 10, not 16. A null message would throw a
     * NullPointerException here.
     */
    private int convertToAuthenticationFailureResult(LoginException loginExp) {
        int loginExpResult;
        String origErrMsg = loginExp.getMessage();
        
        if (origErrMsg.indexOf("Authentication failed") != -1) {
            loginExpResult = 10;
        } // The "java.net.UnknownHostException" followed by URL of page
        // happens when incorrect hostname is specified.
        // The "(404)Not Found" followed by URL of page
        // happens when incorrect context name is specified in URL.
        // The "The AXIS engine could not find a target service to invoke!" happens
        // when a correct port is used in URL with an incorrect context name.
        else if ((origErrMsg.indexOf("java.net.UnknownHostException") != -1
                || origErrMsg.indexOf("(404)Not Found") != -1)
                || origErrMsg.indexOf("The AXIS engine could not find a target service to invoke!") != -1) {
            loginExpResult = 15;
        } // These exceptions occur when an authentication service is using
        // an SSL certificate signed by CA not included in the trust store.
        else if (origErrMsg.indexOf("javax.net.ssl.SSLHandshakeException") != -1
                || origErrMsg.indexOf("javax.net.ssl.SSLException") != -1) {
            loginExpResult = 16;
        } // This java.net.ConnectException happens when a correct ipaddress
        // is used but the port number is incorrect. "(401)Unauthorized" happens
        // when a Guest user name is specified.
        else if (origErrMsg.indexOf("java.net.ConnectException") != -1 
                || origErrMsg.indexOf("(401)Unauthorized") != -1) {
            loginExpResult = 17;
        } else if (origErrMsg
                .indexOf("java.net.SocketException: Operation timed out") != -1) {
            loginExpResult = 18;
        } else if (origErrMsg.indexOf("The specified RequestSecurityToken is not understood") != -1) {
        	loginExpResult = 19; 
		} 
        else if (origErrMsg.indexOf("The request data is out-of-date") != -1) {
        	loginExpResult = 13;
		} 
        else
            loginExpResult = 4;
        
        return loginExpResult;
    }

    /**
     * {@inheritDoc}
     */
    public NIAuthorizationInfo 
    	getAuthorizationInfo(NIAuthenticationInfo info)
    {
        // Returns null for an info that has never authenticated successfully through this
        // instance.
        NIAuthorizationInfo authorizationInfo = 
            (NIAuthorizationInfo)authorizationInfoMapping.get(info);
        
        return authorizationInfo;
    }
}
