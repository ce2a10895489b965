package com.ibm.storage.ess.ni.application.resource;

/**
 * A network port of a central electronics complex (CEC).
 */
public interface NICECNetworkPort extends NINetworkPort {
}
