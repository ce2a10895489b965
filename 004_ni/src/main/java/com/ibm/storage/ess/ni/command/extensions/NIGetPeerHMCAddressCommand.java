package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

import java.net.InetAddress;

/**
 * Asks the server for its HMC number and the address of its peer HMC. The server the client is
 * connected to fills in the HMC number and sends the command to the agent of the peer HMC, which
 * answers with its own address.
 */
public class NIGetPeerHMCAddressCommand extends NIConnectionCommand
{
    /**
     * Numbered versions of this class are not compatible across serialized forms, so the value
     * changes only with an incompatible field change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setHMCNumber is called; the server the client is connected to fills it in.
     */
    private int hmcNumber = 0;
    /**
     * Null until execute has run on the peer HMC and the command has come back.
     */
    private InetAddress peerHMCAddress = null;

    public int getHMCNumber()
    {
        return hmcNumber;
    }

    public void setHMCNumber(int hmcNumber)
    {
        this.hmcNumber = hmcNumber;
    }

    public InetAddress getPeerHMCAddress()
    {
        return peerHMCAddress;
    }

    /**
     * Runs on the peer HMC: answers with the address of this HMC.
     */
    public void execute(NIServicesInterface services, NIResponseInterface responseInterface)
    {
        peerHMCAddress = NIMessageRouterMetaData.getPrimaryInetAddress();
        // The response interface needs the address to point back to the sender, so it is reversed
        // before the send.
        getAddress().reverseAddress();
        responseInterface.send(this);
    }
}
