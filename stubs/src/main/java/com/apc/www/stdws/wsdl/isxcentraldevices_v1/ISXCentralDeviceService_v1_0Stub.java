// Replacement for the generated ISXC Central 5.1 device service client stub (Axis2 ADB); called members only, real SOAP calls through the service client.
package com.apc.www.stdws.wsdl.isxcentraldevices_v1;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Stub;

import com.apc.www.stdws.wsdl.ISXCStubSupport;

/**
 * Client of the ISXC Central device service, version 1 (ISXC 5.1), at the endpoint it is given.
 */
public class ISXCentralDeviceService_v1_0Stub extends Stub {

	private static final String NAMESPACE = "http://www.apc.com/stdws/wsdl/ISXCentralDevices-v1";

	public ISXCentralDeviceService_v1_0Stub(String targetEndpoint) throws AxisFault {
		_serviceClient = ISXCStubSupport.createServiceClient("ISXCentralDeviceService_v1_0", NAMESPACE,
				new String[] { "getDevicesByType", "getChildDevices" }, targetEndpoint);
		_service = _serviceClient.getAxisService();
	}

	public GetDevicesByTypeResponseE getDevicesByType(GetDevicesByTypeRequestE request)
			throws RemoteException, DeviceServiceFault {
		return invoke("getDevicesByType", request, GetDevicesByTypeResponseE.class);
	}

	public GetChildDevicesResponseE getChildDevices(GetChildDevicesRequestE request)
			throws RemoteException, DeviceServiceFault {
		return invoke("getChildDevices", request, GetChildDevicesResponseE.class);
	}

	private <T> T invoke(String operation, Object request, Class<T> responseType)
			throws RemoteException, DeviceServiceFault {
		try {
			return ISXCStubSupport.invoke(_serviceClient, NAMESPACE, operation, request, responseType);
		} catch (AxisFault fault) {
			if (ISXCStubSupport.isFault(fault, "DeviceServiceFault")) {
				// Only the AxisFault's message reaches the DeviceServiceFault here. A generated
				// ADB stub also reads the fault detail into a fault message bean on the exception,
				// and this DeviceServiceFault has no such bean.
				throw new DeviceServiceFault(fault.getMessage());
			}
			throw fault;
		}
	}

	public enum ISXCDeviceType {
		INFRASTRUXURE, AC, POWER_DISTRIBUTION, RACK_POWER_DISTRIBUTION, UPS, RACK_MANAGER, ENVIRONMENT, SENSOR_POD,
		TRANSFER_SWITCH, NETBOTZ_WALL, NETBOTZ_RACK, NETBOTZ_ENCLOSURE
	}

	public static class GetDevicesByTypeRequestE {
		private GetDevicesByTypeRequest GetDevicesByTypeRequest;

		public void setGetDevicesByTypeRequest(GetDevicesByTypeRequest param) {
			GetDevicesByTypeRequest = param;
		}
	}

	public static class GetDevicesByTypeRequest {
		private ISXCDeviceType ISXCDeviceType;
		private String locale;

		public void setISXCDeviceType(ISXCDeviceType param) {
			ISXCDeviceType = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetDevicesByTypeResponseE {
		private GetDevicesByTypeResponse GetDevicesByTypeResponse;

		public GetDevicesByTypeResponse getGetDevicesByTypeResponse() {
			return GetDevicesByTypeResponse;
		}
	}

	public static class GetDevicesByTypeResponse {
		private ArrayOfISXCDevice ArrayOfISXCDevice;

		public ArrayOfISXCDevice getArrayOfISXCDevice() {
			return ArrayOfISXCDevice;
		}
	}

	public static class GetChildDevicesRequestE {
		private GetChildDevicesRequest GetChildDevicesRequest;

		public void setGetChildDevicesRequest(GetChildDevicesRequest param) {
			GetChildDevicesRequest = param;
		}
	}

	public static class GetChildDevicesRequest {
		private String ISXCElementID;
		private String locale;

		public void setISXCElementID(String param) {
			ISXCElementID = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetChildDevicesResponseE {
		private GetChildDevicesResponse GetChildDevicesResponse;

		public GetChildDevicesResponse getGetChildDevicesResponse() {
			return GetChildDevicesResponse;
		}
	}

	public static class GetChildDevicesResponse {
		private ArrayOfISXCDevice ArrayOfISXCDevice;

		public ArrayOfISXCDevice getArrayOfISXCDevice() {
			return ArrayOfISXCDevice;
		}
	}

	public static class ArrayOfISXCDevice {
		private ISXCDevice[] ISXCDevice;

		/** @return the devices, null when there are none */
		public ISXCDevice[] getISXCDevice() {
			return ISXCDevice;
		}
	}

	public static class ISXCDevice {
		private ISXCNamedElement ISXCNamedElement;
		private ISXCDeviceType ISXCDeviceType;
		private String modelName;
		private String modelNumber;
		private String serialNumber;
		private String ipAddress;

		public ISXCNamedElement getISXCNamedElement() {
			return ISXCNamedElement;
		}

		public ISXCDeviceType getISXCDeviceType() {
			return ISXCDeviceType;
		}

		public String getModelName() {
			return modelName;
		}

		public String getModelNumber() {
			return modelNumber;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public String getIpAddress() {
			return ipAddress;
		}
	}

	public static class ISXCNamedElement {
		private String name;
		private ISXCElement ISXCElement;

		public String getName() {
			return name;
		}

		public ISXCElement getISXCElement() {
			return ISXCElement;
		}
	}

	public static class ISXCElement {
		private String id;

		public String getId() {
			return id;
		}
	}
}
