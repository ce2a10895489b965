/*
 * Serves the logical configuration queries through a dynamic proxy: invoke looks up a public
 * method of this handler with the same name and parameter types and runs it. The queries read the
 * LSS information from the agent cache, so they reflect the cache's latest refresh. A volume
 * counts as defined when its bit is set in its LSS's volume bitmap, read most significant bit
 * first. The query methods shown always report success with code 0 and leave out ids that are not
 * defined instead of failing.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.commandagent.common.NILssInfo;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Logical configuration service of a storage server node, as far as the node answers it from its
 * agent cache: the LSSs of the storage image (those with volumes) and their volumes. The other
 * methods of the service throw NIUnsupportedException. The service object is a proxy of
 * NILogicalConfigurationService whose calls come here.
 */
public class NILogicalConfigServiceAgent implements InvocationHandler
{
    /**
     * LSS numbers run from 0 to 255, so each whole-image query checks every one of them.
     */
    private static final int LSS_COUNT = 256;

    /**
     * @return the service object
     */
    public static NILogicalConfigurationService newService()
    {
        return (NILogicalConfigurationService) Proxy.newProxyInstance(NILogicalConfigurationService.class.getClassLoader(),
            new Class[] { NILogicalConfigurationService.class }, new NILogicalConfigServiceAgent());
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        Method own;
        try
        {
            // The match is on exact name and parameter types, so an interface method with a
            // different signature here ends in NIUnsupportedException.
            own = getClass().getMethod(method.getName(), method.getParameterTypes());
        }
        catch (NoSuchMethodException e)
        {
            if (method.getDeclaringClass() == Object.class)
                return method.invoke(this, args);
            throw new NIUnsupportedException(method.getName() + " is not supported on a storage server node");
        }
        try
        {
            return own.invoke(this, args);
        }
        catch (InvocationTargetException e)
        {
            // Unwrapping lets the caller see the service method's own exception rather than the
            // reflection wrapper.
            throw e.getTargetException();
        }
    }

    public NIConfigQueryResultImpl getLogicalSubsystems(NIESSID ess)
    {
        List lsss = new ArrayList();
        NILssInfo info = NIAgentCache.CACHE.getLssInfo();
        for (int lss = 0; lss < LSS_COUNT; lss++)
        {
            // An LSS whose bitmap has no volumes is not reported at all.
            if (info.areVolumesDefined(lss))
                lsss.add(newLSS(new NILSSID(ess, lss), info));
        }
        return new NIConfigQueryResultImpl(lsss, true, 0);
    }

    public NIConfigQueryResultImpl getLogicalSubsystems(NILSSID[] ids)
    {
        List lsss = new ArrayList();
        NILssInfo info = NIAgentCache.CACHE.getLssInfo();
        for (int i = 0; i < ids.length; i++)
        {
            // Ids of LSSs without volumes are dropped without an error.
            if (info.areVolumesDefined(ids[i].getLSSNumber()))
                lsss.add(newLSS(ids[i], info));
        }
        return new NIConfigQueryResultImpl(lsss, true, 0);
    }

    public NIConfigQueryResultImpl getVolumes(NIESSID ess)
    {
        List volumes = new ArrayList();
        for (int lss = 0; lss < LSS_COUNT; lss++)
            addVolumes(new NILSSID(ess, lss), volumes);
        return new NIConfigQueryResultImpl(volumes, true, 0);
    }

    public NIConfigQueryResultImpl getVolumes(NILSSID lss)
    {
        List volumes = new ArrayList();
        addVolumes(lss, volumes);
        return new NIConfigQueryResultImpl(volumes, true, 0);
    }

    public NIConfigQueryResultImpl getVolumes(NIVolumeID[] ids)
    {
        List volumes = new ArrayList();
        NILssInfo info = NIAgentCache.CACHE.getLssInfo();
        for (int i = 0; i < ids.length; i++)
        {
            // An id whose bit is clear is dropped, so the result can be shorter than ids.
            if (isDefined(info, ids[i].getLSS().getLSSNumber(), ids[i].getVolNumber()))
                volumes.add(newVolume(ids[i]));
        }
        return new NIConfigQueryResultImpl(volumes, true, 0);
    }

    private static void addVolumes(NILSSID lss, List volumes)
    {
        NILssInfo info = NIAgentCache.CACHE.getLssInfo();
        int first = info.getFirstVolNum(lss.getLSSNumber());
        int last = info.getLastVolNum(lss.getLSSNumber());
        // A negative first volume number makes the loop run zero times; each number in the range
        // is still checked against the bitmap, since the range can have gaps.
        for (int vol = first; first >= 0 && vol <= last; vol++)
        {
            if (isDefined(info, lss.getLSSNumber(), vol))
                volumes.add(newVolume(new NIVolumeID(lss, vol)));
        }
    }

    private static boolean isDefined(NILssInfo info, int lss, int vol)
    {
        byte[] bitmap = info.getLssVolBitmap(lss);
        // For volume 10 this tests byte 1 with mask 0x80 >> 2 = 0x20; a volume past the bitmap's
        // end gives false instead of an index error.
        return vol >= 0 && vol / 8 < bitmap.length && (bitmap[vol / 8] & (0x80 >> (vol % 8))) != 0;
    }

    private static NILSSImpl newLSS(NILSSID id, NILssInfo info)
    {
        int count = 0;
        byte[] bitmap = info.getLssVolBitmap(id.getLSSNumber());
        // Counts the set bits in the same bit order as isDefined, giving the LSS's number of
        // defined volumes.
        for (int i = 0; i < bitmap.length * 8; i++)
        {
            if ((bitmap[i / 8] & (0x80 >> (i % 8))) != 0)
                count++;
        }
        // Only the id and the volume count are filled; the other attributes stay null, false or
        // zero.
        return new NILSSImpl(id, null, null, count, null, false, false, 0, 0, 0);
    }

    private static NIVolumeImpl newVolume(NIVolumeID id)
    {
        return new NIVolumeImpl(id, null, null, null, null, null, false, null, null, 0, 0, 0, 0, 0, 0, 0, null);
    }
}
