/*
 * Tracks eight OSGi services for the device discovery bundle and hands them out through static
 * getters. start opens one ServiceTracker per service type with this activator as customizer;
 * addingService stores each arriving service in its static field and notifies that field's lock
 * object, and removedService clears the field again. Each of the eight service getters except
 * getAemDBService first tries a direct registry lookup when its field is empty, and with
 * waitForAvailable set they wait on the lock up to ten times while the field stays null. stop
 * clears every field, shortens the wait to one millisecond and notifies each lock so waiting
 * getters give up after short waits, then closes the trackers.
 */
package com.ibm.aem.server.devicediscovery;

import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.server.devicediscovery.common.DeviceDiscoveryQueryHandler;
import com.ibm.aem.server.devicediscovery.common.DeviceDiscoverySAPListener;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.integrator.IDiscoveryIntegratorService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Serves both as the bundle's Plugin activator and as the customizer for every tracker it opens,
 * so addingService and removedService receive services of all eight types and tell them apart with
 * instanceof.
 */
public class DeviceDiscoveryActivator       extends Plugin implements ServiceTrackerCustomizer
{   
	public final static String PLUGIN_ID = "com.ibm.aem.server.devicediscovery"; //$NON-NLS-1$
	
	/**
	 * Set by the constructor and cleared by stop; the static service getters reach the bundle
	 * context through it.
	 */
	private static DeviceDiscoveryActivator plugin = null;
	/**
	 * Stored in start before any tracker opens, because addingService and removedService use it to
	 * get and release services.
	 */
	private BundleContext context = null;	
	
	/**
	 * Each tracked service has three members: a static field holding the current instance, a
	 * tracker opened in start, and a static lock object used only for wait and notify between
	 * addingService or stop and a getter waiting for that field.
	 */
	private static IDiscoveryIntegratorService _diService = null;
	private ServiceTracker _diTracker = null;
	private static Object _mutexIDiscoveryService = new Object();
	
	private static ResourceCachingService _resourceCachingService = null;
;   private ServiceTracker _rcsTracker = null;
	private static Object _mutexRrscCachingService = new Object();
	
	private static IManageableEndpointService _mepService = null;
	private ServiceTracker _mepTracker = null;
	private static Object _mutexMepService = new Object();
	
	private static IManageableElementService _melService = null;
	private ServiceTracker _melTracker = null;
	private static Object _mutexMelService = new Object();
	
	private static IUsmiClientService _csService = null;
	private ServiceTracker _csTracker = null;
	private static Object _mutexUsmiClientService = new Object();
	
	private static ICTS _ctsService = null;
	private ServiceTracker _ctsTracker = null;
	private static Object _mutexUsmiCTSService = new Object();
	
	private static IDiscoveryService _usmiDiscService = null;
	private ServiceTracker _usmiDiscTracker = null;
	private static Object _mutexUsmiDiscService = new Object();
	
	private static AemDBServiceI _aemDBService = null;
	private ServiceTracker _aemDBTracker = null;
	private static Object _mutexAEMDBService = new Object();
	
	
	/**
	 * Created at class load and recreated by the constructor when a previous stop set them to
	 * null; the two listener getters return them as they are.
	 */
	public static DeviceDiscoverySAPListener 				_DeviceDiscoverySAPListener = new DeviceDiscoverySAPListener();
	public static DeviceDiscoveryQueryHandler      _DeviceDiscoveryQueryHandlerListener = new DeviceDiscoveryQueryHandler();
	
	private static final Logger logger = Logger.getLogger(PLUGIN_ID);
	private static final String CLASSNAME = DeviceDiscoveryActivator.class.getName();

	/**
	 * Timeout in milliseconds for one wait in the getters; with ten tries a getter can block up to
	 * 10 × 60000 ms = 600000 ms, ten minutes. stop drops it to 1 so any remaining tries end almost
	 * at once.
	 */
	private static long _waitTime = 60000;
	
	/**
	 * Registers this instance as the shared plugin and rebuilds any listener that stop cleared, so
	 * a restarted bundle has both again; only the SAP listener is initialized here.
	 */
	public DeviceDiscoveryActivator()
	{
		super();
		plugin = this;
		if (_DeviceDiscoverySAPListener == null)
		{
			_DeviceDiscoverySAPListener = new DeviceDiscoverySAPListener();
		}
		if (_DeviceDiscoveryQueryHandlerListener == null)
		{
			_DeviceDiscoveryQueryHandlerListener = new DeviceDiscoveryQueryHandler();
		}
		_DeviceDiscoverySAPListener.initialize();
	}
	
	
	
	/**
	 * super.start runs first, then the context is saved, then the trackers open; opening a tracker
	 * can call addingService at once for a service that is already registered, and that call needs
	 * the context field.
	 */
	public void start(BundleContext context) throws Exception 
	{
		logger.entering(CLASSNAME, "start()");
		super.start(context);
		
		this.context = context;
		// Restores the full wait time, since a previous stop left it at 1 ms.
		_waitTime = 60000;
		
		//  open service tracker to discover when the diService service becomes available.
		_diTracker = new ServiceTracker(context, IDiscoveryIntegratorService.class.getName(), this);
		// Opening before the service exists is allowed; addingService fills the field whenever the
		// service registers later.
		_diTracker.open();
		if(_diTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got Discovery service");
		}
		
		 //  Open service tracker to discover when the RCS service becomes available.
		_rcsTracker = new ServiceTracker(context, ResourceCachingService.class.getName(), this);
		_rcsTracker.open();
		if(_rcsTracker != null)
		{	
			logger.log(Level.WARNING,"Successfully got RCS");
    }
		
		 //  Open service tracker to discover when the MEP service becomes available.
		_mepTracker = new ServiceTracker(context, IManageableEndpointService.class.getName(), this);
		_mepTracker.open();
		if(_mepTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got MEP service");
		}
		
		 //  Open service tracker to discover when the MEL service becomes available.
		_melTracker = new ServiceTracker(context, IManageableElementService.class.getName(), this);
		_melTracker.open();
		if(_melTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got MEL service");
		}
		
		 //  Open service tracker to discover when the USMI Client service becomes available.
		_csTracker = new ServiceTracker(context, IUsmiClientService.class.getName(), this);
		_csTracker.open();
		if(_csTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got USMi Client service");
		}
		
		 //  Open service tracker to discover when the USMI CTS service becomes available.
		_ctsTracker = new ServiceTracker(context, ICTS.class.getName(), this);
		_ctsTracker.open();
		if(_ctsTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got USMi CTS service");
		}
		
		   
		//  Open service tracker to discover when the USMI Discovery service becomes available.
		_usmiDiscTracker = new ServiceTracker(context, IDiscoveryService.class.getName(), this);
		_usmiDiscTracker.open();
		if(_usmiDiscTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got USMi Discovery service");
		}
		
		   
		//  Open service tracker to discover when the AEM DB service becomes available.
		_aemDBTracker = new ServiceTracker(context, AemDBServiceI.class.getName(), this);
		_aemDBTracker.open();
		if(_aemDBTracker != null)
		{
			logger.log(Level.WARNING,"Successfully got AEM DB service");
		}
		
		logger.exiting(CLASSNAME, "start()");
	}
	
	/**
	 * Fields are cleared and the wait time shortened before the notifies, so a getter woken here
	 * sees a null field and spends its remaining tries on 1 ms waits, returning null within about
	 * ten milliseconds.
	 */
	public void stop(BundleContext context) throws Exception 
	{
		logger.entering(CLASSNAME, "stop()");

		plugin = null;
		_DeviceDiscoverySAPListener = null;
		_DeviceDiscoveryQueryHandlerListener = null;
		_aemDBService = null;
		_csService = null;
		_ctsService = null;
		_melService = null;
		_mepService = null;
		_resourceCachingService = null;
		_diService = null;
		_usmiDiscService = null;
		_waitTime = 1;
		
		// notify wakes one thread waiting on each lock; any other thread waiting on the same lock
		// keeps waiting until its current timed wait ends.
		synchronized(_mutexIDiscoveryService)
		{
			_mutexIDiscoveryService.notify();
		}
		synchronized(_mutexRrscCachingService)
		{
			_mutexRrscCachingService.notify();
		}
		synchronized(_mutexMepService)
		{
			_mutexMepService.notify();
		}
		synchronized(_mutexMelService)
		{
			_mutexMelService.notify();
		}
		synchronized(_mutexUsmiClientService)
		{
			_mutexUsmiClientService.notify();
		}
		synchronized(_mutexUsmiCTSService)
		{
			_mutexUsmiCTSService.notify();
		}
		synchronized(_mutexUsmiDiscService)
		{
			_mutexUsmiDiscService.notify();
		}
		synchronized(_mutexAEMDBService)
		{
			_mutexAEMDBService.notify();
		}
		
		// Closing a tracker calls removedService for each service it still tracks, which releases
		// that service with ungetService.
		_diTracker.close();
		_rcsTracker.close();
		_mepTracker.close();
		_melTracker.close();
		_csTracker.close();
		_ctsTracker.close();
		_usmiDiscTracker.close();
		_aemDBTracker.close();
		
		_diTracker = null;
		_rcsTracker = null;
		_mepTracker = null;
		_melTracker = null;
		_csTracker = null;
		_ctsTracker = null;
		_usmiDiscTracker = null;
		_aemDBTracker = null;
		
		logger.exiting(CLASSNAME, "stop()");
		super.stop(context);
	}

	
	/**
	 * Returns null before the constructor runs and after stop.
	 */
	public static DeviceDiscoveryActivator getDefault()
	{
		return plugin;
	}


	
	/**
	 * Gets the service from the registry and tests it against the eight types in order; the first
	 * matching branch stores it, notifies that type's lock so a waiting getter can recheck its
	 * field, and returns it so the tracker keeps tracking it.
	 */
	public Object addingService(ServiceReference servRef) 
	{
		logger.entering(CLASSNAME, "addingService()");
		Object service = context.getService(servRef);
		if (service instanceof IDiscoveryIntegratorService) 
		{
			logger.log(Level.FINE,"Adding service: "+IDiscoveryIntegratorService.class.getName());
			_diService = (IDiscoveryIntegratorService) service;
			// notify must be called while holding the lock's monitor, otherwise Object.notify
			// throws IllegalMonitorStateException.
			synchronized(_mutexIDiscoveryService)
			{
				_mutexIDiscoveryService.notify();
			}
			logger.exiting(CLASSNAME, "addingService() ");
			return _diService;
		}
		else if(service instanceof ResourceCachingService)
		{
			logger.log(Level.FINE,"Adding service: "+ResourceCachingService.class.getName());
			_resourceCachingService = (ResourceCachingService) service;
			synchronized(_mutexRrscCachingService)
			{
				_mutexRrscCachingService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _resourceCachingService;
		}
		else if(service instanceof IManageableEndpointService)
		{
			logger.log(Level.FINE,"Adding service: "+IManageableEndpointService.class.getName());
			_mepService = (IManageableEndpointService) service;
			synchronized(_mutexMepService)
			{
				_mutexMepService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _mepService;
		}
		else if(service instanceof IManageableElementService)
		{
			logger.log(Level.FINE,"Adding service: "+IManageableElementService.class.getName());
			_melService = (IManageableElementService) service;
			synchronized(_mutexMelService)
			{
				_mutexMelService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _melService;
		}
		else if(service instanceof IUsmiClientService)
		{
			logger.log(Level.FINE,"Adding service: "+IUsmiClientService.class.getName());
			_csService = (IUsmiClientService) service;
			synchronized(_mutexUsmiClientService)
			{
				_mutexUsmiClientService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _csService;
		}
		else if(service instanceof ICTS)
		{
			logger.log(Level.FINE,"Adding service: "+ICTS.class.getName());
			_ctsService = (ICTS) service;
			synchronized(_mutexUsmiCTSService)
			{
				_mutexUsmiCTSService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _ctsService;
		}
		else if(service instanceof IDiscoveryService)
		{
			logger.log(Level.FINE,"Adding service: "+IDiscoveryService.class.getName());
			_usmiDiscService = (IDiscoveryService) service;
			synchronized(_mutexUsmiDiscService)
			{
				_mutexUsmiDiscService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _usmiDiscService;
		}
		else if(service instanceof AemDBServiceI)
		{
			logger.log(Level.FINE,"Adding service: "+AemDBServiceI.class.getName());
			_aemDBService = (AemDBServiceI) service;
			synchronized(_mutexAEMDBService)
			{
				_mutexAEMDBService.notify();
			}
			logger.exiting(CLASSNAME, "addingService()");
			return _aemDBService;
		}
		else
		{	
			// A null return tells the ServiceTracker not to track this reference, so
			// removedService is never called for it.
			logger.log(Level.FINE, "Returning **null**, service " +service.getClass().toString() +" not available");
			logger.exiting(CLASSNAME, "addingService()");
			return null;
		}		
	}

	
	/**
	 * Property changes of a tracked service are ignored; the stored instance stays in place.
	 */
	public void modifiedService(ServiceReference reference, Object service) 
	{
	}

	
	/**
	 * Clears the field of the first type the service matches, so only one field changes per call,
	 * then releases the registry reference taken in addingService.
	 */
	public void removedService(ServiceReference reference, Object service) 
	{
		logger.entering(CLASSNAME, "removingService()");
		if (service instanceof IDiscoveryIntegratorService)
		{
			logger.log(Level.FINE, "Removing service: "+IDiscoveryIntegratorService.class.getName());
			_diService = null;
		}
		else if(service instanceof ResourceCachingService)
		{
			logger.log(Level.FINE, "Removing service: "+ResourceCachingService.class.getName());
			_resourceCachingService = null;
		}
		else if(service instanceof IManageableEndpointService)
		{
			logger.log(Level.FINE, "Removing service: "+IManageableEndpointService.class.getName());
			_mepService = null;
		}
		else if(service instanceof IUsmiClientService)
		{
			logger.log(Level.FINE, "Removing service: "+IUsmiClientService.class.getName());
			_csService = null;
		}
		else if(service instanceof ICTS)
		{
			logger.log(Level.FINE, "Removing service: "+ICTS.class.getName());
			_ctsService = null;
		}
		else if(service instanceof IDiscoveryService)
		{
			logger.log(Level.FINE, "Removing service: "+IDiscoveryService.class.getName());
			_usmiDiscService = null;
		}
		else if(service instanceof IManageableElementService)
		{
			logger.log(Level.FINE, "Removing service: "+IManageableElementService.class.getName());
			_melService = null;
		}
		else if(service instanceof AemDBServiceI)
		{
			logger.log(Level.FINE, "Removing service: "+AemDBServiceI.class.getName());
			_aemDBService = null;
		}
		
		// Runs whether or not a branch matched, balancing the getService made when the service was
		// added.
		context.ungetService(reference);
	}

	/**
	 * Unlike the other service getters, makes no direct registry lookup and does not touch the
	 * context; with waitForAvailable it waits on its lock up to ten times and then returns
	 * whatever the field holds, which may still be null.
	 */
	public static AemDBServiceI getAemDBService(boolean waitForAvailable)
	{
		if(waitForAvailable)
		{
			int i = 0;
			// Example: with no DB service registered and no notify, each of the ten waits times
			// out after 60000 ms, so the call returns null after about ten minutes.
			while(i < 10)
			{
				if(_aemDBService != null)
				{
					break;
				}
				else
				{
					synchronized(_mutexAEMDBService)
					{
						// The timed wait also covers a notify sent between the null check and the
						// wait, which would otherwise be missed and leave the thread waiting until
						// timeout.
						try 
						{
							_mutexAEMDBService.wait(_waitTime);
						} 
						catch (InterruptedException ioe)
						{
							// An interrupt is logged and counts as one of the ten tries; the loop
							// then continues rather than returning.
							logger.log(Level.SEVERE,"Interrupt Exceptiong waiting on AEM DB service: "+ioe.toString());
						}
						i++;
					}
				}
			}
		}
		
		return _aemDBService;
	}

	/**
	 * Only when the field is empty and the context is set does it look the service up directly
	 * and, if waitForAvailable, wait; when the direct lookup finds the service, the loop breaks on
	 * its first check without waiting.
	 */
	public static IDiscoveryIntegratorService getDiscoveryIntegratorService(boolean waitForAvailable)
	{
		
		if ((_diService == null) && (plugin.context != null)) 
		{
			// The direct lookup covers a service that is registered but has not yet reached
			// addingService; getServiceReference returns null when no such service is registered,
			// leaving the field null.
			ServiceReference serviceref = plugin.context.getServiceReference(IDiscoveryIntegratorService.class.getName());
			if (serviceref != null) 
			{
					_diService = (IDiscoveryIntegratorService) plugin.context.getService(serviceref);
			}
			// Waiting happens only inside the outer block, so a call made while the field is set,
			// or while the context is null, returns the field at once whatever the flag says.
			if(waitForAvailable)
			{
				int i = 0;
				while (i < 10)
				{
					if (_diService != null)
					{
						break;
					} 
					else
					{
						synchronized (_mutexIDiscoveryService)
						{
							try
							{
								_mutexIDiscoveryService.wait(_waitTime);
							} 
							catch (InterruptedException ioe)
							{
								logger.log(Level.SEVERE,"Interrupt Exception waiting on Discovery service: "+ioe.toString());
							}
							i++;
						}
					}
				}
			}
		}
		
		return _diService;
		
	}
	
	/**
	 * Same lookup-then-wait steps as getDiscoveryIntegratorService, applied to the resource
	 * caching field and its own lock.
	 */
	public static ResourceCachingService getResourceCachingService(boolean waitForAvailable)
	{
		
		if ((_resourceCachingService == null) && (plugin.context != null))
		{
			ServiceReference serviceref = plugin.context.getServiceReference(ResourceCachingService.class.getName());
			if(serviceref != null)
			{
				_resourceCachingService = (ResourceCachingService) plugin.context.getService(serviceref);
			}
			if(waitForAvailable)
			{
				int i = 0;
				while(i < 10)
				{	
					if(_resourceCachingService != null)
					{
						break;
					}
					else
					{
						synchronized(_mutexRrscCachingService)
						{
							try 
							{
								_mutexRrscCachingService.wait(_waitTime);
							} 
							catch (InterruptedException ioe)
							{
								logger.log(Level.SEVERE,"Interrupt Exception waiting on RCS service: "+ioe.toString());
							}
							i++;
						}
					}
				}
			}
		}
		
		return _resourceCachingService;
	}
	
	/**
	 * Same lookup-then-wait steps as getDiscoveryIntegratorService, applied to the manageable
	 * endpoint field and its lock; the result may be null after ten timed-out waits.
	 */
	public static IManageableEndpointService getManageableEndpointService(boolean waitForAvailable)
	{
		if ((_mepService == null) && (plugin.context != null))
		{
			ServiceReference serviceref = plugin.context.getServiceReference(IManageableEndpointService.class.getName());
			if(serviceref != null)
			{
				_mepService = (IManageableEndpointService) plugin.context.getService(serviceref);
			}
			if(waitForAvailable)
			{
				int i = 0;
				while(i < 10)
				{
					if(_mepService != null)
					{
						break;
					}
					else
					{
						synchronized(_mutexMepService)
						{
							try 
							{
								_mutexMepService.wait(_waitTime);
							} 
							catch (InterruptedException ioe)
							{
								logger.log(Level.SEVERE,"Interrupt Exception waiting on MEP service: "+ioe.toString());
							}
							i++;
						}
					}
				}
			}
		}
		
		return _mepService;
	}
	
/**
 * Same lookup-then-wait steps, applied to the manageable element field and its lock; addingService
 * notifies this lock when such a service arrives.
 */
public static IManageableElementService getManageableElementService(boolean waitForAvailable)
{
	if ((_melService == null) && (plugin.context != null))
	{
		ServiceReference serviceref = plugin.context.getServiceReference(IManageableElementService.class.getName());
		if(serviceref != null)
		{
			_melService = (IManageableElementService) plugin.context.getService(serviceref);
		}
		
		if(waitForAvailable)
		{
			int i = 0;
			while(i < 10)
			{
				if(_melService != null)
				{
					break;
				}
				else
				{
					synchronized(_mutexMelService)
					{
						try 
						{
							_mutexMelService.wait(_waitTime);
						} 
						catch (InterruptedException ioe)
						{
							logger.log(Level.SEVERE,"Interrupt Exception waiting on MEP service: "+ioe.toString());
						}
						i++;
					}
				}
			}
		}
	}
	
	return _melService;
}

/**
 * Same lookup-then-wait steps, applied to the client service field and its lock.
 */
public static IUsmiClientService getClientService(boolean waitForAvailable)
{
	if ((_csService == null) && (plugin.context != null))
	{
		ServiceReference serviceref = plugin.context.getServiceReference(IUsmiClientService.class.getName());
		if(serviceref != null)
		{
			_csService = (IUsmiClientService) plugin.context.getService(serviceref);
		}
		if(waitForAvailable)
		{
			int i = 0;
			while(i < 10)
			{
				if(_csService != null)
				{
					break;
				}
				else
				{
					synchronized(_mutexUsmiClientService)
					{
						try 
						{
							_mutexUsmiClientService.wait(_waitTime);
						} 
						catch (InterruptedException ioe)
						{
							logger.log(Level.SEVERE,"Interrupt Exception waiting on USMI Client service: "+ioe.toString());
						}
						i++;
					}
				}
			}
		}
	}
	
	return _csService;
}

/**
 * Same lookup-then-wait steps, applied to the CTS field and its lock; a CTS service arriving
 * through the tracker wakes a waiter here via addingService.
 */
public static ICTS getCTSService(boolean waitForAvailable)
{
	if ((_ctsService == null) && (plugin.context != null))
	{
		ServiceReference serviceref = plugin.context.getServiceReference(ICTS.class.getName());
		if(serviceref != null)
		{
			_ctsService = (ICTS) plugin.context.getService(serviceref);
		}
		if(waitForAvailable)
		{
			int i = 0;
			while(i < 10)
			{
				if(_ctsService != null)
				{
					break;
				}
				else
				{
					synchronized(_mutexUsmiCTSService)
					{
						try 
						{
							_mutexUsmiCTSService.wait(_waitTime);
						} 
						catch (InterruptedException ioe)
						{
							logger.log(Level.SEVERE,"Interrupt Exception waiting on USMI CTS service: "+ioe.toString());
						}
						
						i++;
					}
				}
			}
		}
	}
	
	return _ctsService;
}

/**
 * Same lookup-then-wait steps, applied to the IDiscoveryService field, which is kept apart from
 * the discovery integrator field, and to its own lock.
 */
public static IDiscoveryService getUSMiDiscoveryService(boolean waitForAvailable)
{
	if ((_usmiDiscService == null) && (plugin.context != null))
	{
		ServiceReference serviceref = plugin.context.getServiceReference(IDiscoveryService.class.getName());
		if(serviceref != null)
		{
			_usmiDiscService = (IDiscoveryService) plugin.context.getService(serviceref);
		}
		
		if(waitForAvailable)
		{
			int i = 0;
			while(i < 10)
			{
				if(_usmiDiscService != null)
				{
					break;
				}
				else
				{
					synchronized(_mutexUsmiDiscService)
					{
						try 
						{
							_mutexUsmiDiscService.wait(_waitTime);
						} 
						catch (InterruptedException ioe)
						{
							logger.log(Level.SEVERE,"Interrupt Exception waiting on USMI CTS service: "+ioe.toString());
						}
						
						i++;
					}
				}
			}
		}
	}
	
	return _usmiDiscService;
}

/**
 * The flag is ignored; returns the listener as stored, which is null after stop until a new
 * activator instance is constructed.
 */
public static DeviceDiscoverySAPListener getDeviceDiscoverySAPListener(boolean waitForAvailable)
{
	return _DeviceDiscoverySAPListener;
}

/**
 * The flag is ignored here as well; returns the query handler as stored, null after stop until the
 * constructor recreates it.
 */
public static DeviceDiscoveryQueryHandler getDeviceDiscoveryQueryHandlerListener(boolean waitForAvailable)
{
	return _DeviceDiscoveryQueryHandlerListener;
}

}
