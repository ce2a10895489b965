package com.ibm.storage.ess.ni.identifiers;

import com.ibm.storage.ess.ni.util.NIMtmsParser;

/**
 * Identifier of a storage image, made from its MTMS string (see {@link NIMtmsParser} for the
 * accepted forms) and its worldwide node name. toString() gives the MTMS string back; the server
 * name of the image is built from it. Two identifiers are equal when their MTMS strings are equal;
 * the node name is not part of the identity (it is 0 when unknown).
 */
public class NIESSID extends NIResourceID {

    private static final long serialVersionUID = 1L;

    /**
     * Sequence of an image whose sequence number is not known.
     */
    public static final String SEQUENCE_UNKNOWN = "Unknown";

    private String mtms;

    private String type;

    private String model;

    private String manufacturePlant;

    private String sequence;

    /**
     * Not part of equals, hashCode or order. Two images with one MTMS string but different node
     * names are equal.
     */
    private long wwnn;

    public NIESSID(String mtms) {
        this(mtms, 0L);
    }

    public NIESSID(String mtms, long wwnn) {
        NIMtmsParser parser = new NIMtmsParser(mtms);
        // Keeps the string as given, not rebuilt from the parsed parts, so equality follows its
        // exact text.
        this.mtms = mtms;
        this.type = parser.getType();
        this.model = parser.getModel();
        this.manufacturePlant = parser.getManufacturePlant();
        this.sequence = parser.getSequence();
        this.wwnn = wwnn;
    }

    /**
     * Builds the identifier from its parts; the MTMS string is "IBM." type "-" plant sequence.
     */
    public NIESSID(String type, String manufacturePlant, String sequence, long wwnn) {
        // Example: type T1, plant P1 and sequence S1 give "IBM.T1-P1S1". The model stays null
        // here.
        this.mtms = "IBM." + type + "-" + manufacturePlant + sequence;
        this.type = type;
        this.manufacturePlant = manufacturePlant;
        this.sequence = sequence;
        this.wwnn = wwnn;
    }

    /**
     * Returns this identifier.
     */
    public NIESSID getESS() {
        // Overrides the base class null, so an image identifier names itself as its image.
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the model, or null when the MTMS string carries none.
     */
    public String getModel() {
        return model;
    }

    public String getManufacturePlant() {
        return manufacturePlant;
    }

    public String getSequence() {
        return sequence;
    }

    public long getWWNN() {
        return wwnn;
    }

    protected int compareValue(NIResourceID other) {
        return compare(mtms, ((NIESSID) other).mtms);
    }

    public int hashCode() {
        return hash(mtms);
    }

    public String toString() {
        return mtms;
    }
}
