package com.ibm.aem.server.devicediscovery.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

/* This class is used when obtaining device discovery extension point objects on the local machine.
 * 
 *   This class handles the registry listener and its changes.
 *    
 */
public class DeviceDiscoveryQueryHandler implements IRegistryChangeListener{
	
    private static final String CLASSNAME = DeviceDiscoveryQueryHandler.class.getName();
    private static final Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");
    
    
    private String  _extensionID = "com.ibm.aem.server.devicediscovery";
    public final String _snmpOnlyCollection = "snmp";
    public final String _slpOnlyCollection = "slp";
    public final String _webSvcOnlyCollection = "websvc";
    
    /*
     * Registry changes are not handled.
     */
    public void registryChanged(IRegistryChangeEvent e) {
    }
    
    /*
     * This pulls extensions based on a string equality check of the communication protocol.
     * For example, we will pull either http COMMPROTOCOL http, snmp for SNMP, etc.  No parsing, hence the compare equals.
     */
    public Collection<IExtension> getAllDeviceDiscoveryPoints(String commProtocol) {
    	
    	// All device discovery extensions.
    	Collection<IExtension> extensions = getAllDiscoveryExtPoints();

    	//Now, pull out those extensions that are irrelevant, based on the comm protocol.
    	Collection<IExtension> ActiveExtensions = new ArrayList<IExtension>();
	    // Filters a copy, so the collection being iterated is never modified during the loop.
	    ActiveExtensions.addAll(extensions);
    	Iterator<IExtension> i = extensions.iterator();
	    while (i.hasNext()){
	    	IExtension ext = (IExtension)i.next();

	    	IConfigurationElement elements[] = ext.getConfigurationElements();
	    	
	    	String id = elements[0].getName().toLowerCase();
	    	//Leave in only those items where the tags and commprotocols match.
	    	if ( !id.equals(commProtocol.toLowerCase()) ){
	    		ActiveExtensions.remove(ext);
	    	}
	    } //end - while
	    return ActiveExtensions;
    }
    /*
     * Not implemented; always returns null.
     */
    public List <DeviceDiscoveryQueryHandler> getDeviceDiscoveryPointsForTypes(List <String> queryClasses) {
       return null;
    }
    /*
     * This method will pull all the potential extension points.  We will use the string extensionID as the limiting factor.
     */
    public Collection<IExtension> getAllDiscoveryExtPoints(){
    	IExtensionRegistry registry = Platform.getExtensionRegistry();	
		// A null result is treated as no extension points, giving an empty list.
		IExtensionPoint[] extPoint = registry.getExtensionPoints(this._extensionID);
		ArrayList<IExtension> extList = new ArrayList<IExtension>();
		// Add as many extension points as there are.
		if (extPoint != null) {
			for (IExtensionPoint extPt : extPoint) {	
				extList.addAll(Arrays.asList(extPt.getExtensions()));
			}
		}
		return extList;
    }
} //end - public class
