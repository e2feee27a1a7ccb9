/*
 * Serializable record of a device vendor: its name, a normal and a gray image resource id, an
 * optional short name and a device type. The type defaults to MacDBUtil.TYPE_UNSURENESS unless a
 * constructor or setDevType sets it.
 */
package com.mivivik.entity;

import com.mivivik.module.wifi.MacDBUtil;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
	/**
	 * Fixed so that serialized objects stay readable while the class layout is unchanged.
	 */
	private static final long serialVersionUID = 3539306930792957750L;

	public String companyName;
	public int companyImgId;
	public int companyImgId_gray;
	public String companyAbbr;
	public int deviceType = MacDBUtil.TYPE_UNSURENESS;
	
	public CompanyInfo(CompanyInfo toBeCopy) {
		// A null source leaves the defaults: null name and short name, zero image ids and the
		// unsure device type.
		if(toBeCopy==null) return ;
		this.companyName=toBeCopy.companyName;
		this.companyImgId=toBeCopy.companyImgId;
		this.companyImgId_gray=toBeCopy.companyImgId_gray;
		this.companyAbbr=toBeCopy.companyAbbr;
		this.deviceType=toBeCopy.deviceType;
	}

	/**
	 * The device type keeps its unsure default here and in the constructor that takes a short
	 * name.
	 */
	public CompanyInfo(String nameIn, int imgId, int imgId_gray) {
		this.companyName = nameIn;
		this.companyImgId = imgId;
		this.companyImgId_gray = imgId_gray;
	}

	public CompanyInfo(String nameIn, int imgId, int imgId_gray, int devType) {
		this.companyName = nameIn;
		this.companyImgId = imgId;
		this.companyImgId_gray = imgId_gray;
		this.companyAbbr=null;
		this.deviceType = devType;
	}
	
	public CompanyInfo(String nameIn, int imgId, int imgId_gray,String abbr) {
		this.companyName = nameIn;
		this.companyImgId = imgId;
		this.companyImgId_gray = imgId_gray;
		this.companyAbbr=abbr;
	}

	public void setDevType(int devType) {
		this.deviceType = devType;
	}
}
