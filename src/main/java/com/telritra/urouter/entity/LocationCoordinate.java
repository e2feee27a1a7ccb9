/*
 * Keeps a latitude and longitude in decimal degrees and formats each one as degrees, minutes and
 * seconds joined by dots, followed by a hemisphere letter.
 */
package com.telritra.urouter.entity;

/** 经纬度信息 */
public class LocationCoordinate {
	/** 纬度 */
	private double mLatitude;
	/** 经度 */
	private double mLongitude;

	/**
	 * Longitude comes first in the parameter list and latitude second.
	 */
	public LocationCoordinate(double longitude, double latitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public String getStrLatitude() {
		String ret = "";
		int temp = (int) mLatitude;
		ret += (temp + ".");
		// For example, 39.5 gives 39 degrees, then 0.5 times 60 is 30 minutes, then 0 seconds, so
		// the result is 39.30.0N. A value of exactly 0 gets S.
		double sec = (mLatitude - temp) * 60;
		temp = (int) sec;
		ret += (temp + ".");
		sec = (sec - temp) * 60;
		temp = (int) sec;
		ret += (temp);

		ret += (mLatitude > 0 ? "N" : "S");
		return ret;
	}

	public String getStrLongitude() {
		String ret = "";
		int temp = (int) mLongitude;
		ret += (temp + ".");
		double sec = (mLongitude - temp) * 60;
		temp = (int) sec;
		ret += (temp + ".");
		sec = (sec - temp) * 60;
		temp = (int) sec;
		ret += (temp);

		ret += (mLongitude > 0 ? "E" : "W");
		return ret;
	}

}
