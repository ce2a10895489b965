// Stand-in for the management server's manageable element service (com.ibm.usmi.kernel.manageableelement); called members only.
package com.ibm.usmi.kernel.manageableelement;

import com.ibm.usmi.services.manageableelement.DuplicateObjectIdException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory registry of the manageable elements of this process, by GUID.
 */
public class USMSManageableElementService implements IManageableElementService {

	private static final USMSManageableElementService instance = new USMSManageableElementService();

	private static class Entry {
		final IManageableElement element;
		final IManageableEndpointFactory factory;

		Entry(IManageableElement element, IManageableEndpointFactory factory) {
			this.element = element;
			this.factory = factory;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	private USMSManageableElementService() {
	}

	public static USMSManageableElementService getInstance() {
		return instance;
	}

	/**
	 * @throws DuplicateObjectIdException when this factory already registered an element with the same GUID
	 */
	public synchronized void registerElement(IManageableElement element, IManageableEndpointFactory factory)
			throws DuplicateObjectIdException {
		String guid = element.getGUID();
		for (Entry e : entries) {
			if (e.factory == factory && guid != null && guid.equals(e.element.getGUID())) {
				throw new DuplicateObjectIdException("Element " + guid + " is already registered");
			}
		}
		entries.add(new Entry(element, factory));
	}

	public synchronized void unregisterElement(IManageableElement element) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).element == element) {
				entries.remove(i);
			}
		}
	}

	/**
	 * @return the registered elements with the GUID; empty if there are none
	 */
	public synchronized List<IManageableElement> getByGUID(String guid) {
		List<IManageableElement> list = new ArrayList<IManageableElement>();
		for (Entry e : entries) {
			if (guid != null && guid.equals(e.element.getGUID())) {
				list.add(e.element);
			}
		}
		return list;
	}
}
