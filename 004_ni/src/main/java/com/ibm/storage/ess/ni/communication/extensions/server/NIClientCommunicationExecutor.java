package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Executor of one client's communications: it marks each command as coming from the client's
 * token, whatever the client put there, and passes it to the server's executor. Once shut down it
 * drops what it is given.
 */
public class NIClientCommunicationExecutor extends NICommunicationExecutor
{
    private static final Logger logger = NILoggerFactory.getLogger(NIClientCommunicationExecutor.class);

    private NIClientConnectionToken token;
    private NICommunicationExecutor executor;
    private volatile boolean shutdown = false;

    public NIClientCommunicationExecutor(NIClientConnectionToken token, NICommunicationExecutor executor)
    {
        this.token = token;
        this.executor = executor;
    }

    protected NICommunication executeImpl(NICommunication communication)
    {
        // Checked before the client ID is set, so a dropped communication is left as it came. The
        // caller gets null for it, never an exception.
        if (shutdown)
        {
            logger.warning("<client #" + token + "> executor is shut down, dropping " + communication);
            return null;
        }
        // Overwrites any client ID the client sent, so the server always sees the command as
        // coming from this connection's token. Communications that are not commands pass through
        // unmarked.
        if (communication instanceof NICommand)
            ((NICommand) communication).getID().setClientID(token);
        return executor.execute(communication);
    }

    public void shutdown()
    {
        // The flag is volatile, so the next executeImpl on any thread sees it. A call already past
        // the check still goes through.
        shutdown = true;
    }
}
