/*
 * Builds the router's setup-wizard XML request and queues it for submission. WizardCommit uses the
 * guide info's config type to choose among three sections: admin password, wlan0 Wi-Fi settings
 * and WAN mode. It adds each section only when that section's required fields are filled.
 * Passwords go through JNIRsaHelper as hex strings, and plain values go through escapeXmlAttr. The
 * finished document is wrapped in a dev element and handed to a ConfigSubmitTask on
 * MessageHandle's instant queue.
 */
package com.telritra.urouter.utils;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.mivivik.util.LogUtil;

public class HttpTask {
	public static final String TAG = "HttpTask";

	/**
	 * Replaces the five XML special characters with entities so a value cannot close its quoted
	 * attribute, e.g. a&"b becomes a&amp;&quot;b; a null argument becomes the text "null".
	 */
	private static String escapeXmlAttr(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
    public static void WizardCommit(StationCfgGuideInfo cfgInfo) {
		LogUtil.trace(TAG, "<onSetWizardCommit> enter");
		String mSubmitHead = "<dev>";
		String mSubmitTail = "</dev>";

		String successMsg = com.mivivik.util.StringUtil.getResourcesString(R.string.unregister_config_guide_success);
		String errorMsg = com.mivivik.util.StringUtil.getResourcesString(R.string.unregister_config_guide_fail);
		
		StringBuilder submitStrBuilder = new StringBuilder();

		submitStrBuilder.append(mSubmitHead);

		boolean setLoginPwd = true;
		boolean setSsidPwd  = true;
		boolean setInternetType = true;
		// A type not listed keeps all three flags true, the same as ALL; NONE produces an empty
		// <dev></dev> that is still queued.
		switch (cfgInfo.mConfigType) {
		case LOGIN_PWD:
			setLoginPwd = true;
			setSsidPwd = false;
			setInternetType = false;
			break;
		case SSID_AND_PWD:
			setLoginPwd = false;
			setSsidPwd = true;
			setInternetType = false;
			break;
		case INTERNET_TYPE:
			setLoginPwd = false;
			setSsidPwd  = false;
			setInternetType = true;
			break;
		case NONE:
			setLoginPwd = false;
			setSsidPwd  = false;
			setInternetType = false;
			break;
		case ALL:
			setLoginPwd = true;
			setSsidPwd  = true;
			setInternetType = true;
			break;
		default:
			break;
		}

		//conditionnaly update
		// update login password if it is changed
		if (setLoginPwd
				&& cfgInfo.login_password_old != null
				&& cfgInfo.login_password_old.length() > 0
				&& cfgInfo.login_password_new != null
				&& cfgInfo.login_password_new.length() > 0) {
			submitStrBuilder.append("<sys><users>");
			
			submitStrBuilder.append("<ITEM name=\"admin\" ");
			//encr password it is needed
			try {
				// If encryption throws, only a warning is logged and the attribute is left out;
				// the closing /> below sits outside the try, so the element still closes.
				submitStrBuilder.append("oldpassword_rsa=\""+JNIRsaHelper.jniRsaEncryptHexStr(cfgInfo.login_password_old)+"\" ");  
				submitStrBuilder.append("password_rsa=\""+JNIRsaHelper.jniRsaEncryptHexStr(cfgInfo.login_password_new)+"\" ");  
			} 
			catch (Exception e)
			{
				LogUtil.warn(TAG, "encrypt password excption"); 
				
			};
			submitStrBuilder.append("/></users></sys>");
		}

		// update wifi ssid configuration if it is changed
		if (setSsidPwd
				&& cfgInfo.wifi_ssid != null
				&& cfgInfo.wifi_ssid.length() > 0
				) {

			submitStrBuilder.append("<wifi><vap><ITEM name=\"wlan0\" ");
			submitStrBuilder.append("ssid=\"" + escapeXmlAttr(cfgInfo.wifi_ssid) + "\" ");
			// An empty or null Wi-Fi password selects an open network instead of WPA/WPA2-PSK.
			if (cfgInfo.wifi_password != null 
					&& cfgInfo.wifi_password.length() > 0) {
				submitStrBuilder.append("auth=\"WPA/WPA2-PSK\" ");
				try {
					submitStrBuilder.append("auth_key_rsa=\""+JNIRsaHelper.jniRsaEncryptHexStr(cfgInfo.wifi_password)+"\" />");  
				} 
				catch (Exception e)
				{
				 	LogUtil.warn(TAG, "encrypt password excption"); 	
				};

			} else
				submitStrBuilder.append("auth=\"open\" />");

			submitStrBuilder.append("</vap></wifi>");
		}

		// update internet connection configuration only if it is selected and validated
		// 1. PPPoE mode needs to fill the password firstly 
		// 2. static mode needs to fill th static IP firstly
		if (setInternetType && (
				(cfgInfo.wan_type == StationCfgGuideInfo.WanType.PPPoE && cfgInfo.pppoe_password != null && cfgInfo.pppoe_password.length() > 0)
				||
				(cfgInfo.wan_type == StationCfgGuideInfo.WanType.Static && cfgInfo.static_ip != null  && cfgInfo.static_ip.length() > 0)
				||
				(cfgInfo.wan_type == StationCfgGuideInfo.WanType.DHCP)) ) {
			// The WAN block is written only when the chosen mode's key field is filled: PPPoE
			// needs a password, Static needs an IP, and DHCP needs nothing; any other WAN type
			// skips it.
			submitStrBuilder.append("<mod><basic><wan>");
			if (cfgInfo.wan_type == StationCfgGuideInfo.WanType.PPPoE) {
				submitStrBuilder.append("<ITEM mode=\"pppoe\" ");
				submitStrBuilder.append("username=\"" + escapeXmlAttr(cfgInfo.pppoe_username) + "\" ");
				try {
					submitStrBuilder.append("password_rsa=\""+JNIRsaHelper.jniRsaEncryptHexStr(cfgInfo.pppoe_password)+"\" link_mode=\"auto\" idle=\"60\" />"); 
				} 
				catch (Exception e)
				{
				 	LogUtil.warn(TAG, "encrypt password excption"); 	
				};

			} else if (cfgInfo.wan_type == StationCfgGuideInfo.WanType.Static){
				submitStrBuilder.append("<ITEM mode=\"static\" ");
				submitStrBuilder.append("ip=\"" + escapeXmlAttr(cfgInfo.static_ip) + "\" ");
				submitStrBuilder.append("netmask=\"" + escapeXmlAttr(cfgInfo.static_mask) + "\" ");
				submitStrBuilder.append("gateway=\"" + escapeXmlAttr(cfgInfo.static_gateway) + "\" ");
				submitStrBuilder.append("dns=\"" + escapeXmlAttr(cfgInfo.static_dns) + "\" />");
			}
			else {             //DHCP mode
				submitStrBuilder.append("<ITEM mode=\"dhcpc\" />");	
			}
			submitStrBuilder.append("</wan></basic></mod>");

			// Autosave is requested only together with a WAN change; DHCP alone gives
			// <dev><mod><basic><wan><ITEM mode="dhcpc" /></wan></basic></mod><sys><config><ITEM
			// autosave="enable" /></config></sys></dev>.
			submitStrBuilder.append("<sys><config>");
			submitStrBuilder.append("<ITEM autosave=\"enable\" />");
			submitStrBuilder.append("</config></sys>");
		}
		
		submitStrBuilder.append(mSubmitTail);

		// create one http submit Task,including submit URL addr and content string

		ConfigSubmitTask cst = new
				ConfigSubmitTask(DeviceNetworkHelper.SUBMIT_URL,
						submitStrBuilder.toString(), 
						successMsg,
						errorMsg,
						MessageUtil.MSG_CONFIG_GUIDE_OK, 
						MessageUtil.MSG_CONFIG_GUIDE_FAIL);

		// Nothing is sent here; the task is only added to the queue, carrying the success and
		// failure texts and message codes for later use.
		MessageHandle.getInstance().mInstantVec.add(cst);
	}
}
