/*
 * Static helpers that turn raw WiFi values into display text: a six-byte BSSID becomes
 * colon-separated hex, encryption-type codes become labels, and packet counts, byte counts,
 * percentages and speeds become scaled strings with units. The numeric formatters share one
 * pattern: they divide by 1000 or 1024 for each unit step and round through NumberPlan.round with
 * HALF_UP. intToInetAddress unpacks the int addresses that WiFiEngine reads from DhcpInfo. The
 * methods keep no state between calls.
 */
package com.mivivik.module.wifi;

import android.util.Log;

import com.mivivik.util.NumberPlan;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class BusinessUtil {
	private static String TAG = BusinessUtil.class.getSimpleName();
	// define encrytype value
	public final static int AP_ENCRYTYPE_OPEN = 1;
	public final static int AP_ENCRYTYPE_WEP = 2;
	public final static int AP_ENCRYTYPE_EAP = 3;
	public final static int AP_ENCRYTYPE_WPA_PSK = 4;
	public final static int AP_ENCRYTYPE_WPA2_PSK = 5;
	public final static int AP_ENCRYTYPE_WPA_WPA2_PSK = 6;

	/**
	 * Returns null unless exactly six bytes are given. Integer.toHexString sign-extends negative
	 * bytes, so only the last two hex digits are kept. For example, byte -1 gives "ffffffff",
	 * which is cut to "ff", and byte 5 gives "5", which is padded to "05". The output is
	 * lowercase.
	 */
	public static String bssidByteArr2String(byte[] macByte) {
		if (macByte == null || macByte.length != 6) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		String tempStr = null;
		for (int i = 0; i < macByte.length; i++) {
			tempStr = Integer.toHexString(macByte[i]);
			if (i != macByte.length - 1) {
				if (tempStr.length() == 1) {
					sb.append("0" + tempStr.charAt(tempStr.length() - 1) + ":");
				} else if (tempStr.length() >= 2) {
					sb.append(tempStr.charAt(tempStr.length() - 2)).append(
							tempStr.charAt(tempStr.length() - 1)).append(":");
				}
			} else {
				if (tempStr.length() == 1) {
					sb.append("0" + tempStr.charAt(tempStr.length() - 1));
				} else if (tempStr.length() >= 2) {
					sb.append(tempStr.charAt(tempStr.length() - 2)).append(
							tempStr.charAt(tempStr.length() - 1));
				}
			}
		}

		return sb.toString();

	}

	/**
	 * Maps the AP_ENCRYTYPE codes 1 to 6 to labels; any other value is logged and returns null, so
	 * callers must handle null.
	 */
	public static String encryType2String(int mEncrytype) {
		String result = null;
		if (mEncrytype == AP_ENCRYTYPE_OPEN) {
			result = "OPEN";
		} else if (mEncrytype == AP_ENCRYTYPE_WEP) {
			result = "WEP";
		} else if (mEncrytype == AP_ENCRYTYPE_EAP) {
			result = "802.1x EAP";
		} else if (mEncrytype == AP_ENCRYTYPE_WPA_PSK) {
			result = "WPA PSK";
		} else if (mEncrytype == AP_ENCRYTYPE_WPA2_PSK) {
			result = "WPA2 PSK";
		} else if (mEncrytype == AP_ENCRYTYPE_WPA_WPA2_PSK) {
			result = "WPA/WPA2 PSK";
		} else {
			Log.e("ApBaseInfo", "Wrong Encry Type " + mEncrytype);
		}
		return result;
	}

	/**
	 * Scales by powers of 1000 and keeps two decimals: 1000 stays in Pkt and 1500 gives 1.5 KPkt.
	 * Counts above 1,000,000,000 match no branch and return null.
	 */
	public static String getGUnitTransStr(long len) {
		String result = null;

		if (len >= 0 && len <= 1000) {
			result = len + "  Pkt";
		} else if (len <= 1000000) {
			double dUnitGLen = (double) len / 1000;
			result = NumberPlan.round(dUnitGLen, 2, BigDecimal.ROUND_HALF_UP) + "  KPkt";
		} else if (len <= 1000000000) {
			double dUnitGLen = (double) len / 1000 / 1000;
			result = NumberPlan.round(dUnitGLen, 2, BigDecimal.ROUND_HALF_UP) + "  MPkt";
		}

		return result;
	}

	/**
	 * Works the same way in powers of 1024: 1024 stays in B and 1536 gives 1.5 KB. Values above
	 * 1024^4 return null.
	 */
	public static String getBUnitTransStr(long len) {
		String result = null;

		if (len >= 0 && len <= 1024) {
			result = len + "  B";
		} else if (len <= 1048576) {
			double dUnitGLen = (double) len / 1024;
			result = NumberPlan.round(dUnitGLen, 2, BigDecimal.ROUND_HALF_UP) + "  KB";
		} else if (len <= 1073741824) {
			double dUnitGLen = (double) len / 1024 / 1024;
			result = NumberPlan.round(dUnitGLen, 2, BigDecimal.ROUND_HALF_UP) + "  MB";
		} else if (len <= 1099511627776L) {
			double dUnitGLen = (double) len / 1024 / 1024 / 1024;
			result = NumberPlan.round(dUnitGLen, 2, BigDecimal.ROUND_HALF_UP) + "  GB";
		}

		return result;
	}

	/**
	 * 
	 * getRateTransStr：(计算百分比数值的字符串).  
	 *      
	 * @param subSize 占据的大小  
	 * @param allSize 总大小      
	 * @return String 百分比 字符串      
	 */
	public static String getRateTransStr(long subSize, long allSize) {
		String result = "0%";

		// A zero or negative part returns "0%" without dividing.
		if (subSize > 0) {
			// Multiplying by 100.0 forces floating-point division: 1 of 3 gives 33.33%.
			double dataRate = NumberPlan.round((subSize * 100.0 / allSize), 2,
					BigDecimal.ROUND_HALF_UP);
			result = dataRate + "%";
		}

		return result;
	}

	/**
	 * 
	 * getTranLen：(获取长度，并统一单位  B、KB、MB、GB).  
	 *      
	 * @param tranLen
	 * @return  字符串 长度   
	 */
	public static String getTranLen(double tranLen) {
		String unit = "B";

		// Each step rounds before the next comparison, so a value just under a boundary can move
		// up a unit. For example, 1048575 B is 1023.999 KB, which rounds to 1024.0 and becomes
		// 1.0MB. No space goes before the unit.
		if (tranLen >= 1024) {
			unit = "KB";
			tranLen = tranLen / 1024;
			tranLen = NumberPlan.round(tranLen, 1, BigDecimal.ROUND_HALF_UP);

			if (tranLen >= 1024) {
				unit = "MB";
				tranLen = tranLen / 1024;
				tranLen = NumberPlan.round(tranLen, 1, BigDecimal.ROUND_HALF_UP);

				if (tranLen >= 1024) {
					unit = "GB";
					tranLen = tranLen / 1024;
					tranLen = NumberPlan.round(tranLen, 3, BigDecimal.ROUND_HALF_UP);
				}
			}
		}

		return tranLen + unit;
	}

	public static double getMax(double oldMax, double newMax) {
		return ((newMax > oldMax) ? newMax : oldMax);
	}

	public static double getMin(double oldMin, double newMin) {
		return ((newMin < oldMin) ? newMin : oldMin);
	}

	/**
	 * 
	 * InetAddress:int address convert to InetAddress  
	 *  
	 * @param hostAddress      
	 * @return
	 */
	public static InetAddress intToInetAddress(int hostAddress) {
		// The int holds the first address byte in its lowest bits, so bytes are taken from least
		// to most significant: 0x0101A8C0 becomes 192.168.1.1.
		byte[] addressBytes = { (byte) (0xff & hostAddress),
				(byte) (0xff & (hostAddress >> 8)),
				(byte) (0xff & (hostAddress >> 16)),
				(byte) (0xff & (hostAddress >> 24)) };

		try {
			return InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e) {
			// getByAddress rejects only arrays of the wrong length, and four bytes always pass.
			throw new AssertionError();
		}
	}

	/**
	 *   
	 * getShowSpeed:(获取速率String).   
	 *        
	 * @param   speed 速率 byte/s    
	 * @return  
	 */
	public static String getShowSpeed(double speed) {
		// The value is rounded before the unit test and again after each division. The boundary is
		// strictly greater than 1024, so exactly 1024 stays as 1024.0B/S, while 2048 gives
		// 2.0KB/S. There is no unit above MB/S.
		speed = NumberPlan.round(speed, 2, BigDecimal.ROUND_HALF_UP);
		String unit = "B/S";

		if (speed <= 1024) {
			unit = "B/S";
		} else if (speed > 1024) {
			unit = "KB/S";
			speed /= 1024;
			speed = NumberPlan.round(speed, 2, BigDecimal.ROUND_HALF_UP);

			if (speed > 1024) {
				unit = "MB/S";
				speed /= 1024;
				speed = NumberPlan.round(speed, 2, BigDecimal.ROUND_HALF_UP);
			}
		}

		return speed + unit;
	}

	/**
	 *   
	 * formatScientific2:(数值取整格式化，科学计数法时保留指数部分).   
	 *        
	 * @param db1 
	 * @return  
	 */
	public static String formatScientific2(double db1) {
		// If the rounded value prints with an exponent, only the mantissa is rounded again and the
		// exponent text is put back after "E". Otherwise the rounded value is returned as it is.
		String str1 = NumberPlan.round(db1) + "";
		String str2 = null;
		String[] strarr = null;
		double db2 = 0d;

		if (str1.contains("E")) {
			strarr = str1.split("E");
		} else if (str1.contains("e")) {
			strarr = str1.split("e");
		}

		if (strarr ==null) {
			str2 = NumberPlan.round(db1) +"";
		}else{
			str1 = strarr[0];
			db2 = Double.parseDouble(str1);
			str2 = NumberPlan.round(db2) + "" + "E" + strarr[1];
		}
		
		return str2;
	}
	 
	/**
	 *  
	 * formatScientific3:(数值格式化，科学计数法时保留指数部分). 
	 *
	 * @param db1     
	 * @return  
	 */
	public static String formatScientific3(double db1) {
		// Works like formatScientific2 but uses NumberPlan.round3; any exception leaves the result
		// as the string "NaN".
		String str2 = "NaN";
		
		try {
			String str1 = NumberPlan.round3(db1) + "";
			String[] strarr = null;
			double db2 = 0d;
			
			if (str1.contains("E")) {
				strarr = str1.split("E");
			} else if (str1.contains("e")) {
				strarr = str1.split("e");
			}
			
			if (strarr ==null) {
				str2 = NumberPlan.round3(db1) +"";
			}else{
				str1 = strarr[0];
				db2 = Double.parseDouble(str1);
				str2 = NumberPlan.round3(db2) + "" + "E" + strarr[1];
			}
		} catch (Exception e) {

		}

		return str2;
	}
}
