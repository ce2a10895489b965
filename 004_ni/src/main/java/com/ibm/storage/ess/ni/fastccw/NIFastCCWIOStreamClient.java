package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class implements the client portion of the
 * {@link com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream}
 * interface. It passes reads and writes on to the fast CCW internal service.
 */
public class NIFastCCWIOStreamClient implements NIFastCCWIOStream
{
	/**
	 * Client side of the fast CCW stream. A background ReadThread fills a bounded queue that
	 * read() drains, and write() sends sequence-numbered packets straight to the service.
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamClient.class);

	private NIInternalFCCWService fccwService;
	
	/**
	 * Volatile because the read thread and caller threads both test it with no lock held.
	 */
	private volatile boolean connected;

	// -1 means no disconnect reason has been recorded yet
	private int disconnectReason = -1;
	
	/**
	 * Holds 100 entries, and the read thread enqueues into it. A full queue makes the read thread
	 * close the stream.
	 */
	private NIQueue queue;

	/**
	 * Threads blocked in read(). close() interrupts them so they notice the disconnect.
	 */
	private Set waitingThreads;
	
	private long sequenceNumber = 0;
	
	/**
	 * Constructor.  The argument (internalService) is the handle to send reads/writes
	 * and connection requests to.
	 * 
	 * @param internalService the fast CCW internal service
	 */
	public NIFastCCWIOStreamClient(NIInternalFCCWService internalService)
	{
		fccwService = internalService;
		connected = true;
		// The read thread starts in the constructor, so data may begin arriving as soon as the
		// object exists.
		queue = new NIQueue(100, 0.8);
		waitingThreads = new HashSet();
		 		
		(new Thread(new ReadThread())).start();
	}

	/**
	 * Closes this stream.  It also interrupts any threads that are waiting for reads.
	 * 
	 * @see com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream#close()
	 */
	public void close()
	{
		if (connected)
		{
			try
			{
				fccwService.close(null);
			}
			catch (Exception e)
			{
				logger.warning("Exception caught while closing IO stream");
				logger.throwable(e);
			}
		}
		
		// Cleared before the waiters are interrupted, so an interrupted read() sees the closed
		// state and throws NIIOException instead of rethrowing the interrupt.
		connected = false;

		synchronized (waitingThreads)
		{
			for (Iterator i = waitingThreads.iterator(); i.hasNext();)
			{
				Thread t = (Thread)i.next();
				
				t.interrupt();
			}
		}
	}

	/**
	 * Returns whether or not this stream is active or closed.
	 * 
	 * @see com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream#isConnected()
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Reads a set of bytes from the stream.
	 * 
	 * @return a set of bytes read from the driver on the server side
	 * 
	 * @throws NIIOException 
	 * @throws InterruptedException 
	 * @see com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream#read()
	 */
	public byte[] read() throws NIIOException, InterruptedException
	{
		synchronized (waitingThreads)
		{
			if (!connected)
			{
				logger.error("trying to read from a closed stream");
				// Code 7 is the reason used when no disconnect reason has been recorded.
				throw new NIIOException((disconnectReason == -1) ?  7 : disconnectReason);
			}

			waitingThreads.add(Thread.currentThread());
		}
		
		try
		{
			final byte[] 
			buffer = (byte[])queue.dequeue();
			
			return buffer;
		}
		catch (InterruptedException e)
		{
			// Tells an interrupt sent by close() apart from any other interrupt of the calling
			// thread.
			if (connected)
			{
				//
				// We have been interrupted but it wasn't because the connection has
				// been dropped, so just throw the interrupt exception up the stack.
				//
				throw e;
			}
			
			logger.warning("connection closed while waiting to dequeue");
			
			throw new NIIOException((disconnectReason == -1) ? 7 : disconnectReason);
		}
		finally
		{
			// Always deregisters the thread, so a later close() does not interrupt a thread that
			// has left read().
			synchronized (waitingThreads)
			{
				waitingThreads.remove(Thread.currentThread());
			}
		}
	}
	
	private class ReadThread implements Runnable
	{
		/**
		 * Implements the runnable interface, reading bytes from the service and
		 * putting them into the queue. Also handles ordering data when messages
		 * are received out of order.
		 */
		public void run()
		{
			// Holds the sequence numbers that were skipped, so a late packet is accepted only
			// once. For example, after 3, receiving 6 records 4 and 5, and each of them is later
			// accepted a single time.
			SortedSet seenBeforePackets = new TreeSet();
			// Starts at -1 so that sequence 0 counts as the next expected packet.
			long previousSequence = -1;
			int missedHeartbeats = 0;
			
			while (connected)
			{
				try
				{
					final NIFastCCWData dataContainer = fccwService.read(null);

					// Null results and null payloads are dropped without any ack.
					if ((dataContainer != null) && (dataContainer.getData() != null))
					{
						final Long sequenceNumber = dataContainer.getSequenceNumber();
						final long seq = sequenceNumber.longValue();

						boolean processThisPacket = false;
						
						if (seq > previousSequence + 1)
						{
							//
							// This is the first time we've seen this particular packet, and the packet
							// isn't the next packet we were waiting for. So add the missing packets to
							// the set of packets that we will allow again.
							//
							for (long expectedSequence = previousSequence+1; expectedSequence < seq; expectedSequence++)
							{
								seenBeforePackets.add(new Long(expectedSequence));
							}

							processThisPacket = true;
							previousSequence = seq;
						}
						else if (seq > previousSequence)
						{
							//
							// This is the next packet we were waiting for.
							//
							processThisPacket = true;
							previousSequence = seq;
						}
						else
						{
							//
							// We have seen sequence server sent before, check if we allow it.
							//
							processThisPacket = seenBeforePackets.remove(sequenceNumber);
						}
						
						if (processThisPacket)
						{
							int retries = 0;
							boolean handled = false;
							while (!handled)
							{
								try
								{
									// The ack is sent before the enqueue. A NIQueueFullException
									// after a successful ack still closes the stream, and that
									// packet is lost.
									fccwService.ack(null, dataContainer.getSequenceNumber());
									handled = true;
									queue.enqueue(dataContainer.getData());
									missedHeartbeats = 0;
								}
								catch (NITimeoutServerException nitse)
								{
									// Allows 3 ack attempts in total (the first plus 2 retries).
									// After that the timeout goes to the outer handler.
									if (retries < 2)
									{
										logger.warning("ack for " + seq + " timed out, retrying.");
										retries++;
									}
									else
									{
										logger.error("missed too many acks for " + seq +", connection lost");
										// Forces the outer timeout handler past its threshold, so
										// a failed ack closes the stream at once.
										missedHeartbeats = Integer.MAX_VALUE;
										throw nitse;
									}
								}
							}							
						}
						else
						{
							logger.warning("received " + seq + " again, skipping");
						}
					}
				}
				catch (NIUnavailableServerException e)
				{
					disconnectReason = convertUnavailableServerReasonCode(e);
					
					logger.throwable(e);
					close();
				}
				catch (NIUnsupportedException e)
				{
					//
					// This shouldn't happen - if the connection fails, this exception should be thrown 
					// when trying to connect, not read.
					//
					logger.error("Was able to connect, but got unsupported on read?!?  Not good");
					logger.throwable(e);
					close();
				}
				catch (NIUnauthorizedServerException e)
				{
					//
					// This shouldn't happen - if the connection fails, this exception should be thrown 
					// when trying to connect, not read.
					//
					logger.error("Was able to connect, but got unauthorized on read?!?  Not good");
					logger.throwable(e);
					close();
				}
				catch (NITimeoutServerException e)
				{
					// Read timeouts are tolerated until the counter passes 3. Five timeouts in a
					// row with no processed packet close the stream.
					if (missedHeartbeats > 3)
					{
						/*
						* The client has retried and given up. It has
						* no connection to the server.
						*/
						logger.error("read command timed out, connection lost");
						
						disconnectReason = 5;
						
						logger.throwable(e);
						close();
					}
					else
					{
						logger.warning("missed " + missedHeartbeats + " HBs, will try again");
						missedHeartbeats++;
					}
				}
				catch (NIServerException e)
				{
					logger.error("server exception while reading");
					disconnectReason = 5;
					
					logger.throwable(e);
					close();
				}
				catch (IllegalArgumentException e)
				{
					/*
					* the NIQueue rejected inserting null data 
					*/
					logger.error("Null data added to the read queue?!?  Not good");
					logger.throwable(e);
					close();
				}
				catch (NIQueueFullException e)
				{
					/*
					* NIQueue was full and had run out of space 
					*/
					logger.error("Queue full received, client not keeping up with data from server");
					logger.throwable(e);
					close();
				}
				catch (NIIOException e)
				{
					disconnectReason = e.getReasonCode();

					logger.throwable(e);
					close();
				}
			}
		}
	}
	
	/**
	 * Writes a set of bytes to the stream.
	 * 
	 * @param data the data to be sent on to the server
	 * 
	 * @throws NIIOException 
	 * @see com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream#write(byte[])
	 */
	public void write(byte[] data) throws NIIOException
	{
		if (!connected)
		{
			logger.error("trying to write to a closed stream");
			throw new NIIOException((disconnectReason == -1) ?  7 : disconnectReason);
		}

		int retries = 0;
		boolean sent = false;
		Long sequence;
		
		//
		// Lock the sequence so that no other write threads get the same count. 
		//
		synchronized(this)
		{
			// Each write takes a unique, increasing sequence number, including writes that later
			// fail, which leaves gaps on the server side.
			sequence = new Long(sequenceNumber++);
		}
			
		NIFastCCWDataImpl fastData = new NIFastCCWDataImpl(data, sequence);
		
		// Only timeouts loop. Every other failure exits by throwing.
		while (!sent && retries < 3)
		{
			try
			{
				fccwService.send(null, fastData);
				
				sent = true;
			}
			catch (NIUnavailableServerException e)
			{
				/*
				 * An unavailable server ends the write at once, without retrying.
				 */
				int ioReason = convertUnavailableServerReasonCode(e);
				
				logger.warning("received NIUnavailableServerException RC: " + e.getReasonCode() + ", throwing NIIOException RC: " + ioReason);
				logger.throwable(e);

				throw new NIIOException(ioReason);
			}
			catch (NIUnsupportedException e)
			{
				/*
				 * This shouldn't happen - if the connection fails, this
				 * exception should be thrown when trying to connect, not send.
				 */
				logger.error("This shouldn't happen - should have received NIUnsupportedException when connecting");
				logger.throwable(e);
				close();
				throw new NIIOException(5);
			}
			catch (NIUnauthorizedServerException e)
			{
				/*
				 * This shouldn't happen - if the connection fails, this
				 * exception should be thrown when trying to connect, not send.
				 */
				logger.error("This shouldn't happen - should have received NIUnauthorizedServerException when connecting");
				logger.throwable(e);
				close();
				throw new NIIOException(5);
			}
			catch (NITimeoutServerException e)
			{
				// Allows 3 send attempts in total. The third timeout closes the stream and throws
				// IO reason 3.
				if (retries < 3 - 1)
				{
					/*
					* Send the packet again; this should result in 3 tries
					* at sending the packet and then a failure.
					*/
					logger.warning("write timed out for " + sequence + ", retrying");
					retries++;
				}
				else
				{
					logger.error("all retries failed for " + sequence + ", closing connection");
					close();
					throw new NIIOException(3);
				}
			}
			catch (NIServerException e)
			{
				logger.throwable(e);
				close();
				throw new NIIOException(5);
			}
		}
	}

	/**
	 * Takes the reason from a NIUnavailableServerException and returns a more
	 * general application level IO reason code for clients to get.
	 * 
	 * @param e the NIUnavailableServerException that caused this exception
	 * @return an IO problem reason code (3, 2 or 5)
	 */
	private int convertUnavailableServerReasonCode(NIUnavailableServerException e)
	{
		// Maps 1, 2, 3 and 8 to 3, maps 4 through 7 to 2, and maps everything else to 5, so -1 is
		// never returned.
		int ioReason = -1;
		
		switch (e.getReasonCode())
		{
			case 1 :
			case 2 :
			case 3 :
			case 8 :
				ioReason = 3;
				break;
				
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				ioReason = 2;
				break;
					
			default :
				ioReason = 5;
		}

		return (ioReason);
	}
}
