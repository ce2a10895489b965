// Stand-in for the JSR-172 (J2ME web services) type description class javax.microedition.xml.rpc.Type,
// supplied on the management server by its SOAP client runtime; called members only.
package javax.microedition.xml.rpc;

/**
 * Describes the type of a value a client stub sends or receives.
 */
public class Type {

	/** The xsd:string type. */
	public static final Type STRING = new Type();

	Type() {
	}
}
