/*
 * One settings row: an id plus the long flag that SettingDao stores for it.
 */
package com.bellerio.haoting.data.pojo;

public class Setting {
	private long id;
	private long flag;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}
}
