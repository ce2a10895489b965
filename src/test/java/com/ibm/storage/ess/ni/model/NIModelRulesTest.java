/*
 * Checks value rules of model classes: IDs sort and binary-search by their key, an image ID
 * rebuilt from its string form is equal to the original and works as a hash key, combine() picks
 * the first result that is present, and a clone records set-method calls in its own list.
 */
package com.ibm.storage.ess.ni.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;

/**
 * The ID classes are handled as raw Comparable objects in plain lists.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class NIModelRulesTest {

	@Test
	public void policyIdsSortAndBinarySearchByName() {
		List ids = new ArrayList();
		for (String name : new String[] { "zeta", "alpha", "mid" }) {
			ids.add(new NIAuthenticationPolicyID(name));
		}
		// Sorted by name, the list is alpha, mid, zeta, so zeta is at index 2.
		Collections.sort(ids);
		assertEquals("alpha", ((NIAuthenticationPolicyID) ids.get(0)).getPolicyName());
		assertEquals(2, Collections.binarySearch(ids, new NIAuthenticationPolicyID("zeta")));
		// beta would go at index 1, so the search returns -(1) - 1 = -2.
		assertTrue(Collections.binarySearch(ids, new NIAuthenticationPolicyID("beta")) < 0);
	}

	@Test
	public void imageIdKeepsItsMtmsAndIsAValueKey() {
		NIESSID ess = new NIESSID("IBM.2107-7512345", 0x5005076303FFC000L);
		assertEquals("IBM.2107-7512345", ess.toString());
		assertEquals("2107", ess.getType());
		// An ID rebuilt from the string alone is equal to the original, so the numeric constructor
		// argument takes no part in equality.
		assertEquals(ess, new NIESSID(ess.toString()));

		NIVolumeID v1 = new NIVolumeID(new NILSSID(ess, 1), 5);
		// v2 sorts first (LSS 0 before LSS 1) even though its volume number 9 is higher, so the
		// LSS is compared before the volume number.
		NIVolumeID v2 = new NIVolumeID(new NILSSID(ess, 0), 9);
		Map<Object, String> byId = new HashMap<Object, String>();
		byId.put(v1, "one");
		// A freshly built, equal key finds the entry, so hashCode agrees with equals.
		assertEquals("one", byId.get(new NIVolumeID(new NILSSID(new NIESSID("IBM.2107-7512345"), 1), 5)));
		List vols = new ArrayList(Arrays.asList(v1, v2));
		Collections.sort(vols);
		assertSame(v2, vols.get(0));
		// Comparing against a different ID type gives a non-zero result and throws nothing.
		assertNotEquals(0, v1.compareTo(new NIEKMServerID(1)));
	}

	@Test
	public void combineTakesTheFirstResultPresent() {
		NIResultImpl own = new NIResultImpl(true, 0);
		NIResultImpl failed = new NIResultImpl(false, 0x10);
		// Nulls are skipped and the first result present wins; own comes back only when every
		// element is null.
		assertSame(failed, own.combine(new Object[] { null, failed, new NIResultImpl(true, 0) }));
		assertSame(own, own.combine(new Object[] { null, null }));
	}

	@Test
	public void cloneHasItsOwnChangedMethodList() {
		NIEKMServerImpl server = new NIEKMServerImpl(new NIEKMServerID(1), "127.0.0.1", 3801, 0, 0, 0, null);
		// One setter call before the clone; the copy gets one more of its own.
		server.setPort(3802);
		NIEKMServerImpl copy = (NIEKMServerImpl) server.clone();
		copy.setCondition(2);
		assertEquals(1, server.getSetMethods().size());
		assertEquals(2, copy.getSetMethods().size());
		copy.clearSetMethods();
		// Clearing the copy leaves the original's list untouched.
		assertFalse(server.getSetMethods().isEmpty());
	}
}
