package com.ibm.storage.ess.ni.client.extensions.services;

import java.io.Serializable;

/**
 * Which argument of a call names the resource that decides the node the call runs on.
 */
public class NIAddressInfo implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Index of the argument, or -1 if no argument names a resource.
     */
    public int elementNumber = -1;

    /**
     * The argument is an array of resources.
     */
    public boolean list = false;

    /**
     * The argument holds source/target pairs.
     */
    public boolean pair = false;

    /**
     * The target of a pair decides, rather than its source.
     */
    public boolean target = false;
}
