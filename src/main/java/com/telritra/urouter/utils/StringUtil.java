/*
 * Adds static string helpers to the base StringUtil: a UTF-8 byte count, a printable-ASCII check
 * and a version label normaliser.
 */
package com.telritra.urouter.utils;

public class StringUtil extends com.mivivik.util.StringUtil{
	public static int getUTF8StrLen(String szIn){
		int len = 0;
	 	final char[] stringChar = szIn.toCharArray();
	 	for (int i = 0; i <stringChar.length; i++) {
			char tmpChar = stringChar[i];
			// Counts bytes for each UTF-16 char. For example, "aé中" gives 1 + 2 + 3 = 6.
			if (tmpChar < 127) {
				len += 1;
			} else if (128 <= tmpChar && tmpChar <= 2047) {
				len += 2;
			} else if (2048 <= tmpChar && tmpChar <= 65535) {
				len += 3;
			}
		}
	 	return len;
	}
	public static boolean isEngStr(String szIn){
		for (int i = 0; i <szIn.length(); i++) {
			char tmpChar = szIn.charAt(i);
			// True only if every char is from 1 to 125. An empty string gives true.
			if(tmpChar <= 0 || tmpChar >= 126){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 获取版本标识 . V40 -> V40 ,  V40 Build 1444 -> V40 Build 1444
	 */
	
	public static String getSoftWare(String origin) {
		String result = "";
		String BUILD = "BUILD";
		try {
			if(origin != null){
				// The label is uppercased and split on "V", and exactly two parts are needed. For
				// example, "v40 build 1444" splits into "" and "40 BUILD 1444", then on BUILD into
				// "40 " and " 1444", which gives "V40 Build 1444". "V40" gives "V40". Any other
				// shape, a null input or any exception gives "".
				String[] array = origin.toUpperCase().split("V");
				if(array.length == 2){
					if(array[1].contains(BUILD)){
						String[] array2 = array[1].split(BUILD);
						return "V" + array2[0] + "Build" + array2[1];
					}else {
						return "V" + array[1].toLowerCase();
					}
				}else {
					return result;
				}
			}else {
				return result;
			}
		} catch (Exception e) {
			return result;
		}

	}
}
