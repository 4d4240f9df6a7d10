/*
 * Shows one group's members with each member's last body temperature, and takes readings from the
 * thermometer device, one per tap or repeatedly during a long press. Groups, members, measures and
 * temperature records come from CGroupDBHelper and CMembersDBHelper, and the chosen group's list
 * position is kept in the Group_prf preferences so getFirstUser reopens it. m_groupDTO,
 * m_measureDTO, m_membersList and m_memberDTO are shared by the click handlers, dialogs and
 * reading callback, while m_index and m_memberIndex track the shown member for the arrow buttons.
 * A tap requests one reading that is stored on the shown member. A long press schedules a Timer
 * task whose ticks pass through handlerTime to request readings that only update the display, and
 * on release the highest one stays on screen. PineManager delivers every reading to
 * getDeviceTemValue after setDelegate.
 */
package com.obmevex.therm.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.base.TemperatureRecordManager;
import com.obmevex.bean.CGroupDTO;
import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.bean.CMeasureDTO;
import com.obmevex.bean.CMembersDTO;
import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.db.CGroupDBHelper;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.util.CBitmapUtilManager;
import com.obmevex.util.DateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CFeverGroupActivity extends CBaseActivity implements View.OnClickListener, View.OnTouchListener, PineInterface {

	private RelativeLayout m_titleRl = null;
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
    private TextView m_titleTv = null;
    private LinearLayout m_searchLl = null;
    private Button m_searchBtn = null;
    /**
     * Absolute layout into which addViewAbL places the reading images.
     */
    private AbsoluteLayout m_showAbl = null;
    
    /**
     * These images are built in code by addViewAbL rather than found in the layout, and
     * setTemperatureHint redraws them for each value.
     */
    private ImageView m_temperatureBgImgV = null;
    private ImageView m_temperatureDecadeImgV = null;
    private ImageView m_temperatureSingleDigitImgV = null;
    private ImageView m_temperatureDecimalImgV = null;
    private ImageView m_temperatureUnitImgV = null;
    private ImageView m_temperatureHintImgV = null;
    private Button m_testBtn = null;
    
    private Button m_leftBtn = null;
    private TextView m_nameTv = null;
    private Button m_rightBtn = null;
    private TextView m_peopleNumberTv = null;
    private TextView m_measuredTv = null;
    private TextView m_surplusTv = null;
    private Button m_addMembersBtn = null;
    private Button m_restartBtn = null;
    private Button m_photographedTemperatureBtn = null;
	
	/**
	 * Group picker built by groupInfoShow, kept as a field so the item and add-group listeners can
	 * dismiss it.
	 */
	private Dialog m_dialog = null;
	
	/**
	 * Ratio of the decoded background height to 599, set once in addViewAbL and used to scale
	 * every design coordinate there.
	 */
	private float scalt = 0;
	private float scale = 0;
	private int number = 0;
	private int do_number = 10;
	private boolean get_total_height_flag = false;
	
	private Button pressbtn = null;
	
	/**
	 * Selected group, null when no group exists; most actions that open other screens check it
	 * first.
	 */
	private CGroupDTO m_groupDTO = null;
	/**
	 * Last measure of the selected group; its ID ties temperature records to the current round of
	 * readings, and restart replaces it with a new one.
	 */
	private CMeasureDTO m_measureDTO = null;
	/**
	 * Members of the selected group, null when there is no group.
	 */
	private ArrayList<CMembersDTO> m_membersList = null;
	/**
	 * Member on screen, the one a tap reading is written to; null when the group has no members.
	 */
	private CMembersDTO m_memberDTO = null;
	
	/**
	 * m_memberIndex and m_index move together: m_memberIndex is passed to setMembersShow, m_index
	 * decides which arrows are active.
	 */
	private int m_memberIndex = 0;
	private int m_index = 0;
	/**
	 * onResume reloads the group only while this is 0; it is set to 1 before opening the members
	 * and search screens and to 0 before screens after which a reload is wanted.
	 */
	private int m_activityNum = 0;
	
	/**
	 * A single Timer is reused for every long press; only its tasks are cancelled between presses.
	 */
	private Timer timer = new Timer();
	private TimerTask task = null;
	/**
	 * Highest reading during the current long press, reset to 0 in stopTimer.
	 */
	private float m_maxTem = 0;
	/**
	 * Reading mode: 0 after a tap, reading saved to the member; 1 during long-press ticks, reading
	 * only shown and tracked; 3 after release, display frozen.
	 */
	private int m_onTouch = 0;
	/**
	 * 1 after a long press and 0 after a tap; stopTimer checks it to tell a long-press release.
	 */
	private int m_onLong = 0;
	/**
	 * One success toast is reused so repeated ticks do not stack new toasts; stopTimer cancels and
	 * clears it.
	 */
	private Toast m_toast = null;
	
	
    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread; the TimerTask sends what 1 here once a second during a long press.
     */
    Handler handlerTime = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 1:
				// Gate: with a non-empty stored preference string a reading is requested whenever
				// the device is connected; with an empty one, a gap count above 10 (11, not 10)
				// shows common_code_tem instead.
				CThermometerApplication application = (CThermometerApplication) getApplicationContext();
				String codeStr = application.getpreferenceData();
				int codeDay = application.getGapCount(application.getFirstTime(), application.getSystemTime());
				if(null != codeStr && !codeStr.equals("")){
					// When isDeviceConnect() returns false, no reading is requested and only the
					// common_device_no toast is shown.
					if(!PineManager.sharedPineManager().isDeviceConnect()){
						Toast.makeText(CFeverGroupActivity.this,R.string.common_device_no, 0).show();
					}else{
						// Mode 1 makes getDeviceTemValue treat the result as a long-press reading;
						// the delegate is set again on each tick because getDeviceTemValue clears
						// it after every reading.
						m_onTouch = 1;
						PineManager.sharedPineManager().setDelegate(CFeverGroupActivity.this);
						PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
						
					}
				}else{
					if(codeDay > 10){
						Toast.makeText(CFeverGroupActivity.this, getString(R.string.common_code_tem), 0).show();
					}else{
						if(!PineManager.sharedPineManager().isDeviceConnect()){
							Toast.makeText(CFeverGroupActivity.this,R.string.common_device_no, 0).show();
						}else{
							m_onTouch = 1;
							PineManager.sharedPineManager().setDelegate(CFeverGroupActivity.this);
							PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
						}
					}
				}
				break;
			}
    		
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before findView looks views up, and findView must run
		// before setListener attaches to them.
		setContentView(R.layout.layout_fever_group);
		
		findView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and after screens that leave m_activityNum at 0; after the members
		// list, onActivityResult does the refresh instead.
		if(m_activityNum == 0){
			getFirstUser();
			// Repeats the loading getFirstUser just did for this group, then resets the arrows:
			// right active only with two or more members. The first entry of
			// getLastMeasureByGroupID is taken, so the group is expected to have a measure.
			if(m_groupDTO != null){
				CMembersDBHelper db = CMembersDBHelper.getInstance(this);
				m_measureDTO = db.getLastMeasureByGroupID(m_groupDTO.groupID).get(0);
				
				CMembersDBHelper tempDB = CMembersDBHelper.getInstance(this);
				m_membersList = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
				setMembersShow(m_membersList, 0);
				
				m_memberIndex = 0;
				m_index = 0;
				if(m_membersList != null && m_membersList.size() > 1){
					m_rightBtn.setEnabled(true);
					m_rightBtn.setBackgroundResource(R.drawable.img_right_click);
				}else{
					m_rightBtn.setEnabled(false);
					m_rightBtn.setBackgroundResource(R.drawable.img_right_default);
				}
				m_leftBtn.setEnabled(false);
				m_leftBtn.setBackgroundResource(R.drawable.img_left_default);
				
				refreshMemberList();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Readings stop reaching this screen while it is paused; every request sets the delegate
		// again.
		PineManager.sharedPineManager().unSetDelegate();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The long-press Timer's thread ends with the screen.
		timer.cancel();
	}

	private void findView(){
		m_titleRl = (RelativeLayout)findViewById(R.id.fever_group_rl_title);
        m_backLl = (LinearLayout)findViewById(R.id.fever_group_ll_back);
        m_backBtn = (Button)findViewById(R.id.fever_group_btn_back);
        m_titleTv = (TextView)findViewById(R.id.fever_group_tv_title);
        m_searchLl = (LinearLayout)findViewById(R.id.fever_group_ll_search);
        m_searchBtn = (Button)findViewById(R.id.fever_group_btn_search);
        m_showAbl = (AbsoluteLayout)findViewById(R.id.fever_group_abl_show);
        m_testBtn = (Button)findViewById(R.id.fever_group_btn_test);
        // Called right after m_showAbl is found, because it adds its images into that layout.
        addViewAbL(m_showAbl);
        m_leftBtn = (Button)findViewById(R.id.fever_group_btn_name_left);
        m_nameTv = (TextView)findViewById(R.id.fever_group_tv_name);
        m_rightBtn = (Button)findViewById(R.id.fever_group_btn_name_right);
        m_peopleNumberTv = (TextView)findViewById(R.id.fever_group_tv_people_number);
        m_measuredTv = (TextView)findViewById(R.id.fever_group_tv_measured);
        m_surplusTv = (TextView)findViewById(R.id.fever_group_tv_surplus);
        m_addMembersBtn = (Button) findViewById(R.id.fever_group_btn_add_members);
        m_restartBtn = (Button) findViewById(R.id.fever_group_btn_restart);
        m_photographedTemperatureBtn = (Button) findViewById(R.id.fever_group_btn_photographed_temperature);
	}
	
	private void addViewAbL(AbsoluteLayout absoluteLayout){

		// Only the decoded height is used, to derive the scale.
		Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
	    int height = bp.getHeight();
	    // The 599.0 keeps the division in floating point; a decoded height of 1198 gives 2.0, so
	    // the tens digit's x of 135 becomes 270 before pxToDip.
	    scalt = (float)(height/599.0);
	    
	    m_temperatureBgImgV = new ImageView(this);
	    m_temperatureBgImgV.setImageResource(R.drawable.img_family_health_imgb_layer_hint);
	    
	    m_temperatureDecadeImgV = new ImageView(this);
	    m_temperatureDecadeImgV.setImageResource(R.drawable.img_test_number);
	    m_temperatureSingleDigitImgV = new ImageView(this);
	    m_temperatureSingleDigitImgV.setImageResource(R.drawable.img_test_number);
	    m_temperatureDecimalImgV = new ImageView(this);
	    m_temperatureDecimalImgV.setImageResource(R.drawable.img_test_number);
	    m_temperatureUnitImgV = new ImageView(this);
	    m_temperatureUnitImgV.setImageResource(R.drawable.img_test_number);
	    m_temperatureHintImgV = new ImageView(this);
	    m_temperatureHintImgV.setImageResource(R.drawable.img_layer_default);
	    
	    AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,0);
	    // Background sized 508 by 599 design units times scalt at origin 0,0; the digits sit over
	    // it at x 135, 195, 260 and 335 with y 222, and the color hint at 88, 400.
	    temperatureLP.height = CBitmapUtilManager.pxToDip(this, 599*scalt, scalt);
        temperatureLP.width = CBitmapUtilManager.pxToDip(this, 508*scalt, scalt);
        m_temperatureBgImgV.setLayoutParams(temperatureLP);
        absoluteLayout.addView(m_temperatureBgImgV);
        
	    CImageAttributeDTO decadeAtt = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number,scalt);
	    CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecadeImgV, decadeAtt, CBitmapUtilManager.pxToDip(this, 135*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
	    CImageAttributeDTO singleDigitAtt = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number,scalt);
	    CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureSingleDigitImgV, singleDigitAtt, CBitmapUtilManager.pxToDip(this, 195*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
	    CImageAttributeDTO decimalAtt = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number,scalt);
	    CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecimalImgV, decimalAtt, CBitmapUtilManager.pxToDip(this, 260*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
	    CImageAttributeDTO unitAtt = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number,scalt);
	    CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureUnitImgV, unitAtt, CBitmapUtilManager.pxToDip(this, 335*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
	    CImageAttributeDTO hintAtt = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_layer_default,scalt);
	    CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureHintImgV, hintAtt, CBitmapUtilManager.pxToDip(this, 88*scalt, scalt), CBitmapUtilManager.pxToDip(this, 400*scalt, scalt));
	}
	
	private void setListener(){
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_testBtn.setOnClickListener(this);
		m_leftBtn.setOnClickListener(this);
		m_rightBtn.setOnClickListener(this);
		m_addMembersBtn.setOnClickListener(this);
		m_restartBtn.setOnClickListener(this);
		m_nameTv.setOnClickListener(this);
		m_photographedTemperatureBtn.setOnClickListener(this);
		
		// A long press starts repeating reading requests: the first after one second, then one per
		// second until release.
		m_testBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// startTimer must run before schedule, since it creates the task that schedule
				// takes.
				startTimer();
				m_onLong = 1;
				// A TimerTask can be scheduled only once. stopTimer cancels it and nulls it, so
				// the next long press gets a new task from startTimer. The shared Timer itself
				// stays alive until onDestroy.
				timer.schedule(task, 1000, 1000);
				// Returning true stops the release from also running onClick, which would reset
				// m_onTouch to 0 and request a reading stored on the member.
				return true;
			}
		});
		// The touch listener only watches for release, to stop the ticks.
		m_testBtn.setOnTouchListener(this);
		
		m_titleTv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(m_groupDTO != null){
					initSureCancelDialog(m_groupDTO);
				}
				// Consumed when the delete dialog opens, so the release does not also open the group list.
				return m_groupDTO != null;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fever_group_ll_back:
		case R.id.fever_group_btn_back:
			finish();
			break;
		// The picker is rebuilt from all groups in the database on every tap of the title.
		case R.id.fever_group_tv_title:{
			CGroupDBHelper db = CGroupDBHelper.getInstance(this);
			ArrayList<CGroupDTO> list = db.selectAllRecord("table_group");
			groupInfoShow(list,m_titleTv);
			break;
		}
		case R.id.fever_group_ll_search:
		case R.id.fever_group_btn_search:
			// Mode 1 keeps onResume from resetting the shown member when the search screen closes.
			if(m_groupDTO != null){
				Intent searchIntent = new Intent(this, CMembersTemListActivity.class);
				Bundle searchBudle = new Bundle();
				searchBudle.putSerializable("CGroupDTO", m_groupDTO);
				searchIntent.putExtras(searchBudle);
				startActivity(searchIntent);
				m_activityNum = 1;
			}else{
				Toast.makeText(this, R.string.fever_select_group, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fever_group_btn_test:{
			// Clearing both flags makes the reading get stored on the shown member, and moves the
			// display out of the frozen mode 3 so it updates again.
			m_onTouch = 0;
			m_onLong = 0;
			CThermometerApplication application = (CThermometerApplication) getApplicationContext();
			String codeStr = application.getpreferenceData();
			int codeDay = application.getGapCount(application.getFirstTime(), application.getSystemTime());
			if(null != codeStr && !codeStr.equals("")){
				if(!PineManager.sharedPineManager().isDeviceConnect()){
					Toast.makeText(this,R.string.common_device_no, 0).show();
				}else{
					PineManager.sharedPineManager().setDelegate(CFeverGroupActivity.this);
					PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
					
				}
			}else{
				if(codeDay > 10){
					Toast.makeText(this, getString(R.string.common_code_tem), 0).show();
				}else{
					if(!PineManager.sharedPineManager().isDeviceConnect()){
						Toast.makeText(this,R.string.common_device_no, 0).show();
					}else{
						PineManager.sharedPineManager().setDelegate(CFeverGroupActivity.this);
						PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
					}
				}
			}
			break;
		}
		case R.id.fever_group_tv_name:
			// Request code 100 is the one onActivityResult matches for this screen's result.
			if(m_groupDTO != null){
				Intent membersIntent = new Intent(this, CMembersListActivity.class);
				Bundle membersBudle = new Bundle();
				membersBudle.putSerializable("CGroupDTO", m_groupDTO);
				membersIntent.putExtras(membersBudle);
				startActivityForResult(membersIntent,100);
				m_activityNum = 1;
			}else{
				Toast.makeText(this, R.string.fever_select_group, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fever_group_btn_name_left:
			// At m_index 0 the left arrow does nothing. With three members at index 2, a left
			// press shows member 1, keeps left active and enables right because 1 < 2.
			if(m_index > 0){
				m_index--;
				if(m_index < 1){
					m_leftBtn.setEnabled(false);
					m_leftBtn.setBackgroundResource(R.drawable.img_left_default);
					m_memberIndex--;
					setMembersShow(m_membersList, m_memberIndex);
				}else{
					m_leftBtn.setBackgroundResource(R.drawable.img_left_click);
					m_memberIndex--;
					setMembersShow(m_membersList, m_memberIndex);
				}
				if(m_index < m_membersList.size() - 1){
					m_rightBtn.setEnabled(true);
					m_rightBtn.setBackgroundResource(R.drawable.img_right_click);
				}
			}
			break;
		case R.id.fever_group_btn_name_right:
			// No bounds check here; the button is disabled on the last member. With three members
			// at index 0, a press shows member 1 with right still active, and a second shows
			// member 2 and disables right because 2 is not < 2.
			m_index++;
			if(m_index < m_membersList.size()-1){
				m_rightBtn.setBackgroundResource(R.drawable.img_right_click);
				m_memberIndex++;
				setMembersShow(m_membersList, m_memberIndex);
			}else{
				m_rightBtn.setEnabled(false);
				m_rightBtn.setBackgroundResource(R.drawable.img_right_default);
				m_memberIndex++;
				setMembersShow(m_membersList, m_memberIndex);
			}
			if(m_index > 0){
				m_leftBtn.setEnabled(true);
				m_leftBtn.setBackgroundResource(R.drawable.img_left_click);
			}
			break;
		case R.id.fever_group_btn_restart:
			// A non-empty member list implies a selected group, since getFirstUser clears the list
			// when there is none.
			if(m_membersList != null && m_membersList.size() > 0){
				CMembersDBHelper membersDB = CMembersDBHelper.getInstance(this);
				// The last measure is read again right after saving, so m_measureDTO points at the
				// round just saved.
				membersDB.saveMeasure(m_groupDTO.groupID);
				CMembersDBHelper db = CMembersDBHelper.getInstance(this);
				m_measureDTO = db.getLastMeasureByGroupID(m_groupDTO.groupID).get(0);
				
				// Every member's current value goes to 0 and a 0 record is written under the new
				// measure ID; updateTemMemberTemRecord later finds and overwrites these records.
				for(int i=0;i<m_membersList.size();i++){
					saveMemberTem(m_membersList.get(i), 0);
					saveMemberTemRecord(m_membersList.get(i), 0, m_groupDTO.groupID,m_measureDTO.getMeasureID());
				}
				// Reloaded because saveMemberTem changed both the database and the old objects;
				// the shown position is kept.
				CMembersDBHelper tempDB = CMembersDBHelper.getInstance(this);
				m_membersList = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
				setMembersShow(m_membersList, m_memberIndex);
			}
			break;
		case R.id.fever_group_btn_add_members:
			if(m_groupDTO != null){
				Intent intent = new Intent(this, CAddMembersActivity.class);
				Bundle budle = new Bundle();
				budle.putSerializable("CGroupDTO", m_groupDTO);
				intent.putExtras(budle);
				// The current measure ID is passed so new members join the current round.
				intent.putExtra("measureID", m_measureDTO.getMeasureID());
				startActivity(intent);
				m_activityNum = 0;
			}else{
				Toast.makeText(this, R.string.fever_select_group, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fever_group_btn_photographed_temperature:{
			Intent intent = new Intent(this, CPhotographedActivity.class);
			startActivity(intent);
			m_activityNum = 0;
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void getDeviceID(String deviceID) {
		
	}

	@Override
	public void getLowVoltageNotice() {
		
	}
	
	@Override
	public void getDeviceTemValue(PineInterface.PINE_TEMP_TYPE tempType,
			float value, PineInterface.TEM_RESULT result) {
		// The results of getEnTem and getEnTemShow are not used, and the value parameter is
		// replaced by getBodyTem.
		PineManager.sharedPineManager().getEnTem();
		PineManager.sharedPineManager().getEnTemShow();
		value = PineManager.sharedPineManager().getBodyTem();
		// Clearing the delegate means one request yields one reading here; the next request sets
		// it again.
		PineManager.sharedPineManager().setDelegate(null);
		if(m_toast == null){
			m_toast = Toast.makeText(this, getResources().getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT);
			m_toast.show();
		}else{
			m_toast.show();
		}
		Log.i("value", String.valueOf(value));
		Log.i("m_onTouch", String.valueOf(m_onTouch));
		// Mode 1 only shows the value and tracks the maximum, mode 0 stores it, and in mode 3
		// neither branch runs, so only the toast appears.
		if(m_onTouch == 1){
			setTemperatureHint(value);
			if(value >= m_maxTem){
				m_maxTem = value;
			}
			Log.i("max", String.valueOf(m_maxTem));
		} else if(m_onTouch == 0){
			if(m_memberDTO != null){
				// The history record is updated only at 35 or above; a 34.0 still becomes the
				// member's current value through saveMemberTem and counts as measured.
				if(value >= 35){
					updateTemMemberTemRecord(m_memberDTO, value, m_groupDTO.groupID,m_measureDTO.getMeasureID());
				}
				saveMemberTem(m_memberDTO,value);
			}
			setTemperatureHint(value);
		}
	}
	
	private void setTemperatureHint(float value){
		// Skipped in mode 3 so the frozen long-press maximum stays on screen.
		if(m_onTouch != 3){
			// The first three entries of setFloatToInt's result feed the tens, units and tenths
			// images in that order; the unit image and the value-colored hint follow.
			int temperature[] = CBitmapUtilManager.setFloatToInt(this, value);
		    CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, temperature[0]);
			CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, temperature[1]);
			CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, temperature[2]);
			CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
			
			TemperatureRecordManager.sharedTemperatureRecordManager().manTemperatureColorChange(this,m_temperatureHintImgV, value);
		}
	}
	
	private void groupInfoShow(final ArrayList<CGroupDTO> list , final TextView textView){
		// A new dialog on each call, stored in m_dialog so the listeners below can dismiss it.
		m_dialog = new Dialog(this, R.style.dialog);
		m_dialog.setCancelable(true);
		m_dialog.setCanceledOnTouchOutside(true);
		final LayoutInflater inflater = LayoutInflater.from(this);
		View groupDialogView = inflater.inflate(R.layout.layout_fever_group_group_dialog, null);
		m_dialog.setContentView(groupDialogView);
		final LinearLayout linearLayout = (LinearLayout)groupDialogView.findViewById(R.id.fever_group_group_ll_group);
		TextView addGroupTv = (TextView)groupDialogView.findViewById(R.id.fever_group_group_tv_add_group);
		linearLayout.removeAllViews();
		addGroupTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CFeverGroupActivity.this,CAddGroupActivity.class);
				startActivity(intent);
				// m_activityNum 0 makes onResume reload the groups on return.
				m_activityNum = 0;
				m_dialog.dismiss();
			}
		});
		
		// With no groups the dialog holds only the add-group entry.
		if(list!=null && list.size() != 0){
			for(int i=0;i<list.size();i++) {
			    // A final copy of i is captured by the listener, since the loop variable changes.
			    final int j =i;
				View itemView = inflater.inflate(R.layout.layout_fever_group_group_dialog_item, null);
				TextView itemTv = (TextView)itemView.findViewById(R.id.fever_group_item_tv_group_name);
				itemTv.setText(list.get(i).groupName);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_groupDTO = list.get(j);
						textView.setText(list.get(j).groupName);
						
						// The stored list position is what getFirstUser reopens, so it relies on
						// selectAllRecord returning groups in the same order each time.
						setPreferData(j);
						
						if(m_groupDTO != null){
							CMembersDBHelper db = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
							m_measureDTO = db.getLastMeasureByGroupID(m_groupDTO.groupID).get(0);
							
							CMembersDBHelper tempDB = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
							m_membersList = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
							setMembersShow(m_membersList, 0);
							refreshMemberList();
							
							// setLeft after showing member 0 puts the indices back in step with
							// the screen.
							setLeft();
						}
						m_dialog.dismiss();
					}
				});
				linearLayout.addView(itemView);
			}
		}
		// The dialog sits at the top, offset by the title bar's height so it opens just below the
		// title.
		WindowManager.LayoutParams nwlp = m_dialog.getWindow().getAttributes();
		nwlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		nwlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		nwlp.gravity = Gravity.TOP;
		nwlp.y = m_titleRl.getHeight();
		m_dialog.getWindow().setGravity(Gravity.TOP);
		m_dialog.show();
	}
	
	/**
	 * When the list is non-empty, index must be a valid position; there is no range check. With a
	 * null or empty list the member is cleared, 0 is drawn and the "none" texts shown.
	 */
	private void setMembersShow(ArrayList<CMembersDTO> list,int index){
		if(list != null && list.size() > 0){
			m_memberDTO = list.get(index);
			setTemperatureHint(m_memberDTO.temValue);
			m_nameTv.setText(list.get(index).membersName);
			checkMemberList(list, index);
		}else{
			m_memberDTO = null;
			setTemperatureHint(0);
			setNotMembersShow();
		}
	}
	
	private void setNotMembersShow(){
		m_nameTv.setText(getString(R.string.fever_no));
		m_peopleNumberTv.setText(getString(R.string.fever_no));
		m_measuredTv.setText(getString(R.string.fever_no));
		m_surplusTv.setText(getString(R.string.fever_no));
	}
	
	/**
	 * Enables the right arrow while a member follows index, and disables it otherwise.
	 */
	private void checkMemberList(ArrayList<CMembersDTO> list,int index){
		if(list.size() > 1){
			if(index < list.size()-1){
				m_rightBtn.setEnabled(true);
				m_rightBtn.setBackgroundResource(R.drawable.img_right_click);
				return;
			}
		}
		m_rightBtn.setEnabled(false);
		m_rightBtn.setBackgroundResource(R.drawable.img_right_default);
	}
	
	/**
	 * Callers pair this with showing member 0; the right arrow is set separately by
	 * checkMemberList.
	 */
	private void setLeft(){
		m_leftBtn.setEnabled(false);
		m_leftBtn.setBackgroundResource(R.drawable.img_left_default);
		m_memberIndex = 0;
		m_index = 0;
	}
	
	private void saveMemberTem(CMembersDTO membersDTO,float value){
		// The current time is formatted to the second and passed to DateManager.getStringToDate,
		// so the stored time comes from that text.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
	    Date curDate = new Date(System.currentTimeMillis());
	    long time = DateManager.getStringToDate(formatter.format(curDate));
	    CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		// The caller's object is changed in place, so the matching entry in m_membersList shows
		// the new value without a reload.
		membersDTO.temValue = value;
		membersDTO.time = time;
		membersDBHelper.updateMemberInfo(membersDTO);
		// The counts are redone from the database after the update.
		refreshMemberList();
	}
	
	private void delMemberTemRecord(String memberID){
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		membersDBHelper.deleteAllTemperature(memberID);
	}
	
	private void saveMemberTemRecord(CMembersDTO membersDTO,float value,String groupID,String measureID){
		// Builds a new record with member, group, value and measure, plus a full time and month,
		// day and hour keys from the patterns yyyy-MM, yyyy-MM-dd and yyyy-MM-dd HH.
		CTemperatureDTO temperatureDTO = new CTemperatureDTO();
		temperatureDTO.setUserID(membersDTO.membersID);
		temperatureDTO.setGroupID(groupID);
		temperatureDTO.setTemValue(value);
		temperatureDTO.setMeasureID(measureID);
		
		SimpleDateFormat formatterAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateAll = formatterAll.format(new Date());
		temperatureDTO.setTime(DateManager.getStringToDate(dateAll));
		SimpleDateFormat formatterMonth = new SimpleDateFormat("yyyy-MM");
		String dateMonth = formatterMonth.format(new Date());
		temperatureDTO.setMonth(dateMonth);
		SimpleDateFormat formatterDay = new SimpleDateFormat("yyyy-MM-dd");
		String dateDay = formatterDay.format(new Date());
		temperatureDTO.setDay(dateDay);
		SimpleDateFormat formatterHour = new SimpleDateFormat("yyyy-MM-dd HH");
		String dateHour = formatterHour.format(new Date());
		temperatureDTO.setHour(dateHour);
		saveTem(temperatureDTO);
	}
	private void saveTem(CTemperatureDTO temperatureDTO){
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		membersDBHelper.editTemperatureInfo(temperatureDTO);
	}
	
	private void updateTemMemberTemRecord(CMembersDTO membersDTO,float value,String groupID,String measureID){
		
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		// Looks up the member's record for this group and measure; only when one exists are its
		// value and time keys overwritten, otherwise nothing is written.
		CTemperatureDTO temperatureDTO = membersDBHelper.getTemperatureRecord(membersDTO.membersID, groupID, measureID);
		if(temperatureDTO != null){
			temperatureDTO.setUserID(membersDTO.membersID);
			temperatureDTO.setGroupID(groupID);
			temperatureDTO.setTemValue(value);
			temperatureDTO.setMeasureID(measureID);
			
			SimpleDateFormat formatterAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateAll = formatterAll.format(new Date());
			temperatureDTO.setTime(DateManager.getStringToDate(dateAll));
			SimpleDateFormat formatterMonth = new SimpleDateFormat("yyyy-MM");
			String dateMonth = formatterMonth.format(new Date());
			temperatureDTO.setMonth(dateMonth);
			SimpleDateFormat formatterDay = new SimpleDateFormat("yyyy-MM-dd");
			String dateDay = formatterDay.format(new Date());
			temperatureDTO.setDay(dateDay);
			SimpleDateFormat formatterHour = new SimpleDateFormat("yyyy-MM-dd HH");
			String dateHour = formatterHour.format(new Date());
			temperatureDTO.setHour(dateHour);
			updateTem(temperatureDTO);
		}
	}
	private void updateTem(CTemperatureDTO temperatureDTO){
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		membersDBHelper.updateTemperatureInfo(temperatureDTO);
	}
	
	/**
	 * Requires a selected group. Counts come from the database, not from m_membersList: five
	 * members, two with a value above 0, give 5, 2 and 3; a value of 0 counts as remaining.
	 */
	private void refreshMemberList(){
		CMembersDBHelper tempDB = CMembersDBHelper.getInstance(this);
		ArrayList<CMembersDTO> list = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
		int measured = 0;
		for(int i=0;i<list.size();i++){
			if(list.get(i).temValue > 0){
				measured++;
			}
		}
		m_peopleNumberTv.setText(String.valueOf(list.size()));
		m_measuredTv.setText(String.valueOf(measured));
		m_surplusTv.setText(String.valueOf(list.size()-measured));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from request 100 is acted on, and data is read without a null check.
		switch (resultCode) {
		case Activity.RESULT_OK:{
			if(requestCode == 100){
				int tag = data.getIntExtra("tag", 0);
				// Tag 0 keeps the current m_membersList and replays right-arrow steps from -1,
				// position + 1 times. With position 2 and four members, m_index runs 0, 1, 2:
				// member 2 is shown, right stays active because 2 < 3, and left turns on.
				if(tag == 0){
					setMembersShow(m_membersList, 0);
					refreshMemberList();
					setLeft();
					int position = data.getIntExtra("position", 0);
					m_index = -1;
					m_memberIndex = -1;
					for(int i=0;i<=position;i++){
						m_index++;
						if(m_index < m_membersList.size()-1){
							m_rightBtn.setBackgroundResource(R.drawable.img_right_click);
							m_memberIndex++;
							setMembersShow(m_membersList, m_memberIndex);
						}else{
							m_rightBtn.setEnabled(false);
							m_rightBtn.setBackgroundResource(R.drawable.img_right_default);
							m_memberIndex++;
							setMembersShow(m_membersList, m_memberIndex);
						}
						if(m_index > 0){
							m_leftBtn.setEnabled(true);
							m_leftBtn.setBackgroundResource(R.drawable.img_left_click);
						}
					}
				}else{
					// Any other tag reloads the members from the database and shows the first one.
					CMembersDBHelper tempDB = CMembersDBHelper.getInstance(this);
					m_membersList = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
					setMembersShow(m_membersList, 0);
					refreshMemberList();
					setLeft();
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	public void initSureCancelDialog(final CGroupDTO groupDTO){
		final Dialog sureCancelDialog = new Dialog(this, R.style.selectorSureDialog);
		sureCancelDialog.show();
		sureCancelDialog.setCanceledOnTouchOutside(false);
	    LayoutInflater inflater = LayoutInflater.from(this);
		final View sureCancelView = inflater.inflate(R.layout.layout_sure_cancel_dialog, null);
		sureCancelDialog.setContentView(sureCancelView);
		TextView titleTv = (TextView)sureCancelView.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView)sureCancelView.findViewById(R.id.sure_cancel_tv_msg);
		ImageView sureImgV = (ImageView)sureCancelView.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView)sureCancelView.findViewById(R.id.sure_cancel_imgv_btncancel);
		titleTv.setText(getString(R.string.fever_delete_group));
		// The message is the confirm text followed by the group name in single quotes.
		msgTv.setText(getString(R.string.baby_helper_confirm_delete)+"'"+groupDTO.groupName+"'");
		sureImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureCancelDialog.dismiss();
				// On success the stored position returns to 0, and getFirstUser selects the first
				// remaining group or shows the empty state.
				if(delGroup(groupDTO.groupID)){
					setPreferData(0);
					getFirstUser();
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

	
	public void delMemberSureCancelDialog(final CMembersDTO membersDTO){
		final Dialog sureCancelDialog = new Dialog(this, R.style.selectorSureDialog);
		sureCancelDialog.show();
		sureCancelDialog.setCanceledOnTouchOutside(false);
	    LayoutInflater inflater = LayoutInflater.from(this);
		final View sureCancelView = inflater.inflate(R.layout.layout_sure_cancel_dialog, null);
		sureCancelDialog.setContentView(sureCancelView);
		TextView titleTv = (TextView)sureCancelView.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView)sureCancelView.findViewById(R.id.sure_cancel_tv_msg);
		ImageView sureImgV = (ImageView)sureCancelView.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView)sureCancelView.findViewById(R.id.sure_cancel_imgv_btncancel);
		titleTv.setText(getString(R.string.baby_helper_delete_user));
		msgTv.setText(getString(R.string.baby_helper_confirm_delete)+"'"+membersDTO.membersName+"'");
		sureImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureCancelDialog.dismiss();
				// After a delete the list is reloaded and the view goes back to the first member.
				if(delMember(membersDTO.membersID)){
					CMembersDBHelper db = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
					m_membersList = db.selectAllRecord("table_members", m_groupDTO.groupID);
					setMembersShow(m_membersList, 0);
					refreshMemberList();
					setLeft();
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
	 * Selects the group at the stored position and loads its last measure and members. With no
	 * groups, the title asks the user to add one, the group, the member and the member list are
	 * cleared, both arrows are off and the "none" texts are shown.
	 */
	private void getFirstUser(){
		// The position from getPreferData indexes this list directly.
		CGroupDBHelper db = CGroupDBHelper.getInstance(CFeverGroupActivity.this);
		ArrayList<CGroupDTO> list = db.selectAllRecord("table_group");
		
		if(list != null && list.size()>0){
			if(getPreferData()==0){
				m_groupDTO = list.get(0);
			    m_titleTv.setText(list.get(0).groupName);
			    if(m_groupDTO != null){
					CMembersDBHelper tempDB1 = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
					m_measureDTO = tempDB1.getLastMeasureByGroupID(m_groupDTO.groupID).get(0);
					
					CMembersDBHelper tempDB = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
					m_membersList = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
					setMembersShow(m_membersList, 0);
					refreshMemberList();
					setLeft();
				}
			}else{
				m_groupDTO = list.get(getPreferData());
				m_titleTv.setText(list.get(getPreferData()).groupName);
				if(m_groupDTO != null){
					CMembersDBHelper tempDB1 = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
					m_measureDTO = tempDB1.getLastMeasureByGroupID(m_groupDTO.groupID).get(0);
					
					CMembersDBHelper tempDB = CMembersDBHelper.getInstance(CFeverGroupActivity.this);
					m_membersList = tempDB.selectAllRecord("table_members", m_groupDTO.groupID);
					setMembersShow(m_membersList, 0);
					refreshMemberList();
					setLeft();
				}
			}
		}else{
			m_titleTv.setText(getString(R.string.fever_click_add_group));
			m_memberDTO = null;
			m_groupDTO = null;
			m_membersList = null;
			m_rightBtn.setEnabled(false);
			m_rightBtn.setBackgroundResource(R.drawable.img_right_default);
			setLeft();
			setNotMembersShow();
		}
	}
	
	/**
	 * Deletes the group's temperature records, then its recent records, then the group; only the
	 * group deletion decides the result.
	 */
	private boolean delGroup(String id){
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		membersDBHelper.deleteAllTemperatureByGroup(id);
		
		CMembersDBHelper recentDB = CMembersDBHelper.getInstance(this);
		recentDB.deleteAllRecentRecord(id);
		CGroupDBHelper db = CGroupDBHelper.getInstance(this);
		return db.deleteRecentDataById(id);
	}
	
	/**
	 * commit writes synchronously, so getFirstUser reads the new position right away.
	 */
	private void setPreferData(int index){
		SharedPreferences sharedPreferences = getSharedPreferences("Group_prf", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("index", index);
		editor.commit();
	}
	
	private int getPreferData(){
		SharedPreferences sharedPreferences = getSharedPreferences("Group_prf", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("index", 0);
	}
	
	/**
	 * Deletes the member's temperature records, then the member; only the second call decides the
	 * result.
	 */
	private boolean delMember(String id){
		CMembersDBHelper temperatureDBHelper = CMembersDBHelper.getInstance(this);
		temperatureDBHelper.deleteAllTemperature(id);
		CMembersDBHelper recentDB = CMembersDBHelper.getInstance(this);
		return recentDB.deleteRecentDataById(id);
	}
	
	private void startTimer(){
		// A task is created only when none exists, so repeated calls keep one; it runs on the
		// Timer's thread and only sends what 1 to handlerTime.
		if(task == null){
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handlerTime.sendMessage(message);
				}
			};
		}
	}
	
	private void stopTimer(){
		// Cancelling the task stops further ticks, and cancelling the toast closes the success
		// hint on release.
		if(task != null){
			task.cancel();
			task = null;
		}
		if(m_toast != null){
			m_toast.cancel();
			m_toast = null;
		}
		if(m_onLong == 1 && m_maxTem > 0){
			// The maximum is drawn before m_onTouch becomes 3, because setTemperatureHint ignores
			// every call while m_onTouch is 3. This freezes the display on the highest long-press
			// reading until the next tap. A release before any reading leaves the display as it is.
			setTemperatureHint(m_maxTem);
			m_onTouch = 3;
			m_maxTem = 0;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.fever_group_btn_test:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				stopTimer();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		return false;
	}
	
}
