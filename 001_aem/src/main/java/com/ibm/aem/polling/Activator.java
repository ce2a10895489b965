package com.ibm.aem.polling;

import com.ibm.aem.common.dbservice.AemDBServiceI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Activator of the polling plug-in. It tracks the energy DB service and publishes it through a
 * static getter that can wait until the service arrives.
 */
public class Activator extends Plugin implements ServiceTrackerCustomizer
{
	private BundleContext _context = null;

	private static AemDBServiceI _aemDBService = null;
	private ServiceTracker _aemDBTracker = null;
	/**
	 * _aemDBService is written by the tracker callbacks and by stop, and read by getters outside
	 * the lock; this mutex only carries the notifications.
	 */
	private static Object _aemDBMutex = new Object();

	/**
	 * Set by stop, so that waiting getters return instead of waiting on.
	 */
	private static volatile boolean _stopped = false;

	private static final Logger _logger = Logger.getLogger("com.ibm.aem.polling");
	private static final String CLASSNAME = Activator.class.getName();

	/**
	 * Timeout in milliseconds of each single wait; a getter waits at most 10 times.
	 */
	private static final long _waitTime = 60000;

	@Override
	public void start(BundleContext context) throws Exception
	{
		String methodName = "start";
		_logger.entering(CLASSNAME, methodName);

		super.start(context);
		// Set before the tracker opens, since opening it calls addingService for services already
		// registered.
		_context = context;
		// Cleared so that getters wait again after a restart.
		_stopped = false;

		_aemDBTracker = new ServiceTracker(context, AemDBServiceI.class.getName(), this);
		_aemDBTracker.open();

		_logger.exiting(CLASSNAME, methodName);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		String methodName = "stop";
		_logger.entering(CLASSNAME, methodName);

		// Set before the notify so that woken getters leave their loop instead of waiting again.
		// The service is cleared first, so they return null.
		_stopped = true;
		_aemDBService = null;
		synchronized (_aemDBMutex)
		{
			_aemDBMutex.notifyAll();
		}

		// Closing the tracker calls removedService for a service still tracked, which releases it.
		_aemDBTracker.close();
		super.stop(context);

		_logger.exiting(CLASSNAME, methodName);
	}

	public Object addingService(ServiceReference reference)
	{
		String methodName = "addingService";
		_logger.entering(CLASSNAME, methodName);

		Object service = _context.getService(reference);
		// Any other object is released and null returned, so the tracker does not track this
		// reference.
		if (service instanceof AemDBServiceI)
		{
			_logger.log(Level.FINE, "Adding service: " + AemDBServiceI.class.getName());
			_aemDBService = (AemDBServiceI) service;
			synchronized (_aemDBMutex)
			{
				_aemDBMutex.notifyAll();
			}
			_logger.exiting(CLASSNAME, methodName);
			// Returning the object makes the tracker hand it back to removedService later.
			return _aemDBService;
		}

		_logger.log(Level.FINE, "Returning null, service " + service + " not available");
		_context.ungetService(reference);
		_logger.exiting(CLASSNAME, methodName);
		return null;
	}

	public void modifiedService(ServiceReference reference, Object service)
	{
	}

	public void removedService(ServiceReference reference, Object service)
	{
		String methodName = "removedService";
		_logger.entering(CLASSNAME, methodName);

		// Only the published service is cleared. The reference is released either way, matching
		// getService in addingService.
		if (service == _aemDBService)
		{
			_logger.log(Level.FINE, "Removing service: " + AemDBServiceI.class.getName());
			_aemDBService = null;
		}
		_context.ungetService(reference);

		_logger.exiting(CLASSNAME, methodName);
	}

	/**
	 * Gets the energy DB service.
	 * @param waitForAvailable wait (at most 10 times one minute) while the service is not there
	 * @return the service, or null
	 */
	public static AemDBServiceI getAemDBService(boolean waitForAvailable)
	{
		// i counts waits, whether a wait ended by notify or by timeout, so a getter blocks at most
		// 10 times 60 s, ten minutes in all.
		int i = 0;
		if (waitForAvailable)
		{
			while (i < 10 && _aemDBService == null && !_stopped)
			{
				synchronized (_aemDBMutex)
				{
					try {
						// Re-checked under the lock: addingService and stop change the state
						// before taking the lock to notify, so a change made after this check is
						// followed by a notify this wait receives.
						if (_aemDBService == null && !_stopped) {
							_aemDBMutex.wait(_waitTime);
						}
					} catch (InterruptedException e) {
						// The interrupt flag is restored and waiting ends; whatever is there,
						// possibly null, is returned.
						_logger.log(Level.WARNING, "Interrupted while waiting for the AEM DB service", e);
						Thread.currentThread().interrupt();
						break;
					}
					i++;
				}
			}
		}
		// Without waitForAvailable this returns at once, null while no service has been added.
		return _aemDBService;
	}
}
