package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.services.NIESSNIService;

import java.util.ArrayList;
import java.util.List;

/**
 * System management for ESS-NI itself.
 * 
 */
public class NIESSNIServiceAgent implements NIESSNIService
{

    /**
     * The source of the client list for both getConnectedClients and who.
     */
    private NICommunicationServer commServer;

    /**
     * Build me.
     * 
     * @param commServer The cs to use for client controls.
     */
    public NIESSNIServiceAgent(NICommunicationServer commServer)
    {
        this.commServer = commServer;
    }

    /**
     * Get all connected clients
     * 
     * @return All known clients
     */
    public synchronized NIClientDescriptor[] getConnectedClients() 
       throws NIUnavailableServerException, NIServerException, NIUnsupportedException, 
              NIUnauthorizedServerException

    {
        NIClientDescriptor[] connectedClients;        
        // The cast assumes the caller runs on a NICommandProcessor thread; any other thread makes
        // it throw ClassCastException.
        NICommandProcessor commandProcessor = (NICommandProcessor)Thread.currentThread();        
        NIAuthorizationInfo authorizationInfo = commandProcessor.getAuthorizationInfo();
        
        // without authorization info, or for administrators, every client is returned
        if(authorizationInfo == null 		    || 
           authorizationInfo.authorizedAs("Administrator")         || 
           authorizationInfo.authorizedAs("SecurityAdministrator"))
        {
        	connectedClients = commServer.getConnectedClients();
        }
        else
        {       	
        	// determine token
        	commandProcessor = (NICommandProcessor)Thread.currentThread();
        	// The connection token identifies the caller's own client entry.
        	String token     = commandProcessor.getClientConnectionToken();
        	
        	// get all connected clients
        	connectedClients   = new NIClientDescriptor[1];
        	NIClientDescriptor[] clients = commServer.getConnectedClients();
        	
        	// only this clients binding can be returned.
        	for(int i = 0; i < clients.length; i++)
        	{
        		// Stops at the first match, so at most one descriptor is returned.
        		if(clients[i].getClientConnectionToken().equals(token)) 
        		{
        			connectedClients[0] = clients[i];
        			break;
        		}
        	}
        }
        
        return connectedClients;
    }

    /**
     * Not implemented.
     * 
     * @return Always null
     */
    public synchronized NIClientDescriptor whoami() throws NIServerException
    {
      return null;
    }

    /**
     * Get the time out for ESS communication from ESS-NI. Not implemented.
     * 
     * @return Always 0.
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public long getCommandTimeout() throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {
        return 0;
    }

    /**
     * Set the time out for ESS communication from ESS-NI. Not implemented.
     * 
     * @param timeout The amount of time for the timeout to wait. This is in milliseconds.
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public void setCommandTimeout(long timeout) throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {

    }

    /**
     * Get the number of retries ESS-NI will perform for a client. Not implemented.
     * 
     * @return Always 0
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public int getRetryAmount() throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {
        return 0;
    }

    /**
     * Set the number of retries ESS-NI will perform for a client. Not implemented.
     * 
     * @param amount The new amount
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public void setRetryAmount(int amount) throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {

    }

    /**
     * Get the number of active ESS-NI commands running on this server. Not implemented.
     * 
     * @return Always 0
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public int getNumberOfActiveCommands() throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {
        return 0;
    }

    /**
     * Online availability. Not implemented.
     * 
     * @return Always false.
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public boolean isOnlineAvailable() throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {
        return false;
    }

    /**
     * Stop the server. Not implemented.
     * 
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    public void stopServer() throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {

    }

    /**
     * Get the status for a connection. Not implemented.
     * 
     * @param hmcNumer The HMC number in question
     * @return Always 0.
     */
    public int getStatusOfConnectionToHMC(int hmcNumer) throws NIUnsupportedException
    {
        return 0;
    }

    /**
     * Get all connections to this process.
     * 
     * @exception NIUnavailableServerException The server is blocked by the system and unable to
     *                provide the requested service.
     * @exception NIServerException Of course something could always go wrong with the server...
     * @exception NIUnsupportedException Obviously, some modules might not be implemented.
     * @exception NIUnauthorizedServerException This user may not have permission to perform the
     *                requested operation.
     */
    public NIClientDescriptor[] who() throws NIUnavailableServerException, NIServerException, 
       NIUnsupportedException, NIUnauthorizedServerException
    {
    	// Gets the role-filtered list first, so a non-administrator sees at most their own entry
    	// before the CIM filter below.
    	NIClientDescriptor[] clients = getConnectedClients();
    	
    	NICommandProcessor commandProcessor = (NICommandProcessor)Thread.currentThread();        
        // A caller without authorization info is treated as a non-CIM agent user.
        NIAuthorizationInfo authorizationInfo = commandProcessor.getAuthorizationInfo();
        NISecurityDatabaseHelper databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
        
    	// callers that are not CIM agent users do not see any CIM agent users.
    	if(authorizationInfo == null || !databaseHelper.isCIMAgentUserAccount(authorizationInfo.getUserName()))
    	{
    		List list = new ArrayList();
    		// Skips the loop on a null list; the result is then an empty array rather than null.
    		for(int i = 0; clients != null && i < clients.length; i++)
    		{
    			if(!databaseHelper.isCIMAgentUserAccount(clients[i].getUserName()))
    				list.add(clients[i]);
    		}
    		
    		// Keeps the original order of the remaining clients.
    		clients = (NIClientDescriptor[])list.toArray(new NIClientDescriptor[list.size()]);
    	}
    	
    	return clients;
    }
}
