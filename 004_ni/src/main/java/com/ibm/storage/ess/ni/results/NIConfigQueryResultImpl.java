/*
 * Holds the resource list returned by a configuration query, together with the success flag and
 * return code kept by NIResultImpl. The constructor walks the list and calls clearSetMethods on
 * each resource from the first NIResourceImpl onward. Results built by combine pass through that
 * same constructor, so their resources are reset too. combine merges several such results into
 * one, dropping duplicates and the lists of failed results, while getSize and toString read the
 * same list.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NIConfigQueryResultImpl extends NIResultImpl implements NIConfigQueryResult, Serializable {
    private static final Logger logger = NILoggerFactory.getLogger(NIConfigQueryResultImpl.class);
    private static final long serialVersionUID = 1L;

    /**
     * Caller's list, stored by reference rather than copied; it may be null, which getSize reports
     * as 0 and toString prints as null.
     */
    private List resource = null;

    public NIConfigQueryResultImpl(List list, boolean success, long returnCode) {
        super(success, returnCode);
        resource = list;

        // Clear the set methods of the resources, starting at the first NIResourceImpl
        try {
            
            if(resource != null) {
                Iterator iter = resource.iterator();
                // Becomes true at the first NIResourceImpl, and from then on every element is
                // cast. If a later element is not an NIResourceImpl, the cast exception is logged
                // by the catch below and the remaining elements are left untouched.
                boolean flag = false;
                while (iter.hasNext()) {
                    Object object = iter.next();
                    
                    if(flag || object instanceof NIResourceImpl) {
                        flag = true;
                        NIResourceImpl niResource = (NIResourceImpl)object;
                        niResource.clearSetMethods();
                    }
                }
            }
        } catch(Exception e) {
            logger.throwable(e);
        }
    }

    public List getResourceList() {
        return resource;
    }

    public String toString() {
        // Lists above 16 entries are summarized by the class of the first element. For example, 20
        // entries give "Resource: 20 instances of" followed by that class name, while 16 or fewer
        // are printed in full.
        if((resource != null) && (resource.size() > 16)) {
            Class resourceClass = resource.get(0).getClass();
            return super.toString() + "; Resource: " + resource.size() + " instances of " + resourceClass.getName();
        } else {
            return super.toString() + "; Resource: " + resource;
        }
    }
    
    public int getSize() {
        return ((resource == null) ? 0 : resource.size());
    }
    
    /**
     * Each non-null entry must be an NIConfigQueryResultImpl. A failed entry clears success and
     * puts its code into the return code, so the last failure's code wins. Entries from successful
     * results are added once each, using equals to spot duplicates. An empty array yields an
     * empty, successful list with code 0.
     */
    public Object combine(Object[] results) {
        List newList = new ArrayList(0);
        boolean newSuccess = true;
        int newReturnCode = 0;
        
        for (int c = 0; c < results.length; c++) {
            if(results[c] != null) {
                NIConfigQueryResultImpl result = (NIConfigQueryResultImpl)results[c];
                
                if(result.isSuccessful() == false) {
                    newSuccess = false;
                    newReturnCode = result.getCode();
                } else if (result.getResourceList() != null) {
                    Iterator iter = result.getResourceList().iterator();
                    while (iter.hasNext()) {
                        Object object = iter.next();
                        if(newList.contains(object) == false) {
                            newList.add(object);
                        }
                    }
                }
            }
        }
        return new NIConfigQueryResultImpl(newList, newSuccess, newReturnCode);
    }
}
