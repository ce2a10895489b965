// Stand-in for the console's RMC class-action service (com.ibm.sysmgtlib.unix.rmc): class actions run by
// the storage-facility stand-in (standin.rmc.RmcStandIn); called members only.
package com.ibm.sysmgtlib.unix.rmc;

import com.ibm.rsct.util.CtStructuredData;

import standin.rmc.RmcStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs class actions. Each answer is a map: "ResponseError" (String) when the action could not be
 * run, else "Rc" (CtInt32, the action's return code) and, for a command run on a partition, "RcCmd"
 * (CtInt32, the command's exit code).
 */
public class RMCClassServiceImpl {

	private HashMap environment = new HashMap();

	public RMCClassServiceImpl() {
	}

	/**
	 * @param environment settings such as "sessionScope"; kept, not used here
	 */
	public void setEnvironment(HashMap environment) {
		this.environment = environment;
	}

	/**
	 * @param nodeNames the nodes to run the action on; not used here
	 * @param options not used here
	 * @return one answer
	 */
	public Map[] invokeAction(String action, String resourceClass, String[] nodeNames, int options,
			CtStructuredData arguments) {
		return new Map[] {RmcStandIn.get().classAction(resourceClass, action, arguments)};
	}

	public void cleanupRMCClassServiceImpl() {
		environment = new HashMap();
	}
}
