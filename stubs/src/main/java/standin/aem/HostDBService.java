// Stand-in for the management server's side of the energy DB service: the in-memory AemDBService, plus what the server does with a discovered resource's collection.
package standin.aem;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBService;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * The DB service registered by the example. A resource stored with its collection (SNMP
 * discovery) has the collection's credentials stored in the client service for its access URL,
 * each of the collection's other resources related "accessedVia" to the collection's remote
 * service access points, and the collection's resources added to the resource caching service,
 * which tells the manageable endpoint factories.
 */
public class HostDBService extends AemDBService {

	private static final String RSAP_TYPE = "RemoteServiceAccessPoint";

	private final BaseResourceCachingService rcs;
	private final HostClientService clientService;

	public HostDBService(BaseResourceCachingService rcs, HostClientService clientService) {
		this.rcs = rcs;
		this.clientService = clientService;
	}

	public void setResourceData(EnergyManagedResource emr, ResourceCollection collection, BasicDiscoveryModuleAttributes attributes)
			throws AEMException {
		super.setResourceData(emr, collection, attributes);
		if (collection == null) {
			return;
		}
		List<ResourceInstance> resources = collection.getResourceInstances();
		if (emr instanceof AccessPoint) {
			for (ResourceInstance resource : resources) {
				clientService.storeCredential(((AccessPoint) emr).getAccessURL(), resource);
			}
		}
		List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
		for (ResourceInstance rsap : resources) {
			if (!RSAP_TYPE.equals(rsap.getResourceType())) {
				continue;
			}
			for (ResourceInstance resource : resources) {
				String type = resource.getResourceType();
				if (!RSAP_TYPE.equals(type) && !type.endsWith("Credentials")) {
					relationships.add(new RelationshipInstance("accessedVia", resource.getResourceReference(), rsap.getResourceReference()));
				}
			}
		}
		// related first, so that an endpoint made when the resources are added finds its access point
		rcs.addRelationships(relationships.toArray(new RelationshipInstance[relationships.size()]));
		rcs.addResources(resources.toArray(new ResourceInstance[resources.size()]));
	}
}
