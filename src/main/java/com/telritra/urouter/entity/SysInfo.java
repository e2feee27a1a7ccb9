/*
 * Exposes system status values from an attribute map held by DeviceConfigBase. Each getter reads
 * one attribute by name and substitutes a fallback when StringUtil.isNull reports it, so callers
 * never receive null from these getters.
 */
package com.telritra.urouter.entity;

import com.mivivik.util.StringUtil;

import java.util.Map;

/**
 * 宽带猫系统信息解析
 *
 */
public class SysInfo extends DeviceConfigBase
{
	private static final long serialVersionUID = -5864030639984379655L;

	/**
	 * The map is handed straight to DeviceConfigBase, which serves every getAttValByAttrName
	 * lookup below.
	 */
	public SysInfo(Map<String, String> configParaMap)
	{
		super(configParaMap);
	}
	
	/**
     * 获取路由器的运行时长，默认00:00:0
     * @return
     */
    public String getRuningTotalTime()
    {
    	String uptime = getAttValByAttrName("uptime");
    	if(StringUtil.isNull(uptime))
    	{
    		// Fallback text shown when the uptime attribute is missing or empty; every other
    		// getter falls back to an empty string.
    		uptime = "00:00:0";
    	}
    	
        return uptime;
    }
    
    /**
     * 设备型号
     * @return
     */
    public String getDeviceTypeName()
    {
    	String model = getAttValByAttrName("sys_model");
    	if(StringUtil.isNull(model))
    	{
    		model = "";
    	}
    	
        return model;
    }
    
    /**
     * 获取固件版本
     * @return
     */
    public String getFirmwareVersion()
    {
    	String fmVersionStr = getAttValByAttrName("firmware_version");
    	if(StringUtil.isNull(fmVersionStr))
    	{
    		fmVersionStr = "";
    	}
    	
        return fmVersionStr;
    }
    
    /**
     * 获取硬件版本
     * @return
     */
    public String getHardwareVersion()
    {
    	String hdVersionStr = getAttValByAttrName("hardware_version");
    	if(StringUtil.isNull(hdVersionStr))
    	{
    		hdVersionStr = "";
    	}
    	
        return hdVersionStr;
    }
    
    /**
     * 获取宽带猫序列号
     * @return
     */
    public String getSn()
    {
    	String sn = getAttValByAttrName("sn");
    	if(StringUtil.isNull(sn))
    	{
    		sn = "";
    	}
    	
        return sn;
    }
    
    /**
     * 获取宽带猫MAC地址
     * @return
     */
    public String getMac()
    {
    	// The MAC comes from the uplink_interface_mac attribute.
    	String mac = getAttValByAttrName("uplink_interface_mac");
    	if(StringUtil.isNull(mac))
    	{
    		mac = "";
    	}
    	
        return mac;
    }
    
    /**
     * 获取宽带猫所在的位置
     * @return
     */
    public String getLocation()
    {
    	String location = getAttValByAttrName("location");
    	if(StringUtil.isNull(location))
    	{
    		location = "";
    	}
    	
        return location;
    }

    /**
     * 获取宽带猫工作模式
     * @return
     */
    public String getWorkMode()
    {
        // Same empty-string fallback for the work_mode attribute.
        String work_mode = getAttValByAttrName("work_mode");
        if(StringUtil.isNull(work_mode))
        {
            work_mode = "";
        }
        
        return work_mode;
    }
    
}
