package com.ibm.storage.ess.ni.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.agent.hmc.NIEssAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeat;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogCommandInfo;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogEntryImpl;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogTable;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIVersionImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

import standin.ekm.EKMKeyServerStandIn;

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
    public void aCallWithoutArgumentsCarriesAnEmptyArgumentList() throws Exception
    {
        NICommand command = new NICommand(NISecurityService.class.getMethod("getPolicys"), null);
        assertEquals(0, command.getParameters().length);
        assertNull(NISecurityUtil.getUserModifiedBy(command));
    }

    @Test
    public void anAuditLogEntryCarriesTheCommandAndItsResult()
    {
        NIAuditLogEntryImpl entry = new NIAuditLogEntryImpl();
        entry.setStaticFields(NIAuditLogTable.getInstance().getEntry("1000"));
        entry.setUserName("u1");
        entry.setLogLocation("HMC1");
        entry.setCommandInfo(new NIAuditLogCommandInfo("IBM.2107-951.75ABC01", "1000", "mkfbvol", "", "0"));
        assertTrue(entry.toString(), entry.toString().endsWith(
            ",HMC1,1000,User login,u1,0,IBM.2107-951.75ABC01,1000,\"mkfbvol\","));
    }

    @Test
    public void aVersionPrintsItsNumbersJoinedByDots()
    {
        assertEquals("5.4.1.2", new NIVersionImpl(new int[] { 5, 4, 1, 2 }).toString());
        assertEquals(new NIVersionImpl(new int[] { 0, 0 }), new NIVersionImpl(new int[] { 0, 0 }));
    }

    @Test
    public void aHeartbeatTellsThePeerItIsUpAndMayForceAPing()
    {
        NIEKMHeartbeat heartbeat = new NIEKMHeartbeat();
        assertTrue(heartbeat.getSuccess());
        assertFalse(heartbeat.isForcePing());
        heartbeat.setForcePing(true);
        assertTrue(heartbeat.isForcePing());
    }

    @Test
    public void theKeyServerStandInAnswersAFramedRequestWithItsPayload() throws Exception
    {
        EKMKeyServerStandIn keyServer = new EKMKeyServerStandIn("127.0.0.1", 3811);
        keyServer.start();
        try
        {
            Socket socket = new Socket("127.0.0.1", 3811);
            try
            {
                OutputStream out = socket.getOutputStream();
                out.write(new byte[] { 1, 0, 1, 0, 0, 0, 0, 0, 3, 7, 8, 9 });
                out.flush();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] answer = new byte[12];
                in.readFully(answer);
                assertArrayEquals(new byte[] { 1, 0, 1, 0, 0, 0, 0, 0, 3, 7, 8, 9 }, answer);
            }
            finally
            {
                socket.close();
            }
            assertEquals(1, keyServer.getConnectionCount());
        }
        finally
        {
            keyServer.stop();
        }
    }
}
