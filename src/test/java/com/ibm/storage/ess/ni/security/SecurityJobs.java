/*
 * Jobs that drive the real security repository, synchronizer and authenticators, each job being
 * one JUnit method run alone by main. The helpers carry the shared flow: startSecurity opens the
 * repository and starts the synchronizer thread, perform hands an NISynchronizationData request to
 * that synchronizer and returns its result, and account or readFile read the outcome back through
 * the database helper or straight from the serialized files. Each change is made by a request and
 * then checked by reading it back, so startSecurity must come before any perform. Since
 * openFreshRepository asserts that the repository directory does not exist yet, each job needs a
 * home directory of its own.
 */
package com.ibm.storage.ess.ni.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIEssPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.results.NILocalPolicyTestResultImpl;
import com.ibm.storage.ess.ni.security.authentication.NIEssClientAuthenticator;
import com.ibm.storage.ess.ni.security.authentication.NISecureClientAuthenticator;
import com.ibm.storage.ess.ni.security.authorization.NISecureCommandAuthorizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISecurityService;

/**
 * The security jobs, each run by SecurityJobsTest in a JVM of its own on the repository directory
 * (db2j.system.home) it is given: the repository, the synchronizer and the JVM-wide settings of a
 * remote sign-in are one per process. main() runs the one job named.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SecurityJobs {

	// The password of every account made by addMonitorUser, which later sign-ins that must pass
	// use again.
	static final String MONITOR_PASSWORD = "watch3rPass";

	/** Runs the job (method) named by args[0] and exits with 0 when it passed. */
	public static void main(String[] args) {
		// Request.method picks one test method of this class by name; with no argument args[0]
		// throws before anything runs.
		Result result = new JUnitCore().run(Request.method(SecurityJobs.class, args[0]));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "JOB PASSED" : "JOB FAILED");
		// The exit status is the result the launching process reads; System.exit ends the JVM even
		// while the synchronizer thread still runs.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	// ---- the jobs -------------------------------------------------------------------------

	@Test
	public void openFreshRepository() throws Exception {
		// The directory must be absent at the start, so this job passes only on an empty home.
		File dir = new File(System.getProperty("db2j.system.home"), ".SECURITY_DB");
		assertFalse(dir.exists());

		// The directory is absent before this call and full after it, so getting the helper is
		// what creates the repository.
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();

		assertNotNull(helper);
		// File drops a trailing separator, so both paths are normalized by File and then given one
		// separator each before they are compared.
		assertEquals(dir.getPath() + File.separator, new File(NISecurityDatabaseManager.SECURITY_DATABASE_DIR).getPath() + File.separator);
		assertTrue(new File(dir, "JAAS_DIR").isDirectory());
		assertTrue(new File(dir, "TRUST_STORE_DIR").isDirectory());
		List<String> names = new ArrayList<String>();
		// Reads the serialized file itself rather than going through the helper, so what is
		// checked is what was written to disk.
		for (Object group : (Vector) readFile(dir, "userGroups")) {
			names.add(((NIUserGroup) group).getName());
		}
		assertEquals(Arrays.asList("Administrator", "Default", "Monitor", "OperatorCopyServices", "OperatorLogicalConf",
				"OperatorPhysicalConf", "OperatorServiceFunctions", "SecurityAdministrator"), names);
		Vector accounts = (Vector) readFile(dir, "userAccounts");
		// Only the two default accounts exist, each in a single group and unlocked, as
		// assertAccount checks.
		assertEquals(2, accounts.size());
		assertAccount((NIUserAccountImpl) accounts.get(0), "admin", "admin", "Administrator");
		assertAccount((NIUserAccountImpl) accounts.get(1), "secadmin", "secadmin", "SecurityAdministrator");
		NISecurityTableEntry settings = (NISecurityTableEntry) readFile(dir, "securitySettings");
		// The default settings: 15 failed logins and 365 days to expire.
		assertEquals(15, settings.getMaxFailedLogins());
		assertEquals(365, settings.getDaysToExpire());
		assertTrue(settings.getRepositoryUsed());
		Vector policies = (Vector) readFile(dir, "authenticationPolicys");
		assertEquals(1, policies.size());
		NIAuthenticationPolicy policy = (NIAuthenticationPolicy) policies.get(0);
		assertTrue(policy instanceof NILocalAuthenticationPolicyImpl);
		assertEquals(new NIAuthenticationPolicyID("initialPolicy"), policy.getID());
		assertTrue(policy.isActive());
		// Storing the policies also leaves a backup file next to them.
		assertTrue(new File(dir, "authenticationPolicys.bak").isFile());
		assertEquals(policy.getID(), helper.getActivePolicy().getID());
	}

	@Test
	public void authenticateLocalUser() throws Exception {
		startSecurity();
		addMonitorUser("alice");
		NISecureClientAuthenticator authenticator = new NISecureClientAuthenticator();

		NIAuthenticationInfo right = new NIAuthenticationInfo("alice", MONITOR_PASSWORD);
		// 7 is the code the right password gets; every later successful sign-in in these jobs
		// expects it too.
		assertEquals(7, authenticator.isAuthenticated(right));
		NIAuthorizationInfo authorization = authenticator.getAuthorizationInfo(right);
		assertTrue(authorization.authorizedAs("Monitor"));
		assertFalse(authorization.isPasswordExpired());
		assertNotNull(account("alice").getLastAuthenticatedDate());

		// Each wrong password returns 1 and adds one to the failed count, so two of them leave the
		// count at 2.
		assertEquals(1, authenticator.isAuthenticated(new NIAuthenticationInfo("alice", "wrongPass1")));
		assertEquals(1, authenticator.isAuthenticated(new NIAuthenticationInfo("alice", "wrongPass2")));
		assertEquals(2, account("alice").getNumFailedLogins());
		// A successful sign-in sets the failed count back to 0.
		assertEquals(7, authenticator.isAuthenticated(right));
		assertEquals(0, account("alice").getNumFailedLogins());
		// An unknown user gets 2, a different code from the 1 a wrong password gets.
		assertEquals(2, authenticator.isAuthenticated(new NIAuthenticationInfo("nobody", MONITOR_PASSWORD)));
	}

	@Test
	public void authenticateWithExpiredPassword() throws Exception {
		startSecurity();
		NIUserAccountImpl bob = new NIUserAccountImpl("bob", "initial1Pw", new String[] { "Monitor" });
		bob.setPassword(MONITOR_PASSWORD);
		// The date is moved back after setPassword, so the request stores an account whose
		// password was changed 400 days ago.
		changedDaysAgo(bob, 400);
		assertSuccess(perform(new NISynchronizationData(1, 1, bob, null)));
		NISecureClientAuthenticator authenticator = new NISecureClientAuthenticator();

		// a policy test stores nothing, yet reports the password expired
		NIPolicyTestResult[] tested = authenticator.test(NISecurityDatabaseManager.getDatabaseHelper().getActivePolicy(),
				new NIAuthenticationInfo("bob", MONITOR_PASSWORD));
		// A policy test reports the expiry without storing anything.
		assertTrue(((NILocalPolicyTestResultImpl) tested[0]).isPasswordExpired());

		// 400 days > 365 days to expire: the login passes, but only the password can be changed
		NIAuthenticationInfo info = new NIAuthenticationInfo("bob", MONITOR_PASSWORD);
		assertEquals(7, authenticator.isAuthenticated(info));
		assertTrue(account("bob").isPasswordExpired());
		NIAuthorizationInfo authorization = authenticator.getAuthorizationInfo(info);
		assertTrue(authorization.isPasswordExpired());
		// With an expired password the authorization holds exactly 8 allowed methods, the first
		// being the password change.
		assertEquals(8, authorization.getAllowedMethods().length);
		assertTrue(authorization.getAllowedMethods()[0].contains("NISecurityService.modifyUserAccountPassword("));

		// 0 days to expire: passwords never expire
		NISecurityTableEntry settings = NISecurityDatabaseManager.getDatabaseHelper().getSecurityEntry();
		settings.setDaysToExpire(0);
		// The new days-to-expire setting goes through the synchronizer like any other change,
		// before the next account is added.
		assertSuccess(perform(new NISynchronizationData(2, 3, settings, null)));
		NIUserAccountImpl carl = new NIUserAccountImpl("carl", "initial1Pw", new String[] { "Monitor" });
		carl.setPassword(MONITOR_PASSWORD);
		changedDaysAgo(carl, 4000);
		assertSuccess(perform(new NISynchronizationData(1, 1, carl, null)));
		// Even a password changed 4000 days ago still signs in and is not expired when days to
		// expire is 0.
		assertEquals(7, authenticator.isAuthenticated(new NIAuthenticationInfo("carl", MONITOR_PASSWORD)));
		assertFalse(account("carl").isPasswordExpired());
	}

	/** Rule: with maxFailedLogins n the n-th wrong password in a row locks the account; 0 never locks. */
	@Test
	public void lockOutCountsFailedLogins() throws Exception {
		startSecurity();
		setMaxFailedLogins(3);
		addMonitorUser("dora");
		NISecureClientAuthenticator authenticator = new NISecureClientAuthenticator();

		for (int i = 1; i <= 2; i++) {
			// With the limit at 3, the first two wrong passwords leave the account open.
			assertEquals(1, authenticator.isAuthenticated(new NIAuthenticationInfo("dora", "wrongPass" + i)));
			assertFalse(account("dora").isAccountLocked());
		}
		assertEquals(1, authenticator.isAuthenticated(new NIAuthenticationInfo("dora", "wrongPass3")));
		assertTrue(account("dora").isAccountLocked());
		// Once locked, even the right password gets 3 instead of 7.
		assertEquals(3, authenticator.isAuthenticated(new NIAuthenticationInfo("dora", MONITOR_PASSWORD)));

		setMaxFailedLogins(0);
		addMonitorUser("eve");
		for (int i = 1; i <= 5; i++) {
			// With the limit at 0, five wrong passwords in a row lock nothing, yet the count still
			// reaches 5.
			assertEquals(1, authenticator.isAuthenticated(new NIAuthenticationInfo("eve", "wrongPass" + i)));
		}
		assertFalse(account("eve").isAccountLocked());
		assertEquals(5, account("eve").getNumFailedLogins());
		assertEquals(7, authenticator.isAuthenticated(new NIAuthenticationInfo("eve", MONITOR_PASSWORD)));
	}

	@Test
	public void authorizeCommandByGroupMethodList() throws Exception {
		startSecurity();
		addMonitorUser("fred");
		NISecureCommandAuthorizer authorizer = new NISecureCommandAuthorizer();
		NIAuthenticationInfo fred = new NIAuthenticationInfo("fred", MONITOR_PASSWORD);
		// The Monitor authorization is built from the user name alone, while the admin one names
		// its group.
		NIAuthorizationInfo monitor = new NIAuthorizationInfo("fred");
		NIAuthorizationInfo admin = new NIAuthorizationInfo("root", new String[] { "Administrator" });

		NICommand addUser = command(NISecurityService.class.getMethod("addUserAccount", NIUserAccount.class),
				new NIUserAccountImpl("gina", "gina1Pass"));
		// The same add-account command is refused for the Monitor user and allowed for the
		// Administrator.
		assertFalse(authorizer.isAuthorized(addUser, fred, monitor));
		assertTrue(authorizer.isAuthorized(addUser, new NIAuthenticationInfo("root", "x"), admin));

		NICommand queryUsers = command(NISecurityService.class.getMethod("queryUserAccounts"));
		// A Monitor may query the groups but not the accounts.
		assertFalse(authorizer.isAuthorized(queryUsers, fred, monitor));
		NICommand queryGroups = command(NISecurityService.class.getMethod("queryUserGroups"));
		assertTrue(authorizer.isAuthorized(queryGroups, fred, monitor));

		// the password may be changed by its owner, or by an administrator
		Object[] own = new Object[] { "fred", "n3wPassword" };
		Object[] other = new Object[] { "admin", "n3wPassword" };
		assertTrue(authorizer.isAuthorized(command(NISecurityService.class.getMethod("modifyUserAccountPassword", String.class, String.class), own), fred, monitor));
		assertFalse(authorizer.isAuthorized(command(NISecurityService.class.getMethod("modifyUserAccountPassword", String.class, String.class), other), fred, monitor));

		NICommand queryVolumes = command(NILogicalConfigurationService.class.getMethod("getVolumes", com.ibm.storage.ess.ni.identifiers.NIESSID.class),
				new com.ibm.storage.ess.ni.identifiers.NIESSID("IBM.2107-7512345"));
		// A query of another service passes for a Monitor as well.
		assertTrue(authorizer.isAuthorized(queryVolumes, fred, monitor));
	}

	/** Rule: an admin may not act on secadmin accounts or group, a secadmin only on pure secadmin ones. */
	@Test
	public void dualControlBetweenAdminAndSecadmin() throws Exception {
		startSecurity();
		addMonitorUser("hank");
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		NIAuthorizationInfo admin = new NIAuthorizationInfo("admin");
		NIAuthorizationInfo secadmin = new NIAuthorizationInfo("secadmin");

		// An allowed check returns normally; a refused one throws NIUnauthorizedServerException,
		// which assertRefused checks for code 5 when the admin is refused.
		NIDualControlSupervisor.authorizeUserAccount(admin, "hank");
		NIDualControlSupervisor.authorizeUserAccount(admin, "admin");
		NIDualControlSupervisor.authorizeUserGroup(admin, "Monitor");
		assertRefused(5, () -> NIDualControlSupervisor.authorizeUserAccount(admin, "secadmin"));
		assertRefused(5, () -> NIDualControlSupervisor.authorizeUserGroup(admin, "SecurityAdministrator"));

		// The account overload is checked here with the stored account object rather than a name.
		NIDualControlSupervisor.authorizeUserAccount(secadmin, helper.getUserAccount("secadmin"));
		NIDualControlSupervisor.authorizeUserGroup(secadmin, "SecurityAdministrator");
		// A secadmin is refused with code 6 for accounts and groups that are not purely
		// security-administrator ones.
		assertRefused(6, () -> NIDualControlSupervisor.authorizeUserAccount(secadmin, "hank"));
		assertRefused(6, () -> NIDualControlSupervisor.authorizeUserAccount(secadmin, "admin"));
		assertRefused(6, () -> NIDualControlSupervisor.authorizeUserGroup(secadmin, "Administrator"));
		NIUserAccountImpl both = new NIUserAccountImpl("mixed", "mix3dPass", new String[] { "SecurityAdministrator", "Monitor" });
		// One extra group next to SecurityAdministrator is enough for the secadmin to be refused.
		assertRefused(6, () -> NIDualControlSupervisor.authorizeUserAccount(secadmin, both));
	}

	/** Add, modify (name, password, lock, assign), delete accounts; max failed logins and days to expire. */
	@Test
	public void administerUserAccounts() throws Exception {
		startSecurity();
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		assertSuccess(perform(new NISynchronizationData(1, 1, new NIUserAccountImpl("ivan", "ivan1Init", new String[] { "Monitor" }), null)));
		// Adding an account under a name already in use fails and returns this code in place of
		// success.
		assertEquals(-1099689598, perform(new NISynchronizationData(1, 1, new NIUserAccountImpl("ivan", "other1Pw", new String[] { "Monitor" }), null)).getCode());

		// Each change reads a fresh copy of the account, changes one thing and sends it back with
		// its current name as the last argument, so the next step sees the stored result.
		NIUserAccountImpl ivan = account("ivan");
		ivan.setPassword("ivan2Next");
		assertSuccess(perform(new NISynchronizationData(2, 1, ivan, "ivan")));
		assertTrue(account("ivan").checkPassword("ivan2Next"));
		assertFalse(account("ivan").checkPassword("ivan1Init"));

		ivan = account("ivan");
		ivan.setAccountLocked(true);
		assertSuccess(perform(new NISynchronizationData(2, 1, ivan, "ivan")));
		assertTrue(account("ivan").isAccountLocked());

		ivan = account("ivan");
		assertTrue(ivan.addUserGroup("OperatorLogicalConf"));
		assertSuccess(perform(new NISynchronizationData(2, 1, ivan, "ivan")));
		assertArrayEquals(new String[] { "Monitor", "OperatorLogicalConf" }, account("ivan").getUserGroups());

		ivan = account("ivan");
		ivan.setName("jack");
		// Renaming removes the old name; the account under the new name keeps its password, lock
		// and groups.
		assertSuccess(perform(new NISynchronizationData(2, 1, ivan, "ivan")));
		assertNull(helper.getUserAccount("ivan"));
		NIUserAccountImpl jack = account("jack");
		assertTrue(jack.checkPassword("ivan2Next"));
		assertTrue(jack.isAccountLocked());
		assertArrayEquals(new String[] { "Monitor", "OperatorLogicalConf" }, jack.getUserGroups());

		assertSuccess(perform(new NISynchronizationData(3, 1, "jack", null)));
		assertNull(helper.getUserAccount("jack"));
		// Deleting a name that is already gone returns a different failure code.
		assertEquals(-1099689600, perform(new NISynchronizationData(3, 1, "jack", null)).getCode());

		// setMaxFailedLogins stores its own request first, so the settings read next already hold
		// 5 and only the days change.
		setMaxFailedLogins(5);
		NISecurityTableEntry settings = helper.getSecurityEntry();
		settings.setDaysToExpire(90);
		assertSuccess(perform(new NISynchronizationData(2, 3, settings, null)));

		File dir = new File(NISecurityDatabaseManager.SECURITY_DATABASE_DIR);
		// Both settings are checked in the file on disk, not only in memory.
		NISecurityTableEntry onDisk = (NISecurityTableEntry) readFile(dir, "securitySettings");
		assertEquals(5, onDisk.getMaxFailedLogins());
		assertEquals(90, onDisk.getDaysToExpire());
		List<String> names = new ArrayList<String>();
		for (Object account : (Vector) readFile(dir, "userAccounts")) {
			names.add(((NIUserAccount) account).getName());
		}
		// The renamed and deleted account is gone from the file, leaving only the two default
		// accounts.
		assertEquals(Arrays.asList("admin", "secadmin"), names);

		// with a peer named that the message router does not know, updates go nowhere
		NISecuritySynchronizer.getSecuritySynchronizer().setAlternateServer("HMC2");
		// With the alternate server unknown to the router the delete fails with this code, and the
		// check after it shows secadmin still stored.
		assertEquals(-1099689723, perform(new NISynchronizationData(3, 1, "secadmin", null)).getCode());
		// Set back before the check, so the synchronizer is left without an alternate server.
		NISecuritySynchronizer.getSecuritySynchronizer().setAlternateServer(NISecuritySynchronizer.NO_ALTERNATE);
		assertNotNull(helper.getUserAccount("secadmin"));
	}

	/** The local policy: test it, rename it; activating it again is part of essPolicyAgainstSignInStandIn. */
	@Test
	public void testAndRenameLocalPolicy() throws Exception {
		startSecurity();
		addMonitorUser("kate");
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		NIAuthenticationPolicyID initial = new NIAuthenticationPolicyID("initialPolicy");

		// A policy test run through the synchronizer: the right password yields no authentication
		// exception.
		NIPolicyTestResult passed = (NIPolicyTestResult) perform(new NISynchronizationData(5, 4,
				new NIAuthenticationInfo("kate", MONITOR_PASSWORD), null, initial));
		assertNull(passed.getAuthenticationException());
		NIPolicyTestResult refused = (NIPolicyTestResult) perform(new NISynchronizationData(5, 4,
				new NIAuthenticationInfo("kate", "wrongPass1"), null, initial));
		assertEquals(1, refused.getAuthenticationException().getCode());
		// A wrong password in a policy test carries code 1 but does not add to the account's
		// failed count.
		assertEquals(0, account("kate").getNumFailedLogins());

		NIAuthenticationPolicy policy = helper.getPolicy(initial);
		NIAuthenticationPolicyID renamed = new NIAuthenticationPolicyID("localPolicy");
		policy.setID(renamed);
		// The renamed policy is sent with its old ID as the last argument; afterwards the old ID
		// is gone and the active and local policy both have the new one.
		assertSuccess(perform(new NISynchronizationData(2, 4, policy, null, initial)));
		assertNull(helper.getPolicy(initial));
		assertEquals(renamed, helper.getActivePolicy().getID());
		assertEquals(renamed, helper.getLocalPolicy().getID());
		// Renaming the policy leaves the accounts in place, and the user can still sign in.
		assertNotNull(helper.getUserAccount("kate"));
		assertEquals(7, new NISecureClientAuthenticator().isAuthenticated(new NIAuthenticationInfo("kate", MONITOR_PASSWORD)));
	}

	/** ESS policy against the remote sign-in stand-in: create, test, activate, rename, delete. */
	@Test
	public void essPolicyAgainstSignInStandIn() throws Exception {
		startSecurity();
		NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
		File jaasDir = new File(NISecurityDatabaseManager.JAAS_DIR);
		NIAuthenticationPolicyID id = new NIAuthenticationPolicyID("remote");
		NIAuthenticationPolicyID local = new NIAuthenticationPolicyID("initialPolicy");

		assertSuccess(perform(new NISynchronizationData(1, 4, newEssPolicy(id), null, id)));
		// Creating the policy writes two files in the JAAS directory whose names start with the
		// policy ID; the new policy is not active yet.
		assertTrue(new File(jaasDir, "remote_niEssniAuth.config").isFile());
		assertTrue(new File(jaasDir, "remote_0_ibmessclientauthncfg.properties").isFile());
		assertFalse(helper.getPolicy(id).isActive());

		NIEssPolicyTestResult passed = (NIEssPolicyTestResult) perform(new NISynchronizationData(5, 4,
				new NIAuthenticationInfo("dsadmin", "Secret1x"), null, id));
		assertEquals(7, passed.getAuthenticationResult());
		NIAuthenticationPolicyImpl stored = (NIAuthenticationPolicyImpl) helper.getPolicy(id);
		// Against the remote sign-in, different users and passwords give the codes 10, 11 and 20,
		// and the right pair gives 7.
		assertEquals(10, testResult(stored, "dsadmin", "wrong1Pw"));
		assertEquals(10, testResult(stored, "stranger", "Secret1x"));
		assertEquals(11, testResult(stored, "dsother", "Other1xx"));
		assertEquals(20, testResult(stored, "dsboth", "Both1xxx"));

		assertSuccess(perform(new NISynchronizationData(4, 4, null, null, id)));
		// Activating the policy makes it the one active policy and deactivates the local one.
		assertEquals(id, helper.getActivePolicy().getID());
		assertFalse(helper.getPolicy(local).isActive());
		NIEssClientAuthenticator authenticator = (NIEssClientAuthenticator) ((NIAuthenticationPolicyImpl) helper.getActivePolicy()).getAuthenticator();
		NIAuthenticationInfo monitor = new NIAuthenticationInfo("dsmon", "Watch1xx");
		assertEquals(7, authenticator.isAuthenticated(monitor));
		// The remote watchers group is mapped to Monitor, so this user is a Monitor and not an
		// Administrator.
		assertTrue(authenticator.getAuthorizationInfo(monitor).authorizedAs("Monitor"));
		assertFalse(authenticator.getAuthorizationInfo(monitor).authorizedAs("Administrator"));
		assertEquals(10, authenticator.isAuthenticated(new NIAuthenticationInfo("dsmon", "wrong1Pw")));

		NIAuthenticationPolicyID renamed = new NIAuthenticationPolicyID("remote2");
		NIAuthenticationPolicy policy = helper.getPolicy(id);
		policy.setID(renamed);
		// Renaming moves the JAAS configuration file to the new ID, and the policy still
		// authenticates under it.
		assertSuccess(perform(new NISynchronizationData(2, 4, policy, null, id)));
		assertNull(helper.getPolicy(id));
		assertEquals(renamed, helper.getActivePolicy().getID());
		assertFalse(new File(jaasDir, "remote_niEssniAuth.config").exists());
		assertTrue(new File(jaasDir, "remote2_niEssniAuth.config").isFile());
		assertEquals(7, testResult((NIAuthenticationPolicyImpl) helper.getPolicy(renamed), "dsadmin", "Secret1x"));

		assertSuccess(perform(new NISynchronizationData(4, 4, null, null, local)));
		assertTrue(helper.getPolicy(local).isActive());
		assertFalse(helper.getPolicy(renamed).isActive());
		// Activating the local policy again brings back the local authenticator.
		assertTrue(((NIAuthenticationPolicyImpl) helper.getActivePolicy()).getAuthenticator() instanceof NISecureClientAuthenticator);

		// Deleting the policy removes its configuration file and leaves only the local policy.
		assertSuccess(perform(new NISynchronizationData(3, 4, null, null, renamed)));
		assertNull(helper.getPolicy(renamed));
		assertFalse(new File(jaasDir, "remote2_niEssniAuth.config").exists());
		assertEquals(1, helper.getPolicys().size());
	}

	/**
	 * Leaves a repository for the recovery tool: admin with another password and locked, secadmin
	 * with another password, and an ESS policy active.
	 */
	@Test
	public void lockOutAdminBehindEssPolicy() throws Exception {
		// Both accounts are changed while the local policy is still active; the ESS policy is
		// activated last, so the repository stays in this state when the job ends.
		startSecurity();
		NIUserAccountImpl admin = account("admin");
		admin.setPassword("adm1nNew");
		admin.setAccountLocked(true);
		assertSuccess(perform(new NISynchronizationData(2, 1, admin, "admin")));
		NIUserAccountImpl secadmin = account("secadmin");
		secadmin.setPassword("secadm1nNew");
		assertSuccess(perform(new NISynchronizationData(2, 1, secadmin, "secadmin")));
		NIAuthenticationPolicyID id = new NIAuthenticationPolicyID("remote");
		assertSuccess(perform(new NISynchronizationData(1, 4, newEssPolicy(id), null, id)));
		assertSuccess(perform(new NISynchronizationData(4, 4, null, null, id)));
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** What the server start does for security: open the repository, start the synchronizer. */
	static void startSecurity() {
		// Getting the database manager opens the repository if it is not open yet.
		assertNotNull(NISecurityDatabaseManager.getDatabaseManager());
		NISecuritySynchronizer synchronizer = NISecuritySynchronizer.getSecuritySynchronizer();
		// A Thread can be started only once, so a synchronizer that is already running is left
		// alone.
		if (!synchronizer.isAlive()) {
			synchronizer.start();
		}
	}

	static NISecurityResult perform(NISynchronizationData request) {
		// The jobs read the result straight away, so the request is complete when this call
		// returns.
		return NISecuritySynchronizer.getSecuritySynchronizer().performRequest(request);
	}

	static void assertSuccess(NISecurityResult result) {
		// On failure the message shows the result code in hexadecimal.
		assertTrue("code 0x" + Integer.toHexString(result.getCode()), result.isSuccessful());
	}

	static NIUserAccountImpl account(String name) {
		// Reads from the helper on every call, so the account reflects the last request; a missing
		// account fails the job.
		NIUserAccountImpl account = (NIUserAccountImpl) NISecurityDatabaseManager.getDatabaseHelper().getUserAccount(name);
		assertNotNull(name, account);
		return account;
	}

	/** A Monitor account whose first password was already changed (so it is not expired). */
	static void addMonitorUser(String name) {
		NIUserAccountImpl account = new NIUserAccountImpl(name, "initial1Pw", new String[] { "Monitor" });
		account.setPassword(MONITOR_PASSWORD);
		assertSuccess(perform(new NISynchronizationData(1, 1, account, null)));
	}

	static void setMaxFailedLogins(int max) {
		NISecurityTableEntry settings = NISecurityDatabaseManager.getDatabaseHelper().getSecurityEntry();
		settings.setMaxFailedLogins(max);
		// The current settings are read first, so only the failed-login limit changes.
		assertSuccess(perform(new NISynchronizationData(2, 3, settings, null)));
	}

	/** Moves the password change date of the account back (there is no setter: time passing). */
	static void changedDaysAgo(NIUserAccountImpl account, int days) throws Exception {
		// Sets the private field by reflection, since the account offers no setter for it.
		Field field = NIUserAccountImpl.class.getDeclaredField("passwordChangedDate");
		field.setAccessible(true);
		// 24L keeps the product in long: 400 days is 400*24*3600*1000 = 34,560,000,000 ms, more
		// than the int maximum of 2,147,483,647.
		field.set(account, new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
	}

	static void assertAccount(NIUserAccountImpl account, String name, String password, String group) {
		assertEquals(name, account.getName());
		assertTrue(account.checkPassword(password));
		assertArrayEquals(new String[] { group }, account.getUserGroups());
		assertFalse(account.isAccountLocked());
	}

	static Object readFile(File dir, String name) throws Exception {
		// Reads the one serialized object stored in the file.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, name)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	static NICommand command(java.lang.reflect.Method method, Object... params) {
		// Builds the command the way a client does, so its arguments are serialized here; with no
		// arguments varargs passes an empty array.
		return new NICommand(method, params);
	}

	interface Check {
		void run() throws Exception;
	}

	// Only NIUnauthorizedServerException counts as refused; any other exception leaves the method
	// and fails the job.
	static void assertRefused(int code, Check check) throws Exception {
		try {
			check.run();
			fail("not refused");
		} catch (NIUnauthorizedServerException e) {
			assertEquals(code, e.getCode());
		}
	}

	/**
	 * An ESS policy with one sign-in service URL. The URL names no port, so enabling its port (an
	 * iptables rule) cannot change anything on the host. Remote groups: storageAdmins to
	 * Administrator, watchers to Monitor, secAdmins to SecurityAdministrator.
	 */
	static NIEssAuthenticationPolicyImpl newEssPolicy(NIAuthenticationPolicyID id) throws Exception {
		// Keys are local group names, values the remote groups mapped onto them.
		Map groups = new HashMap();
		groups.put("Administrator", new String[] { "storageAdmins" });
		groups.put("Monitor", new String[] { "watchers" });
		groups.put("SecurityAdministrator", new String[] { "secAdmins" });
		List urls = new ArrayList();
		// The URL names the loopback address with no port.
		urls.add(new URL("https://127.0.0.1/TokenService/services/Trust"));
		return new NIEssAuthenticationPolicyImpl(id, 100, false, null, urls, null, null, null, null, null, "was", "wasPass",
				new URI("http://www.ibm.com/websphere/appserver/tokentype#LTPAv2"), groups, new HashMap(), null);
	}

	static int testResult(NIAuthenticationPolicyImpl policy, String user, String password) {
		NIPolicyTestResult[] results = policy.getAuthenticator().test(policy, new NIAuthenticationInfo(user, password));
		// A test against this policy returns exactly one result.
		assertEquals(1, results.length);
		return ((NIEssPolicyTestResult) results[0]).getAuthenticationResult();
	}
}
