package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * Result of a configuration query, holding the list of resources found.
 */
public interface NIConfigQueryResult extends NIResult {

    /**
     * Retrieves the resources returned by the query.
     * 
     * @return The list of resources; may be null for a failed query.
     */
    List getResourceList();
}
