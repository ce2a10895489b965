package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * The key servers (EKM) of the storage plex. They are slots of the IBM.EssStoragePlex resource: each
 * key-server attribute is an array with one element per slot, and a slot is found by its
 * EKM_Port_ID element, the key-server number. toResource takes the elements of one slot.
 * <p>
 * The slots are changed by the plex actions configureEKMPort, whose arguments are (int32 operation,
 * int32 key-server number, string address, int32 port, int32 condition, int32 path status) with
 * operation 1 = configure the slot with these values, 2 = set only the path status, 0 = unconfigure
 * the slot; and setLastSuccessfulAccess (int32 key-server number, string time).
 */
public class NIEKMServerConverter implements NIResourceConverter
{
    /**
     * Used for the error logged before a failed query and the debug line of each configureEKMPort
     * action.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIEKMServerConverter.class);

    public interface Constants
    {
        String CLASS_NAME = "IBM.EssStoragePlex";

        public interface Attr
        {
            String PORT_ID                = "EKM_Port_ID";
            String IP_ADDRESS             = "EKM_IP_Address";
            String PORT_STATUS            = "EKM_Port_Status";
            String PORT_NUMBER            = "EKM_Port_Number";
            String PORT_CONDITION         = "EKM_Port_Condition";
            String PATH_STATUS            = "EKM_Path_Status";
            String LAST_SUCCESSFUL_ACCESS = "EKM_Last_Successful_Access";
        }

        public interface Operation
        {
            /**
             * Sent as the first argument of configureEKMPort.
             */
            int DECONFIGURE  = 0;
            int CONFIGURE    = 1;
            int PATH_STATUS  = 2;
        }
    }

    public NIResource toResource(McAttribute[] mcAttrs) throws NIServerException
    {
        if (mcAttrs == null)
        {
            logger.error("Attributes were null while querying the NIEKMServer.");
            throw new NIServerException(1, "Attributes were null while querying the NIEKMServer.");
        }
        // Attribute name to value. A later attribute with the same name replaces an earlier one. A
        // null name or value makes Hashtable.put throw NullPointerException.
        Hashtable attributeTable = new Hashtable();
        for (int i = 0; i < mcAttrs.length; i++)
        {
            attributeTable.put(mcAttrs[i].getName(), mcAttrs[i].getValue());
        }
        NIEKMServerID id = new NIEKMServerID(NIfromMcConverter.toInteger(
            (CtDataType) attributeTable.get(Constants.Attr.PORT_ID)));
        String ip = NIfromMcConverter.toString(
            (CtDataType) attributeTable.get(Constants.Attr.IP_ADDRESS));
        int port = NIfromMcConverter.toInteger(
            (CtDataType) attributeTable.get(Constants.Attr.PORT_NUMBER));
        int condition = NIfromMcConverter.toInteger(
            (CtDataType) attributeTable.get(Constants.Attr.PORT_CONDITION));
        int portStatus = NIfromMcConverter.toInteger(
            (CtDataType) attributeTable.get(Constants.Attr.PORT_STATUS));
        int pathStatus = NIfromMcConverter.toInteger(
            (CtDataType) attributeTable.get(Constants.Attr.PATH_STATUS));
        // The time text is parsed with NIfromMcConverter, whose TIME_FORMAT
        // toModifyEkmLastAccessAction also writes with, so a time that is set reads back.
        Calendar lastAccess = NIfromMcConverter.stringToCalendar(NIfromMcConverter.toString(
            (CtDataType) attributeTable.get(Constants.Attr.LAST_SUCCESSFUL_ACCESS)));
        return new NIEKMServerImpl(id, ip, port, condition, portStatus, pathStatus, lastAccess);
    }

    /**
     * The key servers are part of the one plex resource, so the selection is that of the plex
     * whatever the identifier.
     */
    public String toSelectString(NIResourceID id) throws NIServerException
    {
        // A new plex converter is made on every call; the identifier is passed on unchanged.
        return new NIStoragePlexConverter().toSelectString(id);
    }

    /**
     * Configures the slot of a new key server with its address, port and condition; its path status
     * starts as unknown.
     */
    public CtStructuredData toConfigureEkmPortAction(NIEKMServer server)
    {
        // The path of a newly configured slot has not been checked yet, so its status is sent as
        // unknown rather than taken from the server.
        return toAction(Constants.Operation.CONFIGURE, server, NIEKMServer.UNKNOWN_STATUS);
    }

    /**
     * Configures the slot of the key server anew with its (changed) address, port, condition and
     * path status.
     */
    public CtStructuredData toModifyEkmPortAction(NIEKMServer server)
    {
        return toAction(Constants.Operation.CONFIGURE, server, server.getPathSummaryStatus());
    }

    /**
     * Sets only the path status of the key server's slot.
     */
    public CtStructuredData toModifyEkmPathStatusAction(NIEKMServer server)
    {
        // The operation code tells the plex to take only the path status, but all six arguments
        // are still sent.
        return toAction(Constants.Operation.PATH_STATUS, server, server.getPathSummaryStatus());
    }

    /**
     * Unconfigures the slot of the key server.
     */
    public CtStructuredData toDeconfigureEkmPortAction(NIEKMServerID id)
    {
        // Operation 0 needs only the key-server number. The other four fields are placeholders so
        // the action keeps its six arguments and their types.
        return new CtStructuredData(new CtDataType[] {
            new CtInt32(Constants.Operation.DECONFIGURE),
            new CtInt32(id.getEKMNumber()),
            new CtString(""),
            new CtInt32(0),
            new CtInt32(NIEKMServer.INACTIVE_CONDITION),
            new CtInt32(NIEKMServer.UNKNOWN_STATUS) });
    }

    /**
     * Sets the last successful access time of the key server's slot (an empty time when it has none).
     */
    public CtStructuredData toModifyEkmLastAccessAction(NIEKMServer server)
    {
        Calendar time = server.getLastSuccessfulAccessDate();
        // A new SimpleDateFormat is made per call because that class is not safe to share between
        // threads.
        String text = (time == null) ? ""
            : new SimpleDateFormat(NIfromMcConverter.TIME_FORMAT).format(time.getTime());
        // The server's ID must be an NIEKMServerID; any other type throws ClassCastException.
        return new CtStructuredData(new CtDataType[] {
            new CtInt32(((NIEKMServerID) server.getID()).getEKMNumber()),
            new CtString(text) });
    }

    private CtStructuredData toAction(int operation, NIEKMServer server, int pathStatus)
    {
        logger.debug_general("configureEKMPort operation " + operation + " for " + server);
        // The order must match the configureEKMPort arguments: operation, key-server number,
        // address, port, condition, path status. A null address is sent as an empty string.
        return new CtStructuredData(new CtDataType[] {
            new CtInt32(operation),
            new CtInt32(((NIEKMServerID) server.getID()).getEKMNumber()),
            new CtString((server.getIP() == null) ? "" : server.getIP()),
            new CtInt32(server.getPort()),
            new CtInt32(server.getCondition()),
            new CtInt32(pathStatus) });
    }
}
