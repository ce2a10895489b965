package com.ibm.storage.ess.ni.utilPrograms;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Watches the addresses of this node's two network interfaces. The interfaces are the ones that
 * held the configured primary and secondary addresses when the check thread started; each check
 * reads the IPv4 address they hold now.
 */
public class NINodeAgent
{
    private static final Logger logger = NILoggerFactory.getLogger(NINodeAgent.class);

    /**
     * 30 seconds between unrequested checks.
     */
    private static final long CHECK_INTERVAL = 30000L;

    /**
     * Names are resolved once, when the thread starts. An address that changes on the same
     * interface is seen, but an address that moves to another interface is not.
     */
    private String[] interfaceNames = new String[2];
    private InetAddress[] localIPs = new InetAddress[2];
    private boolean checkRequested = false;
    private long checkCount = 0;

    /**
     * Starts the daemon thread that checks the interface addresses periodically and on request.
     */
    public void startIPCheckThread()
    {
        // A null address, or no interface holding it, leaves the name null, and that slot then
        // always reads null.
        interfaceNames[0] = interfaceName(NIMessageRouterMetaData.getPrimaryInetAddress());
        interfaceNames[1] = interfaceName(NIMessageRouterMetaData.getSecondaryInetAddress());
        Thread thread = new Thread("NINodeAgent IP check")
        {
            public void run()
            {
                while (true)
                {
                    checkIPs();
                    synchronized (NINodeAgent.this)
                    {
                        try
                        {
                            // A request that arrived during checkIPs skips the wait, so the next
                            // check runs right away.
                            if (!checkRequested)
                                NINodeAgent.this.wait(CHECK_INTERVAL);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the check thread for good.
                            return;
                        }
                        // The flag is cleared after the wait, so a request made during the wait is
                        // served by the check that follows.
                        checkRequested = false;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Asks for a fresh check and waits up to the timeout for it.
     *
     * @return the primary and secondary address; an entry is null if it is not known
     */
    public synchronized InetAddress[] getLocalIPs(int timeout)
    {
        // Snapshot of the count: the caller waits for a check that completes after this call.
        long count = checkCount;
        checkRequested = true;
        notifyAll();
        long deadline = System.currentTimeMillis() + timeout;
        long left = timeout;
        // A timeout of 0 or less does not wait and returns the last known addresses.
        while (checkCount == count && left > 0)
        {
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait early, and the last known addresses are returned.
                break;
            }
            left = deadline - System.currentTimeMillis();
        }
        // Returns a copy so callers cannot change the stored addresses.
        return new InetAddress[] { localIPs[0], localIPs[1] };
    }

    private void checkIPs()
    {
        // The lookups run outside the lock so slow interface queries do not hold up callers. The
        // result is then published as a whole array.
        InetAddress[] ips = new InetAddress[2];
        for (int i = 0; i < 2; i++)
            ips[i] = currentAddress(interfaceNames[i]);
        synchronized (this)
        {
            localIPs = ips;
            checkCount++;
            notifyAll();
        }
    }

    private static String interfaceName(InetAddress address)
    {
        try
        {
            NetworkInterface ni = (address == null) ? null : NetworkInterface.getByInetAddress(address);
            return (ni == null) ? null : ni.getName();
        }
        catch (SocketException e)
        {
            logger.throwable(e);
            return null;
        }
    }

    private static InetAddress currentAddress(String name)
    {
        if (name == null)
            return null;
        try
        {
            NetworkInterface ni = NetworkInterface.getByName(name);
            if (ni == null)
                return null;
            Enumeration addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements())
            {
                InetAddress address = (InetAddress) addresses.nextElement();
                // Takes the first IPv4 address in enumeration order. IPv6 addresses are skipped.
                if (address instanceof Inet4Address)
                    return address;
            }
        }
        catch (SocketException e)
        {
            logger.throwable(e);
        }
        return null;
    }
}
