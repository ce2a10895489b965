// Stand-in for the PowerXpert discovery step, for which the code has no discovery extension: it stores the credentials
// for the reporting database and loads the code's resource cache, which stores the resources of the hierarchy in the
// database service. The database server is the one the setting com.ibm.aem.powerxpert.database.serverName names.
package standin.powerxpert;

import com.ibm.aem.server.devicediscovery.common.ApplianceCredentialUtils;
import com.ibm.aem.vendor.powerxpert.devicediscovery.PXRResourceCache;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRConnection;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDatabase;
import com.ibm.aem.vendor.powerxpert.hierarchydata.PXRDatabaseException;
import com.ibm.aem.vendor.powerxpert.util.PXRProperties;

/**
 * Needs the started management server (database service and credential service).
 */
public class PowerXpertResources {

	private PowerXpertResources() {
	}

	/**
	 * @return the access URL of the reporting database, which the stored resources carry
	 * @throws IllegalStateException when the server is not reached or the login fails
	 * @throws PXRDatabaseException when the database cannot be read
	 */
	public static String store(String user, String password) throws PXRDatabaseException {
		String address = PXRProperties.getDatabaseServerIpAddress();
		String accessUrl = PXRDatabase.buildAccessUrl(address);
		if (!PXRDatabase.validateCredentials(accessUrl, user, password)) {
			throw new IllegalStateException("No login to the reporting database at " + accessUrl + " as " + user);
		}
		ApplianceCredentialUtils.storeCredentials(accessUrl, user, password);

		PXRDatabase database = PXRDatabase.getDatabase(accessUrl);
		PXRConnection connection = database.getConnection();
		try {
			PXRResourceCache.getResourceCache(accessUrl).initCache(database, connection);
		} finally {
			connection.close();
		}
		return accessUrl;
	}
}
