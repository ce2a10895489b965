/*
 * Routes FastCCW service calls to one NIFastCCWIOStreamServer per client, which it looks up by
 * connection token in a shared table. setFCCWServer must run before connect; until then connect
 * throws NIServerException. connect registers a new client and hands it to the server, and close
 * removes it again. read, send and ack forward to the client registered for the token and throw
 * NIIOException(7) when there is none.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWDataImpl;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamServer;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;

public class NIInternalFastCCWAgent implements NIInternalFCCWService {
    
    /**
     * Entries are added only by connect and removed by close or by a failed accept.
     */
    private HashMap clientTable = new HashMap();
    private NIFastCCWServer fccwServer;
    
    private static final Logger logger = NILoggerFactory.getLogger(NIInternalFastCCWAgent.class);
    
    
    public void setFCCWServer(NIFastCCWServer fccwse) {
	fccwServer = fccwse;
    }
    
    public NIFastCCWData close(NIClientConnectionToken token)
	    throws NIUnavailableServerException, NIServerException,
	    NIUnsupportedException, NIUnauthorizedServerException {
	
	// A null or unknown token still returns SUCCESS, so closing twice is harmless.
	if (token != null) {
	    // make sure we cleanup a connection that has terminated
	    logger.debug_general("removing client " + token);
	    // The entry is removed before closeFromAgent runs, so a later read, send or ack on this
	    // token fails with NIIOException(7).
	    NIFastCCWIOStreamServer client = (NIFastCCWIOStreamServer) clientTable.remove(token);

	    if (client != null) {
		client.closeFromAgent();
	    }		
	}

	return NIFastCCWDataImpl.SUCCESS;
    }

    public NIFastCCWData connect(NIClientConnectionToken token)
    	throws NIUnavailableServerException, NIServerException,	NIUnsupportedException,
		NIUnauthorizedServerException, NIIOException
    {
	int acceptResult = 0;
	if (fccwServer == null) {
	    throw new NIServerException(
	    		2, "FastCCW server has not been started! Need Retry later!");
	}
	
	// A token that is already registered only logs a warning and returns SUCCESS, without calling
	// acceptConnection again.
	if (!clientTable.containsKey(token)) {
	   NIFastCCWIOStreamServer client = new NIFastCCWIOStreamServer(this, token);
	    // The entry exists while acceptConnection runs. On a non-zero result it is removed again,
	    // so a failed accept leaves nothing behind and the same token can try to connect again.
	    clientTable.put(token, client);
	    acceptResult = fccwServer.acceptConnection(client);
	    if (acceptResult != 0) { // fail!
		clientTable.remove(token);
		logger.error(new StringBuffer().append("got failed accept (").append(acceptResult).append(") from FastCCW for connecting client ").append(token).toString());
		throw new NIIOException(1);
	    }
	    logger.debug_general(new StringBuffer().append("client ").append(token).append(" connected to FastCCW server").toString());
	} else {
	    logger.warning(new StringBuffer().append("client ").append(token).append(" trying to connect again").toString());
	}
	return NIFastCCWDataImpl.SUCCESS;
    }

    public NIFastCCWData read(NIClientConnectionToken token)
    	throws NIUnavailableServerException, NIServerException,	NIUnsupportedException,
		NIUnauthorizedServerException, NIIOException
    {
	NIFastCCWIOStreamServer client = (NIFastCCWIOStreamServer) clientTable.get(token);
	if (client == null) {
	    throw new NIIOException(7);
	}
	// A new escrow is passed to the client's readRequested, and the IOU issued by that escrow is
	// returned, not data read here.
	NIEscrow riEscrow = NIEscrowFactory.getRealIouEscrow(NIFastCCWData.class);
	client.readRequested(riEscrow);
	return (NIFastCCWData) riEscrow.issueIou();
    }
    
    public NIFastCCWData send(NIClientConnectionToken token, NIFastCCWData data)
	    throws NIUnavailableServerException, NIServerException,
	    NIUnsupportedException, NIUnauthorizedServerException,
	    NIIOException {
	NIFastCCWIOStreamServer client = (NIFastCCWIOStreamServer) clientTable.get(token);
	if (client == null) {
	    throw new NIIOException(7);
	}
	// Data goes straight to the client's deliverData, and SUCCESS is returned whatever that method
	// does with it.
	client.deliverData(data);
	return NIFastCCWDataImpl.SUCCESS;
    }

    public NIFastCCWData ack(NIClientConnectionToken token, Long sequence)
	    throws NIUnavailableServerException, NIServerException,
	    NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
	NIFastCCWIOStreamServer client = (NIFastCCWIOStreamServer) clientTable.get(token);
	if (client == null) {
	    throw new NIIOException(7);
	}
	// The sequence is passed unchanged to the client's ack.
	client.ack(sequence);
	return NIFastCCWDataImpl.SUCCESS;
    }
    

}
