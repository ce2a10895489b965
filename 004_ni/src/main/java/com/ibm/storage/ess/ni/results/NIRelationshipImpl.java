package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

import java.io.Serializable;

/**
 * This class is a simple implementation of the NIRelationship interface
 * 
 * 
 */
public class NIRelationshipImpl implements NIRelationship, Serializable {

    private static final long serialVersionUID = 1L;
	/**
	 * Indicates the resource identifier pair associated with this relationship
	 */
	private NIResourceIDPair pair = null;
	/**
	 * Attributes of this relationship
	 */
	private NIAttribute attributes = null;

    /**
     * Construcor taking 2 parameters.
     * 
     * @param pair
     * @param attributes
     */
    public NIRelationshipImpl(NIResourceIDPair pair, NIAttribute attributes) {
        this.pair = pair;
        this.attributes = attributes;
    }

    // Interface Method

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIRelationship#getResourcePair()
     */
    public NIResourceIDPair getResourcePair() {
        return this.pair;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIRelationship#getAttributes()
     */
    public NIAttribute getAttributes() {
        return this.attributes;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
		StringBuffer display = new StringBuffer("NIRelationshipImpl[");
		// This assumes pair is not null. With a null pair, toString throws NullPointerException,
		// even though equals accepts a null pair.
		display.append("Source=" +  this.pair.getSource() + ", ");
		display.append("Target=" + this.pair.getTarget() +  ", ");
		display.append("Attr = " + this.attributes + "]");
        return display.toString();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
	public boolean equals(Object value) {
		boolean result = true;
		if (value == null){
			result = false;
		}else if (this.pair == null) {
			// Two relationships with null pairs count as equal.
			result = ((NIRelationshipImpl)value).pair == null;
		}else{
			NIRelationshipImpl other = (NIRelationshipImpl)value;
			result = this.pair.equals(other.pair);
		}
		return result;
	}

    /**
     * @see java.lang.Object#hashCode()
     */
	public int hashCode() {
		return (this.pair == null) ? 0 : this.pair.hashCode();
	}

}
