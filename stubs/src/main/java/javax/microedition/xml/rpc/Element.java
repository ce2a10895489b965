// Stand-in for the JSR-172 (J2ME web services) type description class javax.microedition.xml.rpc.Element,
// supplied on the management server by its SOAP client runtime; called members only.
package javax.microedition.xml.rpc;

import javax.xml.namespace.QName;

/**
 * Describes one named element of a structured type.
 */
public class Element extends Type {

	private final QName name;
	private final Type contentType;
	private final int minOccurs;
	private final int maxOccurs;
	private final boolean nillable;

	/**
	 * @param name the element's qualified name
	 * @param type the type of its content
	 * @param minOccurs least number of occurrences
	 * @param maxOccurs greatest number of occurrences
	 * @param nillable whether the element may be nil
	 */
	public Element(QName name, Type type, int minOccurs, int maxOccurs, boolean nillable) {
		// Unchecked here; JSR-172 throws IllegalArgumentException for invalid arguments.
		this.name = name;
		this.contentType = type;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
		this.nillable = nillable;
	}
}
