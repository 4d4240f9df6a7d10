/*
 * Shows CMemberTemRecordDTO entries in a list view, each row holding a member name and three
 * temperature readings, each followed by the degree-Celsius sign. getView builds a new row only
 * when the list view offers none to recycle. It then inflates the layout, finds the four text
 * views once and keeps them in a ViewHolder set as the row's tag. A recycled row gets its holder
 * back from that tag, so every call only rewrites the four texts for the current position.
 */
package com.obmevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevex.bean.CMemberTemRecordDTO;
import com.obmevex.therm.R;

import java.util.ArrayList;

public class CMemberTemAdapter extends BaseAdapter {
	private ArrayList<CMemberTemRecordDTO> m_list;
	private Context m_context;
	private LayoutInflater m_inflater;

	public CMemberTemAdapter(Context context,
			ArrayList<CMemberTemRecordDTO> list) {
		this.m_list = list;
		this.m_context = context;
		this.m_inflater = LayoutInflater.from(m_context);
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public CMemberTemRecordDTO getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(
					R.layout.layout_members_tem_list_item, null);
			holder.memberNameTv = (TextView) convertView
					.findViewById(R.id.members_tem_list_item_tv_name);
			holder.firstValueTv = (TextView) convertView
					.findViewById(R.id.members_tem_list_item_tv_first_value);
			holder.secondValueTv = (TextView) convertView
					.findViewById(R.id.members_tem_list_item_tv_second_value);
			holder.thirdValueTv = (TextView) convertView
					.findViewById(R.id.members_tem_list_item_tv_third_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.memberNameTv.setText(m_list.get(position).getMemberName());
		// String concatenation formats whatever the getter returns, so a reading of 37.2 appears
		// as 37.2℃.
		holder.firstValueTv.setText(m_list.get(position).getFirstTem() + "℃");
		holder.secondValueTv.setText(m_list.get(position).getSecondTem() + "℃");
		holder.thirdValueTv.setText(m_list.get(position).getThirdTem() + "℃");
		return convertView;
	}

	private class ViewHolder {
		TextView memberNameTv;
		TextView firstValueTv;
		TextView secondValueTv;
		TextView thirdValueTv;
	}
}
