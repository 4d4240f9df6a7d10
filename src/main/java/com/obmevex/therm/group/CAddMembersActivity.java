/*
 * Adds a member to a group passed in by the launching Intent and seeds that member with a first
 * temperature record. The caller must supply a serializable "CGroupDTO" extra and a "measureID"
 * string. findView writes the group's name into a label, so getIntentData has to run before it.
 * Sex defaults to the male string and is toggled by setSex. After a successful insert, the group's
 * members are reread and the last one is treated as the new member. A 0.00 reading is stored for
 * that member under the same group and measure IDs, and then the screen closes.
 */
package com.obmevex.therm.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.bean.CGroupDTO;
import com.obmevex.bean.CMembersDTO;
import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.util.DateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 添加用户
 */
public class CAddMembersActivity extends CBaseActivity implements View.OnClickListener {
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private Button m_accomplishBtn = null;
	private EditText m_membersNameEt = null;
	private TextView m_groupNameTv = null;
	private LinearLayout m_maleLl = null;
	private ImageView m_maleImgV = null;
	private LinearLayout m_femaleLl = null;
	private ImageView m_femaleImgV = null;
	/**
	 * Group the new member joins. It is read from the Intent and supplies both the label text and
	 * the member's groupID.
	 */
	private CGroupDTO m_groupDTO = null;
	/**
	 * Passed unchanged onto the seed temperature record that addMembers creates.
	 */
	private String m_measureID = "";
	/**
	 * Holds the localized label string itself rather than a code, so the stored value follows the
	 * device language.
	 */
	private String m_sex = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_members);
		// Set before any tap, so a member saved without touching either option is stored with the
		// male string.
		m_sex = getString(R.string.add_user_male);
		getIntentData();
		findView();
		setListener();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		m_groupDTO = (CGroupDTO)intent.getSerializableExtra("CGroupDTO");
		m_measureID = intent.getStringExtra("measureID");
	}
	
	private void findView() {
		m_backLl = (LinearLayout)findViewById(R.id.add_members_ll_back);
		m_backBtn = (Button)findViewById(R.id.add_members_btn_back);
		m_titleTv = (TextView)findViewById(R.id.add_members_tv_title);
		m_accomplishBtn = (Button)findViewById(R.id.add_members_btn_accomplish);
		m_membersNameEt = (EditText)findViewById(R.id.add_members_et_name);
		m_maleLl = (LinearLayout)findViewById(R.id.add_members_ll_male);
		m_maleImgV = (ImageView)findViewById(R.id.add_members_imgv_male);
		m_femaleLl = (LinearLayout)findViewById(R.id.add_members_ll_female);
		m_femaleImgV = (ImageView)findViewById(R.id.add_members_imgv_female);
		m_groupNameTv = (TextView)findViewById(R.id.add_members_tv_group_name);
		m_groupNameTv.setText(m_groupDTO.groupName);
	}
	
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_accomplishBtn.setOnClickListener(this);
		m_maleLl.setOnClickListener(this);
		m_femaleLl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_members_ll_back:
		case R.id.add_members_btn_back:
			finish();
			break;
		case R.id.add_members_btn_accomplish:
			addMembers();
			break;
		case R.id.add_members_ll_male:
			setSex(0);
			break;
		case R.id.add_members_ll_female:
			setSex(1);
			break;

		default:
			break;
		}
	}
	
	/**
	 * A value of 0 selects male and any other value selects female. The chosen option's icon turns
	 * green and the other resets to normal, so only one option looks selected.
	 */
	private void setSex(int num) {
		if(num == 0) {
			m_sex = getString(R.string.add_user_male);
			m_maleImgV.setImageResource(R.drawable.img_select_button_click_green);
			m_femaleImgV.setImageResource(R.drawable.img_select_button_click_normal);
		} else {
			m_sex = getString(R.string.add_user_female);
			m_femaleImgV.setImageResource(R.drawable.img_select_button_click_green);
			m_maleImgV.setImageResource(R.drawable.img_select_button_click_normal);
		}
	}
	
	private void addMembers() {
		String membersName = m_membersNameEt.getText().toString().trim();
		// As with group names, trimming means a name made only of spaces is refused.
		if(membersName == null || membersName.equals("")) {
			Toast.makeText(this, getString(R.string.add_user_user_name_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		CMembersDTO membersDTO = new CMembersDTO();
		membersDTO.membersName = membersName;
		membersDTO.sex = m_sex;
		membersDTO.groupID = m_groupDTO.groupID;
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		if(membersDBHelper.editUserInfo(membersDTO)) {
			CMembersDBHelper dbHelper = CMembersDBHelper.getInstance(this);
			// membersDTO was saved without a membersID, so the member just added is taken to be
			// the last entry of the group's reread list.
			ArrayList<CMembersDTO> membersList = dbHelper.selectAllRecord("table_members",
					m_groupDTO.groupID);
			// A 0.00f reading gives the new member a first record under the current measure ID.
			saveMemberTemRecord(membersList.get(membersList.size() - 1), 0.00f,
					m_groupDTO.groupID, m_measureID);
			Toast.makeText(this, getString(R.string.add_user_add_success), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, getString(R.string.add_user_add_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fills one CTemperatureDTO with the member, group and measure IDs, the given value and the
	 * current time in four text forms, then hands it to saveTem.
	 */
	private void saveMemberTemRecord(CMembersDTO membersDTO, float value, String groupID, String measureID) {
		CTemperatureDTO temperatureDTO = new CTemperatureDTO();
		temperatureDTO.setUserID(membersDTO.membersID);
		temperatureDTO.setGroupID(groupID);
		temperatureDTO.setTemValue(value);
		temperatureDTO.setMeasureID(measureID);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = simpleDateFormat.format(new Date());
		// The full timestamp, with seconds, is formatted as text and then converted by
		// DateManager.getStringToDate before being set as the record's time.
		temperatureDTO.setTime(DateManager.getStringToDate(timestamp));
		
		SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("yyyy-MM");
		String month = simpleMonthFormat.format(new Date());
		// The month, day and hour keys use nested patterns, so each one is a leading slice of the
		// next finer one: the month key starts the day key, and the day key starts the hour key.
		temperatureDTO.setMonth(month);
		
		SimpleDateFormat simpleDateDayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String day = simpleDateDayFormat.format(new Date());
		temperatureDTO.setDay(day);
		
		SimpleDateFormat simpleDateHourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		String hour = simpleDateHourFormat.format(new Date());
		temperatureDTO.setHour(hour);
		
		saveTem(temperatureDTO);
	}
	
	/**
	 * Writes the record through editTemperatureInfo. Its return value is not checked, so
	 * addMembers reports success whatever this write returns.
	 */
	private void saveTem(CTemperatureDTO temperatureDTO) {
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		membersDBHelper.editTemperatureInfo(temperatureDTO);
	}
	
}
