/*
 * Plain data holder with public fields and no behaviour.
 */
package com.telritra.urouter.entity;

public class URouterWiFiInfo {

	/**
	 * 无线名
	 */
	public String bssid;
	/**
	 * 路由器品牌
	 */
	public String company;
	/**
	 * logo对应的资源ID
	 */
	public int logoId;
}
