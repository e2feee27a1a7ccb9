package com.mivivik.entity;

import it.sauronsoftware.ftp4j.FTPFile;

public class FTPFileEx extends FTPFile implements BHUFileIntf {
	private boolean mIsChecked;
	private String mSuffix;
	private String mPath;

	public FTPFileEx(){
	}
	
	public FTPFileEx(FTPFile file) {
		this.setLink(file.getLink());
		this.setModifiedDate(file.getModifiedDate());
		this.setName(file.getName());
		this.setSize(file.getSize());
		this.setType(file.getType());
		
		genSuffix();
	}

	/**
	 * A customized compare function, here we assume all BHUFile instance is
	 * FTPFileEx
	 * 
	 * @param other
	 *            BHUFile to be compared.
	 * @return negative integer if this < other, 0 if this == other, positive
	 *         integer if this > other.
	 */
	public int compareTo(FTPFileEx other) {
		// Orders by type value first, so directories (1) come after files (0).
		int result = this.getType() - other.getType();
		if (other.getType() == BHUFileIntf.TYPE_FILE && result == 0) {
			// getSuffix can be null for a file without a dot; treat it as empty.
			result = (this.getSuffix() == null ? "" : this.getSuffix())
					.compareToIgnoreCase(other.getSuffix() == null ? "" : other.getSuffix());
		}
		if (result == 0) {
			result = this.getName().compareTo(other.getName());
		}
		return result;
	}

	private void genSuffix() {
		if (getType() == TYPE_FILE) {
			int dotIndex = getName().lastIndexOf(".");
			// A trailing dot gives an empty suffix.
			if (dotIndex >= 0 && dotIndex < getName().length()) {
				mSuffix = getName().substring(dotIndex + 1);
			}
		}
	}

	public String getSuffix() {
		return mSuffix;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}
	
}
