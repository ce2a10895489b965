// Replacement for the generated ISXC Central client stubs (Axis2 ADB): the call and data-binding code those stubs carry inline, shared by the six *_Stub replacements.
package com.apc.www.stdws.wsdl;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.OutInAxisOperation;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.transport.http.CommonsHTTPTransportSender;

/**
 * Sends one SOAP 1.1 document/literal request through an Axis2 service client and binds the
 * request and response beans to XML.
 * <p>
 * Wire format (the one the ISXC Central WSDLs of the stand-in describe): the body holds one
 * element, qualified by the service's target namespace and named after the field of the *E
 * wrapper bean; every element below it is unqualified and named after a field of its bean.
 * Strings are text, booleans true/false, Calendars xs:dateTime, enumerations the constant name,
 * beans nested elements, arrays one element per item; null fields are left out. A fault names
 * its kind by the element in its detail (DeviceServiceFault, SensorServiceFault,
 * AlarmServiceFault).
 */
public final class ISXCStubSupport {

	private static DatatypeFactory datatypeFactory;

	private ISXCStubSupport() {
	}

	/**
	 * A service client holding one out-in operation per name, sending to the endpoint over HTTP
	 * (the client configuration has only the HTTP transport sender).
	 */
	public static ServiceClient createServiceClient(String serviceName, String namespace, String[] operations,
			String endpoint) throws AxisFault {
		ConfigurationContext context = ConfigurationContextFactory.createEmptyConfigurationContext();
		TransportOutDescription http = new TransportOutDescription("http");
		CommonsHTTPTransportSender sender = new CommonsHTTPTransportSender();
		sender.init(context, http);
		http.setSender(sender);
		context.getAxisConfiguration().addTransportOut(http);
		AxisService service = new AxisService(serviceName);
		for (int i = 0; i < operations.length; i++) {
			AxisOperation operation = new OutInAxisOperation(new QName(namespace, operations[i]));
			operation.setSoapAction("urn:" + operations[i]);
			service.addOperation(operation);
		}
		ServiceClient client = new ServiceClient(context, service);
		Options options = client.getOptions();
		options.setTo(new EndpointReference(endpoint));
		options.setSoapVersionURI(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI);
		return client;
	}

	/**
	 * Sends the request wrapper as the body of the operation and reads the answer into a new
	 * response wrapper. The HTTP connection is given back before returning.
	 */
	public static <T> T invoke(ServiceClient client, String namespace, String operation, Object request,
			Class<T> responseType) throws AxisFault {
		try {
			OMElement response = client.sendReceive(new QName(namespace, operation), toOM(request, namespace));
			if (response == null) {
				throw new AxisFault("Empty response to " + operation);
			}
			response.build();
			return fromOM(response, responseType);
		} finally {
			client.cleanupTransport();
		}
	}

	/**
	 * @return true when the fault's detail names the given fault element
	 */
	public static boolean isFault(AxisFault fault, String faultElementName) {
		OMElement detail = fault.getDetail();
		if (detail != null && !faultElementName.equals(detail.getLocalName())) {
			detail = detail.getFirstElement();
		}
		return detail != null && faultElementName.equals(detail.getLocalName());
	}

	/*----------- XML writing -----------*/

	private static OMElement toOM(Object wrapper, String namespace) throws AxisFault {
		Field field = fields(wrapper.getClass()).get(0);
		OMFactory factory = OMAbstractFactory.getOMFactory();
		OMNamespace ns = factory.createOMNamespace(namespace, "ns");
		OMElement element = factory.createOMElement(field.getName(), ns);
		Object bean = get(field, wrapper);
		if (bean != null) {
			writeContent(factory, element, bean);
		}
		return element;
	}

	private static void writeContent(OMFactory factory, OMElement parent, Object bean) throws AxisFault {
		for (Field field : fields(bean.getClass())) {
			Object value = get(field, bean);
			if (value != null && value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					writeElement(factory, parent, field.getName(), Array.get(value, i));
				}
			} else {
				writeElement(factory, parent, field.getName(), value);
			}
		}
	}

	private static void writeElement(OMFactory factory, OMElement parent, String name, Object value)
			throws AxisFault {
		if (value == null) {
			return;
		}
		OMElement element = factory.createOMElement(name, null, parent);
		if (value instanceof String || value instanceof Boolean) {
			element.setText(value.toString());
		} else if (value instanceof Enum) {
			element.setText(((Enum<?>) value).name());
		} else if (value instanceof Calendar) {
			GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			utc.setTimeInMillis(((Calendar) value).getTimeInMillis());
			element.setText(datatypeFactory().newXMLGregorianCalendar(utc).toXMLFormat());
		} else {
			writeContent(factory, element, value);
		}
	}

	/*----------- XML reading -----------*/

	private static <T> T fromOM(OMElement element, Class<T> wrapperType) throws AxisFault {
		T wrapper = newInstance(wrapperType);
		Field field = fields(wrapperType).get(0);
		if (!field.getName().equals(element.getLocalName())) {
			throw new AxisFault("Unexpected response element " + element.getQName());
		}
		set(field, wrapper, readBean(element, field.getType()));
		return wrapper;
	}

	private static Object readBean(OMElement element, Class<?> type) throws AxisFault {
		Object bean = newInstance(type);
		Map<Field, List<Object>> arrays = new LinkedHashMap<Field, List<Object>>();
		for (Iterator<?> children = element.getChildElements(); children.hasNext();) {
			OMElement child = (OMElement) children.next();
			Field field = field(type, child.getLocalName());
			// The generated ADB parser throws an ADBException on an unexpected subelement; this
			// one skips it instead.
			if (field == null) {
				continue; // elements the bean does not hold are skipped
			}
			if (field.getType().isArray()) {
				List<Object> items = arrays.get(field);
				if (items == null) {
					items = new ArrayList<Object>();
					arrays.put(field, items);
				}
				items.add(readValue(child, field.getType().getComponentType()));
			} else {
				set(field, bean, readValue(child, field.getType()));
			}
		}
		for (Map.Entry<Field, List<Object>> entry : arrays.entrySet()) {
			List<Object> items = entry.getValue();
			Object array = Array.newInstance(entry.getKey().getType().getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, items.get(i));
			}
			set(entry.getKey(), bean, array);
		}
		return bean;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object readValue(OMElement element, Class<?> type) throws AxisFault {
		if (type == String.class) {
			return element.getText();
		}
		String text = element.getText().trim();
		try {
			if (type == boolean.class || type == Boolean.class) {
				return Boolean.valueOf(text);
			}
			if (type.isEnum()) {
				return Enum.valueOf((Class<Enum>) type, text);
			}
			if (type == Calendar.class) {
				return datatypeFactory().newXMLGregorianCalendar(text).toGregorianCalendar();
			}
		} catch (IllegalArgumentException e) {
			throw new AxisFault("Bad value '" + text + "' in element " + element.getLocalName(), e);
		}
		return readBean(element, type);
	}

	/*----------- bean access -----------*/

	private static List<Field> fields(Class<?> type) {
		List<Field> rc = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				rc.add(field);
			}
		}
		return rc;
	}

	private static Field field(Class<?> type, String name) {
		for (Field field : fields(type)) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	private static Object get(Field field, Object bean) throws AxisFault {
		try {
			return field.get(bean);
		} catch (IllegalAccessException e) {
			throw AxisFault.makeFault(e);
		}
	}

	private static void set(Field field, Object bean, Object value) throws AxisFault {
		try {
			field.set(bean, value);
		} catch (IllegalAccessException e) {
			throw AxisFault.makeFault(e);
		}
	}

	private static <T> T newInstance(Class<T> type) throws AxisFault {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw AxisFault.makeFault(e);
		}
	}

	private static synchronized DatatypeFactory datatypeFactory() throws AxisFault {
		if (datatypeFactory == null) {
			try {
				datatypeFactory = DatatypeFactory.newInstance();
			} catch (DatatypeConfigurationException e) {
				throw AxisFault.makeFault(e);
			}
		}
		return datatypeFactory;
	}
}
