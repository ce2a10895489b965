package com.ibm.storage.ess.ni.application.resource;

/**
 * SNMP trap notification settings.
 */
public interface NISNMPSettings {
}
