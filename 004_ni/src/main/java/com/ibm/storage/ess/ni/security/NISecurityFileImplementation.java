/*
 * Keeps the security database in memory and saves it to disk. The database holds user accounts,
 * user groups, one settings entry and a list of authentication policies. Accounts, groups and
 * policies live in sorted Vectors, and each collection is saved as one Java-serialized object in
 * its own file, with a ".bak" copy refreshed after every successful write. The private
 * constructor, reached through the lazily created singleton, creates the directories and loads
 * every file, restoring from the backup when a file is missing or unreadable. Each mutator changes
 * the in-memory state, rewrites the whole file through updateFile, and puts the previous state
 * back with an error code if the write fails, while readers hand out clones. Policies of the Ess
 * kind also get JAAS login configuration files, client property files and a trust store file, and
 * activating one passes its authenticator to the server.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMPort;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;
import com.ibm.storage.ess.ni.security.common.NIPasswordRules;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * Lookups, inserts and removals on the account, group and policy Vectors all go through
 * Collections.binarySearch, so each Vector must stay sorted by its elements' compareTo ordering;
 * every method that installs a whole new Vector sorts it first.
 */
public class NISecurityFileImplementation extends NISecurityDatabaseHelper
{
    private final static Logger logger = com.ibm.storage.ess.ni.logging.NILoggerFactory.getLogger ( com.ibm.storage.ess.ni.security.NISecurityFileImplementation.class );
    /**
     * Each of these four files holds a single serialized object: a Vector for accounts, groups and
     * policies, and one NISecurityTableEntry for the settings. The backup of each file has the
     * same path with ".bak" appended.
     */
    private final static String ACCOUNTS_FILE 
        = NISecurityDatabaseManager.SECURITY_DATABASE_DIR+"userAccounts";
    private final static String GROUPS_FILE 
        = NISecurityDatabaseManager.SECURITY_DATABASE_DIR+"userGroups";
    private final static String SETTINGS_FILE 
        = NISecurityDatabaseManager.SECURITY_DATABASE_DIR+"securitySettings";
    private final static String POLICYS_FILE 
        = NISecurityDatabaseManager.SECURITY_DATABASE_DIR+"authenticationPolicys";

    /**
     * createCIMAgentUserAccount writes this file as plain text, with the generated user name on
     * the first line and the password on the second; deleteCIMAgentUserAccountFile removes it.
     */
    private final static String PATH_CIM_AGENT_ACCOUNT = "/opt/essni/etc/cimAgentUser";
    /**
     * These suffixes are appended to a policy's name to build its JAAS file name in JAAS_DIR, its
     * client property file names (which also carry a URL index), and its trust store name in
     * TRUST_STORE_DIR.
     */
    private final static String JAAS_CONFIG_FILE_SURFIX = "_niEssniAuth.config";
    private final static String ESS_CLIENT_PROPERTY_SURFIX = "_ibmessclientauthncfg.properties";
    private final static String TRUST_STORE_FILE_SUFFIX = "_trustStore.jks";
    /**
     * JAAS login context names are this prefix followed by 0, 1, 2 and so on, one for each
     * authentication service URL of an Ess policy.
     */
    private final static String LOGIN_CONTEXT_PREFIX ="myEssPolicy_URL";

    private Vector accountsList;
    private Vector policysList;
    /**
     * Kept only in memory, never in accountsList or the accounts file, so getUserAccount,
     * insertUserAccount and isCIMAgentUserAccount check it separately by name.
     */
    private NIUserAccountImpl cimUserAccount;
    /**
     * Capacity reserved with ensureCapacity whenever the accounts Vector is created, loaded or
     * replaced.
     */
    private static final int SIZE_OF_ACCT_LIST = 200;
    private static final int SIZE_OF_POLICY_LIST = 100;
    private Vector groupsList;
    private static final int SIZE_OF_GROUP_LIST = 20;
    /**
     * Null when the settings file and its backup are both missing, or after deleteSecurityEntry.
     * The update...Field methods and modifyLocalPolicy clone it first, so they need it to be
     * non-null.
     */
    private NISecurityTableEntry settingsEntry;
    private static NISecurityFileImplementation singletonInstance;

    /**
     * The directories must exist before any load, because populatePolicysList may call
     * createPolicy on first start, which writes the policies file. Accounts and settings are
     * loaded before policies so that this write sees a consistent state.
     */
    private NISecurityFileImplementation ()
    {
        createSecurityDirectory();
        populateAccountsList();
        populateGroupsList();
        populateSettingsEntry();
        populatePolicysList();
        this.cimUserAccount = null;
    }

    /**
     * The first call constructs the instance and so does all the directory creation and file
     * loading; later calls return the same object.
     */
    public static NISecurityFileImplementation getSecurityFileImplementation()
    {
        if ( singletonInstance == null )
        {
            singletonInstance = new NISecurityFileImplementation ();
        }
        return singletonInstance;
    }

    /**
     * Installs the caller's Vector itself as the account list, sorting it in place, and writes it
     * out. If the write fails, the field goes back to the previous Vector and the method returns
     * false, but the caller's Vector stays sorted and cleared.
     */
    protected synchronized boolean storeAccounts ( Vector accounts )
    {
        boolean result = true;
        Vector orig = accountsList;
        accountsList = accounts;
        accountsList.ensureCapacity( SIZE_OF_ACCT_LIST );
        // Each element's set-method record is cleared before the list is stored. Every element
        // must be an NIResourceImpl, or the cast in clearSetMethods throws ClassCastException.
        clearSetMethods ( accountsList );
        // Sorting here keeps the binarySearch invariant even when the caller supplies the entries
        // in any order.
        Collections.sort ( accountsList );
        boolean success = updateFile ( new File( ACCOUNTS_FILE ), accountsList );
        if ( ! success )
        {
            result = false;
            accountsList = orig;
        }
        return result;
    }

    /**
     * Works the same way as storeAccounts, but for the groups Vector and the groups file.
     */
    protected synchronized boolean storeGroups ( Vector groups )
    {
        boolean result = true;
        Vector orig = groupsList;
        groupsList = groups;
        groupsList.ensureCapacity( SIZE_OF_GROUP_LIST );
        clearSetMethods ( groupsList );
        Collections.sort ( groupsList );
        boolean success = updateFile ( new File( GROUPS_FILE ), groupsList );
        if ( ! success )
        {
            result = false;
            groupsList = orig;
        }
        return result;
    }

    /**
     * Casts each element to NIResourceImpl and clears its set-method record. addToList, updateList
     * and the store methods rely on this before they store a resource.
     */
    private void clearSetMethods ( Vector list )
    {
        for ( Iterator i = list.iterator(); i.hasNext(); )
        {
            NIResourceImpl resource = (NIResourceImpl)i.next();
            resource.clearSetMethods();
        }
    }

    /**
     * The main directory is created with mkdirs, so missing parent directories are created too.
     * The JAAS and trust store directories use mkdir, so their parent must already exist. A
     * failure is only logged, and later file writes then fail with IOException.
     */
    private void createSecurityDirectory ()
    {
        File dir = new File ( NISecurityDatabaseManager.SECURITY_DATABASE_DIR );
        if ( dir.exists() == false ) 
        {
            logger.debug_general ( "Security directory does not exist. Creating it." );
            if ( dir.mkdirs() == false )
            {
                logger.error ( "Failed to create security dir: "+dir.getAbsolutePath() );
            }
        }
        File jaasDir = new File ( NISecurityDatabaseManager.JAAS_DIR );
        if ( jaasDir.exists() == false ) 
        {
            logger.debug_general ( "JAAS directory does not exist. Creating it." );
            if ( jaasDir.mkdir() == false )
            {
                logger.error ( "Failed to create JAAS dir: "+jaasDir.getAbsolutePath() );
            }
        }
        File trustStoreDir = new File ( NISecurityDatabaseManager.TRUST_STORE_DIR );
        if ( trustStoreDir.exists() == false ) 
        {
            logger.debug_general ( "Trust store directory does not exist. Creating it." );
            if ( trustStoreDir.mkdir() == false )
            {
                logger.error ( "Failed to create trust store dir: "+trustStoreDir.getAbsolutePath() );
            }
        }
    }

    private void populateAccountsList ()
    {
        // Starts from an empty Vector, so the account list is empty, not null, when neither the
        // file nor a backup can be read.
        accountsList = new Vector ( SIZE_OF_ACCT_LIST );
        ObjectInputStream obj = null;
        try 
        {
            // Reads the whole file as one serialized Vector through a channel-backed stream.
            FileInputStream in = new FileInputStream ( ACCOUNTS_FILE );
            obj = new ObjectInputStream (
                Channels.newInputStream (in.getChannel()) );
            accountsList = (Vector)obj.readObject();
            accountsList.ensureCapacity( SIZE_OF_ACCT_LIST );
            // Sorted after loading so that binarySearch lookups hold even if the stored order
            // differs from the current compareTo ordering.
            Collections.sort ( accountsList );
        }
        catch ( java.io.FileNotFoundException fnfe ) 
        {
            logger.debug_general ( "User accounts file does not exist" );
            // useBackupFile renames the ".bak" copy into place and then runs this method again by
            // reflection, so on success the list is filled by that nested call.
            useBackupFile ( new File( ACCOUNTS_FILE ), new File( ACCOUNTS_FILE+".bak" ) );
        }
        catch ( IOException ioe ) 
        {
            logger.throwable ( ioe );
            // The stream is closed before the backup is moved over the damaged file; the finally
            // block calls closeStream again afterwards.
            closeStream ( obj );
            useBackupFile ( new File( ACCOUNTS_FILE ), new File( ACCOUNTS_FILE+".bak" ) );
        }
        catch ( ClassNotFoundException cnfe ) 
        {
            // A class-resolution failure is only logged and does not try the backup, so the list
            // stays empty.
            logger.throwable ( cnfe );
        }
        finally
        {
            closeStream ( obj );
        }
    }

    private void populateGroupsList ()
    {
        // Loads the groups file the same way populateAccountsList loads the accounts file,
        // starting from an empty Vector and restoring from the backup on a missing or unreadable
        // file.
        groupsList = new Vector ( SIZE_OF_GROUP_LIST );
        ObjectInputStream obj = null;
        try 
        {
            FileInputStream in = new FileInputStream ( GROUPS_FILE );
            obj = new ObjectInputStream (
                Channels.newInputStream (in.getChannel()) );
            groupsList = (Vector)obj.readObject();
            groupsList.ensureCapacity( SIZE_OF_GROUP_LIST );
            Collections.sort ( groupsList );
        }
        catch ( java.io.FileNotFoundException fnfe ) 
        {
            logger.debug_general ( "User groups file does not exist" );
            useBackupFile ( new File( GROUPS_FILE ), new File( GROUPS_FILE+".bak" ) );
        }
        catch ( IOException ioe ) 
        {
            logger.throwable ( ioe );
            closeStream ( obj );
            useBackupFile ( new File( GROUPS_FILE ), new File( GROUPS_FILE+".bak" ) );
        }
        catch ( ClassNotFoundException cnfe ) 
        {
            logger.throwable ( cnfe );
        }
        finally
        {
            closeStream ( obj );
        }
    }

    /**
     * Loads the settings entry, which is not a list and is not sorted. If nothing can be read, the
     * field stays null, and later hashPassword calls log an error instead of hashing.
     */
    private void populateSettingsEntry () 
    {
        ObjectInputStream obj = null;
        try 
        {
            FileInputStream in = new FileInputStream ( SETTINGS_FILE );
            obj = new ObjectInputStream (
                Channels.newInputStream (in.getChannel()) );
            settingsEntry = (NISecurityTableEntry)obj.readObject();
        }
        catch ( java.io.FileNotFoundException fnfe ) 
        {
            logger.debug_general ( "Security settings file does not exist" );
            useBackupFile ( new File( SETTINGS_FILE ), new File( SETTINGS_FILE+".bak" ) );
        }
        catch ( IOException ioe ) 
        {
            logger.throwable ( ioe );
            closeStream ( obj );
            useBackupFile ( new File( SETTINGS_FILE ), new File( SETTINGS_FILE+".bak" ) );
        }
        catch ( ClassNotFoundException cnfe ) 
        {
            logger.throwable ( cnfe );
        }
        finally
        {
            closeStream ( obj );
        }
    }

    /**
     * Closes the stream when one was opened, and only logs an IOException from close. A null
     * argument, which means the stream was never built, is ignored.
     */
    private void closeStream ( ObjectInputStream obj )
    {
        if ( obj != null ) 
        {
            try 
            {
                obj.close();
            }
            catch ( IOException ioe ) 
            {
                logger.throwable ( ioe );
            }
        }
    }

    /**
     * Deletes the main file, which is missing or unreadable, and renames the backup into its
     * place. It then re-invokes the populate method that called it, so the data is reloaded from
     * the restored file. Because the rename uses up the ".bak", a restored file that is also
     * unreadable leads the nested call to find no backup, log "No backup file" and stop. The
     * backup is written again by the next successful updateFile.
     */
    private void useBackupFile ( File file, File backupFile )
    {
        file.delete();
        if ( backupFile.exists() ) 
        {
            logger.debug_general ( "Using backup file "+backupFile.getName() );
            boolean retVal = backupFile.renameTo ( file );
            if ( retVal )
            {
                // re-run the calling populate method now that the backup is in place
                StackTraceElement stackTrace[] = (new Throwable()).getStackTrace();
                try 
                {
                    // Element 0 of the stack trace is useBackupFile itself and element 1 is its
                    // caller, for example populateGroupsList. That caller must be a no-argument
                    // method declared in this class, or getDeclaredMethod throws
                    // NoSuchMethodException, which is only logged.
                    Method parentMethod = NISecurityFileImplementation.class.
                        getDeclaredMethod ( stackTrace[1].getMethodName(), null );
                    // Invoked on this instance with no arguments. Anything the re-run populate
                    // method throws arrives wrapped in InvocationTargetException and is only
                    // logged.
                    parentMethod.invoke ( NISecurityFileImplementation.this, null );
                }
                catch ( SecurityException se )
                {
                    logger.throwable ( se );
                }
                catch ( NoSuchMethodException nsme )
                {
                    logger.throwable ( nsme );
                }
                catch ( IllegalArgumentException iae )
                {
                    logger.throwable ( iae );  
                }
                catch ( IllegalAccessException iae )
                {
                    logger.throwable ( iae );
                }
                catch ( InvocationTargetException ite )
                {
                    logger.throwable ( ite );
                }
            }
            else
            {
                logger.error ( "Couldn't rename file!" );
            }
        }
        else
        {
            logger.error ( "No backup file "+backupFile.getName() );
        }
    }

    /**
     * Overwrites the file with the whole serialized object, then copies the new file to ".bak".
     * The return value reports only the main write; a failed backup copy is logged in backupFile
     * but still counts as success. When the write fails, the ".bak" still holds the last
     * successfully written contents, which the populate methods fall back to on the next start.
     */
    private boolean updateFile ( File file, Object list )
    {
        boolean retVal = true;
        try 
        {
            FileOutputStream out = new FileOutputStream ( file.getAbsolutePath() );
            ObjectOutputStream obj = new ObjectOutputStream (
                Channels.newOutputStream(out.getChannel()) );
            obj.writeObject ( list );
            // The flush and close complete the write before backupFile copies the file, so the
            // backup receives the full serialized contents.
            obj.flush();
            obj.close();
            obj = null;
            backupFile ( file );
        }
        catch ( FileNotFoundException fnfe )
        {
            logger.throwable ( fnfe );
            retVal = false;
        }
        catch ( IOException ioe ) 
        {
            logger.throwable ( ioe );
            retVal = false;
        }
        return retVal;
    }

    /**
     * Copies the file to the same path plus ".bak" and returns true. It returns false when the
     * file does not exist or the copy throws.
     */
    private boolean backupFile ( File file )
    {
        boolean retVal = false;
        if ( file.exists () )
        {
            String backupFileName = file.getAbsolutePath()+".bak";
            File backupFile = new File ( backupFileName );
            try
            {
                copyFile ( file, backupFile );
                retVal = true;
            }
            catch ( IOException ioe )
            {
                logger.error ( "Failed to copy "+file.getName() );
                logger.throwable ( ioe );
            }
        }
        return retVal;
    }

    /**
     * Inserts the object at its sorted position unless an element that compares equal is already
     * present, in which case it returns false and leaves the list unchanged. The parameter shadows
     * the field, so this works on whichever list is passed.
     */
    private boolean addToList ( Vector accountsList, Object obj )
    {
        boolean retVal = true;
        int index = Collections.binarySearch ( accountsList, obj );
        if ( index < 0 ) 
        {
            // For a missing key, binarySearch returns -(insertion point) - 1, so this recovers the
            // insertion point. For example, adding "b" to ["a", "c"] gives -2, and abs(-2 + 1) =
            // 1, so the result is ["a", "b", "c"].
            index = Math.abs ( index+1 );
            ((NIResourceImpl)obj).clearSetMethods();
            accountsList.add ( index, obj );
        }
        else
        {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Replaces the element that compares equal to obj, which keeps the list sorted because the
     * ordering key is unchanged. It returns false when no such element exists, and the object is
     * then not stored.
     */
    private boolean updateList ( Vector list, Object obj )
    {
        boolean retVal = true;
        int index = Collections.binarySearch ( list, obj );
        if ( index >= 0 ) 
        {
            ((NIResourceImpl)obj).clearSetMethods();
            list.set ( index, obj );
        }
        else
        {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Finds the element by compareTo, so the argument only needs to carry the ordering key. This
     * is why updateUserAccount can remove an account using a fresh NIUserAccountImpl that holds
     * just the name and an empty password.
     */
    private boolean removeFromList ( Vector list, Object obj )
    {
        boolean retVal = true;
        int index = Collections.binarySearch ( list, obj );
        if ( index >= 0 ) 
        {
            list.remove ( index );
        }
        else
        {
            logger.error ( "removeFromList failed");
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns 0 on success, or a NISecurityResult code when the name clashes with the in-memory
     * CIM account or with a stored account, when the list is full, or when the file write fails.
     */
    protected synchronized int insertUserAccount ( NIUserAccount userAccount )
    {
        int errorCode = 0;
        if ( cimUserAccount != null && userAccount.getName().equals( cimUserAccount.getName() ) )
        {
            // trying to add user account with same name... error
            errorCode = NISecurityResult.DUPLICATE_USER_NAME_LOCAL;
        }
        else
        {
            // The password is hashed before the insert so that the stored and saved form follows
            // the current settings entry.
            hashPassword ( userAccount );
            // New accounts are refused once the list holds SIZE_OF_POLICY_LIST entries, which is
            // 100.
            if ( accountsList.size() < SIZE_OF_POLICY_LIST )
            {
                boolean success = addToList ( accountsList, userAccount );
                if ( success ) 
                {
                    boolean updated = updateFile ( new File( ACCOUNTS_FILE ), accountsList );
                    if ( updated == false ) 
                    {
                        // removed recently added user account for consistency
                        removeFromList ( accountsList, userAccount );
                        errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                    }
                }
                else 
                { 
                    // trying to add user account with same name... error
                    errorCode = NISecurityResult.DUPLICATE_USER_NAME_LOCAL;
                }
            }
            else
            {
                // cant add user account list is full
                errorCode = NISecurityResult.MAXIMUM_ACCOUNTS_REACHED_LOCAL;
            }
        }
        return errorCode;
    }

    /**
     * Hashes only when the settings say passwords are hashed and the account has no hashed
     * password yet, so an account that already carries a hash is left alone. This changes the
     * caller's object, and with no settings entry nothing is hashed.
     */
    private void hashPassword (  NIUserAccount userAccount )
    {
        if ( settingsEntry != null ) 
        {
            boolean hashPassword = settingsEntry.arePasswordsHashed();
            if ( hashPassword && ((NIUserAccountImpl)userAccount).getHashedPassword() == null )
            {
                ((NIUserAccountImpl)userAccount).hashPassword();
            }
        }
        else
        {
            logger.error ( "Unable to check if we need to hash account: "
                +userAccount.getName()+", due to settings entry being null" );
        }
    }

    protected synchronized int deleteUserAccount ( String userName )
    {
        int errorCode = 0;
        boolean success;
        // getUserAccount returns a clone, or null for an unknown name. removeFromList matches by
        // compareTo, so the clone still finds the stored entry. A CIM account name returns a clone
        // of an account that is not in the list, so removal fails and USER_NOT_FOUND_LOCAL is
        // returned.
        NIUserAccount userAccount = getUserAccount ( userName );
        success = removeFromList ( accountsList, userAccount );
        if ( success ) 
        {
            boolean updated = updateFile ( new File( ACCOUNTS_FILE ), accountsList );
            if ( updated == false )
            {
                // removed recently deleted user account for consistency
                addToList ( accountsList, userAccount );
                errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
            }
        }
        else
        {
            // cant delete an account that doesn't exist - error
            errorCode = NISecurityResult.USER_NOT_FOUND_LOCAL;
        }
        return errorCode;
    }

    /**
     * Returns true only when the named user is in the "Administrator" group and exactly one
     * Administrator membership was counted among the stored accounts; the in-memory CIM account is
     * not scanned. The loop stops once the count passes 1. For example, with alice and bob both in
     * Administrator, asking about alice reaches a count of 2 at bob and returns false. The name is
     * matched with compareTo against a key account holding only the name.
     */
    public boolean isUserTheLastAdminAccount ( String userName )
    {
        boolean retVal = false;
        boolean foundTheAdminUser = false;
        int adminAccountsCount = 0;
        NIUserAccountImpl userAccount = new NIUserAccountImpl ( userName, "" );
        for ( int i=0; adminAccountsCount <= 1 && i<accountsList.size(); i++ )
        {
            NIUserAccountImpl ua = (NIUserAccountImpl) accountsList.get(i);
            String userGroups[] = ua.getUserGroups();
            if ( userGroups != null ) 
            {
                for ( int j=0; j<userGroups.length; j++ )
                {
                    if ( "Administrator".equals( userGroups[j]) )
                    {
                        adminAccountsCount++;
                        if ( ! foundTheAdminUser )
                        {
                            foundTheAdminUser = (userAccount.compareTo(ua)==0);
                        }
                    }
                }
            }
        }
        if ( foundTheAdminUser && adminAccountsCount == 1 )
        {
            retVal = true;
        }
        return retVal;
    }

    protected synchronized int updateUserAccount ( String userName, NIUserAccount newUUserAcct )
    {
        int errorCode = 0;
        boolean success;
        // A clone of the current account is kept so that it can be restored if the file write
        // fails.
        NIUserAccount userAcctCopy = getUserAccount ( userName );
        hashPassword ( newUUserAcct );
        // The method takes one of two paths. For a rename, the account has to be removed and
        // re-inserted at its new sorted position; for an unchanged name, it is replaced in place.
        boolean renamed = !userName.equals ( newUUserAcct.getName() );
        if ( renamed )
        {
            // the new name must be free; the account moves to its place in the sorted list
            success = getUserAccount ( newUUserAcct.getName() ) == null
                && removeFromList ( accountsList, new NIUserAccountImpl ( userName, "" ) )
                && addToList ( accountsList, newUUserAcct );
        }
        else
        {
            success = updateList ( accountsList, newUUserAcct );
        }
        if ( success ) 
        {
            boolean updated = updateFile ( new File( ACCOUNTS_FILE ), accountsList );
            if ( updated == false )
            {
                // Restore the previous account for consistency
                if ( renamed )
                {
                    // Undoes a rename by removing the new entry and re-inserting the old copy,
                    // which puts the list back in the order the file still holds.
                    removeFromList ( accountsList, newUUserAcct );
                    addToList ( accountsList, userAcctCopy );
                }
                else
                {
                    updateList ( accountsList, userAcctCopy );
                }
                errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
            }
        }
        else
        {
            // cant update an account that doesn't exist - error
            errorCode = NISecurityResult.USER_NOT_FOUND_LOCAL;
        }
        return errorCode;
    }

    /**
     * The CIM account is checked first, so its name takes precedence over any stored account with
     * the same name. The result is a clone or null, so callers cannot change the stored state
     * through it.
     */
    public synchronized NIUserAccount getUserAccount ( String userName )
    {
        NIUserAccount retVal = null;
        int index;

        if ( (cimUserAccount != null) && userName.equals(cimUserAccount.getName()) )
        {
        	retVal = (NIUserAccount)cimUserAccount.clone();
        }
        else
        {
        	// Searches with a key account that has only the name set, since compareTo orders
        	// accounts by name.
        	index = Collections.binarySearch ( accountsList, new NIUserAccountImpl(userName, "") );
        	if ( index >= 0 )
        	{
        		retVal = (NIUserAccount)((NIUserAccountImpl)accountsList.get(index)).clone();
        	}
        }
        return retVal;
    }

    /**
     * Returns a new Vector of clones in sorted order, so changing the result does not affect the
     * stored accounts.
     */
    public synchronized Vector getAllUserAccounts ()
    {
        Vector newLst = new Vector ( accountsList.size() );
        for ( Iterator i=accountsList.iterator(); i.hasNext(); )
        {
            NIUserAccountImpl obj = (NIUserAccountImpl)i.next();
            newLst.add ( obj.clone() );
        }
        return newLst;
    }
	
    /**
     * Returns the names in the sorted order of the list, without the CIM account.
     */
    public synchronized Vector getAllUserAccountNames ()
    {
        Vector accountNamesList = new Vector ( accountsList.size() );
        for ( int i = 0; i < accountsList.size(); i++ )
        {
        	accountNamesList.add(((NIUserAccount)accountsList.get(i)).getName());
        }
        return accountNamesList;
    }

    public synchronized int getNumUserAccounts ()
    {
        return accountsList.size();
    }

    /**
     * There is no size limit for groups. A duplicate name is reported as
     * SECURITY_INTERNAL_ERROR_LOCAL, and a failed write removes the group again.
     */
    protected synchronized int insertUserGroup ( NIUserGroup userGroup )
    {
        int errorCode = 0;
        boolean success;
        success = addToList ( groupsList, userGroup );
        if ( success ) 
        {
            boolean updated = updateFile ( new File( GROUPS_FILE ), groupsList );
            if ( updated == false )
            {
                // removed recently added group for consistency
                removeFromList ( groupsList, userGroup );
                errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
            }
        }
        else 
        { 
            // trying to add group with same name... error
            errorCode = NISecurityResult.SECURITY_INTERNAL_ERROR_LOCAL;
        }
        return errorCode;
    }

    protected synchronized int deleteUserGroup ( String userGroup )
    {
        int errorCode = 0;
        boolean success;
        // The clone serves both as the key for removal and as the entry restored if the write
        // fails. An unknown group gives GROUP_NOT_FOUND_LOCAL.
        NIUserGroup userGroupCopy = getUserGroup ( userGroup );
        success = removeFromList ( groupsList, userGroupCopy );
        if ( success ) 
        {
            boolean updated = updateFile ( new File( GROUPS_FILE ), groupsList );
            if ( updated == false )
            {
                // added deleted group back for consistency
                addToList ( groupsList, userGroupCopy );
                errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
            }
        }
        else
        {
            // cant delete a group that doesn't exist - error
            errorCode = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
        }
        return errorCode;
    }

    protected synchronized int updateUserGroup ( NIUserGroup userGroup )
    {
        int errorCode = 0;
        boolean success;
        // The old version is kept for rollback. If the group does not exist, updateList fails
        // first and the null copy is never used.
        NIUserGroup userGroupCopy = getUserGroup ( userGroup.getName() );
        success = updateList ( groupsList, userGroup );
        if ( success ) 
        {
            boolean updated = updateFile ( new File( GROUPS_FILE ), groupsList );
            if ( updated == false )
            {
                // Replace changed group for consistency
                updateList ( groupsList, userGroupCopy );
                errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
            }
        }
        else
        {
            // cant update a group that doesn't exist - error
            errorCode = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
        }
        return errorCode;
    }

    public synchronized NIUserGroup getUserGroup ( String userGroup )
    {
        NIUserGroup retVal = null;
        int index;
        
        // A key object that carries only the group name is enough for binarySearch.
        index = Collections.binarySearch ( groupsList, new NIUserGroupImpl(userGroup, "", new String[0]) );
        if ( index >= 0 )
        {
            retVal = (NIUserGroup)((NIUserGroupImpl)groupsList.get(index)).clone();
        }       
        return retVal;
    }
	
    /**
     * Returns a new Vector of clones in sorted order.
     */
    public synchronized Vector getAllUserGroups()
    {
        Vector newLst = new Vector ( groupsList.size() );
        for ( Iterator i=groupsList.iterator(); i.hasNext(); )
        {
            NIUserGroupImpl obj = (NIUserGroupImpl) i.next();
            newLst.add ( obj.clone() );
        }
        return newLst;
    }

    public synchronized Vector getAllUserGroupNames()
    {
        Vector groupNamesList = new Vector ( groupsList.size() );
        for ( int i = 0; i < groupsList.size(); i++ )
        {
            groupNamesList.add(((NIUserGroup)groupsList.get(i)).getName());
        }
        return groupNamesList;
    }

    public synchronized int getNumUserGroups ()
    {
        return groupsList.size();
    }

    /**
     * Replaces the whole settings entry by swapping the reference, so restoring the old reference
     * undoes it if the write fails.
     */
    protected synchronized int insertSecurityEntry(NISecurityTableEntry securityEntry)
    {
        int errorCode = 0;
        NISecurityTableEntry origEntry = settingsEntry;
        settingsEntry = securityEntry;
        boolean updated = updateFile ( new File( SETTINGS_FILE ), settingsEntry );
        if ( updated == false )
        {
            settingsEntry = origEntry;
            errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
        }
        return errorCode;
    }

    protected synchronized int deleteSecurityEntry()
    {
        int errorCode = 0;
        NISecurityTableEntry origEntry = settingsEntry;
        settingsEntry = null;
        // Serializes null into the file, so a later load reads a null entry without error and does
        // not fall back to the backup.
        boolean updated = updateFile ( new File( SETTINGS_FILE ), settingsEntry );
        if ( updated == false )
        {
            settingsEntry = origEntry;
            errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
        }
        return errorCode;
    }

    /**
     * Three fields are carried over from the current entry into the caller's object before it is
     * stored, so this path cannot change them; only the dedicated update...Field methods change
     * them.
     */
    protected synchronized int updateSecurityEntry(NISecurityTableEntry securityEntry)
    {
        int errorCode = 0;
        NISecurityTableEntry origEntry = settingsEntry;
        if ( settingsEntry != null )
        {
            securityEntry.setOutOfSyncHMCs ( settingsEntry.getOutOfSyncHMCs() );
            securityEntry.setPasswordsHashed ( settingsEntry.arePasswordsHashed() );
            securityEntry.setSingleLocalReset ( settingsEntry.getSingleLocalReset() );
        }
        settingsEntry = securityEntry;
        boolean updated = updateFile ( new File( SETTINGS_FILE ), settingsEntry );
        if ( updated == false )
        {
            settingsEntry = origEntry;
            errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
        }
        return errorCode;
    }

    protected synchronized int updateOutOfSyncHMCsField ( boolean value )
    {
        int errorCode = 0;
        // A clone is taken because the entry is then changed in place. Restoring the clone is what
        // undoes the change when the write fails.
        NISecurityTableEntry origEntry = (NISecurityTableEntry)settingsEntry.clone();
        settingsEntry.setOutOfSyncHMCs ( value );
        boolean updated = updateFile ( new File( SETTINGS_FILE ), settingsEntry );
        if ( updated == false )
        {
            settingsEntry = origEntry;
            errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
        }
        return errorCode;
    }

    /**
     * Works the same way as updateOutOfSyncHMCsField, for the password-hashing flag. It does not
     * rehash existing accounts; hashPassword reads this flag only when an account is inserted or
     * updated.
     */
    protected synchronized int udpatePasswordsHashedField ( boolean value )
    {
        int errorCode = 0;
        NISecurityTableEntry origEntry = (NISecurityTableEntry)settingsEntry.clone();
        settingsEntry.setPasswordsHashed ( value );
        boolean updated = updateFile ( new File( SETTINGS_FILE ), settingsEntry );
        if ( updated == false )
        {
            settingsEntry = origEntry;
            errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
        }
        return errorCode;
    }

    /**
     * Works the same way as updateOutOfSyncHMCsField, for the single-local-reset flag.
     */
    protected synchronized int updateSingleLocalResetField ( boolean value )
    {
        int errorCode = 0;
        NISecurityTableEntry origEntry = (NISecurityTableEntry)settingsEntry.clone();
        settingsEntry.setSingleLocalReset ( value );
        boolean updated = updateFile ( new File( SETTINGS_FILE ), settingsEntry );
        if ( updated == false )
        {
            settingsEntry = origEntry;
            errorCode = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
        }
        return errorCode;
    }

    /**
     * Returns a clone, or null when there is no settings entry.
     */
    public synchronized NISecurityTableEntry getSecurityEntry()
    {
        NISecurityTableEntry retVal = null;
        if ( settingsEntry != null )
        {   
            retVal = (NISecurityTableEntry)settingsEntry.clone();
        }
        return retVal;
    }

    /**
     * Copies the whole source through a channel transfer from position 0 over its full size.
     * Opening the destination with FileOutputStream truncates any earlier copy first.
     */
    private static void copyFile ( File source, File dest ) throws IOException {
        FileChannel inChannel = new FileInputStream ( source ).getChannel();
        FileChannel outChannel = new FileOutputStream ( dest ).getChannel();
        outChannel.transferFrom ( inChannel, 0, inChannel.size() );
        inChannel.close();
        outChannel.close();
    }

    /**
     * Generates a random CIM account that is held only in memory, then writes its name and
     * password to PATH_CIM_AGENT_ACCOUNT. It returns 0, or FAILED_STORE_CIM_AGENT_USER if the file
     * cannot be written. The account is set up even when that write fails.
     */
    public int createCIMAgentUserAccount ()
    {
        int errorCode = 0;
        final StringBuffer allAlphaNumericsBuff = new StringBuffer ( NIPasswordRules.getAllowableAlphaNumerics() );
        final int allAlphaNumericsSize = allAlphaNumericsBuff.length();

        final StringBuffer charactersBuffer = new StringBuffer();
        // Builds a second character set of the allowable alphanumerics without digits; the
        // password's first and last characters come from it.
        for ( int i = 0; i <allAlphaNumericsSize; i++ )
        {
            char currentCharacter = allAlphaNumericsBuff.charAt ( i );
            if ( !Character.isDigit ( currentCharacter ) )     // Remove digits from alphanumerics buffer
            {
                charactersBuffer.append ( currentCharacter );
            }
        }

        // SecureRandom is used for both the names and the passwords.
        final Random rand = new SecureRandom ();
        String userName = "";
        String password = "";
        // This fixed string is the account's second constructor argument and is also checked in
        // the loop condition against each candidate name.
        String hashPass="hist0ryPassword";

        do
        {
            // nextInt(10) yields 0 to 9, so names and passwords are 6 to 15 characters long. A
            // 6-character password is 1 letter, then 4 characters from the full set, then 1
            // letter.
            int userNameLength = rand.nextInt ( 10 ) + 6;
            int passwordLength = rand.nextInt ( 10 ) + 6;
            userName = getRandomString ( rand, allAlphaNumericsBuff, userNameLength );

            // The password is regenerated only in rounds where the candidate name is not already
            // in use. The loop repeats until NIPasswordRules accepts both the password and the
            // fixed string for the current name.
            if ( getUserAccount ( userName ) == null )
            {
                String firstChar = getRandomString ( rand, charactersBuffer, 1 );
                String body = getRandomString ( rand, allAlphaNumericsBuff, passwordLength - 2 );
                String lastChar = getRandomString ( rand, charactersBuffer, 1 );
                password = firstChar + body + lastChar;
            }
        }
        while ( !NIPasswordRules.isPasswordFormatValid ( password, userName ) || !NIPasswordRules.isPasswordFormatValid ( hashPass, userName) );

        logger.debug_general ( "The random CIM user account generated is " + userName );
        // The account belongs to the Administrator group. The real password is set after
        // construction and the account is marked as not expired.
        cimUserAccount = new NIUserAccountImpl ( userName, hashPass, new String[]{"Administrator"});
        cimUserAccount.setPassword (password);
        cimUserAccount.setPasswordExpired (false);

        try
        {
            FileWriter output = new FileWriter ( PATH_CIM_AGENT_ACCOUNT );
            output.write (userName+"\n");
            output.write (password);
            output.close ();
        }
        catch ( IOException e )
        {
            errorCode = NISecurityResult.FAILED_STORE_CIM_AGENT_USER;
            logger.error ( "Failed to store the new generated CIM user account, Error code:" + Integer.toHexString( errorCode ) );
            logger.throwable ( e );
        }

        return  errorCode;  
    }

    public void deleteCIMAgentUserAccountFile ()
    {
        final File f = new File ( PATH_CIM_AGENT_ACCOUNT );
        if ( f.exists() )
            f.delete();
    }

    /**
     * Returns false for a null name or when no CIM account has been created.
     */
    public boolean isCIMAgentUserAccount ( String userName )
    {
        boolean retVal = false;
        if ( cimUserAccount != null && userName != null )
        {
            retVal = userName.equals ( cimUserAccount.getName() );
        }
        return retVal;
    }

    /**
     * Picks each character uniformly from the buffer. The buffer must be non-empty, because
     * Random.nextInt(0) throws IllegalArgumentException.
     */
    private String getRandomString ( Random rand, StringBuffer buffer, int stringLength )
    {
        StringBuffer randomString = new StringBuffer();
        int bufferSize = buffer.length();
        for ( int i = 0; i < stringLength; i++ )
        {
            int randomIndex = rand.nextInt ( bufferSize );
            randomString.append ( buffer.charAt ( randomIndex ) );
        }
        return randomString.toString();
    }

    /**
     * Holds the instance lock while the overload below, which is not declared synchronized, copies
     * the list without serializing trust stores.
     */
    public synchronized Vector getPolicys ()
    {
        return getPolicys ( false );
    }

    /**
     * Builds a new Vector with one entry per policy, each passed through
     * repopulatePayloadOfPolicy. When the flag is true, each Ess policy's copy also receives its
     * trust store file contents.
     */
    public Vector getPolicys ( boolean getTrustStore )
    {
        Vector copyVector = new Vector ( policysList.size() );
        for ( int i=0; i<policysList.size(); i++ )
        {
            NIAuthenticationPolicy policy = (NIAuthenticationPolicy)policysList.get(i);
            copyVector.add ( repopulatePayloadOfPolicy ( policy, getTrustStore ) );
        }
        return copyVector;
    }

    public synchronized Vector getPolicys ( NIAuthenticationPolicyID[] ids )
    {
        return getPolicys ( ids, false );
    }

    /**
     * The result has one entry per id, in the same order. An id that matches no policy adds a null
     * entry.
     */
    public Vector getPolicys ( NIAuthenticationPolicyID[] ids, boolean getTrustStore )
    {
        Vector retVal = new Vector ( ids.length );
        for ( int i=0; i<ids.length; i++ )
        {
            NIAuthenticationPolicy policy = getPolicy ( ids[i], getTrustStore );
            retVal.add ( policy );
        }
        return retVal;
    }

    public synchronized NIAuthenticationPolicy getPolicy ( NIAuthenticationPolicyID id )
    {
        return getPolicy ( id, false );
    }

    /**
     * Matches by ID equality in a linear scan, not by binarySearch. A null or unknown id passes
     * null to repopulatePayloadOfPolicy, which returns null. A match is returned as a copy.
     */
    private synchronized NIAuthenticationPolicy getPolicy ( NIAuthenticationPolicyID id, boolean getTrustStore )
    {
        int index;
        NIAuthenticationPolicy policy = null;
        if ( id != null )
        {
            for ( index=0; index<policysList.size(); index++ )
            {
                NIAuthenticationPolicy p = (NIAuthenticationPolicy)policysList.get(index);
                if ( p.getID().equals(id) )
                {
                    policy = p;
                    break;
                }
            }
        }
        return repopulatePayloadOfPolicy ( policy, getTrustStore );
    }

    /**
     * Returns a copy of the first active policy in sorted order, or null when none is active.
     * Because it is a copy, activatePolicy has to write changes back with updateList.
     */
    public synchronized NIAuthenticationPolicy getActivePolicy ()
    {
        NIAuthenticationPolicy policy = null;
        for ( int index=0; index<policysList.size(); index++ )
        {
            NIAuthenticationPolicy p = (NIAuthenticationPolicy)policysList.get(index);
            if ( p.isActive() )
            {
                policy = p;
                break;
            }
        }
        return repopulatePayloadOfPolicy ( policy, false );
    }

    /**
     * Only Ess policies get files. For any other policy type this does nothing and cannot throw.
     */
    private void createConfigFiles ( NIAuthenticationPolicy policy ) throws IOException
    {
        if ( policy instanceof NIEssAuthenticationPolicy )
        {
            createJaasConfigFiles ( (NIEssAuthenticationPolicyImpl)policy );
            createTrustStoreFile ( (NIEssAuthenticationPolicyImpl)policy );
        }
    }

    /**
     * Returns 0, POLICY-specific codes for a duplicate or a full list (at most 100 policies), or
     * REPOSITORY_NOT_ACCESSIBLE_LOCAL. The caller's object itself is stored, not a copy.
     */
    protected synchronized int createPolicy ( NIAuthenticationPolicy policy )
    {
        int rc = 0;
        if ( policysList.size() < SIZE_OF_POLICY_LIST )
        {
            // Inserting first means a duplicate is detected before any configuration files are
            // written.
            boolean success = addToList ( policysList, policy );
            if ( success ) 
            {
                try
                {
                    // createConfigFiles sets the file locations on the stored policy object and
                    // clears its trust store bytes. updateList then stores the object again and
                    // clears its set-method record before it is saved.
                    createConfigFiles ( policy );
                    updateList ( policysList, policy );
                }
                catch ( IOException ioe )
                {
                    logger.throwable ( ioe );
                    removeFromList ( policysList, policy );
                    return NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                }
                boolean updated = updateFile ( new File( POLICYS_FILE ), policysList );
                if ( updated == false ) 
                {
                    // removed recently added policy for consistency
                    removeFromList ( policysList, policy );
                    rc = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                }
            }
            else 
            { 
                // trying to add policy with same name... error
                rc = NIPolicyResult.DUPLICATE_POLICY_NAME_LOCAL;
            }
        }
        else
        {
            // cant add policy, list is full
            rc = NIPolicyResult.MAXIMUM_POLICIES_REACHED_LOCAL;
        }
        return rc;
    }

    protected synchronized int deletePolicy ( NIAuthenticationPolicyID id )
    {
        int rc = 0;
        // This is a shallow Vector clone, used to restore the list if the write fails.
        Vector origCopy = (Vector)policysList.clone();
        NIAuthenticationPolicy policy = getPolicy ( id );
		
        boolean success = false;
        if ( policy != null ) 
        {
            // getPolicy returns a copy, which still matches the stored entry through compareTo.
            success = removeFromList ( policysList, policy );
        }
        if ( success ) 
        {
            boolean updated = updateFile ( new File( POLICYS_FILE ), policysList );
            if ( updated == false ) 
            {
                // unsuccessful removing restore policy list
                policysList = origCopy;
                rc = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
            }
            else if ( policy instanceof NIEssAuthenticationPolicy )
            {
                // remove the config files
                removeJaasConfigFiles ( (NIEssAuthenticationPolicyImpl)policy );
                removeTrustStoreFile ( (NIEssAuthenticationPolicyImpl)policy );
                // unregister the ports
                closePorts ( (NIEssAuthenticationPolicy)policy );
            }
        }
        else
        {
            // cant delete an policy that doesn't exist - error
            rc = NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
        }
        return rc;
    }

    /**
     * Disables the port of each authentication service URL through NIEKMPort. URL.getPort returns
     * -1 for a URL without an explicit port, and that value is passed on as it is.
     */
    private void closePorts ( NIEssAuthenticationPolicy policy )
    {
        if ( policy != null )
        {
            List urls = policy.getAuthenticationServiceURLs();
            for ( int i=0; i<urls.size(); i++ )
            {
                URL url = (URL)urls.get(i);
                int port = url.getPort();
                logger.debug_general ( "Disabling port: "+port );
                NIEKMPort.disable ( port );
            }
        }
    }

    public synchronized int modifyPolicy ( NIAuthenticationPolicyID idOfPolicyToUpdate, NIAuthenticationPolicy newPolicy )
    {
        int rc = 0;
        // The type of the new policy picks the path: local and Ess policies have their own
        // methods, and any other type is swapped directly in the list.
        if ( newPolicy instanceof NILocalAuthenticationPolicy )
        {
            rc = modifyLocalPolicy ( idOfPolicyToUpdate, (NILocalAuthenticationPolicy)newPolicy );
        }
        else if ( newPolicy instanceof NIEssAuthenticationPolicy )
        {
            rc = modifyEssPolicy ( idOfPolicyToUpdate, (NIEssAuthenticationPolicy)newPolicy );
        }
        else
        {
            Vector origCopy = (Vector)policysList.clone();
            NIAuthenticationPolicy policyToUpdate = getPolicy ( idOfPolicyToUpdate );
            boolean success;
            if ( policyToUpdate != null ) 
            {
                // The old policy is removed before the new one is added, so a new policy with the
                // same ordering key as the old one is accepted. One that clashes with a different
                // policy restores the saved list and returns DUPLICATE_POLICY_NAME_LOCAL.
                success = removeFromList ( policysList, policyToUpdate );
            }
            else
            {
                return NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
            }
            if ( success ) 
            {
                if ( addToList ( policysList, newPolicy ) )
                {
                    boolean updated = updateFile ( new File( POLICYS_FILE ), policysList );
                    if ( updated == false )
                    {
                        // removed recently added policy for consistency
                        policysList = origCopy;
                        rc = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                    }
                }
                else
                {
                    // New Policy ID already is in use
                    policysList = origCopy;
                    rc = NIPolicyResult.DUPLICATE_POLICY_NAME_LOCAL;
                }
            }
            else
            {
                // cant update an policy that doesn't exist - error
                rc = NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
            }
        }
        return rc;
    }

    /**
     * Replaces an Ess policy and rebuilds its files. The steps are: disable the old policy's
     * ports, delete its JAAS files, move or rewrite the trust store under the new name, and write
     * new JAAS files. The old active flag is then copied over and the list is saved. The
     * authenticator is passed to the server only when the saved policy is active.
     */
    private synchronized int modifyEssPolicy ( NIAuthenticationPolicyID idOfPolicyToUpdate, NIEssAuthenticationPolicy newEssPolicy )
    {
        int rc = 0;
        NIEssAuthenticationPolicyImpl newPolicy = (NIEssAuthenticationPolicyImpl)newEssPolicy;
        Vector origCopy = (Vector)policysList.clone();
        NIEssAuthenticationPolicyImpl policyToUpdate = (NIEssAuthenticationPolicyImpl)getPolicy ( idOfPolicyToUpdate );
        boolean success;
        if ( policyToUpdate != null ) 
        {
            success = removeFromList ( policysList, policyToUpdate );
        }
        else
        {
            return NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
        }
        if ( success ) 
        {
            // close the prev opened port
            closePorts ( policyToUpdate );
            if ( addToList ( policysList, newPolicy ) )
            {
                // remove the prev config files
                removeJaasConfigFiles ( policyToUpdate );
                try
                {
                    // create the new config files
                    modifyTrustStoreFile ( newPolicy, policyToUpdate.getTrustStoreLocationOnHMC() );
                    createJaasConfigFiles ( newPolicy );
                }
                catch ( IOException ioe )
                {
                    // An IOException, including one from checkInsideDirectory for a name that
                    // resolves outside its directory, restores the saved list.
                    policysList = origCopy;
                    return NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                }
                // The new policy has already been inserted, so setting the flag changes the list
                // entry. updateList then clears its set-method record before the write.
                newPolicy.setActive ( policyToUpdate.isActive() );
                updateList ( policysList, newPolicy );
                boolean updated = updateFile ( new File ( POLICYS_FILE ), policysList );
                if ( updated == false )
                {
                    // removed recently added policy for consistency
                    policysList = origCopy;
                    rc = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                }
                else if ( newPolicy.isActive() )
                {
                    updateClientAuthenticator ( newPolicy.getAuthenticator() );
                }
            }
            else
            {
                policysList = origCopy;
                rc = NIPolicyResult.DUPLICATE_POLICY_NAME_LOCAL;
            }
        }
        else
        {
            // cant update an policy that doesn't exist - error
            rc = NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
        }
        return rc;
    }

    /**
     * A local policy carries the account list and the settings entry as its payload, which
     * repopulatePayloadOfPolicy attaches when the policy is read. Modifying it replaces both
     * fields with the new policy's payload. The accounts, settings and policies files are then
     * written in that order, and the && chain stops at the first failure. Any non-zero result puts
     * all three in-memory fields back to the copies taken at entry; settingsEntry must be non-null
     * for that copy.
     */
    private synchronized int modifyLocalPolicy ( NIAuthenticationPolicyID idOfPolicyToUpdate, NILocalAuthenticationPolicy newLocalPolicy )
    {
        int rc = 0;
        NILocalAuthenticationPolicyImpl newPolicy = (NILocalAuthenticationPolicyImpl)newLocalPolicy;
        Vector originalAccountsList = (Vector)this.accountsList.clone();
        Vector originalPolicysList = (Vector)this.policysList.clone();
        NISecurityTableEntry originalSecuritySettings = (NISecurityTableEntry)this.settingsEntry.clone();
        NIAuthenticationPolicy policyToUpdate = getPolicy ( idOfPolicyToUpdate );
        boolean successfullyReplacedPolicy;
        if ( policyToUpdate != null ) 
        {
            successfullyReplacedPolicy = removeFromList ( policysList, policyToUpdate );
        }
        else
        {
            return NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
        }
        if ( successfullyReplacedPolicy ) 
        {
            // The active flag is taken from the old policy, so modifying a policy does not change
            // which policy is active.
            newPolicy.setActive ( policyToUpdate.isActive() );
            if ( addToList ( policysList, newPolicy ) )
            {
                this.accountsList = newPolicy.getUserAccountsVector ( );
                this.settingsEntry = newPolicy.getSecuritySettings ( );
                boolean dbFullyUpdated = updateFile ( new File ( ACCOUNTS_FILE ), accountsList );
                dbFullyUpdated = dbFullyUpdated && updateFile ( new File ( SETTINGS_FILE ), settingsEntry );
                dbFullyUpdated = dbFullyUpdated && updateFile ( new File ( POLICYS_FILE ), policysList );
                if ( dbFullyUpdated == false )
                {
                    rc = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                }
            }
            else
            {
                rc = NIPolicyResult.DUPLICATE_POLICY_NAME_LOCAL;
            }
        }
        else
        {
            // cant update an policy that doesn't exist - error
            rc = NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
        }
        if ( rc != 0 )
        {
            // removed recently added/modified elements for consistency
            this.accountsList = originalAccountsList;
            this.settingsEntry = originalSecuritySettings;
            this.policysList = originalPolicysList;
        }
        return rc;
    }

    protected synchronized int activatePolicy ( NIAuthenticationPolicyID id )
    {
        int rc = 0;
        // The result is a copy, so setActive on it has no effect until updateList writes it back.
        // An unknown id gives POLICY_NOT_FOUND_LOCAL, and an already active policy returns 0
        // without any change or notification.
        NIAuthenticationPolicyImpl newActivePolicy = (NIAuthenticationPolicyImpl)getPolicy ( id );
        // getPolicy returns null for an unknown id.
        if ( newActivePolicy == null )
        {
            // cant activate a policy that doesn't exist - error
            rc = NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
        }
        else if ( newActivePolicy.isActive() == false )
        {
            NIAuthenticationPolicyImpl prevActivePolicy = (NIAuthenticationPolicyImpl)getActivePolicy ();
            Vector origCopy = (Vector)policysList.clone();
			
            newActivePolicy.setActive ( true );
            boolean success = true;
            if ( prevActivePolicy != null )
            {
                // The previous active policy is deactivated in the same saved update, so at most
                // one policy is marked active in the file.
                prevActivePolicy.setActive ( false );
                success = updateList ( policysList, prevActivePolicy );
            }
            success = success && updateList ( policysList, newActivePolicy );
            if ( success )
            {
                boolean updated = updateFile ( new File( POLICYS_FILE ), policysList );
                if ( updated == false )
                {
                    // update failed, restore the policys
                    policysList = origCopy;
                    rc = NISecurityResult.REPOSITORY_NOT_ACCESSIBLE_LOCAL;
                }
            }
            else
            {
                policysList = origCopy;
                rc = NIPolicyResult.POLICY_NOT_FOUND_LOCAL;
            }
            // The server is told about the new authenticator only after the list has been saved
            // successfully.
            if ( rc == 0 )
            {
                // notify authenticator, policy was activated
                NIClientAuthenticator authenticator = newActivePolicy.getAuthenticator();
                updateClientAuthenticator ( authenticator );
            }
        }
        return rc;
    }
	
    /**
     * An exception from getting the server instance or setting the authenticator is logged and not
     * passed on, so the policy change stays saved either way.
     */
    private void updateClientAuthenticator ( NIClientAuthenticator authenticator ) 
    {
       	try
       	{
            NIESSNIServer.getInstanceOf().setClientAuthenticator ( authenticator );
      	}
       	catch ( Exception ex )
       	{
            logger.error ( "failed to get instance of NIESSNIServer." );
            logger.throwable ( ex );
       	}
    }

    private void populatePolicysList ()
    {
        policysList = new Vector ( SIZE_OF_POLICY_LIST );
        ObjectInputStream obj = null;
        File policysFile = new File ( POLICYS_FILE );
        File policysBakupFile = new File ( POLICYS_FILE+".bak" );
        // Unlike the other loaders, this checks for the files first. When neither the file nor its
        // backup exists, the first start creates and saves a default local policy named
        // "initialPolicy" and marks it active. When only the backup exists, opening the main file
        // throws FileNotFoundException and the backup path restores it.
        if ( policysFile.exists() || policysBakupFile.exists() )
        {
            try
            {
                FileInputStream in = new FileInputStream ( POLICYS_FILE );
                obj = new ObjectInputStream (
                    Channels.newInputStream (in.getChannel()) );
                policysList = (Vector)obj.readObject();
                policysList.ensureCapacity( SIZE_OF_POLICY_LIST );
                Collections.sort ( policysList );
            }
            catch ( java.io.FileNotFoundException fnfe )
            {
                logger.debug_general ( "authentication policy file does not exist" );
                useBackupFile ( new File( POLICYS_FILE ), new File( POLICYS_FILE+".bak" ) );
            }
            catch ( IOException ioe )
            {
                logger.throwable ( ioe );
                closeStream ( obj );
                useBackupFile ( new File( POLICYS_FILE ), new File( POLICYS_FILE+".bak" ) );
            }
            catch ( ClassNotFoundException cnfe )
            {
                logger.throwable ( cnfe );
            }
            finally
            {
                closeStream ( obj );
            }
        }
        else
        {
            NILocalAuthenticationPolicyImpl defaultPolicy = new NILocalAuthenticationPolicyImpl ( new NIAuthenticationPolicyID("initialPolicy") );
            defaultPolicy.setActive(true);
            createPolicy(defaultPolicy);
        }
    }

    /**
     * Replaces the whole policy list without creating any configuration files.
     */
    protected boolean storePolicys ( Vector policies )
    {
        return storePolicys ( policies, false );
    }

    /**
     * Installs the caller's Vector as the policy list, sorted in place. When the flag is true,
     * configuration files are created for every policy first. The file is written only if all of
     * them succeed, and a failed write puts the previous Vector back.
     */
    protected boolean storePolicys ( Vector policies, boolean configFilesExist )
    {
        boolean result = true;
        Vector orig = policysList;
        this.policysList = policies;
        policysList.ensureCapacity( SIZE_OF_POLICY_LIST );
        clearSetMethods ( policysList );
        Collections.sort ( policysList );
        if ( configFilesExist )
        {
            for ( Iterator i = policies.iterator(); i.hasNext(); )
            {
                NIAuthenticationPolicy policy = (NIAuthenticationPolicy)i.next();
                try
                {
                    createConfigFiles ( policy );
                }
                catch ( IOException ioe )
                {
                    logger.throwable ( ioe );
                    result = false;
                }
            }
        }
        if ( result )
        {
            boolean success = updateFile ( new File( POLICYS_FILE ), policysList );
            if ( ! success )
            {
                result = false;
                policysList = orig;
            }
        }
        return result;
    }

    /**
     * Returns the first local policy in sorted order, or null. The stored object itself is
     * returned, not a copy, and it is not given the account or settings payload.
     */
    public NILocalAuthenticationPolicy getLocalPolicy ()
    {
        NILocalAuthenticationPolicy foundPolicy = null;
        for ( int i=0; i<policysList.size(); i++ )
        {
            NIAuthenticationPolicy policy = (NIAuthenticationPolicy)policysList.get(i);
            if ( policy instanceof NILocalAuthenticationPolicy )
            {
                foundPolicy = (NILocalAuthenticationPolicy)policy;
                break;
            }
        }
        return foundPolicy;
    }

    /**
     * Builds the copy handed to callers. A local policy's clone is given the current accountsList
     * and settingsEntry objects, and its set-method record is then cleared. An Ess policy's clone
     * is marked as not new-born and, when asked, receives its trust store file. Any other policy
     * is cloned plainly, and null stays null.
     */
    private NIAuthenticationPolicy repopulatePayloadOfPolicy ( NIAuthenticationPolicy policy, boolean getTrustStore )
    {
        NIAuthenticationPolicy np = policy;
        if ( policy instanceof NILocalAuthenticationPolicy )
        {
            NILocalAuthenticationPolicyImpl njp = (NILocalAuthenticationPolicyImpl) ((NILocalAuthenticationPolicyImpl)policy).clone();
            njp.setUserAccounts(this.accountsList);
            njp.setSecuritySettings(this.settingsEntry);
            njp.clearSetMethods();
            np = njp;
        }
        else if ( policy instanceof NIEssAuthenticationPolicy )
        {
            NIEssAuthenticationPolicyImpl njp = (NIEssAuthenticationPolicyImpl) ((NIEssAuthenticationPolicyImpl)policy).clone();
            njp.setNewBorn(false);
            if ( getTrustStore )
            {
                njp.serializeTrustStoreFileOnHMC();
            }
            np = njp;
        }
        else if ( policy != null )
        {
            np = (NIAuthenticationPolicy)policy.clone();
        }
        return np;
    }

    private synchronized void createJaasConfigFiles ( NIEssAuthenticationPolicyImpl policy ) throws IOException
    {
        // The file names come from the policy name, so checkInsideDirectory is applied before
        // anything is written. It rejects a name such as "../x" that would resolve outside
        // JAAS_DIR.
        String policyName = ((NIAuthenticationPolicyID)policy.getID()).getPolicyName();
        String jaasConfigFileLocation = NISecurityDatabaseManager.JAAS_DIR+policyName+JAAS_CONFIG_FILE_SURFIX;
        checkInsideDirectory ( NISecurityDatabaseManager.JAAS_DIR, jaasConfigFileLocation );

        policy.setJaasConfigFileLocation ( jaasConfigFileLocation );

        Iterator urls = policy.getAuthenticationServiceURLs ( ).iterator();

        int loginContextIndex=0;
        File jaasConfigFile = new File ( jaasConfigFileLocation );
        // Any earlier file with this name is deleted before the new one is written.
        jaasConfigFile.delete();

        PrintWriter jaasFileWriter = new PrintWriter ( new BufferedOutputStream ( new FileOutputStream( jaasConfigFile ) ) );

        Vector essClientConfigPaths = new Vector ();
        Vector loginContextNames = new Vector ();
        Map loginContextNameToURLMapping = new HashMap();

        // Each URL with index i gets a login context block named with the prefix plus i, and a
        // client property file named policy name + "_" + i + the property suffix, which the block
        // references. For example, policy "p1" with two URLs gets contexts ending in 0 and 1 and
        // property files starting "p1_0" and "p1_1".
        while ( urls.hasNext() ) {
            String loginContext = LOGIN_CONTEXT_PREFIX + loginContextIndex;

            jaasFileWriter.println ( loginContext + " {" );

            URL url = (URL) urls.next ( );

            String clientConfigFileName = policyName + "_" + loginContextIndex + ESS_CLIENT_PROPERTY_SURFIX; 
            String clientConfigFileLocation = NISecurityDatabaseManager.JAAS_DIR + clientConfigFileName;
            checkInsideDirectory ( NISecurityDatabaseManager.JAAS_DIR, clientConfigFileLocation );

            new File ( clientConfigFileLocation ).delete();

            createEssClientConfigFile ( clientConfigFileLocation, url, policy );

            essClientConfigPaths.add ( clientConfigFileLocation );
            jaasFileWriter.println ( "com.ibm.security.ess.client.authn.WSTrustLoginModule required ESSConfigFile=\""
                + clientConfigFileLocation + "\";" );

            jaasFileWriter.println ( "};" );

            loginContextNames.add ( loginContext );

            loginContextNameToURLMapping.put ( loginContext, url );

            loginContextIndex++;
        }
        jaasFileWriter.close();

        String[] clientPathArray = new String[essClientConfigPaths.size()];
        essClientConfigPaths.toArray ( clientPathArray );
        String[] loginContextArray = new String[loginContextNames.size()];
        loginContextNames.toArray ( loginContextArray );

        // The file locations, context names and the map from context name to URL are recorded on
        // the policy, so later removal and lookup can find them.
        policy.setEssClientConfigFileLocations ( clientPathArray );
        policy.setJaasConfigFileLocation ( jaasConfigFileLocation );
        policy.setLoginContextNames ( loginContextArray );
        policy.setLoginContextNameToURLMapping ( loginContextNameToURLMapping );
    }

    private synchronized void createEssClientConfigFile ( String fileName, URL url, NIEssAuthenticationPolicyImpl policy ) throws IOException
    {
        Properties p = new Properties();
        // All three token type keys get the policy's requested type, or a fixed default type when
        // the policy has none.
        if ( policy.getRequestedTokenType() != null )
        {
            String tokenType = policy.getRequestedTokenType().toString();
            p.put ( "username.requestedTokenType", tokenType );
            p.put ( "token.requestedTokenType", tokenType );
            p.put ( "token.inputTokenType", tokenType );
        }
        else
        {
            String tokenType = "http://www.ibm.com/websphere/appserver/tokentype#LTPAv2";
            p.put ( "username.requestedTokenType", tokenType );
            p.put ( "token.requestedTokenType", tokenType );
            p.put ( "token.inputTokenType", tokenType );
        }
        if ( url != null )
        {
            p.put ( "authnServiceURL", url.toString() );
        }
        // The cache size is stored as a decimal string. The two issuer values are fixed for every
        // policy.
        p.put ( "cache.size", new Long(policy.getCacheSize()).toString() );
        p.put ( "username.issuer", "ESSUSERNAMETOKEN" );
        p.put ( "token.issuer", "ESSLTPATOKEN" );

        FileOutputStream out = new FileOutputStream ( fileName );
        p.store( out, null );
    }

    /**
     * Throws IOException unless the canonical path of fileLocation lies inside dir. Canonicalizing
     * resolves ".." and symbolic links, and the trailing separator prevents a sibling path from
     * passing. For example, with base "/a/jaas", the target "/a/jaas2/x" fails because it does not
     * start with "/a/jaas/".
     */
    private static void checkInsideDirectory ( String dir, String fileLocation ) throws IOException
    {
        String base = new File ( dir ).getCanonicalPath();
        String target = new File ( fileLocation ).getCanonicalPath();
        String prefix = base.endsWith ( File.separator ) ? base : base + File.separator;
        if ( !target.startsWith ( prefix ) )
        {
            throw new IOException ( "Invalid policy file location: " + fileLocation );
        }
    }

    /**
     * Builds the trust store path as TRUST_STORE_DIR + policy name + the trust store suffix.
     */
    private String getTrustStoreFileAbsolutePath ( NIEssAuthenticationPolicyImpl policy )
    {
        return NISecurityDatabaseManager.TRUST_STORE_DIR
            +((NIAuthenticationPolicyID)policy.getID()).getPolicyName()
            +TRUST_STORE_FILE_SUFFIX;
    }
	
    /**
     * Writes the policy's trust store bytes, if it has any, to a file named after the policy, then
     * records that location. It clears the bytes, so the policy kept in the list and saved to the
     * policies file holds only the file location.
     */
    private synchronized void createTrustStoreFile ( NIEssAuthenticationPolicyImpl policy ) throws IOException
    {
        byte[] trustStore = policy.getTrustStoreBytesArray ();
        String trustStoreFileLocation = getTrustStoreFileAbsolutePath(policy);
        checkInsideDirectory ( NISecurityDatabaseManager.TRUST_STORE_DIR, trustStoreFileLocation );
        if ( trustStore != null )
        {
            logger.debug_general ( "creating trust store file for policy :" + policy );
            write ( trustStoreFileLocation, trustStore );
        }
        policy.setTrustStoreLocationOnHMC ( trustStoreFileLocation );
        policy.setTrustStoreBytesArray(null);
    }

    /**
     * New bytes are written under the new policy's file name. Without new bytes, the previous file
     * is renamed to the new name, so the trust store follows a renamed policy. In both cases the
     * policy ends up holding only the new location.
     */
    private synchronized void modifyTrustStoreFile ( NIEssAuthenticationPolicyImpl policy, String prevTrustStoreFileLocation  ) throws IOException
    {
        byte[] trustStore = policy.getTrustStoreBytesArray ();
        String newTrustStoreFileLocation = getTrustStoreFileAbsolutePath (policy );
        checkInsideDirectory ( NISecurityDatabaseManager.TRUST_STORE_DIR, newTrustStoreFileLocation );
        if ( trustStore != null )
        {
            logger.debug_general ( "updating trust store file for policy :" + policy );
            write ( newTrustStoreFileLocation, trustStore );
        }
        else if ( prevTrustStoreFileLocation != null )
        {
            logger.debug_general ( "change trust store file to a new name for policy :" + policy );
            new File(prevTrustStoreFileLocation).renameTo ( new File(newTrustStoreFileLocation) );
        }      
        policy.setTrustStoreLocationOnHMC ( newTrustStoreFileLocation );
        policy.setTrustStoreBytesArray(null);
    }
	
    /**
     * Writes the bytes when they are non-null and does nothing for null. An IOException is passed
     * to the caller after the stream is closed.
     */
    private synchronized void write ( String fileName, byte[] arrayOfBytes ) throws IOException
    {
        FileOutputStream fos = null;
        if ( arrayOfBytes != null )
        {
            try
            {
                fos = new FileOutputStream ( new File (fileName) );
                fos.write ( arrayOfBytes );  
            }
            catch ( IOException ioe )
            {
                if ( fos != null )
                {
                    fos.close();
                }
                throw ioe;
            }
            finally
            {
                if ( fos != null )
                {
                    fos.close();	
                }
            }
        }
    }
	
    /**
     * Deletes the JAAS file and every client property file recorded on the policy, skipping null
     * entries. A failed delete is ignored because the return value of File.delete is not checked.
     */
    private synchronized void removeJaasConfigFiles ( NIEssAuthenticationPolicyImpl policy )
    {
        String jaasConfigFileLocation = policy.getJaasConfigFileLocation();
        if ( jaasConfigFileLocation != null )
        {
            new File ( jaasConfigFileLocation ).delete();
        }
        String[] essClientConfigFileLocations = policy.getEssClientConfigFileLocations();
        if ( essClientConfigFileLocations != null )
        {
            for ( int i=0; i<essClientConfigFileLocations.length; i++ )
            {
                if ( essClientConfigFileLocations[i] != null )
                {
                    new File ( essClientConfigFileLocations[i] ).delete();
                }
            }
        }
    }

    /**
     * Deletes the trust store file recorded on the policy, if it has one.
     */
    private synchronized void removeTrustStoreFile ( NIEssAuthenticationPolicyImpl policy )
    {
        String trustStoreFileLocation = policy.getTrustStoreLocationOnHMC ();
        if ( trustStoreFileLocation != null )
        {
            new File ( trustStoreFileLocation ).delete();
        }
    }

    /**
     * Counts stored accounts, without the CIM account, whose group list contains groupName. The
     * break counts each account at most once even if the group appears twice. Accounts without
     * groups are skipped, and a null groupName matches nothing.
     */
    public synchronized int getNumUserInGroup ( String groupName )
    {
        int retVal = 0;
        Iterator index = accountsList.iterator();
        for ( ; index.hasNext(); )
        {
            NIUserAccount ua = (NIUserAccount) index.next();
            String userGroups[] = ua.getUserGroups();
            for ( int j=0; userGroups != null && j<userGroups.length; j++ )
            {
                if ( userGroups[j].equals(groupName) )
                {
                    retVal++;
                    break;
                }
            }
        }
        return retVal;
    }
}
