/*
 * Shows a list of CMembersDTO entries in a list view, one row per entry with the member name and
 * its temperature value followed by the degree-Celsius sign. The first time a row is built, its
 * two text views are looked up and cached in a ViewHolder stored as the view tag. Recycled rows
 * read that holder back instead of searching the layout again.
 */
package com.obmevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevex.bean.CMembersDTO;
import com.obmevex.therm.R;

import java.util.ArrayList;

public class CMemberAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so getCount and getView see whatever it holds
	 * at the moment each is called.
	 */
	private ArrayList<CMembersDTO> m_list;
	private Context m_context;
	private LayoutInflater m_inflater;

	public CMemberAdapter(Context context, ArrayList<CMembersDTO> list) {
		this.m_list = list;
		this.m_context = context;
		this.m_inflater = LayoutInflater.from(m_context);
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public CMembersDTO getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever entries are inserted or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(
					R.layout.layout_member_list_item, null);
			holder.memberNameTv = (TextView) convertView
					.findViewById(R.id.member_list_item_tv_name);
			holder.temValueTv = (TextView) convertView
					.findViewById(R.id.member_list_item_tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.memberNameTv.setText(m_list.get(position).membersName);
		holder.temValueTv.setText(m_list.get(position).temValue
				+ "℃");
		return convertView;
	}

	private class ViewHolder {
		TextView memberNameTv;
		TextView temValueTv;
	}
}
