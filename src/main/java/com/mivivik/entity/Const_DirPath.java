/*
 * Builds file paths on external storage under one base folder. The root is read once when the
 * class loads. The base folder can be changed at runtime with setBasePath, and each getter joins
 * the current base at call time, so paths fetched after the change follow it. Example: after
 * setBasePath("App"), getLogPath returns root + "/App/Log".
 */
package com.mivivik.entity;

import android.os.Environment;

import java.io.File;

public class Const_DirPath {
	public static final String SEP = File.separator;
	public static final String SD_ROOTPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Holds a default folder until setBasePath replaces it; the value always ends with the
	 * separator.
	 */
	public static String BASE_PATH = SD_ROOTPATH + SEP + "WiFiOverLook" + SEP;

	public static final String REPORT_NAME = "report.xml";
	public static final String RESULT_NAME = "result.xml";
	public static final String PROCFG_NAME = "proCfg.xml";
	
	public static final String getVerionInfoFile() {
		return BASE_PATH + "versionInfo.xml";
	}

	public static final String getScriptPath() {
		// Only the script path ends with a separator; the other folder getters return the folder
		// name without one.
		return BASE_PATH + "Script" + SEP;
	}

	public static final String getSysConfigFile() {
		return BASE_PATH + "sysCfg.xml";
	}

	public static final String getLicenseFile() {
		return BASE_PATH + "license.xml";
	}

	public static final String getPicPath() {
		return BASE_PATH + "Pic";
	}
	
	public static final String getTmpPath() {
		return BASE_PATH + "Tmp";
	}
	
	public static final String getStatmentsPath() {
		return BASE_PATH + "Statements";
	}

	public static final String getDefaultProPath() {
		return BASE_PATH + "Project" + SEP + "Project_default";
	}
	
	public static final String loadCfgPath(String rootPath,String strCaseName,String cfgFileName){
		// Example: loadCfgPath("/a", "case1", "proCfg.xml") returns "/a/case1/proCfg.xml" with the
		// platform separator.
		return rootPath +SEP + strCaseName + SEP + cfgFileName;
	}

	public static final void setBasePath(String basePath) {
		// Only the folder name is taken; it is always placed under the external storage root with
		// separators on both sides.
		BASE_PATH = SD_ROOTPATH + SEP + basePath + SEP;
	}
	
	public static final String getLogPath() {
		return BASE_PATH + "Log";
	}
	
	public static final String getDownloadPath() {
		return BASE_PATH + "downloads";
	}
}
