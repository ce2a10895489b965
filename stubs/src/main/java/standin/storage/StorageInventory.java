// Stand-in for the management server's inventory of storage subsystems: the storage-facility discovery extension
// (DS8kDiscoveryExt) creates no storage devices but finds the stored ones by serial number and links them to the
// management console it queries. This stores them in the database service as the server holds them beforehand.
package standin.storage;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.dbservice.AemDBServiceI;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.StorageDevice;

public class StorageInventory {

	private StorageInventory() {
	}

	/**
	 * Stores a storage device with the serial number, unless one is stored already.
	 * @param serial the serial number as the storage facility image's ID carries it after "IBM.2107-"
	 * @return the stored device
	 */
	public static StorageDevice store(AemDBServiceI dbService, String serial) throws AEMException {
		EnergyManagedResource stored = dbService.getResourceBySerialNumber(serial,
				EnergyManagedResource.ResourceType.STORAGE_DEVICE.getUSMItype(), false);
		if (stored instanceof StorageDevice) {
			return (StorageDevice) stored;
		}
		StorageDevice device = new StorageDevice();
		device.setName("Storage subsystem " + serial);
		device.setSerial(serial);
		dbService.setResourceData(device);
		return device;
	}
}
