package com.telritra.urouter.entity;

import android.content.Context;

import com.mivivik.util.BhuCookie;
import com.mivivik.util.StringUtil;

/**
 * 本地登录密码保存到cookie
 */
public class LocalLoginPwdCookie {
	private static String SUFFIX = "PWD_LOGIN";
	private BhuCookie mCookie;
	
	public LocalLoginPwdCookie(BhuCookie bhuCookie) {
		mCookie = bhuCookie;
	}
	public LocalLoginPwdCookie(Context context) {
		mCookie = new BhuCookie(context);
	}
	
	/**
	 * 根据当前连接Router 的MAC地址，生成cookie的key值
	 * @param mac mac地址
	 * @return key
	 */
	private String getCookiesKey(String mac){
		// One key per router MAC, e.g. "AA:BB" gives "AA:BBPWD_LOGIN". The MAC is used as passed,
		// so a different case gives a different key.
		return (mac + SUFFIX);
	}
	
	/**
	 * 保存 当前Mac 的 pwd
	 * @param mac
	 * @param pwd
	 */
	public void save(String mac, String pwd) {
		// An empty MAC is ignored, so no password is stored under the bare suffix.
		if (!StringUtil.isNull(mac)) {
			mCookie.putExtra(getCookiesKey(mac), pwd);
		}
	}
	
	/**
	 * 读取 当前Mac 的 pwd
	 * @param mac
	 * @return pwd
	 */
	public String get(String mac) {
		return (StringUtil.isNull(mac)) ? null : mCookie.getStringExtra(getCookiesKey(mac));
	}
}
