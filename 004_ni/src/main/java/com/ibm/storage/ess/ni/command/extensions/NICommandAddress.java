package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.Serializable;

/*
 *  Module:  This class defines the addresses of a command sent to the agent.
 */
public class NICommandAddress
    implements Serializable
{
    /**
     * Sent across the wire as part of a command, so the serialized form must stay compatible
     * between both ends.
     */
    private static final long serialVersionUID = 1L;
    private NIMessageRouterAddress destinationAddress = null;
    private NIMessageRouterAddress returnAddress = null;

    /**
     * Returns an address of the destination.
     */
    public NIMessageRouterAddress getDestinationAddress()
    {
        return destinationAddress;
    }

    /**
     * Returns an address of the return address.
     */
    public NIMessageRouterAddress getReturnAddress()
    {
        return returnAddress;
    }
    
    /**
     * Sets the address of the destination.
     */
    public void setDestinationAddress(NIMessageRouterAddress address)
    {
        destinationAddress = address;
    }

    /**
     * Sets the address of the return address.
     */
    public void setReturnAddress(NIMessageRouterAddress address)
    {
        returnAddress = address;
    }
    
    /**
     * 
     * This method reverses the direction of the message, this should be done for responses to commands. 
     *
     */
    public void reverseAddress(){
    	// Swapping the two fields lets a response go back to the sender with the same object;
    	// calling this twice restores the original direction.
    	NIMessageRouterAddress temp = destinationAddress;
    	destinationAddress = returnAddress;
    	returnAddress = temp;
    }
    
    /**
     * Two addresses are equal when both fields match, and a null field matches only a null field;
     * hashCode is not overridden, so hash-based collections will not treat equal addresses as the
     * same key.
     */
    public boolean equals(Object other)
    {
        if(this == other) return true;
        return (other instanceof NICommandAddress &&
            (destinationAddress == (null) ? ((NICommandAddress)other).destinationAddress == (null) : destinationAddress.equals(((NICommandAddress)other).destinationAddress)) &&
            (returnAddress == (null) ? ((NICommandAddress)other).returnAddress == (null) : returnAddress.equals(((NICommandAddress)other).returnAddress)));
    }

    /**
     * A null address is printed as the text "null", for example "null:null" for a new object.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();

        str.append(destinationAddress);
        str.append(":");
        str.append(returnAddress);

        return str.toString();
    }
    
    /**
     * The copy shares the same address objects rather than copying them, so a later reverseAddress
     * on one object does not affect the other.
     */
    public Object clone(){
    	NICommandAddress newADD = new NICommandAddress();
    	newADD.setDestinationAddress(this.destinationAddress);
    	newADD.setReturnAddress(this.returnAddress);
    	return newADD;
    	
    }

}
