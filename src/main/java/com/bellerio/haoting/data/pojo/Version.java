/*
 * A version number as an int and a download string, kept in plain fields without checks.
 */
package com.bellerio.haoting.data.pojo;

public class Version {
	private int version;
	private String download;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}
}
