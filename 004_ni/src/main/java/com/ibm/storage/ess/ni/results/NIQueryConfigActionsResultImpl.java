/*
 * Extends the extent-pool configuration result with the array of recommended NIQueryConfigAction
 * steps and appends them to the base class text in toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

public class NIQueryConfigActionsResultImpl extends NIConfigResultImpl implements NIConfigResult, NIResult {

	private static final long serialVersionUID = 1L;

	private final NIQueryConfigAction[] configActions;

	public NIQueryConfigActionsResultImpl(NIExtentPoolID extentPoolID, boolean successful, long errorCode,
			NIQueryConfigAction[] configActions) {
		super(extentPoolID, successful, errorCode);
		this.configActions = configActions;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to its slots are seen by this
	 * result.
	 */
	public NIQueryConfigAction[] getConfigActions() {
		return configActions;
	}

	public String toString() {
		String myString = super.toString();

		// Actions are printed only for a successful result with a non-null array; an empty array
		// prints "; Config Actions: []", and a null element makes toString throw.
		if (isSuccessful() && configActions != null) {
			StringBuffer buffer = new StringBuffer(myString);
			buffer.append("; Config Actions: [");
			for (int i = 0; i < configActions.length; i++) {
				// The separator goes before every element except the first, so three actions print
				// as "a, b, c" with no trailing comma.
				buffer.append((i == 0 ? "" : ", "));
				buffer.append(configActions[i].toString());
			}
			buffer.append("]");
			myString = buffer.toString();
		}

		return myString;
	}

}
