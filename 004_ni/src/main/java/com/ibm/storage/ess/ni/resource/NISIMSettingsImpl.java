/*
 * Carries three SIM level and count pairs, stored exactly as given. Their only behaviour is
 * toString, which lists them in pair order for logs.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISIMSettings;
import com.ibm.storage.ess.ni.option.NISIMLevel;

import java.io.Serializable;

/**
 * Service information message (SIM) settings: three levels, each with its count.
 */
public class NISIMSettingsImpl implements NISIMSettings, Serializable {

    private static final long serialVersionUID = 1L;

    protected NISIMLevel level1;
    protected int count1;
    protected NISIMLevel level2;
    protected int count2;
    protected NISIMLevel level3;
    protected int count3;

    /**
     * Arguments come in level and count pairs, in order. No check is made for null levels or
     * negative counts.
     */
    public NISIMSettingsImpl(NISIMLevel level1, int count1,
                             NISIMLevel level2, int count2,
                             NISIMLevel level3, int count3) {
        this.level1 = level1;
        this.count1 = count1;
        this.level2 = level2;
        this.count2 = count2;
        this.level3 = level3;
        this.count3 = count3;
    }

    public String toString() {
        // String concatenation prints a null level as null and each count in decimal.
        return "NISIMSettings: [level1 = " + level1 + ", count1 = " + count1
            + ", level2 = " + level2 + ", count2 = " + count2
            + ", level3 = " + level3 + ", count3 = " + count3 + "]";
    }
}
