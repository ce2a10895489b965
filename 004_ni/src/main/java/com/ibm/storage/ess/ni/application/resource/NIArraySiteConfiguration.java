package com.ibm.storage.ess.ni.application.resource;

/**
 * Configuration of one array site within an array (see {@link NIArray#getArraySiteConfiguration()}).
 */
public interface NIArraySiteConfiguration {
}
