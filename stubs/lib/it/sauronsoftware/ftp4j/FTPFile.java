// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPFile, which no registry serves: a plain holder of
// one remote file's listing entry, with the members the app's FTPFileEx uses. No FTP client here.
package it.sauronsoftware.ftp4j;

import java.util.Date;

/**
 * Unlike ftp4j's FTPFile, this one declares no TYPE_FILE, TYPE_DIRECTORY or TYPE_LINK constants.
 */
public class FTPFile {
	private String name = null;
	private String link = null;
	private Date modifiedDate = null;
	private long size = -1;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Target of a link entry, else null. */
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/** Bytes, -1 when the listing gave none. */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** The entry's kind, numbered as the app's BHUFileIntf.TYPE_ constants. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
