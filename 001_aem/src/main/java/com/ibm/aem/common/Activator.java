package com.ibm.aem.common;

import com.ibm.aem.common.dbservice.AemDBServiceI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Plug-in activator of the common bundle. It tracks the energy-management database service and
 * publishes it through a static getter that can block until the service arrives.
 */
public class Activator extends Plugin implements ServiceTrackerCustomizer
{
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.common");
	private static final String CLASSNAME = Activator.class.getName();

	private BundleContext _context = null;

	/**
	 * Static so that getAemDbService can be called without an activator instance; it is set and
	 * cleared only by the tracker callbacks below.
	 */
	private static AemDBServiceI _aemDBService = null;
	private ServiceTracker _aemDBTracker = null;
	/**
	 * Waiters block on this monitor; adding the service and stopping the bundle both notify it.
	 */
	private static Object _aemDBMutex = new Object();

	/**
	 * Per-wait timeout in milliseconds; a blocking getter waits at most 10 times.
	 */
	private static long _waitTime = 60000;

	public Activator()
	{
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		_logger.entering(CLASSNAME, "start");
		super.start(context);
		_context = context;
		// Reset here because stop sets it to 0, and a restarted bundle must block again.
		_waitTime = 60000;

		_aemDBTracker = new ServiceTracker(context, AemDBServiceI.class.getName(), this);
		_aemDBTracker.open();
		_logger.exiting(CLASSNAME, "start");
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		_logger.entering(CLASSNAME, "stop");
		_aemDBService = null;
		// A wait time of 0 ends the loop in getAemDbService, so blocked callers return null
		// instead of waiting for a service that will not come.
		_waitTime = 0;
		synchronized (_aemDBMutex)
		{
			_aemDBMutex.notifyAll();
		}
		_aemDBTracker.close();
		super.stop(context);
		_logger.exiting(CLASSNAME, "stop");
	}

	@SuppressWarnings("unchecked")
	public Object addingService(ServiceReference reference)
	{
		Object service = _context.getService(reference);
		if (service instanceof AemDBServiceI)
		{
			_logger.log(Level.FINE, "Adding service: " + AemDBServiceI.class.getName());
			_aemDBService = (AemDBServiceI) service;
			synchronized (_aemDBMutex)
			{
				_aemDBMutex.notifyAll();
			}
			return service;
		}
		// Anything that is not the database service is released, and null is returned so the
		// tracker does not track it.
		_context.ungetService(reference);
		return null;
	}

	public void modifiedService(ServiceReference reference, Object service)
	{
		// no-op
	}

	@SuppressWarnings("unchecked")
	public void removedService(ServiceReference reference, Object service)
	{
		// Clears the field only when the departing service is the one handed out; another
		// registration going away leaves it in place.
		if (service == _aemDBService)
		{
			_logger.log(Level.FINE, "Removing service: " + AemDBServiceI.class.getName());
			_aemDBService = null;
		}
		_context.ungetService(reference);
	}

	/**
	 * Gets the energy-management database service.
	 *
	 * @param waitForAvailable whether to wait (up to 10 times the wait time) for the service
	 */
	public static AemDBServiceI getAemDbService(boolean waitForAvailable)
	{
		int i = 0;
		if (waitForAvailable)
		{
			// At most 10 waits of _waitTime each: 10 x 60000 ms is up to 10 minutes before null is
			// returned. An interrupt ends one wait early and still counts.
			while (i < 10 && _aemDBService == null && _waitTime > 0)
			{
				synchronized (_aemDBMutex)
				{
					// Checked again under the monitor, so a service that arrived before the lock
					// was taken does not cost a full wait.
					if (_aemDBService == null)
					{
						try
						{
							_aemDBMutex.wait(_waitTime);
						}
						catch (InterruptedException e)
						{
							// ignore
						}
					}
					i++;
				}
			}
		}
		return _aemDBService;
	}
}
