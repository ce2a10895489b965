package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.Serializable;
import java.util.Objects;

/**
 * Contains information about a single PPRC path.
 */
public class NILogicalPPRCPathImpl
         implements NILogicalPPRCPath, Serializable {

    private static final Logger logger = NILoggerFactory.getLogger(NILogicalPPRCPathImpl.class);

    private static final long serialVersionUID = 1L;

    private NILSSID sourceLSS = null;

    /**
     * -1 and the other defaults only apply when the pair/data constructor is used, which sets none
     * of these legacy fields.
     */
    private int targetLSS = -1;

    private int targetSSID = -1;

    private String targetSequenceNumber = "Unknown";

    /**
     * 0xFFFF is the state default for objects built from a resource pair, which never set this
     * field.
     */
    private int state = 0xFFFF;

    private NIHostPortID localPort = null;

    private NIResourceID destinationPort = null;

    private long targetWWNN;

	private NIResourceIDPair resourceIDPair = null;

	private NILogicalPPRCPathData[] PPRCPathData = null;


    /**
     * Creates a NILogicalPPRCPath.
     *
     * @param source
     *     The source LSS.
     * @param targetLSSNumber
     *     The target LSS number.
     * @param targetSSID
     *     The target SSID.
     * @param targetSequenceNumber
     *     The target sequence number.
     * @param localPort
     *     The local port portion of the PPRC path.
     * @param destinationPort
     *     The destination port of the PPRC path.
     * @param state
     *     The state of the PPRC path.
     * @param targetWWNN
     *     The target World Wide Node Name.
     */
    public NILogicalPPRCPathImpl(NILSSID source, int targetLSSNumber,
                                int targetSSID, String targetSequenceNumber,
                                NIHostPortID localPort, NIResourceID destinationPort,
                                int state, long targetWWNN) {
        this.sourceLSS = source;
        this.targetLSS = targetLSSNumber;
        this.targetSSID = targetSSID;
        this.targetSequenceNumber = targetSequenceNumber;
        this.localPort = localPort;
        this.destinationPort = destinationPort;
        this.state = state;
        this.targetWWNN = targetWWNN;
    }

    /**
     * Creates a NILogicalPPRCPath.
     *
     * @param idPair
     *     The source and target LSS pair.
     * @param PPRCPathData
     *     NILogicalPPRCPathData[], pointer to the PPRC Path Data 
     */
	public NILogicalPPRCPathImpl(NIResourceIDPair idPair, NILogicalPPRCPathData[] PPRCPathData) 
	{
		// In this form the getters take values from the pair and from element 0 of the path data,
		// not from the legacy fields.
		this.resourceIDPair = idPair;
		this.PPRCPathData = PPRCPathData;
	}
	
    /**
     * Retrieves the source LSS for the PPRC path.
     *
     * @return The source LSS for the PPRC path.
     */
    public NILSSID getSourceLSS() {
		// A non-null resource pair takes precedence; its source and target are cast to NILSSID, so
		// other ID types throw ClassCastException.
		if (this.resourceIDPair != null)
			return (NILSSID) this.resourceIDPair.getSource();
		else
			return this.sourceLSS;
    }

    /**
     * Retrieves the target LSS number for the PPRC path.
     *
     * @return The target LSS number for the PPRC path.
     */
    public int getTargetLSSNumber() {
		if (this.resourceIDPair != null)
			return ((NILSSID) this.resourceIDPair.getTarget()).getLSSNumber();
		else
			return this.targetLSS;
    }

    /**
     * Retrieves the target SSID for the PPRC path.
     *
     * @return The target SSID for the PPRC path.
     */
    public int getTargetSSID() {
		if (this.resourceIDPair != null)
			return ((NILSSID) this.resourceIDPair.getTarget()).getSSID();
		else
			return this.targetSSID;    	
    }

    /**
     * Returns the state of the PPRC path.
     *
     * @return The state of the PPRC path.
     */
    public int getState() {
		// Only the first path's state is reported, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		if (this.PPRCPathData != null)	
			return ((NILogicalPPRCPathStatusImpl)this.PPRCPathData[0].getPPRCPathStatus()).get2105PathState();
		else
			return this.state;    	
    }

    /**
     * Retrieves the host port portion of the PPRC path.
     *
     * @return The host port portion of the PPRC path.
     */
    public NIHostPortID getPort() {
		if (this.PPRCPathData != null)
			return this.PPRCPathData[0].getPrimaryPortID();
		else
			return this.localPort;
    }

    /**
     * Retrieves the destination port portion of the PPRC path.
     *
     * @return The destination port portion of the PPRC path.
     */
    public NIResourceID getDestinationPort() {
		if (this.PPRCPathData != null)
			return this.PPRCPathData[0].getSecondaryPortID();
		else    	
    		return this.destinationPort;
    }

    /**
     * Retrieves the target sequence number of the PPRC path.
     *
     * @return The target sequence number of the PPRC path.
     */
    public String getTargetSequenceNumber() {
		if (this.resourceIDPair != null)
			return this.resourceIDPair.getTarget().getESS().getSequence();
		else
			return this.targetSequenceNumber;    	
    }

    /**
     * Retrieves the target World Wide Node Name for the PPRC path.
     *
     * @return The target World Wide Node Name for the PPRC path.
     */
    public long getTargetWWNN() {
		if (this.resourceIDPair != null)
			return this.resourceIDPair.getTarget().getESS().getWWNN();
		else
			return this.targetWWNN;    	
    }

    /**
     * Gets the resource id pair used in this object.
     * 
     * @return The resource id pair for this PPRC Path.
     * 
     */
    public NIResourceIDPair getResourcePair() {
		return this.resourceIDPair;
    }
    
    /**
     * Retrieves the PPRC Path Data List.
     * @return The NILogicalPPRCPathData list.
     */
    public NILogicalPPRCPathData[] getPPRCPathData() {
		return this.PPRCPathData;
    }    
    
    /**
     * Retrieves String representation of the object.
     *
     * @return String representation of the object
     */
    public String toString() {
		// Any failure while formatting is logged and gives "ERROR", so toString never throws.
		try
		{
			StringBuffer buffer = new StringBuffer();

			// The detailed form is used only when both the pair and the path data are set;
			// otherwise the legacy fields are printed.
			if (this.resourceIDPair != null && PPRCPathData != null)
			{
				buffer.append(":Local:");
				buffer.append((NILSSID) this.resourceIDPair.getSource());
				buffer.append(":Remote:");
				buffer.append(this.resourceIDPair.getTarget().getESS().getSequence());
				buffer.append(".");
				buffer.append(((NILSSID) this.resourceIDPair.getTarget()));
				buffer.append(".0x");
				buffer.append(Long.toHexString(((NILSSID) this.resourceIDPair.getTarget()).getSSID()));
				buffer.append(".0x");
				buffer.append(Long.toHexString(this.resourceIDPair.getTarget().getESS().getWWNN()));

				for (int i = 0; i < PPRCPathData.length; i++)
				{
					buffer.append(":Port: " + i + " - ");
					buffer.append(PPRCPathData[i].getPrimaryPortID());
					buffer.append(PPRCPathData[i].getSecondaryPortID());
					buffer.append(":State: " + i + " ");
					buffer.append(PPRCPathData[i].getPPRCPathStatus().getPathState());
				}
			}
			else
			{
				buffer.append(":Local:");
				buffer.append(this.sourceLSS);
				buffer.append(this.localPort);
				buffer.append(":Remote:");
				buffer.append(this.targetSequenceNumber);
				buffer.append(".");
				buffer.append(this.targetLSS);
				buffer.append(".0x");
				// Widening to long keeps the hex sign-extended, so an SSID of -1 prints as
				// ffffffffffffffff.
				buffer.append(Long.toHexString(this.targetSSID));
				buffer.append(this.destinationPort);
				buffer.append(".0x");
				buffer.append(Long.toHexString(this.targetWWNN));
				buffer.append(":State:");
				buffer.append(this.state);
			}
			return buffer.toString();
		}
		catch (Exception e)
		{
			logger.throwable(e);
			return "ERROR";
		}
	}
    
    /**
     * Checks to see if the two objects are equal.
     * @param o
     *            A PPRC path to check for equality.
     * @return True if the objects are equal, false otherwise.
     */
    public boolean equals(Object o) {
    	
    	boolean flag;
    	
    	if (o == null)
    		flag = false;
    	else
    	{
    		// Two legacy objects are equal when all of their legacy fields are equal.
    		if (this.resourceIDPair == null)
    		{
    			// we are a legacy object, if the other side isn't too, fail the equals
    			NILogicalPPRCPathImpl other = (NILogicalPPRCPathImpl) o;
    			flag = other.resourceIDPair == null
    				&& Objects.equals(this.sourceLSS, other.sourceLSS)
    				&& this.targetLSS == other.targetLSS
    				&& this.targetSSID == other.targetSSID
    				&& Objects.equals(this.targetSequenceNumber, other.targetSequenceNumber)
    				&& Objects.equals(this.localPort, other.localPort)
    				&& Objects.equals(this.destinationPort, other.destinationPort)
    				&& this.state == other.state
    				&& this.targetWWNN == other.targetWWNN;
    		}
    		else
    		{
    			NILogicalPPRCPathImpl other = (NILogicalPPRCPathImpl) o;
    			flag = this.resourceIDPair.equals(other.resourceIDPair);
    		}
    	}
    	
    	return flag;
    }

    public int hashCode() {
    	if (this.resourceIDPair != null)
    		return this.resourceIDPair.hashCode();
    	int h = this.targetLSS;
    	h = 31 * h + this.targetSSID;
    	h = 31 * h + this.state;
    	h = 31 * h + (int) (this.targetWWNN ^ (this.targetWWNN >>> 32));
    	h = 31 * h + (this.targetSequenceNumber == null ? 0 : this.targetSequenceNumber.hashCode());
    	return h;
    }
}
