package com.ibm.storage.ess.ni.command.extensions;

/**
 * Asks the NI server to shut down.
 */
public class NIStopESSNIServer extends NIConnectionCommand
{
    /**
     * The command carries no fields; its type alone is the request.
     */
    private static final long serialVersionUID = 1L;
}
