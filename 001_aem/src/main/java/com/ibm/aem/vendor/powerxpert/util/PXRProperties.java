package com.ibm.aem.vendor.powerxpert.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PowerXpert database related settings, read from system properties.
 */
public class PXRProperties {

    static final String copyright = "(C)Copyright Example Corp.  2008, 2008";

    /*
     * Class name for logging
     */
    private static final String CLASSNAME = PXRProperties.class.getName();

    /*
     * The logger.
     */
    private static final Logger _logger = Logger
            .getLogger("com.ibm.aem.vendor.powerxpert");

    /*
     * Prefix of the PowerXpert database system property names.
     */
    private final static String DATABASE_CATEGORY = "com.ibm.aem.powerxpert.database.";

    /*
     * computer name of the SQL Server where PowerXpert data is collected
     */
    private final static String SERVER_NAME_PROPERTY =
            DATABASE_CATEGORY+"serverName";

    /*
     * port number of the SQL Server
     */
    private final static String PORT_NUMBER_PROPERTY =
            DATABASE_CATEGORY+"portNumber";

    /*
     * name of the database where PowerXpert data is collected
     */
    private final static String DATABASE_NAME_PROPERTY =
            DATABASE_CATEGORY+"databaseName";

    /*
     * if true, integrated security is used to access SQL server database
     */
    private final static String INTEGRATED_SECURITY_PROPERTY =
            DATABASE_CATEGORY+"integratedSecurity";

    /*
     * root folder path for the PowerXpert UPS and PDU device hierarchy
     */
    private final static String POWER_ROOT_FOLDER_PROPERTY =
            DATABASE_CATEGORY+"powerRootFolder";

    /*
     * root folder path for the PowerXpert CRAC device hierarchy
     */
    private final static String COOLING_ROOT_FOLDER_PROPERTY =
            DATABASE_CATEGORY+"coolingRootFolder";

    /*
     * prefix in the device name for UPS resources
     */
    private final static String UPS_DEVICE_PREFIX_PROPERTY =
            DATABASE_CATEGORY+"upsPrefix";

    /*
     * prefix in the device name for PDU resources
     */
    private final static String PDU_DEVICE_PREFIX_PROPERTY =
            DATABASE_CATEGORY+"pduPrefix";

    /*
     * prefix in the device name for CRAC resources
     */
    private final static String CRAC_DEVICE_PREFIX_PROPERTY =
            DATABASE_CATEGORY+"cracPrefix";

    /*
     *  Names of return air temperature attributes for CRAC resources
     */
    private final static String CRAC_RETURN_AIR_TEMP_ATTR_NAMES_PROPERTY =
            DATABASE_CATEGORY+"cracReturnAirTemperatureAttributeNames";

    /*
     *  Names of supply air temperature attributes for CRAC resources
     */
    private final static String CRAC_SUPPLY_AIR_TEMP_ATTR_NAMES_PROPERTY =
            DATABASE_CATEGORY+"cracSupplyAirTemperatureAttributeNames";

    /*
     *  Names of relative humidity attributes for CRAC resources
     */
    private final static String CRAC_RELATIVE_HUMIDITY_ATTR_NAMES_PROPERTY =
            DATABASE_CATEGORY+"cracRelativeHumidityAttributeNames";

    /*
     * if true, the resource name is taken from the device name
     */
    private final static String USE_DEVICE_NAME_PROPERTY =
        DATABASE_CATEGORY+"useDeviceName";

    /*
     * Defaults
     */
    private static final String SERVER_NAME_DEFAULT = "";

    private static final String SERVER_IP_ADDRESS_DEFAULT = "";

    private static final String DATABASE_NAME_DEFAULT = "PxsReporting";

    private static final String INTEGRATED_SECURITY_DEFAULT = "false";

    private static final String POWER_ROOT_FOLDER_DEFAULT = "Power Distribution";

    private static final String COOLING_ROOT_FOLDER_DEFAULT = "Cooling Distribution";

    private static final String UPS_DEVICE_PREFIX_DEFAULT = "UPS";

    private static final String PDU_DEVICE_PREFIX_DEFAULT = "PDU";

    private static final String CRAC_DEVICE_PREFIX_DEFAULT = "CRAC";

    private static final String CRAC_RETURN_AIR_TEMP_ATTR_NAMES_DEFAULT = "M_Temperature, M\\Return Air Temperature, M_Return Air Temperature, M_Return Temperature";

    private static final String CRAC_SUPPLY_AIR_TEMP_ATTR_NAMES_DEFAULT = "M\\Supply Air Temperature, M_Discharge Temperature, M_Supply Temperature";

    private static final String CRAC_RELATIVE_HUMIDITY_ATTR_NAMES_DEFAULT = "M_Humidity, M\\Return Air Humidity, M_Relative Humidity, M_Return Humidity";

    private static final String USE_DEVICE_NAME_DEFAULT = "true";

    /*
     * Fields
     */
    private static String _serverIpAddress;

    private static int _portNumber;

    private static String _databaseName;

    private static boolean _useIntegratedSecurity;

    private static String _powerRootFolderPath;

    private static String _coolingRootFolderPath;

    private static String[] _upsDevicePrefixes;

    private static String[] _pduDevicePrefixes;

    private static String[] _cracDevicePrefixes;

    private static String[] _cracReturnAirTempAttributeNames;

    private static String[] _cracSupplyAirTempAttributeNames;

    private static String[] _cracRelativeHumidityAttributeNames;

    private static boolean _useDeviceName;

    /*
     * Constants
     */
    public static final String UNKNOWN_HOST = "UnknownHost";

    public static final int DEFAULT_PORT = 1433;

    /*
     * Class static initializer
     */
    static {

        _serverIpAddress = SERVER_IP_ADDRESS_DEFAULT;

        // resolve the server name to an ipAddress
        String serverName = System.getProperty(SERVER_NAME_PROPERTY, SERVER_NAME_DEFAULT);
        // An empty server name skips the lookup and leaves the address as the empty default; a
        // name that fails to resolve yields UNKNOWN_HOST instead, so callers can tell "not
        // configured" from "not resolvable".
        if (serverName.length() > 0) {
            try {
                // The lookup runs once, during class initialization, so a DNS change after the
                // class is loaded is not picked up until the JVM restarts.
                _serverIpAddress = InetAddress.getByName(serverName).getHostAddress();
            } catch (UnknownHostException e) {
                _logger.logp(Level.SEVERE, CLASSNAME, "static init",
                        "UnknownHostException occurred, host name="+serverName);
                _serverIpAddress = UNKNOWN_HOST;
            }
        }

        // Integer.getInteger falls back to DEFAULT_PORT both when the property is absent and when
        // its value is not a decimal integer, so a mistyped port fails silently to 1433.
        _portNumber = Integer.getInteger(PORT_NUMBER_PROPERTY, DEFAULT_PORT);

        _databaseName = System.getProperty(DATABASE_NAME_PROPERTY, DATABASE_NAME_DEFAULT);

        // Boolean.valueOf is true only for "true" in any letter case; any other text, such as
        // "yes" or "1", gives false.
        _useIntegratedSecurity = Boolean.valueOf(System.getProperty(INTEGRATED_SECURITY_PROPERTY, INTEGRATED_SECURITY_DEFAULT));

        // power distribution root folder
        _powerRootFolderPath = System.getProperty(POWER_ROOT_FOLDER_PROPERTY, POWER_ROOT_FOLDER_DEFAULT);

        // cooling distribution root folder
        _coolingRootFolderPath = System.getProperty(COOLING_ROOT_FOLDER_PROPERTY, COOLING_ROOT_FOLDER_DEFAULT);

        // translate forward slashes to backslashes
        _powerRootFolderPath = _powerRootFolderPath.replace('/', '\\');
        // Slashes are translated before the UNC prefix check, so a configured "//Power
        // Distribution/" is seen as already prefixed and is not given a second pair of
        // backslashes.
        _coolingRootFolderPath = _coolingRootFolderPath.replace('/', '\\');

        // prefix the path with UNC style "\\" (two backslashes) unless already present
        if ( !_powerRootFolderPath.startsWith("\\\\") ) {
            // Example: the default "Power Distribution" becomes "\\Power Distribution".
            _powerRootFolderPath = "\\\\" + _powerRootFolderPath;
        }
        if ( !_coolingRootFolderPath.startsWith("\\\\") ) {
            _coolingRootFolderPath = "\\\\" + _coolingRootFolderPath;
        }

        // if it ends with a "\" then take that out
        if ( _powerRootFolderPath.endsWith("\\") ) {
            // Only one trailing backslash is removed; "Power\\\\" keeps one. An input of just "\"
            // ends up as "\\\" and then "\\", the bare prefix.
            _powerRootFolderPath = _powerRootFolderPath.substring(0,
                    (_powerRootFolderPath.length() - 1));
        }

        if ( _coolingRootFolderPath.endsWith("\\") ) {
            _coolingRootFolderPath = _coolingRootFolderPath.substring(0,
                    (_coolingRootFolderPath.length() - 1));
        }

        // UPS device identify prefix
        String upsDevicePrefix = System.getProperty(UPS_DEVICE_PREFIX_PROPERTY, UPS_DEVICE_PREFIX_DEFAULT);
        // The split is on a bare comma, so entries keep any spaces around them; "UPS, ATS" gives
        // "UPS" and " ATS". An empty property value gives a one-element array holding "", which
        // would match every name as a prefix.
        _upsDevicePrefixes = upsDevicePrefix.split(",");

        // PDU device identify prefix
        String pduDevicePrefix = System.getProperty(PDU_DEVICE_PREFIX_PROPERTY, PDU_DEVICE_PREFIX_DEFAULT);
        _pduDevicePrefixes = pduDevicePrefix.split(",");

        // CRAC device identify prefix
        String cracDevicePrefix = System.getProperty(CRAC_DEVICE_PREFIX_PROPERTY, CRAC_DEVICE_PREFIX_DEFAULT);
        _cracDevicePrefixes = cracDevicePrefix.split(",");

        // CRAC return air temperature attribute names
        String cracReturnAirTempAttributeNames = System.getProperty(CRAC_RETURN_AIR_TEMP_ATTR_NAMES_PROPERTY, CRAC_RETURN_AIR_TEMP_ATTR_NAMES_DEFAULT);
        _cracReturnAirTempAttributeNames = cracReturnAirTempAttributeNames.split("\\s*,\\s*");

        // CRAC supply air temperature attribute names
        String cracSupplyAirTempAttributeNames = System.getProperty(CRAC_SUPPLY_AIR_TEMP_ATTR_NAMES_PROPERTY, CRAC_SUPPLY_AIR_TEMP_ATTR_NAMES_DEFAULT);
        _cracSupplyAirTempAttributeNames = cracSupplyAirTempAttributeNames.split("\\s*,\\s*");

        // CRAC relative humidity attribute names
        String cracRelativeHumidityAttributeNames = System.getProperty(CRAC_RELATIVE_HUMIDITY_ATTR_NAMES_PROPERTY, CRAC_RELATIVE_HUMIDITY_ATTR_NAMES_DEFAULT);
        _cracRelativeHumidityAttributeNames = cracRelativeHumidityAttributeNames.split("\\s*,\\s*");

        // use the device name as the resource name
        String useDeviceName = System.getProperty(USE_DEVICE_NAME_PROPERTY, USE_DEVICE_NAME_DEFAULT);
        _useDeviceName = Boolean.valueOf(useDeviceName);

        // Log the resulting settings
        if ( _logger.isLoggable(Level.FINE) ) {
            // The guard keeps this long concatenation from being built unless FINE logging is on.
            // The prefix and attribute lists are logged as the raw property strings rather than
            // the split arrays.
            _logger.logp(Level.FINE, CLASSNAME, "static init",
                    "aem_powerxpert.properties:"+
                    "\n serverName="+serverName+
                    "\n serverIpAddress="+_serverIpAddress+
                    "\n portNumber="+_portNumber+
                    "\n databaseName="+_databaseName+
                    "\n integratedSecurity="+_useIntegratedSecurity+
                    "\n powerRootFolder="+_powerRootFolderPath+
                    "\n coolingRootFolder="+_coolingRootFolderPath+
                    "\n pduPrefix="+pduDevicePrefix+
                    "\n upsPrefix="+upsDevicePrefix+
                    "\n cracPrefix="+cracDevicePrefix+
                    "\n cracReturnAirTemperatureAttributeNames="+cracReturnAirTempAttributeNames+
                    "\n cracSupplyAirTemperatureAttributeNames="+cracSupplyAirTempAttributeNames+
                    "\n cracRelativeHumidityAttributeNames="+cracRelativeHumidityAttributeNames+
                    "\n useDeviceName="+_useDeviceName+"\n\n");
        }

    }

    /*
     * Method getDatabaseServerIpAddress
     *
     * @return the ip address of the SQL Server where PowerXpert data is
     *         collected
     */
    public static String getDatabaseServerIpAddress() {
        // Returns the empty string when no server name was configured, and UNKNOWN_HOST when the
        // name did not resolve.
        return _serverIpAddress;
    }

    /*
     * Method getDatabaseServerPortNumber
     *
     * @return the port number of the SQL Server where PowerXpert data is
     *         collected
     */
    public static int getDatabaseServerPortNumber() {
        return _portNumber;
    }

    /*
     * Method getDatabaseName
     *
     * @return the database name where PowerXpert data is collected
     */
    public static String getDatabaseName() {
        return _databaseName;
    }

    /*
     * Method useIntegratedSecurity
     *
     * @return the boolean indicating if integrated security is to be used to
     *         access the PowerXpert SQL Server database
     */
    public static boolean useIntegratedSecurity() {
        return _useIntegratedSecurity;
    }

    /*
     * Method getPowerRootFolderPath
     *
     * @return the root folder path of the PowerXpert folder hierarchy
     */
    public static String getPowerRootFolderPath() {
        // Always begins with two backslashes, uses backslashes as separators and has at most one
        // trailing backslash removed.
        return _powerRootFolderPath;
    }

    /*
     * Method getCoolingRootFolderPath
     *
     * @return the root folder path of the PowerXpert Cooling folder hierarchy
     */
    public static String getCoolingRootFolderPath() {
        return _coolingRootFolderPath;
    }

    /*
     * Method getUpsDevicePrefixes
     *
     * @return the list of prefix patterns for UPS resources
     */
    public static String[] getUpsDevicePrefixes() {
        // The shared array is returned directly, so a caller that writes into it changes the
        // prefixes seen by every other caller.
        return _upsDevicePrefixes;
    }

    /*
     * Method getPduDevicePrefixes
     *
     * @return the list of prefix patterns for PDU resources
     */
    public static String[] getPduDevicePrefixes() {
        return _pduDevicePrefixes;
    }

    /*
     * Method getCracDevicePrefixes
     *
     * @return the list of prefix patterns for CRAC resources
     */
    public static String[] getCracDevicePrefixes() {
        return _cracDevicePrefixes;
    }

    /*
     * Method getCracReturnAirTempAttributeNames
     *
     * @return the list of alternate return air temperature attribute names for
     *         CRAC resources. The list is configurable.
     */
    public static String[] getCracReturnAirTempAttributeNames() {
        return _cracReturnAirTempAttributeNames;
    }

    /*
     * Method getCracSupplyAirTempAttributeNames
     *
     * @return the list of alternate supply air temperature attribute names for
     *         CRAC resources. The list is configurable.
     */
    public static String[] getCracSupplyAirTempAttributeNames() {
        return _cracSupplyAirTempAttributeNames;
    }

    /*
     * Method getCracRelativeHumidityAttributeNames
     *
     * @return the list of alternate relative humidity attribute names for CRAC
     *         resources. The list is configurable.
     */
    public static String[] getCracRelativeHumidityAttributeNames() {
        return _cracRelativeHumidityAttributeNames;
    }

    /*
     * Method useDeviceName
     *
     * @return the boolean representing whether or not to use the name of the
     *         device as the name for the resource
     */
    public static boolean useDeviceName() {
        return _useDeviceName;
    }

}
