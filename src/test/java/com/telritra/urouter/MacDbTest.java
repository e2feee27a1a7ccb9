/*
 * Loads the MAC vendor table through MacDBUtil.initDb(true), then checks that isBHUCompanyDevice
 * accepts an address with the router's prefix and rejects another vendor's, and that
 * getCompanyViaMac returns a named vendor with its own logo rather than logo_unknown.
 */
package com.telritra.urouter;

import static org.junit.Assert.*;

import com.mivivik.entity.CompanyInfo;
import com.mivivik.module.wifi.MacDBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped raw/mac_company, opened as the app opens it, tells the router maker's BSSIDs from other vendors'. */
@RunWith(RobolectricTestRunner.class)
public class MacDbTest {
	@Test
	public void tellsRouterMakerFromOtherVendors() {
		MacDBUtil.getInstance().initDb(true);
		assertTrue(MacDBUtil.isBHUCompanyDevice("84:82:F4:12:34:56"));
		assertFalse(MacDBUtil.isBHUCompanyDevice("D0:37:45:12:34:56"));
		CompanyInfo apple = MacDBUtil.getInstance().getCompanyViaMac("60:8B:0E:01:02:03");
		assertTrue(apple.companyName, apple.companyName.toLowerCase().contains("apple"));
		assertNotEquals(com.mivivik.R.drawable.logo_unknown, apple.companyImgId);
	}
}
