// Replacement for the generated ISXC Central 5.1 sensor service client stub (Axis2 ADB); called members only, real SOAP calls through the service client.
package com.apc.www.stdws.wsdl.isxcentralsensors_v1;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Stub;

import com.apc.www.stdws.wsdl.ISXCStubSupport;

/**
 * Client of the ISXC Central sensor service, version 1 (ISXC 5.1), at the endpoint it is given.
 */
public class ISXCentralSensorService_v1_0Stub extends Stub {

	private static final String NAMESPACE = "http://www.apc.com/stdws/wsdl/ISXCentralSensors-v1";

	public ISXCentralSensorService_v1_0Stub(String targetEndpoint) throws AxisFault {
		_serviceClient = ISXCStubSupport.createServiceClient("ISXCentralSensorService_v1_0", NAMESPACE,
				new String[] { "getSensorsByType", "getSensorsForDevice", "getSensorsByIDs",
						"getMultipleSensorData", "getHistoricalSensorData" }, targetEndpoint);
		_service = _serviceClient.getAxisService();
	}

	public GetSensorsByTypeResponseE getSensorsByType(GetSensorsByTypeRequestE request)
			throws RemoteException, SensorServiceFault {
		return invoke("getSensorsByType", request, GetSensorsByTypeResponseE.class);
	}

	public GetSensorsForDeviceResponseE getSensorsForDevice(GetSensorsForDeviceRequestE request)
			throws RemoteException, SensorServiceFault {
		return invoke("getSensorsForDevice", request, GetSensorsForDeviceResponseE.class);
	}

	public GetSensorsByIDsResponseE getSensorsByIDs(GetSensorsByIDsRequestE request)
			throws RemoteException, SensorServiceFault {
		return invoke("getSensorsByIDs", request, GetSensorsByIDsResponseE.class);
	}

	public GetMultipleSensorDataResponseE getMultipleSensorData(GetMultipleSensorDataRequestE request)
			throws RemoteException, SensorServiceFault {
		return invoke("getMultipleSensorData", request, GetMultipleSensorDataResponseE.class);
	}

	public GetHistoricalSensorDataResponseE getHistoricalSensorData(GetHistoricalSensorDataRequestE request)
			throws RemoteException, SensorServiceFault {
		return invoke("getHistoricalSensorData", request, GetHistoricalSensorDataResponseE.class);
	}

	private <T> T invoke(String operation, Object request, Class<T> responseType)
			throws RemoteException, SensorServiceFault {
		try {
			return ISXCStubSupport.invoke(_serviceClient, NAMESPACE, operation, request, responseType);
		} catch (AxisFault fault) {
			if (ISXCStubSupport.isFault(fault, "SensorServiceFault")) {
				// Only the AxisFault's message reaches the SensorServiceFault here. A generated
				// ADB stub also reads the fault detail into a fault message bean on the exception,
				// and this SensorServiceFault is built from the message alone.
				throw new SensorServiceFault(fault.getMessage());
			}
			throw fault;
		}
	}

	public enum ISXCSensorType {
		AMMETER, DEW_POINT, EXTERNAL_HUMIDITY, EXTERNAL_TEMPERATURE, INTEGRATED_HUMIDITY, INTEGRATED_TEMPERATURE,
		NEUTRAL_CURRENT, OUTLET_CURRENT, REMOTE_TEMPERATURE, BATTERY_CAPACITY, BATTERY_TEMPERATURE,
		LOWER_INLET_TEMPERATURE, MIDDLE_INLET_TEMPERATURE, UPPER_INLET_TEMPERATURE, MODULE_BREAKER_CURRENT,
		MODULE_BREAKER_POWER, MODULE_OUTPUT_POWER, OUTPUT_CURRENT, OUTPUT_LOAD_WATTS, OUTPUT_POWER_FACTOR,
		OUTPUT_POWER_TOTAL_WATTS, OUTPUT_POWER_WATTS, RETURN_AIR_HUMIDITY, RETURN_AIR_TEMPERATURE,
		RUN_TIME_REMAINING, SUPPLY_AIR_TEMPERATURE, SYSTEM_OUTPUT_POWER_TOTAL;

		/** @return the value of the type on the wire */
		public String getValue() {
			return name();
		}
	}

	/** NORMAL is the state of a sensor within its thresholds. */
	public enum ISXCSensorState {
		NORMAL, WARNING, ERROR, CRITICAL, UNKNOWN, DISCONNECTED_FAILURE, DISCONNECTED_OK
	}

	public enum ISXCValueType {
		DOUBLE, FLOAT, INTEGER
	}

	public static class GetSensorsByTypeRequestE {
		private GetSensorsByTypeRequest GetSensorsByTypeRequest;

		public void setGetSensorsByTypeRequest(GetSensorsByTypeRequest param) {
			GetSensorsByTypeRequest = param;
		}
	}

	public static class GetSensorsByTypeRequest {
		private ISXCSensorType ISXCSensorType;
		private String locale;

		public void setISXCSensorType(ISXCSensorType param) {
			ISXCSensorType = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetSensorsByTypeResponseE {
		private GetSensorsByTypeResponse GetSensorsByTypeResponse;

		public GetSensorsByTypeResponse getGetSensorsByTypeResponse() {
			return GetSensorsByTypeResponse;
		}
	}

	public static class GetSensorsByTypeResponse {
		private ArrayOfISXCSensor ArrayOfISXCSensor;

		public ArrayOfISXCSensor getArrayOfISXCSensor() {
			return ArrayOfISXCSensor;
		}
	}

	public static class GetSensorsForDeviceRequestE {
		private GetSensorsForDeviceRequest GetSensorsForDeviceRequest;

		public void setGetSensorsForDeviceRequest(GetSensorsForDeviceRequest param) {
			GetSensorsForDeviceRequest = param;
		}
	}

	public static class GetSensorsForDeviceRequest {
		private String ISXCElementID;
		private String locale;

		public void setISXCElementID(String param) {
			ISXCElementID = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetSensorsForDeviceResponseE {
		private GetSensorsForDeviceResponse GetSensorsForDeviceResponse;

		public GetSensorsForDeviceResponse getGetSensorsForDeviceResponse() {
			return GetSensorsForDeviceResponse;
		}
	}

	public static class GetSensorsForDeviceResponse {
		private ArrayOfISXCSensor ArrayOfISXCSensor;

		public ArrayOfISXCSensor getArrayOfISXCSensor() {
			return ArrayOfISXCSensor;
		}
	}

	public static class GetSensorsByIDsRequestE {
		private GetSensorsByIDsRequest GetSensorsByIDsRequest;

		public void setGetSensorsByIDsRequest(GetSensorsByIDsRequest param) {
			GetSensorsByIDsRequest = param;
		}
	}

	public static class GetSensorsByIDsRequest {
		private ArrayOfString ArrayOfISXCElementID;
		private String locale;

		public void setArrayOfISXCElementID(ArrayOfString param) {
			ArrayOfISXCElementID = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetSensorsByIDsResponseE {
		private GetSensorsByIDsResponse GetSensorsByIDsResponse;

		public GetSensorsByIDsResponse getGetSensorsByIDsResponse() {
			return GetSensorsByIDsResponse;
		}
	}

	public static class GetSensorsByIDsResponse {
		private ArrayOfISXCSensor ArrayOfISXCSensor;

		public ArrayOfISXCSensor getArrayOfISXCSensor() {
			return ArrayOfISXCSensor;
		}
	}

	public static class GetMultipleSensorDataRequestE {
		private GetMultipleSensorDataRequest GetMultipleSensorDataRequest;

		public void setGetMultipleSensorDataRequest(GetMultipleSensorDataRequest param) {
			GetMultipleSensorDataRequest = param;
		}
	}

	public static class GetMultipleSensorDataRequest {
		private ArrayOfString ArrayOfISXCElementID;
		private String locale;

		public void setArrayOfISXCElementID(ArrayOfString param) {
			ArrayOfISXCElementID = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetMultipleSensorDataResponseE {
		private GetMultipleSensorDataResponse GetMultipleSensorDataResponse;

		public GetMultipleSensorDataResponse getGetMultipleSensorDataResponse() {
			return GetMultipleSensorDataResponse;
		}
	}

	public static class GetMultipleSensorDataResponse {
		private ArrayOfISXCSensorDataSet ArrayOfISXCSensorDataSet;

		public ArrayOfISXCSensorDataSet getArrayOfISXCSensorDataSet() {
			return ArrayOfISXCSensorDataSet;
		}
	}

	public static class GetHistoricalSensorDataRequestE {
		private GetHistoricalSensorDataRequest GetHistoricalSensorDataRequest;

		public void setGetHistoricalSensorDataRequest(GetHistoricalSensorDataRequest param) {
			GetHistoricalSensorDataRequest = param;
		}
	}

	public static class GetHistoricalSensorDataRequest {
		private String ISXCElementID;
		private Calendar startDate;
		private Calendar endDate;
		private String locale;

		public void setISXCElementID(String param) {
			ISXCElementID = param;
		}

		public void setStartDate(Calendar param) {
			startDate = param;
		}

		public void setEndDate(Calendar param) {
			endDate = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetHistoricalSensorDataResponseE {
		private GetHistoricalSensorDataResponse GetHistoricalSensorDataResponse;

		public GetHistoricalSensorDataResponse getGetHistoricalSensorDataResponse() {
			return GetHistoricalSensorDataResponse;
		}
	}

	public static class GetHistoricalSensorDataResponse {
		private ArrayOfISXCSensorData ArrayOfISXCSensorData;

		public ArrayOfISXCSensorData getArrayOfISXCSensorData() {
			return ArrayOfISXCSensorData;
		}
	}

	public static class ArrayOfString {
		private String[] string;

		public void addString(String param) {
			string = string == null ? new String[] { param } : Arrays.copyOf(string, string.length + 1);
			string[string.length - 1] = param;
		}

		/** @return the strings, null when none was added */
		public String[] getString() {
			return string;
		}
	}

	public static class ArrayOfISXCSensor {
		private ISXCSensor[] ISXCSensor;

		/** @return the sensors, null when there are none */
		public ISXCSensor[] getISXCSensor() {
			return ISXCSensor;
		}
	}

	public static class ArrayOfISXCSensorDataSet {
		private ISXCSensorDataSet[] ISXCSensorDataSet;

		/** @return the data sets, null when there are none */
		public ISXCSensorDataSet[] getISXCSensorDataSet() {
			return ISXCSensorDataSet;
		}
	}

	public static class ArrayOfISXCSensorData {
		private ISXCSensorData[] ISXCSensorData;

		/** @return the data, null when there are none */
		public ISXCSensorData[] getISXCSensorData() {
			return ISXCSensorData;
		}
	}

	public static class ISXCSensor {
		private ISXCNamedElement ISXCNamedElement;
		private String parentID;
		private ISXCSensorType ISXCSensorType;
		private ISXCSensorState ISXCSensorState;

		public ISXCNamedElement getISXCNamedElement() {
			return ISXCNamedElement;
		}

		public String getParentID() {
			return parentID;
		}

		public ISXCSensorType getISXCSensorType() {
			return ISXCSensorType;
		}

		public ISXCSensorState getISXCSensorState() {
			return ISXCSensorState;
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

	public static class ISXCSensorDataSet {
		private String ISXCElementID;
		private ISXCSensorData ISXCSensorData;

		public void setISXCElementID(String param) {
			ISXCElementID = param;
		}

		public String getISXCElementID() {
			return ISXCElementID;
		}

		public void setISXCSensorData(ISXCSensorData param) {
			ISXCSensorData = param;
		}

		public ISXCSensorData getISXCSensorData() {
			return ISXCSensorData;
		}
	}

	/** One reading; instances keep identity equality (they are used as map keys). */
	public static class ISXCSensorData {
		private String value;
		private String units;
		private Calendar timeStamp;
		private ISXCValueType ISXCValueType;

		public String getValue() {
			return value;
		}

		public String getUnits() {
			return units;
		}

		public Calendar getTimeStamp() {
			return timeStamp;
		}

		public ISXCValueType getISXCValueType() {
			return ISXCValueType;
		}
	}
}
