/*
 * Polls one DS8k storage device through its management gateway and turns the facility's reported
 * readings into polling data. process looks up the gateway by the device's HMC OID, fetches
 * credentials from the gateway's access URL, opens an NIServices connection and, for connection
 * type 3, finds the matching storage facility with getFacilityForDevice, which always disconnects
 * in its finally block. The facility's temperature, power and I/O readings then decide whether the
 * device is flagged as needing an update, marked supported, or has new data stored for a computed
 * time window. The device's timeLastRefreshed and timeLastPolled fields carry state between polls
 * and are written back to the resource store at the end.
 */
package com.ibm.aem.polling.storage;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.Gateway;
import com.ibm.aem.common.resource.ResourceCapabilities;
import com.ibm.aem.common.resource.StorageDevice;
import com.ibm.aem.devicediscovery.storage.DS8kDiscoveryExt;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.handler.AppliancePollingExtI;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the storage implemenation of the appliance polling extension
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value={"UWF_UNWRITTEN_FIELD","ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
@Copyright(years = "2010", address = Copyright.IBM_ADDRESS, component = Copyright.ITRAC_COMPONENT, descriptor = Copyright.USE_COPYRIGHT_TXT, sourceCodeRef = Copyright.DOUBLE_DASH)
public class DS8kHandler extends AppliancePollingExtI{
	
	/**
	 * Portable Name of this Class
	 */
	private static final String CLASSNAME = DS8kHandler.class.getName();

	/** The logger. */
	@SuppressWarnings("hiding")
    private static Logger _logger = Logger.getLogger("com.ibm.aem.polling.storage");

	// Poll interval in minutes; multiplied by 60 it gives 900 seconds, and twice that, 1800
	// seconds, is the gap after which only the last interval is covered.
	private static final int DEVICE_TIME_INTERVAL = 15;

	
	public DS8kHandler()
	{
		super();
	}

	public boolean isSupported(EnergyManagedResource emr) {
		_logger.entering(CLASSNAME, "isSupported", emr);
		// Only the resource type is checked; serial, gateway and connection are checked later in
		// process.
		if(emr.getType() == EnergyManagedResource.ResourceType.STORAGE_DEVICE)
		{
			return true;
		}
		else 
		{
			return false;
		}
	
	}

	public void postProcess() {		
	}

	public void preProcess() {		
	}

	public void process() {
		_logger.entering(CLASSNAME, "process");
		EnergyManagedResource storage = this.getEmr();
		if(storage != null)
		{
			if(storage.getType() == EnergyManagedResource.ResourceType.STORAGE_DEVICE)
			{
				StorageDevice storageDevice = (StorageDevice)storage;
				//get our HMC
				Gateway gateway = null;
				Long hmcOID = storageDevice.getHmcOID();
				// -1 means no gateway is linked to the device, so there is nothing to connect to
				// and nothing is persisted.
				if(hmcOID.longValue() == -1)
				{
					_logger.log(Level.FINEST, "DS8kHandler.process() HMC OID="+hmcOID+" returns null "+
							"gateway for storage device OID="+storage.getMoid());
					return;
				}
				else
				{
					// Both values are read before any changes so they reflect the previous poll;
					// timeLastRefreshed is boxed so it can be compared with the boxed dateTime
					// below.
					int timeLastPolled = storageDevice.getTimeLastPolled();
					Integer timeLastRefreshed = new Integer(storageDevice.getTimeLastRefreshed());
					AemDBServiceI aemService = this.getDbService();
					if(aemService != null)
					{
						// A missing gateway record is logged as a warning and ends the poll
						// without touching the device.
						EnergyManagedResource hmc = aemService.getBaseResource(hmcOID, EnergyManagedResource.ResourceType.GATEWAY);
						if(hmc == null)
						{
							_logger.log(Level.WARNING, "DS8kHandler.process() HMC OID="+hmcOID+" returns null gateway for storage device OID="+storage.getMoid());
							return;
						}
						gateway = (Gateway)hmc;		
						String accessInfo = gateway.getAccessURL();
						String[] creds = null;
						// Credentials are looked up by the gateway's access URL; a null result
						// ends the poll before any connection is tried.
						creds = ApplianceCredentialUtils.retrieveCredentials(accessInfo);
						_logger.log(Level.FINEST, "DS8kHandler.process() creds="+creds);
				        if(creds == null)
				        {
				        	_logger.log(Level.SEVERE, "DS8kHandler.process() credentials are invalid: creds="+creds+" for accessInfo="+accessInfo+" HMC OID="+hmcOID+
				        			" storage OID="+storage.getMoid());
				        	return;
				        }
				        NIServices services = DS8kDiscoveryExt.getNIService(accessInfo, creds);
				        // A null service or a failed connection ends the poll with nothing stored.
				        if(services == null || !DS8kDiscoveryExt.makeConnection(services))
				        {
				        	_logger.log(Level.SEVERE, "DS8kHandler.process() can't connect to system any more for HMC OID="+hmcOID+" with creds="+creds);
				        	return;
				        }
				        //if here then it connected
				        if(services.getConnectionType() == 3)
				        {					
							//pollingData will populate and hold all sensor data, then be added to the db
							ArrayList<AbstractDataCollection> _pollingData = new ArrayList<AbstractDataCollection>();
							//first get our storage facility from whole list
							NIStorageFacility facility = this.getFacilityForDevice(storageDevice, services, aemService);
							// The lookup has already disconnected the services in its finally
							// block, so a null facility just returns here.
							if(facility == null)
							{
								_logger.log(Level.WARNING, "DS8kDiscoveryExt.process() no facility found for OID="+
										storageDevice.getMoid()+", cannot get data");
								return;
							}
							int timeStop = this.getTimeStop();
							// Both start and stop begin as the handler's stop time; timeStart is
							// then reset by whichever time-window branch runs below.
							int timeStart = this.getTimeStop();
							//other needed parms
							int avgTemp = facility.getMeasuredAverageInternalTemp();
							int maxTemp = facility.getMeasuredMaximumOperatingTemp();
							int avgPower = facility.getMeasuredPowerUsage();
							long ioUsage = facility.getMeasuredIOUsage();
							Calendar date = facility.getTimeMeasurementUpdated();			
							_logger.log(Level.FINEST, "avgTemp="+avgTemp+";maxTemp="+maxTemp+";avgPower="+avgPower+";ioUsage="+ioUsage+";date="+date);
							Integer dateTime = null;
							
							//dates come back in Calendar in milliseconds we need seconds
							if(date != null)
							{
							  // Seconds since the epoch as an int, e.g. 1300000000123 ms becomes
							  // 1300000000 s; the remainder below one second is dropped.
							  dateTime = new Long(date.getTimeInMillis()/1000).intValue();
							}
							// All four readings at zero is handled as a device that needs a
							// firmware update: polling is switched off and the change is saved by
							// the setResourceData call after this chain.
							if(avgTemp == 0 && maxTemp == 0 && avgPower == 0 && ioUsage == 0)
							{
								_logger.log(Level.WARNING, "dateTime="+dateTime+";avgTemp="+avgTemp+";maxTemp="+
										maxTemp+";avgPower="+avgPower+";ioUsage="+ioUsage);
								this.setAsNeedsUpdate(storageDevice, aemService);
							}
							else if(avgTemp == -1 && 
						    		maxTemp == -1 &&
						    		avgPower == -1 && 
						    		ioUsage == -1)
							{
								_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() device is not returning data, don't do anything just log it" +
										"dateTime="+dateTime+";avgTemp="+avgTemp+";"
						    		+ "maxTemp="+maxTemp+";avgPower="+avgPower+";ioUsage="+ioUsage);
								//check our support level here
								try
								{
								  this.setAsSupported(storageDevice);
								  aemService.setResourceData(storageDevice);
								}
								catch(AEMException e)
								{
									_logger.log(Level.SEVERE, "DS8kDiscoveryExt.process() not able to set OID="+storageDevice.getMoid()+" at SUPPORTED level", e);
								}									
							}
							else if (dateTime == null)
							{
								_logger.log(Level.WARNING, "DS8kDiscoveryExt.process() dateTime is NULL with data, but can't add it because there's no timestamp");
							}
							else
						    {							
								//check our support level here
								this.setAsSupported(storageDevice);
								
								// Normal case: the device was polled before and its reading is not
								// older than the last one stored.
								if(timeLastPolled != -1 && (dateTime.compareTo(timeLastRefreshed) >= 0))
								{
									// An unchanged timestamp means the facility has not refreshed;
									// the method returns before the device is written back.
									if(!dateTime.equals(timeLastRefreshed))
									{
										_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() MOID="+storageDevice.getMoid()+
												" has new data and it's not first interval");
										//if the last poll is more than two intervals old, only cover the last interval
										if((timeStop - (DEVICE_TIME_INTERVAL * 60 * 2)) > timeLastPolled)
										{
											timeStart = timeStop - (DEVICE_TIME_INTERVAL * 60);
										}
										else
										{
											timeStart = timeLastPolled;
										}
										// Recording the reading's timestamp lets the next poll
										// detect an unchanged reading through the equality check
										// above.
										storageDevice.setTimeLastRefreshed(dateTime);
										storageDevice.setTimeLastPolled(timeStop);
										_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() values for initial discover or server restart:timeStart="+timeStart+
												"; timeLastPolled="+storageDevice.getTimeLastPolled()+
												"; timeLastRefreshed="+storageDevice.getTimeLastRefreshed());
									}
									else
									{
										//time is the same, no new data
										_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() MOID="+
												storageDevice.getMoid()+" has no new data, just skip."+
												"timeLastRefreshed="+timeLastRefreshed+";dateTime="+dateTime);
										return;
									}
								}
								else
								{
									_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() MOID="+
											storageDevice.getMoid()+" is either initial discover or server restart or data from the past");
									_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() dateTime="+dateTime+";timeLastRefreshed="+timeLastRefreshed);
									// First poll, restart (timeLastPolled -1) or a reading older
									// than the stored one: a one-second window ending at timeStop
									// is used, and the stored times are reset to the new values.
									timeStart = timeStop - 1;
									storageDevice.setTimeLastRefreshed(dateTime);
									storageDevice.setTimeLastPolled(timeStop);
									_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() values for initial discover or server restart:timeStart="+timeStart+
											"; timeLastPolled="+storageDevice.getTimeLastPolled()+
											"; timeLastRefreshed="+storageDevice.getTimeLastRefreshed());
								}
								// Zero and -1 both count as no reading; a real value is kept on
								// the device itself as ops per hour, not added to the polling
								// data.
								if(ioUsage != -1 && ioUsage != 0)
								{
									_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() adding ioUsage="+ioUsage+" to MOID="+storageDevice.getMoid());
									storageDevice.setOpsPerHr(ioUsage);
								}
								// An environment record is added if at least one of the two
								// temperatures is real; the other is left unset.
								if((avgTemp != -1 && avgTemp != 0) || 
								    		(maxTemp != -1 && maxTemp != 0))
								{
		  							AbstractDataCollection dataColl = new AbstractDataCollection();
		  							_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() adding avgTemp="+avgTemp+" to MOID="+storageDevice.getMoid());
		  							_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() adding maxTemp="+maxTemp+" to MOID="+storageDevice.getMoid());
		  							EnvironmentData enData = new EnvironmentData();
		  							if(avgTemp != -1 && avgTemp != 0)
		  							{
		  								enData.setAmbientTemp(avgTemp);
		  							}
		  							if(maxTemp != -1 && maxTemp != 0)
		  							{
		  								enData.setAmbientTempMax(maxTemp);
		  							}		
		  							dataColl.addData(enData);
		  							//pollingData will have one data item per minute so time stamp will match AbstractDataCollection timeStop
		  							dataColl.setTimeStart(timeStop);
		  							dataColl.setTimeStop(timeStop);
		  							// The record is keyed by the handler's own MOID, not by
		  							// storageDevice.getMoid().
		  							dataColl.setMoid(this.getMoid());
		  							_pollingData.add(dataColl);
								}
					  			if(avgPower != -1 && avgPower != 0)
					  			{
					  				AbstractDataCollection dataColl = new AbstractDataCollection();
					  				_logger.log(Level.FINEST, "DS8kDiscoveryExt.process() adding avgPower="+avgPower+" to MOID="+storageDevice.getMoid());
					  				//add power data
					  				ACPowerData powerData = new ACPowerData();
					  				powerData.setAvgPower(avgPower);
					  				dataColl.addData(powerData);
					  				// Power uses the window computed above, e.g. 9100 to 10000 in
					  				// the example.
					  				dataColl.setTimeStart(timeStart);
					  				dataColl.setTimeStop(timeStop);
					  				dataColl.setMoid(this.getMoid());
					  				_pollingData.add(dataColl);	
					  			}
					  			// Polling data is only written when at least one record was built.
					  			if(_pollingData.size() > 0)
					  			{
					  			  //append this to the current Polling data
					  			  _logger.log(Level.FINEST, "DS8kDiscoveryExt.process() adding pollingData="+_pollingData);
					  			  this.getDbService().addPollingData(_pollingData);
					  			  _logger.log(Level.FINEST,"DS8kDiscoveryExt.process() timeLastRefreshed ="+storageDevice.getTimeLastRefreshed()+
					  					";timeLastPolled="+storageDevice.getTimeLastPolled());
					  			}
							}
						    // Reached after every branch of the readings chain except the
						    // unchanged-timestamp return, so updated times, capabilities and
						    // polling state are saved here.
						    try
							{
							  //new timeLastRefreshed values was set in above call, so set the resource back into DB
							  PollingQueueElement.setResourceData(storageDevice);					
							}
					        catch(AEMException e)
					        {
					      	  _logger.log(Level.SEVERE, "DS8kDiscoveryExt.process() Having trouble setting ResourceData moid="+storageDevice.getMoid(), e);
					        }
					    }
						else
						{
							//not a web connection, nothing to poll
							services.disconnect();
						}
					}
				}
			}
		}
		_logger.exiting(CLASSNAME, "process");
	}
	
	/**
	 * Marks the device as needing a firmware update: sends an event, deactivates polling
	 * and sets the support level to NEEDS_UPDATE.
	 * @param emr
	 * @param aemService
	 */
	private void setAsNeedsUpdate(EnergyManagedResource emr, AemDBServiceI aemService)
	{
		// Only the event is stored directly; changes to polling state and capabilities stay on the
		// given object until the caller saves it.
		_logger.entering(CLASSNAME, "setAsNeedsUpdate", new Object[]{emr,aemService});
		_logger.log(Level.WARNING, "DS8kDiscoveryExt.setAsNeedsUpdate() device is now unsupported: send event, set support level as needs update, and deactivate polling. User MUST manually reactive polling if we get to this point.");
		EventData eventData = EventDataDefaults.getEventData("AEM_RESOURCE_UNSUPPORTED_FIRMWARE", emr.getMoid());
		// The device name is the only substitution value for the event text.
		eventData.setTextSubstitutionVariables(new String[]{emr.getName()});
		aemService.addEventData(eventData);
		emr.setPollingActive(false);
		ResourceCapabilities capabilities = emr.getResourceCapabilities();
  		// A missing capabilities object is created for this MOID so the support level can be set.
  		if(capabilities == null)
  		{
  			capabilities = new ResourceCapabilities(emr.getMoid());
  		}
  		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.NEEDS_UPDATE);
  		// Power metering is turned off along with the support level; setAsSupported turns it back
  		// on.
  		capabilities.setPowerMeteringCapable(false);
  		emr.setResourceCapabilities(capabilities);
  		_logger.exiting(CLASSNAME, "setAsNeedsUpdate");
	}
	
	// Marks the device SUPPORTED and power-metering capable, creating a capabilities object when
	// there is none; nothing is saved here, so the caller must persist the device.
	private void setAsSupported(StorageDevice storageDevice)
	{
		_logger.entering(CLASSNAME, "setAsSupported");
	    ResourceCapabilities capabilities = storageDevice.getResourceCapabilities();
  		if(capabilities == null)
  		{
  			capabilities = new ResourceCapabilities(storageDevice.getMoid());
  		}
  		capabilities.setSupportLevel(ResourceCapabilities.SupportLevel.SUPPORTED);
  		capabilities.setPowerMeteringCapable(true);
  		storageDevice.setResourceCapabilities(capabilities);
  		_logger.exiting(CLASSNAME, "setAsSupported");
	}
	
	private NIStorageFacility getFacilityForDevice(EnergyManagedResource storageDevice, NIServices services, AemDBServiceI aemService)
	{
	  _logger.entering(CLASSNAME, "getFacilityForDevice", new Object[]{storageDevice,services});
	  NIStorageFacility ret = null;
	  // A facility ID derived from the serial allows one direct query; when it is null, every
	  // facility is scanned instead.
	  NIStorageFacilityID facilityID = DS8kDiscoveryExt.getFacilityID(storageDevice.getSerial());
	  try
	  {
		//if we've got a facility ID, use it
		if(facilityID != null)
		{
			//Retrieve the storage facility representing this supported facility
			NIConfigQueryResult  storageFacilityQResult  = services.getDomainService().getStorageFacility(facilityID);
			if(!storageFacilityQResult.isSuccessful()) {
			   _logger.log(Level.FINEST, "DS8kDiscoveryExt.getFacilityForDevice() Error " +
					Integer.toHexString(storageFacilityQResult.getCode()) +
					" querying storage facility.\n");
			    // A failed query returns null, and the finally block still disconnects.
			    return ret;
			}
			List rsc = storageFacilityQResult.getResourceList();
			if(rsc != null && !rsc.isEmpty())
			{
				// Only the first facility in the result list is used.
				ret = (NIStorageFacility)rsc.get(0);
				_logger.log(Level.FINEST, "DS8kDiscoveryExt.getFacilityForDevice() facility="+ret);
			}
			//return this then
			return ret;
		}
	    //we have to figure out which facility matches by serial number instead
		String serialID = "IBM.2107-"+storageDevice.getSerial();
		//get a list of facilities
		NIConfigQueryResult  storageFacilityQResult  = services.getDomainService().getStorageFacilities();
		if(!storageFacilityQResult.isSuccessful()) 
		{
			   _logger.log(Level.FINEST, "DS8kDiscoveryExt.getFacilityForDevice() Error " +
					Integer.toHexString(storageFacilityQResult.getCode()) +
					" querying storage facility.\n");
			    return ret;
		}
		List resources = storageFacilityQResult.getResourceList();
		//loop through the resources and find a ESS with matching facilityID
		if(resources != null && resources.size() > 0)
		{
			// Each facility's storage units are queried in turn; the first unit whose ID text
			// equals serialID selects its facility and ends the search.
			for(int i = 0; i < resources.size(); i++)
			{
				// The facility under test is held locally and is given to ret only on a match.
				NIStorageFacility curFacility = (NIStorageFacility)resources.get(i);
				NIStorageFacilityID curFacilityID = (NIStorageFacilityID)curFacility.getID();
				//get the storage devices in the facility
				NIConfigQueryResult storages = services.getDomainService().getESSs(curFacilityID);
				// A failed ESS query for one facility is logged and the scan moves on to the next
				// facility.
				if(storages != null && !storages.isSuccessful()) {
					_logger.log(Level.FINEST, "DS8kDiscoveryExt.getFacilityForDevice() Error " +
						Integer.toHexString(storages.getCode()) +
						" querying ESS.\n");
				} 
				else {
					List storageDevices=null;
					storageDevices = storages.getResourceList();
					if (storageDevices!=null ) {
					   NIESSID storageID = null;
					   for(int j = 0; j < storageDevices.size(); j++)
					   {
						  storageID = (NIESSID)((NIESS) storageDevices.get(j)).getID();
						  //check the ID vs storage device
						  if(storageID != null && storageID.toString().equals(serialID))
						  {
							  _logger.log(Level.FINEST, "DS8kDiscoveryExt.getFacilityForDevice() found matching facility with ID="+
									  curFacilityID);
							  ret = curFacility;
							  return ret;
						  }
					   }
					}
					else
					{
						_logger.log(Level.FINEST, "DS8kDiscoveryExt.getFacilityForDevice() storageDevices is NULL for facilityID="+
							  curFacilityID);
					}
				}
			}
		}
	  }
	  catch(NIUnavailableServerException niuse)
	  {
		  _logger.log(Level.SEVERE, "DS8kDiscoveryExt.getFacilityForDevice() Unavailable Exception");
	  }
	  catch(NIUnsupportedException nise)
	  {
		  _logger.log(Level.SEVERE, "DS8kDiscoveryExt.getFacilityForDevice() Unsupported Exception");
		  // An unsupported response flags the device as needing an update and saves it at once,
		  // because process gets null back and returns without saving.
		  this.setAsNeedsUpdate(storageDevice, aemService);
		  try
		  {
		    PollingQueueElement.setResourceData(storageDevice);					
		  }
	      catch(AEMException e)
	      {
	    	  _logger.log(Level.SEVERE, "DS8kDiscoveryExt.process() Having trouble setting ResourceData moid="+storageDevice.getMoid(), e);
	      }
	  }
	  catch(NIUnauthorizedServerException nise)
	  {
		  _logger.log(Level.SEVERE, "DS8kDiscoveryExt.getFacilityForDevice() Unauthorized Server");
	  }
	  catch(NIServerException nise)
	  {
		  _logger.log(Level.SEVERE, "DS8kDiscoveryExt.getFacilityForDevice() Server Exception");
	  }
	  finally
	  {
		 // Runs on every exit, including the early returns, so the connection process opened is
		 // always closed by this method.
		 services.disconnect();
		 _logger.exiting(CLASSNAME, "getFacilityForDevice",ret);
	  }
	  // Reached when no facility matched or an exception was caught; ret is then still null.
	  return ret;
	}	
}
