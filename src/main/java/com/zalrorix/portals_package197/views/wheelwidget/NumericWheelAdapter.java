/*
 * Maps wheel indexes to consecutive integers as text: index i shows min + i, so min 1 and max 12
 * give 12 items, "1" to "12".
 */
package com.zalrorix.portals_package197.views.wheelwidget;

/**
 * The numbers min..max (both included) as the items of a WheelView.
 */
public class NumericWheelAdapter {

	private int min;
	private int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/** The item at index as text: min + index. */
	public String getItem(int index) {
		return String.valueOf(min + index);
	}

	public int getItemsCount() {
		return max - min + 1;
	}
}
