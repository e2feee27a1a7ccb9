/*
 * Holds the values entered in a router setup guide as public fields and checks them: the Wi-Fi
 * name and password, the admin login password and the WAN connection settings. Each check method
 * returns an empty string when the values pass and otherwise the localized message of the first
 * rule that fails, so callers test for emptiness. checkWanConfig dispatches on wan_type and relies
 * on isIP and isDNS for the static address fields. reset returns the entered values to their
 * defaults but leaves mConfigType unchanged.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.R;
import com.telritra.urouter.utils.StringUtil;
import com.mivivik.util.LogUtil;

import java.io.Serializable;
import java.util.regex.Pattern;

public class StationCfgGuideInfo implements Serializable {
	
	/**
	 * toString returns localized display labels, so the text depends on the app's resources and
	 * cannot serve as a stable key.
	 */
	public enum WanType {
		UNKONWN,
		DHCP,
		PPPoE,
		Static;
		public String toString(){
			switch (this) {
			case DHCP:
				return StringUtil.getResourcesString(R.string.wan_type_dhcp);
			case PPPoE:
				return StringUtil.getResourcesString(R.string.wan_type_pppoe);
			case Static:
				return StringUtil.getResourcesString(R.string.wan_type_static);
			default:
				return StringUtil.getResourcesString(R.string.wan_type_unkonw);
			}
		}
	};
	
	public enum ConfigType {
		LOGIN_PWD,
		SSID_AND_PWD,
		INTERNET_TYPE,
		NONE,
		ALL
	}
	
	private static final String TAG = "StationCfgGuideInfo";
	
	private static final long serialVersionUID = 4882711131925143052L;
	
	public ConfigType mConfigType = ConfigType.ALL;
	public WanType wan_type = WanType.UNKONWN;
	public boolean isEncrpt = true;
	public String wifi_ssid = null;
	public String wifi_mac;
	public String wifi_password = null;
	public String login_password_old = null;
	public String login_password_new = null;
	public String pppoe_username = null;
	public String pppoe_password = null;
	public String static_ip = null;
	public String static_mask = null;
	public String static_gateway = null; 
	public String static_dns = null;
	public boolean isManual;
	
	public void reset() {
		wan_type = WanType.UNKONWN;
		wifi_mac = null;
		isEncrpt = true;
		wifi_ssid = null;
		wifi_password = null;
		pppoe_username = null;
		pppoe_password = null;
		login_password_old = null;
		login_password_new = null;
		static_ip = null;
		static_mask = null;
		static_gateway = null;
		static_dns = null;
		isManual = false;
	}
	
	/**
	 * SSID length is counted in UTF-8 bytes, with a limit of 32. An empty or blank password skips
	 * the password rules; otherwise it needs at least 8 characters, must be an English-only string
	 * and may be at most 32 UTF-8 bytes. Any exception, such as one from a null password, yields
	 * the internal-error message.
	 */
	public String checkWirelessConfig() {
		String check_result = "";
		try {
			if (StringUtil.isNull(this.wifi_ssid))
				check_result = StringUtil.getResourcesString(R.string.error_code_ssid_is_null);
			else if(StringUtil.getUTF8StrLen(this.wifi_ssid) > 32)
				check_result = StringUtil.getResourcesString(R.string.error_code_ssid_is_too_long);
			else if (this.wifi_password.trim().length() > 0) {
				if (this.wifi_password.length() < 8)
					check_result = StringUtil.getResourcesString(R.string.error_code_ssid_password_too_short);
				else if (!StringUtil.isEngStr(this.wifi_password))
					check_result = StringUtil.getResourcesString(R.string.error_code_ssid_password_not_en_str);
				else if(StringUtil.getUTF8StrLen(this.wifi_password) > 32)
					check_result = StringUtil.getResourcesString(R.string.error_ssid_conn_pwd_too_long);
			}
			
		} catch (Exception e) {
			check_result = StringUtil.getResourcesString(R.string.error_code_internal_error);
			LogUtil.error(TAG, "<func: checkConfig> error:" + e.toString());
		}
		
		return check_result;
	}
	
	public String checkLoginPwdConfig()
	{
		String check_result = "";
		// Rules are checked in order: at least 4 characters, English-only, at most 31 UTF-8 bytes;
		// login_password_new must be set before calling.
		if (this.login_password_new.length() < 4)
			check_result = StringUtil.getResourcesString(R.string.error_code_login_password_too_short);
		else if (!StringUtil.isEngStr(this.login_password_new))
			check_result = StringUtil.getResourcesString(R.string.error_code_ssid_password_not_en_str);
		else if(StringUtil.getUTF8StrLen(this.login_password_new) > 31)
			check_result = StringUtil.getResourcesString(R.string.error_web_login_pwd_too_long);
		return check_result;
	}
	
	public String checkWanConfig() {
		String check_result = "";
		// DHCP and UNKONWN check no fields, so they always pass.
		switch (wan_type) {
		case DHCP:
			break;
		case PPPoE:
			if (StringUtil.isNull(pppoe_username))
				check_result = StringUtil.getResourcesString(R.string.error_code_pppoe_username_is_null);
			else if (!StringUtil.isEngStr(pppoe_username))
				check_result = StringUtil.getResourcesString(R.string.error_code_pppoe_username_include_ch_str);
			else if (StringUtil.isNull(pppoe_password))
				check_result = StringUtil.getResourcesString(R.string.error_code_pppoe_password_str_error);
			break;
		case Static:
			if (!isIP(static_ip))
				check_result = StringUtil.getResourcesString(R.string.error_code_static_ip_error);
			else if(!isIP(static_mask))
				check_result = StringUtil.getResourcesString(R.string.error_code_static_mask_error);
			else if(!isIP(static_gateway))
				check_result = StringUtil.getResourcesString(R.string.error_code_static_gateway_error);
			else if(!isDNS(static_dns))
				check_result = StringUtil.getResourcesString(R.string.error_code_static_dns_error);
			break;
		}
		return check_result;
	}

	// Accepts a single IP, or exactly two IPs separated by "," or ";"
	public boolean isDNS(String text) {
		boolean ret_val = false;
		String[] str_arr = null;
		if (!StringUtil.isNull(text)) {
			str_arr = text.split(",");
			if (str_arr.length != 2) {
				str_arr = text.split(";");
				if (str_arr.length != 2) {
					ret_val = isIP(text);
					return ret_val;					
				}
			}

			// Both parts must be valid; the loop stops at the first one that is not.
			for (int i = 0; i < str_arr.length; i++) {
				ret_val = isIP(str_arr[i]);
				if (!ret_val)
					break;
			}
		}

		return ret_val;
	}

	public boolean isIP(String text) {
		boolean ret_val = false;
		if (!StringUtil.isNull(text)) {
			Pattern pattern = Pattern
					.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
							+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
							+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
							+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
			ret_val = text.matches(pattern.toString());
		}
		return ret_val;
	}
}
