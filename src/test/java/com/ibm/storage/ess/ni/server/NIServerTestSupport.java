package com.ibm.storage.ess.ni.server;

import com.ibm.storage.ess.ni.client.extensions.services.NIESSNIServiceMethods;
import com.ibm.storage.ess.ni.client.extensions.services.NIFileManagementServiceInvocationHandler;
import com.ibm.storage.ess.ni.client.extensions.services.NIHMCServiceInvocationHandler;
import com.ibm.storage.ess.ni.client.extensions.services.NIPhysicalConfigServiceInvocationHandler;
import com.ibm.storage.ess.ni.client.extensions.services.NIProxyService;
import com.ibm.storage.ess.ni.client.extensions.services.NISecurityServiceInvocationHandler;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClientImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.NISecuritySynchronizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;

/**
 * Starts the one NI server of the test JVM on loopback (port 1750 and the others the server uses).
 * Every test class that needs the server calls start(); the settings below are set only where a
 * test has not set them before, so all classes share one server. The security repository is under
 * target/ni-server-test (emptied when this class starts the server); the log goes to the console
 * only. Like on a management console, the audit log, persistent data and exported files are under
 * /var/essni and /extra/var/essni.
 */
public final class NIServerTestSupport
{
    public static final String HOST = "127.0.0.1";

    /**
     * Seconds a client waits for the answer to a command.
     */
    public static final long COMMAND_TIMEOUT = 60;

    private NIServerTestSupport()
    {
    }

    /**
     * Synchronized so that two classes starting at once cannot both start the server.
     */
    public static synchronized NIESSNIServer start() throws Exception
    {
        NIESSNIServer server = NIESSNIServer.getInstanceOf();
        // Once the server is started, later calls return at once, so the settings below apply only
        // on the first start.
        if (server.isStarted())
            return server;
        File home = new File("target/ni-server-test").getAbsoluteFile();
        // The repository is emptied only when this class chooses its home. A home set earlier by a
        // test is kept as it is.
        if (System.getProperty("db2j.system.home") == null)
        {
            // Old accounts left in the repository would make readyAccount keep their old passwords
            // and groups.
            delete(new File(home, ".SECURITY_DB"));
            System.setProperty("db2j.system.home", home.getPath());
        }
        setIfUnset("essni.debug.file", "test");
        setIfUnset("com.ibm.storage.ess.ni.logging", "none");
        setIfUnset("com.ibm.storage.ess.ni.messageRouter.PrimaryIP", HOST);
        // The directory is created from the property, which may have been set before this class
        // ran.
        new File(System.getProperty("db2j.system.home")).mkdirs();
        server.start();
        return server;
    }

    /**
     * Puts an account in the repository whose password need not be changed at the first login, as
     * an installation would; an account that is there already is left as it is.
     */
    public static void readyAccount(String name, String password, String[] groups)
    {
        NIUserAccountImpl account = new NIUserAccountImpl(name, password, groups);
        // A new account starts expired. Setting the password once clears that, as
        // SecurityRulesTest shows.
        account.setPassword(password);
        NISecuritySynchronizer.getSecuritySynchronizer().performRequest(new NISynchronizationData(1, 1, account, null));
    }

    /**
     * @return a client logged in to the server
     */
    public static Client connect(String user, String password) throws Exception
    {
        NIReliableCommunicationsClient communication = NIReliableCommunicationsClientImpl.getDistinctInstance(
            new InetAddress[] { InetAddress.getByName(HOST) }, new NIAuthenticationInfo(user, password));
        communication.setCommandTimeout(COMMAND_TIMEOUT);
        int rc = communication.connect();
        // Return codes 0 and 1 both count as connected. Any other code fails the calling test
        // here.
        if (rc != 0 && rc != 1)
            throw new IllegalStateException("connect returned " + rc);
        return new Client(communication);
    }

    private static void setIfUnset(String key, String value)
    {
        if (System.getProperty(key) == null)
            System.setProperty(key, value);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        // listFiles gives null for a plain or missing file, and then only the file itself is
        // deleted. Failed deletions are ignored.
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }

    /**
     * A logged-in client with the service proxies of the client library.
     */
    public static final class Client
    {
        /**
         * Every service proxy of this client uses this one connection.
         */
        public final NIReliableCommunicationsClient communication;

        Client(NIReliableCommunicationsClient communication)
        {
            this.communication = communication;
        }

        public NIDomainService domain()
        {
            // Each call builds a new proxy over the same connection.
            return (NIDomainService) proxy(NIDomainService.class, new NIHMCServiceInvocationHandler(communication));
        }

        public NISecurityService security()
        {
            return (NISecurityService) proxy(NISecurityService.class, new NISecurityServiceInvocationHandler(communication));
        }

        public NIPersistentDataService persistentData()
        {
            // Persistent data goes through the same handler as the domain service.
            return (NIPersistentDataService) proxy(NIPersistentDataService.class,
                new NIHMCServiceInvocationHandler(communication));
        }

        public NIESSNIService essni()
        {
            return (NIESSNIService) proxy(NIESSNIService.class, new NIProxyService(
                new NIHMCServiceInvocationHandler(communication), new NIESSNIServiceMethods(communication)));
        }

        public NIPhysicalConfigurationService physicalConfiguration()
        {
            return (NIPhysicalConfigurationService) proxy(NIPhysicalConfigurationService.class,
                new NIPhysicalConfigServiceInvocationHandler(communication));
        }

        public NIFileManagementService fileManagement()
        {
            return (NIFileManagementService) proxy(NIFileManagementService.class,
                new NIFileManagementServiceInvocationHandler(communication));
        }

        private static Object proxy(Class service, InvocationHandler handler)
        {
            // The proxy uses this class's loader, so the service interface must be visible to it.
            return Proxy.newProxyInstance(NIServerTestSupport.class.getClassLoader(), new Class[] { service }, handler);
        }

        public void close()
        {
            // The client cannot be used after this.
            communication.disconnect();
        }
    }
}
