package com.ibm.storage.ess.ni.agent.common;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt32Array;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtInt64Array;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CtUint32;
import com.ibm.rsct.util.CtUint32Array;
import com.ibm.rsct.util.CtUint64;
import com.ibm.rsct.util.CtUint64Array;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcApiAdapter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIResultReceiver;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base of the agents whose resources are RMC resources: queries, modifies and runs actions on the
 * resources of a class through NIMcApiAdapter, and turns the outcome into NI results with the
 * resource converters. An RMC error becomes an unsuccessful result with the RAS reason code as its
 * code; the local session is used unless one is given.
 */
public abstract class NIConfigServiceAgent {

    private static final Logger logger = NILoggerFactory.getLogger(NIConfigServiceAgent.class);

    /**
     * Reason code when an operation left neither a result nor an error (INTERNAL_ERROR_RMC).
     */
    private static final long INTERNAL_ERROR_RMC = -1099694074L;

    /**
     * Queries the persistent, dynamic and class attributes of the selected resources.
     *
     * @param resourceClass the RMC resource class
     * @param selectString the selection string, null for all resources of the class
     * @param converter turns the attributes of each resource into a resource
     */
    protected NIConfigQueryResult executeQuery(String resourceClass, String selectString,
        NIResourceConverter converter) throws NIServerException {
        return executeQuery(resourceClass, selectString, converter, true, true);
    }

    /**
     * Queries the persistent attributes of the selected resources and, as asked, their dynamic
     * attributes and the class attributes.
     */
    protected NIConfigQueryResult executeQuery(String resourceClass, String selectString,
        NIResourceConverter converter, boolean queryDynamic, boolean queryClass) throws NIServerException {
        return executeQuery(resourceClass, selectString, null, null, null, converter,
            NIMcSessionManager.localSession, queryDynamic, queryClass);
    }

    /**
     * Queries the persistent, dynamic and class attributes of the selected resources on the given
     * session (NIMcSessionManager.localSession or remoteSession).
     */
    protected NIConfigQueryResult executeQuery(String resourceClass, String selectString,
        NIResourceConverter converter, long session) throws NIServerException {
        return executeQuery(resourceClass, selectString, null, null, null, converter, session, true, true);
    }

    /**
     * Queries the named attributes of the selected resources; a null name list stands for all
     * attributes of its kind.
     *
     * @return the resources, one per selected RMC resource, or an unsuccessful result with the
     *         reason code of the RMC error
     */
    protected NIConfigQueryResult executeQuery(String resourceClass, String selectString,
        String[] attributeNames, String[] dynamicAttributeNames, String[] classAttributeNames,
        NIResourceConverter converter, long session, boolean queryDynamic, boolean queryClass)
        throws NIServerException {
        long handle = NIMcApiAdapter.getResource(session, resourceClass, selectString, attributeNames,
            dynamicAttributeNames, classAttributeNames, queryDynamic, queryClass);
        NIResultReceiver receiver = NIResultReceiver.getResultReceiver();
        // The try starts right after getResource, so the handle is released on every path: error
        // returns, converter exceptions and success.
        try {
            // The error is checked first. error() treats a null result as an error, so rows is
            // never null below.
            long error = error(handle);
            if (error != 0) {
                // An unsuccessful result always carries an empty list, never null.
                return new NIConfigQueryResultImpl(new ArrayList(), false, error);
            }
            McAttribute[][] rows = (McAttribute[][]) receiver.getResult(handle);
            List resources = new ArrayList(rows.length);
            for (int i = 0; i < rows.length; i++) {
                // An exception from the converter leaves this method after the handle is released,
                // and no partial result is returned.
                resources.add(converter.toResource(rows[i]));
            }
            return new NIConfigQueryResultImpl(resources, true, 0);
        } finally {
            receiver.releaseHandle(handle);
        }
    }

    /**
     * Queries the named key-server attributes of the selected resources. Each attribute is an array
     * with one element per key-server slot; every slot becomes one resource, built by the converter
     * from the elements of that slot (named as the arrays).
     */
    protected NIConfigQueryResult executeEkmQuery(String resourceClass, String selectString,
        String[] attributeNames, NIResourceConverter converter, long session) throws NIServerException {
        // Only the named persistent attributes are asked for, with no dynamic or class attributes.
        long handle = NIMcApiAdapter.getResource(session, resourceClass, selectString, attributeNames,
            null, null, false, false);
        NIResultReceiver receiver = NIResultReceiver.getResultReceiver();
        try {
            long error = error(handle);
            if (error != 0) {
                return new NIConfigQueryResultImpl(new ArrayList(), false, error);
            }
            McAttribute[][] rows = (McAttribute[][]) receiver.getResult(handle);
            List resources = new ArrayList();
            for (int i = 0; i < rows.length; i++) {
                // Hashtable takes no null key or value, so every returned attribute needs a name
                // and a value.
                Hashtable arrays = new Hashtable();
                int slots = 0;
                for (int j = 0; j < rows[i].length; j++) {
                    arrays.put(rows[i][j].getName(), rows[i][j].getValue());
                    // slots is the length of the longest array in the row, and non-array values
                    // count 0. Arrays of length 3 and 2 give three resources; the third lacks the
                    // shorter attribute.
                    slots = Math.max(slots, length(rows[i][j].getValue()));
                }
                for (int slot = 0; slot < slots; slot++) {
                    List attrs = new ArrayList();
                    // Attributes are taken in the order of attributeNames, and any returned
                    // attribute not named there is dropped. attributeNames must not be null here,
                    // unlike in executeQuery.
                    for (int j = 0; j < attributeNames.length; j++) {
                        CtDataType element = element((CtDataType) arrays.get(attributeNames[j]), slot);
                        // An attribute that is missing, or whose array is too short for this slot,
                        // is left out of that slot's resource.
                        if (element != null) {
                            attrs.add(new McAttribute(attributeNames[j], 0, element));
                        }
                    }
                    resources.add(converter.toResource((McAttribute[]) attrs.toArray(new McAttribute[attrs.size()])));
                }
            }
            return new NIConfigQueryResultImpl(resources, true, 0);
        } finally {
            receiver.releaseHandle(handle);
        }
    }

    /**
     * Sets the attributes the converter gives for the resource on the RMC resource selected by the
     * resource's identifier (the converter is also the NIResourceConverter of the class).
     */
    protected NIConfigResult executeModify(String resourceClass, NIResource resource,
        NIResourceModificationConverter converter) throws NIServerException {
        return executeModify(resourceClass, resource, converter, NIMcSessionManager.localSession);
    }

    protected NIConfigResult executeModify(String resourceClass, NIResource resource,
        NIResourceModificationConverter converter, long session) throws NIServerException {
        // The modification converter must also implement NIResourceConverter, or this cast throws
        // ClassCastException.
        String select = ((NIResourceConverter) converter).toSelectString(resource.getID());
        long handle = NIMcApiAdapter.modifyResource(session, resourceClass, select,
            converter.toMcAttributes_forModify(resource));
        return configResult(resource.getID(), handle);
    }

    /**
     * Runs a resource action on the RMC resources selected by the identifier.
     */
    protected NIConfigResult executeAction(String resourceClass, NIResourceID id,
        NIResourceConverter converter, String action, CtStructuredData arguments) throws NIServerException {
        return executeAction(resourceClass, id, converter, action, arguments, NIMcSessionManager.localSession);
    }

    protected NIConfigResult executeAction(String resourceClass, NIResourceID id,
        NIResourceConverter converter, String action, CtStructuredData arguments, long session)
        throws NIServerException {
        long handle = NIMcApiAdapter.invokeResourceAction(session, resourceClass,
            converter.toSelectString(id), action, arguments);
        return configResult(id, handle);
    }

    /**
     * @return the selection string that selects the resources of all the identifiers
     */
    protected String createIdQueryString(NIResourceID[] ids, NIResourceConverter converter)
        throws NIServerException {
        StringBuffer select = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                // Each selection is put in parentheses and the selections are joined with " || ".
                // Two ids give "(a) || (b)"; no ids give an empty string.
                select.append(" || ");
            }
            select.append("(").append(converter.toSelectString(ids[i])).append(")");
        }
        return select.toString();
    }

    private NIConfigResult configResult(NIResourceID id, long handle) {
        try {
            long error = error(handle);
            return new NIConfigResultImpl(id, error == 0, error);
        } finally {
            // Released here for both success and error, after the result has been built.
            NIResultReceiver.getResultReceiver().releaseHandle(handle);
        }
    }

    /**
     * @return the error stored under the handle, INTERNAL_ERROR_RMC when it holds neither a result
     *         nor an error, 0 when it holds a result
     */
    private static long error(long handle) {
        NIResultReceiver receiver = NIResultReceiver.getResultReceiver();
        // The error is checked before the result, so a handle that holds both reports its error.
        if (receiver.hasError(handle)) {
            return receiver.getError(handle);
        }
        if (receiver.getResult(handle) == null) {
            logger.error("RMC operation " + handle + " gave neither a result nor an error");
            return INTERNAL_ERROR_RMC;
        }
        return 0;
    }

    private static int length(CtDataType value) {
        if (value instanceof CtInt32Array) {
            return ((CtInt32Array) value).getData().length;
        } else if (value instanceof CtUint32Array) {
            return ((CtUint32Array) value).getData().length;
        } else if (value instanceof CtInt64Array) {
            return ((CtInt64Array) value).getData().length;
        } else if (value instanceof CtUint64Array) {
            return ((CtUint64Array) value).getData().length;
        } else if (value instanceof CtArray && ((CtArray) value).getData() instanceof CtDataType[]) {
            return ((CtDataType[]) ((CtArray) value).getData()).length;
        }
        return 0;
    }

    /**
     * @return the element of an array value, null when the array has no such element
     */
    private static CtDataType element(CtDataType value, int index) {
        // Checked first, so null, scalars and short arrays give null. Past this point the final
        // cast is reached only for a CtArray holding CtDataType[] data.
        if (index >= length(value)) {
            return null;
        }
        if (value instanceof CtInt32Array) {
            return new CtInt32(((CtInt32Array) value).getData()[index]);
        } else if (value instanceof CtUint32Array) {
            return new CtUint32(((CtUint32Array) value).getData()[index]);
        } else if (value instanceof CtInt64Array) {
            return new CtInt64(((CtInt64Array) value).getData()[index]);
        } else if (value instanceof CtUint64Array) {
            return new CtUint64(((CtUint64Array) value).getData()[index]);
        }
        return ((CtDataType[]) ((CtArray) value).getData())[index];
    }
}
