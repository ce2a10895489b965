/*
 * Holds the three string fields of a SiteScan tree node and converts them to and from a
 * three-element Object array for JSR-172 XML-RPC mapping. populateTypeMap describes the same three
 * fields, in the same order that serialize writes them and deserialize reads them.
 */
package com.ibm.aem.server.devicediscovery.sitescan;

import java.util.Hashtable;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * <p> Title: GQLNode </p>
 * <p>
 * Description: This class provides a GQLNode object to retrieve data from a SiteScan appliance
 * </p>
 * 
 */

public class GQLNode
{
  private String referenceName;
  private String displayName;
  private String type;

  public GQLNode()
  {
  }

  public String getReferenceName() {
    return referenceName;
  }

  public void setReferenceName(String referenceName) {
    this.referenceName = referenceName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

	/**
	 * Returns the cached type when the name is already in the table. Otherwise it builds the
	 * complex type, stores it under that name and returns it.
	 */
	public static Type populateTypeMap(QName targetName, Hashtable typeMap) {
		if (typeMap == null)
			typeMap = new Hashtable();

		String complexTypeName = "com_ibm_common_services_eval_GQLNode";

		if (typeMap.containsKey(complexTypeName))
			return (Type) typeMap.get(complexTypeName);

		ComplexType complexType = new ComplexType();
		complexType.elements = new Element[3];

		QName referenceNameQName = new QName("http://eval.services.common.ibm.com", "referenceName");
		// The arguments are minOccurs 1, maxOccurs 1 and nillable true.
		Element referenceNameElement = new Element(referenceNameQName, Type.STRING, 1, 1, true);
		complexType.elements[0] = referenceNameElement;

		QName displayNameQName = new QName("http://eval.services.common.ibm.com", "displayName");
		Element displayNameElement = new Element(displayNameQName, Type.STRING, 1, 1, true);
		complexType.elements[1] = displayNameElement;

		QName typeQName = new QName("http://eval.services.common.ibm.com", "type");
		Element typeElement = new Element(typeQName, Type.STRING, 1, 1, true);
		complexType.elements[2] = typeElement;

		typeMap.put(complexTypeName, complexType);

		return (Type) complexType;
	}

	/**
	 * Set while serialize runs, so a nested call on the same instance throws.
	 */
	private boolean recursionCheck = false;

	public Object serialize() throws JAXRPCException {
		if (recursionCheck)
			throw new JAXRPCException("An instance of " + this.getClass().getName() + " exists in a circular reference.  Serialization of this instance will fail.");
		recursionCheck = true;

		Object[] objs = { getReferenceName(), getDisplayName(), getType() };

		recursionCheck = false;

		return objs;
	}

	/**
	 * Values are applied only when the array has exactly three entries; otherwise the fields stay
	 * unchanged. A non-array value throws ClassCastException.
	 */
	public void deserialize(Object value) {
		Object[] values = (Object[]) value;

		if ((values != null) && (values.length == 3)) {
			setReferenceName((String) values[0]);
			setDisplayName((String) values[1]);
			setType((String) values[2]);
		}
	}
}
