// Stand-in for the management server's SLP discovery (the module that serves the "slp" device discovery extensions); plain: it is handed a device's service advertisement instead of listening for one.
package standin.aem;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.SLPDiscoveryExtI;
import com.ibm.sysmgmt.utils.PropertyHintList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * SLP discovery: the extensions are the contributions whose first element is "slp"
 * (DeviceDiscoveryQueryHandler, protocol "slp"), a new instance for each advertisement. A
 * device's advertisement, its service type and attribute list, goes to every extension whose
 * getServiceType() is that type: the extension gets the advertised values of the attributes its
 * getDiscoveryInfo() asks for, as a String, or as a String[] for an attribute of the list type
 * 20. The resource the extension returns is stored in the energy DB.
 */
public class HostSLPDiscovery {

	/** Type code of an attribute handed over as the list of its values. */
	public static final int LIST_TYPE = 20;

	private static final Logger logger = Logger.getLogger("standin.aem");

	private final AemDBServiceI dbService;

	public HostSLPDiscovery(AemDBServiceI dbService) {
		this.dbService = dbService;
	}

	/**
	 * @param serviceType the advertised service type, e.g. "service:management-hardware.IBM:snmp-power-unit-mib"
	 * @param attributeList the advertised attributes in the SLP form "(name=value),(name=value1,value2)"
	 * @return the resources stored, one for each extension that returned one
	 */
	public List<EnergyManagedResource> discover(String serviceType, String attributeList) throws Exception {
		Map<String, List<String>> advertised = parseAttributes(attributeList);
		List<EnergyManagedResource> stored = new ArrayList<EnergyManagedResource>();
		for (IExtension extension : DeviceDiscoveryActivator.getDeviceDiscoveryQueryHandlerListener(true).getAllDeviceDiscoveryPoints("slp")) {
			IConfigurationElement element = extension.getConfigurationElements()[0];
			SLPDiscoveryExtI ext;
			try {
				ext = (SLPDiscoveryExtI) element.createExecutableExtension("class");
			} catch (CoreException e) {
				logger.log(Level.SEVERE, "SLP discovery extension " + element.getAttribute("class") + " could not be made", e);
				continue;
			}
			if (!serviceType.equalsIgnoreCase(ext.getServiceType())) {
				continue;
			}
			PropertyHintList attributes = ext.getDiscoveryInfo();
			for (Map.Entry<String, List<String>> a : advertised.entrySet()) {
				int type = attributes.getAttributeType(a.getKey());
				if (type == -1) {
					continue;
				}
				List<String> values = a.getValue();
				attributes.setAttributeValue(a.getKey(), (type == LIST_TYPE) ? values.toArray(new String[values.size()]) : String.join(",", values));
			}
			EnergyManagedResource emr = ext.processInitialDiscoveryData(attributes);
			if (emr == null) {
				logger.info(element.getAttribute("class") + " took no resource from the advertisement " + attributeList);
				continue;
			}
			dbService.setResourceData(emr);
			stored.add(emr);
		}
		return stored;
	}

	/**
	 * @return the values of each attribute of "(name=value),(name=value1,value2),keyword", in
	 *         order; a keyword has no values
	 */
	static Map<String, List<String>> parseAttributes(String attributeList) {
		Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
		int i = 0;
		int n = attributeList.length();
		while (i < n) {
			char c = attributeList.charAt(i);
			if (c == ',' || Character.isWhitespace(c)) {
				i++;
			} else if (c == '(') {
				int end = attributeList.indexOf(')', i);
				if (end < 0) {
					throw new IllegalArgumentException("Unbalanced parenthesis in " + attributeList);
				}
				String pair = attributeList.substring(i + 1, end);
				int eq = pair.indexOf('=');
				if (eq < 0) {
					attributes.put(pair.trim(), new ArrayList<String>());
				} else {
					List<String> values = new ArrayList<String>();
					for (String v : Arrays.asList(pair.substring(eq + 1).split(","))) {
						values.add(v.trim());
					}
					attributes.put(pair.substring(0, eq).trim(), values);
				}
				i = end + 1;
			} else {
				int end = attributeList.indexOf(',', i);
				if (end < 0) {
					end = n;
				}
				attributes.put(attributeList.substring(i, end).trim(), new ArrayList<String>());
				i = end;
			}
		}
		return attributes;
	}
}
