/*
 * Home screen that opens a feature screen for each button, shows a room-temperature readout fed by
 * the sensor callback, and exits on a double back press. findView builds the readout views and
 * setViewScale sizes them from the background bitmap, so they exist before any reading arrives;
 * setListener then routes every button to onClick. The activity registers as the PineManager
 * delegate in onCreate and onResume and unregisters in onPause. Each getDeviceTemValue callback
 * reads the ambient value, and setViewShow picks the low-battery, out-of-range or digit display.
 * When the application's preference code is null or empty, a dialog offers to open settings.
 */
package com.obmevex.therm;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.base.FileManager;
import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.sound.PineDatas;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.zzframework.SystemRunning;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.therm.baby.CBabyHelperActivity;
import com.obmevex.therm.familyhealth.CFamilyHealthActivity;
import com.obmevex.therm.group.CFeverGroupActivity;
import com.obmevex.therm.pregnant.CDivinePregnantActivity;
import com.obmevex.therm.setting.CHelpActivity;
import com.obmevex.therm.setting.CSettingActivity;
import com.obmevex.util.CBitmapUtilManager;

public class CHomeActivity extends CBaseActivity implements View.OnClickListener,
		PineInterface {
	// 找到控件
	private ImageButton m_familyHealthImgB = null;
	private ImageButton m_pregnantImgB = null;
	private ImageButton m_babyImgB = null;
	private ImageButton m_groupImgB = null;

	private LinearLayout m_roomTemperatureLl = null;
	private AbsoluteLayout m_showAbl = null;
	private ImageView m_temperatureBgImgV = null;
	private ImageView m_temperatureDecadeImgV = null;
	private ImageView m_temperatureSingleDigitImgV = null;
	private ImageView m_temperatureDecimalImgV = null;
	private ImageView m_temperatureUnitImgV = null;

	private ImageButton m_shopImgB = null;
	private ImageButton m_settingImgB = null;
	private ImageButton m_helpImgB = null;


	/**
	 * Ratio of the decoded background bitmap height to 112, set once in setViewScale and used to
	 * scale every size and offset of the readout; it stays 0 until findView has run.
	 */
	private float scalt = 0;

	/**
	 * findView has to run before setListener, because the listeners are attached to the fields it
	 * fills; a null or empty preference code shows the settings prompt once, at creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		findView();
		setListener();
		systemInit();
		getTempeUnitSetting();

		CThermometerApplication application = (CThermometerApplication) getApplicationContext();
		String code = application.getpreferenceData();

		PineManager.sharedPineManager().setDelegate(this);
		if (code == null || code.equals("")) {
			initSureCancelDialog();
		}
	}

	@Override
	protected void onResume() {

		// The shop button is made invisible whether or not a code is stored.
		CThermometerApplication application = (CThermometerApplication) getApplicationContext();
		String code = application.getpreferenceData();
		if (code == null || code.equals("")) {
			m_shopImgB.setVisibility(View.INVISIBLE);
		} else {
			m_shopImgB.setVisibility(View.INVISIBLE);

		}

		// Registered again here because onPause unregisters, and getDeviceTemValue clears the
		// delegate after each reading.
		PineManager.sharedPineManager().setDelegate(this);
		super.onResume();
		systemInit();
		getTempeUnitSetting();
		/* 语言切换 */
		languageChange();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PineManager.sharedPineManager().unSetDelegate();
	}

	/** 找到控件 */
	private void findView() {
		m_familyHealthImgB = (ImageButton) findViewById(R.id.home_imgb_family_health);
		m_pregnantImgB = (ImageButton) findViewById(R.id.home_imgb_pregnant);
		m_babyImgB = (ImageButton) findViewById(R.id.home_imgb_baby);
		m_groupImgB = (ImageButton) findViewById(R.id.home_imgb_group);

		m_showAbl = (AbsoluteLayout) findViewById(R.id.home_abl_show);

		m_shopImgB = (ImageButton) findViewById(R.id.home_imgb_shop);
		m_settingImgB = (ImageButton) findViewById(R.id.home_imgb_setting);
		m_helpImgB = (ImageButton) findViewById(R.id.home_imgb_help);

		// 动态确定显示控件的尺寸
		setViewScale(m_showAbl);
	}

	/**
	 * Derives scalt first, then creates and places the background and the four number images. This
	 * must run before setViewShow, because it uses the views created here.
	 */
	private void setViewScale(AbsoluteLayout absoluteLayout) {
		{
			// height / 112.0 is int over double, so the fraction survives: a 168 px tall bitmap
			// gives scalt = 1.5, and a 112 px bitmap gives 1.0.
			final Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_room_temperature_bg);
			int height = bmp.getHeight();
			scalt = (float) (height / 112.0);
		}

		// 初始化房间温度控件
		{
			m_temperatureBgImgV = new ImageView(this);
			AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			// The background box is 112 by 528 scaled units; pxToDip gets both the scaled size and
			// scalt itself.
			temperatureLP.height = CBitmapUtilManager.pxToDip(this,
					112 * scalt, scalt);
			temperatureLP.width = CBitmapUtilManager.pxToDip(this, 528 * scalt,
					scalt);
			m_temperatureBgImgV.setLayoutParams(temperatureLP);
			absoluteLayout.addView(m_temperatureBgImgV);
			m_temperatureBgImgV
					.setImageResource(R.drawable.img_room_temperature_bg);

			// All four number views start with the same placeholder image until setTemperatureHint
			// swaps in real digits.
			m_temperatureDecadeImgV = new ImageView(this);
			m_temperatureDecadeImgV.setImageResource(R.drawable.img_test_number);

			m_temperatureSingleDigitImgV = new ImageView(this);
			m_temperatureSingleDigitImgV
					.setImageResource(R.drawable.img_test_number);

			m_temperatureDecimalImgV = new ImageView(this);
			m_temperatureDecimalImgV
					.setImageResource(R.drawable.img_test_number);

			m_temperatureUnitImgV = new ImageView(this);
			m_temperatureUnitImgV.setImageResource(R.drawable.img_test_number);

		}
		{
			// Each number view gets its own attribute object from the placeholder bitmap. They
			// share the second scaled offset of 21 and differ only in the first (215, 272, 340,
			// 415), which lines them up in a row on the background.
			CImageAttributeDTO attributeDTO1 = CBitmapUtilManager.getBitmapAtt(
					this, R.drawable.img_test_number, scalt);
			CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
					m_temperatureDecadeImgV, attributeDTO1,
					CBitmapUtilManager.pxToDip(this, 215 * scalt, scalt),
					CBitmapUtilManager.pxToDip(this, 21 * scalt, scalt));

			CImageAttributeDTO attributeDTO2 = CBitmapUtilManager.getBitmapAtt(
					this, R.drawable.img_test_number, scalt);
			CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
					m_temperatureSingleDigitImgV, attributeDTO2,
					CBitmapUtilManager.pxToDip(this, 272 * scalt, scalt),
					CBitmapUtilManager.pxToDip(this, 21 * scalt, scalt));

			CImageAttributeDTO attributeDTO3 = CBitmapUtilManager.getBitmapAtt(
					this, R.drawable.img_test_number, scalt);
			CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
					m_temperatureDecimalImgV, attributeDTO3,
					CBitmapUtilManager.pxToDip(this, 340 * scalt, scalt),
					CBitmapUtilManager.pxToDip(this, 21 * scalt, scalt));

			CImageAttributeDTO attributeDTO4 = CBitmapUtilManager.getBitmapAtt(
					this, R.drawable.img_test_number, scalt);
			CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
					m_temperatureUnitImgV, attributeDTO4,
					CBitmapUtilManager.pxToDip(this, 415 * scalt, scalt),
					CBitmapUtilManager.pxToDip(this, 21 * scalt, scalt));
		}
	}

	/**
	 * Low battery takes priority over any reading. Otherwise a value outside 6..40 inclusive hides
	 * the digits: 5.9 or 40.1 shows the ambient background, while 6.0, 25.3 or 40.0 show the
	 * digits. The bounds are inclusive because the test uses strict < and >.
	 */
	private void setViewShow(float enValue) {
		if (PineDatas.sharedPineDatas().m_lowpower) {
			// 提示低电量
			m_temperatureBgImgV.setImageResource(R.drawable.img_low_battery_bg);
			m_temperatureDecadeImgV.setVisibility(View.GONE);
			m_temperatureSingleDigitImgV.setVisibility(View.GONE);
			m_temperatureDecimalImgV.setVisibility(View.GONE);
			m_temperatureUnitImgV.setVisibility(View.GONE);
		} else if (enValue < 6 || enValue > 40) {
			// 提示环境温度
			m_temperatureBgImgV
					.setImageResource(R.drawable.img_ambient_temperature_bg);
			m_temperatureDecadeImgV.setVisibility(View.GONE);
			m_temperatureSingleDigitImgV.setVisibility(View.GONE);
			m_temperatureDecimalImgV.setVisibility(View.GONE);
			m_temperatureUnitImgV.setVisibility(View.GONE);
		} else {
			// 提示室内温度
			m_temperatureBgImgV.setImageResource(R.drawable.img_room_temperature_bg);
			m_temperatureDecadeImgV.setVisibility(View.VISIBLE);
			m_temperatureSingleDigitImgV.setVisibility(View.VISIBLE);
			m_temperatureDecimalImgV.setVisibility(View.VISIBLE);
			m_temperatureUnitImgV.setVisibility(View.VISIBLE);
			setTemperatureHint(enValue);
		}
	}

	/** 设置监听器 */
	private void setListener() {
		m_familyHealthImgB.setOnClickListener(this);

		m_pregnantImgB.setOnClickListener(this);

		m_babyImgB.setOnClickListener(this);

		m_groupImgB.setOnClickListener(this);

		m_shopImgB.setOnClickListener(this);
		m_settingImgB.setOnClickListener(this);
		m_helpImgB.setOnClickListener(this);
	}

	/**
	 * Each of the seven button ids set in setListener opens its own screen; the shop button
	 * instead sends an ACTION_VIEW intent for a web address, and any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_imgb_family_health: {
			Intent intent = new Intent(this, CFamilyHealthActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.home_imgb_pregnant: {
			Intent intent = new Intent(this, CDivinePregnantActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.home_imgb_baby: {
			Intent intent = new Intent(this, CBabyHelperActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.home_imgb_group: {
			Intent intent = new Intent(this, CFeverGroupActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.home_imgb_shop: {
			Uri uri = Uri.parse("http://m.shop.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
			break;

		case R.id.home_imgb_setting: {
			Intent intent = new Intent(this, CSettingActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.home_imgb_help: {
			Intent intent = new Intent(this, CHelpActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Calls the FileManager and PineManager shared accessors only for their side effects and
	 * discards the results; the instance registered here is the framework SystemRunning imported
	 * above.
	 */
	void systemInit() {

		SystemRunning.sharedSystemRunning().setMainActivity(this);
		// 系统初始化
		Log.v("temp", this.toString());

		FileManager.sharedFileManager();
		PineManager.sharedPineManager();
		getTempeUnitSetting();
	}

	/**
	 * Reads the "mode" entry of the private "temMode" preferences, defaulting to 0.
	 */
	void getTempeUnitSetting() {
		// 获得设定文件
		SharedPreferences setting_prf = this.getSharedPreferences("temMode",
				MODE_PRIVATE);
		// 获得设定项目
		int mode = setting_prf.getInt("mode", 0);
		// A 0 result, whether stored or from a missing key, is written back and committed, so the
		// key exists after the first run; any other stored mode is left untouched.
		if (mode == 0) {
			SharedPreferences.Editor editor = setting_prf.edit();
			editor.putInt("mode", 0);
			editor.commit();
		}

	}

	@Override
	public void getDeviceID(String deviceID) {

	}

	/**
	 * The tempType, value and result arguments are not used; the display is driven only by
	 * PineManager's ambient value.
	 */
	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE tempType, float value,
			TEM_RESULT result) {
		// The delegate is cleared before the display updates, so this activity is registered again
		// only in onResume.
		PineManager.sharedPineManager().setDelegate(null);

		float enValue = PineManager.sharedPineManager().getEnTem();

		Log.i("babfabfda", new StringBuilder(String.valueOf(enValue)).toString());

		setViewShow(enValue);
	}

	@Override
	public void getLowVoltageNotice() {
	}

	/**
	 * Values at or below 0 leave the digit images as they were.
	 */
	private void setTemperatureHint(float value) {

		if (value <= 0) {
			return;
		} else {

			// The three parts of the returned array go to the tens, ones and decimal views in that
			// order; the tens view is drawn with style 0 and the other two with style 1.
			int[] tempIntArr = CBitmapUtilManager.setFloatToInt(this,value);
			CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV,tempIntArr[0]);

			CBitmapUtilManager.setNumBitmapShow(1,m_temperatureSingleDigitImgV, tempIntArr[1]);
			CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV,tempIntArr[2]);
			CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		}
	}

	/** 语言切换 */
	private void languageChange() {
		// Only a true checkLanguage result swaps the four feature buttons to the us_ selectors; on
		// false the layout's own backgrounds stay.
		CThermometerApplication application = (CThermometerApplication) getApplicationContext();
		boolean languageCheck = application.checkLanguage();
		if (languageCheck) {
			// 中文--->英文
			m_familyHealthImgB
					.setBackgroundResource(R.drawable.us_home_family_health_imgb_selector);
			m_pregnantImgB
					.setBackgroundResource(R.drawable.us_home_pregnant_imgb_selector);
			m_babyImgB
					.setBackgroundResource(R.drawable.us_home_baby_imgb_selector);
			m_groupImgB
					.setBackgroundResource(R.drawable.us_home_group_imgb_selector);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press always shows the toast, since the current time is far more than 2000 ms past 0.
	 */
	private long exitTime = 0;

	/**
	 * Only the back key's ACTION_DOWN is handled here; back ACTION_UP and all other keys go to the
	 * default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=10000 shows the toast and stores 10000. A second press at
			// 11500 is 1500 ms later, not more than 2000, so the app exits. A press at 12500
			// instead would show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.common_exit,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				isConsumed = true; // 消费键盘事件
			} else {
				// On this exit path isConsumed stays false.
				finish();
				System.exit(0);
				onDestroy();
			}
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}
		return isConsumed;

	}

	public void initSureCancelDialog() { // 点击确定按钮切换到设置界面，点击取消则取消按钮弹出框；dialog布局

		// The dialog is shown before its content view is set, and setCanceledOnTouchOutside(false)
		// means only the two buttons close it.
		final Dialog sureCancelDialog = new Dialog(this,
				R.style.selectorSureDialog);
		sureCancelDialog.show();
		sureCancelDialog.setCanceledOnTouchOutside(false);

		View dialogLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_sure_cancel_dialog, null);
		sureCancelDialog.setContentView(dialogLayout);

		TextView titleTv = (TextView) dialogLayout
				.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView) dialogLayout
				.findViewById(R.id.sure_cancel_tv_msg);
		ImageView sureImgV = (ImageView) dialogLayout
				.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView) dialogLayout
				.findViewById(R.id.sure_cancel_imgv_btncancel);

		// The title and the message both use the user_check string.
		titleTv.setText(getString(R.string.user_check));
		msgTv.setText(getString(R.string.user_check));

		// Confirm opens the settings screen and then closes the dialog; cancel only closes it.
		sureImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CHomeActivity.this,
						CSettingActivity.class);
				startActivity(intent);
				sureCancelDialog.dismiss();
			}
		});

		cancelImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sureCancelDialog.dismiss();
			}
		});
	}
}
