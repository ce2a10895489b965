package com.ibm.storage.ess.ni.command.extensions;

/**
 * A command about the connection itself, which the NI server answers without a service method.
 */
public class NIConnectionCommand extends NICommand
{
    /**
     * The implicit constructor leaves serviceName null, so no service method is named.
     */
    private static final long serialVersionUID = 1L;
}
