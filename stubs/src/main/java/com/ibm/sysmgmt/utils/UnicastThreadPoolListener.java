// Stand-in for the management server's unicast thread pool (com.ibm.sysmgmt.utils); called members only.
package com.ibm.sysmgmt.utils;

/**
 * Told by a {@link UnicastThreadPool} about its progress.
 */
public interface UnicastThreadPoolListener {

	/**
	 * The element for one address has finished.
	 * @param address the address
	 * @param completed how many addresses have finished so far
	 * @param total how many addresses the pool has
	 */
	void addressComplete(String address, int completed, int total);

	/**
	 * Every element has finished, or the pool was cancelled and its running elements have finished.
	 * @param cancelled whether the pool was cancelled
	 */
	void poolComplete(boolean cancelled);
}
