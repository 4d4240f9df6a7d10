/*
 * Maps an index to minValue + index, e.g. 1 to 12 with "%02d" gives 12 items, index 0 showing
 * "01"; the format must take one integer argument.
 */
package com.obmevex.widget.wheelview.adapters;

import android.content.Context;

/**
 * Items are the numbers minValue to maxValue; index 0 is minValue. With a format (such as "%02d")
 * each number is shown through String.format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// A range with maxValue below minValue gives 0 items rather than a negative count.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
