/*
 * Converts RMC query results for the device adapter class into NIDeviceAdapterFRU resources, and
 * builds the select string that limits a query to one storage image. toResource reads each
 * attribute by its name, so the order of the attribute array does not matter. toSelectString
 * matches on the image's MTMS attribute.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIDeviceAdapterFRUImpl;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.util.Hashtable;

/**
 * The device adapters (IBM.EssDA) of the storage images.
 */
public class NIDAConverter implements NIResourceConverter
{
    private static final Logger logger = NILoggerFactory.getLogger(NIDAConverter.class);

    /**
     * These are the class and attribute names as RMC knows them. toResource and toSelectString
     * look attributes up by these exact strings, so a renamed RMC attribute must be changed here
     * too.
     */
    public interface Constants
    {
        String CLASS_NAME = "IBM.EssDA";

        public interface Attr
        {
            String SFI_MTMS       = "storageFacilityImageMTMS";
            String ADAPTER_NUMBER = "adapterNumber";
            String LOGICAL_NAME   = "logicalName";
            String DA_PAIR_NUMBER = "daPairNumber";
            String LOCATION       = "location";
            String RACK_NUMBER    = "rackNumber";
            String FRU_STATE      = "fruState";
        }
    }

    public NIResource toResource(McAttribute[] mcAttrs) throws NIServerException
    {
        // Null attributes are logged and raised as an NIServerException with code 1, rather than
        // yielding an empty resource.
        if (mcAttrs == null)
        {
            logger.error("Attributes were null while querying the NIDeviceAdapterFRU.");
            throw new NIServerException(1, "Attributes were null while querying the NIDeviceAdapterFRU.");
        }
        // This is a name-to-value table. If a name occurs twice in the array, Hashtable.put keeps
        // the later value.
        Hashtable attributeTable = new Hashtable();
        for (int i = 0; i < mcAttrs.length; i++)
        {
            attributeTable.put(mcAttrs[i].getName(), mcAttrs[i].getValue());
        }
        NIESSID ess = new NIESSID(NIfromMcConverter.toString(
            (CtDataType) attributeTable.get(Constants.Attr.SFI_MTMS)));
        // The identifier pairs the image, built from its MTMS, with the adapter number.
        NIFRUID id = new NIFRUID(ess, NIfromMcConverter.toInteger(
            (CtDataType) attributeTable.get(Constants.Attr.ADAPTER_NUMBER)));
        // The arguments follow the constructor's order: location, rack, FRU state, DA pair, then
        // logical name. This differs from the order of Attr, and swapping two of the int
        // attributes would still compile.
        return new NIDeviceAdapterFRUImpl(id,
            NIfromMcConverter.toString((CtDataType) attributeTable.get(Constants.Attr.LOCATION)),
            NIfromMcConverter.toInteger((CtDataType) attributeTable.get(Constants.Attr.RACK_NUMBER)),
            NIfromMcConverter.toInteger((CtDataType) attributeTable.get(Constants.Attr.FRU_STATE)),
            NIfromMcConverter.toInteger((CtDataType) attributeTable.get(Constants.Attr.DA_PAIR_NUMBER)),
            NIfromMcConverter.toString((CtDataType) attributeTable.get(Constants.Attr.LOGICAL_NAME)));
    }

    /**
     * Selects the device adapters of the storage image of the identifier (an NIFRUID or an NIESSID).
     */
    public String toSelectString(NIResourceID id) throws NIServerException
    {
        // An NIFRUID is narrowed to its image, so asking by one adapter still selects every
        // adapter of that image. Any other identifier type fails the cast with a
        // ClassCastException.
        NIESSID ess = (id instanceof NIFRUID) ? ((NIFRUID) id).getESS() : (NIESSID) id;
        // NIMtmsParser rewrites the MTMS text into its RAS form, which is then quoted, giving
        // storageFacilityImageMTMS=?"..." as the select string.
        return Constants.Attr.SFI_MTMS + "=?\"" + new NIMtmsParser(ess.toString()).getRASString() + "\"";
    }
}
