// Stand-in for the management server's work-queue library (com.tivoli.twg.libs); called members only.
package com.tivoli.twg.libs;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named FIFO queue of {@link QueueElement}s run by up to a fixed number of
 * worker threads. Threads are started on demand and end after they have been
 * idle for the given time.
 */
public class QueueBatch {

	private static final Logger logger = Logger.getLogger("com.tivoli.twg.libs");

	private final String name;
	private final int maxThreads;
	private final boolean daemon;
	private final long idleTimeout;

	private final LinkedList<QueueElement> queue = new LinkedList<QueueElement>();
	private int threads = 0;
	private int idleThreads = 0;
	private int nextIndex = 0;

	/**
	 * @param name name of the queue; its threads are named after it
	 * @param maxThreads most threads that run elements at the same time
	 * @param daemon whether the threads are daemon threads
	 * @param idleTimeout milliseconds an idle thread waits for work before it ends
	 */
	public QueueBatch(String name, int maxThreads, boolean daemon, long idleTimeout) {
		this.name = name;
		this.maxThreads = (maxThreads < 1) ? 1 : maxThreads;
		this.daemon = daemon;
		this.idleTimeout = (idleTimeout < 1) ? 1 : idleTimeout;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adds an element at the end of the queue; a thread runs it when one is free.
	 */
	public synchronized void enqueue(QueueElement element) {
		if (element == null) {
			return;
		}
		queue.addLast(element);
		if (idleThreads > 0) {
			notify();
		} else if (threads < maxThreads) {
			startThread();
		}
	}

	/**
	 * Removes an element that has not started yet.
	 * @return true if the element was still waiting and is removed
	 */
	public synchronized boolean remove(QueueElement element) {
		return queue.remove(element);
	}

	private void startThread() {
		final int index = nextIndex++;
		threads++;
		Thread t = new Thread(new Runnable() {
			public void run() {
				work(index);
			}
		}, name + " - " + index);
		t.setDaemon(daemon);
		t.start();
	}

	private void work(int index) {
		while (true) {
			QueueElement element;
			synchronized (this) {
				long end = System.currentTimeMillis() + idleTimeout;
				while (queue.isEmpty()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						threads--;
						return;
					}
					idleThreads++;
					try {
						wait(left);
					} catch (InterruptedException e) {
						threads--;
						idleThreads--;
						return;
					}
					idleThreads--;
				}
				element = queue.removeFirst();
			}
			try {
				element.process(index);
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Queue element failed in " + name, t);
			}
		}
	}
}
