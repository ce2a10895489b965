/*
 * Carries a DRK string alongside the success flag and return code held by NIResultImpl; toString
 * prints only the inherited part and leaves the DRK out.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIDRKResult;

public class NIDRKResultImpl extends NIResultImpl implements NIDRKResult {

    private static final long serialVersionUID = 1L;

    protected String drk;

    public NIDRKResultImpl(String drk, boolean successful, long code) {
        super(successful, code);
        this.drk = drk;
    }

    public String getDRK() {
        return this.drk;
    }

    public String toString(){
        return super.toString();
    }
}
