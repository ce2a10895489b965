/*
 * Fixed sizes and counts for extracting event data are kept as int constants in one interface, so
 * an implementing class such as NIExtentPoolChangedEventImpl can use them without qualification.
 * Of them, the shown event code reads only NI_MTMS_STRLEN, adding one to it for the length it
 * passes to NIByteArray.extractString. The rest carry no behaviour of their own, and each value
 * matters only where a caller reads it.
 */
package com.ibm.storage.ess.ni.event.extensions;

/**
 * Every field in an interface is implicitly public, static and final, so the modifiers written
 * below add nothing. Because each value is a compile-time constant, javac copies it into the
 * classes that use it, and a changed value reaches them only after they are recompiled too.
 */
public interface NIEventExtractionConstants {
    
	/**
	 * Each constant stands on its own. Where several names hold the same number, as the 256 values
	 * for descriptions, volumes per LSS and license feature keys do, changing one leaves the
	 * others as they are. A caller must use the name of the field it reads, not any constant with
	 * a matching value.
	 */
	public final static int NI_SERIAL_NUMBER_STRLEN = 16;
    public final static int NI_RAID_TYPE_STRLEN = 8;
    /**
     * setData in the extent pool change event passes NI_MTMS_STRLEN + 1, that is 17 + 1 = 18, as
     * the length when it reads the MTMS string, so changing this value changes that read as well.
     */
    public final static int NI_MTMS_STRLEN = 17;
    public final static int NI_ARRAY_SITE_CFG_STRLEN = 16;
    public final static int NI_DISK_CAPACITY_STRLEN = 7;
    public final static int NI_DISK_RPM_STRLEN = 5;
    public final static int NI_DISK_INTERFACE_TYPE_STRLEN = 8;
    public final static int NI_EXTENT_POOL_NAME_STRLEN = 32;
    public final static int NI_VOLUME_NUMBER_STRLEN = 4;
    public final static int NI_LSS_STRLEN = 2;
    public final static int NI_VOLUME_NAME_STRLEN = 16;
    public final static int NI_CKD_VOLUME_SN_STRLEN = 6;
    public final static int NI_LSS_GROUP_STRLEN = 2;
    public final static int NI_DEVICE_TYPE_STRLEN = 3;
    public final static int NI_SUBSYSTEM_ID_STRLEN = 4;
    public final static int NI_WWPN_STRLEN = 16;
    public final static int NI_WWNN_STRLEN = 16;
    public final static int NI_SCSI_HOST_PORT_NAME_STRLEN = 32;
    public final static int NI_SCSI_HOST_PORT_DESC_STRLEN = 256;
    public final static int NI_SCSI_HOST_PORT_PROFILE_STRLEN = 32;
    public final static int NI_SCSI_HOST_PORT_MASK_SIZE = 96;
    public final static int NI_SCSI_HOST_PORT_TYPE_STRLEN = 16;
    public final static int NI_INTERFACE_ID_STRLEN = 4;
    public final static int NI_VOLUME_GROUP_NAME_STRLEN = 32;
    public final static int NI_ERROR_CODE_STRLEN = 8;
    public final static int NI_LOCATION_CODE_STRLEN = 80;
    /**
     * NI_TIMESTAMP_STRLEN and NI_DDM_TIMESTAMP_STRLEN further down both hold 27 but are separate
     * constants, so either can change without the other.
     */
    public final static int NI_TIMESTAMP_STRLEN = 27;
    public final static int NI_ADDRESS_GROUP_STRLEN = 1;
    /**
     * NI_SSID_STRLEN is 4 while NI_LOGICAL_SUBSYSTEM_SSID_STRLEN further down is 2, so the two are
     * not interchangeable despite their similar names.
     */
    public final static int NI_SSID_STRLEN = 4;
    public final static int NI_STORAGE_PLEX_USER_NAME_STRLEN = 32;
    public final static int NI_STORAGE_PLEX_USER_DESC_STRLEN = 256;
    public final static int NI_STORAGE_PLEX_ACCOUNT_STRLEN = 32;
    public final static int NI_STORAGE_PLEX_SNMP_ADDR_STRLEN = 15;
    public final static int NI_STORAGE_PLEX_EMAIL_ADDR_STRLEN = 20;
    public final static int NI_STORAGE_PLEX_MAX_SNMP_ADDRS = 2;
    public final static int NI_STORAGE_PLEX_RELAY_HOST_STRLEN = 32;
    public final static int NI_STORAGE_PLEX_DIAL_HOME_NUMBERS_STRLEN = 20;
    public final static int NI_SP_SNMP_IP_ADDR_STRLEN = 255;
    public final static int NI_SP_COMPANY_NAME_STRLEN = 64;
    public final static int NI_SP_COUNTRY_STRLEN = 64;
    public final static int NI_SP_COUNTRY_CODE_STRLEN = 3;
    public final static int NI_SP_AREA_CODE_STRLEN = 6;
    public final static int NI_SP_TELEPHONE_NUM_STRLEN = 10;
    public final static int NI_SP_EXTENSION_STRLEN = 6;
    public final static int NI_SP_MAILING_ADDR_STRLEN = 128;
    public final static int NI_SP_CITY_STRLEN = 32;
    public final static int NI_SP_STATE_PROVINCE_STRLEN = 32;
    public final static int NI_SP_POSTAL_CODE_STRLEN = 10;
    public final static int NI_SP_BUILDING_LOCATION_STRLEN = 128;
    public final static int NI_SP_CONTACT_NAME_STRLEN = 64;
    public final static int NI_SP_CONTACT_EMAIL_ADDR_STRLEN = 128;
    public final static int NI_SP_SMTP_ADDRESS_STRLEN = 255;
    public final static int NI_DAYS_OF_THE_WEEK = 7;
    public final static int NI_TIME_STRLEN = 8;
    public final static int NI_STORAGE_FACILITY_USER_NAME_STRLEN = 32;
    public final static int NI_STORAGE_FACILITY_USER_DESC_STRLEN = 256;
    public final static int NI_STORAGE_FACILITY_MANUFACTURER_STRLEN = 16;
    public final static int NI_STORAGE_FACILITY_STOCK_SYMBOL_STRLEN = 3;
    public final static int NI_STORAGE_FACILITY_EC_LEVEL_STRLEN = 10;
    public final static int NI_STORAGE_FACILITY_MANUFACTURE_DATE_STRLEN = 7;
    public final static int NI_STORAGE_FACILITY_TRENDING_LAST_UPDATE_STRLEN = 19;
    public final static int NI_SFI_USER_NAME_STRLEN = 32;
    public final static int NI_SFI_USER_DESC_STRLEN = 256;
    public final static int NI_SFI_NUM_LIC_FEATURE_KEYS = 256;
    public final static int NI_SFI_LPAR_TYPE_STRLEN = 12;
    public final static int NI_SFI_META_SN_STRLEN = 16;
    public final static int NI_SFI_IP_STRLEN = 10;
    public final static int NI_DOMAIN_NAME_STRLEN = 10;
    /**
     * NI_SERVER_LPAR_ID_STRLEN and NI_SERVER_LPAR_NAME_STRLEN share the value 17 with
     * NI_MTMS_STRLEN. Only NI_MTMS_STRLEN feeds the extent pool event's MTMS read, so changing
     * these two leaves that read unchanged.
     */
    public final static int NI_SERVER_LPAR_ID_STRLEN = 17;
    public final static int NI_SERVER_LPAR_NAME_STRLEN = 17;
    public final static int NI_SERVER_SN_STRLEN = 12;
    public final static int NI_SERVER_LIC_VERSION_STRLEN = 15;
    public final static int NI_SERVER_BUNDLE_VERSION_STRLEN = 15;
    public final static int NI_SERVER_MCP_VERSION_STRLEN = 15;
    public final static int NI_SERVER_BUNDLE_NAME_STRLEN = 15; 
    public final static int NI_STORAGE_ENCLOSURE_SERIAL_STRLEN = 12;
    public final static int NI_STORAGE_ENCLOSURE_RACK_NUM_STRLEN = 3;
    public final static int NI_STORAGE_ENCLOSURE_NUMBER_STRLEN = 3;
    public final static int NI_STORAGE_ENCLOSURE_LOCATION_STRLEN = 80;
    public final static int NI_STORAGE_ENCLOSURE_EC_LEVEL_STRLEN = 8;
    public final static int NI_STORAGE_ENCLOSURE_FEATURE_CODE_STRLEN = 4;
    public final static int NI_STORAGE_ENCLOSURE_PART_NUMBER_STRLEN = 8;
    public final static int NI_STORAGE_ENCLOSURE_PACK_ID_STRLEN = 2;
    public final static int NI_STORAGE_ENCLOSURE_IPN_NUMBER = 15;
    public final static int NI_NUM_ARRAYS_PER_RANK = 8;
    public final static int NI_NUM_ARRAY_SITES_PER_ARRAY = 2;
    public final static int NI_NUM_INTERFACES_PER_SCSI_HOST_PORT = 4;
    public final static int NI_NUM_DISKS_PER_ARRAY_SITE = 8;
    public final static int NI_NUM_INTERFACES_PER_STORAGE_ENCLOSURE = 4;
    public final static int NI_NUM_VOLUMES_PER_LSS = 256;
    public final static int NI_SCSI_HOST_PROFILE_STRLEN = 32;
    public final static int NI_SCSI_HOST_NAME_STRLEN = 32;
    public final static int NI_SCSI_HOST_DESC_STRLEN = 256;
    public final static int NI_FICON_HOST_NAME_STRLEN = 32;
    public final static int NI_FICON_HOST_DESC_STRLEN = 256;
    public final static int NI_SPARE_POOL_SERIAL_NUM_STRLEN = 16;
    public final static int NI_SPARE_POOL_PART_NUM_STRLEN = 8;
    public final static int NI_SPARE_POOL_INTERFACE_TYPE_STRLEN = 8;
    public final static int NI_SLOT_BAFFLE_PART_NUM_STRLEN = 8;
    public final static int NI_FCIC_PART_NUM_STRLEN = 8;
    public final static int NI_FCIC_SERIAL_NUM_STRLEN = 12;
    public final static int NI_FCIC_EC_LEVEL_STRLEN = 10;
    public final static int NI_FCIC_FIRMWARE_LEVEL_STRLEN = 32;
    public final static int NI_FCIC_CONNECT_IDENTIFIERS_STRLEN = 80;
    public final static int NI_DDM_PART_NUM_STRLEN = 8;
    public final static int NI_DDM_SERIAL_NUM_STRLEN = 12;
    public final static int NI_DDM_EC_LEVEL_STRLEN = 10;
    public final static int NI_DDM_FIRMWARE_LEVEL_STRLEN = 32;
    public final static int NI_DDM_DISK_SERIAL_NUM_STRLEN = 16;
    public final static int NI_DDM_DISK_MANUFACTURER_STRLEN = 16;
    public final static int NI_DDM_DISK_INTERFACE_TYPE_STRLEN = 8;
    public final static int NI_DDM_NAME_STRLEN = 10;
    public final static int NI_DDM_TIMESTAMP_STRLEN = 27;
    public final static int NI_DA_PART_NUM_STRLEN = 8;
    public final static int NI_DA_SERIAL_NUM_STRLEN = 12;
    public final static int NI_DA_LOGICAL_NAME_STRLEN = 7;
    public final static int NI_DA_EC_LEVEL_STRLEN = 10;
    public final static int NI_DA_FIRMWARE_LEVEL_STRLEN = 32;
    public final static int NI_DA_FEATURE_CODE_STRLEN = 4;
    public final static int NI_DA_NUM_INTERFACE_IDS = 4;
    public final static int NI_HA_PORT_LOGICAL_NAME_STRLEN = 12;
    public final static int NI_HA_PORT_PORT_SPEED_STRLEN = 8;
    public final static int NI_HA_PORT_PORT_FIRMWARE_LEVEL_STRLEN =32;
    public final static int NI_HA_PORT_ANON_SCSI_PORT_PROFILE_STRLEN =32;
    public final static int NI_HA_PORT_ESCON_ADDR_GROUP_STRLEN =1;
    public final static int NI_HA_LOGICAL_NAME_STRLEN = 12;
    public final static int NI_HA_ENCLOSURE_NUM_STRLEN = 3;
    public final static int NI_HA_PART_NUM_STRLEN = 8;
    public final static int NI_HA_SERIAL_NUM_STRLEN = 12;
    public final static int NI_HA_EC_LEVEL_STRLEN = 10;
    public final static int NI_HA_FIRMWARE_LEVEL_STRLEN = 32;
    public final static int NI_HA_FEATURE_CODE_STRLEN = 4;
    public final static int NI_HA_INTERFACE_IDENTIFIER_STRLEN = 10;
    public final static int NI_HA_FUNCTION_STRLEN = 24;
    public final static int NI_HA_NUM_OF_PORTS_STRLEN = 1;
    public final static int NI_HA_FRU_NUM_STRLEN = 16;
    public final static int NI_HA_MFG_NUM_STRLEN = 16;
    public final static int NI_BATTERY_NAME_STRLEN = 16;
    public final static int NI_BATTERY_BORN_ON_DATE_STRLEN = 8;
    public final static int NI_BATTERY_REMAIN_LIFE_STRLEN = 4;
    public final static int NI_BATTERY_PART_NUM_STRLEN = 8;
    public final static int NI_BATTERY_SERIAL_NUM_STRLEN = 12;
    public final static int NI_BATTERY_EC_LEVEL_STRLEN = 10;
    public final static int NI_BATTERY_MANUFACTURER_STRLEN = 16;
    public final static int NI_PSF_ENCLOSURE_NUM_STRLEN = 3;
    public final static int NI_PSF_PART_NUM_STRLEN = 8;
    public final static int NI_PSF_SERIAL_NUM_STRLEN = 12;
    public final static int NI_PSF_EC_LEVEL_STRLEN = 10;
    /**
     * The other firmware level lengths here, for FCIC, DDM, DA, HA, HA port, rear operator panel
     * and IRC card, are all 32, but the NI_PSF_ one is 10, so they cannot be treated as one size.
     */
    public final static int NI_PSF_FIRMWARE_LEVEL_STRLEN = 10;
    public final static int NI_PSF_MANUFACTURER_STRLEN = 16;
    public final static int NI_STOR_ENCL_MIDPLANE_RACK_NUM_STRLEN = 3;
    public final static int NI_STOR_ENCL_MIDPLANE_ENCLOSURE_NUM_STRLEN = 3;
    /**
     * The midplane part number length is 7, while every other part number length in this interface
     * is 8.
     */
    public final static int NI_STOR_ENCL_MIDPLANE_PART_NUM_STRLEN = 7;
    public final static int NI_SFP_ENCLOSURE_NUM_STRLEN = 3;
    public final static int NI_SFP_PART_NUM_STRLEN = 8;
    public final static int NI_SFP_SERIAL_NUM_STRLEN = 12;
    public final static int NI_SFP_EC_LEVEL_STRLEN = 10;
    public final static int NI_SFP_LOGICAL_NAME_STRLEN = 7;
    public final static int NI_FRONT_OP_PANEL_PART_NUM_STRLEN = 8;
    public final static int NI_REAR_OP_PANEL_PART_NUM_STRLEN = 8;
    public final static int NI_REAR_OP_PANEL_SERIAL_NUM_STRLEN = 12;
    public final static int NI_REAR_OP_PANEL_EC_LEVEL_STRLEN = 10;
    public final static int NI_REAR_OP_PANEL_FIRMWARE_LEVEL_STRLEN = 32;
    public final static int NI_REAR_OP_PANEL_LOGICAL_NAME_STRLEN = 7;
    public final static int NI_REAR_OP_PANEL_MANUFACTURER_STRLEN = 16;
    /**
     * NI_LOGICAL_SUBSYSTEM_STRLEN equals NI_LSS_STRLEN, both 2, and
     * NI_LOGICAL_SUBSYSTEM_ADDR_GROUP_STRLEN equals NI_ADDRESS_GROUP_STRLEN, both 1. Each pair is
     * still two independent constants.
     */
    public final static int NI_LOGICAL_SUBSYSTEM_STRLEN = 2;
    public final static int NI_LOGICAL_SUBSYSTEM_ADDR_GROUP_STRLEN = 1;
    public final static int NI_LOGICAL_SUBSYSTEM_SSID_STRLEN = 2;
    public final static int NI_PROBLEM_DESCRIPTION_STRLEN = 255;
    public final static int NI_PROBLEM_DEBUGGING_INFO_STRLEN = 64;
    /**
     * NI_PROBLEM_RESERVED_STRLEN is 255 while NI_CRU_INFO_RESERVED_STRLEN is 256, so the two
     * reserved lengths differ by one and cannot stand in for each other.
     */
    public final static int NI_PROBLEM_RESERVED_STRLEN = 255;
    /**
     * The NI_PROBLEM_CRU_ ID, pack ID and part number lengths, 12, 2 and 8, repeat as
     * NI_CRU_ID_STRLEN, NI_CRU_PACK_ID_STRLEN and NI_CRU_PART_NUM_STRLEN below, again as separate
     * constants.
     */
    public final static int NI_PROBLEM_CRU_ID_STRLEN = 12;
    public final static int NI_PROBLEM_CRU_PACK_ID_STRLEN = 2;
    public final static int NI_PROBLEM_CRU_PART_NUM_STRLEN = 8;
    public final static int NI_PROBLEM_CRU_REPLACED_STRLEN = 1;
    public final static int NI_NETWORK_PORT_SPEED_STRLEN = 8;
    public final static int NI_NETWORK_PORT_DHCP_HOSTNAME_STRLEN = 128;
    /**
     * NI_IP_ADDRESS_STRLEN is 16, whereas NI_STORAGE_PLEX_SNMP_ADDR_STRLEN is 15 and
     * NI_SP_SNMP_IP_ADDR_STRLEN is 255, so each address field has its own length.
     */
    public final static int NI_IP_ADDRESS_STRLEN = 16;
    public final static int NI_NETWORK_PORT_MAC_ADDR_STRLEN = 12;
    public final static int NI_LOCATION_CRU_SERIAL_STRLEN = 16;
    public final static int NI_CRU_ID_STRLEN = 12;
    public final static int NI_CRU_PACK_ID_STRLEN = 2;
    public final static int NI_CRU_PART_NUM_STRLEN = 8;
    public final static int NI_CRU_RELEVANT_STRLEN = 1;
    public final static int NI_CRU_DEBUGGING_INFO_STRLEN = 16;
    public final static int NI_CRU_INFO_RESERVED_STRLEN = 256;
    /**
     * The IRC card part number, serial number, EC level and firmware level lengths, 8, 12, 10 and
     * 32, match the corresponding NI_DA_, NI_HA_ and NI_FCIC_ values, yet each group can be
     * changed on its own.
     */
    public final static int NI_IRC_CARD_PART_NUM_STRLEN = 8;
    public final static int NI_IRC_CARD_SERIAL_NUM_STRLEN = 12;
    public final static int NI_IRC_CARD_EC_LEVEL_STRLEN = 10;
    public final static int NI_IRC_CARD_FIRMWARE_LEVEL_STRLEN = 32;
    
}
