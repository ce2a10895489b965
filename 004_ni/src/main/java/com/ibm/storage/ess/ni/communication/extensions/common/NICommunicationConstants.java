package com.ibm.storage.ess.ni.communication.extensions.common;

/**
 * Constants shared by the client and server sides of the NI communication protocol.
 */
public interface NICommunicationConstants
{
}
