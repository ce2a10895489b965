package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIEnclosureID;

/**
 * Represents hardware in an ESS storage cluster that is installed and operating as a single unit.
 */
public interface NIStorageDeviceFRU extends NIFRU, NIDiskClassConstants {

	/**
	 * The state codes from 0 to 10 are separate values and not bit flags. A disk reports exactly
	 * one of them.
	 */
	int STATE_NORMAL = 0; // <!-- definition: Normal - no rebuild or verify in progress. -->
	int STATE_INSTALLING = 1; // <!-- definition: Installing -->
	int STATE_VERIFYING = 2; // <!-- definition: Verify/Compare in progress. -->
	int STATE_FORMATTING = 3; // <!-- definition: ARRAY: Format in progress. -->
	int STATE_INITIALIZING = 4; // <!-- definition: DISK: Initialize in progress. -->
	int STATE_CERTIFYING = 5; // <!-- definition: Certify in progress. -->
	int STATE_REBUILDING = 6; // <!-- definition: Rebuild in progress. -->
	int STATE_MIGRATION_TARGET = 7; // <!-- definition: Reserved for migration target disk. -->
	/**
	 * A source disk in this state must not be reassigned while its replacement is being prepared.
	 */
	int STATE_MIGRATING_SOURCE = 8; // <!-- definition: Disk about to be replaced, do not reassign. -->
	int STATE_FAILED = 9; //<!-- definition: Failed -->
	/**
	 * This is a failed state, but service is deferred, so the disk must be left undisturbed rather
	 * than repaired immediately.
	 */
	int STATE_FAILED_DEFERRED_SERVICE = 10; //<!-- definition: Failed, deferred service pending, do
						// not disturb. -->

	int DISK_USAGE_UNASSIGNED = 0; //<!-- definition: Unassigned -->
	/**
	 * The disk usage codes from 0 to 4 form a separate range from the state codes, even though the
	 * numbers overlap. They must not be compared with each other.
	 */
	int DISK_USAGE_UNCONFIGURED = 1; //<!-- definition: Unconfigured -->
	int DISK_USAGE_SPARE_REQUIRED = 2; //<!-- definition: Array Format Spare Required -->
	int DISK_USAGE_SPARE_NOT_REQUIRED = 3; //<!-- definition: Array Format Spare not Required -->
	/**
	 * Only a disk with this usage belongs to an array. It is then expected to have an array site
	 * and a position from 0 to 7.
	 */
	int DISK_USAGE_ARRAY_MEMBER = 4; //<!-- definition: Array Member -->
	
	// Service States
	int SERVICE_STATE_NO_SERVICE = 0;
	/**
	 * These service codes are what getServiceState returns. 0 means no service action is active.
	 */
	int SERVICE_STATE_INSTALL = 1;
	int SERVICE_STATE_REPAIR = 2;
	/**
	 * This value marks disks being replaced as part of formatting an array site.
	 */
	int SERVICE_STATE_FORMAT_ARRAY_SITE = 3;  //<!-- Replace Array Site Disks for Format Array Site
										// Service -->

	/**
     * Returns an identifier for the DDM that is unique within the ESS storage plex.
     * The physical location of the DDM can be derived from this identifier.
     * <p> Applications manipulating array resources, e.g. {@link com.ibm.storage.ess.ni.interfaces.NIExtentPool},
     * {@link com.ibm.storage.ess.ni.interfaces.NIDevice}, or {@link com.ibm.storage.ess.ni.interfaces.NIArray},
     * can use this identifier to reach down to a DDM in an ESS storage plex through
     * the NIESSDevice interface.  Refer to {@link com.ibm.storage.ess.ni.interfaces.NIESSDevice}
     *
     * @return The diskIdentifier is a number ranging from 0 to 255. It is an id
     * that refers to the unique physical eight pack and the logical disk within
     * the pack. The upper nibble of the diskIdentifier represents the loop
     * ordinal number, thus it ranges from 0 to F. The lower nibble represents
     * the port ordinal value of the eight pack as follows: 0 = Eight pack not
     * present or offline 1 = DDM1 in the top left position 2 = DDM2 in the bottom
     * left position 3 = DDM3 in the top right position 4 = DDM4 in the bottom right
     * position
     */
	int getDiskIdentifier();

    /**
     * Returns a number between 1 and 16 that identifies the eight pack that
     * contains this DDM.  This eight pack number uniquely identifies the eight
     * pack within the ESS storage plex.
     *
     * @return See bullet.
     */
	int getEnclosureNumber();

	/**
     * Returns an array of two integers.  The first integer identifies the processor
     * complex and SSA loop to which the DDM is attached.  The second integer identifies
     * the CKD processing domains and FBA domains addressable by the DDM.
     *
     * @return See bullet.
     */
	int[] getInterfaceIdentifier();
 
	/**
	 * Return the DSA number of the DA pair this disk is on.
	 * 
	 * @return See bullet.
	 */
	int getDeviceAdapterPairID();

	/**
     * Indicates the storage capacity of the DDM.
     *
     * @return See bullet.
     */
	int getDiskCapacity();
    /**
     * Indicates the rotational speed of the disk.
     *
     * @return See bullet.
     */
	int getDiskRPM();

    /**
     * Indicates the type of interface the drive attaches to on the SSA switch, such as SSA or FIC.  This
     * value is String data.
     *
     * @return See bullet.
     */
	String getDiskInterfaceType();

    /**
     * Indicates the speed of the interface between the disk and the SSA switch in Megabits/sec.
     *
     * @return  See bullet.
     */
	int getDiskInterfaceRate();

    /**
     * Indicates the state of the disk with respect to whether it is part of an array or not.
     * @return See bullet.
     */
	int getDiskUsage();

    /**
     * Position ordinal within an array site (0..7) or -1 if unassigned.
     *
     * @return Position within array site.
     */
	int getArraySitePosition();

    /**
     * Identifies the array site that the DDM represented is attached to.
     *
     * @return The array site or null if not attached.
     */
	NIArraySiteID getArraySite();

    /**
     * The serial number of the migration disk (STATE_MIGRATION_TARGET) if this disk
     * is undergoing migration. Returns null otherwise.
     *
     * @return See bullet.
     */
	String getMigrationDiskSerialNumber();

    /**
     * Gets the DDM serial number.
     *
     * @return See bullet.
     */
	String getDiskSerialNumber();

    /**
     * This method provides several pieces of information that differentiate between different types of disk technology.
     * The 16 bit value that is returned should be interpreted as follows:<br>
     * 0xIJKL
     * where
     * I - Classification (high 8 bits)
     * J - Classification (low 8 bits)
     * K - InterfaceRate
        00 - Unknown,
        01 - FIC(1G),
        02 - FIC2(2G) ,
        03 - EIDE,
        04 - 5MB,
        05 - DMA,
        06 - 10MB,
        07 - SerialATA
     * L - Speed (high 8 bits)
     * M - Speed (low 8 bits)
     * Speed is in {@link com.ibm.storage.ess.ni.interfaces.NIDisk} units and type is in {@link com.ibm.storage.ess.ni.interfaces.NIDisk}
     * units.
     *
     * @return See bullet.
     */
	int getDiskClass();

	/**
     * Gets the DDM name.
     *
     * @return See bullet.
     */
	String getDdmName();

    /**
    *
    * Returns the service state.
    *
    * @return One of: <ul>
    *  <li>SERVICE_STATE_NO_SERVICE = 0
    *  <li>SERVICE_STATE_INSTALL = 1
    *  <li>SERVICE_STATE_REPAIR = 2
    *  <li>SERVICE_STATE_FORMAT_ARRAY_SITE = 3
    */
	int getServiceState();

    /**
     * Returns an identifier for the {@link com.ibm.storage.ess.ni.interfaces.NIEnclosure}
     * that is used to package enclosure data.
     *
     * @return See bullet.
     */
    NIEnclosureID getEnclosureID();

    /**
     * Returns a flag which indicates if the DDM is attached to both SSA loops
     * or one SSA loop. 0- Single ported DDM active path. 1 - Dual ported DDM preferred path.
     * @return See bullet.
     */
	int getDualLoop();
	/**
     * Sets the value that indicates if the DDM is attached to one SSA loop
     * or both SSA loops.
     * @param val See bullet.
     */
    void setDualLoop(int val);

     /**
     * Gets the DDM TimeIn.
     *
     * @return The timein value.
     */
    String getTimeIn();

      /**
     * Gets the DDM TimeOut.
     *
     * @return The timeout value.
     */
    String getTimeOut();

          /**
     * Gets the DDM Type.
     *
     * @return The DDM type string.
     */
    String getDDMType();

      /**
     * Gets the DDM Part Number.
     *
     * @return The DDM part number.
     */
    String getPartNumber();

      /**
     * Gets the DDM EC Level.
     *
     * @return The DDM EC level.
     */
    String getECLevel();

          /**
     * Gets the DDM Firmware Level.
     *
     * @return The DDM firmware level.
     */
    String getFirmwareLevel();

	/**
	 * Determine if the disk supports Disk Encryption.
	 * 
	 * @return True or false.
	 */
	boolean isDiskEncryptionSupported();

}
