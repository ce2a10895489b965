// Stand-in for the management server's resource collection model (com.ibm.sysmgmt.resource.collection); called members only.
package com.ibm.sysmgmt.resource.collection;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts a resource instance to UTF-8 XML and back:
 * {@code <ResourceInstance id=".." type=".." [name=".."]><Property name=".." type="7">42</Property>...}.
 * A String[] value (type 20) is written as one {@code <v>} element per item.
 */
public class ResourceCollectionSerializer {

	private ResourceCollectionSerializer() {
	}

	public static byte[] serialize(ResourceInstance resource) throws ResourceCollectionException {
		if (resource == null) {
			throw new ResourceCollectionException("No resource instance to serialize");
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("ResourceInstance");
			root.setAttribute("id", resource.getResourceId() == null ? "" : resource.getResourceId());
			root.setAttribute("type", resource.getResourceType() == null ? "" : resource.getResourceType());
			if (resource.getResourceName() != null) {
				root.setAttribute("name", resource.getResourceName());
			}
			doc.appendChild(root);
			for (Property p : resource.properties()) {
				Element pe = doc.createElement("Property");
				pe.setAttribute("name", p.getName());
				pe.setAttribute("type", String.valueOf(p.getType()));
				Object v = p.getValueObject();
				if (v == null) {
					pe.setAttribute("null", "true");
				} else if (v instanceof Object[]) {
					for (Object o : (Object[]) v) {
						Element ve = doc.createElement("v");
						ve.setTextContent(String.valueOf(o));
						pe.appendChild(ve);
					}
				} else {
					pe.setTextContent(p.getValue());
				}
				root.appendChild(pe);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new ResourceCollectionException("Could not serialize resource " + resource.getResourceId(), e);
		}
	}

	/**
	 * Reads back what {@link #serialize(ResourceInstance)} wrote.
	 */
	public static ResourceInstance deserialize(byte[] data) throws ResourceCollectionException {
		if (data == null) {
			throw new ResourceCollectionException("No data to deserialize");
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			Element root = doc.getDocumentElement();
			String name = root.hasAttribute("name") ? root.getAttribute("name") : null;
			ResourceInstance ri = new ResourceInstance(root.getAttribute("id"), name, root.getAttribute("type"));
			NodeList props = root.getElementsByTagName("Property");
			for (int i = 0; i < props.getLength(); i++) {
				Element pe = (Element) props.item(i);
				int type = Integer.parseInt(pe.getAttribute("type"));
				Property p = new Property(pe.getAttribute("name"), null, type);
				if (!"true".equals(pe.getAttribute("null"))) {
					NodeList items = pe.getElementsByTagName("v");
					if (type == 20 || items.getLength() > 0) {
						String[] values = new String[items.getLength()];
						for (int j = 0; j < values.length; j++) {
							values[j] = items.item(j).getTextContent();
						}
						p.setValueObject(values);
					} else {
						p.setValue(pe.getTextContent());
					}
				}
				ri.setProperty(p);
			}
			return ri;
		} catch (ResourceCollectionException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceCollectionException("Could not deserialize resource instance", e);
		}
	}
}
