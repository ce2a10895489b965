package com.ibm.aem.common.queue;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.tivoli.twg.libs.QueueBatch;
import com.tivoli.twg.libs.QueueElement;

/**
 * Puts queue elements on a QueueBatch, at once or after a delay. Delayed elements wait on a
 * timer thread (started on first use) and can be removed until they run.
 */
public class QueueTimer {

	private final QueueBatch queueBatch;
	private final boolean daemon;
	private Timer timer = null;
	/**
	 * Keyed by identity, so two equal but distinct elements get separate timers.
	 */
	private final Map<QueueElement, TimerTask> waiting = new IdentityHashMap<QueueElement, TimerTask>();

	/**
	 * @param queueBatch the batch that runs the elements
	 * @param daemon whether the timer thread is a daemon thread
	 */
	public QueueTimer(QueueBatch queueBatch, boolean daemon) {
		this.queueBatch = queueBatch;
		this.daemon = daemon;
	}

	/**
	 * Queues the element to run after the delay in milliseconds (0 = now).
	 */
	public void enqueue(QueueElement element, long delay) {
		enqueue(element, delay, false);
	}

	/**
	 * Queues the element to run at a given time.
	 *
	 * @param time milliseconds from now, or with absolute the epoch milliseconds when it is due
	 */
	public synchronized void enqueue(final QueueElement element, long time, boolean absolute) {
		// An absolute time that is now or already past, or a delay of 0 or less, runs the element
		// at once.
		long delay = absolute ? time - System.currentTimeMillis() : time;
		if (delay <= 0) {
			queueBatch.enqueue(element);
			return;
		}
		if (timer == null) {
			// Created on first delayed element only, so a timer used only for immediate elements
			// never starts a thread.
			timer = new Timer(queueBatch.getName() + " timer", daemon);
		}
		TimerTask task = new TimerTask() {
			public void run() {
				synchronized (QueueTimer.this) {
					// A task removes only its own entry; if the element was rescheduled, the newer
					// task stays in the map.
					if (waiting.get(element) == this) {
						waiting.remove(element);
					}
				}
				// Runs outside this object's lock.
				queueBatch.enqueue(element);
			}
		};
		// Scheduling an element that is already waiting cancels its earlier task, so it runs once,
		// at the new time.
		TimerTask old = waiting.put(element, task);
		if (old != null) {
			old.cancel();
		}
		timer.schedule(task, delay);
	}

	/**
	 * Removes an element that has not started to run.
	 */
	public synchronized void remove(QueueElement element) {
		TimerTask task = waiting.remove(element);
		if (task != null) {
			task.cancel();
		}
		// Also taken off the batch, which covers an element already handed over but not yet run.
		queueBatch.remove(element);
	}
}
