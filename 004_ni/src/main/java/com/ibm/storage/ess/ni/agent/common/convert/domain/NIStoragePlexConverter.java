/*
 * Converts the storage plex resource to and from the RMC attribute arrays of the
 * "IBM.EssStoragePlex" class. toResource gathers the incoming attributes by name, reads names,
 * SNMP and e-mail notification settings, the SMTP server and port, and the EKM count, then builds
 * an NIStoragePlexImpl. The SMTP host and port are combined into settings through an address
 * lookup that may fail without stopping the conversion. toMcAttributes_forModify writes back nine
 * of the notification and naming fields. toSelectString returns a fixed expression.
 */
package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIPortInetAddressImpl;
import com.ibm.storage.ess.ni.resource.NISMTPSettingsImpl;
import com.ibm.storage.ess.ni.resource.NIStoragePlexImpl;

import java.net.InetAddress;
import java.util.Hashtable;

public class NIStoragePlexConverter implements NIResourceConverter,
                                               NIResourceModificationConverter
{
    private static final Logger logger = NILoggerFactory.getLogger(
        NIStoragePlexConverter.class);  
    
    /**
     * Attribute names are used as exact string keys in both conversion directions, so they must
     * match the names RMC reports.
     */
    public interface Constants
    {
        String CLASS_NAME = "IBM.EssStoragePlex";
        
        public interface Attr
        {
            String USER_NAME               = "storagePlexUserName";
            String USER_DESCRIPTION        = "storagePlexUserDescription";
            String ACCOUNT_NAME            = "storagePlexAccountName";
            String SNMP_IP                 = "storagePlexSnmpIpAddresses";
            String SNMP_ENABLED            = "storagePlexSnmpEnabled";
            String EMAIL_ADDRESS           = "storagePlexEmailAddresses";
            String EMAIL_ENABLED           = "storagePlexEmailAddressesAreEnabled";
            String EMAIL_RELAY_ENABLED     = "storagePlexEmailRelayIsEnabled";
            String EMAIL_RELAY_HOSTNAME    = "storagePlexEmailRelayHostname";
            String EMAIL_RELAY_IP_ADDRESSES = "storagePlexEmailRelayIpAddresses";
            String SMTP_SERVER             = "storagePlexSmtpServer";
            String SMTP_PORT               = "storagePlexSmtpPort";
            String ALL_EMAIL_ENABLED       = "storagePlexHasAllEmailEnabled";
            String EKM_MANAGERS_SUPPORTED  = "EKM_Managers_Supported";
            
        }
    }
    
    
    /**
     * The cast throws ClassCastException for any resource that is not an NIStoragePlex. The array
     * size of 9 must equal the number of assignments. Account name, SMTP server and port, and the
     * EKM count are read by toResource but not sent back here.
     */
    public McAttribute[]
    toMcAttributes_forModify(final NIResource resource)
        throws NIServerException
    {
        int             mcAttrsNdx = 0;
        McAttribute[]   mcAttrs = new McAttribute[9];
        
        NIStoragePlex plex = (NIStoragePlex)resource;
        
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.USER_NAME,
                                    0,
                                    NItoMcConverter.fromString(plex.getUserName())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.USER_DESCRIPTION,
                                    0,
                                    NItoMcConverter.fromString(plex.getUserDescription())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.SNMP_ENABLED,
                                    0,
                                    NItoMcConverter.fromBoolean(plex.isSNMPEnabled())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.SNMP_IP,
                                    0,
                                    NItoMcConverter.fromStringArray(plex.getSNMPAddresses())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.EMAIL_ENABLED,
                                    0,
                                    NItoMcConverter.fromBoolean(plex.isEmailNotifyEnabled())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.EMAIL_ADDRESS,
                                    0,
                                    NItoMcConverter.fromStringArray(plex.getEmailAddresses())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.EMAIL_RELAY_ENABLED,
                                    0,
                                    NItoMcConverter.fromBoolean(plex.isEmailRelayEnabled())
                                    );
        // The relay hostname is sent as a string array, matching the array cast used when it is
        // read back.
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.EMAIL_RELAY_HOSTNAME,
                                    0,
                                    NItoMcConverter.fromStringArray(plex.getEmailRelayIPHostname())
                                    );
        mcAttrs[mcAttrsNdx++] = new McAttribute(
                                    NIStoragePlexConverter.Constants.Attr.EMAIL_RELAY_IP_ADDRESSES,
                                    0,
                                    NItoMcConverter.fromStringArray(plex.getEmailRelayIPAddresses())
                                    );
        return mcAttrs;
    }
    
    public NIResource
    toResource(final McAttribute[] mcAttrs) throws NIServerException
    {
        // A null array is rejected with error code 1. Hashtable throws NullPointerException on a
        // null attribute name or value, and a repeated name keeps only its last value.
        if (mcAttrs == null)
        {
            logger.error("Attributes were null while querying the NIStoragePlex.");
            throw new NIServerException(1, 
                "Attributes were null while querying the NIStoragePlex.");
        }
        Hashtable attributeTable = new Hashtable();
        for (int i = 0; i < mcAttrs.length; i++)
        {
            attributeTable.put(mcAttrs[i].getName(),
                               mcAttrs[i].getValue());               
        }
        String userName = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.USER_NAME));
        String userDescription = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.USER_DESCRIPTION));
        String accountName = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.ACCOUNT_NAME));
        boolean isSNMPEnabled = NIfromMcConverter.toBoolean((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.SNMP_ENABLED));
        // Address and hostname lists are array attributes and need the CtArray cast; a scalar
        // value under these names would throw ClassCastException.
        String[] snmpAddresses = NIfromMcConverter.toStringArray((CtArray)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.SNMP_IP));
        boolean isEmailEnabled = NIfromMcConverter.toBoolean((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.EMAIL_ENABLED));
        String[] emailAddresses = NIfromMcConverter.toStringArray((CtArray)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.EMAIL_ADDRESS));
        boolean isEmailRelayEnabled = NIfromMcConverter.toBoolean((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.EMAIL_RELAY_ENABLED));
        String[] emailRelayIPHostname = NIfromMcConverter.toStringArray((CtArray)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.EMAIL_RELAY_HOSTNAME));
        String[] emailRelayIPAddresses = NIfromMcConverter.toStringArray((CtArray)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.EMAIL_RELAY_IP_ADDRESSES));
        String smtpServer = NIfromMcConverter.toString((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.SMTP_SERVER));
        int smtpPort = NIfromMcConverter.toInteger((CtDataType)
            attributeTable.get(
                NIStoragePlexConverter.Constants.Attr.SMTP_PORT));
        // InetAddress.getByName resolves the server as a host name or a literal IP and may perform
        // a name lookup. Any exception, such as UnknownHostException or a bad port, is only
        // logged, so smtpSettings stays null and the plex is still built, now without SMTP
        // settings.
        NISMTPSettingsImpl smtpSettings = null;
        try
        {
            NIPortInetAddressImpl smtpIP = new NIPortInetAddressImpl(
                InetAddress.getByName(smtpServer), 
                smtpPort);
            smtpSettings = new NISMTPSettingsImpl(smtpIP);
        }
        catch (Exception e)
        {
            logger.error("Bad SMTP address: " + smtpServer);
        }
        // The EKM count is read after the SMTP block, so a failed SMTP lookup does not affect it.
        int ekmManagersSupported = NIfromMcConverter.toInteger((CtDataType)
                attributeTable.get(
                        NIStoragePlexConverter.Constants.Attr.EKM_MANAGERS_SUPPORTED));
        // Arguments are positional, and several String[] and boolean parameters sit next to each
        // other. Swapping two of them would compile but store the values in the wrong fields.
        NIStoragePlex plex = 
            new NIStoragePlexImpl(userName, userDescription, accountName, isSNMPEnabled,
                snmpAddresses, isEmailEnabled, emailAddresses, isEmailRelayEnabled,
                emailRelayIPHostname, emailRelayIPAddresses, smtpSettings, ekmManagersSupported);
        return plex;
    }
    
    /**
     * The expression is the same on every call and selects by the Name value "IBM.EssStoragePlex",
     * which equals CLASS_NAME.
     */
    public String
    toSelectString(NIResourceID id)
        throws NIServerException
    {
        return "Name=\"IBM.EssStoragePlex\"";
    }
}
