// Stand-in for the management server's discovery service (an IDiscoveryService implementation); plain: it runs the named discovery modules.
package standin.aem;

import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.IDiscoveryModule;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;

/**
 * The discovery service: the modules are the "discoveryModule" contributions to the host's
 * extension point, one instance per class, made when first asked for; the module id is the
 * class name. Each attributes object of a request goes to the module it names.
 */
public class HostDiscoveryService implements IDiscoveryService {

	/** The host's extension point of discovery modules. */
	public static final String MODULES_POINT = "com.ibm.usmi.services.discovery.discoveryModules";

	private static final Logger logger = Logger.getLogger("standin.aem");
	private static final AtomicLong count = new AtomicLong();

	private final IExtensionRegistry registry;
	private final Map<String, IDiscoveryModule> modules = new HashMap<String, IDiscoveryModule>();

	public HostDiscoveryService(IExtensionRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Gives each attributes object without a discovery instance id a new one, and starts the
	 * module it names; a module id that is not registered is logged and skipped.
	 * @return the id returned by the last module started; null if none was
	 */
	public String discover(String[] addresses, BasicDiscoveryModuleAttributes[] attributes, IDiscoveryStatusListener listener) {
		String id = null;
		if (attributes == null) {
			return null;
		}
		for (BasicDiscoveryModuleAttributes attrs : attributes) {
			IDiscoveryModule module = getModule(attrs.getModuleId());
			if (module == null) {
				logger.warning("No discovery module " + attrs.getModuleId());
				continue;
			}
			if (attrs.getDiscoveryInstanceId() == null) {
				attrs.setDiscoveryInstanceId("discovery-" + count.incrementAndGet());
			}
			id = module.discover(addresses, attrs, listener);
		}
		return id;
	}

	/**
	 * @return the module with the class name, made from its contribution on first use; null if
	 *         there is no such contribution or it cannot be made
	 */
	public synchronized IDiscoveryModule getModule(String moduleId) {
		IDiscoveryModule module = modules.get(moduleId);
		if (module != null || moduleId == null) {
			return module;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(MODULES_POINT)) {
			if (moduleId.equals(element.getAttribute("class"))) {
				try {
					module = (IDiscoveryModule) element.createExecutableExtension("class");
					modules.put(moduleId, module);
				} catch (CoreException e) {
					logger.log(Level.SEVERE, "Discovery module " + moduleId + " could not be made", e);
				}
				break;
			}
		}
		return module;
	}
}
