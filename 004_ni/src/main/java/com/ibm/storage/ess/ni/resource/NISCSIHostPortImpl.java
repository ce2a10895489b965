/*
 * Holds one SCSI host port as a record. The constructor stores each of its twelve arguments in the
 * field of the same position, and no method of this class changes them afterwards. getID hands out
 * the stored port ID, and toString prints every field in a fixed order for logs, including the
 * three unnamedRef and three unnamedInt values.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;

/**
 * SCSI host port resource as built by NIResourceFactory: address, symbolic and logical name, host
 * type and port mask. The third, seventh and tenth arguments and the int arguments are always
 * passed as null and 0 by the factory; their meaning is not visible in the callers, so they are
 * only kept and printed.
 */
public class NISCSIHostPortImpl extends NIResourceImpl implements NISCSIHostPort {

    /**
     * A fixed serial version keeps streams written and read by builds with the same fields
     * compatible. Change it when the serialized fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    protected NISCSIHostPortID id;
    /**
     * The address is packed into a long and kept in that form. Only toString turns it into text.
     */
    protected long ipAddress;
    protected Object unnamedRef1;
    protected String symbolicName;
    protected String logicalName;
    protected String hostType;
    protected Object unnamedRef2;
    protected int unnamedInt1;
    protected int unnamedInt2;
    protected Object unnamedRef3;
    protected int unnamedInt3;
    protected NIPortMask portMask;

    /**
     * Arguments are stored by position without checks or copies, so null references and any int
     * values are accepted.
     */
    public NISCSIHostPortImpl(NISCSIHostPortID id,
                              long ipAddress,
                              Object unnamedRef1,
                              String symbolicName,
                              String logicalName,
                              String hostType,
                              Object unnamedRef2,
                              int unnamedInt1,
                              int unnamedInt2,
                              Object unnamedRef3,
                              int unnamedInt3,
                              NIPortMask portMask) {
        this.id = id;
        this.ipAddress = ipAddress;
        this.unnamedRef1 = unnamedRef1;
        this.symbolicName = symbolicName;
        this.logicalName = logicalName;
        this.hostType = hostType;
        this.unnamedRef2 = unnamedRef2;
        this.unnamedInt1 = unnamedInt1;
        this.unnamedInt2 = unnamedInt2;
        this.unnamedRef3 = unnamedRef3;
        this.unnamedInt3 = unnamedInt3;
        this.portMask = portMask;
    }

    /**
     * Returns the typed port ID as a general resource ID, or null if the constructor was given
     * null.
     */
    public NIResourceID getID() {
        return id;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("NISCSIHostPort: [");
        b.append("id = " + id + ", ");
        // Prints the address as hex digits without leading zeros or dots, so 0x0A000001 prints as
        // a000001.
        b.append("ipAddress = " + Long.toHexString(ipAddress) + ", ");
        b.append("symbolicName = " + symbolicName + ", ");
        b.append("logicalName = " + logicalName + ", ");
        b.append("hostType = " + hostType + ", ");
        // The three refs are printed in argument order, separated by slashes, so all-null refs
        // print as null/null/null.
        b.append("unnamedRefs = " + unnamedRef1 + "/" + unnamedRef2 + "/" + unnamedRef3 + ", ");
        b.append("unnamedInts = " + unnamedInt1 + "/" + unnamedInt2 + "/" + unnamedInt3 + ", ");
        // The port mask is rendered by its own toString, and the closing bracket ends the whole
        // string.
        b.append("portMask = " + portMask + "]");
        return b.toString();
    }
}
