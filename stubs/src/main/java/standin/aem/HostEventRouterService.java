// Stand-in for the management server's event router service (an IEventRouterService implementation); plain: it keeps the listeners added.
package standin.aem;

import com.ibm.usmi.services.events.IEventRouterService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners added to it; no events are routed here.
 */
public class HostEventRouterService implements IEventRouterService {

	private final List<Object> listeners = new ArrayList<Object>();

	public synchronized void addListener(Object listener) {
		listeners.add(listener);
		notifyAll();
	}

	public synchronized void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the listeners added so far
	 */
	public synchronized List<Object> getListeners() {
		return new ArrayList<Object>(listeners);
	}
}
