package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;

/**
 * Result of a security request. The codes are the 32-bit constants of NISecurityResult.
 */
public class NISecurityResultImpl extends NIResultImpl implements NISecurityResult {

    private static final long serialVersionUID = 1L;

    /**
     * The code family in which the _LOCAL and _ALTERNATE codes are paired.
     */
    private static final int PAIRED_CODE_FAMILY = 0xBE741100;

    /**
     * Masks out the low byte, so every code from 0xBE741100 to 0xBE7411FF belongs to the paired
     * family.
     */
    private static final int PAIRED_CODE_FAMILY_MASK = 0xFFFFFF00;

    /**
     * Value returned by convertErrorToAlternate when the code has no alternate form.
     */
    private static final int NOTHING_TO_CONVERT = 1;

    public NISecurityResultImpl(boolean success, int code) {
        super(success, code);
    }

    /**
     * Gives the code that a failure reported by the peer management console has on this side: a
     * _LOCAL code of the peer is an _ALTERNATE code here, which is the same code without
     * LOCAL_ERROR_BIT.
     * 
     * @return The _ALTERNATE code matching this result's _LOCAL code, or 1 when the code has no
     *         _LOCAL form (it is then to be kept as it is).
     */
    public int convertErrorToAlternate() {
        // Codes outside the family never change, even when LOCAL_ERROR_BIT is set in them.
        int code = getCode();
        if (((code & PAIRED_CODE_FAMILY_MASK) == PAIRED_CODE_FAMILY) && ((code & LOCAL_ERROR_BIT) != 0)) {
            // Only LOCAL_ERROR_BIT is cleared; every other bit of the code stays as it was.
            return code & ~LOCAL_ERROR_BIT;
        }
        // Callers compare with 1 to tell whether the code is kept as it is.
        return NOTHING_TO_CONVERT;
    }
}
