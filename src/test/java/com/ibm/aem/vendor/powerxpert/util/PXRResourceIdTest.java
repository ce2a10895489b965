/*
 * Builds and parses PowerXpert unique ids of the form PowerXpert!hierarchyId!side!accessUrl, and
 * also covers malformed input.
 */
package com.ibm.aem.vendor.powerxpert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PXRResourceIdTest {

	private static final String URL = "jdbc:sqlserver://127.0.0.1:1433";

	@Test
	public void uniqueIdCarriesHierarchyIdSideAndAccessUrl() {
		// The fields are separated by '!'; the JDBC URL contains ':' and '/' but no '!', so it
		// stays a single field.
		String uniqueId = PXRResourceId.buildUniqueId(URL, 6, "Left");
		assertEquals("PowerXpert!6!Left!" + URL, uniqueId);
		PXRResourceId id = new PXRResourceId(uniqueId);
		assertEquals(6, id.getHierarchyId());
		assertEquals("Left", id.getSide());
		assertEquals(URL, id.getAccessUrl());
	}

	@Test
	public void emptySideIsWrittenAsNoneAndReadBackEmpty() {
		String uniqueId = PXRResourceId.buildUniqueId(URL, 12, "");
		// An empty side is written as "none" so that the field is never empty, and parsing turns
		// "none" back into "".
		assertEquals("PowerXpert!12!none!" + URL, uniqueId);
		assertEquals("", new PXRResourceId(uniqueId).getSide());
	}

	@Test
	public void otherFormsAreNotParsed() {
		// not four fields: nothing is taken over
		PXRResourceId id = new PXRResourceId("PowerXpert!12!none!");
		assertNull(id.getAccessUrl());
		assertEquals(0, id.getHierarchyId());
		// a hierarchy id that is no number stays 0, the other fields are taken over
		id = new PXRResourceId("PowerXpert!x!none!" + URL);
		assertEquals(0, id.getHierarchyId());
		assertEquals(URL, id.getAccessUrl());

		// Only the PowerXpert form is recognised; a plain string without the prefix and separators
		// is rejected.
		assertTrue(PXRResourceId.isPowerXpertUniqueId("PowerXpert!1!none!" + URL));
		assertFalse(PXRResourceId.isPowerXpertUniqueId("SiteScan"));
	}
}
