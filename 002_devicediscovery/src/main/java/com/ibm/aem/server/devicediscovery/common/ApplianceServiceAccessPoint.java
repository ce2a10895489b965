package com.ibm.aem.server.devicediscovery.common;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.queue.QueueTimer;
import com.ibm.aem.common.resource.AccessPoint;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.server.devicediscovery.DeviceDiscoveryActivator;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.tivoli.twg.libs.QueueBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

@Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n\n")

public class ApplianceServiceAccessPoint implements IServiceAccessPoint
{
	static Logger logger = Logger.getLogger("com.ibm.aem.server.devicediscovery.commmon");
	/**
	 * Reference to class name.
	 */
	public static final String CLASSNAME = ApplianceServiceAccessPoint.class.getName();

	// protocol details
	public static final int DEFAULT_PORT = 80;
	
	final static String[] PROP_KEYS = new String[]{};

	/** Static variables for properties read in via plugin.xml */
	private static String PROTOCOL_NAME = null;
	private static int PROTOCOL_ACCESS_WEIGHT = -1;
	private static int PROTOCOL_QUERY_WEIGHT = -1;
	
	private static final String applianceSAPThreadName_m = "AEMApplianceSAPThread";
	
	/**
	 * Worker queue for this service access point.
	 */
	private static QueueTimer applianceSAPThreads_m = new QueueTimer(
	                            new QueueBatch(applianceSAPThreadName_m, 1, true, 60000), true);
	
	/** Mapping of endpoints from access URL to IP address */
	private static Hashtable<String, String> accessInfoToAddressMapping_m = new Hashtable<String, String>();


	/**
	 * getProtocol
	 * Return the protocol for the service access point
	 * @return the protocol as a String
	 */
	public String getProtocol()
	{
		return PROTOCOL_NAME;
	}
	
	/** 
	 * Return the priority weighting of the ServiceAccessProvider for the request type 
	 * @param weightType The request type
	 * @return The weight given to that request
	 */
	public int getWeighting(int weightType)
	{
		// Weight type 10 is a request-access lookup and 20 a query lookup; any other type, or a
		// call before setInitializationData, yields -1.
		switch(weightType) 
		{
			case 10:			// Request Access
				return PROTOCOL_ACCESS_WEIGHT;
			
			case 20:
				return PROTOCOL_QUERY_WEIGHT;
			default:
				return -1;	
		}
	}


 	/** 
 	 * getDefaultPort
 	 * Return the default port number for whatever protocol this service access point represents   
 	 * @return The port number
 	 */
 	public int getDefaultPort()
	{
		return DEFAULT_PORT;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#query(java.lang.String, int, com.ibm.sysmgmt.utils.PropertyHintList)
	 */
	public ResourceCollectionStatus query(String accessInfo, int level, PropertyHintList propertyList)
	{
		logger.entering(CLASSNAME, "query");
		final ResourceCollectionStatus status = new ResourceCollectionStatus();
		// Status 5 is returned unchanged when no EMR is found or no extension handles the request.
		status.setOverallStatus(5);
		
		try
		{
			logger.log( Level.FINE, "Retrieving EMR for access URL: " + accessInfo + "." );
			AemDBServiceI aemDBservice = DeviceDiscoveryActivator.getAemDBService(Boolean.TRUE);

			// The OID hint is unboxed from Long, so a missing hint raises an exception and the
			// outer catch reports status 3.
			long resourceOid = (Long)propertyList.getAttributeValue( "OID" );
			Gateway emr = (Gateway)aemDBservice.getResourceData( resourceOid, EnergyManagedResource.ResourceType.GATEWAY, false );

			if( emr == null ) return status;
			// Records the gateway's IP under this accessInfo so the credential and support checks
			// below can resolve an address.
			accessInfoToAddressMapping_m.put(accessInfo, emr.getIPAddress());
        	
			// Get the appliance extension associated with this appliance.
			List<ApplianceDiscoveryExtI> applianceExtList = getApplianceDiscoveryExtensions(accessInfo);
			for(int i=0;i<applianceExtList.size();i++)
			{
				ApplianceDiscoveryExtI applianceExt = applianceExtList.get(i);
				String address = accessInfoToAddressMapping_m.get(accessInfo);
				if (address == null) logger.log(Level.SEVERE, "Unable to find address during lite-query for appliance: " + accessInfo);
				try
				{
					// Unsupported extensions are skipped, but every supported one ends the loop by
					// returning, so at most one extension ever runs queryAppliance per call.
					if (!isAccessInfoSupportedByExtension(accessInfo, applianceExt))
					{
						continue; // next extension
					}

					// If credentials are required ...
					String credentialArr [] = null;
					boolean firstTimeQueryOfCredentiallessAppliance = false;
        			
					if( applianceExt.areCredentialsRequired(address) )
					{
						// ... retrieve the credentials.
						credentialArr = ApplianceCredentialUtils.retrieveCredentials( accessInfo );
						// Credentials are a {uid, pwd} pair; anything other than exactly two
						// entries counts as missing and ends the query with the default status 5.
						if( credentialArr == null || credentialArr.length != 2 ) 
						{
							logger.log( Level.SEVERE, "No credentials found during lite-query for appliance: " + accessInfo );
							FfdcLogger.log( new Throwable("No credentials found during lite-query for AEM appliance"), this, Thread.currentThread().getStackTrace()[2].getLineNumber(), 
											new Object[] { "Endpoint: " + accessInfo } );
							return status;
						}
					}
					// Otherwise, if no credentials are required ...
					else
					{
						// ... check to see whether this is the first time this credential-less
						// appliance has been discovered.
						AccessPoint[] applianceChildArr = emr.getResources();
						// An appliance with no child resources at level 1 is taken as never
						// queried before, so it gets one full query without a level 2 request.
						if( level == 1 && applianceChildArr.length == 0 )
						{
							// If it is, the appliance is queried even though
							// no full query was requested.
							firstTimeQueryOfCredentiallessAppliance = true;
						}
					}
        			
					int qryResult = 0;
					// Only a full query (level 2) or a first sighting of a credential-less
					// appliance reaches the extension; any other level returns at once, with level
					// 3 reported as status 11 and the rest left at 5.
					if( level != 2 && !firstTimeQueryOfCredentiallessAppliance )
					{
						if( level == 3 )
						{
							status.setOverallStatus(11);
						}
						return status;
					}

					try { qryResult = applianceExt.queryAppliance(accessInfo, credentialArr, emr); }
					catch( Exception e )
					{
						logger.log(	Level.SEVERE, 
								"An error ocurred while trying to do Lite Query on the extension: " + e.getMessage() );
						FfdcLogger.log(	e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
								new Object[] { "Endpoint: " + accessInfo } );						
						status.setOverallStatus(3);
						return status;
					}
					
					// Only a zero result from the extension stores the EMR; any other value is
					// reported as status 3 and nothing is written.
					if( qryResult == 0 )
					{
						try
						{
							logger.log(Level.FINEST, "Creating EMR in the DB.");
							aemDBservice.setResourceData(emr);
							status.setOverallStatus(5);
							return status;
						}
						catch (AEMException e)
						{
							logger.log(Level.SEVERE, "Error adding EMR to the DB.");
							logger.log( Level.SEVERE, 
									"Exception creating EMR in DB " + CLASSNAME, e );
							FfdcLogger.debug(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
									new Object[] { "Endpoint: " + accessInfo } );			
							status.setOverallStatus(3);
							return status;
						}
					}
					else
					{
						status.setOverallStatus(3);
						return status;
					}
				}
				catch (Exception ex)
				{
					logger.log(Level.SEVERE, "Appliance extension: " + applianceExt.toString() + " failed to handle exception: " + ex.getMessage() + " during lite-query for address: " + address + ".");
				}
			}
		}
		catch (Exception e)
		{
			status.setOverallStatus(3);
			logger.severe( "ApplianceServiceAccessPoint.query: Exception taken: " + e);
			StackTraceElement[] stackTrace = e.getStackTrace();
			logger.severe( stackTrace.toString() );
	
			logger.severe("Unexpected exception on Appliance query processing");
			FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
					new Object[] { "Unexpected exception querying AEM appliance",
							       "Endpoint: " + accessInfo } );
		}

		return status;
	
	}	


	 /**
	  * Retrieve all properties available for the specified and/or all resources.
	  * @param rsrcCollCrit The resource collection criteria used to narrow down the resources of interest.
	  * @param requestID A convenient reference to match up the discovery status to the query.
	  * @param discoveryStatusListener The listener for discovery status notifications.
	  */
	 public void query( ResourceCollectionCriteria rsrcCollCrit, String requestID, IExtendedDiscoveryStatusListener discoveryStatusListener)	               	 
	 {	  
		 // Extended discovery is unsupported; a listener is told at once with status 11 and
		 // nothing is queried.
		 if( discoveryStatusListener != null )
		 {
			 logger.entering(CLASSNAME, "queryWithRsrcCollCrit");
			 final ResourceCollectionStatus status = new ResourceCollectionStatus();
			 status.setOverallStatus( 11 );
			 discoveryStatusListener.discoveryComplete(requestID, status);		
		 }

		 logger.finer("Extended discovery not supported for Appliance ");
	 }	


	/**
	 * Requests access to the managed resource described by the specified parameters.
	 *
	 * @param  accessInfo The access information that describes the
	 *      managed resource to access.
	 * @param  uid The user ID to use when gaining access to the managed resource.
	 * @param  pwd The password to use when gaining access to the managed resource.
	 * @param  propList A list of properties that further describe the managed resource.
	 * @return  0 if the access was successfully provided, non-zero on unsuccessful
	 *          completion.
	 */
	public int requestAccess(String accessInfo, String uid, String pwd, PropertyHintList propList) 
	{
		logger.log(Level.FINE, "Loading all AEM appliance extensions for request access of address: " + accessInfo + ".");
		
		// Status 4 is returned when no credentials are available or no extension accepts them.
		int accessStatus = 4;
		boolean basicRequestAccess = true;

		// If no credentials were provided ...
		if( uid == null && pwd == null )
		{
			// ... Check to see if the saved credentials correspond to this managed resource.
			// If so, use them even though a request has been made to display credentials.
			String credentialArr[] = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
			
			if( credentialArr != null && credentialArr.length == 2 )
			{
				uid = credentialArr[0];
				pwd = credentialArr[1];
			}
			
			basicRequestAccess = false;
		}

		// If no credentials are still available ...
		if( uid == null && pwd == null )
		{
			// ... leave.
			logger.log(Level.SEVERE, "Credentials were not available during request access for appliance: " + accessInfo + ".");
			FfdcLogger.log(new Throwable("Credentials not available for request access of AEM appliance"), 
							this, Thread.currentThread().getStackTrace()[2].getLineNumber(), 
							new Object[] { "Endpoint: " + accessInfo } );
			return accessStatus;
		}

		// Instantiate all available appliance discovery extensions.
		List<ApplianceDiscoveryExtI> applianceExtList = getApplianceDiscoveryExtensions(accessInfo);
		for(int i=0;i<applianceExtList.size();i++)
		{
			ApplianceDiscoveryExtI applianceExt = applianceExtList.get(i);
			
			String credentialArr[] = { uid, pwd };
			
			String address = accessInfoToAddressMapping_m.get(accessInfo);
			if (address == null) logger.log(Level.SEVERE, "Unable to find address during request access for appliance: " + accessInfo);
			try
			{
				// Access is granted only by an extension that supports the endpoint, needs
				// credentials and accepts them; an extension that needs none leaves the status at
				// 4.
				if (isAccessInfoSupportedByExtension(accessInfo, applianceExt) && applianceExt.areCredentialsRequired(address) && applianceExt.areCredentialsValid(accessInfo, credentialArr))
				{
					// Only credentials the caller supplied are persisted, and only after an
					// extension has validated them.
					if (basicRequestAccess)
					{						
						ApplianceCredentialUtils.storeCredentials(accessInfo, uid, pwd);
						logger.finer("Adding credentials to appliance: " + accessInfo);
					}
					accessStatus = 0;
					break; // access granted
				}
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE, "Appliance extension: " + applianceExt.toString() + " failed to handle exception: " + ex.getMessage() + " during request access for address: " + address + ".");
				continue; // next extension
			}
		}
		
		// Return the resulting access status.
		return accessStatus;
	}	

	
	/** Revoke access to the steward specified by the given accessInfo.
	 * 
	 * @param accessInfo The access information that describes the
	 *        managed resource to access.
	 * @return 0 if the revoke was successful, non-zero on unsuccessful completion.   
	 */
	public int revokeAccess(String accessInfo)
	{
		logger.entering(CLASSNAME, "revokeAccess");

		// If no extension supports the endpoint the loop ends without a break and revoke reports
		// 0.
		int rc = 0;
		
		// Instantiate all available appliance discovery extensions.
		List<ApplianceDiscoveryExtI> applianceExtList = getApplianceDiscoveryExtensions(accessInfo);
		for(int i=0;i<applianceExtList.size();i++)
		{
			ApplianceDiscoveryExtI applianceExt = applianceExtList.get(i);
			
			String address = accessInfoToAddressMapping_m.get(accessInfo);
			if (address == null) logger.log(Level.SEVERE, "Unable to find address during lite-query for appliance: " + accessInfo);
			try
			{
				if (!isAccessInfoSupportedByExtension(accessInfo, applianceExt))
				{
					continue; // next extension
				}

				// The first supported extension decides the result: 0 when credentials were
				// removed, 5 when removal failed, 1 when that extension uses no credentials.
				if( applianceExt.areCredentialsRequired(address) )
				{
					try
					{
						ApplianceCredentialUtils.removeCredentials( accessInfo );
						logger.log(Level.FINEST, "Removed credentials for appliance: " + accessInfo);
					}
					catch (Exception e)
					{
						String msgText = "Could not delete credentials for appliance";
						logger.log(Level.WARNING, msgText + ": " + accessInfo);
						FfdcLogger.log(e, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
								new Object[] { msgText, "Endpoint: " + accessInfo } );
						StackTraceElement[] stackTrace = e.getStackTrace();
						logger.severe( stackTrace.toString() );
						rc = 5;
					}
				}
				else
				{
					rc = 1;
				}
				break;	// revokeAccess
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE, "Appliance extension: " + applianceExt.toString() + " failed to handle exception: " + ex.getMessage() + " during revoke access for address: " + address + ".");
				continue; // next extension
			}
		}

		logger.exiting(CLASSNAME, "revokeAccess");
		return rc;
	}	

	/* (non-Javadoc)
	 * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException
	{
		String protocol = config.getAttribute("protocol");
		String accessWeightString = config.getAttribute("accessweight");		
		String queryWeightString = config.getAttribute("queryweight");
		
		// Missing attributes are only logged; Integer.parseInt then throws on the null weight and
		// the catch rethrows it, so the static fields are left unchanged.
		if(protocol == null || accessWeightString == null || queryWeightString == null)
		{
			logger.log(Level.SEVERE, "Invalid plugin.xml: No protocol name or weight specified");
		}
		
		logger.log(Level.FINE, "Extension Protocol: " + protocol + ", Access Weight: " + accessWeightString + ", Query Weight: " + queryWeightString);
		
		//Make sure the weights are correct
		int accessWeight = -1, queryWeight = -1;
		try
		{
			accessWeight = Integer.parseInt(accessWeightString);
			queryWeight = Integer.parseInt(queryWeightString);
		}
		catch(NumberFormatException ex)
		{
			String msgText = "Invalid plugin.xml: weight is not an integer";
			logger.log(Level.SEVERE, msgText + ex.toString());
			StackTraceElement[] stackTrace = ex.getStackTrace();
			logger.severe( stackTrace.toString() );
			FfdcLogger.log(ex, this, Thread.currentThread().getStackTrace()[2].getLineNumber(),
					new Object[] { msgText, propertyName, data } );

			throw ex;
		}
		
		//Assign the weight values to the static variables
		PROTOCOL_NAME = protocol;
		PROTOCOL_ACCESS_WEIGHT = accessWeight;
		PROTOCOL_QUERY_WEIGHT = queryWeight;
	}


	/**
	 * Retrieve all available service access options properties for the given locale.
	 *
	 * @param locale The locale of the requested result set.
	 * @return The set of property values for the supported service access options properties.
	 */
	public List getProperties(List IDs, Locale locale) 
	{
		return null;
	}


	/**
	 * Return the list of available ids for the service access property key values.
	 *
	 * @return The property id 
	 */
	public List getPropertyIDList()
	{
		return Arrays.asList(PROP_KEYS);
	}

	
	/**
	 * Retrieve the property based on the id and locale.
	 *
	 * @param propId The id for the property. 
	 * @param locale The locale for the requested property.
	 * @return The localized property for the specified id.
	 */
	public Property getProperty(String propID, Locale locale)
	{
		return null;
	}

	/**
	 * Keys by the gateway's access URL, the same string later passed as accessInfo, so
	 * requestAccess and revokeAccess can resolve the address before query has run.
	 */
	static void registerDiscoveryAddressForGateway(String address, Gateway gatewayEMR)
	{
		if (address != null && gatewayEMR != null)
		{
			accessInfoToAddressMapping_m.put(gatewayEMR.getAccessURL(), address);
		}
	}
	
	private static List<ApplianceDiscoveryExtI> getApplianceDiscoveryExtensions(String accessInfo)
	{
		List<ApplianceDiscoveryExtI> rc = new ArrayList();
		// Prefers the extension already bound to this accessInfo; with no binding every registered
		// extension is tried, so one appliance can cost one probe per extension until a match is
		// cached.
		ApplianceDiscoveryExtI correctApplianceExt = ApplianceDiscoveryModule.accessInfoToApplianceDiscoveryExtMapping_m.get(accessInfo);
		if (correctApplianceExt != null)
		{
			rc.add(correctApplianceExt);
		}
		else
		{
			// This hands back the module's shared list itself, not a copy, so callers must only
			// read it.
			rc = ApplianceDiscoveryModule.applianceDiscoveryExtList_m; // Return all extensions.
		}
		
		return rc;
	}
	
	/**
	 * A successful isSupported probe binds the extension to accessInfo, so later calls skip the
	 * probe and getApplianceDiscoveryExtensions returns only that extension.
	 */
	private static boolean isAccessInfoSupportedByExtension(String accessInfo, ApplianceDiscoveryExtI applianceExt)
	{
		boolean rc = false;
		
		ApplianceDiscoveryExtI correctApplianceExt = ApplianceDiscoveryModule.accessInfoToApplianceDiscoveryExtMapping_m.get(accessInfo);
		if (correctApplianceExt == applianceExt)
		{
			rc = true; // already associated with this access info
		}
		else 
		{
			// The address may be null when neither query nor registerDiscoveryAddressForGateway
			// has recorded this accessInfo; it is still passed to isSupported.
			String address = accessInfoToAddressMapping_m.get(accessInfo);
			if (address == null) logger.log(Level.INFO, "Unable to find address during lite-query for appliance: " + accessInfo);
			rc = applianceExt.isSupported(address);
			if (rc)
			{
				ApplianceDiscoveryModule.accessInfoToApplianceDiscoveryExtMapping_m.put(accessInfo, applianceExt);
			}
		}
		
		return rc;
	}
}
