/*
 * Shows CMilkDTO entries in a list view, one row per entry with the milk name and its temperature
 * value followed by the degree-Celsius sign. Newly inflated rows keep their two text views in a
 * ViewHolder set as the view tag, so recycled rows skip the lookups.
 */
package com.obmevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevex.bean.CMilkDTO;
import com.obmevex.therm.R;

import java.util.ArrayList;

public class CMilkAdapter extends BaseAdapter {
	private ArrayList<CMilkDTO> m_list;
	private Context m_context;
	private LayoutInflater m_inflater;

	public CMilkAdapter(Context context, ArrayList<CMilkDTO> list) {
		this.m_list = list;
		this.m_context = context;
		this.m_inflater = LayoutInflater.from(m_context);
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public CMilkDTO getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is inflated only when no recycled row is offered. A recycled row's tag is
		// cast straight to ViewHolder, so it must be a row built by this branch.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflater
					.inflate(R.layout.layout_milk_list_item, null);
			holder.milkNameTv = (TextView) convertView
					.findViewById(R.id.milk_list_item_tv_name);
			holder.temValueTv = (TextView) convertView
					.findViewById(R.id.milk_list_item_tv_tem_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.milkNameTv.setText(m_list.get(position).milkName);
		holder.temValueTv.setText(m_list.get(position).temValue + "℃");
		return convertView;
	}

	private class ViewHolder {
		TextView milkNameTv;
		TextView temValueTv;
	}
}
