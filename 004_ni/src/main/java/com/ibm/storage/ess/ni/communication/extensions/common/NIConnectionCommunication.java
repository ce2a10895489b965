package com.ibm.storage.ess.ni.communication.extensions.common;

import com.ibm.storage.ess.ni.communication.extensions.NILowLevelCommunication;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

/**
 * First object on a client's command socket. The client sends its credentials, the token of a
 * session to resume (or none) and its protocol version; the server answers with the same object
 * holding the token it assigned, the protocol version it agreed to, or the exception that refused
 * the connection.
 *
 * Protocol versions: 1 the server ACKs idempotent commands, 2/3 zipped streams, 4/5 heartbeats on
 * the event socket, 6/7 the client ACKs responses, 8/9 storage plex peer validation, 10/11 the
 * server ACKs every command.
 */
public class NIConnectionCommunication extends NILowLevelCommunication
{
    private static final long serialVersionUID = 1L;

    private NIAuthenticationInfo authenticationInfo;
    private NIClientConnectionToken token;
    private int versionCode;
    /**
     * Stays null when the connection is accepted. The server sets it through handleException.
     */
    private Exception exception = null;

    public NIConnectionCommunication(NIAuthenticationInfo authenticationInfo, NIClientConnectionToken token,
        int versionCode)
    {
        this.authenticationInfo = authenticationInfo;
        this.token = token;
        this.versionCode = versionCode;
    }

    public NIAuthenticationInfo getAuthenticationInfo()
    {
        return authenticationInfo;
    }

    public NIClientConnectionToken getClientConnectionToken()
    {
        return token;
    }

    /**
     * The server fills in the token and the version on this same object before sending it back.
     */
    public void setClientConnectionToken(NIClientConnectionToken token)
    {
        this.token = token;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    /**
     * Records why the server refused the connection.
     */
    public void handleException(Exception exception)
    {
        this.exception = exception;
    }

    /**
     * @return why the server refused the connection, or null if it accepted it
     */
    public Exception getException()
    {
        return exception;
    }

    /**
     * Each feature is listed from the lower version of its pair on. For example, 0 gives "0
     * (base)", 7 gives "7 (command ACKs, zipped streams, event heartbeats, response ACKs)", and 10
     * adds "storage plex validation, ACK of all commands".
     */
    public static String versionToString(int versionCode)
    {
        StringBuffer buffer = new StringBuffer().append(versionCode).append(" (");
        buffer.append(versionCode >= 1 ? "command ACKs" : "base");
        if (versionCode >= 2)
            buffer.append(", zipped streams");
        if (versionCode >= 4)
            buffer.append(", event heartbeats");
        if (versionCode >= 6)
            buffer.append(", response ACKs");
        if (versionCode >= 8)
            buffer.append(", storage plex validation");
        if (versionCode >= 10)
            buffer.append(", ACK of all commands");
        return buffer.append(")").toString();
    }
}
