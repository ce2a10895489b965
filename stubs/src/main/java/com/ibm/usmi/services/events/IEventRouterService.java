// Stand-in for the management server's event router service (com.ibm.usmi.services.events); called members only.
package com.ibm.usmi.services.events;

/**
 * The event router service: routes management events to the listeners added to it.
 */
public interface IEventRouterService {

	void addListener(Object listener);

	void removeListener(Object listener);
}
