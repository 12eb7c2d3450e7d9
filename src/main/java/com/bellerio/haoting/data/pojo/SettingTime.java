/*
 * A time stored as separate hours and mins ints with an id; the setters accept any int, with no
 * range checks or normalising.
 */
package com.bellerio.haoting.data.pojo;

public class SettingTime {
	private int id;
	private int hours;
	private int mins;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMins() {
		return mins;
	}

	public void setMins(int mins) {
		this.mins = mins;
	}
}
