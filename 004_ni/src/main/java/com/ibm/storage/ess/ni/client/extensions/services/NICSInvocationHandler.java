/*
 * Handles copy-services calls by turning each one into two linked commands sent to two server
 * addresses derived from the ESS of a resource ID found in the call's arguments. NICSAddresser
 * decides which argument holds the ID and what shape it has, getServerName reads the ESS from it,
 * and getCommands builds and links the pair.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICopyServicesCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;

public class NICSInvocationHandler extends NISFIServiceInvocationHandler {

	public NICSInvocationHandler(NIReliableCommunicationsClient comm) {
		super(comm);
	}

	/**
	 * A negative elementNumber falls back to the first argument. For a list only element 0 is
	 * read, so an empty array throws ArrayIndexOutOfBoundsException, and the casts must match the
	 * list and pair flags or a ClassCastException results.
	 */
	private String getServerName(Method m, Object[] args, Class[] paramTypes, NIAddressInfo addressInfo) throws NIParameterInvalidServerException {
		Object id;
		if (addressInfo.elementNumber < 0) {
			id = args[0];
		} else {
			id = args[addressInfo.elementNumber];
		}
		String serverName = null;
		if (addressInfo.list) {
			if (addressInfo.pair) {
				if (addressInfo.target) {
					serverName = ((NIResourceIDPair[])id)[0].getTarget().getESS().toString();
				} else {
					serverName = ((NIResourceIDPair[])id)[0].getSource().getESS().toString();
				}
			} else {
				serverName  = ((NIResourceID[])id)[0].getESS().toString();
			}
		} else {
			serverName = ((NIResourceID)id).getESS().toString();
		}
		return serverName;
	}

	/**
	 * Builds 2 commands -- one per server -- and associates them as peer commands.
	 */
	protected NICommand[] getCommands(Method m, Object[] args, Class[] paramTypes) throws NIParameterInvalidServerException {
		int numberCommands;
		NIAddressInfo addressInfo = NICSAddresser.findAddressInfo(args);
		String serverName = getServerName(m, args, paramTypes, addressInfo);
		numberCommands = 2;
		NICopyServicesCommand[] command = new NICopyServicesCommand[numberCommands];
		for (int i=0;i<command.length;i++) {
			command[i] = new NICopyServicesCommand(m, args, addressInfo);
			// The loop index is appended to the server name, so an ESS that prints as ESS1 gives
			// destinations ESS10 and ESS11.
			command[i].getAddress().setDestinationAddress(new NIMessageRouterAddress(1,serverName+i)); 
		}
		// Peer IDs are set only after both commands exist, since each needs the other's ID.
		command[0].setPeerID(command[1].getID());	// make each specify the other as its peer
		command[1].setPeerID(command[0].getID());   
		return command;
	}
}
