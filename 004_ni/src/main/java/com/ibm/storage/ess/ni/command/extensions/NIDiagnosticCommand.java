package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;

import java.lang.reflect.Method;

/**
 *   NIDiagnosticCommand - NI diagnostic commands sent to the agent
 *
 */
public class NIDiagnosticCommand extends NICommand
{

    public NIDiagnosticCommand(Method m, Object[] params)
    {
        super(m, params);

    }

    /**
     * Diagnostics run on the leader node, except state save, which every node runs.
     */
    public void applyOwnership(NIOwnership ownership)
    {
        resourcesOnNode = ownership.isLeaderNode();
        // The name is compared as a literal, so renaming the interface method silently sends state
        // save only to the leader.
        if (methodName.equals("essniStatesave"))    //  Note: the methodName SHOULD match the interface method.
            resourcesOnNode = true;

    }

}
