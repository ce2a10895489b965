package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage image of the management domain given by its two node addresses, optionally with its
 * ESS ID and the authentication to use (see {@link NIResourceFactory#newESSDomainElement}).
 */
public interface NIESSDomainElement {
}
