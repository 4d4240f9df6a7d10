/*
 * Lists the members of the group passed in as the "CGroupDTO" extra and reports the user's choice
 * back to the caller through setResult. A tap returns the tapped position with tag 0. A long press
 * asks for confirmation, deletes the member's temperatures and record, and returns tag 1 once the
 * record deletion succeeds. Both results reuse the Intent that launched this screen, so its extras
 * go back as well. onCreate must read the Intent before findView sets the title and before
 * setAdapterList queries by the group's ID.
 */
package com.obmevex.therm.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevex.adapter.CMemberAdapter;
import com.obmevex.bean.CGroupDTO;
import com.obmevex.bean.CMembersDTO;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

import java.util.ArrayList;

public class CMembersListActivity extends CBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private ListView m_listLv = null;
	private CGroupDTO m_groupDTO = null;
	private CMemberAdapter m_adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_member_list);
		getIntentData();
		findView();
		setListener();
		setAdapterList();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		m_groupDTO = (CGroupDTO)intent.getSerializableExtra("CGroupDTO");
	}
	
	private void findView() {
		m_backLl = (LinearLayout)findViewById(R.id.member_list_ll_back);
		m_backBtn = (Button)findViewById(R.id.member_list_btn_back);
		m_titleTv = (TextView)findViewById(R.id.member_list_tv_title);
		m_listLv = (ListView)findViewById(R.id.member_list_lv_list);
		m_titleTv.setText(m_groupDTO.groupName);
	}
	
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_listLv.setOnItemClickListener(this);
		m_listLv.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_list_ll_back:
		case R.id.member_list_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void setAdapterList() {
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		// Rows come from table_members filtered by the group's ID. The adapter's order defines the
		// positions returned on a tap.
		ArrayList<CMembersDTO> membersList = membersDBHelper.selectAllRecord("table_members", 
				m_groupDTO.groupID);
		m_adapter = new CMemberAdapter(this, membersList);
		m_listLv.setAdapter(m_adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Reusing the launching Intent means the result still carries the CGroupDTO extra
		// alongside position and tag 0, which marks a selection.
		Intent intent = getIntent();
		intent.putExtra("position", position);
		intent.putExtra("tag", 0);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Outside touches are disabled, so only the confirm or cancel image closes the dialog. The
	 * message appends the member's name, in single quotes, to the confirm text.
	 */
	public void delMemberSureCancelDialog(final CMembersDTO membersDTO) {
		final Dialog sureCancelDialog = new Dialog(this,
				R.style.selectorSureDialog);
		sureCancelDialog.show();
		sureCancelDialog.setCanceledOnTouchOutside(false);
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_sure_cancel_dialog, null);
		sureCancelDialog.setContentView(dialogLayout);
		TextView titleTv = (TextView) dialogLayout
				.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView) dialogLayout.findViewById(R.id.sure_cancel_tv_msg);
		final ImageView sureImgV = (ImageView) dialogLayout.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView) dialogLayout.findViewById(R.id.sure_cancel_imgv_btncancel);
		
		titleTv.setText(getString(R.string.baby_helper_delete_user));
		msgTv.setText(getString(R.string.baby_helper_confirm_delete) + "'"
				+ membersDTO.membersName + "'");
		sureImgV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the delete runs. If deleteRecentDataById returns false,
				// the screen stays open and no message is shown.
				sureCancelDialog.dismiss();
				if(delMember(membersDTO.membersID)) {
					Intent intent = getIntent();
					// Tag 1 tells the caller a member was removed. This path adds no position
					// extra.
					intent.putExtra("tag", 1);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		cancelImgV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureCancelDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Deletes the member's temperature records first and then the member row. Only the result of
	 * the row deletion decides what this method returns.
	 */
	private boolean delMember(String memberID) {
		//delete measure
		CMembersDBHelper measureDBHelper = CMembersDBHelper.getInstance(this);
		measureDBHelper.deleteAllTemperature(memberID);
		//delete user
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		return membersDBHelper.deleteRecentDataById(memberID);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The DTO is taken from the adapter at the pressed position, so it matches the row the
		// user held.
		CMembersDTO membersDTO = (CMembersDTO)(arg0.getItemAtPosition(position));
		delMemberSureCancelDialog(membersDTO);
		// consume the long press so the item click does not also fire
		return true;
	}
	
	
	
}
