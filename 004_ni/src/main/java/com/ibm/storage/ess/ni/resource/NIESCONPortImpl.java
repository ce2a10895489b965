/*
 * Extends the generic I/O port record with ESCON data: address group, port group, volume group, a
 * destination address and an int array node descriptor. The two constructors fill different
 * subsets of these fields and pass different arguments to the NIIOPortImpl constructor. Every
 * setter here passes its own name to the inherited addChangedMethod before storing the value.
 * toString puts the inherited text first and then adds the ESCON fields, setting a default port
 * speed string first if none is set.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIESCONPort;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIRequestedPortState;

public class NIESCONPortImpl
          extends NIIOPortImpl
          implements NIESCONPort {

    private static final long serialVersionUID = 1L;

    protected NIAddressGroupID eSCONAddressGroupID;
    protected int eSCONPortGroup;
    protected NIVolumeGroupID eSCONVolumeGroup;
    protected int destinationAddress;
    /**
     * Stored by reference; the constructor, setter and getter hand the same array back and forth
     * without copying.
     */
    protected int[] eSCONNodeDescriptor;

    //Create ESCON NIIOPort
    public NIESCONPortImpl(NIIOPortID portID,
                           String location,
                           int nibbleID,
                           int bayID,
                           int encID,
                           NIRequestedPortState requestedState,
                           NIAddressGroupID addressGroupID,
                           NIVolumeGroupID volumeGroupID,
                           int destinationAddress,
                           int[] eSCONNodeDescriptor) {
      // Builds a port with a requested state, a destination address and a node descriptor;
      // eSCONPortGroup stays 0, and no port speed string is set here.
      super(portID, location, nibbleID, bayID, encID, requestedState, 0);
      this.eSCONAddressGroupID = addressGroupID;
      this.eSCONVolumeGroup = volumeGroupID;
      this.destinationAddress = destinationAddress;
      this.eSCONNodeDescriptor = eSCONNodeDescriptor;
    }

    //Create ESCON NIESCONPort
    public NIESCONPortImpl(NIIOPortID portID,
                           String location,
                           int nibbleID,
                           int bayID,
                           int encID,
                           NIAddressGroupID addressGroupID,
                           NIVolumeGroupID volumeGroupID,
                           int logicalPortID,
                           int portGroupID) {
      // Builds a port with a logical port id and a port group; destinationAddress stays 0 and
      // eSCONNodeDescriptor stays null, so toString prints the descriptor as "null".
      super(portID, location, nibbleID, bayID, encID, 0, logicalPortID);
      this.eSCONAddressGroupID = addressGroupID;
      this.eSCONVolumeGroup = volumeGroupID;
      this.eSCONPortGroup = portGroupID;
      // Sets the same default speed string that toString falls back to when portSpeedStr is null.
      setPortSpeedString("200 Mb/s");
    }

    public NIESCONPortImpl() {
      super();
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIESCONPort#getDestinationAddress()
     */
    public int getDestinationAddress() {
      return destinationAddress;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIESCONPort#getESCONNodeDescriptor()
     */
    public int[] getESCONNodeDescriptor() {
      return eSCONNodeDescriptor;
    }

    public void setDestinationAddress(int destinationAddr){
      addChangedMethod("setDestinationAddress");
      destinationAddress = destinationAddr;
    }

    public void setESCONNodeDescriptor(int[] nodeDescriptor){
      addChangedMethod("setESCONNodeDescriptor");
      eSCONNodeDescriptor = nodeDescriptor;
    }

    public String toString()
    {
      StringBuffer storageESCONNodeDescriptorBuf = null;
      // Joins the values with ", " inside brackets, so {1, 2, 3} gives "[1, 2, 3]". The loop stops
      // one short of the end so the last value gets no separator. For an empty array the loop
      // bound is -1 and the length check keeps the code from reading index -1, which gives "[]".
      if ( (eSCONNodeDescriptor != null) ){
        storageESCONNodeDescriptorBuf = new StringBuffer("[");
        for (int i=0; i<(eSCONNodeDescriptor.length -1); i++){
          storageESCONNodeDescriptorBuf.append(eSCONNodeDescriptor[i] + ", ");
        }
        if (eSCONNodeDescriptor.length != 0){
          storageESCONNodeDescriptorBuf.append(eSCONNodeDescriptor[(eSCONNodeDescriptor.length -1)]);
        }
        storageESCONNodeDescriptorBuf.append("]");
      }
      StringBuffer storageESCON = new StringBuffer("NIESCONPort: [");

      // toString calls setPortSpeedString when portSpeedStr is null, before super.toString is
      // appended, so building the text can also change this object.
      if(portSpeedStr == null)
          this.setPortSpeedString("200 Mb/s");

      storageESCON.append(super.toString());
      storageESCON.append("addressGroupID = " + eSCONAddressGroupID + ", ");
      storageESCON.append("volumeGroupID = " + eSCONVolumeGroup + ", ");
      storageESCON.append("destinationAddress = " + destinationAddress + ", ");
      storageESCON.append("eSCONNodeDescriptor = " + storageESCONNodeDescriptorBuf + ", ");
      storageESCON.append("portGroupID = " + eSCONPortGroup + ", ");

      return storageESCON.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIESCONPort#getESCONAddressGroup()
     */
    public NIAddressGroupID getESCONAddressGroup() {
      return eSCONAddressGroupID;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIESCONPort#getESCONPortGroup()
     */
    public int getESCONPortGroup() {
      return eSCONPortGroup;
    }

    public void setESCONPortGroup(int eSCONPortGroup){
      addChangedMethod("setESCONPortGroup");
      this.eSCONPortGroup = eSCONPortGroup;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.application.resource.NIESCONPort#getVolumeGroupID()
     */
    public NIVolumeGroupID getVolumeGroupID() {
      return eSCONVolumeGroup;
    }
}
