package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage facility described offline: its disk packs, port counts and storage servers.
 */
public interface NIOfflineStorageFacility extends NIStorageFacility {

  /** Returns the disk drive module packs. */
  public NIDDMPack[] getDDMPacks();

  /** Sets the disk drive module packs. */
  public void setDDMPacks(NIDDMPack[] ddmPacks);

  /** Returns the number of short wave fibre channel ports. */
  public int getNumFibreChannelShortWave();

  /** Sets the number of short wave fibre channel ports. */
  public void setNumFibreChannelShortWave(int numFibreChannelShortWave);

  /** Returns the number of long wave fibre channel ports. */
  public int getNumFibreChannelLongWave();

  /** Sets the number of long wave fibre channel ports. */
  public void setNumFibreChannelLongWave(int numFibreChannelLongWave);

  /** Returns the number of Ethernet ports. */
  public int getNumEthernet();

  /** Sets the number of Ethernet ports. */
  public void setNumEthernet(int numEthernet);

  /** Returns the number of ESCON ports. */
  public int getNumEscon();

  /** Sets the number of ESCON ports. */
  public void setNumEscon(int numEscon);

  /** Returns the number of storage servers. */
  public int getNumESS();

  /** Sets the number of storage servers. */
  public void setNumESS(int numESS);

  /** Returns the offline storage servers of this facility. */
  public NIOfflineESS[] getOfflineESSs();
}
