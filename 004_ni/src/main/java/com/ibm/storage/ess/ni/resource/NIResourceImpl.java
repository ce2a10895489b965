package com.ibm.storage.ess.ni.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the resource implementations. It keeps the names of the setters called on the resource
 * (each name once, in the order of the first call), so that the server can tell which attributes
 * a client changed; the list travels with the resource when it is serialized.
 */
public abstract class NIResourceImpl implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Each setter name is stored once, at the place of its first call; calling setName,
     * setPassword, setName gives [setName, setPassword].
     */
    private ArrayList setMethods = new ArrayList();

    /**
     * Records that the named setter was called.
     */
    protected void addChangedMethod(String methodName) {
        if (!setMethods.contains(methodName)) {
            setMethods.add(methodName);
        }
    }

    /**
     * Forgets all recorded setter calls.
     */
    public void clearSetMethods() {
        setMethods.clear();
    }

    /**
     * Returns the names of the setters called since the last clearSetMethods().
     */
    public List getSetMethods() {
        // The list itself is returned, not a copy, so later setter calls and clearSetMethods()
        // show in what the caller holds.
        return setMethods;
    }

    /**
     * Escapes the characters that are special in XML text and attribute values (&amp;, &lt;,
     * &gt;, &quot; and &apos;); null is given back as null.
     */
    protected String xmlEncode(String text) {
        if (text == null) {
            return null;
        }
        // The initial capacity is only the input length; each escape adds up to five characters
        // and the buffer grows as needed.
        StringBuffer b = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                b.append("&amp;");
                break;
            case '<':
                b.append("&lt;");
                break;
            case '>':
                b.append("&gt;");
                break;
            case '"':
                b.append("&quot;");
                break;
            case '\'':
                b.append("&apos;");
                break;
            default:
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Returns a field-by-field copy with its own list of recorded setter calls. Subclasses copy
     * their mutable fields on top of this.
     */
    public Object clone() {
        NIResourceImpl copy;
        try {
            copy = (NIResourceImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: this class is Cloneable
            throw new InternalError(e.toString());
        }
        // Without a list of its own, a setter called on the copy would also show as a change of
        // the original.
        copy.setMethods = new ArrayList(setMethods);
        return copy;
    }
}
