/*
 * Exposes one network interface's settings, read by attribute name from the configuration map of a
 * DeviceConfigBase, and builds the XML string that submits a new enable state. The constructor
 * hands the source's map to the superclass and then copies each attribute into a field. Later
 * changes to that map are therefore not seen by the fields. The getters return an empty string in
 * place of null.
 */
package com.telritra.urouter.entity;

import com.mivivik.util.StringUtil;

/**
 * 接口配置
 */
public class InterfaceConfig extends DeviceConfigBase {

	private static final long serialVersionUID = 1933586458327817051L;
	

	/**
	 * This head and tail wrap every fragment that setEnable returns.
	 */
	private static  String  mSubmitHead = "<dev><net><interface>";
	private static  String  mSubmitTail = "</interface></net></dev>";
	
	
	/** @Fields name: 名称 */
	private String name;
	/** @Fields enable:使能 */
	private String enable;
	/** @Fields ip: IP */
	private String ip;
	/** @Fields netmask: 掩码 */
	private String netmask;
	/** @Fields backup_ip:备份IP */
	private String backupIp;
	/** @Fields backup_netmask:备份掩码 */
	private String backupNetmask;
	/** @Fields ip_mode:网络方式 */
	private String ipMode;
	/** @Fields static_dhcp:网络方式(DHCP) */
	private String staticDhcp;
	/** @Fields real_ip */
	private String realIp;

	
	public InterfaceConfig(DeviceConfigBase deviceConfigBase) {
		super(deviceConfigBase.getConfigParaMap());
		initFromMap();
	}

	protected void initFromMap() {
		
	    name =  getAttValByAttrName("name");
	    enable =getAttValByAttrName("enable");
	    ip =getAttValByAttrName("ip");
	    netmask = getAttValByAttrName("netmask");
	    backupIp = getAttValByAttrName("backup_ip");
	    backupNetmask = getAttValByAttrName("backup_netmask");
	    ipMode = getAttValByAttrName("ip_mode");
	    staticDhcp = getAttValByAttrName("static_dhcp");
	    realIp = getAttValByAttrName("real_ip");

	}

	public String getRealIp() {
		return realIp == null? "" : realIp;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public String getEnable() {
		return enable == null ? "" : enable;
	}

	public String getIp() {
		return  StringUtil.isNull(ip) ? "" : ip ;
	}

	public String getNetmask() {
		return netmask == null ? "" : netmask;
	}

	public String getBackupIp() {
		return backupIp == null ? "" :backupIp ;
	}

	public String getBackupNetmask() {
		return backupNetmask == null ? "" : backupNetmask;
	}

	public String getIpMode() {
		return ipMode == null ? "" : ipMode;
	}
	
	public String getStaticDhcp() {
		return staticDhcp == null ? "" : staticDhcp;
	}

	/**
	 * 设置使能
	 * @param isEnable
	 * @return 提交用的配置串
	 */
	public String setEnable(boolean isEnable) {
		
	
		// Stores enable or disable and returns the fragment with the current name. For example,
		// name lan and true give <dev><net><interface><ITEM name="lan"
		// enable="enable"/></interface></net></dev>.
		enable = isEnable ? "enable": "disable";
		return  mSubmitHead +  "<ITEM name=\""+getName()+"\" " + "enable=\"" + enable + "\"/>" + mSubmitTail;	
	}

	
}
