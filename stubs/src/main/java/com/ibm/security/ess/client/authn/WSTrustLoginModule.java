// Stand-in for the remote sign-in service's JAAS login module (named in the JAAS files the NI server
// writes for remote authentication policies); checks users against a local file instead of a remote
// token service.
package com.ibm.security.ess.client.authn;

import com.ibm.security.authn.CredToken;
import com.ibm.security.authn.Group;
import com.ibm.security.authn.Principal;
import com.ibm.security.authn.TokenDescriptor;
import com.ibm.security.authn.TokenDescriptorCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Signs users in against a file of users and groups and issues tokens that later sign-ins can
 * present instead of the password.
 * <p>
 * The file is named by the system property {@value #USERS_FILE_PROPERTY} and read at each
 * sign-in. Each line is <code>user:password:group1,group2</code>; empty lines and lines starting
 * with <code>#</code> are skipped. A user name or password that does not match refuses the
 * sign-in with "Authentication failed"; a missing or unreadable file refuses it with a different
 * message.
 * <p>
 * Issued tokens are kept in memory for {@link #TOKEN_LIFETIME_MILLIS} ms. A token sign-in with an
 * unknown token fails with "Authentication failed", with an expired one with "The request data is
 * out-of-date", and with a token presented as another type than it was issued as with "The
 * specified RequestSecurityToken is not understood".
 * <p>
 * Option <code>ESSConfigFile</code> names a properties file giving the token types
 * (<code>username.requestedTokenType</code>, <code>token.requestedTokenType</code>) and issuers
 * (<code>username.issuer</code>, <code>token.issuer</code>); the service URL in it is not used.
 */
public class WSTrustLoginModule implements LoginModule {

	/** System property naming the users file. */
	public static final String USERS_FILE_PROPERTY = "com.ibm.security.authn.usersFile";

	/** How long an issued token is accepted: two hours. */
	public static final long TOKEN_LIFETIME_MILLIS = 2L * 60 * 60 * 1000;

	private static final String DEFAULT_TOKEN_TYPE = "http://www.ibm.com/websphere/appserver/tokentype#LTPAv2";

	/** Tokens issued in this JVM: token text to IssuedToken. */
	private static final Map issuedTokens = new HashMap();

	private static final SecureRandom random = new SecureRandom();

	private Subject subject;

	private CallbackHandler callbackHandler;

	private Properties config = new Properties();

	private String userName;

	private List groups;

	private CredToken credToken;

	private UserPrincipal principal;

	private Group groupCredential;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		String configFile = (String) options.get("ESSConfigFile");
		if (configFile != null) {
			try {
				InputStream in = new FileInputStream(configFile);
				try {
					config.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// The defaults below are used.
			}
		}
	}

	public boolean login() throws LoginException {
		if (callbackHandler == null)
			throw new LoginException("No callback handler to get the credentials from");

		NameCallback nameCallback = new NameCallback("user name: ");
		PasswordCallback passwordCallback = new PasswordCallback("password: ", false);
		boolean byPassword;
		try {
			callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
			byPassword = true;
		} catch (UnsupportedCallbackException e) {
			byPassword = false;
		} catch (IOException e) {
			throw new LoginException("Cannot get the credentials: " + e);
		}

		if (byPassword) {
			char[] password = passwordCallback.getPassword();
			passwordCallback.clearPassword();
			signInWithPassword(nameCallback.getName(), password == null ? null : new String(password));
			issueToken(tokenType("username.requestedTokenType"), config.getProperty("username.issuer"));
		} else {
			TokenDescriptorCallback tokenCallback = new TokenDescriptorCallback();
			try {
				callbackHandler.handle(new Callback[] { tokenCallback });
			} catch (UnsupportedCallbackException e) {
				throw new LoginException("The callback handler supplies neither a password nor a token");
			} catch (IOException e) {
				throw new LoginException("Cannot get the token: " + e);
			}
			signInWithToken(tokenCallback.getTokenDescriptor());
			issueToken(tokenType("token.requestedTokenType"), config.getProperty("token.issuer"));
		}
		return true;
	}

	public boolean commit() throws LoginException {
		if (userName == null)
			return false;
		principal = new UserPrincipal(userName);
		groupCredential = new Group(groups);
		subject.getPrincipals().add(principal);
		subject.getPublicCredentials().add(groupCredential);
		subject.getPublicCredentials().add(credToken);
		return true;
	}

	public boolean abort() throws LoginException {
		if (userName == null)
			return false;
		logout();
		return true;
	}

	public boolean logout() throws LoginException {
		if (principal != null)
			subject.getPrincipals().remove(principal);
		if (groupCredential != null)
			subject.getPublicCredentials().remove(groupCredential);
		if (credToken != null) {
			subject.getPublicCredentials().remove(credToken);
			credToken.destroy();
		}
		userName = null;
		groups = null;
		credToken = null;
		principal = null;
		groupCredential = null;
		return true;
	}

	/**
	 * Checks the user and password against the users file.
	 */
	private void signInWithPassword(String user, String password) throws LoginException {
		String fileName = System.getProperty(USERS_FILE_PROPERTY);
		if (fileName == null)
			throw new LoginException("The users file is not set (system property " + USERS_FILE_PROPERTY + ")");
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					String[] fields = line.split(":", 3);
					if (fields.length < 2 || !fields[0].equals(user))
						continue;
					if (!fields[1].equals(password))
						break;
					userName = user;
					groups = new ArrayList();
					if (fields.length == 3 && fields[2].trim().length() > 0) {
						String[] names = fields[2].split(",");
						for (int i = 0; i < names.length; i++)
							groups.add(names[i].trim());
					}
					return;
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new LoginException("Cannot read the users file " + fileName + ": " + e);
		}
		throw new FailedLoginException("Authentication failed for user " + user);
	}

	/**
	 * Checks a token issued earlier by this module.
	 */
	private void signInWithToken(TokenDescriptor presented) throws LoginException {
		if (presented == null || presented.getToken() == null)
			throw new FailedLoginException("Authentication failed: no token given");
		IssuedToken issued;
		synchronized (issuedTokens) {
			issued = (IssuedToken) issuedTokens.get(presented.getToken());
		}
		if (issued == null)
			throw new FailedLoginException("Authentication failed: unknown token");
		if (new Date().after(issued.expiration))
			throw new LoginException("The request data is out-of-date: the token expired at " + issued.expiration);
		if (presented.getInputTokenType() != null && !presented.getInputTokenType().equals(issued.type))
			throw new LoginException("The specified RequestSecurityToken is not understood: token type "
					+ presented.getInputTokenType());
		userName = issued.userName;
		groups = new ArrayList(issued.groups);
	}

	/**
	 * Issues a new token for the signed-in user and keeps it for later token sign-ins.
	 */
	private void issueToken(URI type, String issuer) {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			text.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		Date expiration = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
		TokenDescriptor descriptor = new TokenDescriptor(text.toString(), type, type, issuer, null);
		credToken = new CredToken(descriptor, expiration);
		synchronized (issuedTokens) {
			Date now = new Date();
			for (Iterator i = issuedTokens.values().iterator(); i.hasNext();) {
				if (now.after(((IssuedToken) i.next()).expiration))
					i.remove();
			}
			issuedTokens.put(text.toString(), new IssuedToken(userName, groups, type, expiration));
		}
	}

	private URI tokenType(String key) {
		String type = config.getProperty(key, DEFAULT_TOKEN_TYPE);
		try {
			return new URI(type);
		} catch (URISyntaxException e) {
			return URI.create(DEFAULT_TOKEN_TYPE);
		}
	}

	private static final class IssuedToken {
		final String userName;
		final List groups;
		final URI type;
		final Date expiration;

		IssuedToken(String userName, List groups, URI type, Date expiration) {
			this.userName = userName;
			this.groups = new ArrayList(groups);
			this.type = type;
			this.expiration = expiration;
		}
	}

	private static final class UserPrincipal implements Principal, Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;

		UserPrincipal(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean equals(Object o) {
			return (o instanceof UserPrincipal) && name.equals(((UserPrincipal) o).name);
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return "UserPrincipal[" + name + "]";
		}
	}
}
