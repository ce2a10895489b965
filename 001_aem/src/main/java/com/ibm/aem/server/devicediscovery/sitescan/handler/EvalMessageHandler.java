package com.ibm.aem.server.devicediscovery.sitescan.handler;

import com.ibm.pvcws.soap.handler.Handler;
import com.ibm.pvcws.soap.handler.HandlerDescriber;

/**
 * Client message handler for the SiteScan EvalService. The vendor bundle activator registers it
 * under the SOAP runtime's Handler and HandlerDescriber services, with its description in the
 * CLIENT_HANDLER_LIST property.
 */
public class EvalMessageHandler implements Handler, HandlerDescriber
{
	// Name of the handler type this instance describes
	private final String description;

	/**
	 * The description is fixed at construction, and the class offers no way to change it.
	 */
	public EvalMessageHandler(String description)
	{
		this.description = description;
	}
}
