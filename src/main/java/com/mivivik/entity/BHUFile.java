/*
 * Wraps a java.io.File as a BHUFileIntf entry for the file browser. It adds a checked flag and a
 * type set once when the object is built. A null file gives TYPE_UNKOWN, size 0, empty name and
 * path, and false for delete and rename.
 */
package com.mivivik.entity;

import java.io.File;
import java.util.Date;

public class BHUFile implements BHUFileIntf {
	private File mFile;
	private int mType;
	private boolean mIsChecked;

	public BHUFile(File file) {
		mFile = file;
		// The type is taken from isDirectory only at construction and is not refreshed if the file
		// changes later; setType can override it.
		mType = (mFile == null) ? TYPE_UNKOWN : ((mFile.isDirectory()) ? TYPE_DIRECTORY
				: TYPE_FILE);
		mIsChecked = false;
	}

	public File getFile() {
		return mFile;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public void setChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public Date getModifiedDate() {
		// File.lastModified returns 0 for a missing file, which gives the epoch date.
		return new Date(mFile.lastModified());
	}

	public long getSize() {
		return (mFile == null) ? 0 : mFile.length();
	}

	public String getName() {
		return (mFile == null) ? "" : mFile.getName();
	}

	public String getPath() {
		return (mFile == null) ? "" : mFile.getPath();
	}

	public boolean delete() {
		return (mFile == null) ? false : mFile.delete();
	}

	public boolean renameTo(String newPath) {
		// The new path is used as given, relative paths included.
		return (mFile == null) ? false : mFile.renameTo(new File(newPath));
	}
}
