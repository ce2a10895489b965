package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A user account of the local security repository.
 * <p>
 * The password is kept in clear text until hashPassword() is called; from then on only a salted
 * hash ("salt:hash", both Base64) is kept and getPassword() returns null. The repository hashes
 * accounts when its settings say passwords are hashed. Setting a new password moves the old one,
 * always hashed, into a history of the last MAXIMUM_PREVIOUS_PASSWORDS passwords, which isPasswordNew
 * checks against.
 * <p>
 * A new account has an expired password and is flagged as new, so it must change the password at
 * its first login; setting a password clears both flags. Accounts are ordered, compared and equal
 * by name only, as the repository lists are sorted and searched by name.
 */
public class NIUserAccountImpl extends NIResourceImpl implements NIUserAccount, Comparable {

    private static final long serialVersionUID = 1L;

    /** Size of the password history; the same as NISecurityDefault.MAXIMUM_PREVIOUS_PASSWORDS. */
    private static final int MAXIMUM_PREVIOUS_PASSWORDS = 4;

    /**
     * Algorithm, iteration count and length are not stored in the "salt:hash" value, so changing
     * any of them makes every stored hash and history entry stop matching.
     */
    private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int HASH_ITERATIONS = 10000;
    /**
     * 256 bits give 32 bytes, 44 Base64 characters; the 16 salt bytes give 24, so a stored value
     * is 24 + 1 + 44 = 69 characters.
     */
    private static final int HASH_BITS = 256;
    private static final int SALT_BYTES = 16;

    private String name;

    /** Clear text password; null once the password is hashed. */
    private String password;

    /** "salt:hash" of the password; null while the password is in clear text. */
    private String hashedPassword;

    /** Hashed forms of the previous passwords, most recent first. */
    private Vector previousPasswords;

    private String[] userGroups;

    private boolean accountLocked;

    private int numFailedLogins;

    private Date lastAuthenticatedDate;

    private Date passwordChangedDate;

    private boolean passwordExpired;

    private boolean newAccount;

    /**
     * Creates an account that belongs to no user group.
     *
     * @param name the user name
     * @param password the clear text password
     */
    public NIUserAccountImpl(String name, String password) {
        // An empty array, not null, so the account starts in no group.
        this(name, password, new String[0]);
    }

    /**
     * Creates an account. Its password counts as changed now and is expired, so it must be
     * changed at the first login.
     *
     * @param name the user name
     * @param password the clear text password
     * @param userGroups the names of the groups the account belongs to
     */
    public NIUserAccountImpl(String name, String password, String[] userGroups) {
        this.name = name;
        this.password = password;
        this.hashedPassword = null;
        this.previousPasswords = new Vector();
        this.userGroups = userGroups;
        this.accountLocked = false;
        this.numFailedLogins = 0;
        this.lastAuthenticatedDate = null;
        // Dated now but expired, so the first login must still set a new password.
        this.passwordChangedDate = new Date();
        this.passwordExpired = true;
        this.newAccount = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The name drives ordering, equality and hash code; an account held in a sorted list or
        // hash set should be taken out before renaming and put back after.
        addChangedMethod("setName");
        this.name = name;
    }

    /**
     * Returns the clear text password, or null once the password is hashed.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets a new password. The current password goes into the password history, the change date
     * is set to now, and the password is no longer expired nor the account new.
     *
     * @param password the new clear text password
     */
    public void setPassword(String password) {
        addChangedMethod("setPassword");
        // The history only ever holds hashes: a password still in clear text is hashed here, with
        // a fresh salt, before it is stored.
        String current = hashedPassword;
        if (current == null && this.password != null)
            current = hash(this.password);
        if (current != null) {
            // Newest first; past four entries the oldest is dropped, so the fifth change pushes
            // out the password set before the first change.
            previousPasswords.add(0, current);
            while (previousPasswords.size() > MAXIMUM_PREVIOUS_PASSWORDS)
                previousPasswords.remove(previousPasswords.size() - 1);
        }
        this.password = password;
        // The new password starts in clear text even if the old one was hashed; hashPassword() has
        // to be called again.
        this.hashedPassword = null;
        this.passwordChangedDate = new Date();
        this.passwordExpired = false;
        this.newAccount = false;
    }

    /**
     * Returns the hashed password ("salt:hash"), or null while the password is in clear text.
     */
    public String getHashedPassword() {
        return hashedPassword;
    }

    /**
     * Replaces the clear text password by its salted hash. Does nothing if it is hashed already.
     */
    public void hashPassword() {
        // The guard makes a second call do nothing; with no password at all both fields stay null.
        if (hashedPassword == null && password != null) {
            hashedPassword = hash(password);
            password = null;
        }
    }

    /**
     * Checks a clear text password against the password of this account.
     *
     * @param candidate the password to check
     * @return true if it is the password of this account
     */
    public boolean checkPassword(String candidate) {
        if (candidate == null)
            return false;
        // Once hashed the clear text field is null, so the hash has to be checked first.
        if (hashedPassword != null)
            return matches(candidate, hashedPassword);
        if (password == null)
            return false;
        // Compares the UTF-8 bytes in time that does not depend on where they first differ.
        return MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), candidate.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks that a password differs from the current one and from the ones in the history.
     *
     * @param candidate the proposed new password
     * @return true if the password was not used recently by this account
     */
    public boolean isPasswordNew(String candidate) {
        // The current password counts as used.
        if (checkPassword(candidate))
            return false;
        // Each entry carries its own salt, so every entry needs a fresh derivation: with a full
        // history up to five PBKDF2 runs of 10000 iterations per call.
        for (int i = 0; i < previousPasswords.size(); i++) {
            if (matches(candidate, (String) previousPasswords.get(i)))
                return false;
        }
        return true;
    }

    public String[] getUserGroups() {
        return userGroups;
    }

    /**
     * Adds the account to a user group.
     *
     * @param userGroup the group name
     * @return true if added, false if the account already belonged to the group
     */
    public boolean addUserGroup(String userGroup) {
        // A null group array is treated as empty.
        String[] groups = (userGroups == null) ? new String[0] : userGroups;
        for (int i = 0; i < groups.length; i++) {
            // Exact, case-sensitive match on the group name.
            if (groups[i].equals(userGroup))
                return false;
        }
        String[] newGroups = new String[groups.length + 1];
        System.arraycopy(groups, 0, newGroups, 0, groups.length);
        newGroups[groups.length] = userGroup;
        // Recorded only when the account really joined the group.
        addChangedMethod("addUserGroup");
        userGroups = newGroups;
        return true;
    }

    /**
     * Removes the account from a user group.
     *
     * @param userGroup the group name
     * @return true if removed, false if the account did not belong to the group
     */
    public boolean removeUserGroup(String userGroup) {
        if (userGroups == null)
            return false;
        int index = -1;
        // Stops at the first match, so only one entry with that name is removed.
        for (int i = 0; i < userGroups.length && index < 0; i++) {
            if (userGroups[i].equals(userGroup))
                index = i;
        }
        if (index < 0)
            return false;
        String[] newGroups = new String[userGroups.length - 1];
        // Example: removing index 1 from {a, b, c} copies "a", then "c", giving {a, c}.
        System.arraycopy(userGroups, 0, newGroups, 0, index);
        System.arraycopy(userGroups, index + 1, newGroups, index, userGroups.length - index - 1);
        addChangedMethod("removeUserGroup");
        userGroups = newGroups;
        return true;
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {
        addChangedMethod("setAccountLocked");
        this.accountLocked = accountLocked;
    }

    public int getNumFailedLogins() {
        return numFailedLogins;
    }

    public void setNumFailedLogins(int numFailedLogins) {
        addChangedMethod("setNumFailedLogins");
        this.numFailedLogins = numFailedLogins;
    }

    public Date getLastAuthenticatedDate() {
        return lastAuthenticatedDate;
    }

    public void setLastAuthenticatedDate(Date lastAuthenticatedDate) {
        addChangedMethod("setLastAuthenticatedDate");
        this.lastAuthenticatedDate = lastAuthenticatedDate;
    }

    public Date getPasswordChangedDate() {
        return passwordChangedDate;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        addChangedMethod("setPasswordExpired");
        this.passwordExpired = passwordExpired;
    }

    /**
     * Indicates an account whose initial password was never changed.
     */
    public boolean isNewAccount() {
        return newAccount;
    }

    /**
     * Orders accounts by name. Anything else (null included) sorts after every account, as with the
     * policies, so a search for it finds nothing.
     */
    public int compareTo(Object o) {
        // Null fails instanceof as well, so it is covered here.
        if (!(o instanceof NIUserAccount))
            return -1;
        String otherName = ((NIUserAccount) o).getName();
        // An account without a name sorts before every named one; two unnamed accounts compare as
        // equal.
        if (name == null)
            return (otherName == null) ? 0 : -1;
        if (otherName == null)
            return 1;
        return name.compareTo(otherName);
    }

    /**
     * Accounts are equal when their names are equal, matching compareTo.
     */
    public boolean equals(Object o) {
        if (!(o instanceof NIUserAccount))
            return false;
        // Any NIUserAccount with the same name is equal, not just this class.
        return compareTo(o) == 0;
    }

    public int hashCode() {
        // Built from the name alone, matching equals.
        return (name == null) ? 0 : name.hashCode();
    }

    /**
     * The copy shares no arrays or lists with this account, so changing it leaves this one as it is.
     */
    public Object clone() {
        NIUserAccountImpl copy = (NIUserAccountImpl) super.clone();
        // The history holds only strings, so copying the Vector is enough for the copy to have its
        // own history.
        copy.previousPasswords = new Vector(previousPasswords);
        if (userGroups != null)
            copy.userGroups = (String[]) userGroups.clone();
        // Date is mutable, so each date is copied to keep the copy independent.
        if (lastAuthenticatedDate != null)
            copy.lastAuthenticatedDate = (Date) lastAuthenticatedDate.clone();
        if (passwordChangedDate != null)
            copy.passwordChangedDate = (Date) passwordChangedDate.clone();
        return copy;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("NIUserAccountImpl[");
        buf.append("name = " + name + ", ");
        buf.append("userGroups = ");
        if (userGroups == null)
            buf.append("null");
        else {
            buf.append("{");
            for (int i = 0; i < userGroups.length; i++)
                buf.append((i == 0 ? "" : ",") + userGroups[i]);
            buf.append("}");
        }
        buf.append(", accountLocked = " + accountLocked);
        buf.append(", numFailedLogins = " + numFailedLogins);
        buf.append(", lastAuthenticatedDate = " + lastAuthenticatedDate);
        buf.append(", passwordChangedDate = " + passwordChangedDate);
        buf.append(", passwordExpired = " + passwordExpired);
        buf.append(", newAccount = " + newAccount);
        // Prints only whether the password is hashed, never the password or the hash.
        buf.append(", passwordHashed = " + (hashedPassword != null) + "]");
        return buf.toString();
    }

    /**
     * Hashes a password with a new random salt.
     */
    private static String hash(String clearText) {
        byte[] salt = new byte[SALT_BYTES];
        // A fresh salt for every hash, so the same password gives a different string each time;
        // check a password with matches(), never by comparing strings.
        new SecureRandom().nextBytes(salt);
        Base64.Encoder encoder = Base64.getEncoder();
        return encoder.encodeToString(salt) + ":" + encoder.encodeToString(derive(clearText, salt));
    }

    /**
     * Checks a clear text password against a "salt:hash" value.
     */
    private static boolean matches(String clearText, String hashed) {
        // The Base64 alphabet has no ':', so the first colon always separates the salt from the
        // hash.
        int separator = hashed.indexOf(':');
        // A value without a colon never matches any password.
        if (separator < 0)
            return false;
        Base64.Decoder decoder = Base64.getDecoder();
        // Base64.Decoder throws IllegalArgumentException for text that is not Base64.
        byte[] salt = decoder.decode(hashed.substring(0, separator));
        byte[] expected = decoder.decode(hashed.substring(separator + 1));
        return MessageDigest.isEqual(expected, derive(clearText, salt));
    }

    private static byte[] derive(String clearText, byte[] salt) {
        // PBEKeySpec keeps its own copy of the characters, which clearPassword() wipes.
        PBEKeySpec spec = new PBEKeySpec(clearText.toCharArray(), salt, HASH_ITERATIONS, HASH_BITS);
        try {
            return SecretKeyFactory.getInstance(HASH_ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            // The algorithm is part of every Java runtime this code runs on.
            throw new IllegalStateException(HASH_ALGORITHM + " is not available: " + e);
        } finally {
            // In finally so the copy is wiped even when the key factory fails.
            spec.clearPassword();
        }
    }
}
