/*
 * Pins the input rules that StationCfgGuideInfo's check methods enforce. Each helper fills a fresh
 * StationCfgGuideInfo with only the fields one check reads and returns that check's answer. A
 * check answers the empty string when the input passes, and otherwise the text of one string
 * resource. msg() looks that text up through Robolectric's application, so the assertions compare
 * whole messages in whatever locale the resources resolve to. Every helper builds its own object,
 * so no case can see another's state. Each limit is tested on both sides.
 */
package com.telritra.urouter.ui;

import static org.junit.Assert.*;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationCfgGuideInfo.WanType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input checks of the settings screens and the wizard (StationCfgGuideInfo's, as the screens call them). */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	private static String msg(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Only the new password is set, so a pass here shows the check needs no other field to be
	 * filled.
	 */
	private static String adminPwd(String pwd) {
		StationCfgGuideInfo info = new StationCfgGuideInfo();
		info.login_password_new = pwd;
		return info.checkLoginPwdConfig();
	}

	private static String wifi(String ssid, String key) {
		StationCfgGuideInfo info = new StationCfgGuideInfo();
		info.wifi_ssid = ssid;
		info.wifi_password = key;
		return info.checkWirelessConfig();
	}

	/**
	 * The WAN check is chosen by wan_type. With PPPoE set, only the account and password are
	 * filled here; the DHCP case below passes with nothing filled at all.
	 */
	private static String pppoe(String user, String pwd) {
		StationCfgGuideInfo info = new StationCfgGuideInfo();
		info.wan_type = WanType.PPPoE;
		info.pppoe_username = user;
		info.pppoe_password = pwd;
		return info.checkWanConfig();
	}

	private static String staticWan(String ip, String mask, String gateway, String dns) {
		StationCfgGuideInfo info = new StationCfgGuideInfo();
		info.wan_type = WanType.Static;
		info.static_ip = ip;
		info.static_mask = mask;
		info.static_gateway = gateway;
		info.static_dns = dns;
		return info.checkWanConfig();
	}

	@Test
	public void adminPasswordNeedsFourToThirtyOneAsciiCharacters() {
		// Both ends are inclusive: 4 and 31 characters pass, 3 is too short and 32 too long. The
		// empty string has no message of its own and gets the too-short one.
		assertEquals("", adminPwd("abcd"));
		assertEquals("", adminPwd("a".repeat(31)));
		assertEquals(msg(R.string.error_code_login_password_too_short), adminPwd(""));
		assertEquals(msg(R.string.error_code_login_password_too_short), adminPwd("abc"));
		// pässwort has eight characters, long enough, so only the non-ASCII ä can fail it; the
		// admin check answers with the same message the Wi-Fi key uses for that.
		assertEquals(msg(R.string.error_code_ssid_password_not_en_str), adminPwd("pässwort"));
		assertEquals(msg(R.string.error_web_login_pwd_too_long), adminPwd("a".repeat(32)));
	}

	@Test
	public void wifiNameUpTo32BytesAndKeyEmptyOrEightTo32Ascii() {
		// The name limit counts UTF-8 bytes, three per CJK character: 9 such characters (27 bytes)
		// pass, while 11 (33 bytes) fail where 32 ASCII characters pass.
		assertEquals("", wifi("a".repeat(32), "12345678"));
		assertEquals("", wifi("家里的无线网络名称", "")); // 27 bytes; no key: an open network
		assertEquals(msg(R.string.error_code_ssid_is_null), wifi("", "12345678"));
		assertEquals(msg(R.string.error_code_ssid_is_too_long), wifi("家里的无线网络名称很长", "12345678")); // 33 bytes
		// Key bounds are 8 to 32, both inclusive: 7 is too short, 33 too long and 32 passes. An
		// empty key is the one short key that is allowed.
		assertEquals(msg(R.string.error_code_ssid_password_too_short), wifi("Home", "1234567"));
		// Eight characters, or 24 UTF-8 bytes, meet the length rule either way, so the failure
		// comes only from the characters not being ASCII.
		assertEquals(msg(R.string.error_code_ssid_password_not_en_str), wifi("Home", "密码密码密码密码"));
		assertEquals(msg(R.string.error_ssid_conn_pwd_too_long), wifi("Home", "a".repeat(33)));
		assertEquals("", wifi("Home", "a".repeat(32)));
	}

	@Test
	public void pppoeNeedsAnAsciiAccountAndAPassword() {
		// A one-character password passes; of the cases here, only an empty one is refused.
		assertEquals("", pppoe("user@isp", "s"));
		assertEquals(msg(R.string.error_code_pppoe_username_is_null), pppoe("", "s"));
		assertEquals(msg(R.string.error_code_pppoe_username_include_ch_str), pppoe("用户", "s"));
		assertEquals(msg(R.string.error_code_pppoe_password_str_error), pppoe("user@isp", ""));
		// DHCP passes with every field unset, so the PPPoE and static rules apply only under their
		// own wan_type.
		StationCfgGuideInfo dhcp = new StationCfgGuideInfo();
		dhcp.wan_type = WanType.DHCP;
		assertEquals("", dhcp.checkWanConfig());
	}

	@Test
	public void staticWanNeedsIpv4FieldsAndOneOrTwoDnsServers() {
		// Two DNS servers may be split by a comma or a semicolon; a space is not a separator (see
		// the bad list below).
		assertEquals("", staticWan("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53"));
		assertEquals("", staticWan("192.0.2.10", "255.255.255.0", "192.0.2.1", "8.8.8.8,8.8.4.4"));
		assertEquals("", staticWan("192.0.2.10", "255.255.255.0", "192.0.2.1", "8.8.8.8;8.8.4.4"));
		// Each entry breaks one rule of a dotted IPv4 address: empty, three parts, an octet above
		// 255, a first octet of 0, five parts, letters. The entry is passed as the assertion
		// message, so a failure names the case.
		for (String bad : new String[] { "", "192.0.2", "192.0.2.256", "0.1.2.3", "192.0.2.1.5", "a.b.c.d" }) {
			assertEquals(bad, msg(R.string.error_code_static_ip_error), staticWan(bad, "255.255.255.0", "192.0.2.1", "192.0.2.53"));
		}
		assertEquals(msg(R.string.error_code_static_mask_error), staticWan("192.0.2.10", "255.255.255", "192.0.2.1", "192.0.2.53"));
		// An empty gateway is refused, unlike an empty Wi-Fi key.
		assertEquals(msg(R.string.error_code_static_gateway_error), staticWan("192.0.2.10", "255.255.255.0", "", "192.0.2.53"));
		// Rejected DNS forms: empty, space-separated, a trailing comma with nothing after it, a
		// three-part second address, and three servers where at most two are allowed.
		for (String bad : new String[] { "", "8.8.8.8 8.8.4.4", "8.8.8.8,", "8.8.8.8,8.8.4", "1.1.1.1,2.2.2.2,3.3.3.3" }) {
			assertEquals(bad, msg(R.string.error_code_static_dns_error), staticWan("192.0.2.10", "255.255.255.0", "192.0.2.1", bad));
		}
	}
}
