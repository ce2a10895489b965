package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter.Constants.Attr;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter.Constants.RS_CONTROLS_INDEXES;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter.Constants.RsrcAct;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIDRKResult;
import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.results.NIDRKResultImpl;
import com.ibm.storage.ess.ni.results.NILICFeatureKeyDescriptorImpl;
import com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NIESSConverter		implements NIResourceConverter,
						       NIResourceModificationConverter,
						       NIResourceQueryActionConverter
{
    private static final Logger logger = NILoggerFactory.getLogger(NIESSConverter.class);

    /************************************************************
     * Constants used for accessing certain license code bits.
     ************************************************************/
    private static final int BITS_PER_INTEGER = 32;

    private static final int LIC_STORAGE_TYPE_FIRST_BIT = 0;
    private static final int LIC_STORAGE_TYPE_LAST_BIT = 1;

    private static final int LIC_SCALE_FIRST_BIT = 2;
    private static final int LIC_SCALE_LAST_BIT = 5;

    private static final int LIC_RANGE_FIRST_BIT = 6;
    private static final int LIC_RANGE_LAST_BIT = 15;

    private static final int LIC_KEY_FIELD_LEN = 4;

    /************************************************************
     * Constant used for terabytes to bytes.
     ************************************************************/
    private static final long BYTES_PER_TERABYTE = 1000000000000L;

    /************************************************************
     * Delimiter used to separate the LIC key string.
     ************************************************************/
    private static final String LIC_KEY_DELIMITER = "-";

    public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException
    {
	NIESS ess = (NIESS)resource;

	McAttribute essMcAttributes[] =	{new McAttribute(Attr.SFI_USER_NAME,
							 0, // flags
							 NItoMcConverter.fromString(ess.getUserName())),
				     new McAttribute(Attr.USER_DESCRIPTION,
					     0, // flags
					     NItoMcConverter.fromString(ess.getUserDescription())),
				     new McAttribute(Attr.ESS_NET_COPY_SERVICES_ENABLED,
					     0, // flags
					     NItoMcConverter.fromBoolean(ess.isEssNetCSEnabled())),
				     new McAttribute(Attr.LIMIT_ESS_NET_COPY_SERVICES,
					     0, // flags
					     NItoMcConverter.fromBoolean(ess.isLimitEssNetCS())),
				     new McAttribute(Attr.ESS_NET_COPY_SERVICES_VOLUME_GROUP,
					     0, // flags
					     NItoMcConverter.fromVolumeGroupID(ess.getAllowedEssNetCS())),

				     new McAttribute(Attr.REQUESTED_STATE,
					     0, // flags
					     NItoMcConverter.fromESSState(ess.getRequestedState())),
				     new McAttribute(Attr.AS400SN,
					     0, // flags
				     NItoMcConverter.fromString(ess.getiSeriesSerialNumber()))
	};

	return essMcAttributes;
    }

    /**
     * Builds an NIESS from the attribute set by looking attributes up by name. A null array throws
     * NIServerException. When a name appears more than once, the last value wins. Attributes that
     * are absent are passed as null to the NIfromMcConverter methods.
     */
    public NIResource toResource(McAttribute attrs[]) throws NIServerException
    {
	if(attrs == null)
	{
	    logger.error("Attributes were null while querying the NIStorageFacilityImage.");
		  throw new NIServerException( 1,
			        "Attributes were null while querying the NIStorageFacilityImage.");
	}
		
	// put the attributes into a hashtable to make them easier to work with
	Hashtable<String, CtDataType> essAttrs = new Hashtable();

	for(int i = 0, len = attrs.length; i < len; i++)
	    essAttrs.put((String)attrs[i].getName(),
		    (CtDataType)attrs[i].getValue());

	////////////////////////////////////////////////////////////////////////////
	// WWNN (part of the ID)
	////////////////////////////////////////////////////////////////////////////
	long wwnn = NIfromMcConverter.toLongfromHexString((CtDataType)essAttrs.get(Attr.SFI_WWNN));

	////////////////////////////////////////////////////////////////////////////
	// MTMS (part of the ID)
	////////////////////////////////////////////////////////////////////////////
	String mtms = NIfromMcConverter.toString((CtDataType)essAttrs.get(Attr.SFI_MTMS));

	// parsing the MTMS into individual fields
	NIMtmsParser pmtms = new NIMtmsParser(mtms);

	// W = is now model.
	String w = pmtms.getModel();

	// The ID is made from the raw MTMS string and the WWNN.
	NIESSID id = new NIESSID(mtms, wwnn);

	////////////////////////////////////////////////////////////////////////////
	// UserName
	////////////////////////////////////////////////////////////////////////////
	String userName = NIfromMcConverter.toString((CtDataType)
						     essAttrs.get(Attr.SFI_USER_NAME));

	////////////////////////////////////////////////////////////////////////////
	// UserDescription
	////////////////////////////////////////////////////////////////////////////
	String userDescription = NIfromMcConverter.toString((CtDataType)
							    essAttrs.get(Attr.USER_DESCRIPTION));

	////////////////////////////////////////////////////////////////////////////
	// EssNetCopyServicesEnabled
	////////////////////////////////////////////////////////////////////////////
	boolean essNetCSEnabled = NIfromMcConverter.toBoolean((CtDataType)
							      essAttrs.get(Attr.ESS_NET_COPY_SERVICES_ENABLED));

	////////////////////////////////////////////////////////////////////////////
	// limitEssNetCopyServices
	////////////////////////////////////////////////////////////////////////////
	boolean limitEssNetCS = NIfromMcConverter.toBoolean((CtDataType)
							      essAttrs.get(Attr.LIMIT_ESS_NET_COPY_SERVICES));

	////////////////////////////////////////////////////////////////////////////
	// EssNetCopyServicesVG - Needs to return NIVolumeGroupID
	////////////////////////////////////////////////////////////////////////////
	int tmpInt = NIfromMcConverter.toInteger((CtDataType)
						 essAttrs.get(Attr.ESS_NET_COPY_SERVICES_VOLUME_GROUP));
	NIVolumeGroupID allowedEssNetCS = null;

	// -1 means no volume group is set
	if(tmpInt != -1)
	    allowedEssNetCS = new NIVolumeGroupID(id, tmpInt);

	////////////////////////////////////////////////////////////////////////////
	// requestedState
	////////////////////////////////////////////////////////////////////////////
	NIESSState requestedState = NIOptionConverter.toNIESSState(
	  					       NIfromMcConverter.toInteger((CtDataType)
	  										   essAttrs.get(Attr.REQUESTED_STATE)));

	////////////////////////////////////////////////////////////////////////////
	// Current state of the ESS
	////////////////////////////////////////////////////////////////////////////
	NIESSState state = NIOptionConverter.toNIESSState(
					     NIfromMcConverter.toInteger((CtDataType)
									 essAttrs.get(Attr.STATE)));

	// memory sizes of the image
	int nvsSize = NIfromMcConverter.toInteger((CtDataType) essAttrs.get(Attr.IMAGE_NVS_MEMORY));
	int cacheSize = NIfromMcConverter.toInteger((CtDataType) essAttrs.get(Attr.IMAGE_CACHE_MEMORY));
	int processorMemorySize = NIfromMcConverter.toInteger((CtDataType) essAttrs.get(Attr.IMAGE_PROCESSOR_MEMORY));

	// AS400 serial number
	String as400sn = NIfromMcConverter.toString((CtDataType) essAttrs.get(Attr.AS400SN));

	// encryption group attributes
	int numEncryptionGroups = NIfromMcConverter.toInteger((CtDataType) essAttrs.get(Attr.NUM_ENCRYPTION_GROUPS_SUPPORTED));
	int[] encryptionKeyStates = NIfromMcConverter.toIntegerArray((CtArray) essAttrs.get(Attr.ENCRYPTION_GROUPS_STATES));

	// Fill in RsControls vector if there is one.
	CtStructuredData rsControls = (CtStructuredData) essAttrs.get(Attr.RS_CONTROLS);
	boolean isHostPrecheckEnabled = false;
	// Three-state values: 1 means enabled, -1 means disabled, and 0 means unknown (the entry is
	// missing or holds another value). The 1/-1 encoding matches what toSetSmartTier*Enablement
	// accepts.
	int isSMTEnabled = 0;
	int isSMTMonitorEnabled = 0;

	if (rsControls != null)
	{
	    // Check if .getData returned null.
	    if (rsControls.getData() == null)
	    {
		logger.warning("rsControls.getData is null, setting isHostPrecheckEnabled to false");
	    }
	    else
	    {
		// Make sure entries returned from rsControls vector in the correct order.
		if (rsControls.getData().length <= RS_CONTROLS_INDEXES.INDEX_LAST)
		{
		    String logMsg = "rsControls returned is shorter then expected. (length == " + rsControls.getData().length + ").";
		    logMsg += "length expected: " + (RS_CONTROLS_INDEXES.INDEX_LAST + 1) + ".";
		    logger.warning(logMsg);
		}

		// Is Host Precheck enabled
		if (rsControls.getData().length > RS_CONTROLS_INDEXES.INDEX_HOST_PRECHECK_ENABLED)
		{
		    // Only an exact 1 counts as enabled.
		    isHostPrecheckEnabled = (NIfromMcConverter.toInteger(rsControls.getData()[RS_CONTROLS_INDEXES.INDEX_HOST_PRECHECK_ENABLED]) == 1);
		}

		// Is Smart Tier migration enabled
		if (rsControls.getData().length > RS_CONTROLS_INDEXES.INDEX_SMT_ENABLED)
		{
		    tmpInt = NIfromMcConverter.toInteger(rsControls.getData()[RS_CONTROLS_INDEXES.INDEX_SMT_ENABLED]);
		    if (tmpInt == 1)
		    {
			isSMTEnabled = 1;
		    }
		    else if (tmpInt == 0)
		    {
			isSMTEnabled = -1;
		    }
		}

		// Is auto Smart Tier monitoring enabled
		if (rsControls.getData().length > RS_CONTROLS_INDEXES.INDEX_SMT_MONITOR_ENABLED)
		{
		    tmpInt = NIfromMcConverter.toInteger(rsControls.getData()[RS_CONTROLS_INDEXES.INDEX_SMT_MONITOR_ENABLED]);
		    if (tmpInt == 1)
		    {
			isSMTMonitorEnabled = 1;
		    }
		    else if (tmpInt == 0)
		    {
			isSMTMonitorEnabled = -1;
		    }
		}
	    }
	}

	NIESS ess = new NIESSImpl(id, userName, userDescription,
				  limitEssNetCS, essNetCSEnabled,
				  allowedEssNetCS, requestedState, state, w,
				  nvsSize, cacheSize, processorMemorySize,
				  numEncryptionGroups, encryptionKeyStates,
				  isHostPrecheckEnabled,
				  isSMTEnabled, isSMTMonitorEnabled);

	ess.setiSeriesSerialNumber(as400sn);

	return ess;
    }

    public String toSelectString( NIResourceID id ) throws NIServerException
    {
	// The ID's string form is parsed as an MTMS and matched by its RAS form. The result looks like
	// storageFacilityImageMTMS=?"<RAS string>", and the quote marks are added here.
	NIMtmsParser mtmsParser = new NIMtmsParser(id.toString());

	StringBuffer b = new StringBuffer();

	b.append(Attr.SFI_MTMS + "=?\"");
	b.append( mtmsParser.getRASString() );
	b.append("\"");

	return b.toString();
    }

    /**************************************************************************
     * Builds a select string matching all SFI instances that belong to the
     * given SF MTMS.
     **************************************************************************/
    public String toSelectStringWithSF( NIStorageFacilityID storageFacilityID ) throws NIServerException
    {
	NIMtmsParser mtmsParser = new NIMtmsParser(storageFacilityID.toString());

	StringBuffer b = new StringBuffer();

	b.append(Attr.SF_MTMS + "=?\"");
	b.append( mtmsParser.getRASString() );
	b.append("\"");

	return b.toString();
    }

    /**
     * Returns null when the action is not one of the four handled here. The essID is used only for
     * encryption-group IDs.
     */
    public NIResult convertQueryAction(String action, McActionRsp [] actionResponses, NIESSID essID)
	throws NIServerException
    {
	NIResult results = null;

	if (action.equals(RsrcAct.QUERY_LIC_FEATURE_KEYS))
	{
	    results = fromQueryLICFeatureKeysAction(actionResponses, essID);
	}
	else if (action.equals(RsrcAct.QUERY_ENCRYPTION_GROUPS))
	{
	    results = fromQueryEncryptionGroupsAction(actionResponses, essID);
	}
	else if (action.equals(RsrcAct.CONFIGURE_ENCRYPTION_DRK) ||
		 action.equals(RsrcAct.REQUEST_REKEY_ENCRYPTION_DRK))
	{
	    // device return DRK as CtStructuredData
	    results = fromEncryptionDrkAction(actionResponses, essID);
	}
	return results;
    }


    /*******************************************************************************************
     * The Installation of LIC feature keys requires the the dashes to be removed.
     *******************************************************************************************/
    public CtStructuredData toInstallLICFeatureKeyAction(String licFeatureKey)
    {
	// Strip the dashes from the string, if any.
	String tmpLicFeatureKey = stripLicString(licFeatureKey);

	// Debug message
	logger.debug_general( "Installing key: \"" + tmpLicFeatureKey + "\"" );

	// The ESS must receive the arguments in a CtStructuredData type
	return (new CtStructuredData( new CtDataType[] { new CtString(tmpLicFeatureKey) }));
    }

    /**
     * No action arguments are sent, so null is returned on purpose.
     */
    public CtStructuredData toQueryLICFeatureKeysAction()
    {
	return null;
    }

    /***************************************************************************
     * Take the code and extract the bits given by firstBit and lastBit.
     ***************************************************************************/
    private int valueOfBits(int code, int firstBit, int lastBit)
    {
	// Bit positions count from the most significant bit (bit 0) of a 32-bit int. The code is
	// shifted right until lastBit becomes the low-order bit, then masked to (lastBit - firstBit +
	// 1) bits. Example: firstBit 2, lastBit 5 shifts right by 26 and masks with 15.
	int bitsLeftOfLowOrderBits = BITS_PER_INTEGER - lastBit - 1;
	// This is an arithmetic shift, so a set sign bit fills in ones from the left; the mask below
	// removes them as long as the field is narrower than 32 bits.
	int rightShiftedCode = code >> bitsLeftOfLowOrderBits;
	// The mask has one bit set per field bit, so a 4-bit field gives 15 and a 10-bit field gives
	// 1023.
	int bitMask = ((int)Math.pow(2, lastBit - firstBit + 1)) - 1;

	return (rightShiftedCode & bitMask);
    }

    private NIQueryLICFeatureKeysResult fromQueryLICFeatureKeysAction(McActionRsp [] actionResponses, NIESSID essID)
	throws NIServerException
    {
	// Only the first data element of the first response is read. An empty response array throws
	// ArrayIndexOutOfBoundsException. A null csd here throws NullPointerException, unlike the
	// encryption-group and DRK parsers, which check for null.
	CtStructuredData csd = actionResponses[0].getData()[0];

        int numElements = csd.getElementCount();

	int [] featureTypes = new int [0];
	int [] storageTypes = new int [0];
	double [] capacitiesInTB = new double [0];
	int [] sizeOfLICKeys = new int [0];
	String [] encryptedKeys = new String [0];
	String displayedKeyReference = null;
        int numLicFeatureKeyDescs = 0;

        // Get the data out of the structured data that was returned.
	for (int i=0; i < numElements; i++)
	{
	    CtDataType data = null;

	    try
	    {
		data = csd.getData(i);
	    }
	    catch (Exception e)
	    {
		logger.error( "Caught exception from CtStructuredData.getData(int) on element " + i + "." );
		logger.throwable(e);
		throw new NIServerException(1,
			"Caught exception from CtStructuredData.getData(int) on element " + i + ".");
	    }

	    // Elements are picked by position in the structured data; positions not listed are
	    // skipped. numLicFeatureKeyDescs (position 3) is read before positions 7-9, so the
	    // length-mismatch warnings compare against the reported count.
	    switch (i)
	    {
		case 3:
		    // Get number of licFeatureKeyDescs
                    numLicFeatureKeyDescs = NIfromMcConverter.toInteger(data);
		    break;
		case 6:
		    // Get customer displayed key reference
                    displayedKeyReference = NIfromMcConverter.toString(data);
		    break;
		case 7:
                    // Get the codes indicating the LIC feature types
                    featureTypes = NIfromMcConverter.toIntegerArray((CtArray) data);
                    if (numLicFeatureKeyDescs != featureTypes.length)
                    {
                        logger.warning( "numLicFeatureKeyDescs (" + numLicFeatureKeyDescs  +
                                ") does not equal the number of feature types actually retrieved (" +
                                featureTypes.length  + ")" );
                    }
		    break;
		case 8:
                    // Get the License Encrypted Authorization Keys
                    encryptedKeys = NIfromMcConverter.toStringArray((CtArray) data);
                    if (numLicFeatureKeyDescs != encryptedKeys.length)
                    {
                        logger.warning( "numLicFeatureKeyDescs (" + numLicFeatureKeyDescs  +
                                ") does not equal the number of encrypted keys actually retrieved (" +
                                encryptedKeys.length  + ")" );
                    }
		    break;
		case 9:
		    // Get the array of license enablement scale and range codes.
                    int [] enablementVals = NIfromMcConverter.toIntegerArray((CtArray) data);

                    capacitiesInTB = new double[enablementVals.length];
                    sizeOfLICKeys = new int[enablementVals.length];
                    storageTypes = new int[enablementVals.length];

                    // Extract the types of storage from the codes given in enablementVals.
                    for (int j=0; j < enablementVals.length; j++)
                    {
                        logger.debug_general("LIC Info: enablementVals[" + j + "] = " +
                                enablementVals[j]);
                        // Each code is shifted left 16 so its low 16 bits sit at bits 16..31;
                        // valueOfBits counts bit 0 as the most significant bit, so bits 0-1 here
                        // are the top two bits of the low half-word.
                        storageTypes[j] = valueOfBits(enablementVals[j] << 16,
                                LIC_STORAGE_TYPE_FIRST_BIT, LIC_STORAGE_TYPE_LAST_BIT);

                        // The scale is available in LIC_SCALE_FIRST_BIT
                        // to LIC_SCALE_LAST_BIT, and the range is in LIC_RANGE_FIRST_BIT to
                        // LIC_RANGE_LAST_BIT.
                        int scale = valueOfBits(enablementVals[j] << 16,
                                LIC_SCALE_FIRST_BIT, LIC_SCALE_LAST_BIT);

                        // Range is a 10-bit field, 0..1023; scale is a 4-bit field, 0..15. Neither
                        // can be negative after masking, so the warning below is never reached.
                        int range = valueOfBits(enablementVals[j] << 16,
                                LIC_RANGE_FIRST_BIT, LIC_RANGE_LAST_BIT);

                        // The amount of capacity to be licensed is determined in terms of
                        // bytes according to the following formula:  range * 32^scale
                        capacitiesInTB[j] = Math.pow(2, 5 * scale) * range;
                        // Decimal terabytes (10^12 bytes), not binary ones.
                        capacitiesInTB[j] = capacitiesInTB[j] / BYTES_PER_TERABYTE;

                        if (scale < 0 || range < 0)
                        {
                            logger.warning("Invalid enablementVal received (" + enablementVals[j] +
                                    ") for index " + j);
                        }

                        // Classify the key: storage type only, all capacity, or a given capacity.
                        if (scale == 0 && range == 0)
                        {
                            sizeOfLICKeys[j] = 1;
                        }
                        else if (scale == 15 && range == 1023)
                        {
                            sizeOfLICKeys[j] = 2;
                        }
                        else
                        {
                            sizeOfLICKeys[j] = 3;
                        }
                    }
                    if (numLicFeatureKeyDescs != enablementVals.length)
                    {
                        logger.warning( "numLicFeatureKeyDescs (" + numLicFeatureKeyDescs  +
                                ") does not equal the number actually retrieved (" +
                                enablementVals.length  + ")" );
                    }
		    break;
		default: // Do nothing
	    }
	}

	// Limit the descriptor count to the data actually retrieved.
	if (numLicFeatureKeyDescs > featureTypes.length)
	    numLicFeatureKeyDescs = featureTypes.length;
	if (numLicFeatureKeyDescs > storageTypes.length)
	    numLicFeatureKeyDescs = storageTypes.length;
	if (numLicFeatureKeyDescs > encryptedKeys.length)
	    numLicFeatureKeyDescs = encryptedKeys.length;

	// Now that we have the data, put it into data structures to return it.
	NILICFeatureKeyDescriptor [] licFeatureKeyDescriptors =
		new NILICFeatureKeyDescriptor[numLicFeatureKeyDescs];

	for (int i=0; i<numLicFeatureKeyDescs; i++)
	{
	    licFeatureKeyDescriptors[i] = new NILICFeatureKeyDescriptorImpl(
	    	featureTypes[i],
	    	storageTypes[i],
	    	capacitiesInTB[i],
	    	sizeOfLICKeys[i],
                formatLicString(encryptedKeys[i]));
	}

	// isSucceeded is set to true since we haven't thrown any errors getting all of the data.
	NIQueryLICFeatureKeysResult result = new NIQueryLICFeatureKeysResultImpl(
		formatLicString(displayedKeyReference), licFeatureKeyDescriptors,
		true, 0);

        return result;
    }

    /**************************************************************************
     * Formats the LIC Key string ( or customer key reference). This will take
     * a string with no delimiters and return a string with the delimeters taken
     * put between each 4 bytes.
     **************************************************************************/
    private String formatLicString(String licString)
    {
	String s;

	// If LIC_KEY_DELIMITER is found, there is premise that delimiters have already
	// been formatted.
	if (licString.indexOf(LIC_KEY_DELIMITER) < 0)
	{
	    int size = licString.length();
	    s = "";

	    for( int i = 0; i < size; i = i + LIC_KEY_FIELD_LEN )
	    {
		    if ( i != 0 ) s = s + LIC_KEY_DELIMITER;
		    s = s + licString.substring(i, i + LIC_KEY_FIELD_LEN);
	    }
        }
	else
	{
	    s = licString;
	}

	return(s);
    }

    /**************************************************************************
     * Strips off LIC_KEY_DELIMITER from the string.
     **************************************************************************/
    private String stripLicString(String licString)
    {
	String s = "";

        StringTokenizer str = new StringTokenizer(licString, LIC_KEY_DELIMITER);

        int size = str.countTokens();

        for( int i = 0; i < size; i++ )
        {
	    s = s + str.nextToken();
        }

	return(s);
    }

    /**
     * No action arguments are sent, so null is returned on purpose.
     */
    public CtStructuredData toQueryEncryptionGroupsAction()
    {
	return null;
    }

    private NIQueryEncryptionGroupsResult fromQueryEncryptionGroupsAction(McActionRsp [] actionResponses, NIESSID essID)
	throws NIServerException
    {
	NIQueryEncryptionGroupsResultImpl result = null;

	CtStructuredData csd = actionResponses[0].getData()[0];

	if(csd != null)
	{
	    int numElements = csd.getElementCount();
	    int [] encGroupIDs = new int [0];
	    int [] encGroupState = new int [0];
	    String [] encGroupKeyLabels = new String [0];
	    int numVolGroups = 0;
	    int [] encGroupTimeCreated = new int [0];
	    int [] encGroupTimeLastModified = new int [0];
	    int [] encGroupTimeKeyCurrent = new int [0];
	    int [] encGroupTimeAuthDRK = new int [0];
	    String [] encGroupSecondaryLabels = new String [0];

            // Get the data out of the structured data that was returned.
	    for (int i=0; i < numElements; i++)
	    {
		CtDataType data = null;

		try
		{
		    data = csd.getData(i);
		    logger.debug_general("Element[" + i + "] : " + data + "{ " + data.getClass() + " }");
		}
		catch (Exception e)
		{
		    logger
			    .error( "Caught exception from CtStructuredData.getData(int) on element " + i + "." );
		    logger.throwable(e);
		    throw new NIServerException(1,
			    "Caught exception from CtStructuredData.getData(int) on element " + i + ".");
		}

		switch (i)
		{
		    case 0:
		    // ENC_GROUPS
			encGroupIDs = NIfromMcConverter.toIntegerArray((CtArray) data);
			break;
		    case 1:
			// ENC_GROUPS_STATES
			encGroupState = NIfromMcConverter.toIntegerArray((CtArray) data);
			break;
		    case 2:
			// ENC_GROUPS_KEY_LABELS
			encGroupKeyLabels = NIfromMcConverter.toStringArray((CtArray) data);
			break;
		    case 3:
			// ENC_GROUPS_VOL_GROUP_COUNT
			numVolGroups = NIfromMcConverter.toInteger(data);
			break;
		    case 4:
			// ENC_GROUPS_TIME_CREATED
			encGroupTimeCreated = NIfromMcConverter.toIntegerArray((CtArray) data);
			break;
		    case 5:
			// ENC_GROUPS_TIME_LAST_MODIFIED
			encGroupTimeLastModified = NIfromMcConverter.toIntegerArray((CtArray) data);
			break;
		    case 6:
			// ENC_GROUPS_TIME_KEY_CURRENT
			encGroupTimeKeyCurrent = NIfromMcConverter.toIntegerArray((CtArray) data);
			break;
		    case 7:
			// VOL_GROUPS_TIME_AUTH_DRK
			encGroupTimeAuthDRK = NIfromMcConverter.toIntegerArray((CtArray) data);
			break;
		    case 8:
			// ENC_GROUPS_SECONDARY_KEY_LABELS
			encGroupSecondaryLabels = NIfromMcConverter.toStringArray((CtArray) data);
			break;
		    default: // Do nothing
		}
	    }

	    // All per-group arrays are indexed by the same i below. The vol-group count is a single
	    // value, so it is left out of this check. If any array has a different length, the whole
	    // query fails rather than returning a partial set of groups.
	    if ((encGroupIDs.length != encGroupKeyLabels.length) ||
		    (encGroupIDs.length != encGroupState.length) ||
		    (encGroupIDs.length != encGroupTimeCreated.length) ||
		    (encGroupIDs.length != encGroupTimeLastModified.length) ||
		    (encGroupIDs.length != encGroupTimeKeyCurrent.length) ||
		    (encGroupIDs.length != encGroupTimeAuthDRK.length) ||
		    (encGroupIDs.length != encGroupSecondaryLabels.length))
	    {
		String errMsg = "Encryption group query returns fields of different length.";

		logger.error(errMsg);
		throw new NIServerException(1, errMsg);
	    }

	    // try to build NI vectors( of NIEncryptionGroup )
	    // put data to a arrayList first.

	    // isSucceeded is set to true if we can retrieve all the data.
	    result = new NIQueryEncryptionGroupsResultImpl(new ArrayList(), true, 0);

	    for (int i=0; i<encGroupIDs.length; i++)
	    {
		// if groupID is 0, then it can be ignored.
		if (encGroupIDs[i] != 0)
		{
		    // create Calendar object for each timestamp.
		    Calendar timeCreated = null;

		    // A timestamp of zero or less is left as null. The device value is in seconds, so it
		    // is widened to long before multiplying by 1000 to get milliseconds; this avoids int
		    // overflow.
		    if (encGroupTimeCreated[i] > 0)
		    {
		    	timeCreated = Calendar.getInstance();
		    	timeCreated.setTime(new Date(((long)encGroupTimeCreated[i]) * 1000));
		    }

		    Calendar timeLastModified = null;

		    if (encGroupTimeLastModified[i] > 0)
		    {
		        timeLastModified = Calendar.getInstance();
		        timeLastModified.setTime(new Date(((long)encGroupTimeLastModified[i]) * 1000));
		    }

		    Calendar timeKeyCurrent = null;

		    if (encGroupTimeKeyCurrent[i] > 0)
		    {
			timeKeyCurrent = Calendar.getInstance();
			timeKeyCurrent.setTime(new Date(((long)encGroupTimeKeyCurrent[i]) * 1000));
		    }

		    NIEncryptionGroupImpl newEncryptionGroup =
                    		new NIEncryptionGroupImpl(
                    		    new NIEncryptionGroupID(essID, encGroupIDs[i]),
                            encGroupKeyLabels[i],
                    		    (encGroupSecondaryLabels[i] == null || encGroupSecondaryLabels[i].equals(encGroupKeyLabels[i]))? null : encGroupSecondaryLabels[i],
                            encGroupState[i],
                            numVolGroups,
                            null, 0, 0,
                            timeCreated, timeLastModified, timeKeyCurrent,
                            encGroupTimeAuthDRK[i]);

		    // add the group and set configured and enabled attributes of the result class.
		    result.getEncryptionGroups().add(newEncryptionGroup);

		    // A state other than 3 marks the groups as configured and enabled, and state 2 also
		    // marks them inaccessible. These flags stay true once any group sets them.
		    if (encGroupState[i] != 3)
		    {
			result.setEncryptionGroupsConfigured(true);
			result.setEncryptionGroupsEnabled(true);

			if (encGroupState[i] == 2)
		    	result.setEncryptionGroupsInaccessible(true);
		    }
		}
	    }
	}
	else
	{
	    // data is null.
	    result = new NIQueryEncryptionGroupsResultImpl(null, false, 2);
	}
	return(result);
    }

    public CtStructuredData toCreateEncryptionGroupAction(NIEncryptionGroup encGroup)
    {
	// The argument order (group ID, key label, secondary label) is positional and must match what
	// the device expects.
	CtDataType data[] = { new CtInt32( encGroup.getEncryptionGroupID()),
                new CtString( encGroup.getKeyLabel()),
                new CtString( encGroup.getSecondaryKeyLabel()) };

        return (new CtStructuredData(data));
    }

    public CtStructuredData toDeleteEncryptionGroupAction(NIEncryptionGroupID encGroup)
    {
	CtDataType data[] = new CtDataType[1];

	data[0] = new CtInt32(encGroup.getID());

	return (new CtStructuredData(data));
    }

    public CtStructuredData toRelabelEncryptionGroupAction(NIEncryptionGroupID encGroup, String keyLabel,
						    String secondaryLabel)
    {
	CtDataType data[] = { new CtInt32( encGroup.getID() ),
	                      new CtString( keyLabel ),
	                      new CtString( secondaryLabel) };

        return (new CtStructuredData(data));
    }

    public CtStructuredData toDrkActionEGOnly(NIEncryptionGroupID encGroup)
    {
	CtDataType data[] = new CtDataType[1];

	data[0] = new CtInt32(encGroup.getID());

	return (new CtStructuredData(data));
    }

    // takes both EG and DRK; a null DRK is sent as an empty string
    public CtStructuredData toDrkActionEGAndDRK(NIEncryptionGroupID encGroup, String drk)
    {
	CtDataType data[];

        // A null DRK becomes an empty string so the structured data always holds two elements.
        if (drk == null)
            drk = "";

        data =  new CtDataType[]
        	{
        	    new CtInt32(encGroup.getID()),
        	    new CtString(drk)
        	};

	return (new CtStructuredData(data));
    }

    private NIDRKResult fromEncryptionDrkAction(McActionRsp [] actionResponses, NIESSID essID)
	throws NIServerException
    {
	NIDRKResult result = null;

	CtStructuredData csd = actionResponses[0].getData()[0];

	if(csd != null)
	{
	    int numElements = csd.getElementCount();
	    int groupID = -1;
	    String drk = null;
    	    // groupID and stateCounter are never updated or read after this point.
    	    int stateCounter = -1;

	    for (int i=0; i < numElements; i++)
	    {
		CtDataType data = null;

		try
		{
		    data = csd.getData(i);
		}
		catch (Exception e)
		{
		    logger.error( "Caught exception from CtStructuredData.getData(int) on element " + i + "." );
		    logger.throwable(e);
		    throw new NIServerException(1,
			    "Caught exception from CtStructuredData.getData(int) on element " + i + ".");
		}

		switch (i)
		{
		    // Only the DRK at position 1 is used; positions 0 and 2 are converted but their values
		    // are dropped.
		    case 0:
			// value is read but not used.
			NIfromMcConverter.toInteger(data);
			break;
		    case 1: // DRK
			drk = NIfromMcConverter.toString(data);
			break;
		    case 2:
		        // value is read but not used.
			NIfromMcConverter.toInteger(data);
			break;
		    default: // Do nothing
		}
	    }
	    // instantiate a result
	    result = new NIDRKResultImpl(drk, true, 0);
	}
	else
	{
	    // data returned is null.
	    result = new NIDRKResultImpl(null, false, 2);
	}
	return(result);
    }

    /***********************************************************************************************
     ** This is a helper method used to create a CtStructuredData asking RS to enable or
     ** disable Smart Tier Auto Data Migration on the ESS.
     **
     ** The CtStructuredData holds the RS_CONTROLS_ENTRY string [rsAutoDataRelocation] and its
     ** value: (1) is ON and (0) is OFF.
     **
     ** The argument is 1 to enable and -1 to disable; any other value is passed through
     ** unchanged and logged as an error.
     ***********************************************************************************************/
    public CtStructuredData toSetSmartTierEnablement( int Enable )
    {
	int smtEnable = -1;
	int onNumber = 1;
	int offNumber = 0;

	// The caller's 1/-1 is mapped to the device's 1/0. Any other value is still sent, unchanged.
	if( Enable == 1 )
	{
	    smtEnable = onNumber;
	    logger.debug_general("Building CtStructuredData to enable Smart-Tier migration");
	}
	else if( Enable == -1 )
	{
	    smtEnable = offNumber; // mask out a -1
	    logger.debug_general("Building CtStructuredData to disable Smart-Tier migration");
	}
	else
	{
	    smtEnable = Enable;
	    logger.error("Bad value for Smart-Tier migration enablement. RAS to report error!");
	}

	// Setup a data buffer to send to RS to tell it we want to
	// enable or disable Smart Tier Migration
	CtDataType data[] = {
		new CtString( Constants.RS_CONTROLS_ENTRIES.SMT_ENABLEMENT ),
		new CtInt32( smtEnable ) };

	return ( new CtStructuredData( data ) );
    }

    /**************************************************************************************************
     ** This is a helper method used to create a CtStructuredData asking RS to start or stop
     ** monitoring Smart Tier Auto Data Migration on the ESS.
     **
     ** The CtStructuredData holds the RS_CONTROLS_ENTRY string [rsAutoDataRelocationMonitorAll] and
     ** its value: (1) is ON and (0) is OFF.
     **
     ** The argument is 1 to enable and -1 to disable; any other value is passed through
     ** unchanged and logged as an error.
     **************************************************************************************************/
    public CtStructuredData toSetSmartTierMonitoringEnablement( int Enable )
    {
	int smtMonEnable = -1;
	int onNumber = 1;
	int offNumber = 0;

	// The caller's 1/-1 is mapped to the device's 1/0. Any other value is still sent, unchanged.
	if( Enable == 1 )
	{
	    smtMonEnable = onNumber;
	    logger.debug_general("Building CtStructuredData to enable Smart-Tier Monitoring");
	}
	else if( Enable == -1 )
	{
	    smtMonEnable = offNumber; // mask out a -1
	    logger.debug_general("Building CtStructuredData to disable Smart-Tier Monitoring");
	}
	else
	{
	    smtMonEnable = Enable;
	    logger.error("Bad value for Smart-Tier mornitoring enablement. RAS to report error!");
	}

	// Setup a data buffer to send to RS to tell it we want to
	// enable or disable Smart Tier Auto Data Migration Monitoring
	CtDataType data[] = {
		new CtString( Constants.RS_CONTROLS_ENTRIES.SMT_MONITOR_ENABLEMENT ),
		new CtInt32( smtMonEnable ) };

	return ( new CtStructuredData( data ) );
    }

    // Constants used to communicate with the IBM.EssStorageFacilityImage resource
    public interface Constants
    {
	public static final String CLASS_NAME = "IBM.EssStorageFacilityImage";

	public interface Attr
	{
	    // The MTMS of the Storage Facility
	    public static final String SF_MTMS = "storageFacilityMTMS";
	    // The MTMS of the Storage Facility Image
	    public static final String SFI_MTMS = "storageFacilityImageMTMS";
	    // The Storage Facility Image user assigned name
	    public static final String SFI_USER_NAME = "storageFacilityImageUserName";
	    // The World Wide Node Name (WWNN) of the Storage Facility Image
	    public static final String SFI_WWNN = "storageFacilityImageWWNN";
	    // The User's description for the SFI.
	    public static final String USER_DESCRIPTION = "userDescription";
	    // Flag that will enable or disable the copy services capability for
	    // a SFI.
	    public static final String ESS_NET_COPY_SERVICES_ENABLED = "essNetCopyServicesEnabled";
	    // This is a flag to limit the copy services by volume group.
	    public static final String LIMIT_ESS_NET_COPY_SERVICES = "limitESSNetCopyServices";
	    // The volume group used for copy services with an SFI
	    public static final String ESS_NET_COPY_SERVICES_VOLUME_GROUP = "essNetCopyServicesVolumeGroup";
	    // The requested state of the storage facility image
	    public static final String REQUESTED_STATE = "requestedState";

	    // The amount of nonvolatile storage installed on the SFI
	    public static final String IMAGE_NVS_MEMORY = "imageNvsMemory";
	    // The amount of cache storage installed on the SFI
	    public static final String IMAGE_CACHE_MEMORY = "imageCacheMemory";
	    // The amount of CPU memory installed in SFI
	    public static final String IMAGE_PROCESSOR_MEMORY = "imageProcessorMemory";

	    // AS400 serial number
	    public static final String AS400SN = "As400SN";

	    // Encryption attributes.
	    public static final String NUM_ENCRYPTION_GROUPS_SUPPORTED = "numEncryptionGroupsSupported";
	    public static final String ENCRYPTION_GROUPS_STATES = "encryptionGroupsStates";

	    // rsControls is a structured data holding the RS control values.
	    public static final String RS_CONTROLS = "rsControls";

	    // state defines the matching enumerated States.
	    public static final String STATE = "state";
	}

	public interface RsrcAct
	{
	    // This action installs the license feature key.
	    public static final String INSTALL_LIC_FEATURE_KEY = "installLICFeatureKey";

	    // Query returns the current license feature keys and the customer key reference
	    // on the storage facility image.
	    public static final String QUERY_LIC_FEATURE_KEYS = "queryLICFeatureKeys";

	    // Queries all the encryption groups.
	    public static final String QUERY_ENCRYPTION_GROUPS = "queryEncryptionGroups";

	    // Creates a new encryption group.
	    public static final String CREATE_ENCRYPTION_GROUP = "createEncryptionGroup";

	    // Deletes an encryption group.
	    public static final String DELETE_ENCRYPTION_GROUP = "deleteEncryptionGroup";

	    // Changes the key labels associated with an encryption group.
	    public static final String RELABEL_ENCRYPTION_GROUP = "relabelEncryptionGroup";

	    // Configures the encryption DRK; the DRK is returned.
	    public static final String CONFIGURE_ENCRYPTION_DRK = "configureEncryptionDrk";

	    // Verifies the DRK.
	    public static final String VERIFY_ENCRYPTION_DRK = "verifyEncryptionDrk";

	    // Requests a rekey of the DRK; the DRK is returned.
	    public static final String REQUEST_REKEY_ENCRYPTION_DRK = "requestRekeyEncryptionDrk";

	    // Cancels the DRK.
	    public static final String CANCEL_ENCRYPTION_DRK = "cancelEncryptionDrk";

	    // DRK input for authentication only or for recovery.
	    public static final String AUTHENTICATE_ENCRYPTION_DRK = "inputEncryptionDrkAuthenticationOnly";
	    public static final String INPUT_ENCRYPTION_DRK = "inputEncryptionDrkForRecovery";

	    public static final String DECONFIGURE_ENCRYPTION_DRK = "deconfigureEncryptionDrk";
	    public static final String AUTHORIZE_ENCRYPTION_DRK = "authorizeEncryptionDrk";
	    public static final String DISABLE_ENCRYPTION_DRK = "disableEncryptionDrk";
	    public static final String ENABLE_ENCRYPTION_DRK = "enableEncryptionDrk";

	    // Used to update RS control entries, such as enabling or disabling
	    // Smart Tier Auto Data Relocation or its monitoring.
	    public static final String UPDATE_RS_CONTROLS = "updateRsControls";
	}

	public interface RS_CONTROLS_ENTRIES
	{
	    // Entry string for enabling or disabling SmartTier Auto Data Migration
	    public static final String SMT_ENABLEMENT = "rsAutoDataRelocation";
	    // Entry string for enabling or disabling SmartTier Monitoring
	    public static final String SMT_MONITOR_ENABLEMENT = "rsAutoDataRelocationMonitorAll";
	}

	public interface RS_CONTROLS_INDEXES
	{
	    // Host Precheck is at index 17
	    public static final int INDEX_HOST_PRECHECK_ENABLED = 17;
	    // SmartTier Migration is correspondingly set at the next index.
	    public static final int INDEX_SMT_ENABLED = INDEX_HOST_PRECHECK_ENABLED + 1;
	    // Currently, the last value is SmartTier Monitoring
	    public static final int INDEX_SMT_MONITOR_ENABLED = INDEX_SMT_ENABLED + 1;

	    /**
	     * toResource compares the vector length against INDEX_LAST, so it must stay equal to the
	     * highest index when new entries are added.
	     */
	    public static final int INDEX_LAST = INDEX_SMT_MONITOR_ENABLED;
	}
   } // End Constants
} // End class
