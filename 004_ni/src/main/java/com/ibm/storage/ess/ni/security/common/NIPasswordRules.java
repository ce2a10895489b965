package com.ibm.storage.ess.ni.security.common;

/**
 * The format rules for passwords of the local security repository. A password is valid when it
 * <ul>
 * <li>is MINIMUM_PASSWORD_LENGTH to MAXIMUM_PASSWORD_LENGTH characters long,</li>
 * <li>consists only of the characters of getAllowableAlphaNumerics() (letters and digits),</li>
 * <li>begins and ends with a letter,</li>
 * <li>contains at least one digit,</li>
 * <li>does not contain the user name, in any case.</li>
 * </ul>
 * Whether a password was used before is checked by the account itself
 * (NIUserAccountImpl.isPasswordNew).
 */
public class NIPasswordRules
{
    public static final int MINIMUM_PASSWORD_LENGTH = 6;
    public static final int MAXIMUM_PASSWORD_LENGTH = 16;

    private static final String ALLOWABLE_ALPHA_NUMERICS =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Returns the characters a password may consist of.
     */
    public static String getAllowableAlphaNumerics()
    {
        return ALLOWABLE_ALPHA_NUMERICS;
    }

    /**
     * Checks a password against the format rules.
     *
     * @param password the password to check
     * @param userName the name of the account the password is for
     * @return true if the password follows the rules
     */
    public static boolean isPasswordFormatValid(String password, String userName)
    {
        // Null is reported as invalid rather than throwing.
        if (password == null)
            return false;
        int length = password.length();
        if (length < MINIMUM_PASSWORD_LENGTH || length > MAXIMUM_PASSWORD_LENGTH)
            return false;

        boolean digitFound = false;
        for (int i = 0; i < length; i++)
        {
            char c = password.charAt(i);
            // Tested before isDigit, so only the ASCII digits of this set reach it. Other Unicode
            // digits are rejected here.
            if (ALLOWABLE_ALPHA_NUMERICS.indexOf(c) < 0)
                return false;
            if (Character.isDigit(c))
                digitFound = true;
        }
        if (!digitFound)
            return false;
        // The length check above guarantees both indexes exist. Since every character is a letter
        // or a digit, not a digit means a letter.
        if (Character.isDigit(password.charAt(0)) || Character.isDigit(password.charAt(length - 1)))
            return false;

        // Example: user "Bob" with password "aBob12z" is rejected, because "abob12z" contains
        // "bob". A null or empty user name skips this check.
        if (userName != null && userName.length() > 0
            && password.toLowerCase().indexOf(userName.toLowerCase()) >= 0)
            return false;

        return true;
    }
}
