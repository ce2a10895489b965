/*
 * Holds a caller's credentials as either a user name and password or a token type URI with token
 * bytes, and the constructor chosen decides which pair is set while the other pair stays null.
 * Only the user name can change after construction, through setUsername. Equality compares all
 * four fields, while the hash uses only the name and password.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;
import java.net.URI;
import java.util.Arrays;
import java.util.Objects;

public class NIAuthenticationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String myUsername;

    private final String myPassword;

    private final URI tokenType;

    private final byte[] tokenData;

    public NIAuthenticationInfo(String username, String password) {
        myUsername = username;
        myPassword = password;
        tokenType = null;
        tokenData = null;
    }

    public NIAuthenticationInfo(URI tokenType, byte[] tokenData) {
        myUsername = null;

        myPassword = null;
        this.tokenType = tokenType;
        this.tokenData = tokenData;
    }

    public URI getTokenType() {
        return tokenType;
    }

    public byte[] getTokenData() {
        return tokenData;
    }

    public String getUsername() {
        return myUsername;
    }

    public void setUsername(String username) {
        myUsername = username;
    }

    public String getPassword() {
        return myPassword;
    }

    /**
     * The hash comes from the text "name?password". Token-based instances with null names
     * therefore all share one hash, which still agrees with equals because equal objects have
     * equal names and passwords.
     */
    public int hashCode() {
        StringBuffer sbResult = new StringBuffer();
        sbResult.append("").append(getUsername()).append("?").append(getPassword());

        return sbResult.toString().hashCode();
    }

    public boolean equals(Object obj) {
        // Equality compares the credentials and the token fields themselves.
        if (!(obj instanceof NIAuthenticationInfo)) {
            return false;
        }
        NIAuthenticationInfo other = (NIAuthenticationInfo) obj;
        // Objects.equals treats two nulls as equal, so two token-based instances differ only by
        // token type and by the byte content that Arrays.equals compares.
        return Objects.equals(getUsername(), other.getUsername())
                && Objects.equals(getPassword(), other.getPassword())
                && Objects.equals(tokenType, other.tokenType) && Arrays.equals(tokenData, other.tokenData);
    }
}
