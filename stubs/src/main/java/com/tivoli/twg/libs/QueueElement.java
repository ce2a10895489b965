// Stand-in for the management server's work-queue library (com.tivoli.twg.libs); called members only.
package com.tivoli.twg.libs;

/**
 * A unit of work run by a {@link QueueBatch}.
 */
public interface QueueElement {

	/**
	 * Runs the work of this element.
	 * @param threadIndex index of the batch thread that runs it
	 */
	void process(int threadIndex);
}
