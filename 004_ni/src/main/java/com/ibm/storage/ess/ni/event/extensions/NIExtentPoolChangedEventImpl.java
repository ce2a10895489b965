/*
 * Builds an extent-pool change event in one of two ways: from two pools, stamping the current
 * time, or from a raw buffer through setData. setData decodes an old and a new pool record. When
 * their extent status differs and the new pool has more than zero space-efficient volumes, it
 * prepares one SNMP trap that getSnmpTraps returns. getListenerTypes puts the change listener
 * ahead of the parent class's listener types.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap223;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Calendar;
import java.util.Vector;

public class NIExtentPoolChangedEventImpl extends NIExtentPoolEventImpl implements
		NIExtentPoolChangedEvent, NIEventExtractionConstants {

	private static final Logger logger = NILoggerFactory
			.getLogger(NIExtentPoolChangedEventImpl.class);
	private static final long serialVersionUID = 1L;
	private NIExtentPool oldResource;
    private NIExtentPool newResource;
    private static Class listenerTypes[] = null;
    private Vector trapVector = null;
    
    public NIExtentPoolChangedEventImpl() {
    	
    }
    
    public NIExtentPoolChangedEventImpl(NIExtentPool oldResource, NIExtentPool newResource) {
        this.oldResource = oldResource;
        this.newResource = newResource;
        this.date = Calendar.getInstance().getTime();
    }

	public void setData(byte[] data){
		NIByteArray array = new NIByteArray(data);
		// The flag at offset 0 fixes the byte order for every later read, so it must be set before
		// the lengths are extracted.
		array.setBigEndian(array.extractBooleanZeroTrue(0));
		int offset = 4;
		int oldLength = array.extractInt(offset, true);
		offset += 4;
		// length of the new pool record; read but not used
		array.extractInt(offset, true);

		offset += 4;
		boolean useFlag = array.extractBooleanZeroTrue(offset);

		// Layout traced: flag at 0, old length at 4, new length at 8, use flag at 12, and the old
		// record starts at 20. With an old length of 100, the new record starts at 120.
		offset += 8;
		oldResource = this.extractNIExtentPool(array, offset, useFlag);
		offset += oldLength;
		newResource = this.extractNIExtentPool(array, offset, useFlag);
		
		if (oldResource.getExtentStatus() != newResource.getExtentStatus() && ((NIExtentPoolImpl) newResource).getNumSpaceEfficientVolumes() > 0) {
	    	// A null MTMS is logged with a stack trace, but the trap is still built with it.
	    	String mtms = array.extractString(offset, NIEventExtractionConstants.NI_MTMS_STRLEN + 1);
	    	if( mtms == null)
	    	{
	    		logger.warning("String mtms is null, dumping stack trace...");
	    		logger.throwable(new Throwable());
	    	}
	    	
	    	
	    	NISnmpTrap223 trap = new NISnmpTrap223(newResource, mtms);
			
			trapVector = new Vector();
			trapVector.add(trap);
	    }
	}
    
	/**
	 * allows access to the Extent Pool before this event
	 */
	public NIExtentPool getOldResource() {		
		return oldResource;		
	}

	/**
	 * allows access to the Extent Pool after this event
	 */
	public NIExtentPool getNewResource() {		
		return newResource;		
	}
        
	public Class [] getListenerTypes(){
		// Built on the first call and held in a static field, so all instances share one array.
		// With two parent types it has three entries, with the change listener first.
		if (listenerTypes == null) {
			buildListenerTypes();
		}
		return listenerTypes;
	}
	
	private void buildListenerTypes(){
		final Class [] superTypes = super.getListenerTypes();
		listenerTypes = new Class[ superTypes.length + 1];
		listenerTypes[0] = NIExtentPoolChangedEventListener.class;
		System.arraycopy( superTypes, 0, listenerTypes, 1, superTypes.length );
	}

	public Vector getSnmpTraps() {
		return trapVector;
	}	
}
