/*
 * Builds the full set of storage-service objects for one client connection and hands them to the
 * inherited setServices in a single call. Most services are JDK dynamic proxies over their
 * interface, so each call on them goes to one of a few invocation handlers, all built over the
 * same communications client, and several services share a handler. Two entries are not proxies:
 * the event service comes straight from the client, and the fast CCW service is a concrete object.
 * Interface Class objects are resolved by name on first use and cached in static fields for later
 * instances.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NICodeLoadService;
import com.ibm.storage.ess.ni.services.NIConfigurationRecoveryService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;
import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIFRURepairService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIProblemLogService;
import com.ibm.storage.ess.ni.services.NISecurityService;
import com.ibm.storage.ess.ni.services.NISessionService;
import com.ibm.storage.ess.ni.services.NITraceService;

import java.lang.reflect.Proxy;

/**
 * Holds no instance state of its own; all work happens in the constructor, so each new instance
 * gets a fresh set of handlers and proxies, while the resolved interface classes are shared across
 * instances.
 */
public class NI2107ServicesHolder extends NIServicesHolder {

    /**
     * Each of these caches is null until a constructor first needs that interface, then holds the
     * Class returned by classForName. The ternary in each proxy expression reads the field,
     * resolves only on null and stores the result, so later constructions skip the lookup.
     */
    static Class<?> domainServiceClass = null;
    static Class<?> asyncPPRCServiceClass = null;
    static Class<?> codeLoadServiceClass = null;
    static Class<?> configurationRecoveryServiceClass = null;
    static Class<?> copyCommonServiceClass = null;
    static Class<?> essniServiceClass = null;
    static Class<?> fruRepairServiceClass = null;
    static Class<?> flashCopyServiceClass = null;
    static Class<?> hostConfigurationServiceClass = null;
    static Class<?> initialConfigurationServiceClass = null;
    static Class<?> persistentDataServiceClass = null;
    static Class<?> logicalConfigurationServiceClass = null;
    static Class<?> pprcServiceClass = null;
    static Class<?> performanceServiceClass = null;
    static Class<?> physicalConfigurationServiceClass = null;
    static Class<?> problemLogServiceClass = null;
    static Class<?> securityServiceClass = null;
    static Class<?> sessionServiceClass = null;
    static Class<?> traceServiceClass = null;
    static Class<?> diagnosticControlServiceClass = null;
    static Class<?> deadlockRecoveryKeyServiceClass = null;
    static Class<?> fileManagementServiceClass = null;

    /**
     * The client is passed into every handler and is also asked for the event service, with no
     * null check here, so a null client fails no later than the getEventService call.
     */
    public NI2107ServicesHolder(NIReliableCommunicationsClient communication) {
	    NIConfigInvocationHandler handler;
	    NICSInvocationHandler cswitchHandler;
	    NIPerfServiceInvocationHandler perfHandler;
	    NIHMCServiceInvocationHandler hmcHandler;
	    NISecurityServiceInvocationHandler securityHandler;
	    NIPhysicalConfigServiceInvocationHandler physicalConfigHandler;
	    // Give each Service the appropriate InvocationHandler
            ClassLoader loader = getClass().getClassLoader();
            // Six handlers are built up front and reused. The config handler backs seven services,
            // the copy-services handler four, and the HMC handler six, counting the ESSNI wrapper;
            // the perf, security and physical-config handlers each back one.
            // Proxy.newProxyInstance requires every interface to be visible from loader, the
            // loader of this holder's runtime class, or it throws IllegalArgumentException.
            handler = new NIConfigInvocationHandler(communication);
            // Backs the async PPRC, FlashCopy, PPRC and session services; its getCommands turns
            // every call into a pair of peer commands for two server addresses.
            cswitchHandler = new NICSInvocationHandler(communication);
            perfHandler = new NIPerfServiceInvocationHandler(communication);
            hmcHandler = new NIHMCServiceInvocationHandler(communication);
            securityHandler = new NISecurityServiceInvocationHandler(communication);
            physicalConfigHandler = new NIPhysicalConfigServiceInvocationHandler(communication);
	    	// The domain service proxy is made before the others because the diagnostic handler
	    	// below takes it as a constructor argument; the same instance is then passed to
	    	// setServices, so both use one object.
	    	NIDomainService domainService=
        	    (NIDomainService)Proxy.newProxyInstance(
            		loader, new Class[] { domainServiceClass == null ? (domainServiceClass = classForName("com.ibm.storage.ess.ni.services.NIDomainService")) : domainServiceClass },
            		hmcHandler );
               	// Can only be built once domainService exists, and it backs just the diagnostic
               	// control service.
               	NIDiagnosticServiceInvocationHandler diagnosticHandler = new NIDiagnosticServiceInvocationHandler(communication,domainService);
                // Wraps the client directly like the first six handlers and is used only for the
                // last argument, the file management service.
                NIFileManagementServiceInvocationHandler fileManagementHandler = new NIFileManagementServiceInvocationHandler(communication);
                // setServices takes its services by position, so this argument order must match
                // its parameter list; adding or moving a service means editing both. The ESSNI and
                // logical configuration proxies use an NIProxyService as handler, pairing a base
                // handler with a methods object. For logical configuration the methods object gets
                // a second, plain proxy of the same interface on the config handler; Java
                // evaluates the outer proxy's Class array before its handler argument, so the
                // inner lookup always finds logicalConfigurationServiceClass already cached.
                setServices(
                	(NIAsyncPPRCService)Proxy.newProxyInstance(
                	    loader, new Class[] { asyncPPRCServiceClass == null ? (asyncPPRCServiceClass = classForName("com.ibm.storage.ess.ni.services.NIAsyncPPRCService")): asyncPPRCServiceClass},
                	    cswitchHandler ),
                	(NICodeLoadService)Proxy.newProxyInstance(
                	    loader, new Class[] { codeLoadServiceClass == null ? (codeLoadServiceClass = classForName("com.ibm.storage.ess.ni.services.NICodeLoadService")): codeLoadServiceClass},
                	    handler ),
                	(NIConfigurationRecoveryService)Proxy.newProxyInstance(
                	    loader, new Class[] { configurationRecoveryServiceClass == null ? (configurationRecoveryServiceClass = classForName("com.ibm.storage.ess.ni.services.NIConfigurationRecoveryService")): configurationRecoveryServiceClass},
                	    handler ),
                	(NICopyCommonService)Proxy.newProxyInstance(
                	    loader, new Class[] { copyCommonServiceClass == null ? (copyCommonServiceClass = classForName("com.ibm.storage.ess.ni.services.NICopyCommonService")): copyCommonServiceClass},
                	    handler ),
        		domainService,
                	(NIESSNIService)Proxy.newProxyInstance(
                	    loader, new Class[] { essniServiceClass == null ? (essniServiceClass = classForName("com.ibm.storage.ess.ni.services.NIESSNIService")): essniServiceClass},
			    new NIProxyService(hmcHandler,new NIESSNIServiceMethods(communication))),
			communication.getEventService(),
                	(NIFRURepairService)Proxy.newProxyInstance(
                	    loader, new Class[] { fruRepairServiceClass == null ? (fruRepairServiceClass = classForName("com.ibm.storage.ess.ni.services.NIFRURepairService")): fruRepairServiceClass},
                	    handler ),
                	(NIFlashCopyService)Proxy.newProxyInstance(
                	    loader, new Class[] { flashCopyServiceClass == null ? (flashCopyServiceClass = classForName("com.ibm.storage.ess.ni.services.NIFlashCopyService")): flashCopyServiceClass},
                	    cswitchHandler ),
                	(NIHostConfigurationService)Proxy.newProxyInstance(
                	    loader, new Class[] { hostConfigurationServiceClass == null ? (hostConfigurationServiceClass = classForName("com.ibm.storage.ess.ni.services.NIHostConfigurationService")): hostConfigurationServiceClass},
                	    handler ),
                	(NIInitialConfigurationService)Proxy.newProxyInstance(
                	    loader, new Class[] { initialConfigurationServiceClass == null ? (initialConfigurationServiceClass = classForName("com.ibm.storage.ess.ni.services.NIInitialConfigurationService")): initialConfigurationServiceClass},
                	    hmcHandler ),
                	(NIPersistentDataService)Proxy.newProxyInstance(
                	    loader, new Class[] { persistentDataServiceClass == null ? (persistentDataServiceClass = classForName("com.ibm.storage.ess.ni.services.NIPersistentDataService")): persistentDataServiceClass},
                	    hmcHandler ),
			(NILogicalConfigurationService)Proxy.newProxyInstance(
			    loader, new Class[] { logicalConfigurationServiceClass == null ? (logicalConfigurationServiceClass = classForName("com.ibm.storage.ess.ni.services.NILogicalConfigurationService")): logicalConfigurationServiceClass },
			    new NIProxyService(handler,new NILogicalConfigurationServiceMethods((NILogicalConfigurationService)Proxy.newProxyInstance(
					    loader, new Class[] { logicalConfigurationServiceClass == null ? (logicalConfigurationServiceClass = classForName("com.ibm.storage.ess.ni.services.NILogicalConfigurationService")) : logicalConfigurationServiceClass }, handler )))),
                	(NIPPRCService)Proxy.newProxyInstance(
                	    loader, new Class[] { pprcServiceClass == null ? (pprcServiceClass = classForName("com.ibm.storage.ess.ni.services.NIPPRCService")): pprcServiceClass},
                	    cswitchHandler ),
                	(NIPerformanceService)Proxy.newProxyInstance(
                	    loader, new Class[] { performanceServiceClass == null ? (performanceServiceClass = classForName("com.ibm.storage.ess.ni.services.NIPerformanceService")): performanceServiceClass},
                	    perfHandler ),
                	(NIPhysicalConfigurationService)Proxy.newProxyInstance(
                	    loader, new Class[] { physicalConfigurationServiceClass == null ? (physicalConfigurationServiceClass = classForName("com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService")): physicalConfigurationServiceClass},
                	    physicalConfigHandler ),
                	(NIProblemLogService)Proxy.newProxyInstance(
                	    loader, new Class[] { problemLogServiceClass == null ? (problemLogServiceClass = classForName("com.ibm.storage.ess.ni.services.NIProblemLogService")): problemLogServiceClass},
                	    hmcHandler ),
                	(NISecurityService)Proxy.newProxyInstance(
                	    loader, new Class[] { securityServiceClass == null ? (securityServiceClass = classForName("com.ibm.storage.ess.ni.services.NISecurityService")): securityServiceClass},
                	    securityHandler ),
                	(NISessionService)Proxy.newProxyInstance(
                	    loader, new Class[] { sessionServiceClass == null ? (sessionServiceClass = classForName("com.ibm.storage.ess.ni.services.NISessionService")): sessionServiceClass},
                	    cswitchHandler ),
                	(NITraceService)Proxy.newProxyInstance(
                	    loader, new Class[] { traceServiceClass == null ? (traceServiceClass = classForName("com.ibm.storage.ess.ni.services.NITraceService")): traceServiceClass},
                	    hmcHandler ),
			(NIDiagnosticControlService)Proxy.newProxyInstance(
			    loader, new Class[] { diagnosticControlServiceClass == null ? (diagnosticControlServiceClass = classForName("com.ibm.storage.ess.ni.services.NIDiagnosticControlService")): diagnosticControlServiceClass},
			    diagnosticHandler),
			new NIFastCCWServiceImpl(communication),
			(NIDeadlockRecoveryKeyService)Proxy.newProxyInstance(
			    loader, new Class[] { deadlockRecoveryKeyServiceClass == null ? (deadlockRecoveryKeyServiceClass = classForName("com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService")): deadlockRecoveryKeyServiceClass},
			    handler),
			(NIFileManagementService)Proxy.newProxyInstance(
			    loader, new Class[] { fileManagementServiceClass == null ? (fileManagementServiceClass = classForName("com.ibm.storage.ess.ni.services.NIFileManagementService")): fileManagementServiceClass},
			    fileManagementHandler ));
    }

    /**
     * Resolves an interface by fully qualified name through Class.forName, which uses the loader
     * that defined this class, and turns a ClassNotFoundException into an unchecked
     * NoClassDefFoundError carrying the original as its cause, so the constructor's ternaries can
     * call it without a try block.
     */
    static Class<?> classForName(String name) {
	try {
	    return Class.forName(name);
	} catch(ClassNotFoundException x) {
	    // initCause returns Throwable, hence the cast back. A missing interface aborts the whole
	    // constructor, and because the throw happens before the assignment, that cache field stays
	    // null and a later construction retries the lookup.
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
	}
    }
}
