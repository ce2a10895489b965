/*
 * Runs a daemon worker thread that repeatedly takes NICommands from a shared NIQueue, executes
 * each against the services and response interfaces, and reports every completion to its
 * NICommandProcessorMonitor. Per-thread counters give the monitor an average execution time, and
 * startTime lets it see how long the current command has been running. stopRunning sets a drain
 * flag and interrupts, so the loop ends only once the queue is empty, then calls processorEnded. A
 * monitor that judges a command hung can call cancel, which fails the command with a timeout and
 * ends the loop.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.util.NIQueue;

public class NICommandProcessor extends Thread
{

	private static final Logger logger = 
		NILoggerFactory.getLogger(NICommandProcessor.class);
	
	private NIQueue queue = null;
	
	private boolean running = false;
	/**
	 * Set by stopRunning; once true, the loop keeps running only while queued commands remain.
	 */
	private boolean stopping;
	private int number = -1;
	private NICommandProcessorMonitor monitor = null;
	
	private NICommand command = null;
	private long commandCount = 0;
	private long totalTime = 0;
	/**
	 * Zero means idle, which getCurrentProcessingTime reports as 0 ms.
	 */
	private long startTime;
	
	private NIResponseInterface responseInterface;
	private NIServicesInterface services;
	
	public NICommandProcessor(
	        NIQueue queue, 
	        NIServicesInterface services,
	        NIResponseInterface responseInterface,
			NICommandProcessorMonitor parent,
			int number)
	{
		// The monitor must also be a ThreadGroup or this cast throws ClassCastException; number 3
		// yields the thread name "NICommandProcessor 3".
		super(
			(ThreadGroup)parent,
			"NICommandProcessor " + number
			); 
		this.queue = queue;
		this.services = services;
		this.responseInterface = responseInterface;
		this.number = number;
		this.monitor = parent;
		// A daemon thread does not keep the JVM alive at exit.
		setDaemon(true);
	}
	
	public void run()
	{
		running = true;
		startTime = 0;
		
		while (running)
		{
			try
			{
				// The InterruptedException that stopRunning provokes through interrupt() arrives
				// here.
				command = (NICommand)queue.dequeue();
			     
				logger.debug_general(
						"Executing command: " + 
						command.getID());
				commandCount++;     

				// Timing covers only execute(); for example, starting at 1000 ms and checked at
				// 4500 ms gives 3500 ms.
				startTime = System.currentTimeMillis();
				command.execute(services, responseInterface);
				long execTime = System.currentTimeMillis() - startTime;
				totalTime += execTime;
				logger.debug_general(
							"Done executing command: " + 
							command.getID() + 
							", it costs " + 
							execTime + 
							" milliseconds.");

				command.clearResourceSetMethods();
				monitor.updateProcessorComplete(number);
				command = null;
			}
			catch (InterruptedException e)
			{
				// Clears the interrupt status so the next dequeue is not interrupted again by the
				// same request.
				interrupted();
				logger.debug_general(
						"processor interrupted",
						"NICommandProcessor",
						"run",
						null);
			}
			catch (Exception e)
			{				
				logger.error("Unexpected exception occurred");
				logger.throwable(e);
			}
			catch (OutOfMemoryError e)
			{
				// Drops the reference first so the command can be collected by the System.gc()
				// call below.
				command = null;
				logger.error("OOM occurred, attempting recovery");
				logger.debug_general("before GC call, free mem: " 
					+ Runtime.getRuntime().freeMemory());
				System.gc();
				yield();
				logger.debug_general("after GC call, free mem: " 
					+ Runtime.getRuntime().freeMemory());
				logger.throwable(e);
			}
			finally
			{
				// Resets per-command state after every outcome so the getters report this
				// processor as idle.
				command = null;
				startTime = 0;
			}

			if (stopping)
			{
				// Reached only after a stop request; the loop runs again while the queue still
				// holds commands.
				running = !queue.isEmpty();
			}
			
			command = null;
		}
		
		monitor.processorEnded(number);
	}
	
	public void stopRunning() throws InterruptedException
	{
		stopping = true;
		interrupt();
		yield();
		if (!isInterrupted())
		{
			// Waits for run() to finish draining, but only when the interrupt status is no longer
			// set; otherwise it returns without waiting.
			join();
		}
		
		// If there's a command that we were busy processing,
		// call it back with an exception so the command
		// isn't just completely lost.
		if (command != null)
		{
			try
			{
				command.callback(new NIUnavailableServerException(
						6,
						"Command agent is shutting down. " +
						"Command execution started but response will not be sent back."));
			}
			catch (Exception e)
			{
				logger.error("Encountered a problem cancelling currently " +
						"executing command.");
				logger.throwable(e);
			}
		}
	}
	
	public NIAuthorizationInfo getAuthorizationInfo()
	{
		return (command == null ? null : command.getAuthorizationInfo());
	}
	
	public String getClientConnectionToken()
	{
		return (command == null ? null : command.getID().getClientID().toString());
	}
	
	public double getAverageProcessingTime()
	{
		// Floating-point division; for example, 900 ms over 3 commands gives 300.0, and with no
		// commands 0/0 gives NaN.
		return (double)totalTime / (double)commandCount;
	}

	public int getNumber()
	{
		return number;
	}
	
	long getCurrentProcessingTime()
	{
		// Returns 0 when idle; otherwise it returns the elapsed ms since execute() began.
		return (startTime == 0 ? startTime : System.currentTimeMillis() - startTime);
	}
	
	public void cancel()
	{
		// if there is a command, call it off
		if (command != null)
		{
			try
			{
				logger.warning("Cancelling command: " + command);
				command.callback(new NITimeoutServerException(
						0,
						"Thread hung while processing command, command forcefully timed out"));
			}
			catch (Exception e)
			{
				logger.error("Encountered a problem cancelling currently " +
						"executing command.");
				logger.throwable(e);
			}
		}
		
		// Ends the loop after the current iteration, then lowers the thread's priority to
		// MIN_PRIORITY.
		running = false;
		command = null;
		setPriority(MIN_PRIORITY);
	}
}
