/*
 * Runs the baby helper screen: it measures body temperature through the shared PineManager device,
 * shows the reading as digit pictures, and opens the baby care screens. A tap asks for one
 * reading. The reading is saved for the selected baby and shown. A long press on the test button
 * schedules a Timer task that posts to handlerTime every second, and each tick requests another
 * reading. Releasing the button ends the series and shows the highest value. The selected baby is
 * kept as a list index in the "Baby_prf" preferences. The repeating alarm's on/off state and hour
 * interval are kept in "BabyAlarmClock" and scheduled through AlarmManager.
 */
package com.obmevex.therm.baby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.obmevex.receiver.CBabyHelperAlarmReceiver;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.therm.familyhealth.CAddUserActivity;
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

/**
 * @description: Baby helper: temperature measurement and baby care shortcuts
 */
public class CBabyHelperActivity extends CBaseActivity implements OnClickListener, OnTouchListener, PineInterface{

	private RelativeLayout m_titleRl = null; /**title layout*/
	private LinearLayout m_backLl = null; /**Return to layout*/
	private Button m_backBtn = null; /**Back button*/
	private TextView m_titleTv = null; /**Title text*/
	private LinearLayout m_searchLl = null; /**search layout*/
	private Button m_searchBtn = null; /**search button*/
	private AbsoluteLayout m_showAbl = null; /**Temperature display area*/
	private LinearLayout m_showLl = null;
	private ImageView m_temperatureBgImgV = null; /**Temperature background picture show*/
	private ImageView m_alarmClockImgV = null; /**Alarm clock picture show*/
	private ImageView m_temperatureDecadeImgV = null; /**Temperature tens picture show*/
    private ImageView m_temperatureSingleDigitImgV = null; /**Temperatures by a single digit picture show*/
    private ImageView m_temperatureDecimalImgV = null; /**temperature decimal*/
    private ImageView m_temperatureUnitImgV = null; /**tem unit*/
    private ImageView m_temperatureHintImgV = null; /**Temperature alerts*/
    
	private Button m_testBtn = null; /**Temperature button*/
	private LinearLayout m_powderedMilkLl = null; /**Milk powder set*/
	private Button m_powderedMilkBtn = null; /**Milk powder set*/
	private LinearLayout m_bathroomLl = null; /**Bath set*/
	private Button m_bathroomBtn = null; /**Bath set*/
	private LinearLayout m_bedroomLl = null; /**Put children to sleep set*/
	private Button m_bedroomBtn = null; /**Put children to sleep set*/
	
	private boolean m_alarmClockBoolean = false; /**true: Open the alarm clock, false: Off alarm*/
	private float scale = 0; /**scale change value of the screen*/
	private Dialog m_dialog = null;
	private CUserDTO m_userDTO = null;
	/**
	 * One Timer serves the whole activity and is cancelled in onDestroy. The task is created by
	 * startTimer and set back to null by stopTimer, because a cancelled TimerTask cannot be
	 * scheduled again.
	 */
	private Timer timer = new Timer();
	private TimerTask task = null;
	/**
	 * Highest reading seen during the current long press. stopTimer shows it and then resets it to
	 * 0.
	 */
	private float m_maxTem = 0;
	private int m_onTouch = 0; /**0: single test, saved and displayed; 1: long press, displayed; 3: long press ended, display kept*/
	private int m_onLong = 0; /**1 while a long press measurement runs, otherwise 0*/
	/**
	 * One success toast is reused for every reading in a long press series. stopTimer cancels it
	 * and clears the field.
	 */
	private Toast m_toast = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_baby_helper);
        // Must run before findView, which picks the alarm icon from m_alarmClockBoolean.
        getPreferenceData();
        findView();
        setListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the selected baby on every resume, so a user added in CAddUserActivity or
		// deleted here shows up in the title.
		getFirstUser();
		float enValue = PineManager.sharedPineManager().getEnTem(); 
	}
	@Override
	protected void onPause() {
		super.onPause(); 
		// Stops readings from being delivered to this activity while it is not in the foreground.
		PineManager.sharedPineManager().unSetDelegate(); 
	}
	@Override
	protected void onDestroy() {
		// Stops any pending long press ticks so no more messages reach handlerTime after the
		// activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	private void getPreferenceData() {
		m_alarmClockBoolean = this.getSharedPreferences("BabyAlarmClock", Context.MODE_PRIVATE).getBoolean("alarmClock", false);
	}
	/**
	 * @description: Find controls
	 */
	private void findView() {
		m_titleRl = (RelativeLayout) findViewById(R.id.baby_helper_rl_title);
		m_backLl = (LinearLayout) findViewById(R.id.baby_helper_ll_back);
		m_backBtn = (Button) findViewById(R.id.baby_helper_btn_back);
		m_titleTv = (TextView) findViewById(R.id.baby_helper_tv_title);
		m_searchLl = (LinearLayout) findViewById(R.id.baby_helper_ll_search);
		m_searchBtn = (Button) findViewById(R.id.baby_helper_btn_search);
		
		m_showAbl = (AbsoluteLayout) findViewById(R.id.baby_helper_abl_show);
		m_testBtn = (Button) findViewById(R.id.baby_helper_btn_test);
		m_powderedMilkLl = (LinearLayout) findViewById(R.id.baby_helper_ll_powdered_milk);
		m_powderedMilkBtn = (Button) findViewById(R.id.baby_helper_btn_powdered_milk);
		m_bathroomLl = (LinearLayout) findViewById(R.id.baby_helper_ll_bathroom);
		m_bathroomBtn = (Button) findViewById(R.id.baby_helper_btn_bathroom);
		m_bedroomLl = (LinearLayout) findViewById(R.id.baby_helper_ll_bedroom);
		m_bedroomBtn = (Button) findViewById(R.id.baby_helper_btn_bedroom);
		// Creates m_alarmClockImgV and the digit views, so it has to run before the icon is set
		// below and before setListener uses them.
		addViewAbL(m_showAbl);
		if (m_alarmClockBoolean) {
			m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_click);
		} else {
			m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_normal);
		}
	}
	/**
	 * @description: Dynamic add controls in the absolute layout
	 */
	private void addViewAbL(AbsoluteLayout absoluteLayout) { 
		/**Read and scale of the picture*/
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
		int height = bmp.getHeight();
		// All positions below are in units of a 599-high design background. For example, a decoded
		// height of 1198 px gives scale 2.0, so the decade digit's x of 135 becomes 270 before
		// pxToDip.
		scale = (float) ((double) height / 599);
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
		AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		// The background box is 508 by 599 design units, scaled the same way as the picture.
		float tempHeight = 599 * scale;
		float tempWidth = 508 * scale;
		temperatureLP.height = CBitmapUtilManager.pxToDip(this, tempHeight, scale);
		temperatureLP.width = CBitmapUtilManager.pxToDip(this, tempWidth, scale);
		m_temperatureBgImgV.setLayoutParams(temperatureLP);
		absoluteLayout.addView(m_temperatureBgImgV);
		//Place the number, alarm and hint pictures at scaled positions
		CImageAttributeDTO attributeDTO1 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scale);
		// The decade, single digit, decimal and unit pictures sit on one row at y 222, at x 135,
		// 195, 260 and 335 design units.
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecadeImgV, attributeDTO1, CBitmapUtilManager.pxToDip(this, 135 * scale, scale), 
				CBitmapUtilManager.pxToDip(this, 222 * scale, scale));
		CImageAttributeDTO attributeDTO2 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scale);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureSingleDigitImgV, attributeDTO2, CBitmapUtilManager.pxToDip(this, 195 * scale, scale), 
				CBitmapUtilManager.pxToDip(this, 222 * scale, scale));
		CImageAttributeDTO attributeDTO3 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scale);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecimalImgV, attributeDTO3, CBitmapUtilManager.pxToDip(this, 260 * scale, scale), 
				CBitmapUtilManager.pxToDip(this, 222 * scale, scale));
		CImageAttributeDTO attributeDTO4 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scale);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureUnitImgV, attributeDTO4, CBitmapUtilManager.pxToDip(this, 335 * scale, scale), 
				CBitmapUtilManager.pxToDip(this, 222 * scale, scale)); 
		CImageAttributeDTO attributeDTO5 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_family_health_img_alarm_clock_normal, scale);
		// The alarm icon sits near the top right, at x 430 and y 32. The hint picture below it
		// sits at x 88 and y 400.
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_alarmClockImgV, attributeDTO5, CBitmapUtilManager.pxToDip(this, 430 * scale, scale), 
				CBitmapUtilManager.pxToDip(this, 32 * scale, scale));
		CImageAttributeDTO attributeDTO6 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_layer_default, scale);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureHintImgV, attributeDTO6, CBitmapUtilManager.pxToDip(this, 88 * scale, scale), 
				CBitmapUtilManager.pxToDip(this, 400 * scale, scale));
	}
	/**
	 * @description: To set the listener
	 */
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_alarmClockImgV.setOnClickListener(this);
		m_testBtn.setOnClickListener(this);
		m_powderedMilkLl.setOnClickListener(this);
		m_powderedMilkBtn.setOnClickListener(this);
		m_bathroomLl.setOnClickListener(this);
		m_bathroomBtn.setOnClickListener(this);
		m_bedroomLl.setOnClickListener(this);
		m_bedroomBtn.setOnClickListener(this);
		m_testBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// startTimer only makes a new task when none exists, and stopTimer clears it, so
				// each long press schedules a fresh task.
				startTimer();
				m_onLong = 1;
				// The first tick comes one second after the long press and the rest follow every
				// second until the button is released.
				timer.schedule(task, 1000, 1000);
				return true;
			}
		});
		m_testBtn.setOnTouchListener(this);
		m_alarmClockImgV.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The interval defaults to 3 hours when none has been saved.
				int alarmHour = getSharedPreferences("BabyAlarmClock", Context.MODE_PRIVATE).getInt("hour", 3);
				//The wheel starts at hour 1, so the item index is one less than the hour
				alarmClockDialog(alarmHour - 1);
				// Returning true consumes the long press, so releasing does not also run onClick's
				// alarm toggle.
				return true;
			}
		});
		m_titleTv.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (m_userDTO != null) {
					initSureCancelDialog(m_userDTO);
				}
				// Returning false does not consume the long press, so the title's click handler
				// also runs on release and opens the user list.
				return false;
			}
		});
	}
	/**
	 * Method: On Click
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baby_helper_ll_back:
		case R.id.baby_helper_btn_back:
			finish();
			break;
		case R.id.baby_helper_tv_title: 
			// Loads every user of type "baby". The position of each user in this list is the index
			// that setPreferData stores.
			ArrayList<CUserDTO> list = CUserDBHelper.getInstance(CBabyHelperActivity.this).selectAllRecord("table_user","baby");
			groupInfoShow(list,m_titleTv);
			break;
		case R.id.baby_helper_ll_search:
		case R.id.baby_helper_btn_search:
			// The chart needs a selected user. With none selected, only a hint is shown.
			if (m_userDTO != null) {
				Intent intent = new Intent(this, CMonthChartActivity.class);
				intent.putExtra("name", "CFamilyHealthActivity");
				Bundle data = new Bundle();  
		        data.putSerializable("CUserDTO", m_userDTO);  
		        intent.putExtras(data);
				startActivity(intent);  
			} else {
				Toast.makeText(this, getResources().getString(R.string.baby_helper_select_user), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.baby_helper_btn_test:
			// Marks the next reading as a single test, so getDeviceTemValue saves it. This also
			// clears the state left by an earlier long press.
			m_onTouch = 0;
			m_onLong = 0;
			CThermometerApplication application = (CThermometerApplication) getApplicationContext();
    		String code = application.getpreferenceData(); 
    		// When no code is stored and getGapCount reports more than 10 days, the measurement is
    		// refused. For example, 11 days refuses and 10 days allows.
    		int day = application.getGapCount(application.getFirstTime(), application.getSystemTime());
    		if (code == null || code.equals("")) {
    			if (day > 10) {
    				Toast.makeText(CBabyHelperActivity.this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
    				return;
    			}
    			// When isDeviceConnect() reports false, the message is shown and no measurement is
    			// requested.
    			if (!PineManager.sharedPineManager().isDeviceConnect()) {
    				Toast.makeText(CBabyHelperActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
    				return;
    			}
    			// The delegate is set before the request so that getDeviceTemValue is called back
    			// on this activity.
    			PineManager.sharedPineManager().setDelegate(this);
    			PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
			}else {
				if (!PineManager.sharedPineManager().isDeviceConnect()) {
	    			Toast.makeText(CBabyHelperActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
	    			return;
	    		}
	    		PineManager.sharedPineManager().setDelegate(this);
	    		PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
			}
			break;
		case R.id.baby_helper_ll_powdered_milk:
		case R.id.baby_helper_btn_powdered_milk:
			Intent intentPowered = new Intent(CBabyHelperActivity.this, CPowderedMilkActivity.class);
			startActivity(intentPowered);
			// Each care shortcut replaces this screen instead of stacking on top of it.
			finish();
			break;
		case R.id.baby_helper_ll_bathroom:
		case R.id.baby_helper_btn_bathroom:
			Intent intentBathe = new Intent(CBabyHelperActivity.this, CBathroomActivity.class);
			startActivity(intentBathe);
			finish();
			break;
		case R.id.baby_helper_ll_bedroom:
		case R.id.baby_helper_btn_bedroom:
			Intent intentSleep = new Intent(CBabyHelperActivity.this, CBedroomActivity.class);
			startActivity(intentSleep);
			finish();
			break;
		default:
			break;
		}
		//Toggle the alarm clock
		if (v.equals(m_alarmClockImgV)) {
			SharedPreferences settingPreferences = getSharedPreferences("BabyAlarmClock", Activity.MODE_PRIVATE); 
			Editor editor = settingPreferences.edit(); 
			int hour = settingPreferences.getInt("hour", 3);
			if (m_alarmClockBoolean) {
				Toast.makeText(CBabyHelperActivity.this, getResources().getString(R.string.baby_helper_alarm_close), Toast.LENGTH_SHORT).show();
				m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_normal);
				m_alarmClockBoolean = false;
				stopAlarmClock();
			} else {
				Toast.makeText(CBabyHelperActivity.this, getResources().getString(R.string.baby_helper_alarm_open), Toast.LENGTH_SHORT).show();
				m_alarmClockImgV.setImageResource(R.drawable.img_family_health_img_alarm_clock_click);
				m_alarmClockBoolean = true;
				// Starts the repeating alarm with the interval saved through the wheel dialog,
				// defaulting to 3 hours.
				startAlarmClock(hour);
			}
			// Stores the new state so getPreferenceData restores the icon the next time the screen
			// is created.
			editor.putBoolean("alarmClock", m_alarmClockBoolean); 
			editor.commit(); 
		}
	}
	
	@Override
	public void getDeviceID(String deviceID) { 
		
	}
	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE temtype,float value, TEM_RESULT result) {
		PineManager sharedPineManager = PineManager.sharedPineManager();
		sharedPineManager.getEnTem();
		sharedPineManager.getEnTemShow(); 
		float bodyTem = PineManager.sharedPineManager().getBodyTem();
		// The delegate is cleared after each reading, so later results go nowhere until the next
		// request sets it again.
		PineManager.sharedPineManager().setDelegate(null); 
		if (m_toast == null) {
			m_toast = Toast.makeText(this, getResources().getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT);
			m_toast.show();
		} else {
			m_toast.show();
		}
		Log.i("value", bodyTem+"");
		Log.i("m_onTouch", m_onTouch+"");
		// Long press tick: the reading is shown and the running maximum is updated, but nothing is
		// saved. When m_onTouch is 3, after release, both branches are skipped and a late reading
		// is ignored.
		if (m_onTouch == 1) {
			setTemperatureHint(bodyTem);
			if (bodyTem >= m_maxTem) {
				m_maxTem = bodyTem;
			}
			Log.i("max", m_maxTem+"");
		} else if (m_onTouch == 0) {
			// A single test is stored only when a baby is selected and the reading is at least 35.
			// A lower reading is still shown.
			if (bodyTem >= 35 && m_userDTO != null) {
				CTemperatureDTO temperatureDTO = new CTemperatureDTO();
				temperatureDTO.setUserID(m_userDTO.userID);
				temperatureDTO.setTemValue(bodyTem);
				// One timestamp is stored at four levels, "yyyy-MM-dd HH:mm:ss", "yyyy-MM",
				// "yyyy-MM-dd" and "yyyy-MM-dd HH", presumably so records can be grouped by month,
				// day or hour.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = format.format(new Date());
				temperatureDTO.setTime(DateManager.getStringToDate(time));
				SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy-MM");
				String month = formatMonth.format(new Date());
				temperatureDTO.setMonth(month);
				SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
				String day = formatDay.format(new Date());
				temperatureDTO.setDay(day);
				SimpleDateFormat formatHour = new SimpleDateFormat("yyyy-MM-dd HH");
				String hour = formatHour.format(new Date());
				temperatureDTO.setHour(hour);
				saveTem(temperatureDTO);
			}
			setTemperatureHint(bodyTem);
		}
	}
	@Override
	public void getLowVoltageNotice() {
		
	}
	/**
	 * @description:Temperature display bits,ten, decimal parts of the picture change
	 * @param floatValue:The measured temperature value
	 */
	private void setTemperatureHint(float floatValue) {
			// Once a long press has ended, the maximum stays on screen and further updates are
			// skipped until a tap resets m_onTouch.
			if (m_onTouch != 3) {
				// setFloatToInt splits the value into three digits: element 0 for tens, element 1
				// for ones and element 2 for the decimal.
				int[] arrayValue = CBitmapUtilManager.setFloatToInt(this, floatValue);
				CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, arrayValue[0]);
				CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, arrayValue[1]);
				CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, arrayValue[2]);
				//Set the unit
				CBitmapUtilManager.setUnitBitmapShow(CBabyHelperActivity.this, m_temperatureUnitImgV);
				//Set alert
				TemperatureRecordManager.sharedTemperatureRecordManager().manTemperatureColorChange(this, m_temperatureHintImgV, floatValue);
			}
	}
	/**
	 * @description:Title click, shows the baby user list below the title: select or add a user
	 */
	private void groupInfoShow(final ArrayList<CUserDTO> list, final TextView textView) {
		// Kept in a field so the item and add listeners can dismiss the same dialog.
		m_dialog = new Dialog(CBabyHelperActivity.this, R.style.dialog);
		m_dialog.setCancelable(true);
		m_dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(CBabyHelperActivity.this);
		View dialogView = inflater.inflate(R.layout.layout_baby_user_dialog, null);
	    m_dialog.setContentView(dialogView);
	    LinearLayout userLayout = (LinearLayout) dialogView.findViewById(R.id.baby_title_ll_user);
	    TextView addUserTv = (TextView) dialogView.findViewById(R.id.baby_title_tv_add_user);
	    userLayout.removeAllViews();
	    addUserTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CBabyHelperActivity.this, CAddUserActivity.class);
				intent.putExtra("tag", "baby");
				startActivity(intent);
				m_dialog.dismiss();
			}
		});
	    // With no babies stored, the dialog shows only the add user entry.
	    if (list != null && list.size() != 0) {
		    for (int i = 0; i < list.size(); i++) { 
		    	// A final copy of the loop index is needed for the anonymous listener to capture.
		    	final int j = i;
		    	View itemView = inflater.inflate(R.layout.layout_baby_user_dialog_item, null);
		    	TextView userNameTv = (TextView) itemView.findViewById(R.id.baby_item_tv_user_name);
		    	userNameTv.setText(list.get(i).userName);
		    	itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_userDTO = list.get(j);
						textView.setText(list.get(j).userName);
						// Saves the list position so getFirstUser selects the same baby after a
						// resume.
						setPreferData(j);
						m_dialog.dismiss();
					}
				});
		    	userLayout.addView(itemView);
			}
	    }
	    // The dialog is pinned to the top and moved down by the title bar's height, so it drops
	    // down just below the title.
	    WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		lp.y = m_titleRl.getHeight();
	    m_dialog.getWindow().setGravity(Gravity.TOP);
		m_dialog.show();
	}
	/**
	 * @Method: Confirm dialog for deleting a user
	 */
	public void initSureCancelDialog(final CUserDTO userDTO) {
		final Dialog sureDialog = new Dialog(this, R.style.selectorSureDialog);
		// The dialog is shown before its content view is set, and that content replaces the
		// style's default content.
		sureDialog.show();
		sureDialog.setCanceledOnTouchOutside(false);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_sure_cancel_dialog, null);
		sureDialog.setContentView(dialogView);
		TextView titleTv = (TextView) dialogView.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView) dialogView.findViewById(R.id.sure_cancel_tv_msg);
		ImageView sureImgV = (ImageView) dialogView.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView) dialogView.findViewById(R.id.sure_cancel_imgv_btncancel);
		titleTv.setText(getResources().getString(R.string.baby_helper_delete_user));
		msgTv.setText(getResources().getString(R.string.baby_helper_confirm_delete) + "'" + userDTO.userName +"'");
		sureImgV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
				// The selection is reset only when the user row was deleted. The index then points
				// to the first remaining baby.
				if (delUser(userDTO.userID)) {
					setPreferData(0);
					getFirstUser();
				}
			}
		});
		cancelImgV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
			}
		});
	}
	/**
	 * Save a temperature record
	 */
	private void saveTem(CTemperatureDTO temperatureDTO) {
		CUserDBHelper userDBHelper = CUserDBHelper.getInstance(this);
		userDBHelper.editTemperatureInfo(temperatureDTO);
	}
	/**
	 * Picks the baby named by the stored index from the baby list, or the first one when the index
	 * is 0. It shows the name in the title and writes the index back. When no baby exists, the
	 * selection is cleared and the title invites adding a user.
	 */
	private void getFirstUser() {
		ArrayList<CUserDTO> list = CUserDBHelper.getInstance(this).selectAllRecord("table_user","baby");
		if (list != null && list.size() > 0) {
			if (getPreferData() == 0) {
				m_userDTO = list.get(0);
				m_titleTv.setText(list.get(0).userName);
				setPreferData(0);
			} else {
				m_userDTO = list.get(getPreferData());
				m_titleTv.setText(list.get(getPreferData()).userName);
				setPreferData(getPreferData());
			}
		} else {
			m_titleTv.setText(getString(R.string.baby_helper_click_add_user));
			m_userDTO = null;
		}
	}
	/**
	 * Delete the user, the user delete all the information 
	 */
	private boolean delUser(String userID) {
		CUserDBHelper userDBHelper = CUserDBHelper.getInstance(this);
		// The user's temperature records are deleted first. The boolean result comes only from
		// deleting the user row.
		userDBHelper.deleteAllTemperature(userID);
		CUserDBHelper dbHelper = CUserDBHelper.getInstance(CBabyHelperActivity.this);
		return dbHelper.deleteRecentDataById(userID);
	}
	/**
	 * @method:Preserve selected
	 */
	private void setPreferData(int index) {
		SharedPreferences sharedPreferences = getSharedPreferences("Baby_prf", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("index", index);
		editor.commit();
	}
	/**
	 * @method:Reading selected
	 */
	private int getPreferData() {
		// When nothing is stored, the index is 0, which selects the first baby.
		return getSharedPreferences("Baby_prf", Context.MODE_PRIVATE).getInt("index", 0);
	} 
	/**
	 * @method  Alarm interval dialog box
	 */
	private void alarmClockDialog(int currentItem) {
		final Dialog dialog =  new Dialog(this, R.style.selectorDialog);
		dialog.show();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_family_health_alarm_clock_dialog, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.family_health_alarm_clock_btn_confirm);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.family_health_alarm_clock_btn_cancel);
		final WheelView hours = (WheelView) dialogView.findViewById(R.id.family_health_alarm_clock_wv_hour);
		// The wheel offers hours 1 to 12 and is cyclic, so scrolling past 12 wraps back to 1.
		NumericWheelAdapter hourAdapter =
                new NumericWheelAdapter(this, 1, 12);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);
        hours.setViewAdapter(hourAdapter);
        hours.setCyclic(true);
        hours.setCurrentItem(currentItem);
        confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int item = hours.getCurrentItem();
				// Wheel items are zero based. For example, item 2 saves an interval of 3 hours.
				int hour = item + 1;
				SharedPreferences settingPreferences = getSharedPreferences("BabyAlarmClock", Activity.MODE_PRIVATE); 
				Editor editor = settingPreferences.edit(); 
				editor.putInt("hour", hour);
				editor.commit();
				// The alarm is set again with the new hour only when the toggle is on.
				// m_alarmClockBoolean, the icon and the "alarmClock" preference are not changed
				// here. When the toggle is off, only the saved hour changes, and it is used the next
				// time the alarm is started.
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
	 * method:Alarm clock
	 */
	private void startAlarmClock(int hour) { 
		/**Set the time and date to determine when alarm goes off*/ 
		Calendar calendar = Calendar.getInstance(); 
		// The first alarm is set for 07:30:00 today. AlarmManager fires an alarm whose start time
		// has already passed right away and then repeats it.
		calendar.setTimeInMillis(System.currentTimeMillis()); 
		calendar.set(Calendar.HOUR_OF_DAY, 7); 
		calendar.set(Calendar.MINUTE, 30); 
		calendar.set(Calendar.SECOND, 0); 
		calendar.set(Calendar.MILLISECOND, 0);
		/**Intent for the alarm receiver*/ 
		Intent intent = new Intent(this, CBabyHelperAlarmReceiver.class);
		/**Broadcast sent when the alarm goes off*/ 
		PendingIntent pi = android.app.PendingIntent.getBroadcast(this, 0, intent, 0); 
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE); 
		/**Repeat every given number of hours*/
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), hour*1000*60*60, pi); 
	}
	/**
	 * method:stop alarm clock
	 */
	private void stopAlarmClock() {
		Intent intent = new Intent(this, CBabyHelperAlarmReceiver.class);
		PendingIntent pi = android.app.PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE); 
		// Cancelling the matching PendingIntent removes the repeating alarm.
		am.cancel(pi);
	}
	/**
	 * method:Start timing
	 */
	private void startTimer() {
		// This only prepares the task. The long click listener schedules it on the shared timer.
		if (task == null) {
			task = new TimerTask() {
		        @Override
		        public void run() {
		            // The Timer thread only posts a message. The measurement and UI work run in
		            // handlerTime on the main thread.
		            Message message = new Message();
		            message.what = 1;
		            handlerTime.sendMessage(message);
		        }
		    };
		}
	}
	/**
	 * method:Stop the timing
	 */
	private void stopTimer() {
		if (task != null) {
			// Runs on every release of the test button, including after a plain tap, because
			// onTouch calls it.
			task.cancel();
			task = null;
		}
		if (m_toast != null) {
			m_toast.cancel();
			m_toast = null;
		}
		// After a long press, the maximum is shown and m_onTouch becomes 3 to freeze the display.
		// The maximum is then reset for the next series.
		if (m_onLong == 1) {
			setTemperatureHint(m_maxTem);
			m_onTouch = 3;
			m_maxTem = 0;
		}
	}
	/**
	 * Method: Handler, repeats the measurement while the test button is long pressed
	 */
	Handler handlerTime = new Handler() {
		// Each tick repeats the same code, day and connection checks as a tap. A refused tick only
		// shows a toast, and the timer keeps ticking until release.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				CThermometerApplication application = (CThermometerApplication) getApplicationContext();
				String code = application.getpreferenceData(); 
				int day = application.getGapCount(application.getFirstTime(), application.getSystemTime());
				if (code == null || code.equals("")) {
					if (day > 10) {
						Toast.makeText(CBabyHelperActivity.this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
						break;
					}
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(CBabyHelperActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
						break;
					}
					// Marks the reading as part of a long press, so it is shown and tracked as a
					// maximum but not saved.
					m_onTouch = 1;
	    			PineManager.sharedPineManager().setDelegate(CBabyHelperActivity.this);
	    			PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
				} else {
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(CBabyHelperActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
						break;
					}
					m_onTouch = 1;
					PineManager.sharedPineManager().setDelegate(CBabyHelperActivity.this);
					PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Method: Stops the long press measurement when the test button is released
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// onTouch runs before the button's own click handling, so on release stopTimer runs before
		// any onClick for the same gesture.
		switch (v.getId()) {
		case R.id.baby_helper_btn_test:
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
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
		// Returning false leaves the event to the button, so its click and long-click listeners
		// still fire. Only ACTION_UP and ACTION_CANCEL are handled, to end a long press
		// measurement.
		return false;
	}  
}
