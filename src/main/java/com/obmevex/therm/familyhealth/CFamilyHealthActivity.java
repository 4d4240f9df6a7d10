/*
 * Shows a thermometer reading for a selected family member, saves single readings to the user
 * database, and manages a repeating reminder alarm. onCreate reads the alarm flag, builds the
 * scaled display in setViewScale and wires the listeners, and onResume loads the current user from
 * the index stored in "Family_prf". A click on the body temperature button registers the activity
 * as the PineManager delegate and requests one reading, which arrives in getDeviceTemValue. A long
 * press instead drives a Timer whose task posts to handlerTime every second, and lifting the
 * finger shows the highest value seen. The fields m_onTouch, m_onLong and m_maxTem carry that
 * state between the touch handlers, the timer handler and the reading callback.
 */
package com.obmevex.therm.familyhealth;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.base.TemperatureRecordManager;
import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.bean.CUserDTO;
import com.obmevex.db.CUserDBHelper;
import com.obmevex.receiver.CFamilyHealthAlarmReceiver;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.therm.pregnant.CMonthChartActivity;
import com.obmevex.util.CBitmapUtilManager;
import com.obmevex.util.DateManager;
import com.obmevex.widget.wheelview.WheelView;
import com.obmevex.widget.wheelview.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CFamilyHealthActivity extends CBaseActivity implements
		OnClickListener, OnTouchListener,PineInterface {

	private RelativeLayout m_titleRl = null;
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private LinearLayout m_searchLl = null;
	private Button m_searchBtn = null;

	private AbsoluteLayout m_showAbl = null;
	private LinearLayout m_showLl = null;
	private ImageView m_temperatureBgImgV = null;
	private ImageView m_alarmClockImgV = null;
	private ImageView m_temperatureDecadeImgV = null;
	private ImageView m_temperatureSingleDigitImgV = null;
	private ImageView m_temperatureDecimalImgV = null;
	private ImageView m_temperatureUnitImgV = null;
	private ImageView m_temperatureHintImgV = null;
	private Button m_bodyTemperatureBtn = null;
	private LinearLayout m_teaLl = null;
	private Button m_teaBtn = null;
	private LinearLayout m_coffeeLl = null;
	private Button m_coffeeBtn = null;
	private LinearLayout m_waterLl = null;
	private Button m_waterBtn = null;
	/**
	 * Picks the colour scale in setTemperatureHint: 0 uses the person scale and any other value
	 * the object scale; every assignment in this class sets it to 0.
	 */
	private int m_babyOrObject = 0;	
	/**
	 * Ratio of the hint background bitmap's height to 599, set in setViewScale; every position and
	 * size in the display area is a value on a 599-high layout multiplied by it.
	 */
	private float scalt = 0;			//比例
	/**
	 * Mirrors the "alarmClock" flag in the "FamilyAlarmClock" preferences; it is read in onCreate
	 * and written back each time the alarm icon is clicked.
	 */
	private boolean m_alarmClockBoolean = false;
	
	private Dialog m_dialog = null;
	private CUserDTO m_userDTO = null;
	
	/**
	 * One Timer for the whole activity; onDestroy cancels it, and after that no task can be
	 * scheduled on it.
	 */
	private Timer timer = new Timer();
	/**
	 * The repeating long-press task; it is null when no long press is running, so startTimer
	 * builds a new one each time, because a cancelled TimerTask cannot be scheduled again.
	 */
	private TimerTask task = null;
	/**
	 * Highest reading during the current long press; it is reset to 0 once stopTimer has shown it.
	 */
	private float m_maxTem = 0;
	/**
	 * Becomes 1 once a timer tick has requested a reading and 3 after a long press ends, so later
	 * readings leave the shown maximum alone; each click of the body temperature button sets it
	 * back to 0.
	 */
	private int m_onTouch = 0;	 //0表示没控制,1表示正在测量
	/**
	 * Set to 1 by a long press and back to 0 by the next click; stopTimer shows the maximum only
	 * when it is 1.
	 */
	private int m_onLong = 0;
	/**
	 * Toast reused for the "measured" hint; stopTimer cancels and clears it, so the next reading
	 * builds a fresh one.
	 */
	private Toast m_toast = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_family_health);
		// Must come before findView, which picks the alarm icon image from m_alarmClockBoolean.
		getPreferenceData();
		findView();
		setListener();

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		float enValue = PineManager.sharedPineManager().getEnTem();
		// Runs on every resume, so the title and m_userDTO catch up with users added in
		// CAddUserActivity.
		getFirstUser();	
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Detaches from PineManager so readings are not delivered while the activity is in the
		// background; a click or a timer tick sets the delegate again.
		PineManager.sharedPineManager().unSetDelegate();
	}
	
	@Override
	protected void onDestroy(){
		// Stops any running long-press task, which would otherwise keep posting to handlerTime
		// after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 获取首选项数据
	 * */
	private void getPreferenceData(){
		// "FamilyAlarmClock" holds the on/off flag and the interval hour; the flag defaults to
		// off.
		SharedPreferences settings = getSharedPreferences("FamilyAlarmClock", MODE_PRIVATE);
		m_alarmClockBoolean = settings.getBoolean("alarmClock", false);
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		m_titleRl = (RelativeLayout) findViewById(R.id.family_health_rl_title);
		m_backLl = (LinearLayout) findViewById(R.id.family_health_ll_back);
		m_backBtn = (Button) findViewById(R.id.family_health_btn_back);
		m_titleTv = (TextView) findViewById(R.id.family_health_tv_title);
		m_searchLl = (LinearLayout) findViewById(R.id.family_health_ll_search);
		m_searchBtn = (Button) findViewById(R.id.family_health_btn_search);

		m_showAbl = (AbsoluteLayout) findViewById(R.id.family_health_abl_show);
		m_bodyTemperatureBtn = (Button) findViewById(R.id.family_health_btn_body_temperature);

		m_teaLl = (LinearLayout) findViewById(R.id.family_health_ll_tea);
		m_teaBtn = (Button) findViewById(R.id.family_health_btn_tea);
		
		m_coffeeLl = (LinearLayout) findViewById(R.id.family_health_ll_coffee);
		m_coffeeBtn = (Button) findViewById(R.id.family_health_btn_coffee);
		
		m_waterLl = (LinearLayout) findViewById(R.id.family_health_ll_water);
		m_waterBtn = (Button) findViewById(R.id.family_health_btn_water);
		
		
		

		// The alarm icon and the digit views are created here rather than found in the layout, so
		// this call must run before the icon is used below and before setListener.
		setViewScale(m_showAbl);
		if (m_alarmClockBoolean) {
			m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_click);
		} else {
			m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_normal);
		}
	}

	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_alarmClockImgV.setOnClickListener(this);
		m_bodyTemperatureBtn.setOnClickListener(this);
		
		// A long press starts continuous measuring: the timer posts a tick one second after the
		// press and every second after that, until onTouch sees the finger lifted.
		m_bodyTemperatureBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				startTimer();
				m_onLong = 1;								
				timer.schedule(task, 1000, 1000);			 
				m_babyOrObject = 0;
				return true;
			}
		});
		// onTouch returns false, so this listener only watches for the release, and the click and
		// long-click listeners still fire.
		m_bodyTemperatureBtn.setOnTouchListener(this);
		
		m_teaLl.setOnClickListener(this);
		m_teaBtn.setOnClickListener(this);
		m_coffeeLl.setOnClickListener(this);
		m_coffeeBtn.setOnClickListener(this);
		m_waterLl.setOnClickListener(this);;
		m_waterBtn.setOnClickListener(this);
		m_alarmClockImgV.setOnLongClickListener(new OnLongClickListener() {
			
			 public boolean onLongClick(View view){
				SharedPreferences settings = getSharedPreferences("FamilyAlarmClock", MODE_PRIVATE);
				int hour = settings.getInt("hour", 3);
				// The wheel is zero based over the hours 1 to 12, so a stored hour of 3 (also the
				// default) selects item 2.
				alarmClockDialog(hour - 1);					
				 
			 	// Returning true consumes the long press, so lifting the finger does not also
			 	// switch the alarm.
			 	return true;    
			    }
			    });
			    m_titleTv.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View view) {
				if(m_userDTO != null)
				{
					initSureCancelDialog(m_userDTO);
				}
				
				// Returning false leaves the long press unconsumed, so lifting the finger also
				// counts as a click on the title.
				return false;
			}
		});
	}

	private void setViewScale(AbsoluteLayout abl) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_family_health_imgb_layer_hint);

		int height = bitmap.getHeight();
		// Dividing by 599.0 keeps the fraction: a bitmap 1198 px high gives 2.0, and one 449 px
		// high gives about 0.75.
		scalt = (float) (height / 599.0);

		/** 中间展示区域 **/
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

		m_alarmClockImgV = new ImageView(this);
		m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_normal);

		m_temperatureHintImgV = new ImageView(this);
		m_temperatureHintImgV.setImageResource(R.drawable.img_layer_default);

		// This LayoutParams object is only for the background; each digit and icon below is placed
		// through setBitmapAbsultuLocation.
		LayoutParams param = new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);

		/** 中间背景 **/
		param.height = CBitmapUtilManager.pxToDip(this, 599 * scalt,scalt);
		param.width = CBitmapUtilManager.pxToDip(this, 508 * scalt,scalt);

		m_temperatureBgImgV.setLayoutParams(param);
		abl.addView(m_temperatureBgImgV);

		/** 十位数 **/
		CImageAttributeDTO bitmapAtt1 = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number, scalt);
		// The three digit views sit on one row at base height 222, at x 135, 195 and 260, with the
		// unit at 335.
		CBitmapUtilManager.setBitmapAbsultuLocation(abl,m_temperatureDecadeImgV, bitmapAtt1,CBitmapUtilManager.pxToDip(this, 135 * scalt,scalt),
				CBitmapUtilManager.pxToDip(this, 222 * scalt,scalt));
		CBitmapUtilManager.setDirectionDTO(this, 310, 222, 0, 0, scalt);

		/** 个位数 **/
		CImageAttributeDTO bitmapAtt2 = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(abl,m_temperatureSingleDigitImgV, bitmapAtt2,CBitmapUtilManager.pxToDip(this, 195 * scalt,scalt),
				CBitmapUtilManager.pxToDip(this, 222 * scalt,scalt));
		CBitmapUtilManager.setDirectionDTO(this, 380, 222, 0, 0, scalt);

		/** 小数位 **/
		CImageAttributeDTO bitmapAtt3 = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(abl,m_temperatureDecimalImgV, bitmapAtt3,CBitmapUtilManager.pxToDip(this, 260 * scalt,scalt),
				CBitmapUtilManager.pxToDip(this, 222 * scalt,scalt));
		CBitmapUtilManager.setDirectionDTO(this, 455, 222, 0, 0, scalt);

		/** 单位 **/
		CImageAttributeDTO bitmapAtt4 = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(abl,m_temperatureUnitImgV, bitmapAtt4,CBitmapUtilManager.pxToDip(this, 335 * scalt,scalt),
				CBitmapUtilManager.pxToDip(this, 222 * scalt,scalt));
		CBitmapUtilManager.setDirectionDTO(this, 605, 32, 0, 0, scalt);

		/** 闹钟 **/
		CImageAttributeDTO bitmapAtt6 = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_family_health_img_alarm_clock_normal, scalt);
		// Alarm icon near the top right at base (430, 32); it is created in code and so has no
		// view id, which is why onClick compares it by reference.
		CBitmapUtilManager.setBitmapAbsultuLocation(abl, m_alarmClockImgV, bitmapAtt6,CBitmapUtilManager.pxToDip(this, 430* scalt,scalt),
				CBitmapUtilManager.pxToDip(this, 32* scalt,scalt));
		CBitmapUtilManager.setDirectionDTO(this, 207, 400, 0, 0, scalt);
	
		/** 体温提示 **/
		CImageAttributeDTO bitmapAtt5 = CBitmapUtilManager.getBitmapAtt(this,R.drawable.img_layer_default, scalt);
		// Temperature hint bar at base (88, 400); setTemperatureHint swaps its image according to
		// the value of a reading.
		CBitmapUtilManager.setBitmapAbsultuLocation(abl,m_temperatureHintImgV, bitmapAtt5,CBitmapUtilManager.pxToDip(this, 88 * scalt,scalt),
				CBitmapUtilManager.pxToDip(this, 400 * scalt,scalt));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_health_ll_back:
		case R.id.family_health_btn_back:
			finish();
			break;
			
		// Rows come from the "family" records of table_user in the same order getFirstUser uses,
		// so the stored row index picks the same user in both.
		case R.id.family_health_tv_title:
			ArrayList<CUserDTO> group = CUserDBHelper.getInstance(this).selectAllRecord("table_user", "family");				
			groupInfoShow(group, m_titleTv);		
			break;
		case R.id.family_health_ll_search:
		case R.id.family_health_btn_search:
			// A month chart needs a user; the whole CUserDTO goes along as a Serializable extra,
			// and "name" tells the chart which screen opened it.
			if(m_userDTO != null)
				{
				Intent intent = new Intent(CFamilyHealthActivity.this,CMonthChartActivity.class);
				intent.putExtra("name", "CFamilyHealthActivity");
				Bundle bundle = new Bundle();                             
			    bundle.putSerializable("CUserDTO", m_userDTO);  //传递当前user对象          
			    intent.putExtras(bundle);	   
			    startActivity(intent);				
				}
			else
			{
				Toast.makeText(this, getString(R.string.baby_helper_select_user), Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.family_health_btn_body_temperature:
			// onTouch has already run stopTimer on ACTION_UP before this click, so resetting
			// m_onTouch to 0 here lets the new single reading be shown and saved.
			m_babyOrObject = 0;
			Log.i("m_onTouchbfbfdabf", ""+m_onTouch);
			m_onTouch = 0;
			m_onLong = 0;
			CThermometerApplication application = (CThermometerApplication) getApplicationContext();
			String code = application.getpreferenceData();
			int day = application.getGapCount(application.getFirstTime(),application.getSystemTime());
			// When the application's preference string is null or empty, a reading is requested
			// only while getGapCount between the first and the current time is 10 or less; past
			// that only a toast is shown.
			if(code == null || code.equals(""))
			{
				if(day > 10)
				{
					Toast.makeText(this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!PineManager.sharedPineManager().isDeviceConnect())
					{
						Toast.makeText(CFamilyHealthActivity.this, R.string.common_device_no, 0).show();
					}
					else
					{
						PineManager.sharedPineManager().setDelegate(this);
						// This branch requests the object type and the other branch the people
						// type; getDeviceTemValue handles both alike, because m_babyOrObject is 0.
						PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				}
			}
			else
			{
				if(!PineManager.sharedPineManager().isDeviceConnect())
				{
					Toast.makeText(CFamilyHealthActivity.this, R.string.common_device_no, 0).show();
				}
				else
				{
					PineManager.sharedPineManager().setDelegate(this);
					PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
				}
			}
			break;

		case R.id.family_health_ll_tea:
		case R.id.family_health_btn_tea:
		{
			Intent intent = new Intent(this, CTeaActivity.class);
			startActivity(intent);
			// Each drink screen replaces this one, so finish() takes this screen off the back
			// stack.
			finish();
		}
			
			break;

		case R.id.family_health_ll_coffee:
		case R.id.family_health_btn_coffee:
		{
			Intent intent = new Intent(this, CCoffeeActivity.class);
			startActivity(intent);
			finish();
		}
			break;
			
		case R.id.family_health_ll_water:
		case R.id.family_health_btn_water:
		{
			Intent intent = new Intent(this, CWaterActivity.class);
			startActivity(intent);
			finish();
		}
			break;

		}
		// Handled outside the switch because the alarm icon has no id; the flag flips, the alarm
		// is set or cancelled, and the new state is written back so onCreate restores it.
		if(v.equals(m_alarmClockImgV))
		{
			SharedPreferences settings = getSharedPreferences("FamilyAlarmClock", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();			
			// Interval in hours chosen in the alarm dialog; it is 3 until one is saved.
			int hour = settings.getInt("hour", 3);
			if (m_alarmClockBoolean) {
				Toast.makeText(this, getString(R.string.baby_helper_alarm_close), Toast.LENGTH_SHORT).show();
				m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_normal);
				m_alarmClockBoolean = false;
				stopAlarmClock();
				
			} else {
				Toast.makeText(this, getString(R.string.baby_helper_alarm_open), Toast.LENGTH_SHORT).show();
				m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_click);
				m_alarmClockBoolean = true;
				startAlarmClock(hour);
			}
			
			editor.putBoolean("alarmClock", m_alarmClockBoolean);
			editor.commit();
			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release matters here: ACTION_UP or ACTION_CANCEL ends a long press, and
		// returning false leaves the event to the click and long-click handlers.
		if (v.getId() == R.id.family_health_btn_body_temperature) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 松开时停止长按测温,显示最高体温
				stopTimer();				   
				break;
			}
		}
		
		return false;
	}
	
	private void alarmClockDialog(int CurrentItem) {
		// The dialog is shown before setContentView and ignores taps outside it, so it closes only
		// through its two buttons.
		final Dialog dialog = new Dialog(this,R.style.selectorDialog);
		dialog.show();
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_family_health_alarm_clock_dialog, null);
		dialog.setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);

		
		Button confirmBtn = (Button) dialogLayout.findViewById(R.id.family_health_alarm_clock_btn_confirm);
		Button cancelBtn = (Button) dialogLayout.findViewById(R.id.family_health_alarm_clock_btn_cancel);
		
		final WheelView hours = (WheelView) dialogLayout.findViewById(R.id.family_health_alarm_clock_wv_hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 12);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		// Cyclic, so scrolling past 12 wraps around to 1.
		hours.setCyclic(true);
		hours.setCurrentItem(CurrentItem);
		
		confirmBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Converts the zero-based item back to the hour: item 0 is 1 and item 11 is 12.
				int hour = hours.getCurrentItem() + 1;
				SharedPreferences settings = getSharedPreferences("FamilyAlarmClock", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("hour", hour);
				editor.commit();
				// A running alarm is set again with the new interval; one that is off only keeps
				// the hour for the next time it is switched on.
				if (m_alarmClockBoolean) {
					startAlarmClock(hour);
				}
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});			
	}
	
	/**
	 * 将获取的到测温数据传入相应数据结构当中
	 * @param type 测温类型
	 * @param value   温度数据
	 * @param result 测温结果
	 */
	@Override
	public void getDeviceTemValue(PineInterface.PINE_TEMP_TYPE type ,float value, PineInterface.TEM_RESULT result){
		// The value shown and saved is PineManager's getBodyTem, not the value argument.
		float bodyTem = PineManager.sharedPineManager().getBodyTem();
		// Clears the delegate so each request gives one callback; the next click or timer tick
		// sets it again.
		PineManager.sharedPineManager().setDelegate(null);
		
		// The toast is built once and shown again on each reading, so a long press does not pile
		// up toasts; stopTimer drops it.
		if(m_toast == null)
		{
			m_toast = Toast.makeText(this, getResources().getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT);
			m_toast.show();
		}
		
		else
		{
			m_toast.show();
		}
		
		Log.i("value",""+bodyTem);
		Log.i("m_onTouch",""+m_onTouch);
		// Long press: each reading is shown and the largest is kept, and nothing is saved. For
		// example, readings of 36.4, 36.8 and 36.6 leave m_maxTem at 36.8, which is shown when the
		// finger is lifted.
		if(m_onTouch == 1)
		{
			/**长按测温**/
			setTemperatureHint(bodyTem, m_babyOrObject);
			if(bodyTem >= m_maxTem)
			{
				m_maxTem = bodyTem;
			}
			Log.i("max",""+m_maxTem);
		}
		
		else if(m_onTouch == 0 && m_babyOrObject == 0)
		{
			Log.i("valuefffff",""+bodyTem);
			setTemperatureHint(bodyTem, m_babyOrObject);
			//同时保存体温数据		
			if(bodyTem >= 35 && m_userDTO != null)
			{
				CTemperatureDTO temperatureDTO = new CTemperatureDTO();
				temperatureDTO.setUserID(m_userDTO.userID);
				temperatureDTO.setTemValue(bodyTem);
				// The time is stored as a full timestamp parsed back through DateManager, plus
				// month, day and hour strings cut by the patterns yyyy-MM, yyyy-MM-dd and
				// yyyy-MM-dd HH.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time =formatter.format(new Date());
				temperatureDTO.setTime(DateManager.getStringToDate(time));			
				SimpleDateFormat formatter_month = new SimpleDateFormat("yyyy-MM");
				String month = formatter_month.format(new Date());
				temperatureDTO.setMonth(month);				
				SimpleDateFormat formatter_day = new SimpleDateFormat("yyyy-MM-dd");
				String day = formatter_day.format(new Date());
				temperatureDTO.setDay(day);
				SimpleDateFormat formatter_hour = new SimpleDateFormat("yyyy-MM-dd HH");
				String hour = formatter_hour.format(new Date());
				temperatureDTO.setHour(hour);
				saveTem(temperatureDTO);
			}
		}
	}
	
	@Override
	public void getDeviceID(String ID) {
		
	}

	@Override
	public void getLowVoltageNotice() {
		
	}
	
	private void saveTem(CTemperatureDTO dto){		
		
			// Writes the record through the shared CUserDBHelper instance with
			// editTemperatureInfo.
			CUserDBHelper dbHelper = CUserDBHelper.getInstance(this);
			dbHelper.editTemperatureInfo(dto);
					
	}
	
	/**
	 * 人体体温信息提示
	 * 
	 * @param value 温度数据
	 * 
	 * @param check 0为人体,其他为物体
	 */
	
	private void setTemperatureHint(float value, int check) {
		// After a long press m_onTouch is 3, so readings that arrive late keep the shown maximum
		// on screen; the next click resets it to 0.
		if (m_onTouch == 3) return;
		// setFloatToInt splits the value, and entries 0, 1 and 2 go to the tens, units and decimal
		// views, the first with a leading argument of 0 and the other two with 1.
		int[] digits = CBitmapUtilManager.setFloatToInt(this, value);
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, digits[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV,digits[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, digits[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		
		if(check == 0)
		{
			TemperatureRecordManager.sharedTemperatureRecordManager()
			.manTemperatureColorChange(this, m_temperatureHintImgV, value);
		}
		else
		{
			TemperatureRecordManager.sharedTemperatureRecordManager()
			.objectTemperatureColorChange(this, m_temperatureHintImgV, value);
		}
		return;
		
	}
	
	/**
	 * Builds a list dialog under the title bar with one row per user plus an add entry; tapping a
	 * row makes that user current and stores its row position.
	 */
	private void groupInfoShow(final ArrayList<CUserDTO> groupInfo, final TextView textview){
		
		m_dialog = new Dialog(this, R.style.dialog);
		m_dialog.setCancelable(true);
		m_dialog.setCanceledOnTouchOutside(true);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_family_health_user_dialog, null);
		m_dialog.setContentView(view);
		LinearLayout userLl = (LinearLayout) view.findViewById(R.id.family_health_title_ll_user);
		TextView addGroup = (TextView) view.findViewById(R.id.family_health_title_tv_add_user);
		
		userLl.removeAllViews();
		
		addGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(CFamilyHealthActivity.this,CAddUserActivity.class);
				intent.putExtra("tag", "family");
				// The new user appears after returning here, because onResume calls getFirstUser.
				startActivity(intent);
				m_dialog.dismiss();
			}
		});
		
		if (groupInfo != null &&  groupInfo.size() != 0) {
			   for (int i = 0;i < groupInfo.size();i++)
			   {
				   // Copied to a final local so that each row's listener keeps its own index.
				   final int j = i;
				   View itemView = inflater.inflate(R.layout.layout_family_health_user_dialog_item, null);
				   TextView groupName = (TextView) itemView.findViewById(R.id.family_health_item_tv_user_name);
				   groupName.setText(groupInfo.get(i).userName);									   
				   itemView.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						m_userDTO = groupInfo.get(j);
						textview.setText(groupInfo.get(j).userName);
						// Stores the row position, which getFirstUser turns back into a user on
						// resume.
						setPreferData(j);
						m_dialog.dismiss();
					}
				});					 
				   userLl.addView(itemView);
			   }
	
		}
		
		// Full width, aligned to the top, and pushed down by the title bar's height, so the list
		// opens just below the title.
		WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		lp.y = m_titleRl.getHeight();
		m_dialog.getWindow().setGravity(Gravity.TOP);
		m_dialog.show();
	}

	
	private void startTimer() {
		
		// Reuses a task that was built and not yet stopped; stopTimer sets it to null, so the next
		// long press builds a new one.
		if (task == null) {								     				
			task = new TimerTask() {			
				@Override
				public void run() {
					// Timer runs its tasks on its own thread, so each tick is handed to
					// handlerTime, which runs on the main thread where views and toasts can be
					// used.
					Message message = new Message();
					message.what = 1;
					handlerTime.sendMessage(message);
				}
			};			
		}
	}
	
	private void stopTimer() {
		// Cancelling the TimerTask stops its further runs without cancelling the shared timer.
		if (task != null) {
			task.cancel();
			task = null;
		}			
		if (m_toast != null) {
			m_toast.cancel();
			m_toast = null;
		}
		// A plain click also ends in ACTION_UP, but the maximum is shown only after a long press.
		if(m_onLong == 1)
		{
			setTemperatureHint(m_maxTem,m_babyOrObject);	
			// Set after the maximum is shown, because setTemperatureHint returns at once when
			// m_onTouch is 3.
			m_onTouch = 3;
			m_maxTem = 0;			
		}
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread.
	 */
	Handler handlerTime = new Handler() {  
		  
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case 1:  
                { 
                	// Same gate as a single click, but every tick requests the people type and
                	// first sets m_onTouch to 1, so the callback takes the long-press branch.
                	CThermometerApplication application = (CThermometerApplication) getApplicationContext();
        			String code = application.getpreferenceData();
        			int day = application.getGapCount(application.getFirstTime(),application.getSystemTime());
        			if(code == null || code.equals(""))
        			{
        				if(day > 10)
        				{
        					Toast.makeText(CFamilyHealthActivity.this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
        				}
        				else
        				{
        					if(!PineManager.sharedPineManager().isDeviceConnect())
        					{
        						Toast.makeText(CFamilyHealthActivity.this, R.string.common_device_no, 0).show();
        					}
        					else
        					{
        						m_onTouch = 1;
        						PineManager.sharedPineManager().setDelegate(CFamilyHealthActivity.this);
        						PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
        					}
        				}
        			}
        			else
        			{
        				if(!PineManager.sharedPineManager().isDeviceConnect())
        				{
        					Toast.makeText(CFamilyHealthActivity.this, R.string.common_device_no, 0).show();
        				}
        				else
        				{
        					m_onTouch = 1;
        					PineManager.sharedPineManager().setDelegate(CFamilyHealthActivity.this);
        					PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
        				}
        			} 
                }
                // case 1 has no break and falls into default, which only breaks.
                default:  
                    break;  
            }   
        }  
    };
    
    /**
     * The first alarm is today at 7:30:00, and AlarmManager fires at once if that moment has
     * passed, then repeats. An hour of 3 gives 3 * 60 * 60 * 1000 = 10,800,000 ms, and the
     * largest, 12, gives 43,200,000, well within int range.
     */
    private  void  startAlarmClock(int hour){
		//  获取当前Calendar对象
		Calendar calendar = Calendar.getInstance();
		//  设置Calendar在毫秒数上一些时间信息
		calendar.setTimeInMillis(System.currentTimeMillis());
		//  设置闹铃小时时间
		calendar.set(Calendar.HOUR_OF_DAY, 7);
		//  设置闹铃分钟数
		calendar.set(Calendar.MINUTE, 30);
		//  设置秒
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		//  创建发送给CFamilyHealthAlarmReceiver的Intent
		Intent intent = new Intent(this,CFamilyHealthAlarmReceiver.class);
		//  得到PendingIntent对象
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,0);
		
		// Request code 0 with the same receiver intent here and in stopAlarmClock gives matching
		// PendingIntents, so setting the alarm again replaces it and cancel finds it.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		//  从设定时间起每次间隔多少时间执行一次任务
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				hour * 60 * 60 * 1000, pi);
    }
    
    /**
     * Builds a PendingIntent matching the one from startAlarmClock, so cancel removes the
     * repeating alarm.
     */
    private void stopAlarmClock(){
	
		Intent intent = new Intent(this,CFamilyHealthAlarmReceiver.class);
		//  得到PendingIntent对象
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,0);
		
		AlarmManager	am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		//  取消AlarmManager的定时唤醒
		am.cancel(pi);
    }
    
    /**
	 * 确认取消dialog
	 */
	public void initSureCancelDialog(final CUserDTO user) {
		// Confirmation dialog for deleting a user; it closes only through its buttons.
		final Dialog sureCancelDialog = new Dialog(this,R.style.selectorSureDialog);
		sureCancelDialog.show();
		sureCancelDialog.setCanceledOnTouchOutside(false);
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_sure_cancel_dialog, null);
		sureCancelDialog.setContentView(dialogLayout);
		TextView titleTv = (TextView) dialogLayout.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView) dialogLayout.findViewById(R.id.sure_cancel_tv_msg);
		ImageView sureImgV = (ImageView) dialogLayout.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView) dialogLayout.findViewById(R.id.sure_cancel_imgv_btncancel);
		titleTv.setText(getString(R.string.baby_helper_delete_user));
		msgTv.setText(getString(R.string.baby_helper_confirm_delete)+"'"+user.userName+"'");
		sureImgV.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				sureCancelDialog.dismiss();
				// On success the stored index goes back to 0 and getFirstUser reloads, so the
				// title shows the first remaining user, or the add prompt when none are left.
				if(delUser(user.userID))
				{
					setPreferData(0);
					getFirstUser();
				}

			}
		});
		cancelImgV.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				sureCancelDialog.dismiss();
			}
		});
	}
    
    /**
     * Makes the user at the stored index current and writes the index back; with no users it shows
     * the add prompt and clears m_userDTO, so searching and saving are skipped.
     */
    private void getFirstUser()
    {
    	ArrayList<CUserDTO> list = CUserDBHelper.getInstance(this).selectAllRecord("table_user", "family");
    	if(list != null && list.size() > 0)
    	{
    		if(getPreferData() == 0)
    		{
    			m_userDTO = list.get(0);
    			m_titleTv.setText(list.get(0).userName);
        		setPreferData(0);
    		}
    		else
    		{
    			// The saved index is used as a position in the list from selectAllRecord, so it
    			// relies on that list keeping the order it had when the row was picked.
    			m_userDTO = list.get(getPreferData());
    			m_titleTv.setText(list.get(getPreferData()).userName);
    			setPreferData(getPreferData());
    		}    		
    	}
    	else
    	{
    		m_titleTv.setText(getString(R.string.baby_helper_click_add_user));
    		m_userDTO = null;
    	}
    }
    
    private boolean delUser(String id)
    {
    	CUserDBHelper dbHelper = CUserDBHelper.getInstance(this);
    	// Temperatures are deleted first; the result reflects only the deletion of the user row.
    	dbHelper.deleteAllTemperature(id);
    	CUserDBHelper dbHelperUser = CUserDBHelper.getInstance(this);
    	return dbHelperUser.deleteRecentDataById(id);
    }
    
    /**
     * Row index of the current user in "Family_prf"; it is written on selection, on deletion and
     * on each load.
     */
    private void setPreferData(int index)
    {
    	SharedPreferences settings = getSharedPreferences("Family_prf", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("index", index);
    	editor.commit();
    }
    
    /**
     * Returns 0 when nothing has been stored, which selects the first user.
     */
    private int getPreferData()
    {
    	SharedPreferences settings = getSharedPreferences("Family_prf", MODE_PRIVATE);
    	return settings.getInt("index", 0);
    }
	
}
