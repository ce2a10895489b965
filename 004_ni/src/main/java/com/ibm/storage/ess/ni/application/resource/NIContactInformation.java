package com.ibm.storage.ess.ni.application.resource;

/**
 * Contact information of a person responsible for the storage complex (built by
 * {@link NIResourceFactory#newContactInformation}).
 */
public interface NIContactInformation {
}
