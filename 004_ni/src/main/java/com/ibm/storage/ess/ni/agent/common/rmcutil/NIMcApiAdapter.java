package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McClassActionRsp;
import com.ibm.rsct.rmcjni.McClassQueryRsp;
import com.ibm.rsct.rmcjni.McDefRsrcRsp;
import com.ibm.rsct.rmcjni.McEnumResourcesRsp;
import com.ibm.rsct.rmcjni.McErrorAttr;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.rmcjni.McResponse;
import com.ibm.rsct.rmcjni.McSetRsp;
import com.ibm.rsct.rmcjni.McUndefRsrcRsp;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtBinary;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtFloat32;
import com.ibm.rsct.util.CtFloat32Array;
import com.ibm.rsct.util.CtFloat64;
import com.ibm.rsct.util.CtFloat64Array;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt32Array;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtInt64Array;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CtUint32;
import com.ibm.rsct.util.CtUint32Array;
import com.ibm.rsct.util.CtUint64;
import com.ibm.rsct.util.CtUint64Array;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.sysmgtlib.unix.rmc.RMCClassServiceImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The is a wrapper class which surrounds the Java Mc Api calls so
 * that exceptions are caught and the error codes are mapped.
 * Each primary method reserves a handle in the NIResultReceiver, places
 * either the result or the mapped error under that handle and returns it.
 */
public class NIMcApiAdapter {
    private static final Logger logger = NILoggerFactory.getLogger(NIMcApiAdapter.class);

    // RMC return codes
    private static final int RMC_EMISSINGPATTRVALUES =  0x00040006;
    private static final int RMC_EMISSINGDATTRVALUES =  0x00040019;
    private static final int RMC_NODE_UNAVAILABLE = 0x00040014;

    // A Hashmap to store RmcResourceDefine locks
    private static HashMap locks = new HashMap();

    // Retry settings for running a command on an LPAR
    private static final long LPAR_MAX_TIMEOUT = 5 * 60 * 1000 + 30000;
    private static final int  LPAR_MAX_RETRIES = 5;
    private static final long LPAR_COMMAND_SLEEP_TIME = 5000;

    /**
     * All methods are static.
     */
    private NIMcApiAdapter() { }

    /**
     * Get the prologue string for console logging
     *
     * @return String of the prologue string
     */
    private static String getPrologue(){
        String prologue = "";
        if (Thread.currentThread() instanceof NICommandProcessor){
            NICommandProcessor cp = (NICommandProcessor)Thread.currentThread();
            prologue = "CP#"+cp.getNumber()+": ";
        }
        return prologue;
    }



    /**
     * Creates the resource in RMC and queries its persistent attributes.
     * All inputs to rsct mc are passed through without processing.
     *
     * @param xid is the id of this unit of work
     * @param resourceClass is the name of the resource class to create
     * @param attributes is the list of attributes
     *
     * @return the result handle; the query response or the error is set on the NIResultReceiver under it
     *
     * @throws NIServerException if RMC returns no data
     */
    public static long createResource(long xid, String resourceClass, McAttribute[] attributes)
        throws NIServerException{

        // Every public call reserves its result handle first, so even a closed session or an RMC
        // failure has a handle to report the error under. The handle is released only on the paths
        // that throw.
        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        long transactionID = niResultReceiver.reserveHandle();

        long sessionHandle;
        // A closed session has already had its error set under transactionID by
        // reEstablishSession, so returning the handle is enough.
        if ( (sessionHandle = getSessionHandle(xid, transactionID)) == NIMcSessionManager.sessionClosed){
            return transactionID;
        }

        McDefRsrcRsp rsp;
        try{
            logger.debug_general(getPrologue()+"Calling McApi.defineResource_BP("+sessionHandle+", "+resourceClass+", "+toMcAttributesString(attributes)+", "+null+")");

            rsp = com.ibm.rsct.rmcjni.McApi.defineResource_BP(sessionHandle, resourceClass, attributes, null);
            logger.debug_general(getPrologue()+"Returned from McApi.defineResource_BP("+sessionHandle+", "+resourceClass+", "+toMcAttributesString(attributes)+", "+null+")");
        }
        catch(CuException cue){
            // processCuException may mark the session closed (error ids 3 and 5), so a later call
            // on the same xid tries to re-establish it.
            processCuException(cue, xid, resourceClass);
            niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
            return transactionID;
        }

        // A null response is treated as a transport failure rather than an RMC error. The handle
        // is released because the caller gets an exception instead of a handle.
        if (rsp == null)  {
            logger.error(getPrologue()+"Read no data from RMC when trying to define resource "+resourceClass);
            niResultReceiver.releaseHandle(transactionID);
            NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying to define resource "+resourceClass);
            throw serverException;
        }

        if (rsp.hasError()){
            logger.error(getPrologue()+"RMC error when trying to define resource "+resourceClass+".  RMC Error: "+rsp.getErrorMessage());
            niResultReceiver.setError(transactionID, convertRasError(rsp));
            return transactionID;
        }

        CtRsrcHandle resourceHandle = rsp.getResourceHandle();

        // A define that reports no error but gives no handle cannot be queried back, so it is
        // reported as the internal RMC reason code rather than thrown.
        if(resourceHandle == null )  {
            logger.error(getPrologue()+"RMC error when trying to define resource "+resourceClass+".  RMC returned resourceHandle=null");
            niResultReceiver.setError(transactionID, -1099694074L);
            return transactionID;
        }

        McQueryRsp queryResponse;
        try{
            logger.debug_general(getPrologue()+"Calling McApi.queryPHandle_BP("+sessionHandle+", "+toCtDataTypeString(resourceHandle)+", "+null+")");

            // The define has already succeeded here, so any failure from this point on leaves a
            // created resource behind while the caller sees an error.
            queryResponse = com.ibm.rsct.rmcjni.McApi.queryPHandle_BP(sessionHandle, resourceHandle,  null);
            logger.debug_general(getPrologue()+"Returned from McApi.queryPHandle_BP("+sessionHandle+", "+toCtDataTypeString(resourceHandle)+", "+null+")");
        }
        catch(CuException cue){
            processCuException(cue, xid, resourceClass);
            niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
            return transactionID;
        }

        if (queryResponse == null)  {
            logger.error(getPrologue()+"Read no data from RMC when trying to query created resource " + resourceClass + "  after create succeeded.");
            niResultReceiver.releaseHandle(transactionID);
            NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying to query created resource "+resourceClass);
            throw serverException;
        }

        if (queryResponse.hasError())  {
            logger.error(getPrologue()+"RMC error when trying to query created resource " + resourceClass + "  after create succeeded.  RMC Error: "+queryResponse.getErrorMessage());
            niResultReceiver.setError(transactionID, convertRasError(queryResponse));
            return transactionID;
        }

        // The result is wrapped in a one-element array so callers read it the same way as
        // multi-resource query results.
        niResultReceiver.setResult(transactionID, new McQueryRsp[]{queryResponse});

        return transactionID;
    }

    /**
     * Queries the persistent, dynamic and class attributes of the selected resources
     * with the default attribute name sets.
     *
     * @param xid is the id of this unit of work
     * @param resourceClass the resource class or class being queried
     * @param resourceSelectString a selection string (expression) that selects a subset of all the
     *                             resources that belong to resourceClass
     * @param queryDynamic if <b>false</b>, the dynamic attributes for the returned resources will not be queried
     * @param queryClass if <b>false</b>, the class attributes for the returned resources will not be queried
     *
     * @return the result handle; the attributes or the error are set on the NIResultReceiver under it
     *
     * @throws NIServerException if RMC returns null or a result with null elements
     */
    public static long getResource(long xid, String resourceClass, String resourceSelectString, boolean queryDynamic, boolean queryClass)
    throws NIServerException{
        // Null name arrays ask RMC for its default attribute sets for persistent, dynamic and
        // class attributes.
        return getResource(xid, resourceClass, resourceSelectString, null, null, null, queryDynamic, queryClass);
    }

    /**
     * This command generates a class query command and returns the persistent, dynamic,
     * and class elements for all the resources selected.  Thus there will be
     * anywhere from 1 to n results.
     *
     * @param xid is the id of this unit of work
     * @param resourceClass the resource class or class being queried
     * @param resourceSelectString a selection string (expression) that selects a subset of all the
     *                             resources that belong to resourceClass
     * @param attributeNames is the list of attribute names for persistent resource attributes to be queried
     *                       for each object in the enumeration array.  If null then the default set is used.
     * @param dynamicAttributeNames is the list of attribute names for dynamic resource attributes to be queried
     *                              for each object in the enumeration array.  If null then the default set is used.
     * @param classAttributeNames is the list of attribute names for class attributes to be queried.
     *                            If null then the default set is used.
     * @param queryDynamic if <b>false</b>, the dynamic attributes for the returned resources will not be queried
     * @param queryClass if <b>false</b>, the class attributes for the returned resources will not be queried
     *
     * @return the result handle; the attributes or the error are set on the NIResultReceiver under it
     *
     * @throws NIServerException if RMC returns null or a result with null elements
     */
    public static long getResource(long xid, String resourceClass, String resourceSelectString, String attributeNames[], String dynamicAttributeNames[], String classAttributeNames[], boolean queryDynamic, boolean queryClass)
    throws NIServerException{

        //Instantiate one ResultReceiver and return this transactionID
        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        long transactionID = niResultReceiver.reserveHandle();

        //Get the session handle
        long sessionHandle;
        // Same session rule as createResource: on a closed session the error is already stored
        // under transactionID.
        if ( (sessionHandle = getSessionHandle(xid, transactionID)) == NIMcSessionManager.sessionClosed){
            return transactionID;
        }

        //Query for the response array
        McQueryRsp[] persistantAttrs;
        McQueryRsp[] dynamicAttrs;
        McClassQueryRsp[] classAttrs;
        try{
            logger.debug_general(getPrologue()+"Calling McApi.queryPSelect_BP("+sessionHandle+", "+resourceClass+", "+
                    resourceSelectString+", "+attributeNames+")");
            persistantAttrs = com.ibm.rsct.rmcjni.McApi.queryPSelect_BP (sessionHandle, resourceClass, resourceSelectString, attributeNames);
            logger.debug_general(getPrologue()+"Returned from McApi.queryPSelect_BP("+sessionHandle+", "+resourceClass+", "+
                    resourceSelectString+", "+attributeNames+")");

            if (queryDynamic){
                logger.debug_general(getPrologue()+"Calling McApi.queryDSelect_BP("+sessionHandle+", "+resourceClass+", "+
                        resourceSelectString+", "+dynamicAttributeNames+")");
                dynamicAttrs = com.ibm.rsct.rmcjni.McApi.queryDSelect_BP (sessionHandle, resourceClass, resourceSelectString, dynamicAttributeNames);
                logger.debug_general(getPrologue()+"Returned from McApi.queryDSelect_BP("+sessionHandle+", "+resourceClass+", "+
                        resourceSelectString+", "+dynamicAttributeNames+")");
            }
            else{
                // Skipped queries use empty arrays, not null, so the null checks and error scans
                // below treat them as "nothing returned".
                dynamicAttrs = new McQueryRsp[0];
            }

            if (queryClass){

                logger.debug_general(getPrologue()+"Calling McApi.classQueryP_BP("+sessionHandle+", "+resourceClass+", "+
                        null+", "+classAttributeNames+")");
                // Class attributes are queried without a select string because they belong to the
                // class, not to the selected resources.
                classAttrs = com.ibm.rsct.rmcjni.McApi.classQueryP_BP (sessionHandle, resourceClass, null, classAttributeNames);
                logger.debug_general(getPrologue()+"Returned from McApi.classQueryP_BP("+sessionHandle+", "+resourceClass+", "+
                        null+", "+classAttributeNames+")");
            }
            else{
                classAttrs = new McClassQueryRsp[0];
            }
        }
        catch(CuException cue){
            processCuException(cue, xid, resourceClass);
            niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
            return transactionID;
        }

        //Check for nulls
        if ((persistantAttrs == null) || (dynamicAttrs == null) || (classAttrs == null)){
            logger.error(getPrologue()+"RMC method returned null when trying to query attributes for " +
                     resourceClass + " with select string of " + resourceSelectString);
             niResultReceiver.releaseHandle(transactionID);
             NIServerException serverException = new NIServerException(0, "RMC method returned null when trying to query attributes for "+resourceClass);
             throw serverException;
        }

        //Check for null elements in response
        if ((nullElementInResponse(persistantAttrs))
            || (nullElementInResponse(dynamicAttrs))
            || (nullElementInResponse(classAttrs))){
            niResultReceiver.releaseHandle(transactionID);
            logger.error(getPrologue()+"Null element(s) in RMC response when trying to query attributes for " +
                    resourceClass + " with select string of " + resourceSelectString);
            NIServerException niServerException = new NIServerException(0, "Null element(s) in RMC response when trying to query attributes for " + resourceClass);
            throw niServerException;
        }

        //RMC error 0x00040008 on the first response yields an empty result
        if (persistantAttrs[0].hasError() && persistantAttrs[0].getError().getErrorId() == 0x00040008){

            niResultReceiver.setResult(transactionID, new McAttribute[0][]);
            return transactionID;
        }

        //Check for error codes
        if (hasQueryError(transactionID, persistantAttrs, dynamicAttrs, classAttrs)){
            return transactionID;
        }

        // build response.  start by determining size of array
        int numResponses = 0;
        // This first pass only counts entries so the result array can be sized exactly. It must
        // use the same filter as the fill loop below, or the array gets null slots or overflows.
        for(int i=0 ; i<persistantAttrs.length; i++){

            // If a persistant attr get returns a partial failure, we need to get the
            // success response elements for processing.
            if (!persistantAttrs[i].hasError() ||
                    (persistantAttrs[i].getError().getErrorId() == RMC_EMISSINGPATTRVALUES)){
                if (persistantAttrs[i].getAttributes() != null){
                    numResponses++;
                }
            }
        }

        //Package PCD and Dynamic into an McAttribute set
        McAttribute[][] attrs = new McAttribute[numResponses][];

        // if class level attributes queried, then only one response. so set it here
        // may be null if queryClass == false
        McClassQueryRsp classRsp = null;
        // The first usable class response is appended to every resource row. If none is usable,
        // the rows carry only persistent and dynamic attributes.
        if (queryClass){
            for (int j=0; j<classAttrs.length; j++) {

                if (classAttrs[j] != null && classAttrs[j].getAttributes() != null && !classAttrs[j].hasError()) {
                    classRsp = classAttrs[j];
                    break;
                }
            }
        }
        int resultIndex = 0;
        // index restarts at 0 for each resource because it is the write position inside the
        // current row. resultIndex advances only when a row is actually filled.
        for (int i=0, index = 0; i<persistantAttrs.length; i++, index = 0) {

                // If a persistant attr get returns a partial failure, we need to get the
                // success response elements for processing.
                if (!persistantAttrs[i].hasError() ||
                        (persistantAttrs[i].getError().getErrorId() == RMC_EMISSINGPATTRVALUES)){

                    if (persistantAttrs[i].getAttributes() == null){
                        continue;
                    }
                    //Get the persistant and dynamic attriute entries for this object
                    McQueryRsp persistantAttrRsp = persistantAttrs[i];
                    // The dynamic response is matched by resource handle, not by position, because
                    // the two queries may return resources in different orders or counts. No match
                    // adds no dynamic attributes.
                    McQueryRsp dynamicAttrRsp = getResponse(dynamicAttrs, persistantAttrRsp.getResourceHandle());

                    //Combine the attributes
                    attrs[resultIndex] = new McAttribute[persistantAttrRsp.getAttributes().length + ((dynamicAttrRsp != null && dynamicAttrRsp.getAttributes() !=null) ? dynamicAttrRsp.getAttributes().length : 0) + ((classRsp != null) ? classRsp.getAttributes().length : 0)];

                    for (int j=0; j<persistantAttrRsp.getAttributes().length; j++) {
                        attrs[resultIndex][index++] = persistantAttrRsp.getAttributes()[j];
                    }

                    if (dynamicAttrRsp != null && dynamicAttrRsp.getAttributes() !=null){
                        for (int j=0; j<dynamicAttrRsp.getAttributes().length; j++) {
                            attrs[resultIndex][index++] = dynamicAttrRsp.getAttributes()[j];
                        }
                    }

                    if (classRsp != null){
                        for (int j=0; j<classRsp.getAttributes().length; j++) {
                            attrs[resultIndex][index++] = classRsp.getAttributes()[j];
                        }
                    }
                    resultIndex++;
                }
        }

        // Each row of attrs is one resource: persistent attributes first, then dynamic, then
        // class.
        niResultReceiver.setResult(transactionID, attrs);
        return transactionID;

    }

    /**
     * This command generates a class query command and returns the persistent, dynamic,
     * and class elements for all the resources selected.  Thus there will be
     * anywhere from 1 to n results.
     *
     * @param xid is the id of this unit of work
     * @param resourceClass the resource class or class being queried
     * @param resourceSelectString a selection string (expression) that selects a subset of all the
     *                             resources that belong to resourceClass
     *
     * @return the result handle; the attributes or the error are set on the NIResultReceiver under it
     * @throws NIServerException if RMC returns null or a result with null elements
     */
    public static long getResource(long xid, String resourceClass, String resourceSelectString) throws NIServerException{
        return getResource(xid, resourceClass, resourceSelectString, true, true);
    }

    /**
     * A utility to print the CtDataType with enum information
     * @param dataType to print
     *
     * @return a string representation of the dataType
     */
    private static String toCtDataTypeString(CtDataType dataType){
        String result = null;

        if (dataType != null){

            // The type codes are mapped only for logging. An unknown code prints "UNKNOWN" with
            // the code instead of failing.
            switch(dataType.getType()){
                case 1:
                    result = "CtNone";
                    break;
                case 2:
                    result = "CtInt32 = "+((CtInt32) dataType).getData();
                    break;
                case 3:
                    result = "CtUint32 = "+((CtUint32) dataType).getJniData();
                    break;
                case 4:
                    result = "CtInt64 = "+((CtInt64) dataType).getData();
                    break;
                case 5:
                    result = "CtUint64 = "+((CtUint64) dataType).getJniData();
                    break;
                case 6:
                    result = "CtFloat32 = "+((CtFloat32) dataType).getData();
                    break;
                case 7:
                    result = "CtFloat64 = "+((CtFloat64) dataType).getData();
                    break;
                case 8:
                    result = "CtString = "+ ((CtString) dataType).getData().toString();
                    break;
                case 9:
                    result = "CtBinary = "+ ((CtBinary) dataType).toString();
                    break;
                case 10:
                    result = "CtRsrcHandle = "+ ((CtRsrcHandle) dataType).getData();
                    break;
                case 11:
                    result = "CtStructuredData = "+ ((CtStructuredData) dataType).getElementCount();
                    break;
                case 13:
                    result = "CtInt32Array = "+ ((CtInt32Array) dataType).getData();
                    break;
                case 14:
                    result = "CtUint32Array = "+ ((CtUint32Array) dataType).getData();
                    break;
                case 15:
                    result = "CtInt64Array = "+ ((CtInt64Array) dataType).getData();
                    break;
                case 16:
                    result = "CtUint64Array = "+ ((CtUint64Array) dataType).getData();
                    break;
                case 17:
                    result = "CtFloat32Array = "+ ((CtFloat32Array) dataType).getData();
                    break;
                case 18:
                    result = "CtFloat64Array = "+ ((CtFloat64Array) dataType).getData();
                    break;
                case 19:
                    result = "CtArray with CtString objects as elements = "+ ((CtArray) dataType).getData();
                    break;
                case 20:
                    result = "CtArray with CtBinary objects as elements  = "+ ((CtArray) dataType).getData();
                    break;
                case 21:
                    result = "CtArray with CtRsrcHandle objects as elements = "+ ((CtArray) dataType).getData();
                    break;
                case 22:
                    result = "CtArray with CtStructuredData objects as elements = "+ ((CtArray) dataType).getData();
                    break;
                default:{
                    result = "UNKNOWN: "+dataType.getType();
                }
            }
        }

        return result;
    }


    /**
     * Finds the response which matches the given resource handle.
     *
     * @param responses to search
     * @param handle to match
     *
     * @return the response which matches the handle passed in
     */
    private static McQueryRsp getResponse(McQueryRsp[] responses, CtRsrcHandle handle){
        // Every element must be non-null with a handle. Callers check arrays with
        // nullElementInResponse before using this.
        for (int i=0; i<responses.length; i++){
           if (responses[i].getResourceHandle().equals(handle)){
               return responses[i];
           }
        }
        return null;
    }

    /**
     * Responsible for checking the return codes on the various
     * attributes.  If a failure occurred, it will setErrors on
     * the ResultReceiver.
     *
     * @param xid the result handle the error is set under
     * @param persistantRsps persistant responses
     * @param dynamicRsps dynamic responses
     * @param classRsps class responses
     *
     * @return true if an error occurred and the error was already placed in the NIResultReceiver
     *         false if an error did not occur.
     */
    private static boolean hasQueryError(long xid, McQueryRsp[] persistantRsps, McQueryRsp[] dynamicRsps, McClassQueryRsp[] classRsps){

        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        //Check for error codes
        int nodeUnavilable = 0;
        // Each response is scanned in order. The first error that is not tolerated is stored under
        // xid and stops the scan.
        for (int i =0; i<persistantRsps.length; i++){
            if (persistantRsps[i].hasError() && persistantRsps[i].getError() != null){

                // An unavailable node is tolerated while other nodes answered. Only when every
                // response reports it, for example 3 of 3, does the query fail.
                if (persistantRsps[i].getError().getErrorId() == RMC_NODE_UNAVAILABLE){
                    nodeUnavilable++;
                    //This is from the case where one node goes down but we still have other responses
                    if (nodeUnavilable >= persistantRsps.length){
                        logger.error(getPrologue()+"RMC error when trying to query persistant attributes (Node Unavilable, w/ no successful query responses).  RMC Error: "
                                    +persistantRsps[i].getErrorMessage()+", ESSNI Error: "+Long.toHexString(-1099694070L));
						niResultReceiver.setError(xid, -1099694070L);
                        return true;
                    }
                }
                // This error is ignored.  Since attr get queried against lpars that may not
                // have the class definitions at the same level, some may or may not succeed.
                else if (persistantRsps[i].getError().getErrorId() == RMC_EMISSINGPATTRVALUES){
                    logger.warning("RMC error when trying to query persitant attributes.  RMC Error: "+persistantRsps[i].getErrorMessage()
                            +", ESSNI Error: "+Long.toHexString(convertRasError(persistantRsps[i]))
                            +"\n***Missing attributes, RM objects seem in different definition levels***");
                }
                else{
                    logger.error(getPrologue()+"RMC error when trying to query persitant attributes.  RMC Error: "+persistantRsps[i].getErrorMessage()
                            +", ESSNI Error: "+Long.toHexString(convertRasError(persistantRsps[i])));
                    niResultReceiver.setError(xid, convertRasError(persistantRsps[i]));
                    return true;
                }
            }
        }

        nodeUnavilable = 0;
        // Dynamic responses follow the same rules as persistent ones, but with the dynamic
        // missing-attribute code.
        for (int i =0; i<dynamicRsps.length; i++){
            if (dynamicRsps[i].hasError() && dynamicRsps[i].getError() != null){
                if (dynamicRsps[i].getError().getErrorId() == RMC_NODE_UNAVAILABLE){
                    nodeUnavilable++;
                    //This is from the case where one node goes down but we still have other responses
                    if (nodeUnavilable >= dynamicRsps.length){
                        logger.error(getPrologue()+"RMC error when trying to query dynamic attributes (Node Unavilable, w/ no successful query responses).  RMC Error: "
                                +dynamicRsps[i].getErrorMessage()+", ESSNI Error: "+Long.toHexString(-1099694070L));
                        niResultReceiver.setError(xid, -1099694070L);
                        return true;
                    }
                }
                // This error is ignored.  Since attr get queried against lpars that may not
                // have the class definitions at the same level, some may or may not succeed.
                else if (dynamicRsps[i].getError().getErrorId() == RMC_EMISSINGDATTRVALUES){
                    logger.warning("RMC error when trying to query dynamic attributes.  RMC Error: "+dynamicRsps[i].getErrorMessage()
                            +", ESSNI Error: "+Long.toHexString(convertRasError(dynamicRsps[i]))
                            +"\n***Missing attributes, RM objects seem in different definition levels***");
                }
                else{
                    logger.error(getPrologue()+"RMC error when trying to query dynamic attributes.  RMC Error: "+dynamicRsps[i].getErrorMessage()
                            +", ESSNI Error: "+Long.toHexString(convertRasError(dynamicRsps[i])));
                    niResultReceiver.setError(xid, convertRasError(dynamicRsps[i]));
                    return true;
                }
            }
        }

        nodeUnavilable = 0;
        // Class responses have no tolerated missing-attribute code. Any error other than node
        // unavailable fails the query.
        for (int i =0; i<classRsps.length; i++){
            if (classRsps[i].hasError() && classRsps[i].getError() != null){
                if (classRsps[i].getError().getErrorId() == RMC_NODE_UNAVAILABLE){
                    nodeUnavilable++;
                    //This is from the case where one node goes down but we still have other responses
                    if (nodeUnavilable >= classRsps.length){
                        logger.error(getPrologue()+"RMC error when trying to query dynamic attributes (Node Unavilable, w/ no successful query responses).  RMC Error: "
                                +classRsps[i].getErrorMessage()+", ESSNI Error: "+Long.toHexString(-1099694070L));
                        niResultReceiver.setError(xid, -1099694070L);
                        return true;
                    }
                }
                else{
                    logger.error(getPrologue()+"RMC error when trying to query persistant class attributes.  RMC Error: "+classRsps[i].getErrorMessage()
                            +", ESSNI Error: "+Long.toHexString(convertRasError(classRsps[i])));
                    niResultReceiver.setError(xid, convertRasError(classRsps[i]));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the given attributes on the selected resources.
     *
     * @param xid is the id of this unit of work
     * @param resourceClass the resource class or class being queried
     * @param selectString a selection string (expression) that selects a subset of all the
     *                     resources that belong to resourceClass
     * @param attrs is the array of attributes to set
     *
     * @return the result handle; the set responses or the error are set on the NIResultReceiver under it
     *
     * @throws NIServerException if RMC returns no data or a result with null elements
     */
    public static long modifyResource(long xid, String resourceClass, String selectString, McAttribute[] attrs) throws NIServerException{

        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        //Instantiate one ResultReceiver and return this transactionID
        long transactionID = niResultReceiver.reserveHandle();

        //Get the session handle
        long sessionHandle;
         // On a closed session the error is already stored under transactionID.
         if ( (sessionHandle = getSessionHandle(xid, transactionID)) == NIMcSessionManager.sessionClosed){
            return transactionID;
         }

         McSetRsp[] responses;

         try{
             logger.debug_general(getPrologue()+"Calling setSelect_BP("+sessionHandle+", "+resourceClass+", "+selectString+", "+
                     toMcAttributesString(attrs)+")");
             responses = com.ibm.rsct.rmcjni.McApi.setSelect_BP(sessionHandle, resourceClass, selectString, attrs);
             logger.debug_general(getPrologue()+"Returned from setSelect_BP("+sessionHandle+", "+resourceClass+", "+selectString+", "+
                     toMcAttributesString(attrs)+")");
         }
         catch(CuException cue){
             processCuException(cue, xid, resourceClass);
             niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
             return transactionID;
         }

         // An empty response array is handled like null: nothing was confirmed as set, so the call
         // throws.
         if (responses == null || responses.length < 1) {
             logger.error(getPrologue()+"Read no data from RMC when trying to modify resource "+resourceClass);
             niResultReceiver.releaseHandle(transactionID);
             NIServerException exception = new NIServerException(0,
                     "Read no data from RMC when trying to modify resource "+resourceClass);
             throw exception;
         }

         if (nullElementInResponse(responses)) {
             logger.error(getPrologue()+"Null element(s) in response from RMC when trying to modify resource"+resourceClass);
             niResultReceiver.releaseHandle(transactionID);
             NIServerException exception = new NIServerException(0,
                     "Null element(s) in response from RMC when trying to modify resource"+resourceClass);
             throw exception;
         }

         // Responses are checked in order. The first whole-response error wins and the remaining
         // responses are not examined.
         for (int i = 0; i < responses.length; i++) {
             if (responses[i].hasError()) {
                 logger.error(getPrologue()+"RMC error when trying to modify resource "+resourceClass+".  RMC Error: "+responses[i].getErrorMessage());
                 niResultReceiver.setError(transactionID, convertRasError(responses[i]));
                 return transactionID;
             }

             McErrorAttr[] errorAttributes = responses[i].getErrorAttributes();
             // Attribute-level errors fail the call even when the response itself has no error.
             if (errorAttributes != null){
                 // log attribute errors until one maps to a known reason code
                 long errorCode = -1099694074L;
                 // The loop stops at the first attribute whose id maps to a known reason code.
                 // Until then each mapped value equals the internal RMC code and the next
                 // attribute is tried. If none maps, the internal code is reported.
                 for (int j=0; j<errorAttributes.length && errorCode == -1099694074L; j++){
                     errorCode = convertRasError(errorAttributes[j].getError().getErrorId());
                     logger.error(getPrologue()+"RMC error when trying to modify "+errorAttributes[j].getAttributeName()+" for resource "+resourceClass+".  RMC Error: "+errorAttributes[j].getError().getErrorMessage()+"  ESSNI Return code: "+Long.toHexString(errorCode));
                 }
                 niResultReceiver.setError(transactionID, errorCode);
                 return transactionID;
             }
         }

         // The result is the raw set responses only when no response and no attribute reported an
         // error.
         niResultReceiver.setResult(transactionID, responses);

         return transactionID;
    }

    /**
     * Invokes resource action for each resource represented by the resourceName.
     *
     * @param xid is the id of this unit of work.
     * @param resourceClass the resource class or class being queried.
     * @param resourceSelectString a selection string (expression) that selects a subset of all the
     * resources that belong to resourceClass
     * @param methodName is the name of the method in which to invoke.
     * @param actionArguments to be passed to the invocation.
     *
     * @return the result handle; the action responses or the error are set on the NIResultReceiver under it
     *
     **/
    public static long invokeResourceAction(long xid, String resourceClass, String resourceSelectString, String methodName, CtStructuredData actionArguments) throws NIServerException{
        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        long transactionID = niResultReceiver.reserveHandle();

        // Get the sessionHandle
        long sessionHandle;
        // On a closed session the error is already stored under transactionID.
        if ((sessionHandle = getSessionHandle(xid, transactionID)) == NIMcSessionManager.sessionClosed) {
            return transactionID;
        }

        McEnumResourcesRsp[] enumerateRsps = null;
        try{
            logger.debug_general(getPrologue()+"Calling McApi.enumResources_BP("+sessionHandle+", "+resourceClass+", "+
                    resourceSelectString+")");
            enumerateRsps = com.ibm.rsct.rmcjni.McApi.enumResources_BP(sessionHandle, resourceClass, resourceSelectString);
            logger.debug_general(getPrologue()+"Returned from McApi.enumResources_BP("+sessionHandle+", "+resourceClass+", "+
                    resourceSelectString+")");
        }
        catch(CuException cue){
            processCuException(cue, xid, resourceClass);
            niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
            return transactionID;
        }

        if (enumerateRsps == null)  {
            logger.error(getPrologue()+"Read no data from RMC when trying to enumerate resources for resource action "+methodName+" for class " +  resourceClass);
            niResultReceiver.releaseHandle(transactionID);
            NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying to enumerate resources for resource action "
                     + methodName + " for class "+ resourceClass);
            throw serverException;
         }

         if (nullElementInResponse(enumerateRsps))  {
             niResultReceiver.releaseHandle(transactionID);
             logger.error(getPrologue()+"Null element(s) in response from RMC when trying to enumerate resources"+" for resource action "+methodName+" for class "+resourceClass);
             NIServerException serverException = new NIServerException(0, "Null element(s) in response from RMC when trying to enumerate resources for resource action "
                     + methodName + " for class " +resourceClass );
             throw serverException;
         }

         // Every enumeration response is checked for errors before any action runs, so one failing
         // node prevents actions on all nodes.
         for(int i=0 ; i<enumerateRsps.length; i++)
         {
             if (enumerateRsps[i].hasError())  {
                 logger.error(getPrologue()+"RMC error when trying to enumerate resource ["+i+"] "+resourceClass+".  RMC Error: "+enumerateRsps[i].getErrorMessage());
                 niResultReceiver.setError(transactionID, convertRasError(enumerateRsps[i]));
                 return transactionID;
             }
         }

         McActionRsp[] actionRsp;
         //Execute all methods for all the resources/handles that were found
         boolean noResources = false;
         Vector actionResponses  = new Vector();
         for(int i=0 ; i<enumerateRsps.length; i++)
         {
             // A response without handles is skipped, not failed. The call fails only if no
             // response yielded any action at all.
             if (enumerateRsps[i].getResourceHandles() == null){
                 logger.warning("RMC Error: No resources found on enumResource["+i+"]");
                 noResources = true;
                 continue;
             }

             for(int j=0; j<enumerateRsps[i].getResourceHandles().length; j++){
                 try{
                     logger.debug_general(getPrologue()+"Calling McApi.invokeAction_BP("+sessionHandle+", "+toCtDataTypeString(enumerateRsps[i].getResourceHandles()[j])+", "+
                             methodName+", "+toCtDataTypeString(actionArguments)+")");
                     // The action is invoked once per enumerated handle. An error on one handle
                     // returns immediately, so actions already run on earlier handles are not
                     // undone.
                     actionRsp = com.ibm.rsct.rmcjni.McApi.invokeAction_BP(sessionHandle, enumerateRsps[i].getResourceHandles()[j], methodName, actionArguments);
                     logger.debug_general(getPrologue()+"Returned from McApi.invokeAction_BP("+sessionHandle+", "+toCtDataTypeString(enumerateRsps[i].getResourceHandles()[j])+", "+
                             methodName+", "+toCtDataTypeString(actionArguments)+")");
                 }
                 catch(CuException cue){
                     processCuException(cue, xid, resourceClass);
                     niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
                     return transactionID;
                 }

                 if (actionRsp == null)  {
                     logger.error(getPrologue()+"Read no data from RMC when trying resource action "+methodName+" for resource " +  resourceClass);
                     niResultReceiver.releaseHandle(transactionID);
                     NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying resource action "
                         + methodName + " for resource " + resourceClass);
                     throw serverException;
                 }

                 if (nullElementInResponse(actionRsp))  {
                     niResultReceiver.releaseHandle(transactionID);
                     logger.error(getPrologue()+"Null element(s) in response from RMC when trying resource action "+methodName+" for resource "+resourceClass);
                     NIServerException serverException = new NIServerException(0, "Null element(s) in response from RMC when trying resource action "
                             + methodName + " for resource " +resourceClass );
                     throw serverException;
                 }

                 //Check for results
                 for(int k=0 ; k<actionRsp.length; k++)
                 {
                     if (actionRsp[k].hasError())  {
                         logger.error(getPrologue()+"RMC error when trying resource action "+methodName+" for resource "+resourceClass+".  RMC Error: "+actionRsp[k].getErrorMessage());
                         niResultReceiver.setError(transactionID, convertRasError(actionRsp[k]));
                         return transactionID;
                     }
                 }

                 // Each entry holds the full response array for one resource handle, in
                 // enumeration order.
                 actionResponses.add(actionRsp);
             }
         }

         // if we didn't find any valid resources we bail
         if(noResources && actionResponses.size() == 0){
            logger.error(getPrologue()+"RMC Error: Unable to find any available resource.");
            niResultReceiver.setError(transactionID, -1099694075L);
            return transactionID;
         }
         McActionRsp[][] actionResult = new McActionRsp[actionResponses.size()][];
         actionResponses.toArray(actionResult);

         niResultReceiver.setResult(transactionID, actionResult);
         return transactionID;
    }

    /**
     * Executes a resource class action.
     *
     * @param xid is the id of this unit of work
     * @param resourceClass the resource class or class being queried
     * @param methodName is the name of the method in which to invoke.
     * @param actionArguments to be passed to the invocation.
     *
     * @return the result handle; the class action responses or the error are set on the NIResultReceiver under it
     */
    public static long invokeClassAction(long xid, String resourceClass, String methodName,CtStructuredData actionArguments) throws NIServerException{

        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        long transactionID = niResultReceiver.reserveHandle();

        // Get the sessionHandle
        long sessionHandle;
        // On a closed session the error is already stored under transactionID.
        if ( (sessionHandle = getSessionHandle(xid, transactionID)) == NIMcSessionManager.sessionClosed){
            return transactionID;
        }

        McClassActionRsp[] actionResponses = null;

        try{

            logger.debug_general(getPrologue()+"Calling McApi.invokeClassAction_BP("+sessionHandle+", "+resourceClass+", "+
                    methodName+", "+"null"+", "+toCtDataTypeString(actionArguments)+")");
            // The null and 0 arguments are passed unchanged to invokeClassAction_BP; they are not
            // built from any caller input.
            actionResponses = com.ibm.rsct.rmcjni.McApi.invokeClassAction_BP(sessionHandle, resourceClass, methodName,
                                                                         null,
                                                                         0,
                                                                         actionArguments);
            logger.debug_general(getPrologue()+"Returned from McApi.invokeClassAction_BP("+sessionHandle+", "+resourceClass+", "+
                    methodName+", "+"null"+", "+toCtDataTypeString(actionArguments)+")");
        }
        catch(CuException cue){
            processCuException(cue, xid, resourceClass);
            niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
            return transactionID;
        }

        if (actionResponses == null)  {
            logger.error(getPrologue()+"Read no data from RMC when trying class action "+methodName+" for class " +  resourceClass);
            niResultReceiver.releaseHandle(transactionID);
            NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying class action "
                + methodName + " for class " + resourceClass);
            throw serverException;
        }


        if (nullElementInResponse(actionResponses))  {
            niResultReceiver.releaseHandle(transactionID);
            logger.error(getPrologue()+"Null element(s) in response from RMC when trying class action "+methodName+" for class "+resourceClass);
            NIServerException serverException = new NIServerException(0, "Null element(s) in response from RMC when trying class action "
                    + methodName + " for class " +resourceClass );
            throw serverException;
        }

        //Check for results
        for(int k=0 ; k<actionResponses.length; k++)
        {
            if (actionResponses[k].hasError())  {
                logger.error(getPrologue()+"RMC error when trying class action "+methodName+" for class "+resourceClass+".  RMC Error: "+actionResponses[k].getErrorMessage());
                niResultReceiver.setError(transactionID, convertRasError(actionResponses[k]));
                return transactionID;
            }
        }

        // The class responses are wrapped in a single row so callers read them the same way as
        // resource action results.
        McClassActionRsp[][] actionResult = new McClassActionRsp[1][];
        actionResult[0] = actionResponses;
        niResultReceiver.setResult(transactionID, actionResult);
        return transactionID;
    }

    /**
     * Utility method to do the following.
     * <p>
     * 1) Enumerate the resources indicated by the resourceClass and specified
     *    selection string.<br>
     * 2) Undefine each resource that was enumerated.<br>
     * <p>
     * @param xid is the id of this unit of work
     * @param resourceClass the resource class or class being queried
     * @param resourceSelectString a selection string (expression) that selects a subset of all the
     *                             resources that belong to resourceClass
     * @param payload is passed to each undefine call
     *
     * @return the result handle; the undefine responses or the error are set on the NIResultReceiver under it
     *
     * @throws NIServerException if RMC returns no data or a result with null elements
     */
    public static long deleteResource(long xid, String resourceClass, String resourceSelectString, CtStructuredData payload)  throws NIServerException{


        //Instantiate one ResultReceiver and return this transactionID
        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        long transactionID = niResultReceiver.reserveHandle();

        long sessionHandle;
        // The session is checked before the lock is taken, so this early return needs no
        // removeLock.
        if ( (sessionHandle = getSessionHandle(xid, transactionID)) == NIMcSessionManager.sessionClosed){
            return transactionID;
        }

        // Use a reserved object to specify this resource type and selection string combination
        String critSectionHashMapKey = resourceClass + "@" + resourceSelectString;
        // addLock raises the key's count before the monitor is entered. Every exit below must call
        // removeLock exactly once, or the entry stays in the map for good.
        Object reservedLockObj = addLock(critSectionHashMapKey);

        synchronized ( reservedLockObj )  // if acquires lock
        {
            McEnumResourcesRsp[] enumResponses;
            try{
                logger.debug_general(getPrologue()+"Calling McApi.enumResources_BP("+sessionHandle+", "+resourceClass+", "+
                        resourceSelectString+")");
                enumResponses = com.ibm.rsct.rmcjni.McApi.enumResources_BP(sessionHandle, resourceClass, resourceSelectString);
                logger.debug_general(getPrologue()+"Returned from McApi.enumResources_BP("+sessionHandle+", "+resourceClass+", "+
                        resourceSelectString+")");
            }
            catch(CuException cue){
                // Each early exit releases the lock entry before reporting, because the method
                // returns from inside the synchronized block.
                removeLock(critSectionHashMapKey);
                processCuException(cue, xid, resourceClass);
                niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
                return transactionID;
            }

            if (enumResponses == null)  {
                removeLock(critSectionHashMapKey);
                logger.error(getPrologue()+"Read no data from RMC when trying to enumerate resources for delete "+resourceClass);
                niResultReceiver.releaseHandle(transactionID);
                NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying to enumerate resources for delete "
                        + resourceClass);
                throw serverException;
            }

            if (nullElementInResponse(enumResponses))  {
                removeLock(critSectionHashMapKey);
                niResultReceiver.releaseHandle(transactionID);
                logger.error(getPrologue()+"Null element(s) in response from RMC when trying to enumerate resources for delete "+resourceClass);
                NIServerException serverException = new NIServerException(0, "Null element(s) in response from RMC when trying to enumerate resources for delete "
                        + resourceClass );
                throw serverException;
            }

            //Execute the undefine resource for all the elements of the enumResources
            McUndefRsrcRsp undefRsrcResponse;
            Vector rsps = new Vector();
            for(int i=0 ; i<enumResponses.length; i++)
            {
                //If resource handles were returned, undefine each of them.
                if (enumResponses[i].getResourceHandles() != null){
                    for(int j=0; j<enumResponses[i].getResourceHandles().length; j++){
                        try{
                            logger.debug_general(getPrologue()+"Calling McApi.undefineResource_BP("+sessionHandle+", "+toCtDataTypeString(enumResponses[i].getResourceHandles()[j])+", "+
                                    payload+")");
                            // Resources are undefined one by one. A failure stops the loop, and
                            // handles already undefined stay deleted.
                            undefRsrcResponse = com.ibm.rsct.rmcjni.McApi.undefineResource_BP(sessionHandle, enumResponses[i].getResourceHandles()[j], payload);
                            logger.debug_general(getPrologue()+"Returned from McApi.undefineResource_BP("+sessionHandle+", "+toCtDataTypeString(enumResponses[i].getResourceHandles()[j])+", "+
                                    payload+")");
                        }
                        catch(CuException cue){
                            removeLock(critSectionHashMapKey);
                            processCuException(cue, xid, resourceClass);
                            niResultReceiver.setError(transactionID, convertRasError(cue.getErrorId()));
                            return transactionID;
                        }

                        //Process reponse error code

                        if (undefRsrcResponse == null)  {
                            removeLock(critSectionHashMapKey);
                            logger.error(getPrologue()+"Read no data from RMC when trying to remove "+resourceClass);
                            niResultReceiver.releaseHandle(transactionID);
                            NIServerException serverException = new NIServerException(0, "Read no data from RMC when trying to get " + resourceClass);
                            throw serverException;
                        }

                        if (undefRsrcResponse.hasError())  {
                            removeLock(critSectionHashMapKey);
                            logger.error(getPrologue()+"RMC error when trying to delete resource "+resourceClass+".  RMC Error: "+undefRsrcResponse.getErrorMessage());
                            niResultReceiver.setError(transactionID, convertRasError(undefRsrcResponse));
                            return transactionID;
                        }

                        rsps.add(undefRsrcResponse);
                    }
                }
                // no handles were found: add a response without error
                else{
                    // An enumeration with no handles adds a placeholder without an error, so
                    // callers still get one entry for that response.
                    rsps.add(new McUndefRsrcRsp(){
                        public boolean hasError() { return false;  }
                    });
                }
            }

            McUndefRsrcRsp[] undefineResponses = new McUndefRsrcRsp[rsps.size()];
            rsps.toArray(undefineResponses);
            niResultReceiver.setResult(transactionID, undefineResponses);
            // The lock entry is removed before the monitor is released. A waiting thread that
            // already holds the same object still enters it, while new callers may get a fresh
            // object.
            removeLock(critSectionHashMapKey);
        }
        return transactionID;
    }

    /**
     * Maps the error of an RMC response to a RAS reason code.
     */
    private static long convertRasError(McResponse rsp){
        // Callers must only pass responses whose error is present; there is no null check here.
        return convertRasError(rsp.getError().getErrorId());
    }

    /**
     * This takes a rmc error code and checks whether it lies in the
     * 0xBE000000 - 0xBEFFFFFF range of known reason codes.  If it is not,
     * the error code is set to 0xBE740006 (INTERNAL_ERROR_RMC).
     * This way all rmc responses are sent up with known reason codes.
     *
     * @return if the error code is valid, the value passed in is returned, else 0xBE740006
     */
    private static long convertRasError(int error){
        //An unknown rmc rmcErrorID needs to be mapped to an internal error.
        if (error <= -1107296256 || error >= -1090519041){
            logger.error(getPrologue()+"RMC rmcErrorID change from "+Integer.toHexString(error)+" to "+Integer.toHexString(-1099694074)+"(NIResult.REASON_INTERNAL_ERROR_RMC)");
            error = -1099694074;
        }

        return error;
    }

    /**
     * A utility to print an McAttributes array
     *
     * @param attrs to use for data
     *
     * @return string display of McAttributes
     */
    private static String toMcAttributesString(McAttribute[] attrs){
        // Null input gives null, and an empty array gives "McAttribute[]". Null elements print as
        // "null" so the log shows their position.
        String result = null;
        if (attrs != null){
            result = "McAttribute[";
            if (attrs.length > 0){
                if (attrs[0] == null){
                    result += null;
                }
                else{
                    result += attrs[0].getName()+" : "+toCtDataTypeString(attrs[0].getValue());
                }
                for (int i=1; i<attrs.length; i++){
                    result += ", ";
                    if (attrs[i] == null){
                        result += null;
                    }
                    else{
                        result += attrs[i].getName()+" : "+toCtDataTypeString(attrs[i].getValue());
                    }
                }
            }
            result += "]";
        }
        return result;
    }

    /**
     * Logs the exception and closes the session for ids 3 and 5. It never sets an error itself, so
     * callers must still set one under their handle.
     */
    private static void processCuException(CuException cue, long xid, String resourceClass) throws NIServerException{
        logger.error(getPrologue()+"RMC exception when trying to define resource "+resourceClass+".  RMC Error: "+cue.getErrorData().getErrorMessage());
        logger.throwable(cue);
        Long cueErrorId = new Long(cue.getErrorId());

        // error ids 3 and 5 mark the session as closed
        if (cueErrorId.longValue() == 3 || cueErrorId.longValue() == 5){
           NIMcSessionManager.getSession(xid).setOpen(false);
        }
    }
    /**
     * This method returns a sessionHandle, or NIMcSessionManager.sessionClosed when the session cannot be re-established.
     *
     * @param xid is the id of this unit of work
     * @param transactionID the result handle an error is set under
     *
     * @return the session handle or NIMcSessionManager.sessionClosed if this session is not longer valid.
     * @throws NIServerException
     *
     */
    private static long getSessionHandle(long xid, long transactionID) throws NIServerException{
        long sessionHandle;
        // A session that throws when asked for its handle is treated the same as a closed one and
        // is re-established once.
        NIMcSession niMcSession = NIMcSessionManager.getSession(xid);
        if (niMcSession.isOpen()){
            try{
                sessionHandle = niMcSession.getSessionHandle();
            }
            catch(CuException cue){
                logger.throwable(cue);
                sessionHandle = reEstablishSession(xid, niMcSession, transactionID);
            }
        }
        else{
            sessionHandle = reEstablishSession(xid, niMcSession, transactionID);
        }
        return sessionHandle;
    }

    /**
     * On failure this stores error 2 under transactionID and returns sessionClosed. Callers return
     * at once and must not set a second error.
     */
    private static long reEstablishSession(long xid, NIMcSession niMcSession, long transactionID) throws NIServerException{
        NIResultReceiver niResultReceiver = NIResultReceiver.getResultReceiver();
        long sessionHandle;
        if (NIMcSessionManager.reEstablishSession(xid, niMcSession)){
            // The handle is read from the session the manager now holds for xid, not from the
            // niMcSession argument.
            sessionHandle = NIMcSessionManager.getSession(xid).getSavedSessionHandle();
        }
        else{
            sessionHandle = NIMcSessionManager.sessionClosed;
            niResultReceiver.setError(transactionID, 2L);
        }

        return sessionHandle;
    }

    /**
     * This method checks the response array for null values.
     *
     * @param responseArray this can be the response attribue array of class of
     *        RmcResponse objects. There should be at least one value in it.
     *        It should not be null either.
     *
     * @return true   if responseArray is null or there is a
     *        null element in the array.  Otherwise, it returns false.
     */
    private static boolean nullElementInResponse(Object[] responseArray)
    {
        boolean result = false;

        if (responseArray == null) {
            logger.error(getPrologue()+"The responseArray is null.");

            result = true;
        }
        else{
            for (int i = 0; i < responseArray.length; i++) {
                if (responseArray[i] == null) {
                    StringBuffer nullTestLog = new StringBuffer();
                    nullTestLog.append("null element found, logging the complete array: "
                                       + "responseArray.length = "
                                       + responseArray.length);

                    for (int j = 0; j < responseArray.length; j++) {
                        nullTestLog.append(", responseArray[" + j + "] = "
                                           + responseArray[j]);
                    }
                    logger.error(getPrologue()+nullTestLog.toString());
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * This method synchronizes on the locks- hashmap. If the input string exists in this hashmap its lock is returned
     * and its count incremented, else a new lock is added for this string and returned.
     *
     * @param key the resource class and selection string combination
     *
     */
    private static synchronized Object addLock(String key){
        Object reservedLockObj = null;
        if (!locks.containsKey(key)){
            reservedLockObj = new Object();
            locks.put(key, new Object[]{reservedLockObj, new Integer(1)});
        }else{
            Object[] objArr = (Object[])locks.get(key);
            reservedLockObj = objArr[0];
            int lockCount = ((Integer)objArr[1]).intValue();
            lockCount++;
            locks.put(key, new Object []{reservedLockObj, new Integer(lockCount)});
        }
        return reservedLockObj;
    }

    /**
     * This method synchronizes on the locks- hashmap. Decrements the lock count for this key. If the lock count is then   0
     * removes the key from the hashmap. This makes it evident for other threads that they have to get a new lock instead of acquiring it w/o knowing that this
     * lock might not be valid after the current lock (holding lock) gets released by the last lock holder
     *
     * @param key the resource class and selection string combination
     **/
    private static synchronized void removeLock(String key){

        if (locks.containsKey(key)){
            Object[] objArr = (Object[])locks.get(key);
            int lockCount =  ((Integer)objArr[1]).intValue();
            lockCount--;
            if (lockCount == 0){
                locks.remove(key);
            }else{
                locks.put(key, new Object []{objArr[0], new Integer (lockCount)});
            }
        }

    }
    /**
     * This RMC command will copy given file to LPAR.
     *
     * @param lparName String, name of LPAR where file is going to be copied
     * @param fileToCopy String, name of file to copy
     * @param targetDir String, name of directory where file is going to be on LPAR
     * @throws Exception
     */
    public static void getFileFromLPAR(String lparName, String fileToCopy,
                                       String targetDir) throws Exception {

        RMCClassServiceImpl rmcService = null;
        try {
            // General steps here are
            // 1) Initial the CT stuff
            // 2) Init the actions arguments
            // 2a) set sessionScope,systemid,LPAR etc.
            // 3) Invoke the action
            // 4) Interrogate the results for success/error

            // get the systemId and LPAR from the lparName
            int offset = lparName.indexOf("-");
            int endIndex = lparName.lastIndexOf("*");
            int numberOffset = lparName.lastIndexOf("-");
            String systemID = lparName.substring(offset-4, offset);
            systemID = systemID + "-" + lparName.substring(offset+1, endIndex);
            String lparID = lparName.substring(endIndex+1, numberOffset);
            String lparNum = lparName.substring(numberOffset+2);
            lparNum = "00" + lparNum;


            final String sysid = systemID;
            final String lpar = lparID;
            // do RMC stuff
            // first create the rmc service we will talk to.
            rmcService = new RMCClassServiceImpl();
            HashMap env = new HashMap();
            // "LC" is passed as the RMC session scope for this action call.
            env.put( "sessionScope", "LC");
            rmcService.setEnvironment(env);
            final CtString partitionName = new CtString( lparNum);
            // arguments to be set up
            final CtString targetPartitionName = partitionName;
            final CtInt32 attempts = new CtInt32(1);
            // The seven parameters are positional for getFileFromPartition, so order matters.
            CtDataType[] params = new CtDataType[7];

            params[0] = attempts;
            params[1] = new CtString(sysid);
            params[2] = new CtString(lpar);
            params[3] = targetPartitionName;
            // the target directory and the file to copy
            params[4] = new CtString(targetDir);
            params[5] = new CtString(fileToCopy);
            params[6] = new CtString("FILE_PERM=664;FILE_OWNER=ccfw;FILE_GROUP=ccfw");
            // invoke the call to RSCT
            Map[]  response= rmcService.invokeAction("getFileFromPartition", "IBM.ServiceEvent", null, 0 ,new CtStructuredData( params));
            // Only the first response is examined. A missing "Rc" entry would throw
            // NullPointerException, which is logged and rethrown like any other failure.
            String responseString = (String)response[0].get("ResponseError");
            // did RMC report an error
            if(responseString != null) {
                throw new Exception("Received the following error while invoking getFileFromPartition: " + responseString);
            }
            CtInt32 rc = (CtInt32)response[0].get("Rc");
            // did the action make it
            if(rc.getData() != 0){
                throw new Exception("getFileFromPartition class action failed with returnCode " + rc.getData());
            }
        } catch (Exception ex) {
            logger.throwable(ex);
            // Exceptions are logged and rethrown unchanged. The finally block still cleans up the
            // service.
            throw ex;
        } finally {
            // clean up the RMC service and Library
            if(rmcService != null) {
                rmcService.cleanupRMCClassServiceImpl();
            }
        }
    }
    /**
     * This RMC command will run specified command on LPAR.
     *
     * @param lparName String, name of LPAR where command is going to run
     * @param commandToRun String, command to run
     * @param commandArgs String, arguments of the command
     * @return int, return code from the command process
     * @throws Exception
     */
    public static int runCommandOnLpar(String lparName, String commandToRun, String commandArgs)
                                       throws Exception {

        RMCClassServiceImpl rmcService = null;
        try {
            // General steps here are
            // 1) Initial the CT stuff
            // 2) Init the actions arguments
            // 2a) set sessionScope,systemid,LPAR etc.
            // 3) Invoke the action
            // 4) Interrogate the results for success/error

            Map[] response = null;
            // get the systemId and LPAR from the lparName
            int offset = lparName.indexOf("-");
            int endIndex = lparName.lastIndexOf("*");
            int numberOffset = lparName.lastIndexOf("-");
            String systemID = lparName.substring(offset-4, offset);
            systemID = systemID + "-" + lparName.substring(offset+1, endIndex);
            String lparID = lparName.substring(endIndex+1, numberOffset);
            String lparNum = lparName.substring(numberOffset+2);
            lparNum = "00" + lparNum;


            final String sysid = systemID;
            final String lpar = lparID;
            // do RMC stuff
            // first create the rmc service we will talk to.
            rmcService = new RMCClassServiceImpl();
            HashMap env = new HashMap();
            env.put( "sessionScope", "LC");
            rmcService.setEnvironment(env);
            final CtString partitionName = new CtString( lparNum);
            // arguments to be set up
            final CtString targetPartitionName = partitionName;
            CtInt32 attempts = new CtInt32(1);
            final CtInt32 commandTimes = new CtInt32(0);
            // Eight positional parameters for runCmdOnPartition. Compared with
            // getFileFromPartition they add a 0 at index 4 and use the command and its arguments
            // in place of the directory and file.
            CtDataType[] params = new CtDataType[8];

            // Retry while runCmdOnPartition does not deliver a result or the
            // command returns 204 or 205, up to LPAR_MAX_RETRIES attempts
            // within LPAR_MAX_TIMEOUT.

            long currentTime = System.currentTimeMillis();
            // The budget is 5*60*1000 + 30000 = 330000 ms (5.5 minutes). It is checked only before
            // each attempt, so a slow final call can run past it.
            long stopTime = currentTime + LPAR_MAX_TIMEOUT;

            boolean doRetry = true;
            int cmdRetryCnt = 0;

            // At most 5 attempts. Missing responses, RMC errors, non-zero action codes and command
            // return codes 204 or 205 all lead to another attempt.
            while (cmdRetryCnt < LPAR_MAX_RETRIES && doRetry == true &&
                   stopTime > System.currentTimeMillis()) {

                cmdRetryCnt++;
                // Parameters are refilled on each pass. Their values are the same every time.
                params[0] = attempts;
                params[1] = new CtString(sysid);
                params[2] = new CtString(lpar);
                params[3] = targetPartitionName;
                params[4] = commandTimes;
                params[5] = new CtString(commandToRun);
                params[6] = new CtString(commandArgs);
                params[7] = new CtString("FILE_PERM=666;FILE_OWNER=root;FILE_GROUP=system");

                // invoke the call to RSCT
                response = rmcService.invokeAction("runCmdOnPartition", "IBM.ServiceEvent", null, 0,
                                                   new CtStructuredData(params));

                if (response == null || response.length == 0) {
                    logger.warning("No results returned from runCmdOnPartition class action");
                }
                else {
                    // did RMC report an error
                    String responseString = (String) response[0].get("ResponseError");
                    if (responseString != null) {
                        responseString =
                            "Received an error message when attempting to run " +
                            commandToRun + " on LPAR: " + responseString;
                        logger.warning(responseString);
                    }
                    else {
                        CtInt32 actionRc = (CtInt32) response[0].get("Rc");
                        int actionReturnCode = actionRc.getData();
                        if (actionReturnCode != 0) {
                            logger.warning(commandToRun + " could not be executed; runCmdOnPartition failed with return code " +
                                           actionReturnCode);
                        }
                        else {
                            CtInt32 rc = (CtInt32) response[0].get("RcCmd");
                            // did the input command make it
                            logger.error(NIMcApiAdapter.getPrologue() + commandToRun +
                                         " command executed on LPAR " + lparName + " with rc = " +
                                         rc.getData());
                            // Only 204 and 205 are retried. Any other command code, including
                            // failures, ends the loop and is returned to the caller.
                            if (rc.getData() != 204 && rc.getData() != 205) {
                                doRetry = false;
                            }
                        }
                    }
                }

                if (doRetry == true) {
                    // The 5000 ms sleep also runs after the last allowed attempt, before the loop
                    // condition stops the retries.
                    Thread.sleep(LPAR_COMMAND_SLEEP_TIME);
                }
            }
            // After the loop only the last response decides the outcome. Earlier attempts matter
            // only for the logging above.
            String responseString = null;
            if (response != null && response.length != 0) {
                responseString = (String) response[0].get("ResponseError");
            }

            // did RMC report an error
            if (responseString != null) {
                responseString =
                        "Received an error message when attempting to run " +
                                    commandToRun + " on LPAR: " + responseString;
                throw new Exception(responseString);
            }

            if (response == null || response.length == 0) {
                throw new Exception("No results returned from runCmdOnPartition class action");
            }

            // If the last attempt still returned 204 or 205, that code is returned, not thrown.
            CtInt32 actionRc = (CtInt32) response[0].get("Rc");
            int actionReturnCode = actionRc.getData();

            // did the action make it
            if (actionReturnCode != 0) {
                logger.error(NIMcApiAdapter.getPrologue() +
                             "runCmdOnPartition class action failed with return code: " +
                             actionReturnCode);

                throw new Exception("runCmdOnPartition class action failed with return code: " +
                                    actionReturnCode);
            }

            CtInt32 rc = (CtInt32) response[0].get("RcCmd");

            if (rc.getData() != 0) {
                logger.error(NIMcApiAdapter.getPrologue() + commandToRun + " command executed on LPAR " + lparName + " with rc = " + rc.getData());
            }

            // The command's own return code is the result. 0 is success, and non-zero values were
            // already logged as errors above.
            return rc.getData();
        } finally {
            // clean up the RMC service and Library
            if(rmcService != null) {
                rmcService.cleanupRMCClassServiceImpl();
            }
        }
    }
}
