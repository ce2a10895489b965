/*
 * Holds an editable view of an ESS authentication policy: initiate seeds the fields from a
 * NIEssAuthenticationPolicyImpl, the setters and the add/remove methods change them, and
 * getUpdatedPolicy builds a new policy object from the edited values plus the ones left untouched.
 * Setters and mapping methods do not throw on bad input; they record the problem in the inherited
 * serverException or result fields and return. Each change to a DS user group's mappings goes
 * through NIDualControlSupervisor.authorizeUserGroup, using the authorization of the calling
 * NICommandProcessor thread. On an active policy, a removal or replacement that would leave no
 * Administrator mapping is refused or flagged with a result code. authenticateAdminAccount tries
 * the edited policy against the stored one and requires the login to belong to the Administrator
 * group.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**	The NIEssAuthenticationPolicyAgent is an implementation of the Agent interface in the ESS platform
*/

public class NIEssAuthenticationPolicyAgent extends NIAuthenticationPolicyAgent
        implements NIEssAuthenticationPolicy {
	private static final long serialVersionUID = 1L;

	/**
	 * The NI logger for this class
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIEssAuthenticationPolicyAgent.class);
    
    /**
     * The policy passed to initiate. It supplies the values this agent does not edit, such as the
     * ID, cache size, active flag, trust store bytes and config locations. It is null until
     * initiate runs, so every method that dereferences it needs initiate first.
     */
    private NIEssAuthenticationPolicyImpl essPolicy = null;
    /**
     * The fields from here down are seeded from essPolicy in initiate, changed by the setters and
     * mapping methods, and read back by getUpdatedPolicy.
     */
    private List authenticationServiceURLs;  
    private String trustStoreLocation;
    private String websphereApplicationUsername;    
    private String websphereApplicationPassword;
    private URI requestedTokenType;
    /**
     * Both tables map a DS user group name to a String[]: repository group names in
     * userGroupMappings and repository user names in userNameMappings. The mapping methods cast
     * values to String[] and rely on that shape.
     */
    private Map userGroupMappings;
    private Map userNameMappings;
    private String trustStorePassword;

    /**
     * Returns null unless security actions were applied. Otherwise it builds a fresh policy that
     * takes the ID, cache size, active flag, trust store bytes, JAAS and client config locations
     * and login context names from essPolicy. The URLs, credentials, token type, both mapping
     * tables and the trust store password come from this agent's edited fields.
     */
    public NIAuthenticationPolicy getUpdatedPolicy() {
        NIEssAuthenticationPolicyImpl updatedPolicy = null;
        if (securityActionsApplied) {
            // For the trust store location argument, the stored HMC location wins when present,
            // and the edited trustStoreLocation is used only when that stored value is null. For
            // example, with no HMC location and a value set through setTrustStoreLocation, the new
            // policy gets the edited value.
            updatedPolicy = new NIEssAuthenticationPolicyImpl(essPolicy.getID(), essPolicy.getCacheSize(), 
                                                             essPolicy.isActive(), essPolicy.getTrustStoreBytesArray(), authenticationServiceURLs, 
                                                             essPolicy.getJaasConfigFileLocation(), essPolicy.getEssClientConfigFileLocations(),
                                                             essPolicy.getTrustStoreLocationOnHMC(),
                                                             essPolicy.getLoginContextNames(),
                                                             essPolicy.getTrustStoreLocationOnHMC()==null?trustStoreLocation:essPolicy.getTrustStoreLocationOnHMC(),
                                                             websphereApplicationUsername, 
                                                             websphereApplicationPassword, requestedTokenType, userGroupMappings, 
                                                             userNameMappings, trustStorePassword);
            // The login-context-to-URL mapping and the new-born flag are not constructor
            // arguments, so they are copied onto the new object after it is built.
            updatedPolicy.setLoginContextNameToURLMapping(essPolicy.getLoginContextNameToURLMapping());
            updatedPolicy.setNewBorn(essPolicy.isNewBorn());
        }
        return updatedPolicy;
    }
    
    /**
     * Must run before any other method, since it stores the policy and seeds every edited field
     * from it. The cast means a policy of any other implementation fails here with a
     * ClassCastException.
     */
    public void initiate(NIAuthenticationPolicy policy) {
        this.essPolicy = (NIEssAuthenticationPolicyImpl)policy;
        this.authenticationServiceURLs = essPolicy.getAuthenticationServiceURLs();
        // Uses the full trust store location rather than the HMC one; getUpdatedPolicy falls back
        // to this value only when the policy has no HMC location.
        this.trustStoreLocation = ((NIEssAuthenticationPolicyImpl)policy).getFullTrustStoreLocation();
        this.websphereApplicationUsername = essPolicy.getWebsphereApplictionUsername();
        this.websphereApplicationPassword = essPolicy.getWebsphereApplicationPassword();
        this.requestedTokenType = essPolicy.getRequestedTokenType();
        this.userGroupMappings = essPolicy.getUserGroupMappings();
        this.userNameMappings = essPolicy.getUserNameMappings();        
        this.trustStorePassword = essPolicy.getTrustStorePassword();
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getAuthenticationServiceURLs()
     */
    public List getAuthenticationServiceURLs() {
        return authenticationServiceURLs;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getCacheSize()
     */
    public long getCacheSize() {
        // setCacheSize keeps no edited value, so the size is read from the stored policy.
        return essPolicy.getCacheSize();
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getRequestedTokenType()
     */
    public URI getRequestedTokenType() {
        return requestedTokenType;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getTrustStoreLocation()
     */
    public String getTrustStoreLocation() {
        // Returns the edited value, which can differ from the location getUpdatedPolicy ends up
        // using when the policy has an HMC location.
        return trustStoreLocation;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getUserGroupMappings()
     */
    public Map getUserGroupMappings() {
        return userGroupMappings;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getUserNameMappings()
     */
    public Map getUserNameMappings() {
        return userNameMappings;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#getWebsphereApplictionUsername()
     */
    public String getWebsphereApplictionUsername() {
        return websphereApplicationUsername;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#addUserGroupMapping(java.lang.String, java.lang.String)
     */
    public void addUserGroupMapping(String dsUserGroup, String userGroupInRepository) 
    {
        // Adds one repository group to the DS group's list. On failure nothing is thrown and the
        // table is left unchanged: a null argument sets serverException, a refused authorization
        // stores that exception, and an unknown DS group sets result.
        if((dsUserGroup == null) || 
           (userGroupInRepository == null))
            serverException = new NIParameterInvalidServerException(2,null,
            "the dsUserGroup/userGroupInRepository cannot be null");    
        else
        {
            try
            {
                // Casting the current thread to NICommandProcessor requires the call to run on a
                // command processor thread. Authorization is checked before the DS group is
                // verified, and a rejection ends the method.
                NIDualControlSupervisor.authorizeUserGroup(((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }
            catch(NIUnauthorizedServerException e)
            {
                serverException = e;
                return;
            }
            String[] userGroups = new String[]{dsUserGroup};
            // verifyUserGroups gets a one-element array; a null or empty return is treated as the
            // DS group not existing.
            userGroups = this.verifyUserGroups(userGroups);
            if((userGroups != null) && (userGroups.length > 0))
            {
                // Update the user group mapping table.
                String[] stringA = (String[])(userGroupMappings.get(dsUserGroup));
                // With no entry yet, a single-element list is started; for example, adding "G1" to
                // an unmapped group yields ["G1"].
                if(stringA == null)
                {
                    stringA = new String[]{userGroupInRepository};
                }
                else
                {
                    // It will create vector for finding.
                    Vector _stringV = new Vector();
                    // The array is copied into a Vector so contains can be used. The stored array
                    // is never edited in place; a new array replaces it.
                    for(int i=0; i<stringA.length; i++)
                    {
                        _stringV.add(stringA[i]);
                    }
                    
                    // Duplicates are skipped by equals comparison. With ["G1"], adding "G2" gives
                    // ["G1","G2"], while adding "G1" again keeps the original array.
                    if(!_stringV.contains(userGroupInRepository))
                    {
                        _stringV.add(userGroupInRepository);
                        stringA = new String[_stringV.size()];
                        _stringV.toArray(stringA);
                    }
                }            
                // The put also runs when nothing was added, which simply stores the same array
                // again.
                userGroupMappings.put(dsUserGroup,stringA);
            }
            else
                result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
        }
        
    }
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#addUserNameMapping(java.lang.String, java.lang.String)
     */
    public void addUserNameMapping(String dsUserGroup, String userNameInRepository)
    {
        // Mirrors addUserGroupMapping for the user name table: the same null, authorization and DS
        // group checks, the same result on an unknown group, and the same duplicate-free append
        // under the DS group key.
        if((dsUserGroup == null) || 
           (userNameInRepository == null))
            serverException = new NIParameterInvalidServerException(2,null,
            "the dsUserGroup/userNameInRepository cannot be null");    
        else
        {        
            try
            {
                NIDualControlSupervisor.authorizeUserGroup(((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }
            catch(NIUnauthorizedServerException e)
            {
                serverException = e;
                return;
            }
            // Only the DS group key is verified; userNameInRepository is stored as given, without
            // any lookup.
            String[] userNames = new String[]{dsUserGroup};
            userNames = this.verifyUserGroups(userNames);
            if((userNames != null) && (userNames.length > 0))
            {
                // Update the user name mapping table.
                String[] stringA = (String[])(userNameMappings.get(dsUserGroup));
                if(stringA == null)
                {
                    stringA = new String[]{userNameInRepository};
                }
                else
                {
                    // It will create vector for finding.
                    Vector _stringV = new Vector();
                    for(int i=0; i<stringA.length; i++)
                    {
                        _stringV.add(stringA[i]);
                    }
                    
                    // For example, ["u1"] plus "u2" becomes ["u1","u2"], and ["u1"] plus "u1"
                    // stays ["u1"].
                    if(!_stringV.contains(userNameInRepository))
                    {
                        _stringV.add(userNameInRepository);
                        stringA = new String[_stringV.size()];
                        _stringV.toArray(stringA);
                    }
                }            
                userNameMappings.put(dsUserGroup,stringA);
            }
            else
                result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#removeUserGroupMapping(java.lang.String, java.lang.String)
     */
    public void removeUserGroupMapping(String dsUserGroup, String userGroupInRepository)
    {
        // Removes one repository group from the DS group's list and drops the key when the list
        // empties. Checks run in this order: null arguments, the last-Administrator guard,
        // authorization, DS group verification, then lookup. The first failure sets
        // serverException or result, and nothing is removed.
        if((dsUserGroup == null) || 
           (userGroupInRepository == null))
            serverException = new NIParameterInvalidServerException(2,null,
            "the dsUserGroup/userGroupInRepository cannot be null");
        // The mapping can not be removed if the policy is active and there is only one Administrator mapping.
        else if(("Administrator".equals(dsUserGroup)) && (essPolicy.isActive()) && (getNumberOfAdminMappings() == 1))
            result = NISecurityResult.CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_LOCAL;// It is the last administrator in dsUserGroup"
        else
        {
            try
            {
                NIDualControlSupervisor.authorizeUserGroup(((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }
            catch(NIUnauthorizedServerException e)
            {
                serverException = e;
                return;
            }
            String[] userGroups = new String[]{dsUserGroup};
            userGroups = this.verifyUserGroups(userGroups);
            if((userGroups != null) && (userGroups.length > 0))
            {
               // Update the user group mapping table.
                String[] stringA = (String[])(userGroupMappings.get(dsUserGroup));
                // A DS group with no entry and a repository group missing from its list both set
                // the same result code.
                if(stringA == null)
                {
                    // error: there is no such repository user group
                    result = -1099689703;// "error: there is no such repository user group"
                }
                else
                {
                    // It will create vector for finding.
                    Vector _stringV = new Vector();
                    for(int i=0; i<stringA.length; i++)
                    {
                        _stringV.add(stringA[i]);
                    }
                    
                    // indexOf uses equals, so only an exact string match is found, and remove
                    // drops just that first occurrence.
                    int position = _stringV.indexOf(userGroupInRepository);
                    if(position < 0)
                    {
                        // error: there is no such user group;
                        result = -1099689703;// "error: there is no such repository user group"
                    }
                    else
                    {
                        _stringV.remove(position);
                        // An emptied list removes the key rather than storing an empty array, so
                        // later lookups see null. For example, ["G1"] minus "G1" deletes the
                        // entry, while ["G1","G2"] minus "G1" stores ["G2"].
                        if(_stringV.size() == 0) {
                            userGroupMappings.remove(dsUserGroup);
                        } else {
                            stringA = new String[_stringV.size()];
                            _stringV.toArray(stringA);
	                        userGroupMappings.put(dsUserGroup,stringA);
                        }
                    }
                }
            }
            else
                result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
        }
    }

    // counts the total number of Administrator mappings
    private int getNumberOfAdminMappings()
    {
        // Sums the lengths of the Administrator arrays in both tables, counting a missing entry as
        // zero; for example, two repository groups plus one user name give 3. Both tables must be
        // non-null, because get is called on each.
        int counter = 0;
        String[] userGroupMappingA =  (String[])(userGroupMappings.get("Administrator"));
        String[] userNameMappingA =  (String[])(userNameMappings.get("Administrator"));
        
        if(userGroupMappingA!=null)
            counter += userGroupMappingA.length;
        
        if(userNameMappingA!=null)
            counter += userNameMappingA.length;
        
        return counter;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#removeUserNameMapping(java.lang.String, java.lang.String)
     */
    public void removeUserNameMapping(String dsUserGroup, String userNameInRepository)
    {
        // Uses the same order of checks and the same outcomes as removeUserGroupMapping, applied
        // to the user name table. The Administrator guard counts both tables, so it can refuse a
        // name removal when the only Administrator mapping is a group mapping.
        if((dsUserGroup == null) || 
           (userNameInRepository == null) )
            serverException = new NIParameterInvalidServerException(2,null,
            "the dsUserGroup/userNameInRepository cannot be null");
        // The mapping can not be removed if the policy is active and there is only one Administrator mapping.
        else if(("Administrator".equals(dsUserGroup)) && (essPolicy.isActive()) && (getNumberOfAdminMappings() == 1))
            result = NISecurityResult.CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_LOCAL;// "It is the last administrator in dsUserGroup"
        else
        {
            try
            {
                NIDualControlSupervisor.authorizeUserGroup(((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }
            catch(NIUnauthorizedServerException e)
            {
                serverException = e;
                return;
            }
            String[] userNames = new String[]{dsUserGroup};
            userNames = this.verifyUserGroups(userNames);
            if((userNames != null) && (userNames.length > 0))
            {
                // Update the user name mapping table.
                String[] stringA = (String[])(userNameMappings.get(dsUserGroup));
                // A missing key and a missing name share one result code, which differs from the
                // one the group table uses.
                if(stringA == null)
                {
                    // error: there is no such repository user name
                    result = -1099689704;// "error: there is no such repository user name"
                }
                else
                {
                    // It will create vector for finding.
                    Vector _stringV = new Vector();
                    for(int i=0; i<stringA.length; i++)
                    {
                        _stringV.add(stringA[i]);
                    }
                    
                    int position = _stringV.indexOf(userNameInRepository);
                    if(position < 0)
                    {
                        // error: there is no such user name;
                        result = -1099689704;// "error: there is no such repository user name"
                    }
                    else
                    {
                        _stringV.remove(position);
                        // As with groups, the key is dropped once its last user name is removed.
                        if(_stringV.size() == 0) {
                            userNameMappings.remove(dsUserGroup);
                        } else {
                            stringA = new String[_stringV.size()];
                            _stringV.toArray(stringA);
                            userNameMappings.put(dsUserGroup,stringA);
                        }
                    }
                }
            }
            else
                result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setAuthenticationServiceURL(java.util.List)
     */
    public void setAuthenticationServiceURL(List anAuthenticationServiceURLs)
    {
        // A null list counts as size zero, so null and empty take the same error path. Otherwise
        // each element is checked in order and the first failure ends the loop: a null or non-URL
        // element sets serverException, and a URL whose string form is longer than 256 characters
        // sets result. For example, a 257-character URL is rejected and a 256-character one
        // passes.
        int size = (anAuthenticationServiceURLs == null? 0 : anAuthenticationServiceURLs.size());
        if(size == 0)
        {
            serverException = new NIParameterInvalidServerException(
                                      2,
                                      anAuthenticationServiceURLs,"the url List cannot be empty or null");
        }
        else
        for(int i = 0; i < size; i++)
        {
            if(anAuthenticationServiceURLs.get(i) == null)
            {
                serverException = new NIParameterInvalidServerException(
                                      2,
                                      anAuthenticationServiceURLs,"the url List element cannot be null");
                break;
            }
            if(!(anAuthenticationServiceURLs.get(i) instanceof URL))
            {
                serverException = new NIParameterInvalidServerException(
                                      2,
                                      anAuthenticationServiceURLs,"the url List element must be of type URL");
                break;
            }
            if(((URL)anAuthenticationServiceURLs.get(i)).toString().length() > 256)
            {
            	result = -1099689698;
            	break;
            }
        }

        this.authenticationServiceURLs = anAuthenticationServiceURLs;
        
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setWebsphereApplicationPassword(java.lang.String)
     */
    public void setWebsphereApplicationPassword(String aWebsphereApplicationPassword)
    {
        // A null password is reported through serverException rather than thrown.
        if(aWebsphereApplicationPassword == null) {
            serverException = new NIParameterInvalidServerException(
                                      2,
                                      null,"the websphere application password cannot be null");
        }
        this.websphereApplicationPassword = aWebsphereApplicationPassword;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setWebsphereApplicationUsername(java.lang.String)
     */
    public void setWebsphereApplicationUsername(String aWebsphereApplicationUsername)
    {
        if(aWebsphereApplicationUsername == null) {
            serverException = new NIParameterInvalidServerException(
                                      2,
                                      null,"the websphere application username cannot be null");
        }
        this.websphereApplicationUsername = aWebsphereApplicationUsername;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setCacheSize(long)
     */
    public void setCacheSize(long aCacheSize)
    {
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setRequestedTokenType(java.net.URI)
     */
    public void setRequestedTokenType(URI aRequestedTokenType)
    {
        if(aRequestedTokenType == null)
            serverException = new NIParameterInvalidServerException(
                                  2,
                                  null,"the token type cannot be null");
        this.requestedTokenType = aRequestedTokenType;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setTrustStoreLocation(java.lang.String)
     */
    public void setTrustStoreLocation(String aTrustStoreLocation)
    {
        // Sets result when the new location is null or the stored policy has no trust store bytes.
        // A non-null location is therefore still flagged until the policy holds certificates.
        if((aTrustStoreLocation == null) || (essPolicy.getTrustStoreBytesArray()==null))
            result = -1099689700;// "error: the certificates/location does not exist"

        this.trustStoreLocation = aTrustStoreLocation;
    }

    /*
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setTrustStorePassword(java.lang.String)
     */
    public void setTrustStorePassword(String password) {
        if(password == null) {
            serverException = new NIParameterInvalidServerException(
                    2,
                    null, "the trust store password cannot be null");
        }
        this.trustStorePassword = password;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setUserGroupMappings(java.util.Map)
     */
    public void setUserGroupMappings(Map aUserGroupMappings)
    {
        // Replaces the whole group table. The first pass checks each new key in the map's
        // iteration order. A null key, an unknown DS group, a non-String[] value or a null element
        // records an error and stops the pass; otherwise only keys whose repository list changed
        // need authorization.
        if(aUserGroupMappings != null)
        {
            // The authorization is read once from the command processor thread and reused for
            // every group checked in both passes.
            NIAuthorizationInfo authorization = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
            Iterator iter = aUserGroupMappings.keySet().iterator();
            while(iter.hasNext())
            {
                String dsGroup = (String)iter.next();
                if(dsGroup == null) {
                    serverException = new NIParameterInvalidServerException(
                                              2,
                                              aUserGroupMappings,"the dsUserGroup given cannot be null");
                    break;
                }
                else {
                    String[] dsUserGroups = new String[] {dsGroup};
                    dsUserGroups = verifyUserGroups(dsUserGroups);
                    if ((dsUserGroups == null) || (dsUserGroups.length <= 0))
                    {
                        result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
                        break;
                    }
                }
                // The value type is checked before its elements are read, so a wrong type never
                // reaches the String[] cast below.
                if(!(aUserGroupMappings.get(dsGroup) instanceof String[]))
                {
                    serverException = new NIParameterInvalidServerException(
                                              2,
                                              aUserGroupMappings,"the user group mapping value must be of type String[]");
                    break;
                }
                String[] repositoryNames = (String[])aUserGroupMappings.get(dsGroup);
                boolean nullFound = false;
                // A null element anywhere in a value array rejects the call, and the flag carries
                // the break out to the key loop as well.
                for(int i = 0; i < repositoryNames.length; i++) {
                    if(repositoryNames[i] == null) {
                        nullFound = true;
                        serverException = new NIParameterInvalidServerException(
                                              2,
                                              aUserGroupMappings,"the user group mapping must not contain null for user groups.");
                        break;
                    }
                }
                if(nullFound)
                    break;
                // A key counts as changed when it is new, its list length differs, or some new
                // name is absent from the old list. For example, old ["A","B"] against new
                // ["B","A"] is unchanged and skips authorization, while new ["A"] differs in
                // length and needs it.
                boolean modifiable = false;
                if((userGroupMappings != null) && (userGroupMappings.containsKey(dsGroup)))
                {
                    List existingRepositoryNames = Arrays.asList((String[])userGroupMappings.get(dsGroup));
                    if(existingRepositoryNames.size() == repositoryNames.length)
                    {
                        for(int i = 0; i < repositoryNames.length;i++)
                        {
                            if(!(existingRepositoryNames.contains(repositoryNames[i])))
                            {
                                modifiable = true;
                                break;
                            }
                        }
                    }
                    else
                        modifiable = true;
                }
                else
                    modifiable = true;
                // An unchanged key makes no authorization call; a rejection logs the DS group and
                // stops the pass.
                if(modifiable)
                try {
                    NIDualControlSupervisor.authorizeUserGroup(authorization, dsGroup);
                } catch (NIUnauthorizedServerException e) {
                    serverException = e;
                    logger.error("Authorization exception trying to map group: ["+dsGroup+"]");
                    break;
                }
            }
            // In the second pass, every old key missing from the new map is a removal and needs
            // authorization for that DS group, so an empty new map requires authorization for
            // every existing group. This pass dereferences the current table, which must be
            // non-null.
            iter = userGroupMappings.keySet().iterator();
            while(iter.hasNext())
            {
                String dsGroup = (String)iter.next();
                if(aUserGroupMappings.containsKey(dsGroup))
                {
                    continue;
                }
                else
                try {
                    NIDualControlSupervisor.authorizeUserGroup(authorization, dsGroup);
                } catch (NIUnauthorizedServerException e) {
                    serverException = e;
                    logger.error("Authorization exception trying to remove mappings for group: ["+dsGroup+"]");
                    break;
                }
            }

            // The table is swapped before the Administrator count because getNumberOfAdminMappings
            // reads the instance fields. The check runs only when no earlier result code is set
            // and the policy is active. For example, a new table with no Administrator key and no
            // Administrator user names gives a count of 0 and sets the result.
            this.userGroupMappings = aUserGroupMappings;
            // check whether the total number of Administrator mappings is > 0
            if((result == 0) && (essPolicy.isActive()) && (getNumberOfAdminMappings() < 1))
                result = NISecurityResult.CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_LOCAL;// "It is the last administrator in dsUserGroup"

        }
        else
        {
            // A null map is rejected, and the current table is left in place.
            serverException = new NIParameterInvalidServerException(
                                   2,
                                   null,"the user group mappings cannot be null");
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy#setUserNameMappings(java.util.Map)
     */
    public void setUserNameMappings(Map aUserNameMappings)
    {                
        // Applies the same two-pass validation and authorization as setUserGroupMappings to the
        // user name table. Keys are still verified as DS user groups, and the user names
        // themselves are not looked up.
        if(aUserNameMappings!= null)
        {
            
            NIAuthorizationInfo authorization = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
            Iterator iter = aUserNameMappings.keySet().iterator();
            while(iter.hasNext())
            {
                String dsUser = (String)iter.next();
                if(dsUser == null) {
                    serverException = new NIParameterInvalidServerException(
                                              2,
                                              aUserNameMappings,"the dsUserGroup given cannot be null");
                    break;
                }
                else {
                    String[] dsUserGroups = new String[] {dsUser};
                    dsUserGroups = verifyUserGroups(dsUserGroups);
                    if ((dsUserGroups == null) || (dsUserGroups.length <= 0))
                    {
                        result = NISecurityResult.GROUP_NOT_FOUND_LOCAL;
                        break;
                    }
                }
                if(!(aUserNameMappings.get(dsUser) instanceof String[]))
                {
                    serverException = new NIParameterInvalidServerException(
                                              2,
                                              aUserNameMappings,"the user name mapping value must be of type String[]");
                    break;
                }

                String[] userNames = (String[])aUserNameMappings.get(dsUser);
                boolean nullFound = false;
                for(int i = 0; i < userNames.length; i++) {
                    if(userNames[i] == null) {
                        nullFound = true;
                        serverException = new NIParameterInvalidServerException(
                                              2,
                                              aUserNameMappings,"the user name mapping must not contain null for user names.");
                        break;
                    }
                }
                if(nullFound)
                    break;
                
                // Change detection matches the group case: old ["u1"] against new ["u1"] needs no
                // authorization, while new ["u1","u2"] does.
                boolean modifiable = false;
                if((userNameMappings != null) && (userNameMappings.containsKey(dsUser)))
                {
                    List existingUserNames = Arrays.asList((String[])userNameMappings.get(dsUser));
                    if(existingUserNames.size() == userNames.length)
                    {
                        for(int i = 0; i < userNames.length;i++)
                        {
                            if(!(existingUserNames.contains(userNames[i])))
                            {
                                modifiable = true;
                                break;
                            }
                        }
                    }
                    else
                    modifiable = true;
                }
                else
                modifiable = true;
               
                if(modifiable)
                try {
                    NIDualControlSupervisor.authorizeUserGroup(authorization, dsUser);
                } catch (NIUnauthorizedServerException e) {
                    serverException = e;
                    logger.error("Authorization exception trying to modify mappings for group: ["+dsUser+"]");
                    break;
                }
            }
            // Old keys absent from the new map are removals, and each one requires authorization
            // for that group.
            iter = userNameMappings.keySet().iterator();
            while(iter.hasNext())
            {
                String group = (String)iter.next();
                if(aUserNameMappings.containsKey(group))
                {
                    continue;
                }
                else
                try {
                    NIDualControlSupervisor.authorizeUserGroup(authorization, group);
                } catch (NIUnauthorizedServerException e) {
                    serverException = e;
                    logger.error("Authorization exception trying to remove mappings for group: ["+group+"]");
                    break;
                }
            }
            // The table is swapped before the Administrator count for the same reason as in
            // setUserGroupMappings. The count spans both tables, so Administrator group mappings
            // alone keep it above zero.
            this.userNameMappings = aUserNameMappings;
            
            // check whether the total number of Administrator mappings is > 0
            if((result == 0) && (essPolicy.isActive()) && (getNumberOfAdminMappings() < 1))
                result = NISecurityResult.CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_LOCAL;// "It is the last administrator in dsUserGroup"

        }
        else
        {
            serverException = new NIParameterInvalidServerException(
                                  2,
                                  null,"the user name mappings cannot be null");
        }
    }
    
    /**
     * Gets the NIResourceID for this resource
     * @return Returns the NI resource ID for this resource
     */
    public NIResourceID getID()
    {
        // The ID and active flag are not edited here; they come from the policy given to initiate.
        return essPolicy.getID();
    }

    /**
     * Determines whether or not the policy is enabled
     * @return true is the policy is active; false otherwise
     */
    public boolean isActive()
    {
        return essPolicy.isActive();
    }
    
    /**
     * Sets the NIResourceID for this resource
     * @param aID
     * The NIResourceID that will be set for this resource
     */ 
    public void setID(NIResourceID aID){}

	/**
	 * Does nothing unless security actions were applied. Otherwise it tests the given credentials
	 * against the edited policy and throws the first authentication exception the test reports. It
	 * then requires the authenticated user to belong to the Administrator group, throwing
	 * NIUnauthorizedServerException when that group is absent.
	 */
	public void authenticateAdminAccount(NIAuthenticationInfo authenticationInfo)
	throws NIAuthenticationFailureException, NIUnauthorizedServerException {
		// see if data has changed
		if(securityActionsApplied)
		{
			// The authenticator comes from the edited policy, so both the test and the group
			// lookup below use its settings.
			NIAuthenticationPolicyImpl updatedPolicy = (NIAuthenticationPolicyImpl)getUpdatedPolicy();
			NIClientAuthenticator authenticator = updatedPolicy.getAuthenticator();
		    NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
			// The stored policy is fetched by the same ID before the edited one is written, so it
			// can be put back after the test.
			NIEssAuthenticationPolicyImpl oldPolicy = (NIEssAuthenticationPolicyImpl)helper.getPolicy((NIAuthenticationPolicyID)essPolicy.getID());

			// Runs on the stored copy before that copy is overwritten in the database.
			oldPolicy.serializeTrustStoreFileOnHMC();

			// if data has changed, put it in the database
		    helper.modifyPolicy((NIAuthenticationPolicyID)essPolicy.getID(),updatedPolicy);

		    // test new values
			NIPolicyTestResult[] results = authenticator.test(updatedPolicy,authenticationInfo);

			// restore original values and throw exceptions as necessary
		    helper.modifyPolicy((NIAuthenticationPolicyID)essPolicy.getID(),oldPolicy);
			// The stored policy is written back before any result is inspected, so an exception
			// found in a result is thrown only after the original is restored. The first result
			// carrying an exception wins, and later ones are ignored.
			for(int i = 0; i < results.length; i++)
			{
				if((results[i] != null) && (results[i].getAuthenticationException() != null))
				{
					throw results[i].getAuthenticationException();
				}
			}
			boolean adminContained = false;
			// Authorization info is looked up with the same credentials, and the loop stops at the
			// first group named Administrator. If no group matches, NIUnauthorizedServerException
			// is thrown; a null group array skips this check.
			NIUserGroup[] groups = authenticator.getAuthorizationInfo(authenticationInfo).getUserGroups();
			if(groups != null)
			{
				for(int i = 0; (i < groups.length) && !(adminContained); i++)
				{
					if((groups[i] != null) && ("Administrator".equals(groups[i].getName())))
						adminContained = true;
				}
				if(!(adminContained))
					throw new NIUnauthorizedServerException(2,4);
			}
		}
	}

	/**
	 * Ignores its argument and returns the security actions of the policy given to initiate.
	 */
	protected Vector getUserSecurityActions(NIAuthenticationPolicy policy) {
		return essPolicy.getSecurityActions();
	}
}
