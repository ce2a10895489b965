// Stand-in for the management server's unicast thread pool (com.ibm.sysmgmt.utils); called members only.
package com.ibm.sysmgmt.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one queue element per address on a small pool of daemon threads and
 * reports progress to a {@link UnicastThreadPoolListener}. Subclasses supply
 * the element for each address.
 */
public abstract class UnicastThreadPool {

	private static final Logger logger = Logger.getLogger("com.ibm.sysmgmt.utils");

	/** Most threads one pool runs at the same time. */
	public static final int MAX_THREADS = 8;

	private final String name;
	private final List<String> addresses;
	private final UnicastThreadPoolListener listener;
	private final AtomicInteger completed = new AtomicInteger();
	private volatile boolean cancelled = false;
	private ExecutorService executor = null;

	/**
	 * @param name name of the pool; its threads are named after it
	 * @param addresses the addresses to run an element for
	 * @param listener told about progress; may be null
	 */
	public UnicastThreadPool(String name, List<String> addresses, UnicastThreadPoolListener listener) {
		this.name = name;
		this.addresses = (addresses == null) ? new ArrayList<String>() : new ArrayList<String>(addresses);
		this.listener = listener;
	}

	/**
	 * Returns the element to run for one address.
	 */
	public abstract Runnable getQueueElement(String address);

	/**
	 * Starts running the elements and returns at once.
	 */
	public synchronized void start() {
		if (executor != null) {
			return;
		}
		final int total = addresses.size();
		if (total == 0) {
			finish();
			return;
		}
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(Math.min(MAX_THREADS, total), new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + " - " + count.getAndIncrement());
				t.setDaemon(true);
				return t;
			}
		});
		for (final String address : addresses) {
			executor.execute(new Runnable() {
				public void run() {
					try {
						if (!cancelled) {
							Runnable element = getQueueElement(address);
							if (element != null) {
								element.run();
							}
						}
					} catch (Throwable t) {
						logger.log(Level.SEVERE, "Element for " + address + " failed in pool " + name, t);
					}
					int n = completed.incrementAndGet();
					if (listener != null && !cancelled) {
						listener.addressComplete(address, n, total);
					}
					if (n == total) {
						finish();
					}
				}
			});
		}
		executor.shutdown();
	}

	/**
	 * Stops elements that have not started yet from running.
	 */
	public void cancel() {
		cancelled = true;
	}

	private void finish() {
		if (listener != null) {
			listener.poolComplete(cancelled);
		}
	}
}
