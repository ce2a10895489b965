/*
 * Holds fixed limits and defaults for NI security settings and text descriptions for the eight
 * named user groups. It also builds, for each group, the list of service methods that group may
 * call, as Method.toString() signature strings. getMethodsForUserGroup gathers a base list from
 * the public methods of many service types through addServiceMethods and copies out its get and
 * query methods. It then extends, trims or replaces the base list per group and merges the
 * read-only methods back in. Entries are compared as exact strings, so each signature looked up by
 * name must match the reflection text of the same service type, including declaring type and
 * parameter types.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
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

import java.lang.reflect.Method;
import java.util.Vector;

/**
 *  This class allows users to define default values for constants used for NI Security functions
 *  as well as a means of querying ESSNI methods included in each ess user group.
 *
 * @see NISecurityUtil
 */

public class NISecurityDefault
{
// Start variable for trace facility
private static final Logger logger = NILoggerFactory.getLogger(NISecurityDefault.class);
// End variable for trace facility.

// Public Constant Definitions
public final static int MAXIMUM_PREVIOUS_PASSWORDS      = 4;
/**
 * Upper bounds on stored user accounts and on authentication policies; both are public, so checks
 * elsewhere may read them directly.
 */
public final static int MAXIMUM_USER_ACCOUNTS           = 100;
public final static int MAXIMUM_POLICYS               = 100;
/**
 * Allowed range for the maximum-failed-logins setting is 0 to 25 inclusive; the default
 * MAX_FAILED_LOGINS of 15 lies inside it.
 */
public final static int MIN_VALUE_MAX_FAILED_LOGINS     =  0;
public final static int MAX_VALUE_MAX_FAILED_LOGINS     = 25;
/**
 * Allowed range for password expiry days is 0 to 9999 inclusive; the default DAYS_TO_EXPIRE of 365
 * lies inside it.
 */
public final static int MIN_VALUE_DAYS_TO_EXPIRE        =  0;
public final static int MAX_VALUE_DAYS_TO_EXPIRE        = 9999;

/**
 * Default values paired with the ranges above; a changed default should stay within MIN_ and MAX_
 * bounds of the same setting.
 */
public final static int MAX_FAILED_LOGINS               = 15;
public final static int DAYS_TO_EXPIRE                  = 365;
public final static boolean REPOSITORY_TO_USE           = true;

// Public Constants To Be Used For The First Default Policy
public final static String DEFAULT_USERNAME     = "admin";
/**
 * Each password constant is paired with the username constant just above it.
 */
public final static String DEFAULT_PASSWORD     = "admin";
public final static String DEFAULT_SECURITY_USERNAME     = "secadmin";
public final static String DEFAULT_SECURITY_PASSWORD     = "secadmin";
public final static String DEFAULT_POLICYNAME = "initialPolicy";
// Public Constants To Be Used For Descriptions Of User Groups

public final static String ADMIN_GROUP_DESC =
  "Administrator user group.  This group has access to all ESSNI Service methods and all ESS Resources " +
  "except for DRK configuration service";
public final static String SECURITY_ADMIN_GROUP_DESC =
  "Security administrator user group.  This group has access to DRK configuration service and EGs query service only.";
public final static String OP_PHYSICAL_CONF_GROUP_DESC =
  "Physical Configuration operator user group.  This group has access to ESSNI Service methods and Resources " +
  "relating to Physical Configuration, including Storage Plex, Storage Facility, Storage Facility Image, arrays, " +
  "ranks, and extent pool objects.  In addition, this user group inherits all the authority of "+
  "OP_LOG_CONFIG_USER_GROUP, OP_COPY_SERVICES_USER_GROUP, OP_SERVICE_GROUP_DESC, and MONITOR_USER_GROUP, " +
   "excluding security related methods.";
public final static String OP_LOG_CONF_GROUP_DESC =
  "Logical Configuration operator user group.  This group has access to ESSNI Service methods and Resources " +
  "relating to Logical Volumes, Hosts, Host Ports, Logical Subsystems, Logical Volumes, and Volume Groups, " +
  "excluding security related methods.  In addition, this user group inherits  all authority of " +
  "MONITOR_USER_GROUP.";
public final static String OP_COPY_SERV_GROUP_DESC =
  "Copy Services operator user group.  This group has access to all Copy Services related ESSNI Service methods " +
  "and Resources, excluding security related methods.  In addition, this user group inherits all authority of " +
  "MONITOR_USER_GROUP.";
public final static String OP_SERVICE_GROUP_DESC =
  "Service functions user group.  This group has access to all Service related ESSNI Service methods and " +
  "resources, i.e., peforming a code load, retrieving problem logs, etc.  In addition, this user group inherits " +
  "all authority of MONITOR_USER_GROUP.";
public final static String MONITOR_GROUP_DESC =
  "Monitor user group.  This group has access to all read-only, non-security related ESSNI Service methods and " +
  "all ESS Resources.";
public final static String DEFAULT_GROUP_DESC =
  "Default user group.  This group has no access to any ESSNI Service methods or ESS Resources.  This is the ESSNI " +
  "User Group assigned to a user account in the ESSNI Security Repository that is not associated with any other " +
  "user group.";

/**
 *  Retrieves the description associated with each user group defined by the ESS NI
 *
 *  @param aUserGroup user group identifier
 *  @return the description of the user group, or "Undefined" for an unknown group
 */
public static String getDescForUserGroup(String aUserGroup)
{
  // The literal-first equals calls make a null group name fall through to "Undefined" rather than
  // throw; names must match exactly, including case.
  String aDesc = "";
  if ("Administrator".equals(aUserGroup))
     aDesc = ADMIN_GROUP_DESC;
  else if  ("SecurityAdministrator".equals(aUserGroup))
     aDesc = SECURITY_ADMIN_GROUP_DESC;
  else if  ("OperatorCopyServices".equals(aUserGroup))
     aDesc = OP_COPY_SERV_GROUP_DESC;
  else if  ("OperatorLogicalConf".equals(aUserGroup))
     aDesc = OP_LOG_CONF_GROUP_DESC;
  else if  ("OperatorPhysicalConf".equals(aUserGroup))
     aDesc = OP_PHYSICAL_CONF_GROUP_DESC;
  else if  ("OperatorServiceFunctions".equals(aUserGroup))
     aDesc = OP_SERVICE_GROUP_DESC;
  else if  ("Monitor".equals(aUserGroup))
     aDesc = MONITOR_GROUP_DESC;
  else if  ("Default".equals(aUserGroup))
     aDesc = DEFAULT_GROUP_DESC;
  else
     aDesc = "Undefined";

  return aDesc;
  }

/**
 *  Retrieves a list of NI service methods allowed for the specifed user group.
 *
 *  @param  aUserGroup user group name
 *  @return a list of NI Service methods allowed for the specified user group
 */
public static String[] getMethodsForUserGroup(String aUserGroup)
{
  // aMthdsVec collects the permitted signatures; the capacity given to aQueryVec is dropped when
  // it is replaced by a clone of the base list.
  Vector aMthdsVec = new Vector(350), aQueryVec = new Vector(150);
  /** Add count to prevent dynamic expansion. */
  Class asyncClass = NIAsyncPPRCService.class;
  // These class handles are used both for the shared base list and again inside the group
  // branches, so one handle change affects every group that uses it.
  Class codeLoadClass = NICodeLoadService.class;
  Class configClass = NIConfigurationRecoveryService.class;
  Class copyClass = NICopyCommonService.class;
  Class domainClass = NIDomainService.class;
  Class flashClass = NIFlashCopyService.class;
  Class fruRepairClass = NIFRURepairService.class;
  Class hostConfigClass = NIHostConfigurationService.class;
  Class logConfigClass = NILogicalConfigurationService.class;
  Class persistClass = NIPersistentDataService.class;
  Class perfClass = NIPerformanceService.class;
  Class physConfigClass = NIPhysicalConfigurationService.class;
  Class pprcClass = NIPPRCService.class;
  Class problemClass = NIProblemLogService.class;
  Class securityClass = NISecurityService.class;
  Class sessionClass = NISessionService.class;
  Class traceClass = NITraceService.class;
  Class initialConfigClass = NIInitialConfigurationService.class;
  Class essniClass = NIESSNIService.class;
  Class fastCCWClass = NIDiagnosticControlService.class;
  Class internalCCWClass = NIInternalFCCWService.class;
  Class deadlockClass = NIDeadlockRecoveryKeyService.class;
  Class fileManagerClass = NIFileManagementService.class;

  // Base list: every public method of these services plus setSubscriber and getConnectedClients.
  // It leaves out the security, diagnostic control, ESSNI, copy common, file management and
  // deadlock recovery services, which only some groups get.
  addServiceMethods(aMthdsVec, asyncClass);
  addServiceMethods(aMthdsVec, codeLoadClass);
  addServiceMethods(aMthdsVec, configClass);
  addServiceMethods(aMthdsVec, domainClass);
  try {
    Class aParms[] = {NIClientConnectionToken.class, NIEventImpl[].class};
    // Both lookups share one try, so if setSubscriber is not found, getConnectedClients is skipped
    // too.
    aMthdsVec.add(NIEventServer.class.getDeclaredMethod("setSubscriber", aParms).toString());
    /**  Added to query the connected clients */
    aMthdsVec.add(NIESSNIService.class.getDeclaredMethod("getConnectedClients", null).toString());
  }
  catch (NoSuchMethodException nsmEx) {
  // A failed lookup is logged and printed, and building the list goes on without that entry.
  logger.throwable(nsmEx);
      nsmEx.printStackTrace();}
  // The remaining base services are added after the event and client entries, so the base list
  // keeps this insertion order.
  addServiceMethods(aMthdsVec, flashClass);
  addServiceMethods(aMthdsVec, fruRepairClass);
  addServiceMethods(aMthdsVec, hostConfigClass);
  addServiceMethods(aMthdsVec, logConfigClass);
  addServiceMethods(aMthdsVec, persistClass);
  addServiceMethods(aMthdsVec, perfClass);
  addServiceMethods(aMthdsVec, physConfigClass);
  addServiceMethods(aMthdsVec, pprcClass);
  addServiceMethods(aMthdsVec, problemClass);

  addServiceMethods(aMthdsVec, sessionClass);
  addServiceMethods(aMthdsVec, traceClass);
  addServiceMethods(aMthdsVec, initialConfigClass);
  addServiceMethods(aMthdsVec, internalCCWClass);

  // The clone is taken before any group branch edits aMthdsVec, so the query list always comes
  // from the full base list. The elements are immutable strings shared by both vectors.
  aQueryVec = (Vector)aMthdsVec.clone();
  /** Now keep only the query methods */
  for (int i=aQueryVec.size()-1; i>=0; i--)
  {
	// The loop runs from the end so removeElementAt does not shift entries not yet visited. For
	// example, "public abstract int a.b.Svc.getCount(int)" is cut at '(' to "public abstract int
	// a.b.Svc.getCount", then after the last '.' to "getCount", which is kept.
	String elem = (String)aQueryVec.elementAt(i);
	// The match is on the method name only, so an entry is kept when its name starts with "get"
	// or "query".
	String mthdName = elem.substring(0, elem.indexOf('('));
	mthdName = mthdName.substring(mthdName.lastIndexOf('.') + 1);
	// Empty branches mean "keep"; only names starting with neither prefix are removed, and the
	// prefix test is case-sensitive, so "Get..." would be dropped.
	if (mthdName.startsWith("get")) // get method
	{
	}
	else
	{
		if (mthdName.startsWith("query")) // query method
		{
		}
		else
			aQueryVec.removeElementAt(i);
	}
  }

  // aUserGroup must be non-null here, unlike in getDescForUserGroup. An unrecognised name returns
  // an empty array before any of the merging below.
  if (aUserGroup.equals("Administrator"))
  {
    // Administrator keeps the whole base list and gains five whole services. Of the deadlock
    // recovery service it gets only the two DRK action methods, looked up with the parameter types
    // held in NISecurityUtil.
    addServiceMethods(aMthdsVec, securityClass);
    addServiceMethods(aMthdsVec, fastCCWClass);
    addServiceMethods(aMthdsVec, essniClass);
    addServiceMethods(aMthdsVec, copyClass);
    addServiceMethods(aMthdsVec, fileManagerClass);
    try
    {
      // If authorizeDRKAction is not found, cancelDRKAction is not added either; the exception is
      // only logged.
      aMthdsVec.add(deadlockClass.getDeclaredMethod("authorizeDRKAction", NISecurityUtil.DRK_ACTION_PARAMS).toString());
      aMthdsVec.add(deadlockClass.getDeclaredMethod("cancelDRKAction", NISecurityUtil.DRK_ACTION_PARAMS).toString());
    }
    catch (NoSuchMethodException nsmEx)
    {
      logger.throwable(nsmEx);
    }
  }
  else if (aUserGroup.equals("SecurityAdministrator"))
  {
    // SecurityAdministrator starts from an empty list rather than the base list, then gains the
    // security, persistent data and deadlock recovery services.
    aMthdsVec.clear();
    addServiceMethods(aMthdsVec, securityClass);
    addServiceMethods(aMthdsVec, persistClass);
    addServiceMethods(aMthdsVec, deadlockClass);
    try
    {
//	REMOVE authorizeDRKAction
      aMthdsVec.remove(deadlockClass.getDeclaredMethod("authorizeDRKAction", NISecurityUtil.DRK_ACTION_PARAMS).toString());
//	ADD in setSubscriber
      Class aParms[] = {NIClientConnectionToken.class, NIEventImpl[].class};
      // Vector.remove deletes only the first matching entry, so each removal here assumes a
      // signature appears once in the list at that point. A lookup failure stops the remaining
      // removals, leaving those methods allowed.
      aMthdsVec.add(NIEventServer.class.getDeclaredMethod("setSubscriber", aParms).toString());
//	ADD in connected client
      /**  Added to query the connected clients */
      aMthdsVec.add(NIESSNIService.class.getDeclaredMethod("getConnectedClients").toString());
//	RESTRICTED to admin: REMOVE setMaxFailedLogins and setDaysToExpire
      aMthdsVec.remove(securityClass.getDeclaredMethod("setMaxFailedLogins", Integer.TYPE).toString() );
      // Integer.TYPE selects the primitive int overloads; a wrapper Integer parameter would
      // produce a different signature string and not match.
      aMthdsVec.remove(securityClass.getDeclaredMethod("setDaysToExpire", Integer.TYPE).toString() );
//	REMOVE activatePolicy
      aMthdsVec.remove(securityClass.getDeclaredMethod("activatePolicy", NIAuthenticationPolicyID.class, NIAuthenticationInfo.class).toString() );
//	REMOVE deletePolicy
      aMthdsVec.remove(securityClass.getDeclaredMethod("deletePolicy", NIAuthenticationPolicyID.class).toString() );
//	REMOVE createPolicy
      aMthdsVec.remove(securityClass.getDeclaredMethod("createPolicy", NIAuthenticationPolicy.class).toString());
     }
    catch (NoSuchMethodException nsmEx)
    {
        logger.throwable(nsmEx);
    }
  }
  else if (aUserGroup.equals("OperatorPhysicalConf"))
  {
    // OperatorPhysicalConf keeps the full base list and only loses three encryption group methods.
    // getMethod is used here, so inherited public methods are found as well, matching the entries
    // getMethods produced.
    try
    {
    	// remove createEncryptionGroup
        aMthdsVec.remove(((Class)logConfigClass).getMethod("createEncryptionGroup", NIEncryptionGroup.class).toString());
    	// remove deleteEncryptionGroup
        aMthdsVec.remove(((Class)logConfigClass).getMethod("deleteEncryptionGroup", NIEncryptionGroupID.class).toString());
    	// remove relabelEncryptionGroup
        aMthdsVec.remove(((Class)logConfigClass).getMethod("relabelEncryptionGroup", NIEncryptionGroupID.class, String.class,
            String.class).toString());
    }
    catch (NoSuchMethodException nsmEx)
    {
      // If one removal fails, the encryption group removals after it are skipped and those methods
      // stay in the list.
      logger.throwable(nsmEx);
    }
  }
  else if (aUserGroup.equals("OperatorLogicalConf"))
  {
    // OperatorLogicalConf gets only persistent data, a filtered part of logical configuration, and
    // all host configuration methods.
    aMthdsVec.clear();
    addServiceMethods(aMthdsVec, persistClass);
//	LogicalConfiguration: only the volume and logical subsystem methods
    Method allMethods[] = ((Class)logConfigClass).getMethods();
    for (int i=0; i<allMethods.length; i++)
    {
    	// The match is case-insensitive on the text returned by parseMethodName, and anywhere in
    	// it. A name such as createVolumeGroup becomes createvolumegroup and is kept through the
    	// "volume" test.
    	String aMethod = (NISecurityUtil.parseMethodName(allMethods[i].toString())).toLowerCase();
		int iVol = aMethod.indexOf("volume");
		if (iVol != -1) // volume method
		{
			aMthdsVec.add(allMethods[i].toString());
		}
		else
		{
		  // The logical subsystem test runs only when "volume" was not found, so no method is
		  // added twice by this loop.
		  int iLss = aMethod.indexOf("logicalsubsystem");
		  if (iLss != -1)
			aMthdsVec.add(allMethods[i].toString());
		}
    }
//	ADD Host Configuration methods
    addServiceMethods(aMthdsVec, hostConfigClass);
    // As in the other branches, the first lookup that fails ends the remaining removals and is
    // only logged.
    try
    {
//	REMOVE the power control methods
      aMthdsVec.remove(domainClass.getDeclaredMethod("manualPowerOff", NISecurityUtil.POWER_ON_OFF_PARMS).toString() );
      aMthdsVec.remove(domainClass.getDeclaredMethod("manualPowerOn", NISecurityUtil.POWER_ON_OFF_PARMS).toString() );
      aMthdsVec.remove(domainClass.getDeclaredMethod("requestPowerControlMode", NISecurityUtil.REQUEST_POWER_CONTROL_MODE_PARAMS).toString() );
    }
    catch (NoSuchMethodException aEx)
    {
      logger.throwable(aEx);
    }
  }
  else if (aUserGroup.equals("OperatorCopyServices"))
  {
    // OperatorCopyServices is rebuilt from scratch with persistent data plus the five copy-related
    // services.
    aMthdsVec.clear();
    addServiceMethods(aMthdsVec, persistClass);
    addServiceMethods(aMthdsVec, asyncClass);
    addServiceMethods(aMthdsVec, flashClass);
    addServiceMethods(aMthdsVec, pprcClass);
    addServiceMethods(aMthdsVec, sessionClass);
    addServiceMethods(aMthdsVec, internalCCWClass);
  }
  else if (aUserGroup.equals("OperatorServiceFunctions"))
  {
    // OperatorServiceFunctions is rebuilt with persistent data, trace, code load, FRU repair,
    // problem log and diagnostic control services.
    aMthdsVec.clear();
    addServiceMethods(aMthdsVec, persistClass);
    addServiceMethods(aMthdsVec, traceClass);
    addServiceMethods(aMthdsVec, codeLoadClass);
    addServiceMethods(aMthdsVec, fruRepairClass);
    addServiceMethods(aMthdsVec, problemClass);
    addServiceMethods(aMthdsVec, fastCCWClass);
  }
  else if (aUserGroup.equals("Monitor"))
  {
      // Monitor gets persistent data here; the get and query methods and the common block below
      // complete its list.
      aMthdsVec.clear();
      addServiceMethods(aMthdsVec, persistClass);
  }
  else if (aUserGroup.equals("Default"))
  {
//	The default group may only run these 9 methods
    String defExercise[] = new String[9];
    // Default returns this fixed array of nine and never reaches the merging below. If a lookup
    // throws, that slot and the later ones stay null in the returned array.
    try
    {
      defExercise[0] = (securityClass.getDeclaredMethod("modifyUserAccountPassword", NISecurityUtil.MODIFY_PWD_PARMS)).toString();
      defExercise[1] = (securityClass.getDeclaredMethod("getPolicys")).toString();
      defExercise[2] = (securityClass.getDeclaredMethod("getPolicys", NIAuthenticationPolicyID[].class)).toString();
      defExercise[3] = (securityClass.getDeclaredMethod("getPolicys", NIAuthenticationPolicyID[].class, boolean.class)).toString();
      defExercise[4] = (securityClass.getDeclaredMethod("modifyPolicy", NIAuthenticationPolicy.class)).toString();
      defExercise[5] = (securityClass.getDeclaredMethod("modifyPolicy", NIAuthenticationPolicy.class, NIAuthenticationInfo.class)).toString();
      defExercise[6] = (securityClass.getDeclaredMethod("getActivePolicy")).toString();
      defExercise[7] = (NIESSNIService.class.getDeclaredMethod("getConnectedClients")).toString();
      defExercise[8] = (NIESSNIService.class.getDeclaredMethod("who")).toString();
    }
    catch (NoSuchMethodException nsnEx)
    {
        logger.throwable(nsnEx);
    }
    // Returning here means Default gets no query methods, no testConnection and none of the common
    // security block.
    return defExercise;
  }
  else
    return new String[0];
/**  For all remaining groups, add the get and query methods kept above */
  for (int i=0; i<aQueryVec.size(); i++)
  {
    // Query signatures already present are skipped, so this merge adds no duplicates of its own.
    // For Administrator and OperatorPhysicalConf it adds nothing, because their lists already hold
    // the whole base list apart from the removed non-query methods.
    String qryMthd = (String)aQueryVec.elementAt(i);
    if (aMthdsVec.contains(qryMthd) == false)
    {
      aMthdsVec.add(aQueryVec.elementAt(i));
    }
  }
/**  For all groups but admin and op_physical, add the testConnection method */
  if (!(aUserGroup.equals("Administrator") ||
          aUserGroup.equals("OperatorPhysicalConf") ||
          aUserGroup.equals("Default")))
  {
    try
    {
      // The parameter types come from NISecurityUtil.TEST_CONNECT_PARMS and must match the
      // declared method exactly, or the entry is only logged and skipped.
      aMthdsVec.add(initialConfigClass.getDeclaredMethod("testConnection", NISecurityUtil.TEST_CONNECT_PARMS).toString());
    }
    catch (NoSuchMethodException nsnEx)
    {
      logger.throwable(nsnEx);
    }
  }
  String aMethods[];
  // In effect this block runs for every group except Administrator. These adds do not check for
  // entries already present, so SecurityAdministrator ends up with setSubscriber and
  // getConnectedClients twice.
  if (!(aUserGroup.equals("Administrator") ||
          aUserGroup.equals("Default")))
  {
/**  For all groups but admin, add the user account, group and policy methods */
    try
    {
      // All fourteen lookups share one try, so the first missing method drops itself and every
      // entry after it.
      aMthdsVec.add(securityClass.getDeclaredMethod("modifyUserAccountPassword", NISecurityUtil.MODIFY_PWD_PARMS).toString());
      aMthdsVec.add(securityClass.getDeclaredMethod("queryUserAccount", NISecurityUtil.QUERY_USER_ACCOUNT_PARMS).toString());
      aMthdsVec.add(securityClass.getDeclaredMethod("queryUserGroup", NISecurityUtil.QUERY_USER_GROUP_PARMS).toString());
      aMthdsVec.add(securityClass.getDeclaredMethod("queryUserGroups", NISecurityUtil.QUERY_USER_GROUPS_PARMS).toString());
      aMthdsVec.add(securityClass.getDeclaredMethod("queryGroupsInUserAccount", NISecurityUtil.QUERY_GROUPS_IN_ACCOUNT_PARMS).toString());
      /** Added a set subscriber for each connect. */
      Class aParms[] = {
    		  com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken.class,
    		  NIEventImpl[].class};
      aMthdsVec.add(com.ibm.storage.ess.ni.eventManager.client.NIEventServer.class.getDeclaredMethod("setSubscriber", aParms).toString());
      aMthdsVec.add(NISecurityService.class.getDeclaredMethod("getPolicys").toString());
      aMthdsVec.add(NISecurityService.class.getDeclaredMethod("getPolicys", NIAuthenticationPolicyID[].class).toString());
      // Boolean.TYPE and boolean.class name the same primitive type, so this signature matches the
      // one built for the Default group.
      aMthdsVec.add(NISecurityService.class.getDeclaredMethod("getPolicys", NIAuthenticationPolicyID[].class, Boolean.TYPE).toString());
      aMthdsVec.add(NISecurityService.class.getDeclaredMethod("modifyPolicy", NIAuthenticationPolicy.class).toString());
      aMthdsVec.add(NISecurityService.class.getDeclaredMethod("modifyPolicy", NIAuthenticationPolicy.class, NIAuthenticationInfo.class).toString());
      aMthdsVec.add(securityClass.getDeclaredMethod("getActivePolicy").toString());
      aMthdsVec.add(NIESSNIService.class.getDeclaredMethod("getConnectedClients").toString());
      aMthdsVec.add(NIESSNIService.class.getDeclaredMethod("who").toString());
    }
    catch (NoSuchMethodException nsnEx)
    {
        logger.throwable(nsnEx);
    }
  }

  // The returned array keeps insertion order and any repeated entries; callers doing membership
  // tests are not affected by order.
  aMethods = new String[aMthdsVec.size()];
  aMthdsVec.toArray(aMethods);
  return aMethods;
  }

  /**
   *  This method adds the signatures of all public methods of the service
   *  class to the vector.
   *
   *  @param  aMthdsVec - vector to which service method names are added.
   *  @param  serviceClass - class of service whose methods are to be added
   */
  private static void addServiceMethods(Vector aMthdsVec, Class serviceClass)
  {
    // getMethods returns every public method, including those inherited from supertypes, in no
    // fixed order. Calling this twice for one class adds its signatures twice.
    Method[] methods = ((Class)serviceClass).getMethods();
    // Growing the vector once to the final size avoids repeated reallocation while the loop adds
    // entries.
    aMthdsVec.ensureCapacity(aMthdsVec.size() + methods.length);
    for (int i=0; i<methods.length; i++)
    {
        // Method.toString yields modifiers, return type, declaring type, name, parameter types and
        // any throws clause. Those full strings are what the lookups and removals elsewhere in
        // this class must match.
        aMthdsVec.add(methods[i].toString());
    }

  }
}
