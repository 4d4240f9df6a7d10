/*
 * Collects a new family member's name and sex and passes them, with the "tag" string from the
 * launching intent, to CUserDBHelper.editUserInfo. onCreate sets male as the starting sex, reads
 * the intent, finds the views and then wires them to onClick. From there, the sex rows switch the
 * choice, the back controls close the screen, and the accomplish button saves. The screen stays
 * open when the name is blank or the save fails.
 */
package com.obmevex.therm.familyhealth;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.bean.CUserDTO;
import com.obmevex.db.CUserDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

public class CAddUserActivity extends CBaseActivity implements OnClickListener{

	private LinearLayout 	m_backLl 			= null;
	private Button 			m_backBtn			= null;
	private TextView 		m_titleTv			= null;
	private Button		  	m_accomplishBtn		= null;
	private EditText		m_userNameEt		= null;
	private LinearLayout	m_maleLl			= null;
	private ImageView		m_maleImgV			= null;
	private LinearLayout	m_femaleLl			= null;
	private ImageView		m_femaleImgV		= null;
	
	/**
	 * Holds the localized label text that is stored with the user, not a numeric code.
	 */
	private String			m_sex				= "";
	/**
	 * Copied unchanged into the saved record; it is null when the intent carries no "tag" extra.
	 */
	private String			m_tag				= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_user);
		// Male is the selection when the user never taps a sex row.
		m_sex = this.getResources().getString(R.string.add_user_male);
		
		getIntentData();
		// Views have to be found before setListener, which calls methods on them.
		findView();
		setListener();
		
	}
	
	private void getIntentData() {
		m_tag = getIntent().getStringExtra("tag");
	}

	private void findView(){
		m_backLl 				= (LinearLayout)findViewById(R.id.add_user_ll_back);
		m_backBtn 				= (Button)findViewById(R.id.add_user_btn_back);
		m_titleTv 				= (TextView)findViewById(R.id.add_user_tv_title);
		m_accomplishBtn 		= (Button)findViewById(R.id.add_user_btn_accomplish);
		m_userNameEt			= (EditText)findViewById(R.id.add_user_et_name);
		m_maleLl				= (LinearLayout)findViewById(R.id.add_user_ll_male);
		m_maleImgV				= (ImageView)findViewById(R.id.add_user_imgv_male);
		m_femaleLl				= (LinearLayout)findViewById(R.id.add_user_ll_female);
		m_femaleImgV			= (ImageView)findViewById(R.id.add_user_imgv_female);
	}
	
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_accomplishBtn.setOnClickListener(this);
		m_maleLl.setOnClickListener(this);
		m_femaleLl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		
		// The back row and the back button share one case, so either one closes the screen.
		switch (view.getId()) {
			case R.id.add_user_ll_back:
			case R.id.add_user_btn_back:
				finish();
				break;
				
			case R.id.add_user_btn_accomplish:
				addUser();
				break;
				
			case R.id.add_user_ll_male:
				setSex(0);
				break;
				
			case R.id.add_user_ll_female:
				setSex(1);
				break;
	
			default:
				break;
		}
	}
	
	// 0 selects male, any other value female
	private void setSex(int num){
		if (num == 0) {
			m_sex = getString(R.string.add_user_male);
			m_maleImgV.setImageResource(R.drawable.img_select_button_click_green);
			m_femaleImgV.setImageResource(R.drawable.img_select_button_click_normal);
		}else {
			m_sex = getString(R.string.add_user_female);
			m_femaleImgV.setImageResource(R.drawable.img_select_button_click_green);
			m_maleImgV.setImageResource(R.drawable.img_select_button_click_normal);
		}
	}
	
	private void addUser(){
		// Trimming means that a name such as "  " becomes empty and is rejected below.
		String userName = m_userNameEt.getText().toString().trim();
		if (userName == null || userName.equals("")) {
			Toast.makeText(this, getString(R.string.add_user_user_name_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		
		CUserDTO userDTO = new CUserDTO();
		userDTO.userName = userName;
		userDTO.sex 	 = m_sex;
		userDTO.tag 	 = m_tag;
		
		CUserDBHelper userDBHelper = CUserDBHelper.getInstance(this);
		// editUserInfo's boolean decides the outcome. On success the screen closes. On failure it
		// stays open with the typed name, so the user can try again.
		if (userDBHelper.editUserInfo(userDTO)) {
			Toast.makeText(this, getString(R.string.add_user_add_success), Toast.LENGTH_SHORT).show();
			finish();
			
		}else {
			Toast.makeText(this, getString(R.string.add_user_add_fail), Toast.LENGTH_SHORT).show();
		}
	}
}
