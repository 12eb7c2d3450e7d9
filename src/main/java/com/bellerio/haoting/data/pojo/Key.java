/*
 * Holds four values set one by one: the key, ver and addr strings and the int netType. The setters
 * keep whatever they are given, with no checks or defaults beyond Java's.
 */
package com.bellerio.haoting.data.pojo;

public class Key {
	private String key;
	private String ver;
	private String addr;
	private int netType;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}
}
