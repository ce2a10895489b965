// Replacement for the generated ISXC Central 5.1 alarms service client stub (Axis2 ADB); called members only, real SOAP calls through the service client.
package com.apc.www.stdws.wsdl.isxcentralalarms_v1;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Stub;

import com.apc.www.stdws.wsdl.ISXCStubSupport;

/**
 * Client of the ISXC Central alarms service, version 1 (ISXC 5.1), at the endpoint it is given.
 */
public class ISXCentralAlarmsService_v1_0Stub extends Stub {

	private static final String NAMESPACE = "http://www.apc.com/stdws/wsdl/ISXCentralAlarms-v1";

	public ISXCentralAlarmsService_v1_0Stub(String targetEndpoint) throws AxisFault {
		_serviceClient = ISXCStubSupport.createServiceClient("ISXCentralAlarmsService_v1_0", NAMESPACE,
				new String[] { "getActiveAlarmsForDevice" }, targetEndpoint);
		_service = _serviceClient.getAxisService();
	}

	public GetActiveAlarmsForDeviceResponseE getActiveAlarmsForDevice(GetActiveAlarmsForDeviceRequestE request)
			throws RemoteException, AlarmServiceFault {
		try {
			return ISXCStubSupport.invoke(_serviceClient, NAMESPACE, "getActiveAlarmsForDevice", request,
					GetActiveAlarmsForDeviceResponseE.class);
		} catch (AxisFault fault) {
			if (ISXCStubSupport.isFault(fault, "AlarmServiceFault")) {
				// Only the AxisFault's message reaches the AlarmServiceFault here. A generated ADB
				// stub also reads the fault detail into a fault message bean on the exception, and
				// this AlarmServiceFault has no such bean.
				throw new AlarmServiceFault(fault.getMessage());
			}
			throw fault;
		}
	}

	public enum ISXCAlarmSeverity {
		CRITICAL, ERROR, FAILURE, INFORMATIONAL, WARNING
	}

	/** ACTIVE is the state of an alarm that still stands. */
	public enum ISXCAlarmState {
		ACTIVE, RESOLVED
	}

	public static class GetActiveAlarmsForDeviceRequestE {
		private GetActiveAlarmsForDeviceRequest GetActiveAlarmsForDeviceRequest;

		public void setGetActiveAlarmsForDeviceRequest(GetActiveAlarmsForDeviceRequest param) {
			GetActiveAlarmsForDeviceRequest = param;
		}
	}

	public static class GetActiveAlarmsForDeviceRequest {
		private String ISXCElementID;
		private boolean excludeSensorAlarms;
		private String locale;

		public void setISXCElementID(String param) {
			ISXCElementID = param;
		}

		public void setExcludeSensorAlarms(boolean param) {
			excludeSensorAlarms = param;
		}

		public void setLocale(String param) {
			locale = param;
		}
	}

	public static class GetActiveAlarmsForDeviceResponseE {
		private GetActiveAlarmsForDeviceResponse GetActiveAlarmsForDeviceResponse;

		public GetActiveAlarmsForDeviceResponse getGetActiveAlarmsForDeviceResponse() {
			return GetActiveAlarmsForDeviceResponse;
		}
	}

	public static class GetActiveAlarmsForDeviceResponse {
		private ArrayOfISXCAlarm ArrayOfISXCAlarm;

		public ArrayOfISXCAlarm getArrayOfISXCAlarm() {
			return ArrayOfISXCAlarm;
		}
	}

	public static class ArrayOfISXCAlarm {
		private ISXCAlarm[] ISXCAlarm;

		/** @return the alarms, null when there are none */
		public ISXCAlarm[] getISXCAlarm() {
			return ISXCAlarm;
		}
	}

	public static class ISXCAlarm {
		private String description;
		private ISXCAlarmSeverity ISXCAlarmSeverity;
		private ISXCAlarmState ISXCAlarmState;

		public String getDescription() {
			return description;
		}

		public ISXCAlarmSeverity getISXCAlarmSeverity() {
			return ISXCAlarmSeverity;
		}

		public ISXCAlarmState getISXCAlarmState() {
			return ISXCAlarmState;
		}
	}
}
