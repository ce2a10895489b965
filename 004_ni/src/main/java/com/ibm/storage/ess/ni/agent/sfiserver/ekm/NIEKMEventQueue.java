/*
 * Gives the process a single shared queue of capacity 1024, created lazily by the synchronized
 * getEKMEventQueue, and wraps NIQueue's enqueue and dequeue with debug logging of each object.
 * Callers must obtain the instance through that getter because the constructor is private.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

public class NIEKMEventQueue {
	private static final Logger logger = NILoggerFactory.getLogger(NIEKMEventQueue.class);
	
    protected NIQueue queue = null;
    protected static NIEKMEventQueue EKMEventQueue = null;

    private NIEKMEventQueue( int size )
    {
        queue = new NIQueue( size, 0.0 );  
    }

    public static synchronized NIEKMEventQueue getEKMEventQueue()
    {
        if( null == EKMEventQueue ) {
            EKMEventQueue = new NIEKMEventQueue( 1024 );
        }
        return EKMEventQueue;
    }

    public Object dequeue() throws InterruptedException {
        Object dequeuedObjecet = queue.dequeue();
        logger.debug_general("Dequeued an object {" + dequeuedObjecet + "}");
        return dequeuedObjecet;
    }

    public void enqueue( Object object ) 
        throws NIQueueFullException, IllegalArgumentException 
    {
        // Logged before the call, so an object rejected with NIQueueFullException still appears as
        // enqueued.
        logger.debug_general("Enqueued an object {" + object + "}");
        queue.enqueue(object);
    }
}
