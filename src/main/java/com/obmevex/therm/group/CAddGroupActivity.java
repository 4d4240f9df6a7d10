/*
 * Collects a group name, refuses it if it is blank after trimming, and saves it as a new group
 * through CGroupDBHelper. After a successful insert it reloads every group, treats the last one as
 * the new group, and passes that group's ID to CMembersDBHelper.saveMeasure before closing. A
 * failed insert shows a toast and leaves the screen open. onCreate must inflate the layout before
 * findView looks up the widgets, and findView must run before setListener attaches this activity
 * as the click handler.
 */
package com.obmevex.therm.group;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.bean.CGroupDTO;
import com.obmevex.db.CGroupDBHelper;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

import java.util.ArrayList;

public class CAddGroupActivity extends CBaseActivity implements View.OnClickListener {
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private Button m_accomplishBtn = null;
	private EditText m_groupNameEt = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_group);
		findView();
		setListener();
	}
	
	private void findView() {
		m_backLl = (LinearLayout)findViewById(R.id.add_group_ll_back);
		m_backBtn = (Button)findViewById(R.id.add_group_btn_back);
		m_titleTv = (TextView)findViewById(R.id.add_group_tv_title);
		m_accomplishBtn = (Button)findViewById(R.id.add_group_btn_accomplish);
		m_groupNameEt = (EditText)findViewById(R.id.add_group_et_name);
	}
	
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_accomplishBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back row and the back button fall through to the same case, so tapping either one
		// closes the screen.
		switch (v.getId()) {
		case R.id.add_group_ll_back:
		case R.id.add_group_btn_back:
			finish();
			break;
		case R.id.add_group_btn_accomplish:
			addGroup();
			break;

		default:
			break;
		}
	}
	
	private void addGroup() {
		// Trimming makes an input of only spaces count as empty, so it is refused with the toast
		// below.
		String groupName = m_groupNameEt.getText().toString().trim();
		if(groupName == null || groupName.equals("")) {
			Toast.makeText(this, R.string.group_group_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		
		CGroupDTO groupDTO = new CGroupDTO();
		groupDTO.groupName = groupName;
		CGroupDBHelper groupDBHelper = CGroupDBHelper.getInstance(this);
		if(groupDBHelper.editUserInfo(groupDTO)) {
			// The DTO passed to editUserInfo carried only groupName, so the new group's ID is read
			// back as the last entry of the reloaded list.
			ArrayList<CGroupDTO> list = CGroupDBHelper.getInstance(this).selectAllRecord("table_group");
			CMembersDBHelper memberDBHelper = CMembersDBHelper.getInstance(this);
			memberDBHelper.saveMeasure(list.get(list.size() - 1).groupID);
			Toast.makeText(this, R.string.add_user_add_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, R.string.add_user_add_fail, Toast.LENGTH_SHORT).show();
		}
		
	}
}
