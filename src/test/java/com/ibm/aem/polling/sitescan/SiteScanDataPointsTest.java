package com.ibm.aem.polling.sitescan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.aem.common.resource.CoolingUnit;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.IPDU;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.UPS;

import java.util.function.Function;

import org.junit.Test;

/**
 * The data points the SiteScan handlers ask for: one per value SiteScanHandler reads back for the
 * machine type, as "/#<uniqueID>/<point>/present_value".
 */
public class SiteScanDataPointsTest {

	private static <T extends EnergyManagedResource> T unit(T emr, String machineType, String uniqueID) {
		emr.setMachineType(machineType);
		emr.setUniqueID(uniqueID);
		return emr;
	}

	private static void assertCounts(Object[][] expected, Function<String, String[]> points) {
		for (Object[] e : expected) {
			String mt = (String) e[0];
			String[] p = points.apply(mt);
			assertEquals(mt, ((Integer) e[1]).intValue(), p.length);
			for (String path : p) {
				assertTrue(mt + ": " + path, path.matches("/#u1/[a-z0-9_]+/present_value"));
			}
		}
	}

	@Test
	public void coolingUnitPointCountsMatchTheHandler() {
		Object[][] expected = { { "C10", 8 }, { "CDU", 8 }, { "CSU", 1 }, { "CSE", 1 }, { "L00", 7 }, { "L0B", 6 }, { "L8T", 8 }, { "L10", 8 },
				{ "LAM", 8 }, { "LAM_CUSTOM", 8 }, { "LSM", 7 }, { "MM2", 8 }, { "XDC", 8 }, { "XDP", 8 }, { "ICOM", 5 }, { "c10", 8 } };
		assertCounts(expected, mt -> new SiteScanCRACHandler().process(unit(new CoolingUnit(), mt, "u1")));
		assertArrayEquals(new String[] { "/#crac1/ret_temp/present_value", "/#crac1/ret_humd/present_value", "/#crac1/high_temp/present_value",
				"/#crac1/low_temp/present_value", "/#crac1/high_humd/present_value", "/#crac1/low_humd/present_value",
				"/#crac1/airflow_loss/present_value", "/#crac1/power_loss/present_value" },
				new SiteScanCRACHandler().process(unit(new CoolingUnit(), "C10", "crac1")));
	}

	@Test
	public void pduPointCountsMatchTheHandler() {
		Object[][] expected = { { "PMP", 4 }, { "VCF", 4 }, { "VCM", 4 }, { "STS", 7 }, { "PM2", 4 }, { "EDS", 7 }, { "ST2", 4 } };
		assertCounts(expected, mt -> new SiteScanPDUHandler().process(unit(new IPDU(), mt, "u1")));
	}

	@Test
	public void breakerPanelAsksForItsTotalThenEachBreaker() {
		IPDU panel = unit(new IPDU(), "ldm-main", "#ldm1");
		for (String id : new String[] { "#brk1", "#brk2" }) {
			PhysicalSensor breaker = new PhysicalSensor();
			breaker.setUniqueID(id);
			breaker.setName(id);
			panel.addSensor(breaker);
		}
		assertArrayEquals(new String[] { "/#ldm1/out_kw/present_value", "/#brk1/pwr/present_value", "/#brk2/pwr/present_value" },
				new SiteScanPDUHandler().process(panel));
	}

	@Test
	public void upsPointCountsMatchTheHandler() {
		Object[][] expected = { { "GXT2", 8 }, { "IMP", 6 }, { "PNX", 9 }, { "PNF", 11 }, { "PHN", 5 }, { "PGX", 9 }, { "SSM", 12 }, { "US3", 6 },
				{ "SSC", 13 }, { "SMS", 6 }, { "SMM", 12 }, { "SM4", 11 }, { "SM3", 8 }, { "SCC", 6 }, { "SC4", 8 }, { "PPS", 11 }, { "MMS", 8 },
				{ "NXL-MMS", 6 }, { "NXL-SCC", 3 }, { "NXL-SMS", 6 }, { "MM4", 13 } };
		assertCounts(expected, mt -> new SiteScanUPSHandler().process(unit(new UPS(), mt, "u1")));
	}

	@Test
	public void unknownMachineTypeGivesNull() {
		assertNull(new SiteScanCRACHandler().process(unit(new CoolingUnit(), "XYZ", "u1")));
		assertNull(new SiteScanPDUHandler().process(unit(new IPDU(), "XYZ", "u1")));
		assertNull(new SiteScanUPSHandler().process(unit(new UPS(), "XYZ", "u1")));
	}
}
