/*
 * Turns an index into a reused or newly inflated item view and sets its text; subclasses provide
 * only the item count and the text for each index.
 */
package com.obmevex.widget.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the text adapters: each item is the layout set with setItemResource, whose TextView
 * (setItemTextResource) shows getItemText(index). An empty item is the same layout with no text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	/**
	 * Both resource ids start as 0 and must be set before the first getItem or getEmptyItem, which
	 * inflate itemResource and look up itemTextResource.
	 */
	private int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置项的布局
	 */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/**
	 * 设置项布局中显示文字的TextView
	 */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/**
	 * Text of the item at a valid index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The cached view is taken as is, so it must come from this adapter's layout for the text
		// view lookup to find it.
		View view = getView(cachedView, parent);
		getTextView(view).setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		View view = getView(cachedView, parent);
		getTextView(view).setText("");
		return view;
	}

	/** The items never change, so there is nothing to observe. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private View getView(View cachedView, ViewGroup parent) {
		if (cachedView != null) {
			return cachedView;
		}
		// Inflated with the parent for its layout parameters but not attached; WheelView adds it
		// to its slot itself.
		return LayoutInflater.from(context).inflate(itemResource, parent, false);
	}

	private TextView getTextView(View view) {
		return (TextView) view.findViewById(itemTextResource);
	}
}
