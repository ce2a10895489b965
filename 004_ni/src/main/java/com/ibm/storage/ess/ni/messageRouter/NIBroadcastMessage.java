/*
 * Holds one server's announcement: a name, two addresses, a primary and secondary port, a domain
 * group ID and a storage plex name. It is built either by parsing a received broadcast payload of
 * slash-separated fields or from the values directly, and toString writes the same fields in the
 * same order.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class NIBroadcastMessage  {

    private static final int N_MESSAGE_FIELDS = 7;
    private static final char FIELD_SEPARATOR = '/';
    
    private InetAddress ip1;
    private InetAddress ip2;
    private String serverName;
    private int port;
    private int secondaryPort;
    private String domainGroupID;
    private String storagePlexName;
    /**
     * Logs through the logger registered for NIRoutingTableEntry, not for this class.
     */
    private static final Logger routingTableEntryLogger = NILoggerFactory.getLogger(NIRoutingTableEntry.class);
    
    public NIBroadcastMessage(byte[] broadcastMessage) throws Exception {
        /*this message is of the form:
         * serverName/ip1/ip2/port/domainGroupID/storagePlexName/secondaryPort
         */
        String fields = new String(broadcastMessage); 
        // StringTokenizer skips empty fields, so "a//b" counts as two tokens, not three; the bytes
        // were decoded with the platform's default charset.
        StringTokenizer st = new StringTokenizer(fields, "" + FIELD_SEPARATOR);
        int nTokens = st.countTokens();
        if ((nTokens < N_MESSAGE_FIELDS) && (nTokens >= 1)) {
            throw (new NIMessageRouterException("MR Broadcast Exception: Incomplete message from " + st.nextToken()));
        } else if (nTokens < N_MESSAGE_FIELDS) {
            throw (new NIMessageRouterException("MR Broadcast Exception: Incomplete broadcast message.  Unable to read message."));
        }
        else if (nTokens >= N_MESSAGE_FIELDS) {
            // A bad address or port is logged rather than thrown, so the object is still built,
            // with the field that failed and every later one left null or 0.
            try {
                serverName = st.nextToken();
                // getByName accepts a literal address or a host name, which may need a name
                // lookup.
                ip1 = InetAddress.getByName(st.nextToken());
                ip2 = InetAddress.getByName(st.nextToken());
                port = Integer.parseInt(st.nextToken());
                domainGroupID = st.nextToken();
                storagePlexName = st.nextToken();
                
                //secondary port defaults to the primary port unless present in the message
                secondaryPort = port; //set to existing port
                if (st.hasMoreTokens()) {
                    try {
                        secondaryPort = Integer.parseInt(st.nextToken());
                    }
                    catch (Exception e) { //all exceptions get reported
                        routingTableEntryLogger.throwable(e);
                    }
                }
            } 
            catch (Exception e) {
                //all exceptions get reported
                routingTableEntryLogger.throwable(e);
            }
        }
    }
    
    public NIBroadcastMessage(InetAddress ipAddress1, InetAddress ipAddress2, 
            int portNumber, String serverName, String domainGroupID, String storagePlexName) {
        this.ip1 = ipAddress1;
        this.ip2 = ipAddress2;
        this.serverName = serverName;
        this.domainGroupID = domainGroupID;
        this.port = portNumber;
        // Without an explicit secondary port the primary port serves as both.
        this.secondaryPort = this.port;
        this.storagePlexName = storagePlexName;
    }
    
    public NIBroadcastMessage(InetAddress ipAddress1, InetAddress ipAddress2, 
            int portNumber, String serverName, String domainGroupID, String storagePlexName, int secondaryPortNumber) {
        this(ipAddress1, ipAddress2, portNumber, serverName, domainGroupID, storagePlexName);
        this.secondaryPort = secondaryPortNumber;
    }
    
    public String toString() {
        // 47 is only the starting capacity; the buffer grows as needed.
        StringBuffer toString = new StringBuffer(47);
        toString.append(serverName+FIELD_SEPARATOR);

        if (ip1 != null) {
            toString.append(ip1.getHostAddress()+FIELD_SEPARATOR);
        }
        else {
            // A missing address is written as " null " so the field count stays at seven.
            toString.append(" null "+FIELD_SEPARATOR);
        }

        if (ip2 != null) {
            toString.append(ip2.getHostAddress()+FIELD_SEPARATOR);
        }
        else {
            toString.append(" null "+FIELD_SEPARATOR);
        }

        toString.append(String.valueOf(port) + FIELD_SEPARATOR);
        toString.append(domainGroupID + FIELD_SEPARATOR);
        toString.append(storagePlexName + FIELD_SEPARATOR);
        // Ends with a separator; when the text is parsed again the tokenizer ignores the empty
        // field after it.
        toString.append(String.valueOf(secondaryPort) + FIELD_SEPARATOR);
        
        return toString.toString();
    }

    protected InetAddress getIPAddress1() {
        return this.ip1;
    }

    protected InetAddress getIPAddress2() {
        return this.ip2;
    }

    protected String getServerName() {
        return this.serverName;
    }
    
    protected String getDomainGroupID() {
        return this.domainGroupID;
    }
    
    protected void setStoragePlexName(String storagePlexName){
        this.storagePlexName = storagePlexName;
    }
    
    protected String getStoragePlexName(){
        return this.storagePlexName;
    }
    
    
    protected int getPortNumber() {
        return port;
    }
    
    protected int getSecondaryPortNumber() {
        return secondaryPort;
    }
    
    protected void setIPAddress1(InetAddress ip1) {
        this.ip1 = ip1;
    }
    
    protected void setIPAddress2(InetAddress ip2) {
        this.ip2 = ip2;
    }
}
