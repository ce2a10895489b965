/*
 * Tracks commands that await an ack, each with a deadline, and calls the task's NACK processor
 * when the deadline passes unacked. Two maps share one lock: idTree finds tasks by command ID, and
 * deadlineQueue orders them by deadline and then ID, so the worker thread only examines its first
 * key. An ack that arrives before its command is scheduled is kept as an acked floating task, so a
 * later scheduleACK for that ID drops both entries. Every change sets updated and notifies the
 * lock so the worker recomputes its wait.
 */
package com.ibm.storage.ess.ni.util.ackManager;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class NIACKManager implements Runnable, NINACKProcessor {
    private Logger logger = NILoggerFactory.getLogger(NIACKManager.class);

    // storage for the acks and their deadlines
    private TreeMap deadlineQueue;

    // storage for the ids
    private TreeMap idTree;

    // lock for the treemap synchronization
    private Object lock = new Object();

    // set when the queues change so the worker thread re-evaluates its wait
    private boolean updated = false;

    /**
     * Started by the constructor as a daemon thread, so it does not keep the JVM alive.
     */
    private Thread executionThread;

    //Default Timeout is 15 minutes in milliseconds
    private static long DEFAULT_FLOATING_ACK_TIMEOUT = 15 * 60 * 1000L;

    /**
     * How long a floating ack waits for its matching scheduleACK before the worker discards it.
     */
    private long floatingAckTimeout;

    private boolean enabled = true;

    public NIACKManager() {
        this(DEFAULT_FLOATING_ACK_TIMEOUT);
    }

    public NIACKManager(long FLOATING_ACK_TIMEOUT) {
        super();
        deadlineQueue = new TreeMap();
        idTree = new TreeMap();
        floatingAckTimeout = FLOATING_ACK_TIMEOUT;
        // The fields are assigned before the thread starts, so run sees initialised maps.
        executionThread = new Thread(this, "NIACKManager");
        executionThread.setDaemon(true);
        executionThread.start();

    }

    // schedule and put on all queues so processNACK gets called
    public void scheduleACK(NIACKTask task, long timeoutInMillis) {
        // ackReceived calls this while already holding the lock; this works because Java monitors
        // are reentrant.
        synchronized (lock) {
            NICommandID id = task.id;
            // The deadline must be set before the task enters deadlineQueue, because the TreeMap
            // ordering depends on it.
            task.deadline = System.currentTimeMillis() + timeoutInMillis;
            // insert into the treemap
            if (idTree.containsKey(id)) {
                NIACKTask changeTask = (NIACKTask) idTree.remove(id);
                // An unacked earlier task is replaced, so only the new deadline applies.
                if (!changeTask.acked) {
                    deadlineQueue.remove(changeTask);
                    idTree.put(id, task);
                    deadlineQueue.put(task, task);
                    updated = true;
                    lock.notify();
                } else {
                    // The earlier entry was a floating ack, so this task is never stored and will
                    // not be NACKed.
                    logger.debug_general("task was acked before scheduleACK called... remove existing task for: " + id);
                    //do not update the tree of schedule if we were to remove a task we scheduled and it had
                    //upon our removal been ready to be removed
                    if (deadlineQueue.containsKey(changeTask)) {
                        deadlineQueue.remove(changeTask);
                        updated = true;
                        lock.notify();
                    } else
                        logger.warning("there was an existing task in the idTree, but not in the deadlineQueue for: " + id);
                }
            } else {
                idTree.put(id, task);
                deadlineQueue.put(task, task);
                updated = true;
                lock.notify();
            }
        }
    }

    public void ackReceived(NICommandID id) {
        synchronized (lock) {
            // check if there was an existing command
            if (idTree.containsKey(id)) {
                // The acked flag is also checked by run and flush, which skip acked tasks.
                NIACKTask task = (NIACKTask) idTree.remove(id);
                task.acked = true;
                if (deadlineQueue.containsKey(task)) {
                    deadlineQueue.remove(task);
                    updated = true;
                    lock.notify();
                }
            } else {
                // The manager itself is the processor, but the task is already acked, so its
                // expiry never calls processNACK.
                NIACKTask task = new NIACKTask(id, this);
                task.acked = true;
                scheduleACK(task, floatingAckTimeout);
            }
        }
    }

    /**
     * Unacked tasks are removed under the lock, while their processNACK calls, with flushed set to
     * true, run after the lock is released. Acked floating entries are left in place.
     */
    public void flush() {
        Vector tasks = new Vector();
        synchronized (lock) {
            Iterator iter = deadlineQueue.values().iterator();
            while (iter.hasNext()) {
                NIACKTask task = (NIACKTask) iter.next();
                if (!task.acked) {
                    iter.remove();
                    idTree.remove(task.id);
                    tasks.add(task);
                }
            }
            updated = true;
            lock.notify();
        }

        Iterator iter = tasks.iterator();
        while (iter.hasNext()) {
            NIACKTask task = (NIACKTask) iter.next();
            task.nackProcessor.processNACK(task, true);
        }
    }

    /**
     * Pending tasks are dropped without being NACKed.
     */
    public void kill() {
        synchronized (lock) {
            enabled = false;
            updated = true;
            deadlineQueue.clear();
            idTree.clear();
            lock.notify();
        }
    }

    public void run() {
        while (enabled) {
            while (enabled) {
                NIACKTask nextDL = null;
                synchronized (lock) {
                    if (!deadlineQueue.isEmpty()) {
                        nextDL = (NIACKTask) deadlineQueue.firstKey();
                        // A zero or negative wait means the deadline has already passed, so the
                        // task is handled at once.
                        long waitTime = nextDL.deadline - System.currentTimeMillis();
                        try {
                            if (waitTime > 0)
                                lock.wait(waitTime);
                            // Any change while waiting may have altered the first key, so the loop
                            // starts again instead of expiring this task.
                            if (updated) {
                                updated = false;
                                continue;
                            }
                            deadlineQueue.remove(nextDL);
                            idTree.remove(nextDL.id);
                        } catch (InterruptedException e) {
                            logger.error("interrupted exception caught");
                            logger.throwable(e);
                        }
                    } else
                        break;
                }
                if (nextDL == null) {
                    logger.error("was no task in run method, should never happen");
                    continue;
                }
                // Acked entries expire silently.
                if (!nextDL.acked) {
                    nextDL.nackProcessor.processNACK(nextDL, false);
                }
            }
            // Re-checking enabled and emptiness under the lock means a notify sent after the inner
            // loop exits is not missed.
            synchronized (lock) {
                if (enabled && deadlineQueue.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e1) {
                        logger.error("interrupted while waiting for tasks... ignoring");
                        logger.throwable(e1);
                    }
                }
            }
        }
    }

    /**
     * Reached only for floating tasks, which are always acked, so run and flush do not call it for
     * them.
     */
    public void processNACK(NIACKTask task, boolean flushed) {
        logger.warning("processNACK called for " + task.id);

    }
}
