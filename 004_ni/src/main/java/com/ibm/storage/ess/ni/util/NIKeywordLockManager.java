package com.ibm.storage.ess.ni.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one lock object per keyword. Callers holding the same keyword get the same object, so
 * they can synchronize on it; the object is forgotten once every acquire has been released.
 */
public class NIKeywordLockManager
{
    private final Map locks = new HashMap();

    public synchronized Object acquireLock(String keyword)
    {
        KeywordLock lock = (KeywordLock) locks.get(keyword);
        if (lock == null)
        {
            lock = new KeywordLock();
            locks.put(keyword, lock);
        }
        // Counts the acquires not yet released. Every caller with this keyword shares this one
        // object.
        lock.users++;
        return lock;
    }

    public synchronized void releaseLock(String keyword)
    {
        KeywordLock lock = (KeywordLock) locks.get(keyword);
        // Releasing a keyword that is not held is ignored. After the last release, a later acquire
        // gets a new object.
        if (lock != null && --lock.users <= 0)
            locks.remove(keyword);
    }

    private static class KeywordLock
    {
        int users = 0;
    }
}
