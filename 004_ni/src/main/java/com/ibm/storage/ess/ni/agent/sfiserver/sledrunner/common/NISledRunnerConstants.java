/*
 * Holds the shared constants for the sled runner code: protocol versions, message eyecatchers,
 * command and report codes, time spans in seconds, connection settings and the KPIPE sled command
 * set. NIDAPairDeviceMapping implements this interface, which lets it use these names unqualified.
 * The nested interfaces group the KPIPE sub-command codes and the bit flags for global, class and
 * profile settings, each flag group closed by a mask that is the OR of all its flags.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

public interface NISledRunnerConstants
{
    //Configuration file that enables/disables the sled runner
    //util
    public static final String ENABLE_SLEDRUNNER_CONFIG_FILE = "/var/adm/searas/config/enableSled";

    // --Versions of supported protocol
    public static final int SR_NI_PROTOCOL_VERSION_1 = 1;
    public static final int SR_NI_PROTOCOL_VERSION_2 = 2;
    public static final int SR_NI_PROTOCOL_VERSION_3 = 3;

    // --Default version that the NIServer will send to the processes querying SR data
    public static final int SR_NI_PROTOCOL_VERSION = 3;

    //Eye catchers for command and responses
    public static final int SR_NI_COMMAND_EYECATCHER = 0x51ED0001;
    public static final int SR_NI_RESPONSE_EYECATCHER = 0x51ED0002;
    public static final int SR_NI_REPORT_CLASS_EYECATCHER = 0x51ED0101;
    public static final int SR_NI_REPORT_RESOURCE_EYECATCHER = 0x51ED0102;
    public static final int SR_NI_STRING_EYECATCHER = 0x51ED0103;

    //Enumeration listing possible commands from clients
    public static final int SR_NI_REPORT_TYPE_CLASS = 0x51ED0201;
    public static final int SR_NI_REPORT_TYPE_RESOURCE = 0x51ED0202;

        //Enumeration of possible report queries
    public static final int SR_NI_CMD_GET_REPORT_CLASS = 0x0001;
    public static final int SR_NI_CMD_GET_REPORT_RESOURCE = 0x0002;
    /**
     * Equals the bitwise OR of the class (0x0001) and resource (0x0002) query codes.
     */
    public static final int SR_NI_CMD_GET_REPORT_CLASS_RESOURCE = 0x0003;

    //Numeric constants
    public static final int SR_NI_SECONDS_PER_MINUTE = 60;
    public static final int SR_NI_MILLIS_PER_SECOND = 1000;
    /**
     * The DURATION values count seconds, matching SR_NI_SECONDS_PER_MINUTE: for example 5 * 60 =
     * 300, 4 * 3600 = 14400, 24 * 3600 = 86400 and 7 * 24 * 3600 = 604800.
     */
    public static final int DURATION_MINUTE = 60;
    public static final int DURATION_5_MINUTES = 5 * 60;
    public static final int DURATION_15_MINUTES = 15 * 60;
    public static final int DURATION_HOUR = 3600;
    public static final int DURATION_4_HOURS = 4 * 3600;
    public static final int DURATION_24_HOURS = 24 * 3600;
    public static final int DURATION_WEEK = 7 * 24 * 3600;

    //Return code constants
    public static final int SRI_NI_RC_OK = 0;

    //Wildcard character in bitmap
    public static final int SR_NI_WILDCARD = -1;

    // Used as an input or return value to indicate an undefined value
    public static final int SR_NI_UNDEFINED = -1;

    //--Default value for classification the NIServer sends to clients in SledRunner reports
    public static final int SR_NI_DEFAULT_CLASS_INDEX = 0xFFFFFF;

    //--Value for bytes received indicating no limit requesting unlimited bytes in reply
    public static final int SR_NI_RESPONSE_BYTES_UNLIMITED = 0x0FFFFFFF;

    //--Timeout in millis used for socket commands
    public static final int SR_NI_COMMAND_TIMEOUT = 10 * SR_NI_MILLIS_PER_SECOND;

    //--Parameters used in attempts to connect to the back server
    public static final int SR_NI_CONNECT_ATTEMPT_MAXIMUM = 2;
    /**
     * Same numeric value as SR_NI_COMMAND_TIMEOUT (10 * 1000 = 10000 milliseconds) but written as
     * a literal, so the two do not move together.
     */
    public static final int SR_NI_RETRY_INTERVAL = 10000;

    //--The port on which the SledRunner server listens
    public static final int SR_NI_SERVER_PORT = 21801;

    //Supported resource type for reports request
    public static final int SR_NI_RESOURCE_TYPE_RANK = 0x52;
    public static final int SR_NI_RESOURCE_TYPE_DAPAIR = 0x0101;
    public static final int SR_NI_RESOURCE_TYPE_PROC_CPLX = 0x102;
    /**
     * Shares the value -1 with SR_NI_WILDCARD and SR_NI_UNDEFINED, and with the -1 that
     * NIDAPairDeviceMapping returns for an unknown pair or aid, so a -1 alone cannot tell these
     * cases apart.
     */
    public static final int SR_NI_RESOURCE_TYPE_ALL = -1;

    public static final int OS_SPAL_E_OK = 0x00000000;
    /**
     * These limits size the class and profile index ranges in OsSledIndexEnd;
     * SR_NI_DEFAULT_CLASS_INDEX (0xFFFFFF) lies far above the last class index of 15, so it never
     * equals a real class index.
     */
    public static final int OS_SLED_MAX_CLASS = 16;
    public static final int OS_SLED_MAX_PROFILE = 16;
    public static final int OS_SLED_NAME_LENGTH = 24;
    public static final int OS_SLED_MAP_NUM_MAX = 1000;

//------------------------------------------------------------------------------
// Defines used by KPIPE.
//------------------------------------------------------------------------------
    public static interface OsKpipeCompID{
            public static final int OS_COMPONENT_ID = 0;
    }

    // KPIPE Command IDs
    public static interface OsKpipeCmds{
        public static final int OS_KPIPE_CMD_SLED = 1;
    }

    // SLED Commands
    public static interface OsKpipeSledSubCmds{
        public static final int OS_KPIPE_SLED_QUERY = 0; // query global set up
        public static final int OS_KPIPE_SLED_CHANGE_GLOBAL = 1; // change global options
        public static final int OS_KPIPE_SLED_CREATE_CLASS = 2;
        public static final int OS_KPIPE_SLED_CHANGE_CLASS = 3;
        public static final int OS_KPIPE_SLED_DELETE_CLASS = 4;
        public static final int OS_KPIPE_SLED_CREATE_PROFILE = 5;
        public static final int OS_KPIPE_SLED_CHANGE_PROFILE = 6;
        public static final int OS_KPIPE_SLED_DELETE_PROFILE = 7;
        public static final int OS_KPIPE_SLED_GET_MAP = 8; // returns all aid to class table
        public static final int OS_KPIPE_SLED_SET_MAP = 9; // single aid to class
        /**
         * One past the last sub-command code: the codes run from 0 to 9, so 10 is both their count
         * and the first value outside the range.
         */
        public static final int OS_KPIPE_SLED_MAX = 10;
    }

    /**
     * Each flag is a distinct bit from 0x0001 to 0x0800, twelve in all, so any combination fits in
     * one word.
     */
    public static interface OsSledGlobalInputs{
        public static final int OS_SLED_SET_ENABLE_THROTTLING = 0x0001;
        public static final int OS_SLED_SET_ENABLE_AUTOMATIC_ADJUSTMENT = 0x0002;
        public static final int OS_SLED_SET_ENABLE_QOS_THROTTLING_FB = 0x0004;
        public static final int OS_SLED_SET_ENABLE_QOS_THROTTLING_CKD = 0x0008;
        public static final int OS_SLED_SET_ENABLE_CAP_THROTTLING_FB = 0x0010;
        public static final int OS_SLED_SET_ENABLE_CAP_THROTTLING_CKD = 0x0020;
        public static final int OS_SLED_SET_ENABLE_CACHE_CONTROL_FB = 0x0040;
        public static final int OS_SLED_SET_ENABLE_CACHE_CONTROL_CKD = 0x0080;
        public static final int OS_SLED_SET_DEFAULT_QOS_TARGET = 0x0100;
        public static final int OS_SLED_SET_DEFAULT_PENALTY_FACTOR_CEILING = 0x0200;
        public static final int OS_SLED_SET_DEFAULT_SET_FB_CLASS_INDEX = 0x0400;
        public static final int OS_SLED_SET_DEFAULT_SET_CKD_CLASS_INDEX = 0x0800;
        /**
         * 0x0FFF is the OR of all twelve flags above; a flag added to this group needs the mask
         * widened to include it.
         */
        public static final int OS_SLED_GLOBAL_SET_MASK = 0x0FFF; // all parms
    }

    /**
     * Fourteen distinct bits, 0x0001 through 0x2000.
     */
    public static interface OsSledClassInputs
    {
        public static final int OS_SLED_CLASS_SET_CLASS_INDEX = 0x0001;
        public static final int OS_SLED_CLASS_SET_PROFILE_INDEX = 0x0002;
        public static final int OS_SLED_CLASS_SET_CLASS_NAME = 0x0004;
        public static final int OS_SLED_CLASS_SET_CONTROL_PRIORITY = 0x0008;
        public static final int OS_SLED_CLASS_SET_QOS_TARGET = 0x0010;
        public static final int OS_SLED_CLASS_SET_PENALTY_FACTOR_CEILING = 0x0020;
        public static final int OS_SLED_CLASS_SET_TPIOPS_CAP = 0x0040;
        public static final int OS_SLED_CLASS_SET_TPMBPS_CAP = 0x0080;
        public static final int OS_SLED_CLASS_SET_ALLOW_THROTTLING = 0x0100;
        public static final int OS_SLED_CLASS_SET_THROTTLE_TO_CEILING = 0x0200;
        public static final int OS_SLED_CLASS_SET_CACHE_UTILIZATION = 0x0400;
        public static final int OS_SLED_CLASS_SET_ENABLE_CACHE_UTILIZATION = 0x0800;
        public static final int OS_SLED_CLASS_SET_ENABLE_TPIOPS_CAP = 0x1000;
        public static final int OS_SLED_CLASS_SET_ENABLE_TPMBPS_CAP = 0x2000;
        /**
         * OR of all fourteen class flags: 0x0001 through 0x2000 gives 0x3FFF.
         */
        public static final int OS_SLED_CLASS_SET_MASK = 0x3FFF;
    }

    /**
     * Thirteen bits, 0x0001 through 0x1000; profiles have no class index flag, so from the name
     * flag onward each profile flag sits one bit lower than the matching class flag.
     */
    public static interface OsSledProfileInputs
    {
        public static final int OS_SLED_PROFILE_SET_PROFILE_INDEX = 0x0001;
        public static final int OS_SLED_PROFILE_SET_PROFLIE_NAME = 0x0002;
        public static final int OS_SLED_PROFILE_SET_CONTROL_PRIORITY = 0x0004;
        public static final int OS_SLED_PROFILE_SET_QOS_TARGET = 0x0008;
        public static final int OS_SLED_PROFILE_SET_PENALTY_FACTOR_CEILING = 0x0010;
        public static final int OS_SLED_PROFILE_SET_TPIOPS_CAP = 0x0020;
        public static final int OS_SLED_PROFILE_SET_TPMBPS_CAP = 0x0040;
        public static final int OS_SLED_PROFILE_SET_ALLOW_THROTTLING = 0x0080;
        public static final int OS_SLED_PROFILE_SET_THROTTLE_TO_CEILING = 0x0100;
        public static final int OS_SLED_PROFILE_SET_CACHE_UTILIZATION = 0x0200;
        public static final int OS_SLED_PROFILE_SET_ENABLE_CACHE_UTILIZATION = 0x0400;
        public static final int OS_SLED_PROFILE_SET_ENABLE_TPIOPS_CAP = 0x0800;
        public static final int OS_SLED_PROFILE_SET_ENABLE_TPMBPS_CAP = 0x1000;
        /**
         * OR of all thirteen profile flags, 0x0001 through 0x1000.
         */
        public static final int OS_SLED_PROFILE_SET_MASK = 0x1FFF;
    }

    //Indices into arrays
    public static interface OsSledIndexStart{
         public static final int OS_SLED_PROFILE_INDEX_START = 0;
        public static final int OS_SLED_CLASS_INDEX_START = 0;
    }
    public static interface OsSledIndexEnd{
         /**
          * Last valid index, inclusive: 0 + 16 - 1 = 15 for profiles, and the same 15 for classes
          * because OS_SLED_MAX_CLASS is also 16.
          */
         public static final int OS_SLED_PROFILE_INDEX_END = OsSledIndexStart.OS_SLED_PROFILE_INDEX_START
            + OS_SLED_MAX_PROFILE - 1;
        public static final int OS_SLED_CLASS_INDEX_END = OsSledIndexStart.OS_SLED_CLASS_INDEX_START
            + OS_SLED_MAX_CLASS - 1;
    }

    public static interface OsSledCtrlVersion{
        public static final int OS_SLED_CTRL_VERSION_1 = 0x01;
        /**
         * The current control version is an alias of version 1, so it follows any change to
         * OS_SLED_CTRL_VERSION_1.
         */
        public static final int OS_SLED_CTRL_VERSION = OS_SLED_CTRL_VERSION_1;
    }
}
