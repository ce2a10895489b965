/*
 * Checks the rules without starting node processes. NICopyServicesCommand objects are built for
 * getFlashCopies with address info from NICSAddresser and split with applyOwnership under
 * SERVER_0. The tests check which parameters stay on this node and which go to the peer clone.
 * Hand-built class reports of two servers are passed to NISledRunnerResultCoalescer to check the
 * merge, the IOPS weighting and the handling of a failed side.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.client.extensions.services.NIAddressInfo;
import com.ibm.storage.ess.ni.client.extensions.services.NICSAddresser;
import com.ibm.storage.ess.ni.command.extensions.NICopyServicesCommand;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NISledRunnerClassReportResultImpl;
import com.ibm.storage.ess.ni.results.NISledRunnerResultCoalescer;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * The rules the node jobs rest on: a copy-services command is split by LSS ownership between the
 * two nodes, and the SledRunner reports of the two nodes are coalesced.
 */
public class NINodeRulesTest
{
    private static final NIESSID ESS = new NIESSID("IBM.2107-951.75ABC01");

    /**
     * Server 0 of a unit whose even LSSs are its own.
     */
    private static final NIOwnership SERVER_0 = new NIOwnership()
    {
        // As leader, this node runs commands that name no resource.
        public boolean isLeaderNode()
        {
            return true;
        }

        // By parity, LSS 2 stays local, while LSS 1, 3 and 0x11 (17) belong to the peer.
        public boolean isLocallyOwned(int lss)
        {
            return lss % 2 == 0;
        }
    };

    private static NIVolumeID volume(int lss, int vol)
    {
        return new NIVolumeID(new NILSSID(ESS, lss), vol);
    }

    /**
     * The method is always getFlashCopies whatever the arguments; target is set after
     * findAddressInfo so each test chooses whether pairs are split by their target (true) or by
     * their source (false).
     */
    private static NICopyServicesCommand command(Object[] args, boolean target) throws Exception
    {
        Method m = NIFlashCopyService.class.getMethod("getFlashCopies", new Class[] { NIVolumeID[].class });
        NIAddressInfo info = NICSAddresser.findAddressInfo(args);
        info.target = target;
        return new NICopyServicesCommand(m, args, info);
    }

    @Test
    public void listOfVolumesIsSplitByTheOwnerOfTheirLss() throws Exception
    {
        // LSS 0 and 2 are even, so they stay here in their original order; LSS 1 and 0x11 go to
        // the peer clone.
        NIVolumeID[] volumes = { volume(0, 0), volume(1, 0), volume(2, 5), volume(0x11, 0x10) };
        NICopyServicesCommand c = command(new Object[] { volumes }, false);
        c.applyOwnership(SERVER_0);
        assertTrue(c.areResourceOnNode());
        assertArrayEquals(new Object[] { volume(0, 0), volume(2, 5) }, (Object[]) c.getParameters()[0]);
        assertArrayEquals(new Object[] { volume(1, 0), volume(0x11, 0x10) },
            (Object[]) c.getPeerCommandClone().getParameters()[0]);

        // Only LSS 1, which is odd, so nothing stays on this node.
        NICopyServicesCommand peerOnly = command(new Object[] { new NIVolumeID[] { volume(1, 1) } }, false);
        peerOnly.applyOwnership(SERVER_0);
        assertFalse("nothing of it is this node's", peerOnly.areResourceOnNode());
    }

    @Test
    public void pairsAreSplitBySourceOrByTargetAsTheAddressInfoSays() throws Exception
    {
        // Pair a has its source on LSS 0 (local) and its target on LSS 1; pair b has its source on
        // LSS 3 and its target on LSS 2 (local). Splitting by source keeps a, and splitting by
        // target keeps b.
        NIResourceIDPair a = new NIResourceIDPair(volume(0, 0), volume(1, 0));
        NIResourceIDPair b = new NIResourceIDPair(volume(3, 0), volume(2, 0));
        NICopyServicesCommand bySource = command(new Object[] { new NIResourceIDPair[] { a, b } }, false);
        bySource.applyOwnership(SERVER_0);
        assertArrayEquals(new Object[] { a }, (Object[]) bySource.getParameters()[0]);
        NICopyServicesCommand byTarget = command(new Object[] { new NIResourceIDPair[] { a, b } }, true);
        byTarget.applyOwnership(SERVER_0);
        assertArrayEquals(new Object[] { b }, (Object[]) byTarget.getParameters()[0]);
    }

    @Test
    public void singleLssGoesToItsOwnerAndNoAddressToTheLeader() throws Exception
    {
        // LSS 3 is odd, so the peer clone carries the same LSSID and nothing runs here.
        NICopyServicesCommand lss = command(new Object[] { new NILSSID(ESS, 3) }, false);
        lss.applyOwnership(SERVER_0);
        assertFalse(lss.areResourceOnNode());
        assertEquals(new NILSSID(ESS, 3), lss.getPeerCommandClone().getParameters()[0]);

        // A plain string names no resource, so the leader keeps the command and no peer clone is
        // made.
        NICopyServicesCommand none = command(new Object[] { "no resource" }, false);
        none.applyOwnership(SERVER_0);
        assertTrue("the leader runs a command that names no resource", none.areResourceOnNode());
        assertNull(none.getPeerCommandClone());
    }

    /**
     * Only class, time, IOPS and response time vary; the other fields are fixed or derived from
     * IOPS (times 4, divided by 10).
     */
    private static NISledRunnerClassReportResultImpl report(int classIndex, long time, int iops, int respTime)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new NISledRunnerClassReportResultImpl(c, 300, classIndex, ESS, 1, iops, iops * 4, respTime, 90, 95, 0,
            0, 0, 5, iops / 10, true, 0);
    }

    @Test
    public void sledRunnerReportsOfBothServersAreCoalesced()
    {
        // Server 1's class 1 report is one second later than server 0's; the two are still merged.
        long t = 1700000000000L;
        NISledRunnerResult[] server0 = { report(1, t, 100, 2000), report(2, t, 50, 1000) };
        NISledRunnerResult[] server1 = { report(1, t + 1000, 300, 4000), report(3, t, 10, 500) };
        // Class 1 is on both sides, giving 100 + 300 = 400 IOPS and a weighted response time of
        // (2000 * 100 + 4000 * 300) / 400 = 3500, expected as 3.5.
        NISledRunnerResult[] all = NISledRunnerResultCoalescer.coalesce(server0, server1);
        int count = 0;
        NISledRunnerClassReportResultImpl class1 = null;
        // Counts entries up to the first null, as the coalesced array may be padded.
        for (int i = 0; i < all.length && all[i] != null; i++)
        {
            count++;
            if (((NISledRunnerClassReportResultImpl) all[i]).getClassIndex() == 1)
                class1 = (NISledRunnerClassReportResultImpl) all[i];
        }
        assertEquals("classes 1 (both servers), 2 and 3", 3, count);
        assertEquals(400, class1.getAvgIops());
        assertEquals("weighted by IOPS: (2000 * 100 + 4000 * 300) / 400 us", 3.5, class1.getAvgRespTime(), 0.0);
        // Class 4 is on both sides with 5 IOPS each and must merge to 10.
        NISledRunnerResult[] undelayed = NISledRunnerResultCoalescer.coalesce(
            new NISledRunnerResult[] { report(4, t, 5, 1000) }, new NISledRunnerResult[] { report(4, t, 5, 3000) });
        assertEquals("merged though no I/O was delayed on either server", 10,
            ((NISledRunnerClassReportResultImpl) undelayed[0]).getAvgIops());

        // Compared by identity: when one side is a failed result, coalesce must return the other
        // side's array itself.
        assertTrue("a failed side is left out", NISledRunnerResultCoalescer.coalesce(
            new NISledRunnerResult[] { new NISledRunnerClassReportResultImpl(false, 5) }, server1) == server1);
    }
}
