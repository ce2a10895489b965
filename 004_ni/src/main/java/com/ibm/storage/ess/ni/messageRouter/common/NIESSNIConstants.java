package com.ibm.storage.ess.ni.messageRouter.common;

/**
 * Constants shared by the NI server components.
 */
public interface NIESSNIConstants
{
}
