package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An SNMP trap of the management console. A trap has a name and a code (the specific trap number
 * it is sent with); its text, given by toString, is the value the trap carries.
 */
public abstract class NISnmpTrap implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss z";

    /**
     * Model shown for a unit whose MTMS carries no model.
     */
    private static final String UNKNOWN_MODEL = "XXX";

    public abstract String getTrapName();

    public abstract short getTrapCode();

    /**
     * @return the date as it is shown in the first line of a trap
     */
    protected String formatDate(Date date)
    {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe. It uses the
        // default time zone.
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * @return the address of the management console that sends the trap
     */
    protected String getHmcIP()
    {
        // Read each time a trap's text is built, so the address is the primary one at that moment.
        return NIMessageRouterMetaData.getPrimaryInetAddress().getHostAddress();
    }

    /**
     * @return the model part of an MTMS string, or "XXX" if it carries none
     */
    protected String extractModelNumber(String mtms)
    {
        String model = new NIMtmsParser(mtms).getModel();
        // The placeholder keeps the trap text in the same form when the MTMS has no model.
        return (model == null) ? UNKNOWN_MODEL : model;
    }
}
