/*
 * Builds the complete set of client-side service objects for one connection and registers them
 * with the inherited holder in a single call, so the holder is fully populated once construction
 * ends. Each service is created around the one communication client passed in, so they all share
 * it. There are two exceptions: the event service is built by the caller and passed through as is,
 * and the ESSNI service is constructed with no client at all.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.client.services.NIAsyncPPRCServiceImpl;
import com.ibm.storage.ess.ni.client.services.NICodeLoadServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIConfigurationRecoveryServiceImpl;
import com.ibm.storage.ess.ni.client.services.NICopyCommonServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIDeadlockRecoveryKeyServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIDiagnosticControlServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIDomainServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIESSNIServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIEventServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIFRURepairServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIFlashCopyServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIHostConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIInitialConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NILogicalConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPPRCServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPerformanceServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPersistentDataServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPhysicalConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIProblemLogServiceImpl;
import com.ibm.storage.ess.ni.client.services.NISecurityServiceImpl;
import com.ibm.storage.ess.ni.client.services.NISessionServiceImpl;
import com.ibm.storage.ess.ni.client.services.NITraceServiceImpl;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;

/**
 * Declares no fields or methods of its own; its only work is filling the services of
 * NIServicesHolder from the constructor.
 */
public class NI2105ServicesHolder
    extends NIServicesHolder
{
  /**
   * Neither argument is checked for null here. The client goes to every service built below, and
   * the event service is handed on unchanged to setServices.
   */
  public NI2105ServicesHolder( NICommunicationClient aCommunicationClient,
                               NIEventServiceImpl aEventService )
  {
    // Java matches these arguments to setServices by position, so their order must follow its
    // parameter list rather than the alphabet. For example, the persistent-data service comes
    // before logical configuration, and diagnostic control follows trace. Of the twenty-four
    // slots, the twenty-second and the last receive null instead of a service.
    setServices( new NIAsyncPPRCServiceImpl( aCommunicationClient ),
                 new NICodeLoadServiceImpl( aCommunicationClient ),
                 new NIConfigurationRecoveryServiceImpl( aCommunicationClient ),
                 new NICopyCommonServiceImpl( aCommunicationClient ),
                 new NIDomainServiceImpl( aCommunicationClient ),
                 new NIESSNIServiceImpl( ),
                 aEventService,
                 new NIFRURepairServiceImpl( aCommunicationClient ),
                 new NIFlashCopyServiceImpl( aCommunicationClient ),
                 new NIHostConfigurationServiceImpl( aCommunicationClient ),
                 new NIInitialConfigurationServiceImpl( aCommunicationClient ),
                 new NIPersistentDataServiceImpl( aCommunicationClient ),
                 new NILogicalConfigurationServiceImpl( aCommunicationClient ),
                 new NIPPRCServiceImpl( aCommunicationClient ),
                 new NIPerformanceServiceImpl( aCommunicationClient ),
                 new NIPhysicalConfigurationServiceImpl( aCommunicationClient ),
                 new NIProblemLogServiceImpl( aCommunicationClient ),
                 new NISecurityServiceImpl( aCommunicationClient ),
                 new NISessionServiceImpl( aCommunicationClient ),
                 new NITraceServiceImpl( aCommunicationClient ),
                 new NIDiagnosticControlServiceImpl( aCommunicationClient ),
                 null,
                 new NIDeadlockRecoveryKeyServiceImpl( aCommunicationClient ),
                 null );
  }

}
