package com.ibm.aem.server.devicediscovery.common;

import com.ibm.usmi.services.discovery.snmp.SNMPDiscoveryProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class defines the protocol for a SNMP device discovery module. It 
 * specifies which devices, by the system object ID, this device discovery 
 * module can discover.
 */
public abstract class SNMPDeviceDiscoveryProtocol extends SNMPDiscoveryProtocol
{
    
    
	/**
	 * Constructor for SNMPDeviceDiscoveryProtocol
	 * @param protocolID The ID for this protocol
	 */
	public SNMPDeviceDiscoveryProtocol(String protocolID) {
		super(protocolID);
	}
	
	
	/**
	 * Get the list of system object IDs for devices supported by this
	 * protocol
	 * @return A List of the system object IDs declared by the "snmp"
	 *         elements of the registered device discovery extensions.
	 */
	public List<String> getIncludeOIDs() {
		List<String> systemOIDs = new ArrayList<String>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		// Only extension points in the "com.ibm.aem.server.devicediscovery" namespace are
		// collected.
		IExtensionPoint[] extPoint = registry.getExtensionPoints("com.ibm.aem.server.devicediscovery");
		
		Collection<IExtension> extList = new ArrayList<IExtension>();
		if (extPoint != null) {
			for(IExtensionPoint extPt : extPoint) {
				extList.addAll(Arrays.asList(extPt.getExtensions()));
			}
		}
		for (IExtension ext : extList) {
			if (!ext.isValid()) {
				continue;
			}
			
			IConfigurationElement[] configurationElements = ext.getConfigurationElements();
			
			for (IConfigurationElement element : configurationElements) {
				// Only elements named "snmp" contribute OIDs.
				if (element != null && element.getName().equals(
						"snmp")) {
	
					
					String attribute = element.getAttribute("systemOIDs");
					//extension point that discovers this resource type might have multiple codes,
					//given as a comma separated list.
					
					if (attribute == null){
						continue;
					}
					
					// Values are split on commas without trimming or de-duplication, so the same
					// OID can appear more than once across extensions.
					systemOIDs.addAll(Arrays.asList(attribute.split(",")));
					// Only the first "snmp" element carrying systemOIDs is read per extension.
					break;
				}
			}
		}
		
		return systemOIDs;
	}

	
	/**
	 * Get the list of system object IDs that should be excluded from discovery
	 * @return A List of the object IDs that should be excluded from discovery.
	 *         If null is returned, there are no object IDs that should be
	 *         excluded
	 */
	public List<String> getExcludeOIDs() {
		// Null means nothing is excluded.
		return null;
	}
}
