package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * Finds the argument of a copy services call that names the resource the call works on: the first
 * argument that is a resource ID, a source/target pair or a resource, or a non-empty array of
 * them. The source of a pair decides.
 */
public class NICSAddresser
{
    public static NIAddressInfo findAddressInfo(Object[] args)
    {
        NIAddressInfo info = new NIAddressInfo();
        // For null or empty args the result keeps elementNumber -1.
        for (int i = 0; args != null && i < args.length; i++)
        {
            Object arg = args[i];
            boolean list = arg instanceof Object[];
            // Only the first element of an array is checked. An empty array yields null, so the
            // search moves on to the next argument.
            Object element = list ? (((Object[]) arg).length > 0 ? ((Object[]) arg)[0] : null) : arg;
            if (element instanceof NIResourceIDPair || element instanceof NIResourceID || element instanceof NIResource)
            {
                info.elementNumber = i;
                info.list = list;
                // target is never set here, so for a pair the source always decides.
                info.pair = element instanceof NIResourceIDPair;
                return info;
            }
        }
        return info;
    }
}
