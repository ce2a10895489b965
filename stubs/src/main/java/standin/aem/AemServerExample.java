// Example that plays the management server's part, and no more: it starts the OSGi framework, builds the extension
// registry from the plugin.xml files, registers the host services and the energy DB service, starts the activators of
// the energy-management bundles, and then hands typed commands to the project's discovery, access, query and polling
// classes as the server would. Not the server itself; the host services are the stand-ins under stubs/.
package standin.aem;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.CommAgent;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.MeteringUnit;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.polling.PollingEngine;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryModule;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryProtocol;
import com.ibm.aem.server.devicediscovery.common.SNMPPowerUnitServerDiscoveryModule;
import com.ibm.aem.server.devicediscovery.common.SNMPPowerUnitServerDiscoveryProtocol;
import com.ibm.aem.server.devicediscovery.common.SNMPSwitchDeviceDiscoveryModule;
import com.ibm.aem.server.devicediscovery.common.SNMPSwitchDeviceDiscoveryProtocol;
import com.ibm.aem.server.devicediscovery.powerunit.PowerUnitManageableEndpoint;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionSerializer;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.manageableendpoint.DefaultManageableEndpointFactory;
import com.ibm.usmi.kernel.manageableendpoint.DefaultSAPManageableEndpoint;
import com.ibm.usmi.server.security.cts.impl.CTSImpl;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.discovery.integrator.IDiscoveryIntegratorService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointQuery;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import standin.powerxpert.PowerXpertResources;
import standin.storage.StorageInventory;

/**
 * The management server's part, for the energy-management bundles.
 *
 * Settings (system properties): "aem.home" the directory holding 001_aem/ and
 * 002_devicediscovery/ (default: the working directory); "aem.snmp.port" the SNMP port of the
 * devices for the snmp command (default 161); "aem.timeout" the seconds a command waits for a
 * discovery or query to finish (default 120).
 *
 * Commands read from standard input, one a line:
 * <pre>
 *   snmp COMMUNITY ADDRESS...        discover SNMP devices
 *   appliances ADDRESS...            discover appliances
 *   slp SERVICETYPE ATTRIBUTES       discover the device of an SLP service advertisement
 *   powerxpert USER PASSWORD         store the PowerXpert hierarchy (standin.powerxpert.PowerXpertResources)
 *   storage SERIAL...                store storage subsystems (standin.storage.StorageInventory)
 *   synapsense COMMUNITY ADDRESS NODE...  store a SynapSense gateway and its sensor nodes
 *   access ACCESSURL USER PASSWORD   request access
 *   revoke ACCESSURL                 revoke access
 *   query ACCESSURL                  query
 *   poll                             one polling round
 *   list                             the stored resources
 *   show MOID                        a resource's stored data and events
 *   quit
 * </pre>
 */
public class AemServerExample {

	private static final Logger logger = Logger.getLogger("standin.aem");

	/** Contributor name of the host's own extension points. */
	private static final String HOST_CONTRIBUTOR = "com.ibm.usmi.services";
	private static final String HOST_PLUGIN_XML = "/standin/aem/host-plugin.xml";
	private static final String SAP_POINT = "com.ibm.usmi.services.accesspoint.serviceAccessPoints";
	private static final String FACTORY_POINT = "com.ibm.usmi.kernel.manageableendpoint.factories";
	private static final String MEP_QUERY_POINT = "com.ibm.usmi.services.manageableendpoint.endpointQueries";
	/** The polling extensions, declared in 001_aem/plugin.xml. */
	public static final String POLLING_POINT = "com.ibm.aem.polling.pollingExtensions";

	/** Resource types the SNMP discovery selects for the power-unit module; "Switch" goes to the switch module. */
	public static final String[] SNMP_RESOURCE_TYPES = { "PowerUnit", "MeteringUnit", "CoolingUnit" };
	public static final String[] SNMP_SWITCH_RESOURCE_TYPES = { "Switch" };

	private static AemServerExample shared = null;

	private final File home;
	private final long timeoutSeconds;
	private IExtensionRegistry registry = null;
	private Framework framework = null;
	private BundleContext context = null;
	private BaseResourceCachingService rcs = null;
	private HostClientService clientService = null;
	private HostDiscoveryService discoveryService = null;
	private HostEventRouterService eventRouter = null;
	private HostDBService dbService = null;
	private final List<BundleActivator> activators = new ArrayList<BundleActivator>();
	private final Map<String, String> activatorStates = new LinkedHashMap<String, String>();
	private final List<DefaultManageableEndpointFactory> factories = new ArrayList<DefaultManageableEndpointFactory>();
	/** The manageable endpoint query extensions, by system OID. */
	private final Map<String, IManageableEndpointQuery> endpointQueries = new HashMap<String, IManageableEndpointQuery>();
	private PollingEngine pollingEngine = null;
	private int requestCount = 0;

	/**
	 * @param home the directory holding 001_aem/ and 002_devicediscovery/
	 */
	public AemServerExample(File home) {
		this.home = home;
		this.timeoutSeconds = Long.getLong("aem.timeout", 120).longValue();
	}

	/**
	 * The example started once for this JVM, with the settings' home: the bundles keep static
	 * state and the default extension registry can be set only once, so a JVM starts them once.
	 */
	public static synchronized AemServerExample startShared() throws Exception {
		if (shared == null) {
			AemServerExample example = new AemServerExample(new File(System.getProperty("aem.home", System.getProperty("user.dir"))));
			example.start();
			shared = example;
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		AemServerExample example = new AemServerExample(new File(System.getProperty("aem.home", System.getProperty("user.dir"))));
		example.start();
		for (Map.Entry<String, String> e : example.activatorStates().entrySet()) {
			System.out.println(e.getKey() + ": " + e.getValue());
		}
		System.out.println("ready");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!example.command(line.trim(), System.out)) {
				break;
			}
		}
		example.stop();
		System.exit(0);
	}

	/**
	 * Runs one command line and prints its result.
	 * @return false for quit
	 */
	public boolean command(String line, PrintStream out) {
		String[] w = line.split("\\s+");
		try {
			if (w[0].length() == 0) {
				return true;
			} else if (w[0].equals("quit")) {
				return false;
			} else if (w[0].equals("snmp") && w.length >= 3) {
				int port = Integer.getInteger("aem.snmp.port", 161).intValue();
				printStatuses(out, discoverSNMP(w[1], port, Arrays.copyOfRange(w, 2, w.length)));
			} else if (w[0].equals("appliances") && w.length >= 2) {
				printStatuses(out, discoverAppliances(Arrays.copyOfRange(w, 1, w.length)));
			} else if (w[0].equals("slp") && w.length == 3) {
				for (EnergyManagedResource emr : discoverSLP(w[1], w[2])) {
					out.println("stored " + emr.getMoid() + " " + emr.getName());
				}
			} else if (w[0].equals("powerxpert") && w.length == 3) {
				out.println("resources of " + PowerXpertResources.store(w[1], w[2]) + " stored");
			} else if (w[0].equals("storage") && w.length >= 2) {
				for (int i = 1; i < w.length; i++) {
					out.println("stored " + StorageInventory.store(dbService, w[i]).getMoid() + " " + w[i]);
				}
			} else if (w[0].equals("synapsense") && w.length >= 4) {
				CommAgent gateway = storeSynapSense(w[1], w[2], Arrays.copyOfRange(w, 3, w.length));
				out.println("stored " + gateway.getMoid() + " " + gateway.getName());
			} else if (w[0].equals("access") && w.length == 4) {
				out.println("requestAccess: " + requestAccess(w[1], w[2], w[3]));
			} else if (w[0].equals("revoke") && w.length == 2) {
				out.println("revokeAccess: " + revokeAccess(w[1]));
			} else if (w[0].equals("query") && w.length == 2) {
				out.println("query: " + query(w[1]));
			} else if (w[0].equals("poll") && w.length == 1) {
				poll();
				out.println("polled");
			} else if (w[0].equals("list") && w.length == 1) {
				List<String> resources = listResources();
				if (resources.isEmpty()) {
					out.println("no resources stored");
				}
				for (String s : resources) {
					out.println(s);
				}
			} else if (w[0].equals("show") && w.length == 2) {
				out.println(showResource(Long.parseLong(w[1])));
			} else {
				out.println("commands: snmp COMMUNITY ADDRESS... | appliances ADDRESS... | slp SERVICETYPE ATTRIBUTES"
						+ " | powerxpert USER PASSWORD | storage SERIAL... | synapsense COMMUNITY ADDRESS NODE..."
						+ " | access ACCESSURL USER PASSWORD | revoke ACCESSURL | query ACCESSURL | poll | list | show MOID | quit");
			}
		} catch (Exception e) {
			out.println("failed: " + e);
		}
		return true;
	}

	private static void printStatuses(PrintStream out, Map<String, Integer> statuses) {
		for (Map.Entry<String, Integer> e : statuses.entrySet()) {
			out.println("discovery " + e.getKey() + " complete: " + e.getValue());
		}
	}

	/**
	 * Builds the extension registry, starts the framework, registers the host services and the
	 * DB service, starts the four activators, then makes the manageable endpoint factories, the
	 * manageable endpoint query extensions and the polling engine from their contributions. An
	 * activator that cannot be started is recorded in {@link #activatorStates()}.
	 */
	public void start() throws Exception {
		registry = buildRegistry();

		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("aem-osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		context = framework.getBundleContext();

		rcs = new BaseResourceCachingService();
		clientService = new HostClientService();
		discoveryService = new HostDiscoveryService(registry);
		eventRouter = new HostEventRouterService();
		dbService = new HostDBService(rcs, clientService);
		context.registerService(IDiscoveryIntegratorService.class.getName(), new IDiscoveryIntegratorService() {
		}, null);
		context.registerService(ResourceCachingService.class.getName(), rcs, null);
		context.registerService(IManageableEndpointService.class.getName(), new IManageableEndpointService() {
		}, null);
		context.registerService(IManageableElementService.class.getName(), USMSManageableElementService.getInstance(), null);
		context.registerService(IUsmiClientService.class.getName(), clientService, null);
		context.registerService(ICTS.class.getName(), CTSImpl.getInstance(), null);
		context.registerService(IDiscoveryService.class.getName(), discoveryService, null);
		context.registerService(IEventRouterService.class.getName(), eventRouter, null);
		context.registerService(AemDBServiceI.class.getName(), dbService, null);

		startActivator("com.ibm.aem.common.Activator");
		startActivator("com.ibm.aem.polling.Activator");
		startActivator(readManifest(new File(home, "002_devicediscovery")).getMainAttributes().getValue("Bundle-Activator"));
		startActivator(readManifest(new File(home, "001_aem")).getMainAttributes().getValue("Bundle-Activator"));

		for (IConfigurationElement element : registry.getConfigurationElementsFor(FACTORY_POINT)) {
			try {
				DefaultManageableEndpointFactory factory = (DefaultManageableEndpointFactory) element.createExecutableExtension("class");
				factory.setResourceCachingService(rcs);
				factories.add(factory);
			} catch (CoreException | RuntimeException | LinkageError e) {
				logger.log(Level.SEVERE, "Manageable endpoint factory " + element.getAttribute("class") + " could not be made", e);
			}
		}

		for (IConfigurationElement element : registry.getConfigurationElementsFor(MEP_QUERY_POINT)) {
			try {
				IManageableEndpointQuery query = (IManageableEndpointQuery) element.createExecutableExtension("class");
				for (String oid : element.getAttribute("systemOIDs").split(",")) {
					endpointQueries.put(oid, query);
				}
			} catch (CoreException | RuntimeException | LinkageError e) {
				logger.log(Level.SEVERE, "Manageable endpoint query " + element.getAttribute("class") + " could not be made", e);
			}
		}

		List<Object> pollingExtensions = new ArrayList<Object>();
		Map<Object, List<String>> pollingSystemOIDs = new IdentityHashMap<Object, List<String>>();
		for (IConfigurationElement element : registry.getConfigurationElementsFor(POLLING_POINT)) {
			if (!"polling".equals(element.getName())) {
				continue;
			}
			try {
				Object extension = element.createExecutableExtension("class");
				pollingExtensions.add(extension);
				String oids = element.getAttribute("systemOIDs");
				if (oids != null) {
					pollingSystemOIDs.put(extension, Arrays.asList(oids.split(",")));
				}
			} catch (CoreException | RuntimeException | LinkageError e) {
				logger.log(Level.SEVERE, "Polling extension " + element.getAttribute("class") + " could not be made", e);
			}
		}
		pollingEngine = new PollingEngine(pollingExtensions, pollingSystemOIDs);
	}

	/**
	 * Stops the activators in reverse order and the framework.
	 */
	public void stop() throws Exception {
		for (int i = activators.size() - 1; i >= 0; i--) {
			try {
				activators.get(i).stop(context);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Stopping " + activators.get(i).getClass().getName() + " failed", e);
			}
		}
		activators.clear();
		if (framework != null) {
			framework.stop();
			framework.waitForStop(10000);
		}
	}

	/**
	 * The default registry of this JVM, with the host's extension points and the contributions
	 * of 002_devicediscovery/plugin.xml and 001_aem/plugin.xml, each under its bundle's
	 * symbolic name.
	 */
	private IExtensionRegistry buildRegistry() throws IOException, CoreException {
		Object token = new Object();
		final IExtensionRegistry reg = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, token);
		InputStream hostXml = AemServerExample.class.getResourceAsStream(HOST_PLUGIN_XML);
		reg.addContribution(hostXml, ContributorFactorySimple.createContributor(HOST_CONTRIBUTOR), false, HOST_CONTRIBUTOR, null, token);
		for (String part : new String[] { "002_devicediscovery", "001_aem" }) {
			File dir = new File(home, part);
			String name = readManifest(dir).getMainAttributes().getValue("Bundle-SymbolicName");
			try (InputStream xml = new FileInputStream(new File(dir, "plugin.xml"))) {
				if (!reg.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, token)) {
					logger.severe("Problems reading " + new File(dir, "plugin.xml"));
				}
			}
		}
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return reg;
			}
		});
		return reg;
	}

	private static Manifest readManifest(File part) throws IOException {
		try (InputStream in = new FileInputStream(new File(part, "META-INF/MANIFEST.MF"))) {
			return new Manifest(in);
		}
	}

	/**
	 * Makes the activator by class name and starts it with the framework's context.
	 */
	private void startActivator(String className) {
		try {
			BundleActivator activator = (BundleActivator) Class.forName(className).getDeclaredConstructor().newInstance();
			activator.start(context);
			activators.add(activator);
			activatorStates.put(className, "started");
		} catch (Exception | LinkageError e) {
			logger.log(Level.SEVERE, "Activator " + className + " could not be started", e);
			activatorStates.put(className, "not started: " + e);
		}
	}

	/**
	 * @return for each activator class name, "started" or "not started: " and the reason, in
	 *         start order
	 */
	public Map<String, String> activatorStates() {
		return new LinkedHashMap<String, String>(activatorStates);
	}

	public AemDBServiceI getDBService() {
		return dbService;
	}

	/**
	 * @return the DB service as the in-memory class, for its polling data and events
	 */
	public HostDBService getHostDBService() {
		return dbService;
	}

	public BundleContext getBundleContext() {
		return context;
	}

	public HostEventRouterService getEventRouter() {
		return eventRouter;
	}

	public HostClientService getClientService() {
		return clientService;
	}

	public PollingEngine getPollingEngine() {
		return pollingEngine;
	}

	/**
	 * Discovers SNMP devices through the discovery service: the power-unit module with the
	 * resource types {@link #SNMP_RESOURCE_TYPES} and the switch module with "Switch", each with
	 * the addresses, the port and a version 1 community credential. Waits until the modules
	 * report completion and the resources they found are stored.
	 * @return the status each discovery completed with (0 done, 1 nothing to discover, 4
	 *         cancelled), by discovery id (the module's id followed by ":"); a discovery that did
	 *         not complete within the timeout is missing
	 */
	public Map<String, Integer> discoverSNMP(String community, int port, String... addresses) throws Exception {
		String serialized = new String(ResourceCollectionSerializer.serialize(snmpCredential(community)), StandardCharsets.UTF_8);

		BasicDiscoveryModuleAttributes powerUnits = new BasicDiscoveryModuleAttributes(SNMPPowerUnitServerDiscoveryModule.class.getName());
		powerUnits.setSelectedResourceTypes(SNMP_RESOURCE_TYPES);
		powerUnits.setSelectedProtocols(new DiscoveryProtocol[] { snmpProtocol(new SNMPPowerUnitServerDiscoveryProtocol(), serialized, port) });
		BasicDiscoveryModuleAttributes switches = new BasicDiscoveryModuleAttributes(SNMPSwitchDeviceDiscoveryModule.class.getName());
		switches.setSelectedResourceTypes(SNMP_SWITCH_RESOURCE_TYPES);
		switches.setSelectedProtocols(new DiscoveryProtocol[] { snmpProtocol(new SNMPSwitchDeviceDiscoveryProtocol(), serialized, port) });

		CompletionListener listener = new CompletionListener(2, false);
		discoveryService.discover(addresses, new BasicDiscoveryModuleAttributes[] { powerUnits, switches }, listener);
		listener.await(timeoutSeconds);
		awaitStoreThreads();
		return listener.statuses();
	}

	/**
	 * @return a version 1 SNMP credential with the community
	 */
	private static ResourceInstance snmpCredential(String community) throws Exception {
		ResourceInstance credential = new ResourceInstance("", null, "SNMPCredentials");
		credential.setProperty(new Property("Community", community));
		credential.setProperty(new Property("Version", "1"));
		return credential;
	}

	private static DiscoveryProtocol snmpProtocol(DiscoveryProtocol protocol, String credential, int port) {
		protocol.setProperties(new Property[] { new Property("SNMPCredentials", new String[] { credential }),
				new Property("SNMPPort", Integer.valueOf(port)) });
		return protocol;
	}

	/**
	 * SNMPDeviceDiscoveryModule stores each device found on a thread of its own, started before
	 * the module reports completion: waits for those threads.
	 */
	private void awaitStoreThreads() throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutSeconds * 1000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("SNMPDeviceDiscoveryModule$SNMPCreateEndpointsWorkerThread")) {
				t.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Discovers appliances at the addresses through the discovery service and
	 * ApplianceDiscoveryModule. Waits until the module reports completion and, when it
	 * completed with 0, until the last address has been handled.
	 * @return the status the discovery completed with (0 done, 1 no addresses), by discovery
	 *         id; missing when it did not complete within the timeout
	 */
	public Map<String, Integer> discoverAppliances(String... addresses) throws InterruptedException {
		BasicDiscoveryModuleAttributes attributes = new BasicDiscoveryModuleAttributes(ApplianceDiscoveryModule.class.getName());
		DiscoveryProtocol protocol = new ApplianceDiscoveryProtocol();
		protocol.setProperties(new Property[] { new Property("IPv4Address", addresses) });
		attributes.setSelectedProtocols(new DiscoveryProtocol[] { protocol });
		CompletionListener listener = new CompletionListener(1, true);
		discoveryService.discover(null, new BasicDiscoveryModuleAttributes[] { attributes }, listener);
		listener.await(timeoutSeconds);
		return listener.statuses();
	}

	/**
	 * Discovers the device of an SLP service advertisement through the "slp" extensions that
	 * handle its service type, and stores the resources they return (see HostSLPDiscovery).
	 * @param attributes the advertisement's attribute list, "(name=value),(name=value1,value2)"
	 * @return the resources stored
	 */
	public List<EnergyManagedResource> discoverSLP(String serviceType, String attributes) throws Exception {
		return new HostSLPDiscovery(dbService).discover(serviceType, attributes);
	}

	/**
	 * Stores a SynapSense gateway and its sensor nodes as the server's inventory holds them (there
	 * is no SynapSense discovery): the gateway snmp://ADDRESS:161 with the SynapSense system OID,
	 * the community as its SNMP credential, and per node id a metering unit with the sensors 1
	 * temperature, 2 humidity and 3 battery voltage.
	 * @return the gateway stored, with its nodes
	 */
	public CommAgent storeSynapSense(String community, String address, String... nodeIDs) throws Exception {
		CommAgent gateway = new CommAgent();
		gateway.setName("SynapSense gateway " + address);
		gateway.setSNMPOid("1.3.6.1.4.1.29078.1");
		gateway.setAccessType("SNMP");
		gateway.setAccessURL("snmp://" + address + ":161");
		String[] names = { "Temperature", "Humidity", "Battery voltage" };
		PhysicalSensor.SensorType[] types = { PhysicalSensor.SensorType.TYPE_TEMPERATURE, PhysicalSensor.SensorType.TYPE_HUMIDITY,
				PhysicalSensor.SensorType.TYPE_VOLTAGE };
		for (String id : nodeIDs) {
			MeteringUnit node = new MeteringUnit();
			node.setName("Node " + id);
			node.setUniqueID(id);
			for (short i = 1; i <= types.length; i++) {
				PhysicalSensor sensor = new PhysicalSensor();
				sensor.setName(names[i - 1]);
				sensor.setUniqueID(String.valueOf(i));
				sensor.setIndex(i);
				sensor.setSensorType(types[i - 1]);
				node.addSensor(sensor);
			}
			gateway.addSensorNode(node);
		}
		dbService.setResourceData(gateway);
		clientService.storeCredential(gateway.getAccessURL(), snmpCredential(community));
		return gateway;
	}

	/**
	 * Tells the discovery's completion, and with waitForAll the progress 100 of its last
	 * address after a completion with 0.
	 */
	private static class CompletionListener implements IDiscoveryStatusListener {
		private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
		private final CountDownLatch completed;
		private final CountDownLatch allDone;
		private final boolean waitForAll;

		CompletionListener(int discoveries, boolean waitForAll) {
			completed = new CountDownLatch(discoveries);
			allDone = new CountDownLatch(1);
			this.waitForAll = waitForAll;
		}

		public void discoveryComplete(String id, int status) {
			statuses.put(id, Integer.valueOf(status));
			if (status != 0) {
				allDone.countDown();
			}
			completed.countDown();
		}

		public void discoveryProgressUpdate(String id, int percent) {
			if (percent >= 100) {
				allDone.countDown();
			}
		}

		void await(long seconds) throws InterruptedException {
			long end = System.currentTimeMillis() + seconds * 1000;
			completed.await(seconds, TimeUnit.SECONDS);
			if (waitForAll) {
				allDone.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			}
		}

		Map<String, Integer> statuses() {
			return new LinkedHashMap<String, Integer>(statuses);
		}
	}

	/**
	 * Requests access for the stored resource with the access URL, through the service access
	 * point of its access type. Access granted (0) unlocks the stored resource, as the server
	 * marks the access state of the resource it granted access to.
	 * @return what the service access point returns; -1 when no stored resource or service
	 *         access point fits
	 */
	public int requestAccess(String accessURL, String user, String password) {
		AccessPoint ap = findAccessPoint(accessURL);
		IServiceAccessPoint sap = (ap == null) ? null : sapFor(ap);
		if (sap == null) {
			return -1;
		}
		int rc = sap.requestAccess(accessURL, user, password, new PropertyHintList());
		if (rc == 0 && !"Unlocked".equals(ap.getAccessState())) {
			storeAccessState(ap, "Unlocked");
		}
		return rc;
	}

	/**
	 * Revokes access for the stored resource with the access URL, through the service access
	 * point of its access type. Access revoked (0) is handed to the manageable endpoint of the
	 * resource when a factory made one (updateAfterRevokeAccess with the hint "EMR"), else locks
	 * the stored resource, as the server does.
	 * @return what the service access point returns; -1 when no stored resource or service
	 *         access point fits
	 */
	public int revokeAccess(String accessURL) throws Exception {
		AccessPoint ap = findAccessPoint(accessURL);
		IServiceAccessPoint sap = (ap == null) ? null : sapFor(ap);
		if (sap == null) {
			return -1;
		}
		int rc = sap.revokeAccess(accessURL);
		if (rc == 0) {
			DefaultSAPManageableEndpoint mep = findEndpoint(ap);
			if (mep instanceof PowerUnitManageableEndpoint) {
				PropertyHintList hints = new PropertyHintList();
				hints.setAttributeValue("EMR", ap);
				((PowerUnitManageableEndpoint) mep).updateAfterRevokeAccess(new ArrayList<PropertyHintList>(Arrays.asList(hints)));
			} else {
				storeAccessState(ap, "Locked");
			}
		}
		return rc;
	}

	private void storeAccessState(AccessPoint ap, String accessState) {
		ap.setAccessState(accessState);
		try {
			dbService.setResourceData(ap);
		} catch (AEMException e) {
			logger.log(Level.SEVERE, "Access state of " + ap.getAccessURL() + " could not be stored", e);
		}
	}

	/**
	 * Queries (level 2) the stored resource with the access URL: a resource with the system OID
	 * of a manageable endpoint query extension is handed to its mepQuery, which queries it on a
	 * thread of its own; else through its manageable endpoint when a factory made one, else
	 * through the service access point of its access type, with the hints "OID" (its moid) and
	 * "EMR" (the resource).
	 * @return the overall status of the query; 0 when handed to a manageable endpoint query
	 *         extension, which reports none; -1 when no stored resource or service access point
	 *         fits or the query did not finish within the timeout
	 */
	public int query(String accessURL) throws Exception {
		AccessPoint ap = findAccessPoint(accessURL);
		if (ap == null) {
			return -1;
		}
		IManageableEndpointQuery endpointQuery = endpointQueries.get(ap.getSNMPOid());
		if (endpointQuery != null) {
			endpointQuery.mepQuery(ap.getMoid(), null);
			return 0;
		}
		DefaultSAPManageableEndpoint mep = findEndpoint(ap);
		if (mep != null) {
			final CountDownLatch done = new CountDownLatch(1);
			final ResourceCollectionStatus[] result = new ResourceCollectionStatus[1];
			mep.query(2, "query-" + (++requestCount), new IExtendedDiscoveryStatusListener() {
				public void discoveryComplete(String requestId, ResourceCollectionStatus status) {
					result[0] = status;
					done.countDown();
				}

				public void discoveryProgressUpdate(String requestId, ResourceCollectionStatus status) {
				}
			});
			done.await(timeoutSeconds, TimeUnit.SECONDS);
			return (result[0] == null) ? -1 : result[0].getOverallStatus();
		}
		IServiceAccessPoint sap = sapFor(ap);
		if (sap == null) {
			return -1;
		}
		PropertyHintList hints = new PropertyHintList();
		hints.setAttributeValue("OID", Long.valueOf(ap.getMoid()));
		hints.setAttributeValue("EMR", ap);
		ResourceCollectionStatus status = sap.query(accessURL, 2, hints);
		return (status == null) ? -1 : status.getOverallStatus();
	}

	/**
	 * @return the first stored access point with the access URL (in the order of the resource
	 *         types), a communication agent only when no device has the URL; or null
	 */
	private AccessPoint findAccessPoint(String accessURL) {
		AccessPoint agent = null;
		for (EnergyManagedResource.ResourceType type : EnergyManagedResource.ResourceType.values()) {
			for (EnergyManagedResource emr : dbService.getAllResourceData(type)) {
				if (emr instanceof AccessPoint && accessURL.equals(((AccessPoint) emr).getAccessURL())) {
					if (type != EnergyManagedResource.ResourceType.COMM_AGENT) {
						return (AccessPoint) emr;
					}
					if (agent == null) {
						agent = (AccessPoint) emr;
					}
				}
			}
		}
		return agent;
	}

	private static IServiceAccessPoint sapFor(AccessPoint ap) {
		return DeviceDiscoveryActivator.getDeviceDiscoverySAPListener(true).getServiceAccessPoint(ap.getAccessType());
	}

	/**
	 * @return the manageable endpoint registered for the resource caching service's resource
	 *         with the access point's moid, or null
	 */
	private DefaultSAPManageableEndpoint findEndpoint(AccessPoint ap) throws Exception {
		for (ResourceInstance ri : rcs.getResources(new ResourceListCriteria(ap.getType().getUSMItype()))) {
			if (ri.getResourceReference().getInternalId() != ap.getMoid()) {
				continue;
			}
			for (IManageableElement element : USMSManageableElementService.getInstance().getByGUID(ri.getResourceId())) {
				if (element instanceof DefaultSAPManageableEndpoint) {
					return (DefaultSAPManageableEndpoint) element;
				}
			}
		}
		return null;
	}

	/**
	 * Runs one polling round: PollingEngine.pollAll with the polling extensions of the
	 * registry.
	 */
	public void poll() {
		pollingEngine.pollAll();
	}

	/**
	 * @return one line per stored resource: moid, type, name and, for an access point, its
	 *         access URL, separated by tabs
	 */
	public List<String> listResources() {
		List<String> lines = new ArrayList<String>();
		for (EnergyManagedResource.ResourceType type : EnergyManagedResource.ResourceType.values()) {
			for (EnergyManagedResource emr : dbService.getAllResourceData(type)) {
				String line = emr.getMoid() + "\t" + type + "\t" + emr.getName();
				if (emr instanceof AccessPoint) {
					line += "\t" + ((AccessPoint) emr).getAccessURL();
				}
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * @return the stored resource, its polling data and its events, one a line; "no resource
	 *         MOID" when there is none
	 */
	public String showResource(long moid) {
		EnergyManagedResource emr = dbService.getResourceData(moid, true);
		if (emr == null) {
			return "no resource " + moid;
		}
		StringBuilder sb = new StringBuilder(emr.toString());
		for (AbstractDataCollection data : dbService.getPollingData(moid)) {
			sb.append("\ndata: ").append(data);
		}
		for (EventData event : dbService.getEvents()) {
			if (event.getMoid() == moid) {
				sb.append("\nevent: ").append(event);
			}
		}
		return sb.toString();
	}
}
