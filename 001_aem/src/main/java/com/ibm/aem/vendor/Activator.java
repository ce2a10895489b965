/*
 * Starts and stops the bundle's links to three OSGi services: the database service, the event
 * router and the manageable element service. Trackers opened in start call back into addingService
 * and removedService, which keep each service in a static field and notify a per-service mutex.
 * The static getters can then block, waiting on that mutex for up to ten timed waits, until the
 * service shows up. start also registers a message handler service and launches a thread that
 * waits for the event router and adds a listener to it. stop undoes this: it sets the wait time to
 * zero and wakes waiters, closes the trackers and unregisters the handler.
 */
package com.ibm.aem.vendor;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.server.devicediscovery.sitescan.handler.EvalMessageHandler;
import com.ibm.aem.vendor.powerxpert.event.PXREventListener;
import com.ibm.pvcws.soap.handler.Handler;
import com.ibm.pvcws.soap.handler.HandlerDescriber;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Serves as the customizer for all three trackers, so the callbacks must tell the services apart
 * by their runtime type.
 */
public class Activator extends Plugin implements ServiceTrackerCustomizer 
{
	// The plug-in
	private static Activator _plugin;

	// OSGi bundle context
	private BundleContext _context = null;

	// Central database service
	private static AemDBServiceI _aemDBService = null;
	private ServiceTracker _aemDBTracker = null;
	/**
	 * Used only for the wait/notify hand-off between addingService, stop and getAemDBService.
	 */
	private static Object _aemDBMutex = new Object();
	// Event router service
	private static IEventRouterService _eventRouterService = null;
	private ServiceTracker _eventRouterTracker = null;
	private static Object _eventRouterMutex = new Object();
	
	private static IManageableElementService _meService = null;
	private ServiceTracker _meTracker = null;
	private static Object _meMutex = new Object();
	
	/**
	 * Kept so that stop can unregister the handler it registered.
	 */
	private ServiceRegistration msgHandlerServiceReg = null;	
	/**
	 * Passed both to the handler's constructor and as the only entry of CLIENT_HANDLER_LIST, so
	 * the two always match.
	 */
	private final String handlerDescription = "com.ibm.aem.server.devicediscovery.sitescan.EvalMessageHandler";
	
	private static final Logger _logger = Logger.getLogger("com.ibm.aem.vendor");	
	private static final String CLASSNAME = Activator.class.getName();

	/**
	 * Milliseconds for each timed wait in the getters, so a getter can block for about 10 × 60000
	 * = 600000 ms. Zero makes every getter stop waiting.
	 */
	private static long _waitTime = 60000;

	public Activator() 
	{
		// Set in the constructor so that getDefault works before start is called; stop sets it
		// back to null.
		_plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception 
	{
		String methodName = "start";	
		_logger.entering(CLASSNAME, methodName);

		super.start(context);
		
		_context = context;
		// Restored here because stop sets it to 0; without this reset, a restarted bundle's
		// getters would never wait.
		_waitTime = 60000;
		
		// Because this class is the customizer, every add or remove of a matching service is
		// routed to addingService or removedService. If the service is already registered, open
		// already delivers it to addingService.
		_aemDBTracker = new ServiceTracker(context, AemDBServiceI.class.getName(), this);
		_aemDBTracker.open();
		
		_eventRouterTracker = new ServiceTracker(context, IEventRouterService.class.getName(), this);
		_eventRouterTracker.open();
		
		_meTracker = new ServiceTracker(context, IManageableElementService.class.getName(), this);
		_meTracker.open();
		
        // get this client message handler registered as a service
        // set properties so that the client is notified with the types of messages it is
        // interested in. These types are in a list
        String [] arr = new String[2];
        // Registered under both interface names so that a lookup by either name finds the handler.
        arr[0] = Handler.class.getName();
        arr[1] = HandlerDescriber.class.getName();
  
        ArrayList<String> al = new ArrayList<String>();
        al.add(handlerDescription);
        
        // put the list in the properties object
        Hashtable<String, ArrayList<String>> props = new Hashtable<String, ArrayList<String>>();
        // The value is a list, not a string, holding the one handler description that clients read
        // to learn which messages this handler wants.
        props.put("CLIENT_HANDLER_LIST", al);
        
        // register the client as a service
        msgHandlerServiceReg = context.registerService(arr, new EvalMessageHandler(handlerDescription), props);
        
        // Start up thread to wait for the event router
        // Don't block whatever is calling Activator.start,
        // so use another thread
        InitializeThread thread = new InitializeThread();
        // The thread blocks in getEventRouterService(true) for up to ten 60-second waits. Doing
        // that here would hold up the caller of start.
        thread.start();
		
		_logger.exiting(CLASSNAME, methodName);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		String methodName = "stop";
		_logger.entering(CLASSNAME, methodName);
		
		_plugin = null;
		
		// Passing false keeps stop from blocking when the router is already gone.
		IEventRouterService eventRouterService = getEventRouterService(false);
		if(null != eventRouterService)
		{
			eventRouterService.removeListener(PXREventListener.getInstance());
		}
		
		_aemDBService = null;
		_eventRouterService = null;
		_meService = null;
		// Zero makes any getter break out at its next check. The notify calls below wake getters
		// that are waiting now, so they reach that check at once.
		_waitTime = 0;
		
		// Throw out of the wait() if it was called
		synchronized (_aemDBMutex)
		{
			_aemDBMutex.notify();
		}
		
		synchronized (_eventRouterMutex)
		{
			_eventRouterMutex.notify();
		}
		
		synchronized (_meMutex)
		{
			_meMutex.notify();
		}
		
		// Closing a tracker calls removedService for each service it holds, which releases the
		// reference.
		_aemDBTracker.close();
		_eventRouterTracker.close();
		_meTracker.close();
		
		super.stop(context);
		
		msgHandlerServiceReg.unregister();
		
		_logger.exiting(CLASSNAME, methodName);
	}

	@Override @SuppressWarnings("unchecked")
	public Object addingService(ServiceReference reference)
	{
		String methodName = "addingService";
		_logger.entering(CLASSNAME, methodName);

		// This reference is released by the ungetService call in removedService.
		Object service = _context.getService(reference);
		
		if (service instanceof AemDBServiceI) 
		{
			_logger.log(Level.FINE, "Adding service: " + AemDBServiceI.class.getName());
			_aemDBService = (AemDBServiceI)service;
			synchronized (_aemDBMutex)
			{
				// notify wakes only one waiter. Any other waiter sees the non-null field when its
				// timed wait ends and then leaves its loop.
				_aemDBMutex.notify();
			}
			_logger.exiting(CLASSNAME, methodName);
			return _aemDBService;

		} 
		else if (service instanceof IEventRouterService)
		{
			_logger.log(Level.FINE, "Adding service: " + IEventRouterService.class.getName());
			_eventRouterService = (IEventRouterService)service;
			synchronized (_eventRouterMutex)
			{
				_eventRouterMutex.notify();
			}
			_logger.exiting(CLASSNAME, methodName);
			return _eventRouterService;
		}
		else if (service instanceof IManageableElementService)
		{
			_logger.log(Level.FINE, "Adding service: " + IManageableElementService.class.getName());
			_meService = (IManageableElementService)service;
			synchronized (_meMutex)
			{
				_meMutex.notify();
			}
			_logger.exiting(CLASSNAME, methodName);
			return _meService;
		}
		else
		{
			// Returning null tells the tracker not to track this reference, so removedService is
			// never called for it.
			_logger.log(Level.FINE, "Returning null, service " + service.getClass().toString() + " not available");
			_logger.exiting(CLASSNAME, methodName);
			return null;
		}
	}

	public void modifiedService(ServiceReference reference, Object service)
	{
		// no-op
	}

	@Override @SuppressWarnings("unchecked")
	public void removedService(ServiceReference reference, Object service) 
	{
		String methodName = "removedService";
		_logger.entering(CLASSNAME, methodName);

		// The service argument is the object that addingService returned, so the same type checks
		// pick the field to clear.
		if (service instanceof AemDBServiceI) 
		{
			_logger.log(Level.FINE, "Removing service: " + AemDBServiceI.class.getName());
			_aemDBService = null;
		}
		else if (service instanceof IEventRouterService)
		{
			_eventRouterService = null;
		}
		else if (service instanceof IManageableElementService)
		{
			_meService = null;
		}

		_context.ungetService(reference);
		_logger.exiting(CLASSNAME, methodName);
	}
	
	/**
	 * Gets the central database service
	 */
	public static AemDBServiceI getAemDBService(boolean waitForAvailable)
	{
		// Counts completed waits, whether they ended by notify, by timeout or by interrupt.
		int i = 0;
		
		if (waitForAvailable)
		{
			// If the checked service is not currently available, then wait
			// up to 10 times
			while (i < 10 && _aemDBService == null)
			{
				synchronized (_aemDBMutex)
				{
					if (_waitTime == 0) break;
					try {
						// wait releases the mutex while blocked. An interrupt is swallowed and
						// counts as one of the ten attempts.
						_aemDBMutex.wait(_waitTime);
					} catch (InterruptedException e) {
						// ignore
					}
					i++;
				}
			}
		}
		
		return _aemDBService;
	}
	
	/**
	 * Gets the event router service
	 */
	public static IEventRouterService getEventRouterService(boolean waitForAvailable)
	{
		// Same waiting rules as getAemDBService, using the event router's field and mutex.
		int i = 0;
		
		if (waitForAvailable)
		{
			// If the checked service is not currently available, then wait
			// up to 10 times
			while (i < 10 && _eventRouterService == null)
			{
				synchronized (_eventRouterMutex)
				{
					if (_waitTime == 0) break;
					try {
						_eventRouterMutex.wait(_waitTime);
					} catch (InterruptedException e) {
						// ignore
					}
					i++;
				}
			}
		}
		
		return _eventRouterService;
	}

	/**
	 * Gets the manageable element service
	 */
	public static IManageableElementService getManageableElementService(boolean waitForAvailable)
	{
		// Same waiting rules as getAemDBService, using the manageable element service's field and
		// mutex.
		int i = 0;
		
		if (waitForAvailable)
		{
			// If the checked service is not currently available, then wait
			// up to 10 times
			while (i < 10 && _meService == null)
			{
				synchronized (_meMutex)
				{
					if (_waitTime == 0) break;
					try {
						_meMutex.wait(_waitTime);
					} catch (InterruptedException e) {
						// ignore
					}
					i++;
				}
			}
		}
		
		return _meService;
	}

	/**
	 * Returns the shared instance
	 */
	public static com.ibm.aem.vendor.Activator getDefault() {
		return _plugin;
	}
	
	/**
	 * Runs the blocking wait for the event router off the thread that called start.
	 */
	private class InitializeThread extends Thread 
	{		
		public InitializeThread()
		{
			super("com.ibm.aem.vendor.Activator.InitializeThread");
		}

		@Override
		public void run() 
		{
			IEventRouterService eventRouterService = getEventRouterService(true);
			if(null != eventRouterService)
			{
				// The listener is added only if the router arrived within the waits; stop removes
				// the listener from getEventRouterService(false).
				eventRouterService.addListener(PXREventListener.getInstance());
			}
		}
	}
}
