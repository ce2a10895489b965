/*
 * Holds one authentication policy's settings: service URL list, trust store path and file bytes,
 * credentials, requested token type, cache size, and user and group mapping tables, with an id
 * used for ordering. Setters for credentials, URLs, trust store path and token type both change
 * the field and append an NIUserSecurityAction (method name, arguments, argument type names) to a
 * Vector. Callers read that Vector with getSecurityActions and empty it with
 * clearUserSecurityActions. The mapping add, remove and set calls only append such actions and
 * leave the local maps unchanged. Trust store bytes come from reading a client or HMC path, and
 * mapUserGroups turns a user name and remote groups into local keys from the two mapping tables.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation class for ESS Authentication policies
 * 
 */
public class NIEssAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl implements NIEssAuthenticationPolicy, Comparable
{

    private static final long serialVersionUID = 1L;
    
    /*
     * The id of the corresponding API object
     */
    private NIResourceID                authenticationPolicyID;
    /**
     * The name-only constructors replace a null list with an empty ArrayList, while the full
     * constructor stores whatever it is given, null included.
     */
    private List                        authenticationServiceURLs;
    private String                      trustStoreLocation;
    private String                      trustStoreLocationOnHMC;
    private String                      jaasConfigFileLocation;
    private String[]                    essClientConfigFileLocations;
    private String[]                    loginContextNames;
    private String                      websphereApplicationUsername;
    private String                      websphereApplicationPassword;
    private URI                         requestedTokenType;
    private long                        cacheSize;
    /**
     * Both mapping tables are read as String keys with String[] values by mapUserGroups and
     * mappingsToString, so entries of other types raise ClassCastException there.
     */
    private Map                         userGroupMappings;
    private Map                         userNameMappings;
    private boolean                     active;
    private String                      trustStorePassword;
    /**
     * Pending NIUserSecurityAction entries in call order; only clearUserSecurityActions empties
     * it.
     */
    private Vector                      securityActions;
    /**
     * Raw trust store file contents; null when no file has been read or the last read failed.
     */
    private byte[]                      trustStoreBytesArray;
    private Map                         loginContextNameToURLMapping;
    private boolean                     newBorn                    = false;

    

    /**
     * Constructor
     * 
     * @param name
     */
    public NIEssAuthenticationPolicyImpl(String name)
    {

        // Delegates with every optional argument null, so the policy gets an empty URL list, cache
        // size 100 and the constant token type.
        this(name, null, null, null, null, null);

    }

    public NIEssAuthenticationPolicyImpl(String name, List authenticationService, String trustStoreLocation, String trustStorePassword, String username,
            String password)
    {

        this.authenticationPolicyID = new NIAuthenticationPolicyID(name);
        this.authenticationServiceURLs = authenticationService; 
        this.trustStoreLocation = trustStoreLocation;
        this.trustStorePassword = trustStorePassword;
        this.websphereApplicationUsername = username; 
        this.websphereApplicationPassword = password; 
        this.cacheSize = 100;
        this.userGroupMappings = new HashMap();
        this.userNameMappings = new HashMap();
        // Overwrites the assignment above so a null list becomes an empty ArrayList.
        this.authenticationServiceURLs = (authenticationService != null) ? authenticationService : new ArrayList();
        this.securityActions = new Vector();
        this.loginContextNameToURLMapping = new HashMap();
        try
        {
            // The URI text is a constant, so the catch below only guards the checked exception and
            // would leave the token type null.
            this.requestedTokenType = new URI("http://www.ibm.com/websphere/appserver/tokentype#LTPAv2");
        }
        catch (URISyntaxException e)
        {
            this.requestedTokenType = null; // not expected, the URI is a constant
        }

    }
    
    /**
     * Stores every argument by reference without copying. The action list and
     * loginContextNameToURLMapping always start empty, so a policy built here has no pending
     * actions.
     */
    public NIEssAuthenticationPolicyImpl(NIResourceID id, long cacheSize, boolean active, byte[] trustStoreBytesArray, List authenticationServiceURLs,
            String jaasConfigLocation, String[] essClientConfigLocations, String trustStoreLocationOnHMC, String[] loginContextNames, String trustStoreLocation,
            String userName, String password, URI requestedTokenType, Map userGroupMappings, Map userNameMappings, String trustStorePassword)
    {
        this.authenticationPolicyID = id;
        this.authenticationServiceURLs = authenticationServiceURLs; 
        this.trustStoreLocation = trustStoreLocation;
        this.websphereApplicationUsername = userName; 
        this.websphereApplicationPassword = password; 
        this.requestedTokenType = requestedTokenType;
        this.cacheSize = cacheSize;
        this.userGroupMappings = userGroupMappings;
        this.userNameMappings = userNameMappings;
        this.active = active;
        this.trustStorePassword = trustStorePassword;
        this.trustStoreBytesArray = trustStoreBytesArray;
        this.securityActions = new Vector();
        this.jaasConfigFileLocation = jaasConfigLocation;
        this.essClientConfigFileLocations = essClientConfigLocations;
        this.trustStoreLocationOnHMC = trustStoreLocationOnHMC;
        this.loginContextNames = loginContextNames;
        this.loginContextNameToURLMapping = new HashMap();
        
    }

    public String getWebsphereApplicationPassword()
    {

        return websphereApplicationPassword;
    }

    public void setWebsphereApplicationPassword(String websphereApplicationPassword)
    {

        this.websphereApplicationPassword = websphereApplicationPassword;
        // The action keeps the new password value itself and the type name, so the action list
        // carries the secret until it is cleared.
        this.securityActions.add(new NIUserSecurityAction("setWebsphereApplicationPassword", new Object[] { websphereApplicationPassword },
                new String[] { String.class.getName() }));
    }

    public String getTrustStorePassword()
    {

        return trustStorePassword;
    }

    public List getAuthenticationServiceURLs()
    {

        return authenticationServiceURLs;
    }

    public String getTrustStoreLocation()
    {
        // Returns only the file name part of the stored path, or null when no path is set.
        String fileName = null;
        if(this.trustStoreLocation != null)
        {
            int index = this.trustStoreLocation.lastIndexOf('/');
            // The backslash is tried only when there is no forward slash, so "a\b/c" yields "c"
            // and "C:\keys\ts.jks" yields "ts.jks".
            if(index == -1)
                index = this.trustStoreLocation.lastIndexOf('\\');
            
            fileName = this.trustStoreLocation;
            // A trailing separator makes index + 1 equal the length, so "dir/" is returned whole
            // rather than as an empty name.
            if((index != -1) && ((index + 1) < this.trustStoreLocation.length()))
                fileName = this.trustStoreLocation.substring(index + 1);
        }
        return fileName;
    }

    /**
     * Unlike getTrustStoreLocation, this returns the path exactly as stored.
     */
    public String getFullTrustStoreLocation()
    {
        return this.trustStoreLocation;
    }

    public String getWebsphereApplictionUsername()
    {

        return websphereApplicationUsername;
    }

    public URI getRequestedTokenType()
    {

        return requestedTokenType;
    }

    public long getCacheSize()
    {

        return cacheSize;
    }

    public void setAuthenticationServiceURL(List url)
    {

        this.authenticationServiceURLs = url;
        this.securityActions.add(new NIUserSecurityAction("setAuthenticationServiceURL", new Object[] { url }, new String[] { List.class.getName() }));
    }

    public void setTrustStoreLocation(String location)
    {

        this.trustStoreLocation = location;
        // The action is recorded before the file read below, so it stays in the list even if the
        // read fails and the location is then cleared.
        this.securityActions.add(new NIUserSecurityAction("setTrustStoreLocation", new Object[] { location }, new String[] { String.class.getName() }));
        
        // we serialize the file into a byte array here, if we cannot read the file, we then set the location to null
        serializeTrustStoreFileOnClient();
    }

    public void serializeTrustStoreFileOnClient()
    {
        // A null path or unreadable file gives null bytes, and the location is cleared so the path
        // and bytes stay consistent.
        this.trustStoreBytesArray = serializeTrustStoreFile(this.trustStoreLocation);
        if(this.trustStoreBytesArray == null)
            this.trustStoreLocation = null;
    }

    /**
     * Reads the whole file into an array sized from File.length. Any I/O error, including a
     * missing file, yields null rather than an exception.
     */
    private byte[] serializeTrustStoreFile(String trustStoreLocation)
    {
        byte[] result = null;
        try
        {
            if(trustStoreLocation != null)
            {
                File tsFile = new File(trustStoreLocation);
                // File.length reports 0 for a missing file, but the open below then throws
                // FileNotFoundException, so the result is null.
                long length = tsFile.length();
                FileInputStream fis = new FileInputStream(new File(trustStoreLocation));
                result = new byte[(int)length];
                // A single read call fills the buffer sized from File.length.
                fis.read(result);
                fis.close();
            }
        }
        catch(FileNotFoundException e)
        {
            result = null;
        }
        catch(IOException e)
        {
            result = null;
        }
        
        return result;
    }

    public void serializeTrustStoreFileOnHMC()
    {
        // Reads the HMC-side path. On failure the clearing below is applied to trustStoreLocation.
        this.trustStoreBytesArray = serializeTrustStoreFile(this.trustStoreLocationOnHMC);
        if(this.trustStoreBytesArray == null)
            this.trustStoreLocation = null;
    }

    public byte[] getTrustStoreBytesArray()
    {
        // Returns the stored array itself, so changes by the caller alter this policy's bytes.
        return this.trustStoreBytesArray;
    }

    public void setTrustStoreBytesArray(byte[] trustStoreBytesArray)
    {
        // Sets the bytes directly without a read and without recording an action.
        this.trustStoreBytesArray = trustStoreBytesArray;
    }
    
    public void setTrustStorePassword(String password)
    {

        this.trustStorePassword = password;
        this.securityActions.add(new NIUserSecurityAction("setTrustStorePassword", new Object[] { password }, new String[] { String.class.getName() }));
    }

    public void setWebsphereApplicationUsername(String username)
    {

        this.websphereApplicationUsername = username;
        this.securityActions.add(new NIUserSecurityAction("setWebsphereApplicationUsername", new Object[] { username }, new String[] { String.class.getName() }));
    }


    public void setRequestedTokenType(URI tokenType)
    {

        this.requestedTokenType = tokenType;
        this.securityActions.add(new NIUserSecurityAction("setRequestedTokenType", new Object[] { tokenType }, new String[] { URI.class.getName() }));
    }

    /**
     * Cache size, id, active flag and the HMC, JAAS, client config and login context setters
     * record no action.
     */
    public void setCacheSize(long size)
    {

        this.cacheSize = size;

    }

    public NIResourceID getID()
    {

        return authenticationPolicyID;

    }

    public void setID(NIResourceID id)
    {

        this.authenticationPolicyID = id;

    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Returns -1 for null or any object that is not an NIAuthenticationPolicy. Otherwise the order
     * is the id's own compareTo against the other policy's id.
     */
    public int compareTo(Object o)
    {
        int result = -1;

        if (o != null && o instanceof NIAuthenticationPolicy)
        {
            result = authenticationPolicyID.compareTo(((NIAuthenticationPolicy) o).getID());
        }

        return result;
    }
    
    /**
     * The URL list and both maps are copied into new containers, but their elements, including
     * each String[] mapping value, are shared. Trust store bytes and all arrays are passed by
     * reference. The clone's action list starts empty from the full constructor.
     */
    public Object clone()
    {
        List authenticationServiceURLsClone = null;
        Map userGroupMappingsClone = null;
        Map userNameMappingsClone = null;
        Object key;
        
        if(this.authenticationServiceURLs != null)
        {
            authenticationServiceURLsClone = new ArrayList();
            Iterator iter = this.authenticationServiceURLs.iterator();
            while(iter.hasNext())
            {
                authenticationServiceURLsClone.add(iter.next());
            }
        }
        
        if(this.userGroupMappings != null)
        {
            userGroupMappingsClone = new HashMap();
            Iterator iter = null;
            iter = (this.userGroupMappings.keySet()).iterator();
            while(iter.hasNext())
            {
                key = iter.next();
                userGroupMappingsClone.put(key, this.userGroupMappings.get(key));
            }
        }

        if(this.userNameMappings != null)
        {
            userNameMappingsClone = new HashMap();
            Iterator iter = null;
            iter = (this.userNameMappings.keySet()).iterator();
            while(iter.hasNext())
            {
                key = iter.next();
                userNameMappingsClone.put(key, this.userNameMappings.get(key));
            }
        }
        
        NIEssAuthenticationPolicyImpl clone = new NIEssAuthenticationPolicyImpl(this.authenticationPolicyID, this.cacheSize, this.active, this.trustStoreBytesArray, authenticationServiceURLsClone, this.jaasConfigFileLocation, this.essClientConfigFileLocations, this.trustStoreLocationOnHMC, this.loginContextNames, this.trustStoreLocation, this.websphereApplicationUsername, this.websphereApplicationPassword, this.requestedTokenType, userGroupMappingsClone, userNameMappingsClone, this.trustStorePassword);
        // The login context map is shared, not copied, so changes through either object show in
        // both.
        clone.setLoginContextNameToURLMapping(this.loginContextNameToURLMapping);
        clone.setNewBorn(this.newBorn);
        
        return clone;
        
    }

    public String toString()
    {
        // Passwords are left out: the trust store password is masked with asterisks and the
        // application password is not printed. Actions appear through Vector.toString.
        StringBuffer output = new StringBuffer("NIEssAuthenticationPolicyImpl[");
        output.append(new StringBuffer().append("authenticationPolicyID = ").append(this.authenticationPolicyID).append(", ").toString());
        output.append(new StringBuffer().append("isActive = ").append(this.isActive()).append(", ").toString());
        output.append(new StringBuffer().append("authenticationServiceURLs = ").append(this.authenticationServiceURLs).append(", ").toString());
        output.append(new StringBuffer().append("trustStoreLocation = ").append(this.trustStoreLocation).append(", ").toString());
        output.append(new StringBuffer().append("trustStoreLocationOnHMC = ").append(this.trustStoreLocationOnHMC).append(", ").toString());
        output.append(new StringBuffer().append("trustStorePassword = ").append("********").append(", ").toString());
        output.append(new StringBuffer().append("cacheSize = ").append(this.cacheSize).append(", ").toString());
        output.append(new StringBuffer().append("websphereApplicationUsername = ").append(this.websphereApplicationUsername).append(", ").toString());
        output.append(new StringBuffer().append("requestedTokenType = ").append(this.requestedTokenType).append(", ").toString());
        output.append(new StringBuffer().append("userGroupMappings = ").append(mappingsToString(this.userGroupMappings)).append(", ").toString());
        output.append(new StringBuffer().append("userNameMappings = ").append(mappingsToString(this.userNameMappings)).append(", ").toString());
        output.append(new StringBuffer().append("jaasConfigFilePath = ").append(this.jaasConfigFileLocation).append(", ").toString());
        output.append(new StringBuffer().append("isNewBorn = ").append(this.newBorn).append(", ").toString());
        output.append(new StringBuffer().append("securityActions = ").append(this.securityActions).append("]").toString());
        
        return output.toString();
    }

    /**
     * Renders each key with its String[] values. For example, a map with "admin" to {"g1","g2"}
     * gives "[[admin: [g1, g2]]]"; a null map gives "null" and an empty one gives "[]". Entries
     * follow HashMap iteration order.
     */
    private String mappingsToString(Map mappings)
    {
        if(mappings == null)
            return "null";
        
        String output = "[";
        String key;
        String[] values;
        Iterator iter = null;
        
        iter = (mappings.keySet()).iterator();
        while(iter.hasNext())
        {
            key = (String)iter.next();
            output = new StringBuffer().append(output).append("[").append(key).append(": [").toString();
            values = (String[])mappings.get(key);

            for(int i = 0; i < values.length; ++i)
            {
                // Adds a comma separator before every value except the first.
                output = new StringBuffer().append(output).append((i != 0) ? ", " : "").append(values[i]).toString();
            }

            output = new StringBuffer().append(output).append("]]").toString();
        }
        output = new StringBuffer().append(output).append("]").toString();
        
        return output;
    }

    public void addUserGroupMapping(String group, String trustedGroup)
    {
        // Only queues the action; userGroupMappings itself is not changed, so mapUserGroups does
        // not see the new pair on this object.
        this.securityActions.add(new NIUserSecurityAction("addUserGroupMapping", new Object[] { group, trustedGroup }, new String[] { String.class.getName(), String.class.getName() }));
    }

    public void addUserNameMapping(String user, String trustedUser)
    {
        this.securityActions.add(new NIUserSecurityAction("addUserNameMapping", new Object[] { user, trustedUser }, new String[] { String.class.getName(), String.class.getName() }));
    }

    public Map getUserNameMappings()
    {
        return this.userNameMappings;
    }

    public void removeUserGroupMapping(String group, String trustedGroup)
    {
        this.securityActions.add(new NIUserSecurityAction("removeUserGroupMapping", new Object[] { group, trustedGroup }, new String[] { String.class.getName(), String.class.getName() }));
    }

    public void removeUserNameMapping(String user, String trustedUser)
    {
        this.securityActions.add(new NIUserSecurityAction("removeUserNameMapping", new Object[] { user, trustedUser }, new String[] { String.class.getName(), String.class.getName() }));
    }


    public void setUserNameMappings(Map userNameMappings)
    {
        this.securityActions.add(new NIUserSecurityAction("setUserNameMappings", new Object[] { userNameMappings }, new String[] { Map.class.getName() }));
    }

    public void setUserGroupMappings(Map userGroupMappings)
    {
        this.securityActions.add(new NIUserSecurityAction("setUserGroupMappings", new Object[] { userGroupMappings }, new String[] { Map.class.getName() }));
    }

    public Map getUserGroupMappings()
    {
        return this.userGroupMappings;
    }

    public Vector getSecurityActions()
    {
        // Returns a shallow copy, so adding to or clearing the returned Vector leaves the pending
        // list alone while the action objects are shared.
        return (Vector)this.securityActions.clone();
    }

    public void clearUserSecurityActions()
    {
        this.securityActions.clear();
    }

    /**
     * Collects local keys whose values match. A group key is added when any of its values is in
     * remoteGroups, and a name key is added when any of its values equals userName. For example,
     * groups {"local": ["remoteA"]}, names {"ops": ["bob"]}, user "bob" and groups ["remoteA"]
     * give ["local", "ops"].
     */
    public String[] mapUserGroups(String userName, List remoteGroups)
    {
        List result = new ArrayList();

        // A null group list returns an empty array before either map is read, so name mappings are
        // skipped too.
        if (remoteGroups == null)
            return new String[0];

        Iterator iter = getUserGroupMappings().keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            String[] values = (String[]) getUserGroupMappings().get(key);
            for (int i = 0; i < values.length; i++)
            {
                // The contains check keeps each key once even when several of its values match.
                if (remoteGroups.contains(values[i]) && !result.contains(key))
                    result.add(key);
            }
        }

        iter = getUserNameMappings().keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            String[] values = (String[]) getUserNameMappings().get(key);
            for (int i = 0; i < values.length; i++)
            {
                // Name matching is exact and case-sensitive through String.equals. A key already
                // added from group mappings is not added again.
                if (userName.equals(values[i]) && !result.contains(key))
                    result.add(key);
            }
        }

        // Group-derived keys come first, then name-derived ones, each in map iteration order.
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String getTrustStoreLocationOnHMC()
    {
        return this.trustStoreLocationOnHMC;
    }

    public void setTrustStoreLocationOnHMC(String trustStoreLocationOnHMC)
    {
        this.trustStoreLocationOnHMC = trustStoreLocationOnHMC;
    }

    public String getJaasConfigFileLocation()
    {
        return this.jaasConfigFileLocation;
    }

    public void setJaasConfigFileLocation(String jaasConfigFileLocation)
    {
        this.jaasConfigFileLocation = jaasConfigFileLocation;
    }

    public String[] getEssClientConfigFileLocations()
    {
        return this.essClientConfigFileLocations;
    }

    public void setEssClientConfigFileLocations(String[] essClientConfigFileLocations)
    {
        this.essClientConfigFileLocations = essClientConfigFileLocations;
    }

    public String[] getLoginContextNames()
    {
        return this.loginContextNames;
    }

    public void setLoginContextNames(String[] loginContextNames)
    {
        this.loginContextNames = loginContextNames;
    }

    public Map getLoginContextNameToURLMapping()
    {
        // Returns the live map, so callers change this policy's mapping directly.
        return this.loginContextNameToURLMapping;
    }

    public void setLoginContextNameToURLMapping(Map loginContextNameToURLMapping)
    {
        this.loginContextNameToURLMapping = loginContextNameToURLMapping;
    }

    public boolean isNewBorn()
    {
        return this.newBorn;
    }

    /**
     * Set by callers. The class only stores it, prints it in toString and copies it in clone.
     */
    public void setNewBorn(boolean newBorn)
    {
        this.newBorn = newBorn;
    }

}
