/*
 * Creates manageable endpoints (MEPs) for PowerUnit resources held in the resource caching service
 * (RCS), and resolves their display strings. The constructor fills two static service references
 * and registers the factory as an RCS listener. Of the listener callbacks, only resourcesAdded
 * acts: for each new PowerUnit that has no PowerUnitManageableEndpoint yet, it queues an element
 * carrying the resource's OID on the shared queue timer. executeAEMLiteQuery registers a new
 * endpoint for an EMR and then runs an initial query. getElement builds an endpoint on demand and
 * does not register it. Both paths pass through setMEPStatesFromResourceInstance, which copies
 * access and communication state from the matching RSAP.
 */
package com.ibm.aem.server.devicediscovery.powerunit;

import com.ibm.aem.common.AemStringFetcher;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.queue.QueueTimer;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.aem.server.devicediscovery.common.AEMLiteQueryI;
import com.ibm.aem.server.devicediscovery.common.MEPCreateQueueElement;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.manageableendpoint.DefaultManageableEndpointFactory;
import com.ibm.usmi.properties.CommunicationStateProperty;
import com.ibm.usmi.properties.PropUtil;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageableelement.DuplicateObjectIdException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.tivoli.twg.libs.QueueBatch;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manageable endpoint factory for PowerUnit resources.
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class 
PowerUnitManageableEndpointFactory 
extends 
DefaultManageableEndpointFactory
implements
AEMLiteQueryI
{
    //
    // Local class vars
    //
    
    private static BaseResourceCachingService    rcs       = null;
    /**
     * Shared by all instances and filled lazily by the constructor. executeAEMLiteQuery registers
     * new endpoints through it, while resourcesAdded reaches the same service through
     * USMSManageableElementService.getInstance() directly.
     */
    private static USMSManageableElementService  meService = null;
    
    /**
     * Thread name handed to the QueueBatch that backs the shared queue timer.
     */
    private static final String                  MEPCreateThreadName = "AEMCreateMEPThread";
    /**
     * There is one timer for the whole class: resourcesAdded enqueues each creation element on it
     * and also gives the element a reference to it.
     */
    private static QueueTimer                    _queueTimer = new QueueTimer( new QueueBatch(MEPCreateThreadName, 1, true, 60000), true);
    
    // string to describe SNMP rsap relationship
    public static final String           accessTypeSnmpRSAP = "AccessType='SNMP'";
    // string to describe HTTP (SOAP+HTTP) rsap relationship
    public static final String           accessTypeHttpRSAP = "AccessType='HTTP'";
    // string to describe Appliance MEP rspa
    public static final String           accessTypeApplianceRSAP = "AccessType='Appliance'";
 
    
 //Threading Objects
    private static final int WORK_QUEUE_THREADS = 4;
    /**
     * Idle timeout in milliseconds. ThreadPoolExecutor applies it to threads beyond the core size
     * of 1, and at most WORK_QUEUE_THREADS threads may exist.
     */
    private static final int WORK_QUEUE_THREAD_IDLE_TIMEOUT = 5000;
    /**
     * Every thread the pool creates is named and marked daemon by this factory.
     */
    private static final ThreadFactory   threadFactory          = new PowerUnitThreadFactory();
    /**
     * Static pool shared by all instances and handed out through getThreadPoolExecutor. Its work
     * queue is an unbounded LinkedBlockingQueue.
     */
    private static final ThreadPoolExecutor threadPoolExecutor       = new ThreadPoolExecutor(1, WORK_QUEUE_THREADS, WORK_QUEUE_THREAD_IDLE_TIMEOUT,
        TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);
   
    /**
     * Source-class name passed to the entering and exiting trace calls.
     */
    private static final String CLASSNAME = PowerUnitManageableEndpointFactory.class.getName();

    /**
     * One package-level logger, used by the nested classes as well as the factory.
     */
    private static Logger PuMepLogger = Logger.getLogger( "com.ibm.aem.server.devicediscovery.powerunit" );
    
    /**
     * Fully qualified name of this class, written as a literal. The constructor logs it as its
     * exit result.
     */
    private static final String MANAGED_ENDPOINT_CLASSNAME = "com.ibm.aem.server.devicediscovery.powerunit.PowerUnitManageableEndpointFactory";
    /**
     * Constructor that will initialize the RCS.
     */
    public PowerUnitManageableEndpointFactory()
    {
        // Both service references are static and set lazily, so only a construction that finds
        // them null fetches them. Listener registration runs only inside the rcs branch, so once
        // rcs is set, later instances are not registered as listeners themselves.
        PuMepLogger.entering( CLASSNAME, "<CTOR>" );
        if(rcs == null)
        {
            // The cast is needed because the static field is typed as BaseResourceCachingService.
            rcs = (BaseResourceCachingService)DeviceDiscoveryActivator.getResourceCachingService(true);
            // Must follow the assignment above, because registerResourceCachingListener calls
            // rcs.registerListener; in the other order it would dereference a null field.
            registerResourceCachingListener();
        }
        if (meService == null)
        {
            // Held for executeAEMLiteQuery, which registers the endpoints it creates through this
            // service.
            meService = USMSManageableElementService.getInstance();
        }
        PuMepLogger.exiting( CLASSNAME, "<CTOR>", MANAGED_ENDPOINT_CLASSNAME );
    }
    
    /**
     * Registers this factory with the RCS for PowerUnit resources and their relationships.
     */
    private void registerResourceCachingListener()
    {
       // Builds one resource criterion and six relationship criteria, then registers all of them
       // in order. Each relationship criterion pairs one relationship type with a PowerUnit source
       // filter and a target filter. RSAP targets are narrowed by the AccessType strings; the
       // other targets are narrowed by type only.
       PuMepLogger.entering(CLASSNAME, "registerResourceCachingListener");

       // build criteria for notfication of PowerUnit resource instances
       ResourceListCriteria powerUnit = new ResourceListCriteria(
                "PowerUnit");
        // build relationship filter for getting notified on changes to PowerOutletGroups
       // having a contains relationship with PowerUnits
       RelationshipListCriteria containsPowerOutletGroup = new RelationshipListCriteria();
       // Relationship type contains, from PowerUnit to PowerOutletGroup. The target filter is
       // built with explicit null extra arguments, unlike the PowerUnit source filters.
       RelationshipFilter containsOutletGroup = new RelationshipFilter(
                "contains");
       ResourceFilter containsGroupSourceFilter = new ResourceFilter(
                "PowerUnit");
       ResourceFilter containsGroupTargetFilter = new ResourceFilter(
                "PowerOutletGroup", null, null);
       containsOutletGroup.setSourceResourceFilter(containsGroupSourceFilter);
       containsOutletGroup.setTargetResourceFilter(containsGroupTargetFilter);
       containsPowerOutletGroup
                .setRelationshipFilters(new RelationshipFilter[] { containsOutletGroup });
        
       // build criteria for Hosts RSAP
       RelationshipListCriteria hostsRSAPSnmp = new RelationshipListCriteria();
       // Relationship type hosts, to an SNMP RSAP. The next block is identical except that it uses
       // the Appliance access type.
       RelationshipFilter hostsRSAPRelFilter = new RelationshipFilter(
                "hosts");
       ResourceFilter hostsRSAPSourceFilter = new ResourceFilter(
                "PowerUnit");
       ResourceFilter hostsRSAPTargetFilter = new ResourceFilter(
                "RemoteServiceAccessPoint", null, accessTypeSnmpRSAP);
       hostsRSAPRelFilter.setSourceResourceFilter(hostsRSAPSourceFilter);
       hostsRSAPRelFilter.setTargetResourceFilter(hostsRSAPTargetFilter);
       hostsRSAPSnmp.setRelationshipFilters(new RelationshipFilter[] { hostsRSAPRelFilter });

       RelationshipListCriteria hostsRSAPAppliance = new RelationshipListCriteria();
       RelationshipFilter hostsRSAPApplianceRelFilter = new RelationshipFilter(
                "hosts");
       ResourceFilter hostsRSAPApplianceSourceFilter = new ResourceFilter(
                "PowerUnit");
       ResourceFilter hostsRSAPApplianceTargetFilter = new ResourceFilter(
                "RemoteServiceAccessPoint", null, accessTypeApplianceRSAP);
       hostsRSAPApplianceRelFilter
                .setSourceResourceFilter(hostsRSAPApplianceSourceFilter);
       hostsRSAPApplianceRelFilter
                .setTargetResourceFilter(hostsRSAPApplianceTargetFilter);
       hostsRSAPAppliance
                .setRelationshipFilters(new RelationshipFilter[] { hostsRSAPApplianceRelFilter });

       // build criteria for AccessedVia RSAP
       RelationshipListCriteria accessedViaSnmpRSAP = new RelationshipListCriteria();
       // Relationship type accessedVia, again as an SNMP and an Appliance pair. The two differ
       // only in the third ResourceFilter argument.
       RelationshipFilter accessedViaRSAPRelFilter = new RelationshipFilter(
                "accessedVia");
       ResourceFilter accessedViaRSAPSourceFilter = new ResourceFilter(
                "PowerUnit");
       ResourceFilter accessedViaRSAPTargetFilter = new ResourceFilter(
                "RemoteServiceAccessPoint", null, accessTypeSnmpRSAP);
       accessedViaRSAPRelFilter.setSourceResourceFilter(accessedViaRSAPSourceFilter);
       accessedViaRSAPRelFilter.setTargetResourceFilter(accessedViaRSAPTargetFilter);
       accessedViaSnmpRSAP
                .setRelationshipFilters(new RelationshipFilter[] { accessedViaRSAPRelFilter });
       
       RelationshipListCriteria accessedViaApplianceRSAP = new RelationshipListCriteria();
       RelationshipFilter accessedViaRSAPApplianceRelFilter = new RelationshipFilter(
                "accessedVia");
       ResourceFilter accessedViaRSAPApplianceSourceFilter = new ResourceFilter(
                "PowerUnit");
       ResourceFilter accessedViaRSAPApplianceTargetFilter = new ResourceFilter(
                "RemoteServiceAccessPoint", null, accessTypeApplianceRSAP);
       accessedViaRSAPApplianceRelFilter
                .setSourceResourceFilter(accessedViaRSAPApplianceSourceFilter);
       accessedViaRSAPApplianceRelFilter
                .setTargetResourceFilter(accessedViaRSAPApplianceTargetFilter);
       accessedViaApplianceRSAP
                .setRelationshipFilters(new RelationshipFilter[] { accessedViaRSAPApplianceRelFilter });
       
       // build relationship for IPProtocolEndpoint  - hosts relationship with PowerUnit
       RelationshipListCriteria hostsIPPEP = new RelationshipListCriteria();
       // Relationship type hosts, to any IPProtocolEndpoint, with no property condition on the
       // target.
       RelationshipFilter hostsIPRelFilter = new RelationshipFilter(
                "hosts");
       ResourceFilter hostsIPSourceFilter = new ResourceFilter(
                "PowerUnit");
       ResourceFilter hostsIPTargetFilter = new ResourceFilter(
                "IPProtocolEndpoint");
       hostsIPRelFilter.setSourceResourceFilter(hostsIPSourceFilter);
       hostsIPRelFilter.setTargetResourceFilter(hostsIPTargetFilter);
       hostsIPPEP.setRelationshipFilters(new RelationshipFilter[] { hostsIPRelFilter });

       // All seven registrations share one try block. If one throws ResourceCachingException, the
       // remaining ones are not attempted. The exception is logged and not rethrown, so
       // construction still completes.
       try
       {  
           // register this factory to NOTIFY_ON_ALL for PowerUnit (first registration)
           rcs.registerListener(this, powerUnit, 5);
           PuMepLogger.finer("register this factory to NOTIFY_ON_ALL for criteria:\n" + powerUnit.toString());
            
           rcs.registerListener(this, containsPowerOutletGroup, 1);
           PuMepLogger.finer("register this factory to NOTIFY_ON_CREATE for criteria:\n" + containsPowerOutletGroup.toString());
                
           // register for NOTIFY_ON_CHANGE for hosts IPProtocolEndpoint
           rcs.registerListener(this, hostsIPPEP, 3);
           PuMepLogger.finer("register factory to NOTIFY_ON_CHANGE for criteria:\n" + hostsIPPEP.toString());
                
           // register for NOTIFY_ON_CHANGE for hosts RSAP (SNMP)
           rcs.registerListener(this, hostsRSAPSnmp, 3);
           PuMepLogger.finer("register factory to NOTIFY_ON_CHANGE for criteria:\n" + hostsRSAPSnmp.toString());
                
           // register for NOTIFY_ON_CHANGE for hosts RSAP (Appliance)
           rcs.registerListener(this, hostsRSAPAppliance, 3);
           PuMepLogger.finer("register factory to NOTIFY_ON_CHANGE for criteria:\n" + hostsRSAPAppliance.toString());

           // register for NOTIFY_ON_CHANGE for accessedVia RSAP (SNMP)
           rcs.registerListener(this, accessedViaSnmpRSAP, 3);
           PuMepLogger.finer("register factory to NOTIFY_ON_CHANGE for criteria:\n" + accessedViaSnmpRSAP.toString());    

           // register for NOTIFY_ON_CHANGE for accessedVia RSAP (Appliance)
           rcs.registerListener(this, accessedViaApplianceRSAP, 3);
           PuMepLogger.finer("register factory to NOTIFY_ON_CHANGE for criteria:\n" + accessedViaApplianceRSAP.toString());         
       }
       catch( ResourceCachingException rce)
       {
             PuMepLogger.exiting(CLASSNAME, "failure");
             PuMepLogger.severe( "An exception encountered when registering listening criteria into RCS. The exception message is:\n" + rce.getMessage());
       }
        
       PuMepLogger.exiting(CLASSNAME, "successful");
    }


    // 
    // Overridden methods of DefaultManageableEndpointFactory
    //
    
    
    @Override
    public IManageableElement getElement(long oid) {
        // The string form is used only for logging and messages; the query below embeds the long
        // directly.
        String meOID = String.valueOf(oid);
        PuMepLogger.entering( CLASSNAME, "getElement", meOID );
        
        PowerUnitManageableEndpoint ipduManageableEndpoint = null;
        try {
            
            // Setup the query criteria for the resource
            ResourceListCriteria criteria = new ResourceListCriteria(getResourceType());
            // Gives a query such as OID = 4711 for an oid of 4711. The resource type comes from
            // getResourceType() of the base factory.
            criteria.setQueryString("OID = " + oid);
            
            // Now get the resource from the cache those found against our criteria
            ResourceInstance[] resourceInstances = resourceCachingService.getResources(criteria);
            // Exactly one match is required: zero hits and several hits both take the else branch
            // and end in a null result. The lookup uses the inherited resourceCachingService
            // field, not the static rcs.
            if (resourceInstances.length == 1)
            {
                // Generate a new MEP and return it to the ME Service
            	ipduManageableEndpoint =
            			new PowerUnitManageableEndpoint(resourceInstances[0],
                          getImageURLs(), resourceBundleLocation, this);
                // States are then copied with runQuery false, so this on-demand path never sends a
                // device query. The endpoint is returned to the caller without being registered
                // with meService.
                PuMepLogger.finer( "Created new MEP for OID: " + meOID );
                
                // Set the MEP's communication and access states based on the underlying device.
                setMEPStatesFromResourceInstance(ipduManageableEndpoint, resourceInstances[0], false);
            } else {
                String msgText = "Resource type " + getResourceType() +
                  " with OID: " + meOID + " not found in the Resource Caching Service";
                // The match count is appended after the period, so a logged 0, or a number above
                // 1, shows which case failed.
                PuMepLogger.warning( msgText + "." + resourceInstances.length);
                // Frame 2 of the current thread's stack is the method that called getElement, so
                // FFDC records the caller's line rather than a line in this method.
                FfdcLogger.debug(new Throwable(msgText), this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[] {"MEP OID: " + oid});
            }
        } catch (ResourceCachingException e) {
            // Cache failures are logged and swallowed, and control falls through to a null return.
            PuMepLogger.log( Level.SEVERE, "Error loading resource with OID: " + meOID, e);
            FfdcLogger.debug(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[] {"MEP OID: " + oid});
        }
        
        // A null result here covers both the not-found case and the exception case.
        if ( ipduManageableEndpoint == null )
        {
            PuMepLogger.warning( "This Factory did not create MEP for OID: " + meOID + "returning null value " );
        }
        
        PuMepLogger.exiting( CLASSNAME, "getElement()", meOID );
        return ipduManageableEndpoint;
    }
   
    // 
    // Resource caching listener callbacks
    //
    
    @Override
    public void relationshipsAdded(RelationshipInstance[] relAdded)
    {
        // Added relationships are only traced; no endpoint is touched.
        PuMepLogger.entering(CLASSNAME,"relationshipAdded do nothing");    
    }

    @Override
    public void relationshipsChanged( RelationshipInstance[] oldRelationships, RelationshipInstance[] newRelationships )
    {
        PuMepLogger.entering( CLASSNAME, "relationshipChanged do nothing" );
        
        // Logs only; neither array is inspected or acted on.
        PuMepLogger.log(Level.FINEST,"relationship: " + oldRelationships.toString() + " changed" );
    }

    @Override
    public void relationshipsRemoved( RelationshipInstance[] removedRelationships )
    {
        // Removals are traced and otherwise ignored; no endpoint is unregistered here.
        PuMepLogger.entering( CLASSNAME, "relationshipRemoved" );
        
        PuMepLogger.log(Level.FINEST,"relationship: " + removedRelationships.toString() + " removed" );        
    }

    /**
     * Method to handle resources being added into DCM.  For this factory,
     * a MEP creation request is queued for each added PowerUnit resource, 
     * unless such a MEP has already been created for it or the resource
     * belongs to DPSM.
     */
    public void resourcesAdded(ResourceInstance[] resources)
    {
        // Each resource is handled in its own try block, so an exception for one resource is
        // logged and the loop moves on to the next.
        PuMepLogger.entering( CLASSNAME, "resourceAdded" );
        
        for (int i =0; i < resources.length; i++)
        {
            ResourceInstance resourceInstance = resources[i];     
            
            PuMepLogger.finer("Resource added:\n" + resourceInstance.toString());
            String resourceType = resourceInstance.getResourceType();
            
            try {
                // The type check ignores case. Resources of any other type only produce a warning.
                if (resourceType.equalsIgnoreCase("PowerUnit"))
                {                   
                    // First check to make sure we have not already created a MEP 
                    // for this resource; we can do this by seeing if we already have a 
                    // registered MEP with this same re source ID.
                    String resourceID = resourceInstance.getResourceId();
                    // Duplicate guard: any element under the same GUID that is a
                    // PowerUnitManageableEndpoint counts as already created, so repeated
                    // notifications for one resource enqueue nothing. Elements of other kinds that
                    // share the GUID do not block creation.
                    List<IManageableElement> mepList = USMSManageableElementService.getInstance().getByGUID(resourceID);
                    boolean hasCreated = false;
                    for ( IManageableElement tempMepList : mepList )
                    {
                    	if ( tempMepList instanceof PowerUnitManageableEndpoint )
                    	{
                    		hasCreated = true;
                    		break;
                    	}
                    }
                    if (hasCreated)
                    {
                        PuMepLogger.finer("A PowerUnitManageableEndpoint object has already been created for this ResourceInstance.");
                    }
                    else
                    {
                        // Skip PowerUnit resource instances whose platform manager type is DPSM.
                    	Property platformTypeProp = resourceInstance.getProperty("PlatformManagerType");
                    	// A missing property, or a null value, lets the resource through. Only an
                    	// exact, case-sensitive DPSM value skips it, and continue then moves
                    	// straight to the next resource.
                    	if (platformTypeProp != null)
                    	{
                    		String platformTypeValue = platformTypeProp.getValue();
                    		if (platformTypeValue != null && platformTypeValue.equals("DPSM"))
                    		{
                    			PuMepLogger.finer("This PowerUnit resource instance was created by DSPM; AEM will ignore it.");
                    			continue;
                    		}
                    	}
                        
                        Property prop = resourceInstance.getProperty("OID");
                        if (prop != null)
                        {
                            // Long.valueOf throws NumberFormatException for a non-numeric OID. The
                            // catch at the end of the loop body handles that like any other
                            // failure for this resource.
                            long resourceMOID = Long.valueOf(prop.getValue());
                            //Create a new queue element to put into queue and add to queue
                            MEPCreateQueueElement _queueElement = new MEPCreateQueueElement(this,resourceMOID,_queueTimer);
                            // This method creates no endpoint; it only hands the OID to the shared
                            // timer with a delay of 0.
                            _queueTimer.enqueue(_queueElement, 0 /* schedule immediate execution */, false); 
                        }
                        else
                        {
                            // This is potentially very bad; we should not have PowerUnits coming into DCM unrecognized,
                            // that is without the required OID property.
                            PuMepLogger.severe("A PowerUnit ResourceInstance exists without an OID.");
                        }
                    }
                }
                else
                {
                    PuMepLogger.warning("This method should NOT be notified when a resource " +
                            "instance other than PowerUnit is added into DCM. The resource added is actually of type " +
                            resourceType);
                }
            }
            catch (Exception e)
            {
                PuMepLogger.log( Level.SEVERE, "Unable to fully create PowerUnit MEP for resource: " + resourceInstance.getResourceName(),e);
                FfdcLogger.log( e,  this, Thread.currentThread().getStackTrace()[2].getLineNumber(),  new Object[] {"Could not create AEM PowerUnit MEP (resourcesAdded)", "MEP: " + resourceInstance.getResourceName()});               
            } 
        }  // end of for loop
        
        PuMepLogger.exiting(CLASSNAME, "resourceAdded");
    }

    @Override
    public void resourcesChanged(ResourceInstance[] oldRsrc, ResourceInstance[] newRsrc)
    {
        // Changes to PowerUnit resources are not acted on; no endpoint is updated here.
        PuMepLogger.entering(CLASSNAME, "resourceChanged");
        
        PuMepLogger.exiting(CLASSNAME, "resourceChanged");
    }

    @Override
    public void resourcesRemoved(ResourceInstance[] resources)
    {
        // Removed resources are likewise not acted on; no endpoint is unregistered here.
        PuMepLogger.entering(CLASSNAME, "resourceRemoved");
        
        PuMepLogger.exiting(CLASSNAME, "resourceRemoved");
    }

    /**
     * Creates and registers a PowerUnit MEP for the resource represented by
     * the given EMR, then sets its states and runs an initial query.
     */
    public void executeAEMLiteQuery(EnergyManagedResource emr)
    {
        // A null EMR is only logged; nothing is created or thrown.
        if (emr == null)
        {
            PuMepLogger.severe("Unable to execute lite-query for null EMR.");
        }
        else
        {
            ResourceInstance resourceInstance = null;
            try
            {
                // Retrieve the underlying resource represented by the EMR.
                ResourceListCriteria criteria = new ResourceListCriteria();
                // The filter is built with no resource type and carries only the EMR's moid as an
                // internal id.
                ResourceFilter rscFilter = new ResourceFilter(null);
                rscFilter.addInternalId(emr.getMoid());
                criteria.addResourceFilter(rscFilter);
                ResourceInstance[] resourceInstances = rcs.getResources(criteria);
                // A null or empty result ends the method after a log line. When several resources
                // match, the first one is used.
                if (resourceInstances != null && resourceInstances.length > 0)
                {
                    resourceInstance = resourceInstances[0];
                }
                else
                {
                    PuMepLogger.severe("Unable to fully create PowerUnit MEP for EMR: " + emr.getName());
                    return;
                }
                PuMepLogger.log(Level.INFO, "Retrieved resource for EMR: " + emr.getName());
                
                // Register the MEP with the USMS manageable element service
                PowerUnitManageableEndpoint PDU = new PowerUnitManageableEndpoint(resourceInstance,
                        getImageURLs(), resourceBundleLocation, this);
                // Registration comes before the state copy. If registration throws, the state copy
                // and the initial query are both skipped.
                meService.registerElement(PDU, this);
                PuMepLogger.log(Level.INFO, "iPDU MEP Registered Successfully");

                // Set the MEP's communication and access states based on the underlying device.
                setMEPStatesFromResourceInstance(PDU, resourceInstance, true);
            }
            catch (ResourceCachingException rce)
            {
                // Both checked exceptions are logged and sent to FFDC but not rethrown, so the
                // caller sees a normal return either way.
                PuMepLogger.log( Level.SEVERE, "ResourceCachingException: " + rce, rce);
                PuMepLogger.severe("Unable to fully create PowerUnit MEP for EMR: " + emr.getName());
                FfdcLogger.log( rce,  this, Thread.currentThread().getStackTrace()[2].getLineNumber(),  new Object[] {"Could not create AEM PowerUnit MEP (executeAEMLiteQuery)", "MEP: " + emr.getName()});               
            }
            catch (DuplicateObjectIdException doide)
            {
                PuMepLogger.log( Level.SEVERE, "DuplicateObjectIdException: " + doide, doide);
                PuMepLogger.severe("Unable to fully create PowerUnit MEP for EMR: " + emr.getName());
                FfdcLogger.log( doide,  this, Thread.currentThread().getStackTrace()[2].getLineNumber(),  new Object[] {"Could not create AEM PowerUnit MEP (executeAEMLiteQuery)", "MEP: " + emr.getName()});               
            }
        }
    }
    
    /**
     * Finds the RSAP whose access info equals the resource's AEMAccessURL value and copies its
     * access and communication state onto the endpoint. If the property is missing or no RSAP
     * matches, the endpoint is set to Locked, and no query runs even when runQuery is true.
     */
    private void setMEPStatesFromResourceInstance(PowerUnitManageableEndpoint pduMEP, ResourceInstance resourceInstance, boolean runQuery)
    {
        // A new listener is created on each call; it only logs discovery callbacks.
        PowerUnitExtendedDiscoveryStatusListener  iPDUStatus = new PowerUnitExtendedDiscoveryStatusListener(); 
        // The same fixed request id is passed to every initial query.
        String reqID = "NotNeededAtThisTime";
        
        // Now that we have a MEP, we need to set its access and communication states. For this purpose, we use the AEMAccessURL 
        // property to find the corresponding RSAP object.
        AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(true);
        Property riAccessInfoProp = resourceInstance.getProperty("AEMAccessURL");
        ResourceInstance rsapRI = null;

        // Set the MEP's access and communication states, if possible.
        if (riAccessInfoProp != null)
        {
            rsapRI = aemDBservice.getRSAPbyAccessInfo(riAccessInfoProp.getValue());
        }
        if (rsapRI != null)
        {
            // Set the MEP's access state based on the RSAP's access state. This will carry over
            // the active/locked state.
            Property rsapAccessStateProp = rsapRI.getProperty("AccessState");
            pduMEP.setAccessState(rsapAccessStateProp.getValue());
            
            // Set the MEP's communication state based on the RSAP's communication state. This will
            // carry over the on/offline communication state.
            Property rsapCommStateProp = rsapRI.getProperty("CommunicationState");
            // parseInt expects the property to hold a decimal integer string. A
            // NumberFormatException is not caught in this method.
            int rsapCommState = Integer.parseInt(rsapCommStateProp.getValue());
            try
            {
                // A failure to set the communication state is logged, but the query below still
                // runs.
                pduMEP.setProperty(new CommunicationStateProperty(rsapCommState,
                            Locale.getDefault()));
            }
            catch (ResourceCollectionException rcex)
            {
                PuMepLogger.severe("Unable to set communication state of PowerUnit MEP: " + pduMEP.getName());
                FfdcLogger.debug(rcex, this, Thread.currentThread().getStackTrace()[2].getLineNumber(), new Object[] {"Could not set communication state of AEM PowerUnit MEP", "MEP: " + pduMEP.getName()});               
            }
            
            // Send an initial query and retrieve information for this device, if desired.
            if (runQuery)
            {
                // The first argument is passed through as it stands. Progress and completion
                // callbacks go to the logging-only listener created above.
                pduMEP.query(2, reqID, iPDUStatus);
            }
        }
        else
        {
            // Fallback when no RSAP was found for the resource.
            pduMEP.setAccessState("Locked");
        }
    }
       
    
    //
    // Internationalization
    //
    
  /**
   * Looks up the localized string for the specified key, logs it
   * and returns it.
   */

  public String getString(Locale locale, String key)
  {
    // Eight known keys map to named entries fetched through AemStringFetcher; any other key falls
    // back to PropUtil. key must be non-null because key.equals is called on it. locale must be
    // non-null because the log line below calls locale.toString().
    String retString = null;
  
    if( key.equals("PowerUnit.AEMAccessURL.DisplayName.Key" ))
    {
        retString = AemStringFetcher.getString( "PowerUnit_AccessURL_DisplayName", locale );
    }
    else if ( key.equals( "PowerUnit.SNMPOid.DisplayName.Key" ))
    {
        retString = AemStringFetcher.getString( "PowerUnit_SNMPOid_DisplayName", locale );       
    }
    else if ( key.equals( "Prop.ManageableEndpointFactory.PowerUnit.Key" ))
    {
        retString = AemStringFetcher.getString( "Prop_ManageableEndpointFactory_PowerUnit_Key", locale );     
    }
    else if ( key.equals( "ManagedElement.AmperageCapacity.DisplayName.Key" ))
    {
        retString = AemStringFetcher.getString( "AMPERAGE_CAPACITY", locale );
    }
    else if ( key.equals( "ManagedElement.AmperageUsed.DisplayName.Key" ))
    {
        retString = AemStringFetcher.getString( "AmperageUsed_DisplayName", locale );
    }
    else if ( key.equals( "ManagedElement.GroupNumber.DisplayName.Key" ))
    {
        retString = AemStringFetcher.getString( "GroupNumber_DisplayName", locale );
    }
    else if ( key.equals( "ManagedElement.GroupIndex.DisplayName.Key" ))
    {
        retString = AemStringFetcher.getString( "GroupIndex_DisplayName", locale );
    }
    else if ( key.equals( "PowerUnitFactory.Description.DisplayValue" ) )
    {
        retString = AemStringFetcher.getString( "POWERUNIT_MEP_TYPE", locale );
    }
    else
    {
        // Every key not matched above is resolved here.
        retString = PropUtil.getString(key,locale);
    }
    
    // The resolved string is written to the finest-level log.
    PuMepLogger.finest("getString: locale=" + locale.toString() + " key=\"" + key + "\" ret=\"" + retString + "\"");
    
    // Returned exactly as the lookup produced it; no default is substituted here.
    return retString;
  }
    
  /*
   * Thread factory creating named daemon threads for the PowerUnit thread pool.
   */
  private static class PowerUnitThreadFactory implements ThreadFactory
  {
      /**
       * Prefix followed by the counter, giving names such as AEM_PowerUnit_Thread - 0.
       */
      private static final String WORK_QUEUE_THREAD_NAME = "AEM_PowerUnit_Thread - ";
      // counter of queue threads created
      private static int count = 0;

      //
      // IMPL of ThreadFactory
      //
      
      public Thread newThread(Runnable runnable)
      {
          // The name uses the counter value from before the increment, so the first thread created
          // is number 0.
          String newThreadName = WORK_QUEUE_THREAD_NAME + count;
          
          incrementCount();
          
          Thread thread = new Thread(runnable, newThreadName);
          
          PuMepLogger.fine("PowerUnitThreadFactory just created thread " + newThreadName);

          // Daemon threads do not keep the JVM running when they are the only threads left.
          thread.setDaemon(true);
          
          return thread;
      }
      
      /**
       * The counter climbs to 1001 and then wraps. At count 1000 the test passes and count becomes
       * 1001. On the next call 1001 fails the test and count resets to 0. Thread names therefore
       * run from 0 to 1001 before repeating.
       */
      private void incrementCount()
      {
          if (count <= 1000)
          {
              ++count;
          }
          else 
          {
              count = 0;
          }
      }
  }
  
  /**
   * Access method to return the threadPoolExecutor object.
   * 
   * @return the shared PowerUnit thread pool executor
   */
  
  public static ThreadPoolExecutor getThreadPoolExecutor()
  {
      // Returns the same instance on every call; the pool is created when the class is
      // initialized.
      return (threadPoolExecutor);
  }
  
  /**
   * Manage the PowerUnit  Discovery Status.
   * 
   */
  private static class PowerUnitExtendedDiscoveryStatusListener implements IExtendedDiscoveryStatusListener
  {
      /**
       * Called when the discovery completes.
       */
      public void discoveryComplete(String discoveryName,
              ResourceCollectionStatus status)
      {
          // Completion is only logged; the status argument is not read.
          PuMepLogger.fine("PowerUnitExtendedDiscoveryStatusListener.discoveryComplete() executed");
          
      }

      /**
       * Update the discover progress passing a status.
       * 
       * @param discoveryName
       *            The name of the discovery
       * @param status
       *            The current status of the discovery
       */
      public void discoveryProgressUpdate(String discoveryName,
              ResourceCollectionStatus status)
      {
          // Progress updates are only logged as well.
          PuMepLogger.fine("PowerUnitExtendedDiscoveryStatusListener.discoveryProgressUpdate() executed");
      }
  }

}
