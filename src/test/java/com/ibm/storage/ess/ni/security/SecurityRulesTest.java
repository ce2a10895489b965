/*
 * Checks, with no repository, the password format rules, the password history and hashing of one
 * user account, and the method signatures each default user group is granted. The group test loads
 * each signature's service by reflection and compares group lists with the Method.toString() of
 * chosen service methods, so list entries must match that string form exactly.
 */
package com.ibm.storage.ess.ni.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.common.NIPasswordRules;
import com.ibm.storage.ess.ni.security.common.NISecurityDefault;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;
import com.ibm.storage.ess.ni.services.NISecurityService;

/**
 * The rules the security jobs rest on that need no repository: password format and history, and
 * the method lists of the user groups built from the services interfaces. (Lock-out counting and
 * dual control need a repository: SecurityJobs.)
 */
public class SecurityRulesTest {

	@Test
	public void passwordFormatRules() {
		// The tested length bounds are 5 characters rejected and 6 accepted, and 16 accepted and
		// 17 rejected. A digit is required, but not as the first or last character.
		assertTrue(NIPasswordRules.isPasswordFormatValid("abc1de", "alice"));
		assertTrue(NIPasswordRules.isPasswordFormatValid("Passw0rdPassw0rd", "alice"));
		assertTrue(NIPasswordRules.isPasswordFormatValid("hist0ryPassword", "x9Kq2"));
		assertFalse("too short", NIPasswordRules.isPasswordFormatValid("ab1de", "alice"));
		assertFalse("too long", NIPasswordRules.isPasswordFormatValid("Passw0rdPassw0rdP", "alice"));
		assertFalse("no digit", NIPasswordRules.isPasswordFormatValid("abcdefg", "alice"));
		assertFalse("digit first", NIPasswordRules.isPasswordFormatValid("1abcdef", "alice"));
		assertFalse("digit last", NIPasswordRules.isPasswordFormatValid("abcdef1", "alice"));
		assertFalse("not alphanumeric", NIPasswordRules.isPasswordFormatValid("abc-1def", "alice"));
		// "xALICE1x" holds the user name only in upper case, so the name check is expected to
		// ignore case.
		assertFalse("holds the user name", NIPasswordRules.isPasswordFormatValid("xALICE1x", "alice"));
		// A null password is expected to give false rather than throw.
		assertFalse(NIPasswordRules.isPasswordFormatValid(null, "alice"));
	}

	@Test
	public void passwordCheckHistoryAndHash() {
		NIUserAccountImpl account = new NIUserAccountImpl("alice", "first1Pw", new String[] { "Monitor" });
		// A freshly built account is expected to start expired even though it was given a
		// password.
		assertTrue("a new account must change its password", account.isPasswordExpired());
		assertTrue(account.checkPassword("first1Pw"));
		// This differs from the stored password only in the case of its first letter, so the check
		// must be case-sensitive.
		assertFalse(account.checkPassword("First1Pw"));

		// Five changes after "first1Pw" give the history first..sixth. Reuse is expected to be
		// barred for the current password and the four before it (second to fifth). "first1Pw" is
		// the fifth back, so it is accepted again.
		String[] next = { "second2Pw", "third3Pw", "fourth4Pw", "fifth5Pw", "sixth6Pw" };
		for (String password : next) {
			account.setPassword(password);
		}
		assertFalse(account.isPasswordExpired());
		assertFalse("current", account.isPasswordNew("sixth6Pw"));
		assertFalse("one of the four before", account.isPasswordNew("second2Pw"));
		assertTrue("five before", account.isPasswordNew("first1Pw"));

		// After hashing, the plain password is expected to be cleared and the hash must not hold
		// it. checkPassword must still accept the current password against the hash and reject an
		// older one.
		account.hashPassword();
		assertNull(account.getPassword());
		assertNotNull(account.getHashedPassword());
		assertFalse(account.getHashedPassword().contains("sixth6Pw"));
		assertTrue(account.checkPassword("sixth6Pw"));
		assertFalse(account.checkPassword("fifth5Pw"));
	}

	@Test
	public void groupMethodListsComeFromTheServicesInterfaces() throws Exception {
		// These are the eight group names the defaults are checked for; "Default" is the list a
		// group gets with no named role.
		String[] groups = { "Administrator", "SecurityAdministrator", "OperatorPhysicalConf", "OperatorLogicalConf",
				"OperatorCopyServices", "OperatorServiceFunctions", "Monitor", "Default" };
		for (String group : groups) {
			for (String signature : NISecurityDefault.getMethodsForUserGroup(group)) {
				assertNotNull(group, signature);
				// Each signature's service part must name a loadable class that is an interface.
				// Otherwise Class.forName throws and the test fails.
				Class<?> service = Class.forName(NISecurityUtil.parseServiceName(signature));
				assertTrue(signature, service.isInterface());
				// Only the method name is matched, so overloads are not told apart here; the exact
				// signature is checked below through Method.toString().
				assertTrue(signature, declares(service, NISecurityUtil.parseMethodName(signature)));
			}
		}
		// An unknown group is expected to give an empty array, not null.
		assertEquals(0, NISecurityDefault.getMethodsForUserGroup("NoSuchGroup").length);

		// Method.toString() includes modifiers, the return type, the declaring interface, the
		// parameter types and any throws clause. A group list entry must equal that whole string
		// to match.
		String addUser = NISecurityService.class.getMethod("addUserAccount", com.ibm.storage.ess.ni.application.resource.NIUserAccount.class).toString();
		String setMaxFailed = NISecurityService.class.getMethod("setMaxFailedLogins", int.class).toString();
		String createPolicy = NISecurityService.class.getMethod("createPolicy", NIAuthenticationPolicy.class).toString();
		String queryGroups = NISecurityService.class.getMethod("queryUserGroups").toString();
		String authorizeDrk = NIDeadlockRecoveryKeyService.class.getMethod("authorizeDRKAction", NIEncryptionGroupID.class).toString();
		String cancelDrk = NIDeadlockRecoveryKeyService.class.getMethod("cancelDRKAction", NIEncryptionGroupID.class).toString();

		Set<String> admin = methods("Administrator");
		// Administrator must hold every public method of the security service, including any added
		// to the interface later.
		for (Method method : NISecurityService.class.getMethods()) {
			assertTrue(method.toString(), admin.contains(method.toString()));
		}
		assertTrue(admin.contains(authorizeDrk));
		assertTrue(admin.contains(cancelDrk));

		// SecurityAdministrator may add users and cancel the DRK action but may not authorize it,
		// change the failed-login limit or create policies.
		Set<String> secadmin = methods("SecurityAdministrator");
		assertTrue(secadmin.contains(addUser));
		assertTrue(secadmin.contains(cancelDrk));
		assertFalse(secadmin.contains(authorizeDrk));
		assertFalse(secadmin.contains(setMaxFailed));
		assertFalse(secadmin.contains(createPolicy));

		Set<String> monitor = methods("Monitor");
		assertTrue(monitor.contains(queryGroups));
		assertFalse(monitor.contains(addUser));
		assertFalse(methods("OperatorLogicalConf").contains(addUser));

		// A List rather than a Set is used so the count of nine also counts any duplicate entries.
		List<String> defaults = Arrays.asList(NISecurityDefault.getMethodsForUserGroup("Default"));
		assertEquals(9, defaults.size());
		assertTrue(defaults.contains(NISecurityService.class.getMethod("modifyUserAccountPassword", String.class, String.class).toString()));
		assertFalse(defaults.contains(queryGroups));
	}

	/**
	 * A set for contains() lookups; duplicate entries collapse here.
	 */
	private static Set<String> methods(String group) {
		return new HashSet<String>(Arrays.asList(NISecurityDefault.getMethodsForUserGroup(group)));
	}

	/**
	 * This is true if any public method, declared or inherited, has the name; parameters are
	 * ignored.
	 */
	private static boolean declares(Class<?> service, String name) {
		for (Method method : service.getMethods()) {
			if (method.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
