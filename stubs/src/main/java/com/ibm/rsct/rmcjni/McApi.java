// Stand-in for the RMC (resource monitoring and control) Java client API (com.ibm.rsct.rmcjni): the calls
// the NI agents make, answered by the storage-facility stand-in (standin.rmc.RmcStandIn) instead of the
// native RMC library; called members only.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CuException;

import standin.rmc.RmcStandIn;

/**
 * The blocking RMC calls. Every call takes the handle of an open session (from
 * {@link #startSession_BP(int)}) and throws CuException with error id 3 when the session is not open.
 */
public class McApi {

	private McApi() {
	}

	/**
	 * Opens a session.
	 *
	 * @param scope the session scope (0 the local node, 1 the management domain); both reach the same resources here
	 * @return the session handle
	 */
	public static long startSession_BP(int scope) throws CuException {
		return RmcStandIn.startSession();
	}

	/**
	 * Ends a session; its handle is no longer open.
	 */
	public static void endSession_BP(long session) throws CuException {
		RmcStandIn.endSession(session);
	}

	/**
	 * Defines a resource with the given persistent attributes.
	 *
	 * @param nodeNames the nodes to define it on; not used here
	 */
	public static McDefRsrcRsp defineResource_BP(long session, String resourceClass, McAttribute[] attributes,
			String[] nodeNames) throws CuException {
		return RmcStandIn.get().define(session, resourceClass, attributes);
	}

	/**
	 * The persistent attributes (all when attributeNames is null) of one resource.
	 */
	public static McQueryRsp queryPHandle_BP(long session, CtRsrcHandle handle, String[] attributeNames) throws CuException {
		return RmcStandIn.get().queryHandle(session, handle, attributeNames);
	}

	/**
	 * The persistent attributes of the selected resources, one response each; when none is selected,
	 * one response with error 0x00040008.
	 */
	public static McQueryRsp[] queryPSelect_BP(long session, String resourceClass, String selection,
			String[] attributeNames) throws CuException {
		return RmcStandIn.get().queryPersistent(session, resourceClass, selection, attributeNames);
	}

	/**
	 * The dynamic attributes of the selected resources, as for {@link #queryPSelect_BP}.
	 */
	public static McQueryRsp[] queryDSelect_BP(long session, String resourceClass, String selection,
			String[] attributeNames) throws CuException {
		return RmcStandIn.get().queryDynamic(session, resourceClass, selection, attributeNames);
	}

	/**
	 * The class attributes of a resource class, in one response.
	 *
	 * @param nodeNames the nodes to ask; not used here
	 */
	public static McClassQueryRsp[] classQueryP_BP(long session, String resourceClass, String[] nodeNames,
			String[] attributeNames) throws CuException {
		return RmcStandIn.get().queryClass(session, resourceClass, attributeNames);
	}

	/**
	 * Sets persistent attributes of the selected resources, one response each.
	 */
	public static McSetRsp[] setSelect_BP(long session, String resourceClass, String selection, McAttribute[] attributes)
			throws CuException {
		return RmcStandIn.get().setSelect(session, resourceClass, selection, attributes);
	}

	/**
	 * The handles of the selected resources, in one response (null handles when none is selected).
	 */
	public static McEnumResourcesRsp[] enumResources_BP(long session, String resourceClass, String selection)
			throws CuException {
		return RmcStandIn.get().enumResources(session, resourceClass, selection);
	}

	/**
	 * Runs a resource action on one resource.
	 */
	public static McActionRsp[] invokeAction_BP(long session, CtRsrcHandle handle, String action,
			CtStructuredData arguments) throws CuException {
		return RmcStandIn.get().invokeAction(session, handle, action, arguments);
	}

	/**
	 * Runs a class action.
	 *
	 * @param nodeNames the nodes to run it on; not used here
	 * @param options not used here
	 */
	public static McClassActionRsp[] invokeClassAction_BP(long session, String resourceClass, String action,
			String[] nodeNames, int options, CtStructuredData arguments) throws CuException {
		return RmcStandIn.get().invokeClassAction(session, resourceClass, action, arguments);
	}

	/**
	 * Undefines one resource.
	 */
	public static McUndefRsrcRsp undefineResource_BP(long session, CtRsrcHandle handle, CtStructuredData options)
			throws CuException {
		return RmcStandIn.get().undefine(session, handle);
	}
}
