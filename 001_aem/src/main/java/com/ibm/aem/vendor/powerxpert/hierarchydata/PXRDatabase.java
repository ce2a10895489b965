/*
 * Reads a SQL Server reporting database through stored procedures and turns its rows into
 * hierarchy trees, power samples and cooling samples. Instances come from getDatabase, which keeps
 * one per access URL under a shared lock. Construction builds a JDBC connection URL and then opens
 * a connection at once to read the database version, which is cached separately and later decides
 * which named date range and which extra columns are used. Callers take a PXRConnection from
 * getConnection and pass it to the tree, path and data methods. Each of those runs a stored
 * procedure, walks every result set it yields, keeps rows for the requested hierarchy id (and
 * side), and maps nulls to "" or -1 through the get*Attribute helpers. A failed connection drops
 * the instance from the cache, so the next getDatabase builds a new one.
 */
package com.ibm.aem.vendor.powerxpert.hierarchydata;

import com.ibm.aem.common.util.DataConverter;
import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.powerxpert.util.PXRProperties;
import com.ibm.aem.vendor.powerxpert.util.PXRResourceId;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The constructor is private, so instances come only from the getDatabase methods, and only the
 * one-argument form stores them in the cache.
 */
public class PXRDatabase {
    static final String copyright = "(C)Copyright Acme Systems  2008, 2008";
    private static final String CLASSNAME = PXRDatabase.class.getName();
    private static final Logger _logger = Logger.getLogger("com.ibm.aem.vendor.powerxpert");
    /**
     * Named date ranges passed as the first stored procedure argument: levels beyond V1R0 use the
     * one-hour range for the latest sample, while V1R0 and the 24-hour methods use the one-day
     * range.
     */
    private static final String NAMED_DATE_RANGE_LAST_HOUR = "Last Hour";
    private static final String NAMED_DATE_RANGE_LAST_24_HOURS = "Past 1 Day";
    /**
     * Says which of the three tracked cooling readings a row carries; chosen by matching the row's
     * AttributeName against the configured name lists.
     */
    private enum AttributeType { RETURN_AIR_TEMP, SUPPLY_AIR_TEMP, HUMIDITY_PERCENTAGE };
	/**
	 * Per-row holder filled by getAttributeValue; each value is -1 when its column was null, and
	 * getHierarchyCoolingData may convert the temperatures in place before copying them into a
	 * PXRCoolingData.
	 */
	private class AttributeValue {
		public AttributeType attributeType;
		public String reportingUnits;
		public float averageValue;
		public float minimumValue;
		public float maximumValue;
	}
	/**
	 * Guards both caches below: getDatabase, getDatabaseVRM and the failure path of getConnection
	 * all synchronize on it. getDatabase holds it while the constructor calls getDatabaseVRM and
	 * getConnection, which lock it again; Java monitors are reentrant, so this nesting does not
	 * block.
	 */
	private static final Object _lock = new Object();
	/**
	 * Configured attribute names with any leading backslash-separated path removed by the static
	 * initializer; compared case-insensitively against a row's AttributeName.
	 */
	private static String[] _returnAirTempAttributeNames;		
	private static String[] _supplyAirTempAttributeNames;
	private static String[] _relativeHumidityAttributeNames;

	/**
	 * One PXRDatabase per access URL; an entry is added only after construction succeeds and is
	 * removed when getConnection fails for that URL.
	 */
	private static Map<String,PXRDatabase> _accessUrlToDatabase = new HashMap<String,PXRDatabase>();
	/**
	 * Version cache keyed by access URL; only versions read successfully are stored, so a failed
	 * read is tried again the next time an instance is built.
	 */
	private static Map<String,PXRDatabaseVRM> _accessUrlToDatabaseVRM = new HashMap<String, PXRDatabaseVRM>();
	
	/**
	 * Used both as the prefix of access URLs and as the start of every connection URL.
	 */
	private static final String DB_URL_PROTOCOL = "jdbc:sqlserver://";
	/**
	 * Set once by the static initializer; when false no connection is attempted, the availability
	 * and credential checks return false and getConnection throws.
	 */
	private static boolean _databaseClientAvailable = false;
	
	/**
	 * Full JDBC URL including any user and password, built once by the constructor and reused by
	 * every getConnection call.
	 */
	private String _connectionUrl;
	private String _accessUrl;
	private PXRDatabaseVRM _databaseVRM;
	
	/**
	 * Both constants express one hour and must be changed together: 3600 seconds times 1000 is
	 * 3600000 milliseconds.
	 */
	public static final int PXR_UPDATE_INTERVAL_IN_SECONDS = 3600;
	public static final int PXR_UPDATE_INTERVAL_IN_MILLISECONDS = 3600000;
	
	/**
	 * Unit names compared with a row's ReportingUnits; only the Fahrenheit one changes behaviour
	 * here, by triggering conversion to Celsius.
	 */
	public static final String REPORTING_UNITS_AMPERES = "amperes";
	public static final String REPORTING_UNITS_KILOWATTS = "kilowatts";
	public static final String REPORTING_UNITS_WATTS = "watts";
	public static final String REPORTING_UNITS_DEGREES_CELSIUS = "degrees-Celsius";
	public static final String REPORTING_UNITS_DEGREES_FAHRENHEIT = "degrees-Fahrenheit";
	public static final String REPORTING_UNITS_RELATIVE_HUMIDITY = "percent-relative-humidity";
	
    /*
     * Retrieve return air temp, supply air temp and percent relative humidity attribute names.
     */		
	static {
		// Each list keeps only the text after its last backslash, so a configured "Folder\Name"
		// becomes "Name", and a name with no backslash is left as it is. This is needed because
		// rows are matched on their bare AttributeName.
		_returnAirTempAttributeNames = PXRProperties.getCracReturnAirTempAttributeNames();		
		for (int i=0; i<_returnAirTempAttributeNames.length; i++) {
			int index = _returnAirTempAttributeNames[i].lastIndexOf("\\");
			if (index != -1) {
				_returnAirTempAttributeNames[i] = _returnAirTempAttributeNames[i].substring(index+1);
			}
		}	

		_supplyAirTempAttributeNames = PXRProperties.getCracSupplyAirTempAttributeNames();
		for (int i=0; i<_supplyAirTempAttributeNames.length; i++) {
			int index = _supplyAirTempAttributeNames[i].lastIndexOf("\\");
			if (index != -1) {
				_supplyAirTempAttributeNames[i] = _supplyAirTempAttributeNames[i].substring(index+1);
			}
		}	
		
		_relativeHumidityAttributeNames = PXRProperties.getCracRelativeHumidityAttributeNames();
		for (int i=0; i<_relativeHumidityAttributeNames.length; i++) {
			int index = _relativeHumidityAttributeNames[i].lastIndexOf("\\");
			if (index != -1) {
				_relativeHumidityAttributeNames[i] = _relativeHumidityAttributeNames[i].substring(index+1);
			}
		}
		
    	/*
    	 * Check to see if MS SQLServer client (sqljdbc.jar) is present.
    	 */	
    	try {
    		// Loading the driver class by name is the only probe; the outcome is kept in
    		// _databaseClientAvailable, so later calls never retry it.
    		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    		
    		if (_logger.isLoggable(Level.WARNING)) {	
    			_logger.logp(Level.WARNING, CLASSNAME, "static init",
    					"SQLServer JDBC driver classes (sqljdbc.jar) found");
     		}
    		
    		_databaseClientAvailable = true;
    	}
    	catch (ClassNotFoundException cnfe) {
    		if (_logger.isLoggable(Level.WARNING)) {	
    			_logger.logp(Level.WARNING, CLASSNAME, "static init",  
    					"SQLServer JDBC driver classes (sqljdbc.jar) NOT found");
     		}
    		
    		_databaseClientAvailable = false;
    	}
	}
	
    // Construct a PXRDatabase object. 
    private PXRDatabase(String accessUrl, String userid, String password) {
        // Order matters: _connectionUrl and _accessUrl must be set before getDatabaseVRM runs,
        // because it calls getConnection, which uses both fields, including the cache removal on
        // failure.
        String ipAddress = getIpAddressFromAccessUrl(accessUrl); 
        _connectionUrl = getConnectionUrl(ipAddress, userid, password);
        _accessUrl = accessUrl;
        _databaseVRM = getDatabaseVRM(accessUrl); // Get (and save) the database version, release and modification level.
    }

    /**
     * Determine if the PowerXpert Database (SQLServer) is available or not.
     * 
     * This is accomplished by attempting to build a connection to the datasource.
     */
    public static boolean isDatabaseServerAvailable(String ipAddress) {
    	
    	// Connects with no user or password, so a rejected login still shows that a server
    	// answered. SQL state S0001 is reported as detected, while 08S01 and any other state count
    	// as not available. A successful connection is closed at once and also counts as
    	// available.
    	if (_databaseClientAvailable) {
	        final String methodName = "isDatabaseServerAvailable";
	        
	        try {
	            Connection connection = DriverManager.getConnection(getConnectionUrl(ipAddress, null, null));
	            connection.close();
	            return true;
	        }
	        catch (SQLException sqle) {      
	            String sqlState = sqle.getSQLState();
	            
	            if (sqlState.equals("08S01")) {
	            	// SQLServer not detected
	                if (_logger.isLoggable(Level.WARNING)) {	
						_logger.logp(Level.FINE, CLASSNAME, methodName,
										"SQLServer not detected, ipAddress=" + ipAddress);
	                }
	                return false;
	            }
	            else if (sqlState.equals("S0001")) {
	            	// SQLServer detected
	                if (_logger.isLoggable(Level.WARNING)) {	
						_logger.logp(Level.WARNING, CLASSNAME, methodName,
										"SQLServer detected, ipAddress=" + ipAddress);
	                }
	                return true;
	            }
	            else {              	
	                if (_logger.isLoggable(Level.WARNING)) {	
						_logger.logp(Level.WARNING, CLASSNAME, methodName,
										"SQL exception occurred, ipAddress=" + ipAddress
										+ " sqlState=" + sqlState);
	                }
	                return false;
	            }
	        }
    	}
    	else {
            return false;
    	}
    }
    
    /**
     * Return the PXRDatabase for requested accessUrl. 
     * 
     * The PXRDatabase object is saved to a cache for subsequent use.
     * If the object already exists in the cache, cached object will be returned.
     * If the object does not exist in the cache, it will be created, added to the
     * cache and returned.
     */
    public static PXRDatabase getDatabase(String accessUrl) throws PXRDatabaseException {
    	final String methodName = "getDatabase";
    	
    	// The whole lookup and creation runs under _lock, so two threads asking for the same URL
    	// build only one instance; the lock stays held while construction opens a connection to
    	// read the version.
    	synchronized (_lock) {
	        PXRDatabase database = _accessUrlToDatabase.get(accessUrl);
	        
	        if (database == null) {
	        	// With integrated security the stored credentials are not consulted; the null
	        	// userid and password are ignored by getConnectionUrl anyway.
	        	if (PXRProperties.useIntegratedSecurity()) {
		    		database = PXRDatabase.getDatabase(accessUrl, null, null);
	        	}
	        	else {
		        	// Retrieve PXR credentials.      		
		    		String[] credentials = ApplianceCredentialUtils.retrieveCredentials(accessUrl);		  	
		    		// Missing credentials end the lookup with return code 4, and nothing is
		    		// cached.
		    		if (credentials == null) {
		    	        _logger.logp(Level.SEVERE, CLASSNAME, methodName,
		    	        		"Credentials not found for accessUrl=" + accessUrl);
		    	        throw new PXRDatabaseException(4);
		    		}
		    		// The first element is used as the user id and the second as the password.
		    		database = PXRDatabase.getDatabase(accessUrl, credentials[0], credentials[1]);	    	      		
	        	}
	            // Reached only when the three-argument getDatabase did not throw, so an instance
	            // whose version read failed is never cached.
	            _accessUrlToDatabase.put(accessUrl, database);
	        }
	        
	        return database;
    	}
    }
    
    /**
     * Builds an instance without touching the instance cache. A version read failure captured
     * during construction is rethrown here, so callers never receive an instance whose version
     * could not be read.
     */
    public static PXRDatabase getDatabase(String accessUrl, String userid, String password) throws PXRDatabaseException {    	
        PXRDatabase database = new PXRDatabase(accessUrl, userid, password);
        
        PXRDatabaseException databaseException = database._databaseVRM.getException();
        if (databaseException != null) {
        	throw databaseException;
        }
        
        return database;
    }
    
    public static String buildAccessUrl(String ipAddress) {
    	return DB_URL_PROTOCOL + ipAddress + ":" + PXRProperties.getDatabaseServerPortNumber();
    }
    
    /**
     * Opens and closes a test connection. Any SQLException is wrapped in a PXRDatabaseException so
     * that its return code can be checked, and return code 5 is accepted like a successful
     * connection. Without the driver the answer is false.
     */
    public static boolean validateCredentials(String accessUrl, String userid, String password) {
    	if (_databaseClientAvailable) {
    		try {
    			try {
    				String ipAddress = getIpAddressFromAccessUrl(accessUrl);
    	        	Connection connection = DriverManager.getConnection(getConnectionUrl(ipAddress, userid, password));
    	        	connection.close();
    	        	return true;
    			}
    			catch (SQLException sqle) {
    				throw new PXRDatabaseException(sqle);
    			}
    		}
    		catch (PXRDatabaseException pdbe) {
    			// Return code 5 is still treated as valid credentials.
    			if (pdbe.getReturnCode() == 5) {
    				return true;
    			}
    			return false;
    		}
    	}
        return false;
    }

    public String getAccessUrl() {
        return _accessUrl;
    }
    
    // Return a PXRConnection object for communicating with the database.
    public PXRConnection getConnection() throws PXRDatabaseException {
        Connection connection = null;
        // Each call opens a new JDBC connection, and the caller owns the returned PXRConnection;
        // getDatabaseVRM, for one, closes it in a finally block.
        if (_databaseClientAvailable) {
	        try {
	            connection = DriverManager.getConnection(_connectionUrl);
	        }
	        catch (SQLException sqle) {
	        	// An exception occurred obtaining a connection to the database, so the
	        	// database cache is cleared of this accessUrl.
	        	synchronized (_lock) {
	        		// Removing the entry makes the next getDatabase for this URL build a new
	        		// instance and look up credentials again; the cached version entry is kept.
	        		_accessUrlToDatabase.remove(_accessUrl);
	        	}
	        	
	            throw new PXRDatabaseException(sqle);
	        }
	        
	        return new PXRConnection(connection);
        }
        else {
            // Return code 2 is used when the driver classes were not found at class load.
            throw new PXRDatabaseException(2);
        }
    }
        
    // Return a PXRTree object built from database records specified from
    // the power root folder node defined in the PXR properties.
    public PXRTree getPowerDistributionTree(PXRConnection connection) throws PXRDatabaseException {
        final String methodName = "getPowerDistributionTree";
        
        // The configured root folder path decides which hierarchy records belong to this tree;
        // matching is a case-insensitive prefix test in getHierarchyNodes.
        String powerRootFolder = PXRProperties.getPowerRootFolderPath();
        
        if (_logger.isLoggable(Level.FINE)) {
            _logger.logp(Level.FINE, CLASSNAME, methodName, "powerRootFolder="+powerRootFolder);
        }

        // Any failure to read the records, or a tree without a root node, surfaces as a
        // PXRDatabaseException.
        return getHierarchyTree(connection.getConnection(), powerRootFolder);
    }

    // Return a PXRTree object built from database records specified from
    // the cooling root folder node defined in the PXR properties.
    public PXRTree getCoolingDistributionTree(PXRConnection connection) throws PXRDatabaseException {
        final String methodName = "getCoolingDistributionTree";
        
        // Same tree building as the power tree, starting from the cooling root folder instead.
        String coolingRootFolder = PXRProperties.getCoolingRootFolderPath();
        
        if (_logger.isLoggable(Level.FINE)) {
            _logger.logp(Level.FINE, CLASSNAME, methodName, "coolingRootFolder="+coolingRootFolder);
        }

        return getHierarchyTree(connection.getConnection(), coolingRootFolder);
    }
    
    /**
     * Resolves the stored path of the resource's hierarchy id; returns "" when no row carries that
     * id.
     */
    public String getHierarchyPath(PXRConnection connection, PXRResourceId resourceId) throws PXRDatabaseException {
    	return getHierarchyPath(connection.getConnection(), resourceId.getHierarchyId());
    }
    
    // Return most recent PXRPowerData object for specified resourceId.
    public PXRPowerData getPowerDataLastHour(PXRConnection connection, PXRResourceId resourceId) throws PXRDatabaseException {
        final String methodName = "getPowerDataLastHour";
        
        // Database levels beyond V1R0 use the Last Hour named date range.
        // V1R0 uses the last 24 hours and requires a full day of records.
        PXRPowerData[] powerDataList = null;
        // The version comes from _databaseVRM, read once during construction, so the branch is
        // fixed for the life of the instance.
        if (isDatabaseLevelBeyondV1R0()) {
        	powerDataList = getHierarchyPowerData(connection.getConnection(), resourceId, NAMED_DATE_RANGE_LAST_HOUR);
        	
	        if (_logger.isLoggable(Level.FINE)) {
	            _logger.logp(Level.FINE, CLASSNAME, methodName,
	            		"Get power data (Last hour) - Records found=" + powerDataList.length
	            		+ " hierarchyId=" + resourceId.getHierarchyId()
	            		+ " side=" + resourceId.getSide());
	        }
        }
        else {        	
        	powerDataList = getPowerDataLast24Hours(connection, resourceId);
        	
        	// Fewer than 24 records counts as no data; for example, 23 records give null even
        	// though a latest one exists.
        	if (powerDataList.length < 24) {
        		return null;
        	}
        }
        
        // An empty list from the one-hour range also gives null, so callers must handle null from
        // both branches.
        if (powerDataList.length > 0) {
			// Use the last (most recent) record returned from the database.
        	return powerDataList[powerDataList.length - 1];
        }

        return null;
    }
            
    // Return the PXRPowerData objects of the last 24 hours for specified resourceId.
    public PXRPowerData[] getPowerDataLast24Hours(PXRConnection connection, PXRResourceId resourceId) throws PXRDatabaseException {
        final String methodName = "getPowerDataLast24Hours";

        // Unlike getPowerDataLastHour, this always uses the one-day range and applies no minimum
        // record count; the array may be empty.
        PXRPowerData[] powerDataList = getHierarchyPowerData(connection.getConnection(), resourceId, NAMED_DATE_RANGE_LAST_24_HOURS);

        if (_logger.isLoggable(Level.FINE)) {
            _logger.logp(Level.FINE, CLASSNAME, methodName,
            		"Get power data (Last 24 hours) - Records found=" + powerDataList.length
            		+ " hierarchyId=" + resourceId.getHierarchyId()
            		+ " side=" + resourceId.getSide());
        }
        
        return powerDataList;
    }
    
    /**
     * Mirrors getPowerDataLastHour for cooling samples: the one-hour range beyond V1R0, otherwise
     * the one-day range with at least 24 samples, then the last element of the sorted array, or
     * null.
     */
    public PXRCoolingData getCoolingDataLastHour(PXRConnection connection, PXRResourceId resourceId) throws PXRDatabaseException {
        final String methodName = "getCoolingDataLastHour";
        
        // Database levels beyond V1R0 use the Last Hour named date range.
        // V1R0 uses the last 24 hours and requires a full day of records.
        PXRCoolingData[] coolingDataList = null;
        if (isDatabaseLevelBeyondV1R0()) {
        	coolingDataList = getHierarchyCoolingData(connection.getConnection(), resourceId, NAMED_DATE_RANGE_LAST_HOUR);
        	
	        if (_logger.isLoggable(Level.FINE)) {
	            _logger.logp(Level.FINE, CLASSNAME, methodName,
	            		"Get cooling data (Last hour) - Records found=" + coolingDataList.length
	            		+ " hierarchyId=" + resourceId.getHierarchyId()
	            		+ " side=" + resourceId.getSide());
	        }
        }
        else {
        	coolingDataList = getCoolingDataLast24Hours(connection, resourceId);
        	
        	// Counts merged samples, one per distinct log time, not raw rows, because
        	// getHierarchyCoolingData groups rows by time.
        	if (coolingDataList.length < 24) {
        		return null;
        	}
        }
        
        if (coolingDataList.length > 0) {
        	// Use the last (most recent) record returned from the database.
        	return coolingDataList[coolingDataList.length - 1];
        }

        return null;
    }
        
    public PXRCoolingData[] getCoolingDataLast24Hours(PXRConnection connection, PXRResourceId resourceId) throws PXRDatabaseException {
        final String methodName = "getCoolingDataLast24Hours";

        // The array holds one merged sample per log time, sorted when it has more than one
        // element.
        PXRCoolingData[] coolingDataList = getHierarchyCoolingData(connection.getConnection(), resourceId, NAMED_DATE_RANGE_LAST_24_HOURS);

        if (_logger.isLoggable(Level.FINE)) {
            _logger.logp(Level.FINE, CLASSNAME, methodName,
            		"Get cooling data (Last 24 hours) - Records found=" + coolingDataList.length
            		+ " hierarchyId=" + resourceId.getHierarchyId()
            		+ " side=" + resourceId.getSide());
        }
        
        return coolingDataList;
    }
                
    private static String getIpAddressFromAccessUrl(String accessUrl) {
    	final String methodName = "getIpAddressFromAccessUrl";
    	
    	String ipAddress = "";
    	
    	if (accessUrl.startsWith(DB_URL_PROTOCOL)) {
			String parsedResult = accessUrl.substring(DB_URL_PROTOCOL.length());
			int index = parsedResult.lastIndexOf(":", parsedResult.length());
			if (index != -1) {
				ipAddress = parsedResult.substring(0, index);
			}
    	}
    	
    	if (ipAddress.length() == 0) {
	        _logger.logp(Level.SEVERE, CLASSNAME, methodName,
	        		"ipAddress not found in accessUrl=" + accessUrl);
    	}

    	return ipAddress;
    }

    /**
     * Returns the cached version, or reads it over a new connection that is closed in all cases.
     * On failure it returns a version object holding the exception instead of throwing, so the
     * constructor can finish and the three-argument getDatabase can rethrow.
     */
    private PXRDatabaseVRM getDatabaseVRM(String accessUrl) {
    	synchronized (_lock) {
	        final String methodName = "getDatabaseVRM";
	        
	        PXRDatabaseVRM databaseVRM = _accessUrlToDatabaseVRM.get(accessUrl);
	        
	        if (databaseVRM == null) {
	        	try {
		            PXRConnection connection = getConnection();
		            
		            try {
		            	databaseVRM = getDatabaseVRM(connection.getConnection());		            	
			            // Cached only on success; the failure path below builds a fresh object
			            // each time and stores nothing.
			            _accessUrlToDatabaseVRM.put(accessUrl, databaseVRM);		
	
			            if (_logger.isLoggable(Level.FINE)) {
			                _logger.logp(Level.FINE, CLASSNAME, methodName,
			                		"PXR database version=" + databaseVRM.toString());
			            }	
		            }
		            finally {
		            	connection.close();
		            }
	        	}
	        	catch (PXRDatabaseException pdbe) {
	        		databaseVRM = new PXRDatabaseVRM();
	        		databaseVRM.setException(pdbe);
	        	}
	        }
	        
	        return databaseVRM;
    	}
    }
    
    /**
     * Scans the configuration rows for the parameter DatabaseVersion, matched case-insensitively,
     * and parses its value. If no such row exists, the default PXRDatabaseVRM is returned.
     */
    private PXRDatabaseVRM getDatabaseVRM(Connection connection) throws PXRDatabaseException {
    	PXRDatabaseVRM databaseVRM = new PXRDatabaseVRM();
    	
		try {    		
			CallableStatement stmt = connection.prepareCall("{call dbo.SelectSystemConfiguration}");
	        
			boolean resultsAvailable = stmt.execute();

			int updateCount = 0;
			// Standard JDBC multi-result loop: execute and getMoreResults return true for a result
			// set, and getUpdateCount returns -1 once no results remain, which ends the loop.
			// updateCount starts at 0, so the loop is entered even when the first result is not a
			// result set. The same pattern repeats in every query method below.
			while (resultsAvailable || updateCount >= 0) {
		    	if (resultsAvailable) {
					ResultSet rs = stmt.getResultSet();
					
					if (rs != null) {
						 while (rs.next()) {
						    	String configParm = getStringAttribute(rs, "ConfigurationParameter");
						    	if (configParm.equalsIgnoreCase("DatabaseVersion")) {
						    		String configValue = getStringAttribute(rs, "ConfigurationValue");
						    		databaseVRM = new PXRDatabaseVRM(configValue);
						    		// Leaves only the row loop; any remaining result sets are
						    		// still drained by the outer loop.
						    		break;
						    	}
						}
						rs.close();
		            }
				}
				else {
					updateCount = stmt.getUpdateCount();
		        }
		        
		        resultsAvailable = stmt.getMoreResults();
			}
			stmt.close();
		}
		catch (SQLException sqle) {
			throw new PXRDatabaseException(sqle);
		}
		
		return databaseVRM;
    }
    
	// Retrieve hierarchy records for specified rootFolderPath and construct a PXRTree.
	private PXRTree getHierarchyTree(Connection connection, String rootFolderPath) throws PXRDatabaseException {
		// Lowercased once here so that getHierarchyNodes can compare it against lowercased record
		// paths; PXRTree receives the lowercased form too.
		rootFolderPath = rootFolderPath.toLowerCase();
		PXRNode[] nodeList = getHierarchyNodes(connection, rootFolderPath);
		
		PXRTree tree = new PXRTree(nodeList, rootFolderPath);
		
		// Return code 6 reports a tree built without a root node.
		if (tree.getRootNode() == null)	{
			throw new PXRDatabaseException(6);
		}
		
		return tree;
	}

	// Retrieve hierarchy nodes for the specified rootFolderPath.
	private PXRNode[] getHierarchyNodes(Connection connection, String rootFolderPath)
							throws PXRDatabaseException {
		List<PXRNode> nodeList = new ArrayList<PXRNode>();
		
		try {
			// Lists every hierarchy record and keeps those whose lowercased path starts with the
			// root folder path, preserving the database's row order.
			CallableStatement stmt = connection.prepareCall( "{call dbo.ReportingHierarchyListSelect}" );
			boolean resultsAvailable = stmt.execute();
		
			int updateCount = 0;
			while (resultsAvailable || updateCount >= 0) {
		    	if (resultsAvailable) {
					ResultSet rs = stmt.getResultSet();
					
					if (rs != null) {
					    while (rs.next()) {
					    	int hierarchyId = getIntAttribute(rs, "ReportingHierarchyId");
					    	String hierarchyPath = getStringAttribute(rs, "HierarchyPath");
					    	String treeSequence = getStringAttribute(rs, "TreeSequence");
						 
							String path = hierarchyPath.toLowerCase();
							if (path.startsWith(rootFolderPath)) {
								PXRDeviceAttribute[] attributes = null;
								
								// The name is the text after the last backslash; for a path with
								// no backslash, lastIndexOf gives -1, plus 1 is 0, so the whole
								// path is used.
								String hierarchyName = hierarchyPath.substring(hierarchyPath.lastIndexOf("\\")+1);
								
								// Root-level nodes get an empty attribute array. Every other node
								// costs one extra stored procedure call on the same connection,
								// made while this result set is still open.
								if (PXRTree.isRootSequenceLen(treeSequence.length())) {
									attributes = new PXRDeviceAttribute[0]; 
								}
								else {
									attributes = getHierarchyAttributes(connection, hierarchyId);
								}
								PXRNode node = new PXRNode(hierarchyId, hierarchyPath, hierarchyName, treeSequence, attributes);
								nodeList.add(node);
							}
						}
					    rs.close();
		            }
				}
				else {
					updateCount = stmt.getUpdateCount();
		        }
		        
		        resultsAvailable = stmt.getMoreResults();
			}
		    stmt.close();
		}
		catch (SQLException sqle) {
			throw new PXRDatabaseException(sqle);
		}

		// An empty array is possible when no path matches; getHierarchyTree then decides whether
		// that is an error.
		return (PXRNode[])nodeList.toArray(new PXRNode[nodeList.size()]);
	}

	// Retrieve hierarchy attribute records for the specified reporting hierarchy identifier.
	private PXRDeviceAttribute[] getHierarchyAttributes(Connection connection, int requestedHierarchyId)
										throws PXRDatabaseException {
		List<PXRDeviceAttribute> attributeList = new ArrayList<PXRDeviceAttribute>();
		
		try {
			// The procedure may return rows for other hierarchy ids; those are skipped, as are
			// rows whose AttributePath or AttributeName is null or empty.
			CallableStatement stmt = connection.prepareCall("{call dbo.ReportingHierarchyTree(?)}");              
			stmt.setInt(1, requestedHierarchyId);
			boolean resultsAvailable = stmt.execute();

			int updateCount = 0;
			while (resultsAvailable || updateCount >= 0) {
		    	if (resultsAvailable) {
					ResultSet rs = stmt.getResultSet();
					
					if (rs != null) {
					    while (rs.next()) {
					    	int hierarchyId = getIntAttribute(rs, "ReportingHierarchyId");
					    	if (hierarchyId == requestedHierarchyId) {
					    		String attributePath  = getStringAttribute(rs, "AttributePath");
					    		String attributeName  = getStringAttribute(rs, "AttributeName");
					    		  
					    		if (attributePath.length() > 0 && attributeName.length() > 0) {
					    			// Rating reads -1 when null; Units, ReportingUnits, Phase and
					    			// Side read "" when null.
					    			int rating = getIntAttribute(rs, "Rating");
					    			String units = getStringAttribute(rs, "Units");
					    			String reportingUnits = getStringAttribute(rs, "ReportingUnits");
					    			String phase = getStringAttribute(rs, "Phase");
					    			String side = getStringAttribute(rs, "Side");
						    	
					    			PXRDeviceAttribute attribute = new PXRDeviceAttribute(attributePath, attributeName, rating, units, reportingUnits, phase, side);

					    			// Device columns are read only beyond V1R0, so on V1R0 the
					    			// attribute has no device set; the device shares the
					    			// attribute's side.
					    			if (isDatabaseLevelBeyondV1R0()) {					    			
						    			String devicePath = getStringAttribute(rs, "DevicePath");
						    			String deviceName = getStringAttribute(rs, "DeviceName");
						    			String deviceCategory = getStringAttribute(rs, "DeviceTypeCategory");
						    			String deviceType = getStringAttribute(rs, "DeviceType");
						    			String modelName = getStringAttribute(rs, "ModelName");
						    			String location = getStringAttribute(rs, "Location");
						    			PXRDevice device = new PXRDevice(devicePath, deviceName, deviceCategory, deviceType, modelName, location, side);
						    			attribute.setDevice(device);
					    			}
					    			
					    			attributeList.add(attribute);
					    		}
					    	}
					   }
					   rs.close();
		           }
				}
				else {
					updateCount = stmt.getUpdateCount();
		        }
		        
		        resultsAvailable = stmt.getMoreResults();
			}
		    stmt.close();
		}
		catch (SQLException sqle) {
			throw new PXRDatabaseException(sqle);
		}

		return (PXRDeviceAttribute[])attributeList.toArray(new PXRDeviceAttribute[attributeList.size()]);
	}

	// Retrieve hierarchy path for the specified reporting hierarchy identifier.
	// If there are several records for the specified reporting hierarchy,
	// the path of the first one is returned.
	private String getHierarchyPath(Connection connection, int requestedHierarchyId) throws PXRDatabaseException {
		// Stays "" when no row carries the requested id.
		String hierarchyPath = "";
		boolean hierarchyPathSet = false;
		
		try {
			CallableStatement stmt = connection.prepareCall("{call dbo.ReportingHierarchyTree(?)}");         
			stmt.setInt(1, requestedHierarchyId);
			boolean resultsAvailable = stmt.execute();

			int updateCount = 0;
			// The loop stops early after the first match: hierarchyPathSet is checked before
			// getMoreResults, so no further results are fetched once the path is found.
			while (resultsAvailable || updateCount >= 0) {
		    	if (resultsAvailable) {
					ResultSet rs = stmt.getResultSet();
					
					if (rs != null) {
					    while (rs.next()) {
					    	int hierarchyId = getIntAttribute(rs, "ReportingHierarchyId");
					    	if (hierarchyId == requestedHierarchyId) {
								hierarchyPath  = getStringAttribute(rs, "HierarchyPath");
								hierarchyPathSet = true;
								break;
					    	}
					    }
					    rs.close();
		            }
				}
				else {
					updateCount = stmt.getUpdateCount();
		        }

				if (hierarchyPathSet) {
					break;
				}
		        
		        resultsAvailable = stmt.getMoreResults();
			}
		    stmt.close();
		}
		catch (SQLException sqle) {
			throw new PXRDatabaseException(sqle);
		}
		
		return hierarchyPath;
	}

	private PXRPowerData[] getHierarchyPowerData( Connection connection, PXRResourceId resourceId, String namedDateRange)
		   							              throws PXRDatabaseException {

		List<PXRPowerData> powerDataList = new ArrayList<PXRPowerData>();

		int requestedHierarchyId = resourceId.getHierarchyId();
		String requestedSide = resourceId.getSide();
		
		try {    			
			// Arguments, in order: named date range, hierarchy id, two null dates, then "hh" and
			// "avg".
			CallableStatement stmt = connection.prepareCall("{call dbo.BranchCircuitMonitor(?, ?, ?, ?, ?, ?)}");        
			stmt.setString(1, namedDateRange);
			stmt.setInt(2,requestedHierarchyId);
			stmt.setNull(3, java.sql.Types.DATE);
			stmt.setNull(4, java.sql.Types.DATE);
			stmt.setString(5, "hh");
			stmt.setString(6, "avg");
	        
			boolean resultsAvailable = stmt.execute();
		    
			int updateCount = 0;
			while (resultsAvailable || updateCount >= 0) {
		    	if (resultsAvailable) {
					ResultSet rs = stmt.getResultSet();
					
					if (rs != null) {
					    while (rs.next()) {
					    	int hierarchyId = getIntAttribute(rs, "ReportingHierarchyId");
					    	if (hierarchyId == requestedHierarchyId) {
								String logTime  = getStringAttribute(rs, "LogTime");
						    	// Rows with an empty LogTime are skipped. Timestamp.valueOf needs
						    	// the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
						    	// otherwise throws IllegalArgumentException, which is not a
						    	// SQLException and so is not wrapped here.
						    	if (logTime.length() > 0) {
						    		Timestamp timestamp = Timestamp.valueOf(logTime);
						    		// Milliseconds since the epoch divided by 1000 and narrowed to
						    		// int; for example, 1,200,000,000,500 ms becomes 1,200,000,000
						    		// s.
						    		int logTimeInSeconds = (int)(timestamp.getTime()/1000);
						    		String side = getStringAttribute(rs, "Side");
						    		// The side must match exactly, case-sensitively; a null Side
						    		// column reads as "".
						    		if (side.equals(requestedSide)) {
						    			String hierarchyPath = getStringAttribute(rs, "HierarchyPath");
						    			String hierarchyName = getStringAttribute(rs, "HierarchyName");
						    			// The stored path gets the name appended, so a path "\A"
						    			// with the name "B" becomes "\A\B".
						    			hierarchyPath = hierarchyPath + "\\" + hierarchyName;
						    			
						    			PXRPowerData powerData = new PXRPowerData(hierarchyId, hierarchyPath, hierarchyName, side, logTimeInSeconds);
										
										powerData.setKWMin(getFloatAttribute(rs, "kWMin"));
										powerData.setKWAvg(getFloatAttribute(rs, "kWAvg"));
										powerData.setKWMax(getFloatAttribute(rs, "kWMax"));
										
										// Missing current, power and rating columns stay -1
										// through the get*Attribute helpers.
										powerData.setAmpRating(getIntAttribute(rs, "AmpRating"));

										powerData.setAmpPhaseAMin(getFloatAttribute(rs, "AmpPhaseAMin"));
										powerData.setAmpPhaseAAvg(getFloatAttribute(rs, "AmpPhaseAAvg"));
										powerData.setAmpPhaseAMax(getFloatAttribute(rs, "AmpPhaseAMax"));
										
										powerData.setAmpPhaseBMin(getFloatAttribute(rs, "AmpPhaseBMin"));
										powerData.setAmpPhaseBAvg(getFloatAttribute(rs, "AmpPhaseBAvg"));
										powerData.setAmpPhaseBMax(getFloatAttribute(rs, "AmpPhaseBMax"));
										
										powerData.setAmpPhaseCMin(getFloatAttribute(rs, "AmpPhaseCMin"));
										powerData.setAmpPhaseCAvg(getFloatAttribute(rs, "AmpPhaseCAvg"));
										powerData.setAmpPhaseCMax(getFloatAttribute(rs, "AmpPhaseCMax"));
										
										// Temperatures are converted from Fahrenheit to Celsius,
										// with -1 kept as the missing marker; humidity is copied
										// unchanged.
										if (isDatabaseLevelBeyondV1R0()) {
											powerData.setInletTempMin(convertFahrenheitToCelsius(getFloatAttribute(rs, "InletTempMin")));
											powerData.setInletTempAvg(convertFahrenheitToCelsius(getFloatAttribute(rs, "InletTempAvg")));
											powerData.setInletTempMax(convertFahrenheitToCelsius(getFloatAttribute(rs, "InletTempMax")));										
											powerData.setExhaustTempMin(convertFahrenheitToCelsius(getFloatAttribute(rs, "ExhaustTempMin")));
											powerData.setExhaustTempAvg(convertFahrenheitToCelsius(getFloatAttribute(rs, "ExhaustTempAvg")));
											powerData.setExhaustTempMax(convertFahrenheitToCelsius(getFloatAttribute(rs, "ExhaustTempMax")));										
											powerData.setHumidityMin(getFloatAttribute(rs, "HumidityMin"));
											powerData.setHumidityAvg(getFloatAttribute(rs, "HumidityAvg"));
											powerData.setHumidityMax(getFloatAttribute(rs, "HumidityMax"));
										}
										
										// Only samples for which hasPollingData returns true are
										// kept.
										if (powerData.hasPollingData()) {							
											powerDataList.add(powerData);
										}
						    		}
						    	}
					    	}
					    }
					    
					    rs.close();
		            }
				}
				else {
					updateCount = stmt.getUpdateCount();
		        }
		        
		        resultsAvailable = stmt.getMoreResults();
			}
			stmt.close();
		}
		catch (SQLException sqle) {
			throw new PXRDatabaseException(sqle);
		}

		PXRPowerData[] powerData = (PXRPowerData[])powerDataList.toArray(new PXRPowerData[powerDataList.size()]);
	
        // Sorting relies on PXRPowerData's natural ordering; the last-hour method takes the final
        // element of the sorted array.
        if (powerData.length > 1) {
        	Arrays.sort(powerData);
        }
        
        return powerData;
	}

	private PXRCoolingData[] getHierarchyCoolingData(Connection connection, PXRResourceId resourceId, 
			String namedDateRange)
	                                    throws PXRDatabaseException {
        final String methodName = "getHierarchyCoolingData";
        
		// One PXRCoolingData per sample time. Each row carries a single attribute, so rows with
		// the same LogTime in seconds are merged into one object; a sample lacking some attribute
		// keeps that field at its initial value.
		Map<Integer,PXRCoolingData> coolingDataTable = new HashMap<Integer,PXRCoolingData>();

		int requestedHierarchyId= resourceId.getHierarchyId();
		String requestedSide = resourceId.getSide();
		
		try {
			// Arguments, in order: named date range, hierarchy id, two null dates, then
			// "aggregate" and "hh".
			CallableStatement stmt = connection.prepareCall("{call dbo.ReportingHierarchyData(?, ?, ?, ?, ?, ?)}");              
			stmt.setString(1, namedDateRange);
			stmt.setInt(2, requestedHierarchyId);
			stmt.setNull(3, java.sql.Types.DATE);
			stmt.setNull(4, java.sql.Types.DATE);
			stmt.setString(5, "aggregate");
			stmt.setString(6, "hh");
	        
			boolean resultsAvailable = stmt.execute();

			int updateCount = 0;
			while (resultsAvailable || updateCount >= 0) {
		    	if (resultsAvailable) {
					ResultSet rs = stmt.getResultSet();
					
					if (rs != null) {
					    while (rs.next()) {
					    	int hierarchyId = getIntAttribute(rs, "ReportingHierarchyId");
					    	if (hierarchyId == requestedHierarchyId) {
								String logTime  = getStringAttribute(rs, "LogTime");
						    	if (logTime.length() > 0) {
						    		Timestamp timestamp = Timestamp.valueOf(logTime);
						    		int logTimeInSeconds = (int)(timestamp.getTime()/1000);
						    		String side = getStringAttribute(rs, "Side");
						    		if (side.equals(requestedSide)) {
						    			// Rows whose AttributeName matches none of the three
						    			// configured lists leave value null and are ignored. A
						    			// name present in several lists takes the first type
						    			// checked: return air, then supply air, then humidity.
						    			AttributeValue value = null;
							    		String attributeName = getStringAttribute(rs, "AttributeName");
							    		
							    		if (isReturnAirTempAttributeName(attributeName) ) {
							    			value = getAttributeValue(AttributeType.RETURN_AIR_TEMP, rs);
							    		}				    			
							    		else if (isSupplyAirTempAttributeName(attributeName) ) {
							    			value = getAttributeValue(AttributeType.SUPPLY_AIR_TEMP, rs);
							    		}				    			
							    		else if (isRelativeHumidityAttributeName(attributeName) ) {
							    			value = getAttributeValue(AttributeType.HUMIDITY_PERCENTAGE, rs);
							    		}
							    		
							    		if (value != null) {
							    			// The path and name come from the first matched row at
							    			// that time; unlike the power data, the name is not
							    			// appended to the path.
							    			PXRCoolingData coolingData = coolingDataTable.get(new Integer(logTimeInSeconds));
							    			
				    		        		if (coolingData == null) {							    		        			
					    		    			String hierarchyPath = getStringAttribute(rs, "HierarchyPath");
					    		    			String hierarchyName = getStringAttribute(rs, "HierarchyName");
					    		    			
					    		    			coolingData = new PXRCoolingData(hierarchyId, hierarchyPath, hierarchyName, side, logTimeInSeconds);
					    		    			coolingDataTable.put(logTimeInSeconds, coolingData);
						    		        }
					    		        	
					    		        	switch (value.attributeType) {
								    			case RETURN_AIR_TEMP:
				    	    		    			// A value other than -1 is taken to mean the field
				    	    		    			// is already set, so the first row for a time wins
				    	    		    			// and later rows of the same type are logged and
				    	    		    			// dropped.
				    	    		    			if (coolingData.getReturnAirTemp() != -1) {
				    	    		    	            _logger.logp(Level.SEVERE, CLASSNAME, methodName,
				    	    		    	            		"Return air attribute already set, attribute " + attributeName
				    	    		    	            		+ " ignored.");
				    	    		    			}
				    	    		    			else {
				    	    		    				// Conversion happens only when ReportingUnits equals
				    	    		    				// degrees-Fahrenheit, ignoring case; values in any
				    	    		    				// other unit are stored as read.
				    	    		    				if (value.reportingUnits.equalsIgnoreCase(REPORTING_UNITS_DEGREES_FAHRENHEIT)) {
				    	    		    					value.averageValue = convertFahrenheitToCelsius(value.averageValue);
				    	    		    					value.minimumValue = convertFahrenheitToCelsius(value.minimumValue);
				    	    		    					value.maximumValue = convertFahrenheitToCelsius(value.maximumValue);
				    	    		    				}
				    	    		    				coolingData.setReturnAirTemp(value.averageValue);
				    	    		    				// Set temp data for minimum and maximum
				    	    		    				coolingData.setReturnAirTempMin(value.minimumValue);
				    	    		    				coolingData.setReturnAirTempMax(value.maximumValue);
				    	    		    			}
									    			break;
								    			case SUPPLY_AIR_TEMP:
			    	    		    				if (coolingData.getSupplyAirTemp() != -1) {
			    	    		    					_logger.logp(Level.SEVERE, CLASSNAME, methodName,
			    	    		    	            		"Supply air attribute already set, attribute " + attributeName
			    	    		    	            		+ " ignored.");
			    	    		    				}
								    				else {
			    	    		    					if (value.reportingUnits.equalsIgnoreCase(REPORTING_UNITS_DEGREES_FAHRENHEIT)) {
				    	    		    					value.averageValue = convertFahrenheitToCelsius(value.averageValue);
				    	    		    					value.minimumValue = convertFahrenheitToCelsius(value.minimumValue);
				    	    		    					value.maximumValue = convertFahrenheitToCelsius(value.maximumValue);			    	    		    					
			    	    		    					}
			    	    		    					coolingData.setSupplyAirTemp(value.averageValue);
			    	    		    					// Set temp data for minimum and maximum
			    	    		    					coolingData.setSupplyAirTempMin(value.minimumValue);
			    	    		    					coolingData.setSupplyAirTempMax(value.maximumValue);
								    				}
			    	    		    				break;
									    			
								    			case HUMIDITY_PERCENTAGE:
			    	    		    				if (coolingData.getHumidityPercentage() != -1) {
			    	    		    					_logger.logp(Level.SEVERE, CLASSNAME, methodName,
			    	    		    	            		"Humidity attribute already set, attribute " + attributeName
			    	    		    	            		+ " ignored.");
			    	    		    				}
								    				else {
			    	    		    					// Humidity keeps only the average and the maximum;
			    	    		    					// the minimum read by getAttributeValue is not
			    	    		    					// stored.
			    	    		    					coolingData.setHumidityPercentage(value.averageValue);
			    	    		    					// Set max humidity
			    	    		    					coolingData.setHumidityPercentageMax(value.maximumValue);
								    				}
			    	    		    				break;
								    			default:
								    				break;																							    					
					    		        	}
					    		        	
							    		}
						    		}
						    	}
					    	}
					   }
					   rs.close();
		           }
				}
				else {
					updateCount = stmt.getUpdateCount();
		        }
		        
		        resultsAvailable = stmt.getMoreResults();
			}
		    stmt.close();
		}
		catch (SQLException sqle) {
			throw new PXRDatabaseException(sqle);
		}
	    
        // HashMap order is arbitrary, so the array is sorted into PXRCoolingData's natural order
        // before the last-hour method picks the final element.
        PXRCoolingData[] coolingData = (PXRCoolingData[])coolingDataTable.values().toArray(new PXRCoolingData[coolingDataTable.size()]);

        if (coolingData.length > 1) {
        	Arrays.sort(coolingData);
        }
        
        return coolingData;
	}

	/**
	 * The average is LogValueSum / LogValueCount; for example, 450 over 6 gives 75. A count of 0
	 * is treated as 1, so the sum itself is used, and if either column is null or unreadable the
	 * average stays -1.
	 */
	private AttributeValue getAttributeValue(AttributeType attributeType, ResultSet rs) {
		AttributeValue value = new AttributeValue();
		
		value.attributeType = attributeType;
		value.reportingUnits = getStringAttribute(rs, "ReportingUnits");
		value.minimumValue = getFloatAttribute(rs, "LogValueMin");
		value.maximumValue = getFloatAttribute(rs, "LogValueMax");
		value.averageValue = -1;
		
		float logValueSum = getFloatAttribute(rs, "LogValueSum");
		float logValueCount = getFloatAttribute(rs, "LogValueCount");
		if (logValueSum != -1 && logValueCount != -1) {
			if (logValueCount == 0) {
				logValueCount = 1;
			}
			value.averageValue = (logValueSum / logValueCount);
		}		
		return value;
	}
	
	/**
	 * Null columns become "", and read errors are logged and also give "", so callers can call
	 * length and equals without null checks.
	 */
	private String getStringAttribute(ResultSet rs, String attributeName) {
		String value = "";
		try {
			value = rs.getString(attributeName);
		    if (value == null) {
		    	value = "";
		    }
		} 
		catch (SQLException sqle) {
            _logger.logp(Level.SEVERE, CLASSNAME, "getStringAttribute",
            		"Exception occurred retrieving attribute=" + attributeName);
		}
		return value;
	}
	
	/**
	 * Null and read errors both give -1, so a stored -1 reads the same as a missing value.
	 */
	private int getIntAttribute(ResultSet rs, String attributeName) {
		int value = -1;
		try {
			value = rs.getInt(attributeName);
		    if (rs.wasNull()) {
		    	value = -1;
		    }
		}
		catch (SQLException sqle) {
            _logger.logp(Level.SEVERE, CLASSNAME, "getIntAttribute",
            		"Exception occurred retrieving attribute=" + attributeName);
		}
		return value;
	}

	/**
	 * Null and read errors both give -1, the marker that convertFahrenheitToCelsius and the
	 * cooling duplicate checks rely on.
	 */
	private float getFloatAttribute(ResultSet rs, String attributeName) {
		float value = -1;
		try {
			value = rs.getFloat(attributeName);
		    if (rs.wasNull()) {
		    	value = -1;
		    }
		}
		catch (SQLException sqle) {
            _logger.logp(Level.SEVERE, CLASSNAME, "getFloatAttribute",
            		"Exception occurred retrieving attribute=" + attributeName);
		}
		return value;
	}
	
	private static String getConnectionUrl(String ipAddress, String userid, String password) {
		StringBuilder sb = new StringBuilder(DB_URL_PROTOCOL + ";");
		
		if (ipAddress != null && ipAddress.length() > 0) {
			sb.append("serverName=" + ipAddress + ";");
		}
		
		int portNumber = PXRProperties.getDatabaseServerPortNumber();
		// Leaving the port out lets the driver use its default.
		if (portNumber != 1433) { // SQL Server default port number
			sb.append("portNumber=" + String.valueOf(portNumber) + ";");
		}
		
		String databaseName = PXRProperties.getDatabaseName();
		if (databaseName.length() > 0) {
			sb.append("databaseName=" + databaseName + ";");
		}
		
    	// Integrated security overrides any userid and password passed in.
    	if (PXRProperties.useIntegratedSecurity()) {
    		sb.append("integratedSecurity=true;");
    	}
    	else {
			if (userid != null && userid.length() > 0) {
				sb.append("user=" + userid  + ";");
			}
			if (password != null && password.length() > 0) {
				sb.append("password=" + password + ";");
			}

    	}

		return sb.toString();
	}

	/**
	 * -1 is the missing-value marker from getFloatAttribute and passes through unconverted, so
	 * missing temperatures stay recognisable after conversion.
	 */
	private float convertFahrenheitToCelsius(float value) {
		if (value != -1) {
			return DataConverter.convertFahrenheitToCelsius(value);
		}
		return value;
	}
	
	/**
	 * Only version 1 release 0 counts as V1R0; any other version or release, at any modification
	 * level, takes the newer paths.
	 */
	private boolean isDatabaseLevelBeyondV1R0() {
		if (_databaseVRM.getVersion() == 1 && _databaseVRM.getRelease() == 0) {
			// V1R0 database level.
			return false;
		}
    	return true;
	}
	
	/**
	 * Case-insensitive match against the stripped configured names; an empty list never matches.
	 */
	private boolean isReturnAirTempAttributeName(String attributeName) {
		for (String returnAirTempAttributeName : _returnAirTempAttributeNames) {
			if (attributeName.equalsIgnoreCase(returnAirTempAttributeName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same matching as isReturnAirTempAttributeName, against the supply air list.
	 */
	private boolean isSupplyAirTempAttributeName(String attributeName) {
		for (String supplyAirTempAttributeName: _supplyAirTempAttributeNames) {
			if (attributeName.equalsIgnoreCase(supplyAirTempAttributeName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same matching again, against the relative humidity list.
	 */
	private boolean isRelativeHumidityAttributeName(String attributeName) {
		for (String relativeHumidityAttributeName : _relativeHumidityAttributeNames) {
			if (attributeName.equalsIgnoreCase(relativeHumidityAttributeName)) {
				return true;
			}
		}
		return false;
	}
}
