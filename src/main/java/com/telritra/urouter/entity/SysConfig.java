/*
 * Holds the parsed sections of a router's system configuration and turns changes to them into XML
 * strings for submission. Callers first hand in each section through its setter, and a null
 * argument is ignored, so a section already set stays in place. Query methods read one attribute
 * from a stored section and fall back to a default when the section or value is missing: false, an
 * empty string, or port 23 or 22. Each set method first writes the new value into the stored
 * section, then reads it back to build one element. That element sits between the shared head and
 * tail strings. The method returns an empty string if the section was never set.
 */
package com.telritra.urouter.entity;

import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

/**
 * 路由器配置文件实体类
 */
public class SysConfig
{

	/**
	 * Tag passed to LogUtil.error by every error log in this class.
	 */
	private static String TAG = "SysConfig";
	
	/**
	 * Section read only by getConfigMode; this and every field below stay null until their setter
	 * receives a non-null value, and each query or set method checks its own field before use.
	 */
	private DeviceConfigBase mConfig;
	
	private DeviceConfigBase mManageTelnet;
	
	private DeviceConfigBase mManageSsh;
	
	private DeviceConfigBase mManageWeb;
	
	private DeviceConfigBase mManageInfo;
	
	private DeviceConfigBase mManageSnmp;
	
	/**
	 * Read only by the three getLocalResource methods, which return an empty string and log
	 * nothing while it is null.
	 */
	private DeviceConfigBase mLocalResource;
	
    private DeviceConfigBase mManageTunnelInfo;
	
	/**
	 * Opening and closing wrappers shared by every submit string; each builder puts exactly one
	 * section element between them, e.g. head + "<ssh> <ITEM enable=\"enable\" />" + "</ssh>" +
	 * tail.
	 */
	private static String mSubmitHead = "<dev> <sys> <manage>";
	private static String mSubmitTail = "</manage> </sys> </dev>";

    /**
     * Attribute names of the info item; saveManageInfo writes all seven in this order and
     * setLocationInfo updates three of them.
     */
    private static String TAG_INFO_HOSTNAME                 = "hostname";
    private static String TAG_INFO_DEVICENAME               = "device_name";
    private static String TAG_INFO_NETID                    = "netid";
    private static String TAG_INFO_LOCATION                 = "location";
    private static String TAG_INFO_LONGITUDE                = "longitude";
    private static String TAG_INFO_LATITUDE                 = "latitude";
    private static String TAG_INFO_COVERAGE_TYPE            = "coverage_type";
	
	/**
	 * 设置配置内容
	 * @param config
	 */
	public void setConfig(DeviceConfigBase config)
	{
		// A null argument leaves the field unchanged rather than clearing it, so once set a
		// section can only be replaced, never reset to null; every setter below follows the same
		// rule.
		if (null != config)
		{
			mConfig = config;
		}
	}
	
	/**
	 * 设置管理信息
	 * @param manageInfo
	 */
	public void setManageInfo(DeviceConfigBase manageInfo)
	{
		if (null != manageInfo)
		{
			mManageInfo = manageInfo;
		}
	}
	
	/**
	 * 设置远程登录信息
	 * @param telnet
	 */
	public void setManageTelnet(DeviceConfigBase telnet)
	{
		if (null != telnet)
		{
			mManageTelnet = telnet;
		}
	}
	
	/**
	 * 设置SSH信息
	 * @param ssh
	 */
	public void setManageSsh(DeviceConfigBase ssh)
	{
		if (null != ssh)
		{
			mManageSsh = ssh;
		}
	}
	
	/**
	 * 设置Web信息
	 * @param webInfo
	 */
	public void setManageWeb(DeviceConfigBase webInfo)
	{
		if (null != webInfo)
		{
			mManageWeb = webInfo;
		}
	}
	
	/**
	 * 设置SNMP信息
	 * @param snmpInfo
	 */
	public void setManageSnmp(DeviceConfigBase snmpInfo)
	{
		if (null != snmpInfo)
		{
			mManageSnmp = snmpInfo;
		}
	}
	
    /**
     * 设置本地资源信息
     * @param localResourceInfo
     */
    public void setLocalResource(DeviceConfigBase localResourceInfo)
    {
        if (null != localResourceInfo)
        {
            mLocalResource = localResourceInfo;
        }
    }
	
    /**
     * 设置隧道信息
     * @param tunnelInfo
     */
    public void setManageTunnelInfo(DeviceConfigBase tunnelInfo)
    {
        if (null != tunnelInfo)
        {
            mManageTunnelInfo = tunnelInfo;
        }
    }
    
	/**
	 * 获取模式类型   
	 * @return
	 */
	public String getConfigMode()
	{
		// With no config section the mode is reported as an empty string, which callers cannot
		// tell apart from an empty mode attribute.
		if (null == mConfig)
		{
			// Index 2 of the current thread's stack trace is the method that called this one, so
			// the log names the caller, not getConfigMode; every error log in this class uses the
			// same pattern.
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mConfig is null");
			return "";
		}
		
		return mConfig.getAttValByAttrName("mode");
	}
	
	/**
	 * 根据telnet的启停状态
	 * 返回true：开启telnet
	 * 返回false： 关闭telnet
	 * @return
	 */
	public boolean telnetIsOpen()
	{
		// Starts false so a missing section, a missing value and any word other than enable all
		// report telnet as off.
		boolean ret = false;
		if (null == mManageTelnet)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageTelnet is null");
		}
		else
		{
			String telnetStauts = mManageTelnet.getAttValByAttrName("enable");
			if (StringUtil.isNull(telnetStauts))
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr telnet is null");
			}
			else
			{
				// The comparison ignores case, so "ENABLE" also counts as on, while "disable" or
				// any other text leaves ret false.
				if(telnetStauts.equalsIgnoreCase("enable"))
				{
					ret = true;
				}
			}
		}
		
		return ret;
	}

	/**
	 * 根据传入的状态，修改telnet，并将修改后的整个xml文件返回
	 * @param isOpen
	 * @return
	 */
	public String setTelnet(boolean isOpen)
	{
		// Stays empty when the telnet section was never set, so an empty result means nothing was
		// built.
		String submitParaStr = "";
		if (null == mManageTelnet)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageTelnet is null");
		}
		else
		{
			StringBuilder submitStrBuilder = new StringBuilder();
			submitStrBuilder.append(mSubmitHead);
			
			if (isOpen)
			{
				// The stored section is changed before the string is built, so telnetIsOpen
				// already reports the new state even if the returned submission is never sent.
				mManageTelnet.setAttValByAttrName("enable", "enable");
			}
			else
			{
				mManageTelnet.setAttValByAttrName("enable", "disable");
			}

			submitStrBuilder.append("<telnet> <ITEM ");
			// The enable value is the fixed word just stored, so it is written without escaping;
			// the port comes from the section and goes through escapeAttrValue.
			submitStrBuilder.append("enable=\"" + mManageTelnet.getAttValByAttrName("enable") + "\" ");
			submitStrBuilder.append("port=\"" + escapeAttrValue(mManageTelnet.getAttValByAttrName("port")) + "\" />");
			submitStrBuilder.append("</telnet>");
			submitStrBuilder.append(mSubmitTail);
			submitParaStr = submitStrBuilder.toString();
		}
		
		return submitParaStr;
	}

	/**
	 * 根据http的启停状态
	 * 返回true：开启http 
	 * 返回false： 关闭http
	 * @return
	 */
	public boolean httpIsOpen()
	{
		boolean ret = false;
		if (null == mManageWeb)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageWeb is null");
		}
		else
		{
			// HTTP and HTTPS share the web section and are told apart only by the http and https
			// attribute names.
			String httpStauts = mManageWeb.getAttValByAttrName("http");
			if (StringUtil.isNull(httpStauts))
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr http is null");
			}
			else
			{
				if(httpStauts.equalsIgnoreCase("enable"))
				{
					ret = true;
				}
			}
		}
		
		return ret;
	}

	/**
	 * 根据传入的状态，修改http，并将修改后的整个xml文件返回
	 * 
	 * @param isOpen
	 * @return
	 */
	public String setHttp(boolean isOpen)
	{
		String submitParaStr = "";
		if (null == mManageWeb)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageWeb is null");
		}
		else
		{
			StringBuilder submitStrBuilder = new StringBuilder();
			submitStrBuilder.append(mSubmitHead);

			if (isOpen)
			{
				mManageWeb.setAttValByAttrName("http", "enable");
			}
			else
			{
				mManageWeb.setAttValByAttrName("http", "disable");
			}

			submitStrBuilder.append("<web> <ITEM ");
			// Only the http attribute goes into the web item; the https value stored in the same
			// section is not part of this submission.
			submitStrBuilder.append("http=\"" + mManageWeb.getAttValByAttrName("http") + "\" />");
			submitStrBuilder.append("</web>");
			submitStrBuilder.append(mSubmitTail);
			submitParaStr = submitStrBuilder.toString();
		}

		return submitParaStr;
	}
	
    /**
     * 根据https的启停状态
     * 返回true：开启https
     * 返回false： 关闭https
     * @return
     */
    public boolean httpsIsOpen()
    {
        // Same steps as httpIsOpen, reading the https attribute of the shared web section instead.
        boolean ret = false;
        if (null == mManageWeb)
        {
            LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageWeb is null");
        }
        else
        {
            String httpsStauts = mManageWeb.getAttValByAttrName("https");
            if (StringUtil.isNull(httpsStauts))
            {
                LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr http is null");
            }
            else
            {
                if(httpsStauts.equalsIgnoreCase("enable"))
                {
                    ret = true;
                }
            }
        }
        
        return ret;
    }

    /**
     * 根据传入的状态，修改https，并将修改后的整个xml文件返回
     * 
     * @param isOpen
     * @return
     */
    public String setHttps(boolean isOpen)
    {
        String submitParaStr = "";
        if (null == mManageWeb)
        {
            LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageWeb is null");
        }
        else
        {
            StringBuilder submitStrBuilder = new StringBuilder();
            submitStrBuilder.append(mSubmitHead);

            if (isOpen)
            {
                mManageWeb.setAttValByAttrName("https", "enable");
            }
            else
            {
                mManageWeb.setAttValByAttrName("https", "disable");
            }

            submitStrBuilder.append("<web> <ITEM ");
            // Mirrors setHttp but writes only the https attribute of the web item.
            submitStrBuilder.append("https=\"" + mManageWeb.getAttValByAttrName("https") + "\" />");
            submitStrBuilder.append("</web>");
            submitStrBuilder.append(mSubmitTail);
            submitParaStr = submitStrBuilder.toString();
        }

        return submitParaStr;
    }
	
	/**
	 * 获取远程登录端口，默认23
	 * @return
	 */
	public int getApTelnetPort()
	{
		// 23 is returned when the section is null, the port attribute is empty, or its text does
		// not parse as an int.
		int port = 23;
		if (null == mManageTelnet)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageTelnet is null");
		}
		else
		{
			String portStrVal = mManageTelnet.getAttValByAttrName("port");
			if (StringUtil.isNull(portStrVal))
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr telnet port is null");
			}
			else
			{
				try
				{
					// Example: "2323" gives 2323, while "abc" or " 23" with a leading space makes
					// Integer.parseInt throw, so 23 is kept and the text is logged.
					port = Integer.parseInt(portStrVal);
				}
				catch (NumberFormatException e)
				{
					LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr telnet port is not a num :"+portStrVal);
				}
			}
		}
		
		return port;
	}

	/**
	 * 设置telnet端口
	 * @param port
	 * @return
	 */
	public String setTelnetPort(String port)
	{
		String submitParaStr = "";
		if (null == mManageTelnet)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageTelnet is null");
		}
		else
		{
			String headStr = mSubmitHead;
			// The port text is stored exactly as given, with no number or range check; escaping
			// applies only to the output, so 22"x is stored as is and written as 22&quot;x.
			mManageTelnet.setAttValByAttrName("port", port);
			// Unlike setTelnet, enable is escaped here because it is read back from the section
			// rather than written just before.
			String enableStr = "enable="+"\"" + escapeAttrValue(mManageTelnet.getAttValByAttrName("enable")) + "\" ";
			String portStr = "port="+"\"" + escapeAttrValue(mManageTelnet.getAttValByAttrName("port")) + "\" />";		
			// Produces <telnet> <ITEM enable="..." port="..." /></telnet>, the same element
			// setTelnet builds, so both submissions carry the current enable and port together.
			String bodyStr = "<telnet> <ITEM " + enableStr + portStr + "</telnet>";
			String tailStr = mSubmitTail;
			submitParaStr = headStr + bodyStr + tailStr;
		}
		
		return submitParaStr;
	}
	
	/**
	 * 根据ssh的启停状态
	 * 返回true：开启ssh
	 * 返回false： 关闭ssh
	 * @return
	 */
	public boolean sshIsOpen()
	{
		// Same check as telnetIsOpen on the ssh section's enable attribute; a missing section or
		// value reports off.
		boolean ret = false;
		if (null == mManageSsh)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageSsh is null");
		}
		else
		{
			String sshStauts = mManageSsh.getAttValByAttrName("enable");
			if (StringUtil.isNull(sshStauts))
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr ssh is null");
			}
			else
			{
				if(sshStauts.equalsIgnoreCase("enable"))
				{
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * 根据传入的状态，修改ssh，并将修改后的整个xml文件返回
	 * 
	 * @param isOpen
	 * @return
	 */
	public String setSsh(boolean isOpen)
	{
		String submitParaStr = "";
		if (null == mManageSsh)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageSsh is null");
		}
		else
		{
			StringBuilder submitStrBuilder = new StringBuilder();
			submitStrBuilder.append(mSubmitHead);

			if (isOpen)
			{
				mManageSsh.setAttValByAttrName("enable", "enable");
			}
			else
			{
				mManageSsh.setAttValByAttrName("enable", "disable");
			}

			submitStrBuilder.append("<ssh> <ITEM ");
			// Only enable is sent here, and the stored ssh port is left out; setSshPort sends both
			// attributes.
			submitStrBuilder.append("enable=\"" + mManageSsh.getAttValByAttrName("enable") + "\" />");
			submitStrBuilder.append("</ssh>");
			submitStrBuilder.append(mSubmitTail);
			submitParaStr = submitStrBuilder.toString();
		}

		return submitParaStr;
	}

	/**
	 * 获取ssh端口，默认22
	 * @return
	 */
	public int getApSshPort()
	{
		// Same fallback rules as getApTelnetPort, with 22 as the default.
		int port = 22;
		if (null == mManageSsh)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageSsh is null");
		}
		else
		{
			String portStrVal = mManageSsh.getAttValByAttrName("port");
			if (StringUtil.isNull(portStrVal))
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr ssh port is null");
			}
			else
			{
				try
				{
					port = Integer.parseInt(portStrVal);
				}
				catch (NumberFormatException e)
				{
					LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr ssh port is not a num :"+portStrVal);
				}
			}
		}
	
		return port;
	}

	/**
	 * 设置ssh端口
	 * @param port
	 * @return
	 */
	public String setSshPort(String port)
	{
		String submitParaStr = "";
		if (null == mManageSsh)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageSsh is null");
		}
		else
		{
			String headStr = mSubmitHead;
			// Same steps as setTelnetPort for the ssh element: store the raw port, then escape
			// both attributes on output.
			mManageSsh.setAttValByAttrName("port", port);
			String enableStr = "enable="+"\"" + escapeAttrValue(mManageSsh.getAttValByAttrName("enable")) + "\" ";
			String portStr = "port="+"\"" + escapeAttrValue(mManageSsh.getAttValByAttrName("port")) + "\" />";		
			String bodyStr = "<ssh> <ITEM " + enableStr + portStr + "</ssh>";
			String tailStr = mSubmitTail;
			submitParaStr = headStr + bodyStr + tailStr;
		}

		return submitParaStr;
	}

	/**
	 * 根据snmp的启停状态
	 * 返回true：开启snmp
	 * 返回false： 关闭snmp
	 * @return
	 */
	public boolean snmpIsOpen()
	{
		boolean ret = false;
		if (null == mManageSnmp)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageSnmp is null");
		}
		else
		{
			// Only the enable attribute decides the SNMP state; no other SNMP attribute is read in
			// this class.
			String snmpStauts = mManageSnmp.getAttValByAttrName("enable");
			if (StringUtil.isNull(snmpStauts))
			{
				LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr snmp is null");
			}
			else
			{
				if(snmpStauts.equalsIgnoreCase("enable"))
				{
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * 根据传入的状态，修改snmp，并将修改后的整个xml文件返回
	 * 
	 * @param isOpen
	 * @return
	 */
	public String setSnmp(boolean isOpen)
	{
		String submitParaStr = "";
		if (null == mManageSnmp)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageSnmp is null");
		}
		else
		{
			StringBuilder submitStrBuilder = new StringBuilder();
			submitStrBuilder.append(mSubmitHead);

			if (isOpen)
			{
				// The SNMP submission carries only the enable attribute.
				mManageSnmp.setAttValByAttrName("enable", "enable");
			}
			else
			{
				mManageSnmp.setAttValByAttrName("enable", "disable");
			}

			submitStrBuilder.append("<snmp> <ITEM ");
			submitStrBuilder.append("enable=\"" + mManageSnmp.getAttValByAttrName("enable") + "\" />");
			submitStrBuilder.append("</snmp>");
			submitStrBuilder.append(mSubmitTail);
			submitParaStr = submitStrBuilder.toString();
		}

		return submitParaStr;
	}

	/**
	 * 获取设备名称
	 * @return
	 */
	public String getHostName()
	{
		String hostName = "";
		if(null == mManageInfo)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageInfo is null");
		}
		else
		{
			// The attribute is looked up twice; a null result becomes an empty string, so this
			// getter never returns null.
			hostName = (mManageInfo.getAttValByAttrName("hostname") == null) ? "" : mManageInfo.getAttValByAttrName("hostname");
		}
		
		return hostName;
	}
	
	
	/**
	 * 获取设备型号
	 * @return
	 */
	public String getDeviceName()
	{
		String deviceName = "";
		if(null == mManageInfo)
		{
			LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageInfo is null");
		}
		else
		{
			// Same null-to-empty substitution as getHostName, for the device_name attribute.
			deviceName = (mManageInfo.getAttValByAttrName("device_name") == null) ? "" : mManageInfo.getAttValByAttrName("device_name");
		}
		
		return deviceName;
	}
    
    /**
     * 设置设备位置信息
     * @param location
     * @param coordinate
     * @return
     */
    public String setLocationInfo(String location, LocationCoordinate coordinate)
    {
        String submitParaStr = "";
        if (null == mManageInfo)
        {
            LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageInfo is null");
        }
        else
        {
            // The three values are stored before saveManageInfo runs, which reads them back from
            // the section; coordinate supplies longitude and latitude already as strings.
            mManageInfo.setAttValByAttrName(TAG_INFO_LOCATION, location);
            mManageInfo.setAttValByAttrName(TAG_INFO_LONGITUDE, coordinate.getStrLongitude());
            mManageInfo.setAttValByAttrName(TAG_INFO_LATITUDE, coordinate.getStrLatitude());
            // Returns an empty string only if mManageInfo is null, which the check above already
            // excludes.
            submitParaStr = saveManageInfo();
        }

        return submitParaStr;
    }
	
    /**
     * 保存追加manage信息
     * @return
     */
    private String saveManageInfo()
    {
        String manageInfoSave = "";
        if (null == mManageInfo)
        {
            LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageInfo is null");
        }
        else
        {
            // All seven info attributes are re-sent with their current values, so hostname, device
            // name, netid and coverage type go out unchanged alongside the new location fields.
            manageInfoSave = mSubmitHead +
                    "<info> <ITEM " +
                    TAG_INFO_HOSTNAME + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_HOSTNAME)) + "\" " +
                    TAG_INFO_DEVICENAME + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_DEVICENAME)) + "\" " +
                    TAG_INFO_NETID + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_NETID)) + "\" " +
                    TAG_INFO_LOCATION + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_LOCATION)) + "\" " +
                    TAG_INFO_LONGITUDE + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_LONGITUDE)) + "\" " +
                    TAG_INFO_LATITUDE + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_LATITUDE)) + "\" " +
                    TAG_INFO_COVERAGE_TYPE + "=" + "\"" + escapeAttrValue(mManageInfo.getAttValByAttrName(TAG_INFO_COVERAGE_TYPE)) + "\" />" +
                    "</info>"+
                    mSubmitTail;
        }
    
        return manageInfoSave;
    }
    
    /**
     * 转义XML属性值中的特殊字符
     * @param value
     * @return
     */
    private static String escapeAttrValue(String value)
    {
        // String.valueOf turns a null value into the four-letter text null, so a missing attribute
        // is written as the word null instead of throwing.
        String str = String.valueOf(value);
        // Capacity starts at the input length and grows as entities lengthen the text.
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // Each of the five XML special characters is replaced by its entity so a value cannot
            // close the quoted attribute or open a tag. Example: a location of A&"B" becomes
            // A&amp;&quot;B&quot;.
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
    
    /**
     * 根据tunnel的启停状态
     * 返回true：开启tunnel
     * 返回false： 关闭tunnel
     * @return
     */
    public boolean tunnelIsOpen()
    {
        boolean ret = false;
        if (null == mManageTunnelInfo)
        {
            LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageTunnelInfo is null");
        }
        else
        {
            // Same enable-word check as the other IsOpen methods, on the tunnel section.
            String tunnelStauts = mManageTunnelInfo.getAttValByAttrName("enable");
            if (StringUtil.isNull(tunnelStauts))
            {
                LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Attr tunnel is null");
            }
            else
            {
                if(tunnelStauts.equalsIgnoreCase("enable"))
                {
                    ret = true;
                }
            }
        }
        
        return ret;
    }

    /**
     * 根据传入的状态，修改tunnel，并将修改后的整个xml文件返回
     * @param isOpen
     * @return
     */
    public String setTunnel(boolean isOpen)
    {
        String submitParaStr = "";
        if (null == mManageTunnelInfo)
        {
            LogUtil.error(TAG, "<Func: " + Thread.currentThread().getStackTrace()[2].getMethodName() +"> Mo mManageTunnelInfo is null");
        }
        else
        {
            StringBuilder submitStrBuilder = new StringBuilder();
            submitStrBuilder.append(mSubmitHead);
            
            if (isOpen)
            {
                mManageTunnelInfo.setAttValByAttrName("enable", "enable");
            }
            else
            {
                mManageTunnelInfo.setAttValByAttrName("enable", "disable");
            }

            // The tunnel state is submitted in an element named bhu_tunnel with only its enable
            // attribute.
            submitStrBuilder.append("<bhu_tunnel> <ITEM ");
            submitStrBuilder.append("enable=\"" + mManageTunnelInfo.getAttValByAttrName("enable") + "\" />");
            submitStrBuilder.append("</bhu_tunnel>");
            submitStrBuilder.append(mSubmitTail);
            submitParaStr = submitStrBuilder.toString();
        }
        
        return submitParaStr;
    }
    
    /**
     * Http是否可以打开
     * @return
     */
    public String getLocalResourceHttpEnable()
    {
        String httpEnable = "";
        if(null != mLocalResource)
        {
            // The value is returned as the section holds it, without the null-to-empty
            // substitution that getHostName applies.
            httpEnable = mLocalResource.getAttValByAttrName("http");
        }
        
        return httpEnable;
    }
    
    /**
     * Ftp是否可以打开
     * @return
     */
    public String getLocalResourceFtpEnable()
    {
        String ftpEnable = "";
        if(null != mLocalResource)
        {
            // Like the http value, passed through as stored; only a missing section yields the
            // empty string.
            ftpEnable = mLocalResource.getAttValByAttrName("ftp");
        }
        
        return ftpEnable;
    }
    
    /**
     * Http服务端口
     * @return
     */
    public String getLocalResourceHttpPort()
    {
        String httpPort = "";
        if(null != mLocalResource)
        {
            // The port stays text here; no parsing or default port is applied, unlike
            // getApTelnetPort.
            httpPort = mLocalResource.getAttValByAttrName("http_port");
        }
        
        return httpPort;
    }
}
