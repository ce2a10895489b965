// Stand-in for the JSR-172 (J2ME web services) type description class
// javax.microedition.xml.rpc.ComplexType, supplied on the management server by its SOAP client runtime;
// called members only.
package javax.microedition.xml.rpc;

/**
 * Describes a structured type as the sequence of its elements.
 */
public class ComplexType extends Type {

	/** The elements of the type, in order. */
	public Element[] elements;

	public ComplexType() {
	}
}
