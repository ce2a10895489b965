package com.ibm.storage.ess.ni.application.resource;

/**
 * Settings of the SMTP server used for e-mail notification.
 */
public interface NISMTPSettings {
}
