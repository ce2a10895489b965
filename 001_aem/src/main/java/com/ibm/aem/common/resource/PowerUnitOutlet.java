/*
 * An outlet resource with a power state and a flag for whether it can be switched. It has no
 * children and uses the base class rules for matching on repeated discovery.
 */
package com.ibm.aem.common.resource;

/**
 * One outlet of a power unit outlet group.
 */
public class PowerUnitOutlet extends EnergyManagedResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Power state of an outlet.
	 */
	public enum OutletState {
		ON,
		OFF,
		CYCLING,
		ERROR
	}

	/**
	 * Stays null until a state is set, so readers must allow for no state as well as the four enum
	 * values.
	 */
	private OutletState outletState = null;
	private boolean switchable = false;

	public PowerUnitOutlet() {
		super(ResourceType.OUTLET);
	}

	public OutletState getOutletState() {
		return outletState;
	}

	public void setOutletState(OutletState outletState) {
		this.outletState = outletState;
	}

	public boolean isSwitchable() {
		return switchable;
	}

	public void setSwitchable(boolean switchable) {
		this.switchable = switchable;
	}
}
