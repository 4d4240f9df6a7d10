/*
 * Supplies a grid with one square picture per bitmap in a list it shares with the caller, so
 * changes the caller makes to that list show up the next time the grid asks for a count or a view;
 * new ImageViews are made only when the grid has none to recycle.
 */
package com.obmevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter of the photo grid: one square ImageView per thumbnail bitmap.
 */
public class PhotoViewAdapter extends BaseAdapter {
	private ArrayList<Bitmap> m_list;
	private Context m_context;

	public PhotoViewAdapter(Context context, ArrayList<Bitmap> list) {
		this.m_list = list;
		this.m_context = context;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(m_context);
			// 100 density-independent pixels turned into screen pixels, e.g. density 2.0 gives 200
			// px per side.
			int size = (int) (100 * m_context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageBitmap(m_list.get(position));
		return imageView;
	}
}
