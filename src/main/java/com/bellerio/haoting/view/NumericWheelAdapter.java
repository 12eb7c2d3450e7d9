/*
 * Supplies a WheelView with whole numbers computed on request rather than stored: item i is
 * minValue + i, passed through format.
 */
package com.bellerio.haoting.view;

/**
 * The whole numbers from minValue to maxValue, each shown through format.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, "%d");
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return String.format(format, minValue + index);
	}

	/**
	 * Only the two ends are measured. With "%02d" over 0 to 59, both are two characters long,
	 * giving 2.
	 */
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
