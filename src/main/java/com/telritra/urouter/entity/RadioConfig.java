/*
 * Wraps the parameter map of a device config as one radio's settings, reading the name, country,
 * mode, channel, power and max_power attributes once in the constructor. Getters turn missing text
 * into an empty string and parse the numeric values with fixed defaults. Each setter updates the
 * stored value and returns an XML fragment under dev, wifi and radio elements that carries only
 * the changed attributes, keyed by the radio name.
 */
package com.telritra.urouter.entity;

import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

public class RadioConfig extends DeviceConfigBase {
	private static final String TAG = "RadioConfig";

	private static final long serialVersionUID = -5962857475015180457L;
	private String name;
	private String country;
	private String mode;
	private String channel;
	private String power;
	private String maxPower;

	public RadioConfig(DeviceConfigBase deviceConfigBase) {
		super(deviceConfigBase.getConfigParaMap());
		initFromMap();
	}

	protected void initFromMap() {
		this.name = this.getAttValByAttrName("name");
		this.country = this.getAttValByAttrName("country");
		this.mode = this.getAttValByAttrName("mode");
		this.channel = this.getAttValByAttrName("channel");
		this.power = this.getAttValByAttrName("power");
		this.maxPower = this.getAttValByAttrName("max_power");
	}

	public String getName() {
		return this.name == null ? "" : this.name;
	}

	public String getCountry() {
		return this.country == null ? "" : this.country;
	}

	public String getMode() {
		return this.mode == null ? "" : this.mode;
	}

	/**
	 * Returns 0 when the channel is missing or not an integer; index 2 of the stack trace is the
	 * method that called this getter, and its name goes into the log.
	 */
	public int getChannel() {
		int iChannel = 0;
		try {
			if(!StringUtil.isNull(this.channel))
				iChannel = Integer.parseInt(this.channel);
		} catch (Exception e) {
			LogUtil.error(TAG, "<Func: "
					+ Thread.currentThread().getStackTrace()[2].getMethodName()
					+ "> Channel is not a Number exception:" + e.toString());
		}
		
		return iChannel;		
	}

	/**
	 * Falls back to 27 when power is missing or unparsable, so callers always get a number;
	 * getMaxPower uses the same default.
	 */
	public int getPower() {
		int iPower = 27;
		try {
			if(!StringUtil.isNull(this.power))
				iPower = Integer.parseInt(this.power);
			
		} catch (Exception e) {
			LogUtil.error(TAG, "<Func: "
					+ Thread.currentThread().getStackTrace()[2].getMethodName()
					+ "> Power is not a Number exception:" + e.toString());
		}
		
		return iPower;
	}

	public int getMaxPower() {
		int iMaxPower = 27;
		try {
			if(!StringUtil.isNull(this.maxPower))
			iMaxPower = Integer.parseInt(this.maxPower);
		} catch (Exception e) {
			LogUtil.error(TAG, "<Func: "
					+ Thread.currentThread().getStackTrace()[2].getMethodName()
					+ "> maxPower is not a Number exception:" + e.toString());
		}
		return iMaxPower;
	}

	private static String mSubmitHead = "<dev><wifi><radio>";
	private static String mSubmitTail = "</radio></wifi></dev>";

	/**
	 * For example, setPower(20) on a radio named wifi0 returns <dev><wifi><radio><ITEM
	 * name="wifi0" power="20"/></radio></wifi></dev>; the name is inserted as is.
	 */
	public String setPower(int power) {
		this.power = power + "";
		return mSubmitHead + "<ITEM name=\"" + this.getName() + "\" "
				+ "power=" + "\"" + power + "\"/>" + mSubmitTail;
	}

	public String setChannel(int channel) {
		this.channel = channel + "";
		return mSubmitHead + "<ITEM name=\"" + this.getName() + "\" "
				+ "channel=" + "\"" + channel + "\"/>" + mSubmitTail;
	}

	public String setPowerAndChannel(int power, int channel) {
		this.channel = channel + "";
		this.power = power + "";
		return mSubmitHead + "<ITEM name=\"" + this.getName() + "\" "
				+ "power=" + "\"" + this.power + "\" " + "channel=" + "\""
				+ this.channel + "\" " + "/>" + mSubmitTail;
	}

}
