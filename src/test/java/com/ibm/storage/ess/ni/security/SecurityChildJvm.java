package com.ibm.storage.ess.ni.security;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in a JVM of its own on the test class path, with db2j.system.home set to the
 * directory given, the remote sign-in stand-in reading the users file of usersFile(), and the
 * message router (started by the synchronizer's peer link) kept on loopback.
 */
final class SecurityChildJvm {

	static final class Run {
		final int exitCode;
		final String output;

		Run(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	private SecurityChildJvm() {
	}

	static Run run(File home, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(classPath());
		// The home directory is both db2j.system.home and the child's working directory.
		command.add("-Ddb2j.system.home=" + home.getAbsolutePath());
		command.add("-Dcom.ibm.security.authn.usersFile=" + usersFile(home).getAbsolutePath());
		// These keep the message router on loopback.
		command.add("-Dcom.ibm.storage.ess.ni.messageRouter.PrimaryIP=127.0.0.1");
		command.add("-Dcom.ibm.storage.ess.ni.messageRouter.ServerPort=0");
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		// nanoTime in the name keeps the logs of successive runs in the same home apart.
		File log = new File(home, "jvm-" + System.nanoTime() + ".log");
		Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(log).start();
		// After 120 s the child is killed and waited for, and the run reports exit code -1 with
		// "timed out" before the log.
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
			return new Run(-1, "timed out\n" + read(log));
		}
		return new Run(process.exitValue(), read(log));
	}

	/** The users of the remote sign-in stand-in: user:password:remote groups. */
	static File usersFile(File home) throws IOException {
		File file = new File(home, "signin-users.txt");
		// The file is written only if it is absent, so a users file already in the home is kept.
		// Each line has the form user:password:comma-separated groups.
		if (!file.exists()) {
			FileWriter writer = new FileWriter(file);
			writer.write("dsadmin:Secret1x:storageAdmins\n");
			writer.write("dsmon:Watch1xx:watchers\n");
			writer.write("dsboth:Both1xxx:storageAdmins,secAdmins\n");
			writer.write("dsother:Other1xx:others\n");
			writer.close();
		}
		return file;
	}

	/** The class path of this JVM, with absolute entries: the child runs in another directory. */
	private static String classPath() {
		// Entries are made absolute because the child's working directory is the home, not this
		// JVM's.
		StringBuilder path = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (path.length() > 0) {
				path.append(File.pathSeparator);
			}
			path.append(new File(entry).getAbsolutePath());
		}
		return path.toString();
	}

	private static String read(File log) throws IOException {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}
}
