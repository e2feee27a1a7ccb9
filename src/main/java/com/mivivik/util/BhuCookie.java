/*
 * Persists small settings in one private SharedPreferences file named by BHU_COOKIE. Typed getters
 * fall back to defaults, and setters commit at once. Ints and doubles can be kept either natively
 * or as strings, and the string-stored ones must be read back through the matching ByString
 * getter.
 */
package com.mivivik.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BhuCookie {

	public static final String BHU_COOKIE = "bhu_cookie";
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	public BhuCookie(Context context){
	  sp = context.getSharedPreferences(BHU_COOKIE, Context.MODE_PRIVATE);
	  editor = sp.edit();
	}
	
	public boolean getBooleanExtra(String key,boolean defaultValue){
		boolean value = defaultValue;
		try{
			value = sp.getBoolean(key, defaultValue);
		}catch(Exception e ){
			
		}
		return value;
	}
	
	public String getDoubleExtraByString(String key){
		String value = sp.getString(key, null);
		String displayValue = "";
		if(value != null ){
			try{
				displayValue = NumberPlan.formatLeast0Round(Double.parseDouble(value));
			}catch(Exception e){
			}
		}
		return displayValue;
	}
	
	/**
	 * Returns -1 both when the key is missing and when the stored value is not an int, such as one
	 * written by putIntExtra.
	 */
	public int getIntExtra(String key){
		int value = -1;
		try{
			value = sp.getInt(key, -1);
		}catch(Exception e){
			
		}
		return value;
	}
	
	/**
	 * Reads a value written by putIntExtra: a stored "42" returns "42", while a missing key or
	 * "4.2" returns an empty string.
	 */
	public String getIntExtraByString(String key){
		String value = sp.getString(key,null);
		String displayValue = "";
		if(value != null){
			try{
				displayValue = "" + Integer.parseInt(value);
			}catch(Exception e){
			}
		}
		return displayValue;
	}
	
	public String getStringExtra(String key){
		return sp.getString(key, null);
	}
	
	public void putDoubleExtra(String key,double value){
		editor.putString(key, value+"");
		editor.commit();
	}
	
	public void putExtra(String key,boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void putExtra(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putExtra(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putIntExtra(String key,int value){
		editor.putString(key, value + "");
		editor.commit();
	}
	
	public void removeKey(String key){
		editor.remove(key);
		editor.commit();
	}
}
