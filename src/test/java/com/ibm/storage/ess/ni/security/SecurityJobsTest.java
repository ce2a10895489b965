package com.ibm.storage.ess.ni.security;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per security job. Each job runs in a JVM of its own (SecurityJobs.main) on a fresh
 * repository under this class's temporary folder, since the repository directory
 * (db2j.system.home), the repository and the synchronizer are fixed once per process.
 */
public class SecurityJobsTest {

	/**
	 * The folder and every job home in it are deleted once all the tests have run.
	 */
	@ClassRule
	public static TemporaryFolder homes = new TemporaryFolder();

	@Test
	public void openFreshRepository() throws Exception {
		runJob("openFreshRepository");
	}

	@Test
	public void authenticateLocalUser() throws Exception {
		runJob("authenticateLocalUser");
	}

	@Test
	public void authenticateWithExpiredPassword() throws Exception {
		runJob("authenticateWithExpiredPassword");
	}

	@Test
	public void lockOutCountsFailedLogins() throws Exception {
		runJob("lockOutCountsFailedLogins");
	}

	@Test
	public void authorizeCommandByGroupMethodList() throws Exception {
		runJob("authorizeCommandByGroupMethodList");
	}

	@Test
	public void dualControlBetweenAdminAndSecadmin() throws Exception {
		runJob("dualControlBetweenAdminAndSecadmin");
	}

	@Test
	public void administerUserAccounts() throws Exception {
		runJob("administerUserAccounts");
	}

	@Test
	public void testAndRenameLocalPolicy() throws Exception {
		runJob("testAndRenameLocalPolicy");
	}

	@Test
	public void essPolicyAgainstSignInStandIn() throws Exception {
		runJob("essPolicyAgainstSignInStandIn");
	}

	private static void runJob(String job) throws Exception {
		// A new folder named after the job gives each child JVM a home with no repository in it.
		File home = homes.newFolder(job);
		SecurityChildJvm.Run run = SecurityChildJvm.run(home, SecurityJobs.class.getName(), job);
		// The child's output is the message, so a failing job shows its traces and verdict here.
		assertEquals(run.output, 0, run.exitCode);
	}
}
