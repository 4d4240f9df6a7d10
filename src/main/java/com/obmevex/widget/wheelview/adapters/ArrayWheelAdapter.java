/*
 * Shows each array element's toString at its index; the count is the array's length, and a null
 * element throws when its text is asked for.
 */
package com.obmevex.widget.wheelview.adapters;

import android.content.Context;

/**
 * Items are the elements of an array, shown with toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
