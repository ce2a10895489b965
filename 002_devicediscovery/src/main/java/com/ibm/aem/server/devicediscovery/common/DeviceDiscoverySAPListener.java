package com.ibm.aem.server.devicediscovery.common;

import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The service access point registry listener of the device discovery MEPs. It knows the service
 * access points of this bundle, so a MEP finds the one for its access type.
 */
public class DeviceDiscoverySAPListener extends ServiceAccessPointRegistryListener
{
	private static final String CLASSNAME = DeviceDiscoverySAPListener.class.getName();
	/**
	 * This is the same logger name MEPCreateQueueElement uses, so both log under it.
	 */
	private static final Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");

	/**
	 * The service access points of this bundle.
	 */
	private static final String[] SAP_CLASSES = { SNMPDeviceServiceAccessPoint.class.getName(),
			ApplianceServiceAccessPoint.class.getName() };

	public DeviceDiscoverySAPListener() {
		super();
	}

	/**
	 * Adds the service access points of this bundle, created from their contributions in the
	 * extension registry (which carry the protocol and the weights). It needs no bundle context,
	 * so it can run from the activator's constructor.
	 */
	public void initialize() {
		logger.entering(CLASSNAME, "initialize");

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without a registry, nothing is added and the listener stays empty.
		if (registry == null) {
			logger.log(Level.WARNING, "No extension registry; no service access point added");
			logger.exiting(CLASSNAME, "initialize");
			return;
		}
		// Every extension point is scanned, not only device discovery's. A class is picked up
		// wherever it is contributed, as long as its name is in SAP_CLASSES.
		IExtensionPoint[] extensionPoints = registry.getExtensionPoints();
		if (extensionPoints != null) {
			for (IExtensionPoint extensionPoint : extensionPoints) {
				for (IExtension extension : extensionPoint.getExtensions()) {
					if (extension.isValid()) {
						addServiceAccessPoints(extension.getConfigurationElements());
					}
				}
			}
		}

		logger.exiting(CLASSNAME, "initialize");
	}

	private void addServiceAccessPoints(IConfigurationElement[] elements) {
		for (IConfigurationElement element : elements) {
			String className = element.getAttribute("class");
			// The trimmed name is matched, but the class is created from the attribute as
			// contributed.
			if (className != null && isSAPClass(className.trim())) {
				try {
					Object sap = element.createExecutableExtension("class");
					// Created objects that are not service access points are dropped without a log
					// entry.
					if (sap instanceof IServiceAccessPoint) {
						logger.log(Level.FINE, "Adding service access point " + className);
						serviceAccessPointAdded((IServiceAccessPoint) sap);
					}
				} catch (CoreException e) {
					// A class that fails to load is logged, and the remaining elements are still
					// processed.
					logger.log(Level.SEVERE, "Loading service access point " + className + " failed", e);
				}
			}
			// Child elements are walked recursively, so a matching class is found at any depth.
			// Each matching contribution creates its own instance.
			addServiceAccessPoints(element.getChildren());
		}
	}

	private static boolean isSAPClass(String className) {
		for (String sapClass : SAP_CLASSES) {
			if (sapClass.equals(className)) {
				return true;
			}
		}
		return false;
	}
}
