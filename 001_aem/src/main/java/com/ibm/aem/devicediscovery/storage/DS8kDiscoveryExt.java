package com.ibm.aem.devicediscovery.storage;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.Activator;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.StorageDevice;
import com.ibm.aem.server.devicediscovery.common.ApplianceDiscoveryExtI;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DS8kDiscoveryExt implements ApplianceDiscoveryExtI {
  private static Logger _logger = Logger
      .getLogger("com.ibm.aem.devicediscovery.storage");
  // ---------- Static Variables
  private static final String CLASSNAME = DS8kDiscoveryExt.class.getName();

  /**
   * Prefix stripped from the ESS ID to get the serial, e.g. "IBM.2107-75ABC01" gives "75ABC01".
   */
  public static final String ESSID_PARSESTRING = "IBM.2107-";
  /**
   * Static and shared by all instances, so entries persist across queries and are overwritten per
   * serial. Hashtable synchronizes each put and get.
   */
  private static Hashtable<String, NIStorageFacilityID> _cachedFactilityToDevice = new Hashtable<String, NIStorageFacilityID>();

  // ---------- Methods from implements
  /**
   * Determine whether credentials are required for the specified access address.
   * 
   * <p>
   * <b>IMPORTANT!!!</b> The value of the address should be assumed to be invalid. Specifically, a validity (either the form or the actual address being reachable) should not be used as a criterion for determining whether to return true.
   * 
   * @param address
   *          used to be queried for discovery.
   * @return true if credentials are needed in order to successfully discovery and query.
   */
  // Process:
  // 1) Return true
  public boolean areCredentialsRequired(String address)
  {
    _logger.log(Level.FINEST,"DS8kDiscoveryExt.areCredentialsRequired: TRUE");
    return true;
  }

  /**
   * @param accessInfo
   *          the string representing access information that the AEM discovery engine will use to discover appliances.
   * @param credentials
   *          the credentials to be used when discovering and reading the data off the appliance.
   * @return true if the credentials (for the specified accessInfo) are VALID.
   */
  // Process:
  // 1) Do Easy Checks first
  // 2) Attempt to establish a connection
  // 3) Disconnect
  
  public boolean areCredentialsValid(String accessInfo, String[] credentials) 
  {
    NIServices services = getNIService(accessInfo, credentials);
    if (services == null) 
    {
      _logger.log(Level.SEVERE,"DS8kDiscoveryExt.areCredentialsValid() FALSE (services is NULL); accessInfo="
        + accessInfo + ";credentials=" + credentials);           
      return false;
    }
    // makeConnection has already disconnected on failure, so only the success path disconnects
    // here.
    if (!makeConnection(services)) 
    {
      _logger.log(Level.FINEST,"DS8kDiscoveryExt.areCredentialsValid() FALSE; accessInfo="
        + accessInfo + ";credentials=" + credentials);      
      return false;
    }
    services.disconnect();
    _logger.log(Level.FINEST,"DS8kDiscoveryExt.areCredentialsValid() TRUE");    
    return true;
  }
  
  /**
   * @param address
   *          the address the AEM discovery engine will use to discover this appliance.
   * @return a Gateway EnergyManagedResource that represents the appliance at the specified address.
   */
public EnergyManagedResource discoverAppliance(String address) 
  {
    _logger.entering(CLASSNAME, "discoverAppliance", address);
    
    // Port 1718 is fixed; the address is inserted as given, with no check.
    String configURL = "ESSNI://"+address+":1718";
    Gateway emr = null;
    _logger.log(Level.FINEST,"DS8kDiscoveryExt.discoverAppliance() Creating DS8K Gateway");
    emr = new Gateway();
    emr.setAccessURL(configURL);
    emr.setAccessClass("com.ibm.aem.server.devicediscovery.common.ApplianceServiceAccessPoint");
    emr.setAccessType("Appliance");
    emr.setIPAddress(address);
    // The capabilities are keyed by the new Gateway's MOID, read before the resource is stored.
    ResourceCapabilities capabilities = new ResourceCapabilities(emr.getMoid());
    capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
    emr.setResourceCapabilities(capabilities);
    emr.setCommunicationState(AccessPoint.CommunicationState.COMM_STATE_OK);
    emr.setAccessState("Unlocked");
    
    _logger.exiting(CLASSNAME, "discoverAppliance", emr);          
    return emr;
  }
  
  /**
   * @param address
   *          the address the AEM discovery engine will use to discover this appliance.
   * @return true if the appliance (for the specified address) is supported, otherwise return false. Appliances can return false from this method if they are unavailable or not recognized.
   */
  public boolean isSupported(String address) 
  {
    _logger.entering(CLASSNAME, "isSupported", address);
    boolean ret = connectionCheck(address);
    _logger.exiting(CLASSNAME, "isSupported", ret);
    return ret;
  }
  
  /**
   * Query the appliance for information to be stored in the database.
   * 
   * @param accessInfo
   *          the string representing access information to query the appliance.
   * @param credentials
   *          the credentials needed to query the appliance.
   * @param emr
   *          the data in the database for this appliance (current data).
   * @return always 0.
   */
public int queryAppliance(String accessInfo, String[] credentials, EnergyManagedResource emr) 
  {
    _logger.entering(CLASSNAME, "queryAppliance", new Object[] {accessInfo,	credentials, emr });
    NIServices services = getNIService(accessInfo, credentials);
    if (services == null) 
    {
      // Null-service and failed-connection paths still return 0, the same as success, so callers
      // cannot tell them apart by return value.
      _logger.log(Level.SEVERE,"DS8kDiscoveryExt.queryAppliance() services is NULL for OID = "
           + emr.getMoid());     
      return 0;
    }

    if (!makeConnection(services)) 
    {
      _logger.log(Level.WARNING,"DS8kDiscoveryExt.queryAppliance() connection can't start for OID = "
          + emr.getMoid() + " for services: " + services);
      return 0;
    }

    // Every storage device found below is linked back to this MOID.
    Long hmcOID = emr.getMoid();

    // only connection type 3 is handled; any other is not a DS8000 connection
    if (services.getConnectionType() == 3) 
    {
      try {
        // query for storage facility
        NIConfigQueryResult storageFacilityQResult = services.getDomainService().getStorageFacilities();
        if (!storageFacilityQResult.isSuccessful()) 
        {
          _logger.log(Level.WARNING, "DS8kDiscoveryExt.queryAppliance() Error "
              + Integer.toHexString(storageFacilityQResult.getCode()) + " querying storage facility.\n");
          // Returning here inside the try still runs the finally, so the connection is
          // disconnected.
          return 0;
        }
        List facilities = storageFacilityQResult.getResourceList();
        if (facilities != null) {
          for (int i = 0; i < facilities.size(); i++) {

            NIStorageFacility facility = (NIStorageFacility) facilities.get(i);

            if (facility == null) {
              _logger.log(Level.WARNING,
                  "DS8kDiscoveryExt.queryAppliance() Error: facility is null for storageFacilityQResult: "
                      + storageFacilityQResult);
              continue;
            }
            NIConfigQueryResult storages = services.getDomainService().getESSs((NIStorageFacilityID) facility.getID());

            NIStorageFacilityID facilityID = (NIStorageFacilityID) facility.getID();
            if (storages == null) {
              _logger.log(Level.WARNING,
                  "DS8kDiscoveryExt.queryAppliance() Error: storages is null for facilityID=" + facilityID);
              continue;
            }
            if (!storages.isSuccessful()) {
              _logger.log(Level.WARNING, "DS8kDiscoveryExt.queryAppliance() Error "
                  + Integer.toHexString(storages.getCode()) + " querying ESS for facilityID=" + facilityID);
              continue;
            }

            List storageDevices = storages.getResourceList();
            if (storageDevices == null) {
              _logger.log(Level.WARNING,"DS8kDiscoveryExt.queryAppliance() storageDevices is NULL under facilityID="
                        + facilityID);
              continue;
            }

            for (int j = 0; j < storageDevices.size(); j++) {
                // find device
              NIESSID storageID = (NIESSID) ((NIESS) storageDevices.get(j))
                  .getID();
              _logger.log(Level.FINEST,"DS8kDiscoveryExt.queryAppliance() storageID = "
                          + storageID);
              // If the prefix is absent, split returns the whole string as id[0], so the full ID
              // is used as the serial.
              String serialNumber = storageID.toString();
              String [] id = serialNumber.split(ESSID_PARSESTRING ,2);
              if(id !=null && id.length>1)
              {
                serialNumber = id[1];
              }
              else
              {
                serialNumber = id[0];
              }
              _logger.log(Level.FINEST,"DS8kDiscoveryExt.queryAppliance() serialNumber = " + serialNumber);
                
              // The service is fetched again for each device; if it is null the device is skipped
              // with no log.
              AemDBServiceI service = Activator.getAemDbService(true);
              EnergyManagedResource storage = service != null
                  ? service.getResourceBySerialNumber(serialNumber,"StorageSubsystem",false) : null;
                
              if(service!=null)
              {
                try
                {
                   // The cache entry is made only for devices already stored as storage devices;
                   // unknown serials are not cached.
                   if (storage != null && storage.getType() == EnergyManagedResource.ResourceType.STORAGE_DEVICE) 
                   {
                      _logger.log(Level.FINEST,"DS8kDiscoveryExt.queryAppliance() caching serial= "
                              +serialNumber + " with facilityID=" + facilityID);
                      _cachedFactilityToDevice.put(serialNumber, facilityID);
                      
                      // link the storage device to this HMC
                      StorageDevice storageDevice = ((StorageDevice) storage);
                      storageDevice.setHmcOID(hmcOID);
                      
                      //Set the storage device as power metering capable.
                      _logger.log(Level.FINEST,"DS8kDiscoveryExt.queryAppliance() setting PowerMeteringCapable to TRUE for moid = "
                              +storageDevice.getMoid());
                     // emr might not have any resource capabilities object created for it
                      ResourceCapabilities capabilities = storageDevice.getResourceCapabilities();
                      // A new capabilities object replaces nothing; an existing one is kept and
                      // only gains the metering flag.
                      if(capabilities==null)
                      {
                        capabilities = new ResourceCapabilities(storageDevice.getMoid());
                      }
                      capabilities.setPowerMeteringCapable(true);
                      storageDevice.setResourceCapabilities(capabilities);
                      service.setResourceData(storageDevice);
                   } 
                }
                catch(AEMException aem)
                {
                   _logger.log(Level.SEVERE,"DS8kDiscoveryExt.queryAppliance() AEMException caught while setting HMC_OID="
                        + emr.getMoid());
                }
              } 
            }
          }
        }

      } catch (NIUnavailableServerException niuse) {
        _logger.log(Level.SEVERE,
            "DS8kDiscoveryExt.queryAppliance() Unavailable Exception for services: " + services + " and MOID: "
                + emr.getMoid());
      } catch (NIUnsupportedException nise) {
        _logger.log(Level.SEVERE,"DS8kDiscoveryExt.queryAppliance() Unsupported Exception for services: " + services
                       + " and MOID: " + emr.getMoid());
      } catch (NIUnauthorizedServerException nise) {
        _logger.log(Level.SEVERE,"DS8kDiscoveryExt.queryAppliance() Unauthorized Server for services: " + services
                       + " and MOID: " + emr.getMoid());        
      } catch (NIServerException nise) {
        _logger.log(Level.SEVERE,"DS8kDiscoveryExt.queryAppliance() Server Exception for services: " + services
                      + " and MOID: " + emr.getMoid());          
      } finally {
        // Disconnect runs after both success and every caught NI exception on this branch.
        services.disconnect();
      }
      _logger.exiting(CLASSNAME, "queryAppliance", 0);             
      return 0;
    } else {
      // The non-type-3 branch never disconnects the connection that was opened above.
      _logger.log(Level.FINEST,"DS8kDiscoveryExt.queryAppliance() Connection type of "
          + services.getConnectionType() + " NOT supported.  This isn't a DS8000 connection.\n");
    }
    return 0;
  }
  
  // ---------- Other Methods
  // Builds an NIServices for the host named in accessInfo; returns null if
  // the URL is malformed or the host is unknown.
  public static NIServices getNIService(String accessInfo,String[] credentials) 
  {
    _logger.entering(CLASSNAME, "getNIService", new Object[] {	accessInfo, credentials });
    NIServices services = null;
    try 
    {
      // The protocol is normalized before parsing, so new URL can accept the access string.
      accessInfo = AccessPoint.makeProtocolValid(accessInfo);
      try 
      {
        URL thisURL = new URL(accessInfo);
        _logger.log(Level.FINEST,"DS8kDiscoveryExt.getNIService() thisURL="
                               + thisURL);
        String host = thisURL.getHost();
        _logger.log(Level.FINEST,"DS8kDiscoveryExt.getNIService() host=" + host);
        // Resolving the host may block on DNS; an unknown host returns null instead of throwing.
        InetAddress hmc1 = InetAddress.getByName(host);
        _logger.log(Level.FINEST,"DS8kDiscoveryExt.getNIService() HMC1 = "
                               + hmc1);
        NIServicesInfo info = new NIServicesInfo(hmc1);
        _logger.log(Level.FINEST,"DS8kDiscoveryExt.getNIService() info : "
                               + info);
        // credentials must hold at least two entries, user then password, or this throws.
        NIAuthenticationInfo auth = new NIAuthenticationInfo(credentials[0],credentials[1]);
        _logger.log(Level.FINEST,"DS8kDiscoveryExt.getNIService() auth : "
                               + auth);
        services = new NIServices(info, auth);
      } catch (MalformedURLException exp) {
        _logger.log(Level.SEVERE,"DS8kDiscoveryExt.getNIService() malformed URL using accessInfo=" + accessInfo);
      }
    } catch (UnknownHostException uhe) {
      _logger.log(Level.SEVERE,"DS8kDiscoveryExt.getNIService() access info is invalid, unknown host error - accessInfo="
                     + accessInfo);
    }
    _logger.exiting(CLASSNAME, "getNIService", services);         
    return services;
  }
  
  private static int startConnection(NIServices services) throws NIUnavailableServerException, NIAuthenticationFailureException 
  {
    _logger.entering(CLASSNAME, "connectionStarted", services);
    int connectionStatus = 0;
    // connect() either returns a status or throws; the returned status is only logged.
    connectionStatus = services.connect();
    _logger.log(Level.FINEST,"DS8kDiscoveryExt.connectionStarted() connectionStatus="
         + connectionStatus);
    _logger.exiting(CLASSNAME, "connectionStarted", connectionStatus);      
    return connectionStatus;
  }

  /*
   * @param Services object to start an HMC connection with
   * 
   * @return returns true if connection was successfully making and false if connection failed.
   */
  public static boolean makeConnection(NIServices services) 
  {
    _logger.entering(CLASSNAME, "makeConnection", services);    
    // Status stays 0 in the error logs, since connect threw before assigning it.
    int connectionStatus = 0;
    boolean ret = true;

    try 
    {
      connectionStatus = startConnection(services);
    } catch (NIUnavailableServerException nius) 
    {
      _logger.log(Level.SEVERE,"DS8kDiscoveryExt.makeConnection() ERROR: Connection failed with error code: "
                     + connectionStatus + " for services: " + services);
      if (services != null) {
        services.disconnect();
      }
      return false;
    } catch (NIAuthenticationFailureException niafe) {
      _logger.log(Level.SEVERE,"DS8kDiscoveryExt.makeConnection() ERROR: Connection failed, invalid credentials, error code: "
                     + connectionStatus + " for services: " + services);
      if (services != null) {
        services.disconnect();
      }
      return false;
    }
    _logger.exiting(CLASSNAME, "makeConnection", ret);                   
    return ret;
  }
  
  public static boolean connectionCheck(String address)
  {
    _logger.entering(CLASSNAME, "connectionCheck", address);     
    //access class info does not yet exist so pass in bogus userid/password
    NIServices services = getNIService(address,new String [] {"bogus","bogus"});
    if (services == null)
    {
      return false;
    }
    
    boolean ret = true;
    int connectionStatus = 0;
    try
    {
      connectionStatus = startConnection(services);
    }
    catch(NIUnavailableServerException nius)
    {
      _logger.log(Level.SEVERE,"DS8kDiscoveryExt.connectionCheck() ERROR: Connection failed, error code: "
                     + connectionStatus);
      return false;
    }
    catch(NIAuthenticationFailureException niafe)
    {
      _logger.log(Level.FINEST,"DS8kDiscoveryExt.connectionCheck() TRUE: Connection succeeded but have invalid credentials, connection code: "
                + connectionStatus);
      return true;
    }
    finally{
      if(services != null)
        services.disconnect();
    }
    _logger.exiting(CLASSNAME, "connectionCheck", ret);              
    return ret;    
  }
  
  /**
   * Returns null until queryAppliance has cached this serial.
   */
  public static NIStorageFacilityID getFacilityID (String serialNumber)
  {
    return _cachedFactilityToDevice.get(serialNumber);
  }
}
