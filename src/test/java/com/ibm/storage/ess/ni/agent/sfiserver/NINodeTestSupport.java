package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.NISledRunnerClient;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.server.NIServerTestSupport;

import standin.sledrunner.SledRunnerStandIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The two nodes of storage image IBM.2107-951.75ABC01, each an NISFIServerAgent in a process of its
 * own beside the NI server of the test JVM, joined to it and to each other through the message
 * router, all knowing the others from the known-nodes setting. The microcode stand-ins of both
 * read one data file (a copy of the stand-in's resource),
 * and each has a control port and a SledRunner server stand-in in the test JVM; a node's output goes to output.txt in its log directory (the
 * system property ninode.logging names a logging configuration for the nodes). The nodes run on
 * loopback addresses of their own (127.0.0.2 and 127.0.0.3) in debug mode: the system property
 * essni.debug.file names a debug file that both share, from which their caches take the LSS
 * information (NIDefaultLssInfo) instead of asking the microcode. It starts with the LSS lines of the
 * stand-in data; setDebugOwner changes it.
 */
public final class NINodeTestSupport
{
    /**
     * Node names are this image followed by the server number.
     */
    public static final String IMAGE = "IBM.2107-951.75ABC01";
    /**
     * These arrays are indexed by server number. Each router also uses its port + 1 as its backup
     * port, so 2805, 2806, 2815 and 2816 must be free.
     */
    private static final String[] ADDRESSES = { "127.0.0.2", "127.0.0.3" };
    private static final int[] ROUTER_PORTS = { 2805, 2815 };
    private static final int[] CONTROL_PORTS = { 2900, 2901 };
    private static final int[] SLEDRUNNER_PORTS = { 2910, 2911 };

    /**
     * The list is indexed by server number, which kill relies on.
     */
    private static final List<Process> nodes = new ArrayList<Process>();
    private static final List<SledRunnerStandIn> sledRunners = new ArrayList<SledRunnerStandIn>();
    private static Path data;
    private static Path debug;

    private NINodeTestSupport()
    {
    }

    /**
     * Starts the NI server, knowing both nodes from the known-nodes setting, then both nodes, and
     * waits until each has started.
     */
    public static synchronized void start() throws Exception
    {
        if (!nodes.isEmpty())
            return;
        // This is set before the NI server starts so the server knows both nodes.
        System.setProperty(NISFIServerAgent.KNOWN_NODES_PROPERTY, node(0) + "," + node(1));
        NIServerTestSupport.start();
        Path scratch = Files.createTempDirectory("ni-nodes");
        data = scratch.resolve("storage-image.txt");
        Files.copy(NINodeTestSupport.class.getClassLoader().getResourceAsStream("standin/ci/storage-image.txt"), data);
        debug = scratch.resolve("debug.txt");
        List<String> lss = new ArrayList<String>();
        // The header starts with "#", so setDebugOwner keeps it unchanged.
        lss.add("# LSS information of the nodes: lss <hex LSS> <owning server> [<hex volume ranges>]");
        for (String line : Files.readAllLines(data, StandardCharsets.US_ASCII))
        {
            if (line.startsWith("lss "))
                lss.add(line);
        }
        Files.write(debug, lss, StandardCharsets.US_ASCII);
        // The HMC entry has the same name@address:port form as node().
        String hmc = NIMessageRouterMetaData.getEssServerName() + "@" + NIMessageRouterMetaData.getPrimaryInetAddress().getHostAddress()
            + ":" + NIMessageRouterMetaData.getEssServerPort();
        for (int n = 0; n < 2; n++)
        {
            SledRunnerStandIn sledRunner = new SledRunnerStandIn(n, SLEDRUNNER_PORTS[n]);
            sledRunner.start();
            sledRunners.add(sledRunner);
            File log = scratch.resolve("node" + n).toFile();
            log.mkdirs();
            String mr = "-Dcom.ibm.storage.ess.ni.messageRouter.";
            List<String> command = new ArrayList<String>();
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("-Dcom.ibm.storage.ess.ni.agent.AgentType=2");
            command.add("-Dessni.debug.file=" + debug);
            command.add(mr + "ServerName=" + name(n));
            command.add(mr + "PrimaryIP=" + ADDRESSES[n]);
            command.add(mr + "ServerPort=" + ROUTER_PORTS[n]);
            command.add(mr + "BackupServerPort=" + (ROUTER_PORTS[n] + 1));
            // Each node is told of the HMC and its peer, not of itself.
            command.add("-D" + NISFIServerAgent.KNOWN_NODES_PROPERTY + "=" + hmc + "," + node(1 - n));
            command.add("-Dstandin.ci.data=" + data);
            command.add("-Dstandin.ci.controlPort=" + CONTROL_PORTS[n]);
            command.add("-D" + NISledRunnerClient.PORT_PROPERTY + "=" + SLEDRUNNER_PORTS[n]);
            command.add("-Dcom.ibm.storage.ess.ni.logging.LogDir=" + log);
            if (System.getProperty("ninode.logging") != null)
                command.add("-Dcom.ibm.storage.ess.ni.logging=" + System.getProperty("ninode.logging"));
            command.add(NISFIServerAgent.class.getName());
            // Merging stderr into stdout lets one reader drain the node's output.
            final Process node = new ProcessBuilder(command).redirectErrorStream(true).start();
            nodes.add(node);
            final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
            final File output = new File(log, "output.txt");
            Thread reader = new Thread("node " + n + " output")
            {
                public void run()
                {
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(node.getInputStream()));
                        PrintWriter w = new PrintWriter(output))
                    {
                        for (String line = r.readLine(); line != null; line = r.readLine())
                        {
                            lines.add(line);
                            w.println(line);
                            // Each line is flushed so output.txt is complete up to a crash or
                            // kill.
                            w.flush();
                        }
                    }
                    catch (Exception e)
                    {
                        // the process ended
                    }
                }
            };
            // A daemon thread does not keep the JVM alive after the tests.
            reader.setDaemon(true);
            reader.start();
            String line = "";
            // Each line must arrive within 60 s, and the node counts as started at the first line
            // containing "started".
            while (!line.contains("started"))
            {
                line = lines.poll(60, TimeUnit.SECONDS);
                if (line == null)
                    throw new IllegalStateException("node " + name(n) + " did not start: " + lines);
            }
        }
        // The hook stops the nodes if the JVM ends without the tests' own stop.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                stop();
            }
        });
    }

    public static synchronized void stop()
    {
        // All nodes are told to end first so they shut down together before the waits.
        for (Process node : nodes)
            node.destroy();
        // a later start binds the same ports
        for (Process node : nodes)
        {
            try
            {
                // A node gets up to 10 s to exit before it is ended forcibly.
                if (!node.waitFor(10, TimeUnit.SECONDS))
                    node.destroyForcibly().waitFor();
            }
            catch (InterruptedException e)
            {
                // This keeps the interrupt visible to the caller.
                Thread.currentThread().interrupt();
            }
        }
        nodes.clear();
        for (SledRunnerStandIn sledRunner : sledRunners)
        {
            try
            {
                sledRunner.stop();
            }
            catch (Exception e)
            {
                // already closed
            }
        }
        sledRunners.clear();
    }

    /**
     * Ends a node's process at once, as a crash would.
     */
    public static synchronized void kill(int server) throws Exception
    {
        Process node = nodes.get(server);
        // The process stays in the list, and stop waits on it again, which returns at once since
        // it has already ended.
        node.destroyForcibly();
        node.waitFor();
    }

    public static String name(int server)
    {
        return IMAGE + server;
    }

    /**
     * @return the node's entry in the known-nodes setting
     */
    private static String node(int server)
    {
        return name(server) + "@" + ADDRESSES[server] + ":" + ROUTER_PORTS[server];
    }

    /**
     * Gives the LSS to the server in the debug file of the nodes; a node's cache sees it at its next
     * update.
     */
    public static synchronized void setDebugOwner(int lss, int server) throws Exception
    {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(debug, StandardCharsets.US_ASCII))
        {
            String[] w = line.split(" ");
            // The LSS is hex. A line like "lss 11 1 <ranges>" becomes "lss 11 0 <ranges>", keeping
            // only the fourth word after the owner.
            if (w[0].equals("lss") && Integer.parseInt(w[1], 16) == lss)
                line = "lss " + w[1] + " " + server + (w.length > 3 ? " " + w[3] : "");
            lines.add(line);
        }
        // Writing a temporary file and moving it atomically means a node never reads a
        // half-written debug file.
        Path tmp = debug.resolveSibling("debug.txt.tmp");
        Files.write(tmp, lines, StandardCharsets.US_ASCII);
        Files.move(tmp, debug, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Sends a command to the control port of a node's microcode stand-in.
     *
     * @return its answer
     */
    public static String control(int server, String command) throws Exception
    {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), CONTROL_PORTS[server]))
        {
            // Each call sends one command and reads a one-line answer, failing after 90 s of
            // silence.
            s.setSoTimeout(90000);
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out.println(command);
            return in.readLine();
        }
    }
}
