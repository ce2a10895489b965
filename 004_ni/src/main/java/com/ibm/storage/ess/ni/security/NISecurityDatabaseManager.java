/*
 * Opens the security repository once per process and seeds it with default contents. The first
 * call to getDatabaseManager or getDatabaseHelper builds the singleton. Its constructor gets the
 * file-backed helper, makes sure the settings entry, the eight standard user groups and default
 * accounts for the two administrator groups exist, and keeps the helper in a static field. Later
 * calls return the same objects; if construction throws, getDatabaseManager returns null and a
 * later call tries again. Group seeding resets each standard group's allowed methods to
 * NISecurityDefault's values on every build.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityDefault;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

import java.util.List;
import java.util.Vector;

public class NISecurityDatabaseManager
{
	private static final Logger logger = NILoggerFactory.getLogger(NISecurityDatabaseManager.class);

     private static final String SECURITY_DATABASE = ".SECURITY_DB";
     
	 /**
	  * Built once at class load from the db2j.system.home property; for example, a home of /data
	  * gives /data/.SECURITY_DB/. If the property is unset, string concatenation puts the text
	  * null in its place.
	  */
	 public static final String SECURITY_DATABASE_DIR = System.getProperty("db2j.system.home") + "/" + SECURITY_DATABASE + "/";
     public static final String TRUST_STORE_DIR = SECURITY_DATABASE_DIR + "TRUST_STORE_DIR" + "/";
     public static final String JAAS_DIR = SECURITY_DATABASE_DIR + "JAAS_DIR" + "/";
     public static final String PATH_CIM_AGENT_USER = "/opt/essni/etc/cimAgentUser";
     
     /**
      * Assigned by the constructor rather than returned, so getDatabaseHelper can hand it out once
      * the manager exists.
      */
     private static NISecurityDatabaseHelper dbHelper = null;
     private static NISecurityDatabaseManager databaseManager = null;
     
     //-----------------------------------------------------------------------------------------------------
     private NISecurityDatabaseManager() throws Exception
     {
         dbHelper = openRepository();
         logger.debug_general("Security repository is ready for use");
     }
     
     //-----------------------------------------------------------------------------------------------------
     public static synchronized NISecurityDatabaseManager getDatabaseManager()
     {
         // Both accessors are static synchronized on the class, so only one thread builds the
         // repository; a failed build leaves the field null and the next caller retries.
         if(databaseManager == null)
         {
             try
             {
                 databaseManager = new NISecurityDatabaseManager();
             }
             catch(Exception e)
             {
            	 logger.throwable(e);
                 databaseManager = null;
             }
         }
         return databaseManager;
     }
     
     //-----------------------------------------------------------------------------------------------------
     public static synchronized NISecurityDatabaseHelper getDatabaseHelper()
     {
         // Building the manager sets dbHelper as a side effect, so the return value is not needed;
         // calling it while already holding the class lock works because Java monitors are
         // reentrant.
         if(dbHelper == null)
            getDatabaseManager();
         return dbHelper;
     }
     
     //-----------------------------------------------------------------------------------------------------
     private NISecurityDatabaseHelper openRepository()
     {
         // Seeding runs inside openFileImplementation, so the settings entry read next was created
         // there if it was missing.
         NISecurityDatabaseHelper helper = openFileImplementation();
      
         NISecurityTableEntry entry = helper.getSecurityEntry();
         // The flag is only logged, and only when it is set; it does not change what is returned.
         if(entry.getOutOfSyncHMCs())
        	 logger.debug_general("Respositores out of sync flag = " + entry.getOutOfSyncHMCs());

         return helper;
     }
     
     //-----------------------------------------------------------------------------------------------------
     private NISecurityDatabaseHelper openFileImplementation()
     {
         NISecurityDatabaseHelper helper = null;
         helper = NISecurityFileImplementation.getSecurityFileImplementation();
         populateSecurityRepository(helper);
         return helper;
     }
     
     //-----------------------------------------------------------------------------------------------------
     private void updateOrCreateGroup(NISecurityDatabaseHelper helper, Vector groupNames, String groupName)
     {
   		NIUserGroupImpl userGroup = null;
   		// Defaults are looked up for every group, so an existing group's allowed methods are
   		// overwritten with them rather than kept.
   		String[] methods= NISecurityDefault.getMethodsForUserGroup(groupName);

   		// groupNames is a snapshot taken by the caller, so membership is judged from that list,
   		// not from a fresh query.
   		if(groupNames.contains(groupName))
   		{
   			userGroup= (NIUserGroupImpl)helper.getUserGroup(groupName);
    		// A listed name whose fetch returns null is only logged; nothing is inserted for it.
    		if(userGroup != null)
        	{
    			userGroup.setAllowedMethods(methods);
    			int rc = helper.updateUserGroup(userGroup);
    			// Status codes are logged in hex; for example, 4097 appears as 1001.
    			if(rc != 0)                  
    				logger.error("Failed to update " + groupName + " group: "+ Integer.toHexString(rc));
    			else
    				logger.debug_general("Updated allowed methods for " + groupName + " group");
        	}
    		else
    			logger.error("Failed to query " + groupName + "group");
   		}
   		else
   		{
   			String description = NISecurityDefault.getDescForUserGroup(groupName);
   			// New groups get the default description as well as the default methods.
   			int rc = helper.insertUserGroup(new NIUserGroupImpl(groupName, description, methods));
   			if(rc != 0)
   					logger.error("Failed to create " + groupName + " group: "+ Integer.toHexString(rc));
   			else
   				logger.debug_general("Created " + groupName + " group");
   		}   		
   }

    //-----------------------------------------------------------------------------------------------------
    protected void populateDefaultUserAccountForGroup(NISecurityDatabaseHelper helper, String groupName)
    {
      // Only the two administrator groups get default accounts; any other name is only logged as
      // an error.
      if("Administrator".equals(groupName) || "SecurityAdministrator".equals(groupName))
      {
         //create group if the group doesn't exist
         if(helper.getUserGroup(groupName) == null)
         {
        	 logger.debug_general("Pupulating the security repository with group: " + groupName);
             // A fresh name list is passed; since getUserGroup has just returned null, the name is
             // normally absent and the group is inserted.
             updateOrCreateGroup(helper, helper.getAllUserGroupNames(), groupName);
         }
         
         //if this group has no users in it then we assume that this is a new repository and we need to create a 
         //default account.
         if(helper.getNumUserInGroup(groupName) == 0)
         {
        	 logger.debug_general("Populating the security repository with default account for group: " + groupName);
            int rc;
            String name = null;
            String password = null;
            
            // Administrator gets the account admin and SecurityAdministrator gets secadmin, each
            // with a password equal to its name.
            if("Administrator".equals(groupName))
            {
               name = "admin";
               password = "admin";
            }
            else
            {
               name = "secadmin";
               password = "secadmin";
            }
                 
            // The new account belongs to exactly this one group.
            String[] grpName = new String[1];
            grpName[0] = groupName;
            rc = helper.insertUserAccount(new NIUserAccountImpl(name, password, grpName));
            // A failed insert is only logged, and startup goes on without the default account.
            if(rc != 0) 
            {
           	 logger.error("Failed to create default account for group: " + groupName + ", code: " + Integer.toHexString(rc));
            }
         }
      }
      else
      {
    	  logger.error("Unable to create default user account for group: " + groupName);
      }      
     }

    //-----------------------------------------------------------------------------------------------------
    private void populateSecurityRepository(NISecurityDatabaseHelper helper)
    {
        int rc;

        //create security table entry if it has not been created
        if (helper.getSecurityEntry() == null)
        {
        	logger.debug_general("Populating the Security repository with the default security settings.");
            // Inserted only when no settings entry exists, so this method leaves existing settings
            // untouched.
            NISecurityTableEntry entry = new NISecurityTableEntry(15, 365, true, true, false);

            rc = helper.insertSecurityEntry(entry);
            if (rc != 0) 
            {
            	logger.error("Failed to create default Security settings: "+ Integer.toHexString(rc));
            }
        }

        // The name list is read once before the eight calls; the names all differ, so a group
        // inserted by one call does not affect the checks of the others.
        Vector groups = helper.getAllUserGroupNames();
        updateOrCreateGroup(helper, groups, "Administrator");
        updateOrCreateGroup(helper, groups, "SecurityAdministrator");
        updateOrCreateGroup(helper, groups, "OperatorPhysicalConf");
        updateOrCreateGroup(helper, groups, "OperatorLogicalConf");
        updateOrCreateGroup(helper, groups, "OperatorCopyServices");
        updateOrCreateGroup(helper, groups, "OperatorServiceFunctions");
        updateOrCreateGroup(helper, groups, "Monitor");
        updateOrCreateGroup(helper, groups, "Default");
 
        // Runs after the group pass, so both administrator groups exist when their default
        // accounts are checked; where these groups already have users, nothing is added.
        populateDefaultUserAccountForGroup(helper, "Administrator");
        populateDefaultUserAccountForGroup(helper, "SecurityAdministrator");
   }

    //-----------------------------------------------------------------------------------------------------
    protected void updateUserGroupMethodsAllowed(NISecurityDatabaseHelper helper)
    {
        NIUserGroupImpl    userGroup= null;
        // Unlike populateSecurityRepository, this covers every stored group, including any outside
        // the eight standard ones, and resets each to NISecurityDefault's methods for its name.
        List    groups= helper.getAllUserGroupNames();
        String  group= null;
        String  methods[]= null;
        int     rc= 0;

        for(int i= 0; i < groups.size(); i++)
        {
            group= (String)groups.get(i);

            userGroup= (NIUserGroupImpl)helper.getUserGroup(group);

            if(userGroup != null)
            {
                methods= NISecurityDefault.getMethodsForUserGroup(group);
                userGroup.setAllowedMethods(methods);

                rc= helper.updateUserGroup(userGroup);

                if(rc != 0)                  
                {                    
                	logger.error("Failed to update group " + group + ": "+ Integer.toHexString(rc));
                }
            }

            else
            {
            	// A listed group that cannot be fetched is logged and skipped, and the loop goes
            	// on with the rest.
            	logger.error("Failed to query group: " + group);
            }
        }
    }

}
