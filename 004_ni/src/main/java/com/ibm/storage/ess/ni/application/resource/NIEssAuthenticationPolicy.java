package com.ibm.storage.ess.ni.application.resource;

import java.net.URI;
import java.util.List;
import java.util.Map;

//@ibm-api
public interface NIEssAuthenticationPolicy extends NIAuthenticationPolicy {

  /** Constant representing an unspecified cache size when setting the cache size in ESS */
  static final long UNSPECIFIED_CACHE_SIZE = 100;
  
  /** Default value for LTPA v2 token type from WebSphere */
  static final String DEFAULT_TOKEN_TYPE = 
    "http://www.ibm.com/websphere/appserver/tokentype#LTPAv2";
  
  /** Maximum URL length */
  static final int MAX_URL_LENGTH = 256;
  
  /**
   * Gets a list of the WebSphere URLs that are to be used when communicating with WebSphere
   * for authentication purposes.  At least one must be provided for the NIEssAuthenticationPolicy
   * to be active.
   * @return java.util.List The WebSphere endpoints in URI form.
   */
  public java.util.List getAuthenticationServiceURLs();

  /**
   * Gets the ESS trust store file name that is to be used when communicating with WebSphere.
   * @return java.lang.String The trust store file name.
   */
  public java.lang.String getTrustStoreLocation();
  
  /**
   * Gets the WebSphere username associated with the credentials that will be used
   * by ESS to log into the WebSphere management console and generate the LTPA2 token
   * used for authentication.
   * @return java.lang.String The WebSphere management console account username.
   */
  public java.lang.String getWebsphereApplictionUsername();
  
  /**
   * Gets a URL describing the format that the token returned by Websphere is expected to be in. 
   * @return java.net.URI The URL to the token service.
   */
  public java.net.URI getRequestedTokenType();
  
  /**
   * The size of the cache that will apply to the responses returned by web service 
   * requests in ESS, if caching is desired.
   * @return long The size of the cache.
   */
  public long getCacheSize();
  
  /**
   * Gets a map of the WebSphere groups and their ESS user group counterparts 
   * being associated by this policy.
   * @return java.util.Map Of WebSphere group names mapped to ESS user groups.
   */
  public java.util.Map getUserGroupMappings();
  
  /**
   * Gets a map of WebSphere usernames mapped to ESS usernames.
   * @return java.util.Map Of WebSphere usernames mapped to ESS usernames.
   */
  public java.util.Map getUserNameMappings();
  
  /**
   * Sets the WebSphere URL that is to be used when communicating with WebSphere
   * for authentication purposes.  At least one must be provided for the NIEssAuthenticationPolicy
   * to be active.
   * @param uris The WebSphere endpoints in URI form.
   */
  public void setAuthenticationServiceURL(java.util.List uris);

  /**
   * Sets the ESS trust store file name that is to be used when communicating with WebSphere.
   * @param location The trust store file name.
   */
  public void setTrustStoreLocation(java.lang.String location);
  
  /**
   * Sets the password that is to be used in conjunction with the ESS trust store associated
   * to the WebSphere certificate being used in communication with WebSphere.
   * @param password The password to the trust store.
   */
  public void setTrustStorePassword(java.lang.String password);

  /**
   * Sets the WebSphere management console account username used by ESS for authentication.
   * @param username The WebSphere management console account username.
   */
  public void setWebsphereApplicationUsername(String username);

  /**
   * Sets the WebSphere management console account password used by ESS for authentication.
   * @param password The WebSphere management console account password.
   */
  public void setWebsphereApplicationPassword(String password);

  /**
   * Sets the URL describing the format that the token returned by WebSphere is expected to be in.
   * @param tokenType The requested token type.
   */
  public void setRequestedTokenType(URI tokenType);

  /**
   * Sets the size of the cache that applies to the responses returned by web service requests.
   * @param cacheSize The size of the cache.
   */
  public void setCacheSize(long cacheSize);

  /**
   * Maps a WebSphere group to an ESS user group.
   * @param websphereGroup The WebSphere group name.
   * @param essGroup The ESS user group name.
   */
  public void addUserGroupMapping(String websphereGroup, String essGroup);

  /**
   * Maps a WebSphere username to an ESS username.
   * @param websphereName The WebSphere username.
   * @param essName The ESS username.
   */
  public void addUserNameMapping(String websphereName, String essName);

  /**
   * Removes the mapping of a WebSphere group to an ESS user group.
   * @param websphereGroup The WebSphere group name.
   * @param essGroup The ESS user group name.
   */
  public void removeUserGroupMapping(String websphereGroup, String essGroup);

  /**
   * Removes the mapping of a WebSphere username to an ESS username.
   * @param websphereName The WebSphere username.
   * @param essName The ESS username.
   */
  public void removeUserNameMapping(String websphereName, String essName);

  /**
   * Sets the map of WebSphere groups to ESS user groups.
   * @param mappings WebSphere group names mapped to ESS user groups.
   */
  public void setUserGroupMappings(Map mappings);

  /**
   * Sets the map of WebSphere usernames to ESS usernames.
   * @param mappings WebSphere usernames mapped to ESS usernames.
   */
  public void setUserNameMappings(Map mappings);

}
