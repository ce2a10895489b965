/*
 * Keeps the service objects of one connection together as a single set. A subclass creates each
 * service for its kind of server and then calls setServices with all of them. After that, the
 * getters hand them out. The holder does no creating, checking or defaulting of its own, so
 * whatever was passed, including null for a service the server lacks, is exactly what a getter
 * returns.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NICodeLoadService;
import com.ibm.storage.ess.ni.services.NIConfigurationRecoveryService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;
import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIEventService;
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

/**
 * Holds the service objects of one connection to an NI server. Subclasses build them for a kind
 * of server and hand them to setServices; a service the server does not offer is null.
 */
public abstract class NIServicesHolder
{
    /**
     * Each of the following fields is written only by setServices and holds the caller's
     * reference, or null when that service is absent.
     */
    private NIAsyncPPRCService asyncPPRCService;
    private NICodeLoadService codeLoadService;
    private NIConfigurationRecoveryService configurationRecoveryService;
    private NICopyCommonService copyCommonService;
    private NIDomainService domainService;
    private NIESSNIService essniService;
    private NIEventService eventService;
    private NIFRURepairService fruRepairService;
    private NIFlashCopyService flashCopyService;
    private NIHostConfigurationService hostConfigurationService;
    private NIInitialConfigurationService initialConfigurationService;
    private NIPersistentDataService persistentDataService;
    private NILogicalConfigurationService logicalConfigurationService;
    private NIPPRCService pprcService;
    private NIPerformanceService performanceService;
    private NIPhysicalConfigurationService physicalConfigurationService;
    private NIProblemLogService problemLogService;
    private NISecurityService securityService;
    private NISessionService sessionService;
    private NITraceService traceService;
    private NIDiagnosticControlService diagnosticControlService;
    /**
     * Unlike its neighbours, this field holds the concrete client class rather than a service
     * interface. That class opens fast CCW streams itself, trying server 0 and then server 1 of a
     * storage image.
     */
    private NIFastCCWServiceImpl fastCCWService;
    private NIDeadlockRecoveryKeyService deadlockRecoveryKeyService;
    /**
     * The file management service is typed by its interface, so whatever handler sits behind it
     * decides whether exported files are downloaded.
     */
    private NIFileManagementService fileManagementService;

    /**
     * Every parameter has a distinct type, so a call that puts two services in each other's
     * positions fails to compile rather than silently crossing them. Each call replaces all
     * twenty-four fields at once, so calling it again swaps the whole set, and a null argument
     * clears that service.
     */
    protected void setServices(NIAsyncPPRCService asyncPPRCService,
                               NICodeLoadService codeLoadService,
                               NIConfigurationRecoveryService configurationRecoveryService,
                               NICopyCommonService copyCommonService,
                               NIDomainService domainService,
                               NIESSNIService essniService,
                               NIEventService eventService,
                               NIFRURepairService fruRepairService,
                               NIFlashCopyService flashCopyService,
                               NIHostConfigurationService hostConfigurationService,
                               NIInitialConfigurationService initialConfigurationService,
                               NIPersistentDataService persistentDataService,
                               NILogicalConfigurationService logicalConfigurationService,
                               NIPPRCService pprcService,
                               NIPerformanceService performanceService,
                               NIPhysicalConfigurationService physicalConfigurationService,
                               NIProblemLogService problemLogService,
                               NISecurityService securityService,
                               NISessionService sessionService,
                               NITraceService traceService,
                               NIDiagnosticControlService diagnosticControlService,
                               NIFastCCWServiceImpl fastCCWService,
                               NIDeadlockRecoveryKeyService deadlockRecoveryKeyService,
                               NIFileManagementService fileManagementService)
    {
        // These are plain assignments with no copying or wrapping, so the holder shares each
        // service object with whoever built it.
        this.asyncPPRCService = asyncPPRCService;
        this.codeLoadService = codeLoadService;
        this.configurationRecoveryService = configurationRecoveryService;
        this.copyCommonService = copyCommonService;
        this.domainService = domainService;
        this.essniService = essniService;
        this.eventService = eventService;
        this.fruRepairService = fruRepairService;
        this.flashCopyService = flashCopyService;
        this.hostConfigurationService = hostConfigurationService;
        this.initialConfigurationService = initialConfigurationService;
        this.persistentDataService = persistentDataService;
        this.logicalConfigurationService = logicalConfigurationService;
        this.pprcService = pprcService;
        this.performanceService = performanceService;
        this.physicalConfigurationService = physicalConfigurationService;
        this.problemLogService = problemLogService;
        this.securityService = securityService;
        this.sessionService = sessionService;
        this.traceService = traceService;
        this.diagnosticControlService = diagnosticControlService;
        this.fastCCWService = fastCCWService;
        // The assignment order mirrors the parameter list; the order itself does not matter, since
        // the fields are independent.
        this.deadlockRecoveryKeyService = deadlockRecoveryKeyService;
        this.fileManagementService = fileManagementService;
    }

    /**
     * Returns the domain service last passed to setServices, or null before the first call or when
     * the server offers none.
     */
    public NIDomainService getDomainService()
    {
        return domainService;
    }
}
