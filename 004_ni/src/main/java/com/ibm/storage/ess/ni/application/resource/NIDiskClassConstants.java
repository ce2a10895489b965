package com.ibm.storage.ess.ni.application.resource;

/**
 * Constants specifying the type of disk. These types differ across the generations of ESS hardware.
 * In the 800 and prior family device adapters, SSA disk loops (and their associated array sites)
 * were either ENTERPRISE or ATA. In the 2105-F20 and subsequent devices, the port cards (or device
 * adapters) are on a Fibre Channel loop and the array sites can be either ATA or ENTERPRISE.
 */
public interface NIDiskClassConstants
{
    
  /**
   * The unknown DDM class for a drive type that is not supported or is unknown.
   */
  static final int DISK_CLASS_UNKNOWN        = -1;
  
  /**
   * The DDM Class of reserved array sites.
   */
  static final int DISK_CLASS_RESERVED       = 0;

  /**
   * <p>
   * The enterprise type (SCSI) disk class. The <code>DISK_CLASS_ENTERPRISE</code> array has 8 DDMs,
   * the rank has 6 DDMs. 
   * <p>
   * Supported RAID types are:
   * <ul>
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5 RAID5} (6+p+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5_PLUS RAID5-PLUS} (7+p)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID10 RAID10} (3+3+2s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID6 RAID6} (5+2P+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID6_PLUS RAID6-PLUS} (6+2P)
   * </ul>
   */
  static final int DISK_CLASS_ENTERPRISE     = 1;

  /**
   * <p>
   * The ATA type disk class. The <code>DISK_CLASS_ATA</code> array has 8 DDMs, the rank has 6 DDMs.
   * <p>
   * Supported RAID types are:
   * <ul>
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5 RAID5} (6+p+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5_PLUS RAID5-PLUS} (7+p)
   * </ul>
   */
  static final int DISK_CLASS_ATA            = 2;

  /**
   * <p>
   * The Solid State disk class. A <code>DISK_CLASS_SOLID_STATE</code> array has 8 DDMs, the rank has 6 DDMs.
   * <p>
   * Supported RAID types are:
   * <ul>
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5 RAID5} (6+p+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5_PLUS RAID5-PLUS} (7+p)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID10 RAID10} (3+3+2s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID6 RAID6} (5+2P+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID6_PLUS RAID6-PLUS} (6+2P)
   * </ul>
   * Note that some device-adapter limitations exist for this drive type.
   * For example, the size of the extent pool within an encryption group needs to be 1TB or less.
   * And a device-adapter can support up to 4 groups of Solid-State drives.
   */
  static final int DISK_CLASS_SOLID_STATE     = 4;

  /**
   * <p>
   * The SATA disk class. The <code>DISK_CLASS_SATA</code> array has 8 DDMs, the rank has 6 DDMs.
   * <p>
   * Supported RAID types are:
   * <ul>
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5 RAID5} (6+p+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID5_PLUS RAID5-PLUS} (7+p)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID10 RAID10} (3+3+2s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID6 RAID6} (5+2P+s)
   * <li> {@link com.ibm.storage.ess.ni.option.config.NIRaidType#RAID6_PLUS RAID6-PLUS} (6+2P)
   * </ul>
   */
  static final int DISK_CLASS_SATA            = 5;
}
