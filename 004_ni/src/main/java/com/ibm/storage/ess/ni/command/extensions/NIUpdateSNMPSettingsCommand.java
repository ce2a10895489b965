package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.eventManager.snmp.NISNMPManager;

/**
 * Carries changed SNMP settings of the storage plex from one management console to its peer,
 * whose SNMP manager takes them. It is not answered.
 */
public class NIUpdateSNMPSettingsCommand extends NICommand
{
    private static final long serialVersionUID = 1L;

    private NIStoragePlex plex;

    public NIUpdateSNMPSettingsCommand(NIStoragePlex plex)
    {
        this.plex = plex;
    }

    public void execute(NIServicesInterface services, NIResponseInterface responseInterface)
    {
        // Runs on the peer console. responseInterface is not used: this command gets no answer, as
        // NICommandAgent.sendToPeer expects.
        NISNMPManager.getMMSNMPManager().setTrapInformation(plex);
    }
}
