/*
 * Checks, with no server running, two rules the server jobs rest on. A policy agent given a policy
 * with no recorded changes is expected to return 0 and still produce an updated policy. An audit
 * log entry built from table entry "1000" and command details must render its location, entry
 * code, description, user and command in order.
 */
package com.ibm.storage.ess.ni.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.agent.hmc.NIEssAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogCommandInfo;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;

import org.junit.Test;

/**
 * Rules the jobs of the NI server rest on, checked without the server.
 */
public class NIServerRulesTest
{
    @Test
    public void aPolicyWithoutRecordedChangesIsStillApplied() throws Exception
    {
        NIEssAuthenticationPolicyAgent agent = new NIEssAuthenticationPolicyAgent();
        assertEquals(0, agent.applySecurityActions(new NIEssAuthenticationPolicyImpl("p1")));
        assertNotNull(agent.getUpdatedPolicy());
    }

    @Test
    public void anAuditLogEntryCarriesTheCommandAndItsResult()
    {
        NIAuditLogEntryImpl entry = new NIAuditLogEntryImpl();
        // The static fields of entry "1000" supply its description, "User login", in the rendered
        // line.
        entry.setStaticFields(NIAuditLogTable.getInstance().getEntry("1000"));
        entry.setUserName("u1");
        entry.setLogLocation("HMC1");
        entry.setCommandInfo(new NIAuditLogCommandInfo("IBM.2107-951.75ABC01", "1000", "mkfbvol", "", "0"));
        // Only the tail is compared, so fields rendered before the location do not affect the
        // check.
        assertTrue(entry.toString(), entry.toString().endsWith(
            ",HMC1,1000,User login,u1,0,IBM.2107-951.75ABC01,1000,\"mkfbvol\","));
    }
}
