// Stand-in for the management server's manageable endpoint kernel (com.ibm.usmi.kernel.manageableendpoint); called members only.
package com.ibm.usmi.kernel.manageableendpoint;

import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Base of the MEP factories. A factory is created from its extension, whose
 * attributes give the resource type ("resourceType"), the image URLs ("images",
 * comma-separated) and the string bundle ("resourceBundle"); the MEP service hands
 * it the resource caching service. It listens to the caching service for its resources.
 */
public abstract class DefaultManageableEndpointFactory implements IManageableEndpointFactory, ResourceCachingListener,
		IExecutableExtension {

	protected ResourceCachingService resourceCachingService = null;
	protected String resourceBundleLocation = null;
	private String resourceType = null;
	private String[] imageURLs = new String[0];

	public DefaultManageableEndpointFactory() {
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		resourceType = config.getAttribute("resourceType");
		resourceBundleLocation = config.getAttribute("resourceBundle");
		String images = config.getAttribute("images");
		if (images != null && images.trim().length() > 0) {
			imageURLs = images.split(",");
			for (int i = 0; i < imageURLs.length; i++) {
				imageURLs[i] = imageURLs[i].trim();
			}
		}
	}

	public void setResourceCachingService(ResourceCachingService resourceCachingService) {
		this.resourceCachingService = resourceCachingService;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String[] getImageURLs() {
		return imageURLs.clone();
	}
}
