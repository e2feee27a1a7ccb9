package com.mivivik.entity;

import java.util.Date;

/**
 * This interface is the abstract of the file to be operated. Any file to wish
 * be operated by the file browser activity should implement this interface.
 * 
 */
public interface BHUFileIntf {

	/**
	 * FTPFileEx reuses its parent's type values, so these numbers must stay in line with ftp4j's
	 * constants.
	 */
	public static final int TYPE_DIRECTORY = 1;
	public static final int TYPE_FILE = 0;
	public static final int TYPE_LINK = 2;
	public static final int TYPE_UNKOWN = 3;
	public static final int TYPE_UPLINK = 4;

	public int getType();

	public boolean isChecked();

	public void setChecked(boolean isChecked);

	public Date getModifiedDate();

	public long getSize();

	public String getName();

	public String getPath();
}
