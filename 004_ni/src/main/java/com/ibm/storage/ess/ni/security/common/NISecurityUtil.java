package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;
import java.net.InetAddress;
import java.util.Iterator;

/**
 * A utility class that contains all constants and static utility methods needed
 * by the Security Objects. The Constants represent the method and service names
 * that could be called by an NICommand object.
 */
public class NISecurityUtil
{
	//get method names
	public static final String GET_POLICYS  = "getPolicys";
	public static final String GET_ACTIVE_POLICY = "getActivePolicy";
	//modify policy method name
	public static final String MODIFY_POLICY = "modifyPolicy";
	// Add account method name
	public static final String ADD_ACCOUNT_METHOD_NAME = "addUserAccount";	
	// modify password method name and parameters
	public static final String MODIFY_PWD_METHOD_NAME = "modifyUserAccountPassword";	
	/**
	 * Both parameters are String. The first element's assignment caches stringClass, so the second
	 * element reuses it.
	 */
	public static final Class[] MODIFY_PWD_PARMS = { ( NISecurityUtil.stringClass == null ) ? ( NISecurityUtil.stringClass = classForName( "java.lang.String" ) ) : NISecurityUtil.stringClass, 
													( NISecurityUtil.stringClass == null ) ? ( NISecurityUtil.stringClass = classForName("java.lang.String")) : NISecurityUtil.stringClass };
	// query user account method name and parameters
	public static final String QUERY_USER_ACCOUNT_METHOD_NAME = "queryUserAccount";
	public static final Class[] QUERY_USER_ACCOUNT_PARMS = {( NISecurityUtil.stringClass == null ) ? ( NISecurityUtil.stringClass = classForName( "java.lang.String" ) ) : NISecurityUtil.stringClass };
	// query user group method name and parameters
	public static final String QUERY_USER_GROUP_METHOD_NAME = "queryUserGroup";
	public static final Class[] QUERY_USER_GROUP_PARMS = {( NISecurityUtil.stringClass == null ) ? ( NISecurityUtil.stringClass = classForName( "java.lang.String" ) ) : NISecurityUtil.stringClass };
	// query user groups method name and parameters
	public static final String QUERY_USER_GROUPS_METHOD_NAME = "queryUserGroups";
	public static final Class[] QUERY_USER_GROUPS_PARMS = new Class[ 0 ];
	// query groups in user account method name and parameters
	public static final String QUERY_GROUPS_IN_ACCOUNT_METHOD_NAME = "queryGroupsInUserAccount";
	public static final Class[] QUERY_GROUPS_IN_ACCOUNT_PARMS = {( NISecurityUtil.stringClass == null ) ? ( NISecurityUtil.stringClass = classForName( "java.lang.String" ) ) : NISecurityUtil.stringClass };
	// test connection
	public static final String TEST_CONNECT_METHOD_NAME = "testConnection";
	public static final Class [] TEST_CONNECT_PARMS = { ( NISecurityUtil.domainElementClass == null )?( NISecurityUtil.domainElementClass = classForName( "com.ibm.storage.ess.ni.application.resource.NIESSDomainElement" ) ) : NISecurityUtil.domainElementClass };
	// Create the enterprise group
	public static final String CREATE_ENTERPRISE = "createEnterprise";
	// get enterprises method name
	public static final String GET_ENTERPRISES = "getEnterprises";
	// manual power off
	public static final String MANUAL_POWER_OFF = "manualPowerOff";
	// manual power on
	public static final String MANUAL_POWER_ON = "manualPowerOn";
	// a request power control mode method
	public static final String REQUEST_POWER_CONTROL_MODE =	"requestPowerControlMode";
	// a method to modify LSS
	public static final String MODIFY_LSS_METHOD_NAME = "modifyLogicalSubsystems";
	// a method to set critical mode enabled perameter
	public static final String SET_CRITICAL_MODE_METHOD_NAME = "setCriticalModeEnabled";
	// defines the power on/off method parameters	
	public static final Class [] POWER_ON_OFF_PARMS = new Class[]{( NISecurityUtil.storageFacilityClass == null )?( NISecurityUtil.storageFacilityClass = classForName( "com.ibm.storage.ess.ni.application.resource.NIStorageFacility" ) ) : NISecurityUtil.storageFacilityClass };
	public static final Class[] REQUEST_POWER_CONTROL_MODE_PARAMS = {( NISecurityUtil.storageFacilityIDClass == null ) ? ( NISecurityUtil.storageFacilityIDClass = classForName( "com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID" ) ) : NISecurityUtil.storageFacilityIDClass,
		( NISecurityUtil.powerControlModeClass == null ) ? ( NISecurityUtil.powerControlModeClass = classForName( "com.ibm.storage.ess.ni.option.config.NISFPowerControlMode" ) ) : NISecurityUtil.powerControlModeClass };
	// SECURITY DRK method names and parameters:
	public static final String REQUEST_NEW_DRK_METHOD_NAME = "requestDRK"; 
	public static final String AUTHORIZE_DRK_ACTION_METHOD_NAME = "authorizeDRKAction";
	public static final String CANCEL_DRK_ACTION_METHOD_NAME = "cancelDRKAction";
	public static final Class[] DRK_ACTION_PARAMS = { ( NISecurityUtil.encryptionGroupIDClass == null ) ? ( NISecurityUtil.encryptionGroupIDClass = classForName( "com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID" ) ) : NISecurityUtil.encryptionGroupIDClass };
	// synchronizer time-out
	public static final long SYNCHRONIZER_TIME_OUT = 50000;
  /**
   * Location of file that indicates dual HMCs are configured
   */
  public static final String DUAL_HMC_FILE = "/opt/essni/etc/dualHMCsConfigured";
  /**
   * Lazily filled caches for the parameter-type arrays above. They are set while those static
   * arrays initialise, and classForName turns a missing class into NoClassDefFoundError at class
   * load.
   */
  static Class stringClass;
  static Class domainElementClass;
  static Class storageFacilityClass;
  static Class storageFacilityIDClass;
  static Class powerControlModeClass;
  static Class encryptionGroupIDClass;

	/**
	 * Takes the text between the last space before "(" and the last "." before it. For example,
	 * "void a.b.Svc.m(int)" gives "a.b.Svc". This throws if the signature has no "(" or no ".".
	 */
	public static String parseServiceName( String methodSignature ) {
      int endParen = methodSignature.indexOf( "(" );		
      // The +1 skips the dot, so beginClassName - 1 below points back at it.
      int beginClassName = methodSignature.lastIndexOf( ".", endParen ) + 1;
      int nameStart = methodSignature.lastIndexOf( " ", endParen );
      return methodSignature.substring( nameStart + 1, beginClassName - 1 );
	}

    /**
     * A static utility method that returns the user account the command is attempting to modify. This method returns null if the command is not attempting
     * to modify a password.
     * 
     * @param command - the command object to check.
     * @return the user name that this command is attempting to authenticate with a new password..
     */
    public static String getUserModifiedBy( NICommand command )
    {
        // Reads parameter 0 as the account name for a direct password change. A policy
        // modification on the security service is instead searched for its first modify-password
        // action. Any other command yields null.
        String user = null;
        if ( command.getMethodName().equals( MODIFY_PWD_METHOD_NAME ) )
            user = ( String ) command.getParameters()[ 0 ];
        else if ( command.getParameters().length > 0 && command.getParameters()[ 0 ] != null
                && command.getParameters()[ 0 ] instanceof NILocalAuthenticationPolicyImpl && 
                command.getServiceName().equals(NISecurityService.class.getName()) &&
                command.getMethodName().equals( MODIFY_POLICY ) )
        {
            NILocalAuthenticationPolicyImpl policy = ( NILocalAuthenticationPolicyImpl ) command.getParameters()[ 0 ];
            Iterator it = policy.getSecurityActions().iterator();
            while ( it.hasNext() )
            {
                NIUserSecurityAction action = ( NIUserSecurityAction ) it.next();
                // Only the first modify-password action counts; any later ones in the same policy
                // are ignored.
                if ( action.getMethodNameCalled().equals( MODIFY_PWD_METHOD_NAME ) )
                {
                    user = ( String ) action.getParameters()[ 0 ];
                    break;
                }
            }
        }
        return user;
    } // getUserModifiedBy(NICommand)


	/**
	 * True exactly when getUserModifiedBy finds an account name, so a modify-password command
	 * whose name parameter is null counts as false.
	 */
	public static boolean isModifyPassword( NICommand command )
	{
		return getUserModifiedBy( command ) != null;
	} // isModifyPassword(NICommand)
	
    /**
     * A static utility method that returns the user password the command is attempting to set. This method returns null if the command is not attempting
     * to modify a password.
     * 
     * @param command - the command object to check.
     * @return the user password that this command is attempting to set.
     */
	public static String getNewPasswordModifiedBy( NICommand command )
	{
		String user = null;
		// Mirrors getUserModifiedBy but reads parameter 1, the new password. Both methods must
		// pick the same action so that name and password match.
		if ( command.getMethodName().equals( MODIFY_PWD_METHOD_NAME ) )
			user = ( String ) command.getParameters()[ 1 ];
		else if ( command.getParameters().length > 0 && command.getParameters()[ 0 ] != null
				&& command.getParameters()[ 0 ] instanceof NILocalAuthenticationPolicyImpl && 
				command.getServiceName().equals(NISecurityService.class.getName()) &&
                command.getMethodName().equals( MODIFY_POLICY ) )
		{
			NILocalAuthenticationPolicyImpl policy = ( NILocalAuthenticationPolicyImpl ) command.getParameters()[ 0 ];
			Iterator it = policy.getSecurityActions().iterator();
			while ( it.hasNext() )
			{
				NIUserSecurityAction action = ( NIUserSecurityAction ) it.next();
				if ( action.getMethodNameCalled().equals( MODIFY_PWD_METHOD_NAME ) )
				{
					user = ( String ) action.getParameters()[ 1 ];
					break;
				}
			}
		}
		return user;
	} // getNewPasswordModifiedBy(NICommand)

	
	/**
	 * Returns the text between the last "." before "(" and the "(". For example, "void
	 * a.b.Svc.m(int)" gives "m".
	 */
	public static String parseMethodName( String methodSignature )
	{
		int endParen = methodSignature.indexOf( "(" );		
		int beginClassName = methodSignature.lastIndexOf( ".", endParen ) + 1;
    return methodSignature.substring( beginClassName, endParen );
	}
	
	/**
	 * This method returns true if dual HMCs are configured: for agent type 3
	 * the dualHMCsConfigured file must exist, otherwise at least one peer
	 * IP address must be known.
	 * @return a <code>boolean</code> indicating if the HMCs are configured or not.
	 */
	public static boolean dualHMCsConfigured() {
	  boolean dualHMCsConfigured = false;
	  // Agent type 3 decides by marker file, not by peer addresses. The path repeats
	  // DUAL_HMC_FILE, so a change to one must also be made to the other.
	  if ( NIAgentProperties.getAgentType() == 3 ) {
		  File dualHMCsConfiguredFile = new File( "/opt/essni/etc/dualHMCsConfigured" );				  
		  if ( dualHMCsConfiguredFile.exists() )
			  dualHMCsConfigured = true;		  
	  } else {
		  InetAddress [] ipAddresses = NIMessageRouterFactory.getInstanceOf().getPeerIPAddresses();
		  // One or more peer addresses counts as dual; null or empty does not.
		  if ( ipAddresses != null && ipAddresses.length >= 1 )
			  dualHMCsConfigured = true;
	  }
	  return dualHMCsConfigured;	  
	}
	
	/**
	 * This method returns true if the given user groups contains
	 * the "Adminstrator" user group.
	 * 
	 * @param ugs the user group array containing a list of user groups.
	 * @return true if user groups contain "Administrator".
	 */
	public static boolean isAdminAccount( NIUserGroup [] ugs )
	{
		boolean isAdmin = false;
		// A null array or null elements give false rather than an exception. The match is exact
		// and case-sensitive.
		for ( int x = 0; ugs != null && x < ugs.length; ++x )
		{
			if (ugs[ x ] != null && "Administrator".equals( ugs[ x ].getName() ) )
			{
				isAdmin = true;
				break;
			}
		}
		return isAdmin;
	} // isAdminAccount(NIUserGroup[])
	
	/**
	 * This method returns true if the given user groups contains
	 * the "Adminstrator" user group.
	 * 
	 * @param ugs the user group array containing a list of user groups.
	 * @return true if user groups contain "Administrator".
	 */
	public static boolean isAdminAccount( String [] ugs )
	{
		boolean isAdmin = false;
		for ( int x = 0; ugs != null && x < ugs.length; ++x )
		{
			if (ugs[ x ] != null && "Administrator".equals( ugs[ x ] ) )
			{
				isAdmin = true;
				break;
			}
		}
		return isAdmin;
	} // isAdminAccount(String[])

	
	/**
	 * This method returns true if the given user groups contains
	 * the "SecurityAdminstrator" user group.
	 * 
	 * @param ugs the user group array containing a list of user groups.
	 * @return true if user groups contain "SecurityAdministrator".
	 */
	public static boolean isSecurityAdminAccount( NIUserGroup [] ugs )
	{
		boolean isSecurityAdmin = false;
		for ( int x = 0; ugs != null && x < ugs.length; ++x )
		{
			if ( ugs[ x ] != null && "SecurityAdministrator".equals( ugs[ x ].getName() ) )
			{
				isSecurityAdmin = true;
				break;
			}
		}
		return isSecurityAdmin;
	} // isSecurityAdminAccount(NIUserGroup[])

	
	/**
	 * This method returns true if the given user groups contains
	 * the "SecurityAdminstrator" user group.
	 * 
	 * @param ugs the user group array containing a list of user groups.
	 * @return true if user groups contain "SecurityAdministrator".
	 */
	public static boolean isSecurityAdminAccount( String [] ugs )
	{
		// Same rule as the group overload: exact, case-sensitive match, with null tolerated.
		boolean isSecurityAdmin = false;
		for ( int x = 0; ugs != null && x < ugs.length; ++x )
		{
			if ( ugs[ x ] != null && "SecurityAdministrator".equals( ugs[ x ] ) )
			{
				isSecurityAdmin = true;
				break;
			}
		}
		return isSecurityAdmin;
	} // isSecurityAdminAccount(String[])

	
    /**
     * Replacement for <code>Class.forName(String)</code>.
     */
    private static Class classForName( String name )
    {
        // Wraps the checked exception as an Error so it can be used in static field initialisers.
        try {
            return Class.forName( name );
        } catch ( ClassNotFoundException e ) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause( e );
            throw error;
        }
    }

}
