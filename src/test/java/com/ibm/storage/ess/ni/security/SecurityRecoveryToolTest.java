/*
 * Checks the recovery utility's offline paths: reset, forced reset, listing and a wrong option. A
 * class-wide check skips every test when something already listens on the recovery port. Each test
 * gets its own home folder, usually filled by a preparation job in one child JVM, then runs the
 * tool in a second child JVM and checks its exit code, its output and the serialized repository
 * files it leaves behind.
 */
package com.ibm.storage.ess.ni.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

/**
 * SecurityRecoveryUtility with the NI server down (nothing on the recovery port 1723): it works
 * on the repository of its db2j.system.home directly. Each test prepares its repository in a JVM
 * of its own (SecurityJobs.lockOutAdminBehindEssPolicy) and runs the tool in another.
 */
@SuppressWarnings("rawtypes")
public class SecurityRecoveryToolTest {

	/**
	 * One subfolder per test, so repositories never mix.
	 */
	@ClassRule
	public static TemporaryFolder homes = new TemporaryFolder();

	@BeforeClass
	public static void serverIsDown() {
		try {
			// Binding the recovery port on loopback succeeds only when it is free; the socket is
			// closed at once.
			new ServerSocket(NIConnectionManager.portNumber, 1, InetAddress.getByName(null)).close();
		} catch (IOException e) {
			// A busy port skips the tests instead of failing them.
			Assume.assumeNoException("an NI server listens on the recovery port", e);
		}
	}

	@Test
	public void resetAdminOffline() throws Exception {
		File home = lockedOutRepository("reset");

		SecurityChildJvm.Run run = tool(home, "-r", "admin");

		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("SecurityRecoveryUtility: Reset successful."));
		File dir = new File(home, ".SECURITY_DB");
		Vector accounts = (Vector) SecurityJobs.readFile(dir, "userAccounts");
		// admin gets its default password and group back, while the second account keeps the
		// password the preparation job gave it.
		SecurityJobs.assertAccount((NIUserAccountImpl) accounts.get(0), "admin", "admin", "Administrator");
		assertTrue(((NIUserAccountImpl) accounts.get(1)).checkPassword("secadm1nNew"));
		assertTrue(((NISecurityTableEntry) SecurityJobs.readFile(dir, "securitySettings")).getSingleLocalReset());
		// After a reset, only local policies are active; the ESS policy is switched off.
		for (Object policy : (Vector) SecurityJobs.readFile(dir, "authenticationPolicys")) {
			assertEquals(policy instanceof NILocalAuthenticationPolicyImpl, ((NIAuthenticationPolicy) policy).isActive());
		}
	}

	@Test
	public void resetWithoutPromptOffline() throws Exception {
		File home = lockedOutRepository("forced");

		// -f turns off the prompt before the reset.
		SecurityChildJvm.Run run = tool(home, "-f", "-r", "admin");

		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("SecurityRecoveryUtility: Reset successful."));
		Vector accounts = (Vector) SecurityJobs.readFile(new File(home, ".SECURITY_DB"), "userAccounts");
		SecurityJobs.assertAccount((NIUserAccountImpl) accounts.get(0), "admin", "admin", "Administrator");
	}

	@Test
	public void listUsersOffline() throws Exception {
		File home = lockedOutRepository("list");

		SecurityChildJvm.Run run = tool(home, "-l");

		assertEquals(run.output, 0, run.exitCode);
		// The listing is matched literally, down to newlines and indentation, so any change in its
		// format breaks these checks.
		assertTrue(run.output, run.output.contains("Username = admin\n"));
		assertTrue(run.output, run.output.contains("  isAccountLocked = true\n  UserGroups = [Administrator]\n"));
		assertTrue(run.output, run.output.contains("Username = secadmin\n"));
		assertTrue(run.output, run.output.contains("essPolicyName = remote\n"));
		assertTrue(run.output, run.output.contains("  dsGroup = Monitor, userGroupsInRepository = [watchers]\n"));
	}

	@Test
	public void wrongOptionIsAnsweredWithUsage() throws Exception {
		File home = homes.newFolder("usage");

		SecurityChildJvm.Run run = tool(home, "-x");

		// An unknown option still exits with 0, after printing the usage text.
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("SecurityRecoveryUtility: Not a recognized argument -x\n"
				+ "Usage: [-s] Synchronize, [-r] Reset [admin|secadmin], [-t] terminate, [-l] list users, [-f] turn off prompt [-p] test connection to peer hmc\n"));
		// A wrong option must not create a repository.
		assertFalse(new File(home, ".SECURITY_DB").exists());
	}

	/** A repository with admin locked out (other password, locked) and an ESS policy active. */
	private static File lockedOutRepository(String name) throws Exception {
		File home = homes.newFolder(name);
		// Preparation runs in its own JVM because the repository location is fixed once per
		// process.
		SecurityChildJvm.Run run = SecurityChildJvm.run(home, SecurityJobs.class.getName(), "lockOutAdminBehindEssPolicy");
		assertEquals(run.output, 0, run.exitCode);
		File dir = new File(home, ".SECURITY_DB");
		// The setup is checked first, so that a later failure points at the tool and not at a bad
		// repository.
		assertTrue(((NIUserAccountImpl) ((Vector) SecurityJobs.readFile(dir, "userAccounts")).get(0)).isAccountLocked());
		Vector policies = (Vector) SecurityJobs.readFile(dir, "authenticationPolicys");
		assertTrue(policies.get(1) instanceof NIEssAuthenticationPolicyImpl);
		assertTrue(((NIAuthenticationPolicy) policies.get(1)).isActive());
		return home;
	}

	private static SecurityChildJvm.Run tool(File home, String... args) throws Exception {
		// The tool runs on the same home as the preparation, so it finds that repository.
		return SecurityChildJvm.run(home, SecurityRecoveryUtility.class.getName(), args);
	}
}
