package com.ibm.aem.common.resource;

/**
 * A resource the server reaches through an access URL, with an access type and class naming the
 * service access point, an access state ("Locked"/"Unlocked") and a communication state.
 */
public abstract class AccessPoint extends EnergyManagedResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Communication state of an access point; the short values are those stored on the
	 * management server's resources (0 unknown, 1 not available, 2 OK, 3 lost, 4 no contact).
	 */
	public enum CommunicationState {
		/**
		 * These shorts are stored values; PowerUnit.convertToCommunicationState maps them back, so
		 * they must not change.
		 */
		COMM_STATE_UNKNOWN((short) 0),
		COMM_STATE_NOT_AVAILABLE((short) 1),
		COMM_STATE_OK((short) 2),
		COMM_STATE_LOST((short) 3),
		COMM_STATE_NO_CONTACT((short) 4);

		private final short value;

		private CommunicationState(short value) {
			this.value = value;
		}

		public short getShort() {
			return value;
		}
	}

	private String accessURL = null;
	private String accessType = null;
	private String accessClass = null;
	private String accessState = null;
	private CommunicationState communicationState = CommunicationState.COMM_STATE_UNKNOWN;
	/**
	 * In minutes.
	 */
	private int pollingInterval = 5;
	private boolean directAccess = true;

	protected AccessPoint(ResourceType type) {
		super(type);
	}

	/**
	 * Turns an access URL whose scheme java.net.URL does not know (for example
	 * "ESSNI://host:1718") into an http URL with the same rest, so it can be parsed as a URL; a
	 * bare address (as discovery hands it to isSupported) becomes "http://" and the address.
	 */
	public static String makeProtocolValid(String accessInfo) {
		// Null stays null.
		if (accessInfo == null) {
			return null;
		}
		int sep = accessInfo.indexOf("://");
		if (sep < 0) {
			return "http://" + accessInfo;
		}
		String scheme = accessInfo.substring(0, sep).toLowerCase();
		if (scheme.equals("http") || scheme.equals("https")) {
			return accessInfo;
		}
		return "http" + accessInfo.substring(sep);
	}

	public String getAccessURL() {
		return accessURL;
	}

	public void setAccessURL(String accessURL) {
		this.accessURL = accessURL;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getAccessClass() {
		return accessClass;
	}

	public void setAccessClass(String accessClass) {
		this.accessClass = accessClass;
	}

	public String getAccessState() {
		return accessState;
	}

	public void setAccessState(String accessState) {
		this.accessState = accessState;
	}

	public CommunicationState getCommunicationState() {
		return communicationState;
	}

	public void setCommunicationState(CommunicationState communicationState) {
		this.communicationState = communicationState;
	}

	/**
	 * @return minutes between two polls
	 */
	public int getPollingInterval() {
		return pollingInterval;
	}

	public boolean isDirectAccess() {
		return directAccess;
	}

	public void setDirectAccess(boolean directAccess) {
		this.directAccess = directAccess;
	}

	public String toString() {
		return super.toString() + "[accessURL=" + accessURL + ", accessType=" + accessType + ", accessState=" + accessState
				+ ", communicationState=" + communicationState + "]";
	}
}
