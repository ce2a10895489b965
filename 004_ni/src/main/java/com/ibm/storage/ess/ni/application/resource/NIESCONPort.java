package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * An ESCON I/O port.
 */
public interface NIESCONPort extends NIIOPort {

  /** Returns the ESCON address group of this port. */
  public NIAddressGroupID getESCONAddressGroup();

  /** Returns the ESCON port group of this port. */
  public int getESCONPortGroup();

  /** Sets the ESCON port group of this port. */
  public void setESCONPortGroup(int eSCONPortGroup);

  /** Returns the volume group of this port. */
  public NIVolumeGroupID getVolumeGroupID();

  /** Returns the destination address of this port. */
  public int getDestinationAddress();

  /** Sets the destination address of this port. */
  public void setDestinationAddress(int destinationAddr);

  /** Returns the ESCON node descriptor of this port. */
  public int[] getESCONNodeDescriptor();

  /** Sets the ESCON node descriptor of this port. */
  public void setESCONNodeDescriptor(int[] nodeDescriptor);
}
