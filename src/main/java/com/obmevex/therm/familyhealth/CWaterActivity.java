/*
 * Takes one object-temperature reading from a connected thermometer through the shared PineManager
 * and draws the result as digit images over a background picture. onCreate inflates layout_water.
 * findView then looks up the widgets and builds the temperature overlay inside m_showAbl, and
 * setListener routes clicks to onClick. Pressing the test button sets m_measureJudge, registers
 * this activity as the PineManager delegate and requests a reading. getDeviceTemValue later clears
 * the delegate and passes the reading to the hint method chosen by m_measureJudge, while onPause
 * unregisters the delegate when the screen is left.
 */
package com.obmevex.therm.familyhealth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.base.TemperatureRecordManager;
import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.util.CAppManager;
import com.obmevex.util.CBitmapUtilManager;

/**
 * 水猜对应的界面
 * 
 * 
 */
public class CWaterActivity extends CBaseActivity implements
		OnClickListener, PineInterface{
	
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private LinearLayout m_searchLl = null;
	private Button m_searchBtn = null;
	
	private AbsoluteLayout m_showAbl = null;
	private ImageView m_temperatureBgImgV = null;
	private ImageView m_temperatureDecadeImgV = null;
	private ImageView m_temperatureSingleDigitImgV = null;
	private ImageView m_temperatureDecimalImgV = null;
	private ImageView m_temperatureUnitImgV = null;
	private ImageView m_temperatureHintImgV = null;
	
	private Button m_testBtn = null;
	private LinearLayout  m_familyLl = null;
	private Button  m_familyBtn = null;
	
	private LinearLayout  m_teaLl = null;
	private Button  m_teaBtn = null;
	
	private LinearLayout  m_coffeeLl = null;
	private Button  m_coffeeBtn = null;
	
	private LinearLayout  m_waterLl = null;
	private Button  m_waterBtn = null;
	
	/**
	 * Ratio of the decoded hint background height to 599, set in addViewAbL and used to scale
	 * every overlay size and offset; it stays 0 until findView has run.
	 */
	private float scalt = 0;
	private float scale = 0;
	/**
	 * Set to 1 by the test button and read in getDeviceTemValue to pick which hint method draws
	 * the reading.
	 */
	private int m_measureJudge = 0;		//标记咖啡、牛奶、水温测量  0不测量，1测量水温度，2测量奶温度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_water);
		
		findView();
		setListener();
	}

	protected void onResume() {
		super.onResume();
		float enValue = PineManager.sharedPineManager().getEnTem();
		
	}
	protected void onPause() {
		super.onPause();
		// The delegate is removed on every pause; the test button sets it again before each
		// request.
		PineManager.sharedPineManager().unSetDelegate();
	}
	
	private void findView() {
		m_backLl = (LinearLayout)findViewById(R.id.water_ll_back);
		m_backBtn = (Button)findViewById(R.id.water_btn_back);
		m_titleTv = (TextView)findViewById(R.id.water_tv_title);
		m_searchLl = (LinearLayout)findViewById(R.id.water_ll_home);
		m_searchBtn = (Button)findViewById(R.id.water_btn_home);
		
		m_showAbl = (AbsoluteLayout)findViewById(R.id.water_abl_show);
		
		m_testBtn = (Button)findViewById(R.id.water_btn_test);
		m_familyLl = (LinearLayout)findViewById(R.id.water_ll_family);
		m_familyBtn = (Button)findViewById(R.id.water_btn_family);
		
		m_teaLl = (LinearLayout)findViewById(R.id.water_ll_tea);
		m_teaBtn = (Button)findViewById(R.id.water_btn_tea);
		
		m_coffeeLl = (LinearLayout)findViewById(R.id.water_ll_coffee);
		m_coffeeBtn = (Button)findViewById(R.id.water_btn_coffee);
		
		m_waterLl = (LinearLayout)findViewById(R.id.water_ll_water);
		m_waterBtn = (Button)findViewById(R.id.water_btn_water);
		
		// Must run after m_showAbl is looked up, because the overlay views are added into it.
		addViewAbL(m_showAbl);
	}
	
	private void addViewAbL(AbsoluteLayout absoluteLayout) {	
		// The background is decoded here only to read its height for scalt.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
		int height = bmp.getHeight();
		// The artwork coordinates below assume a 599-pixel-tall background, so scalt maps them to
		// the decoded size; for example a 1198-pixel decode gives scalt 2.0, and the tens digit x
		// offset 135 becomes 270 before pxToDip.
		scalt = (float) (height/599.0);
		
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
		
		// Position 0,0 puts the background at the top-left of the layout; its width and height are
		// replaced below with 508 by 599 artwork pixels scaled by scalt.
		AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
				android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT, android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		temperatureLP.height = CBitmapUtilManager.pxToDip(this, 599*scalt, scalt);
		temperatureLP.width = CBitmapUtilManager.pxToDip(this, 508*scalt, scalt);
		m_temperatureBgImgV.setLayoutParams(temperatureLP);
		// Added first, so the digit and hint images added after it are drawn above it.
		absoluteLayout.addView(m_temperatureBgImgV);
		
		// The digit views share the y offset 222 and step right across the background: tens at
		// 135, units at 195, decimal at 260 and unit sign at 335, all in artwork pixels.
		CImageAttributeDTO attributeDTO1 = CBitmapUtilManager.getBitmapAtt(this,
				R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecadeImgV, attributeDTO1, CBitmapUtilManager.pxToDip(this, 135*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		
		CImageAttributeDTO attributeDTO2 = CBitmapUtilManager.getBitmapAtt(this,
				R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureSingleDigitImgV, attributeDTO2, CBitmapUtilManager.pxToDip(this, 195*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		
		CImageAttributeDTO attributeDTO3 = CBitmapUtilManager.getBitmapAtt(this,
				R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecimalImgV, attributeDTO3, CBitmapUtilManager.pxToDip(this, 260*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		
		CImageAttributeDTO attributeDTO4 = CBitmapUtilManager.getBitmapAtt(this,
				R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureUnitImgV, attributeDTO4, CBitmapUtilManager.pxToDip(this, 335*scalt, scalt), CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		
		// The colour hint image sits lower, at x 88 and y 400, below the digit row.
		CImageAttributeDTO attributeDTO6 = CBitmapUtilManager.getBitmapAtt(this,
				R.drawable.img_layer_default, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureHintImgV, attributeDTO6, CBitmapUtilManager.pxToDip(this, 88*scalt, scalt), CBitmapUtilManager.pxToDip(this, 400*scalt, scalt));
		
	}
	
	/**
	 * Both the container layout and the button of each control get the listener, so onClick
	 * handles either id of a pair in the same branch; the title view has no case and falls to
	 * default.
	 */
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_testBtn.setOnClickListener(this);
		m_familyLl.setOnClickListener(this);
		m_familyBtn.setOnClickListener(this);
		m_coffeeLl.setOnClickListener(this);
		m_coffeeBtn.setOnClickListener(this);
		m_teaLl.setOnClickListener(this);
		m_teaBtn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.water_ll_back:
		case R.id.water_btn_back:
			finish();
			break;
		case R.id.water_ll_home:
		case R.id.water_btn_home:
			CAppManager.getAppManager().finishActivity();
			break;
		case R.id.water_btn_test:
			{
				// Set before the request so getDeviceTemValue routes the reading to
				// setWaterTemperatureHint.
				m_measureJudge = 1;
				CThermometerApplication application = (CThermometerApplication) getApplicationContext();
				String code = application.getpreferenceData();
				// day is the gap from the first recorded time to now as computed by getGapCount;
				// it only matters when no code is stored.
				int day = application.getGapCount(application.getFirstTime(), application.getSystemTime());
				// A non-empty stored code allows measuring at any time; without one, measuring is
				// allowed while day is 10 or less, so day 11 shows common_code_tem and requests
				// nothing.
				if (code != null&& !code.equals("")) {
					// A reading is requested only when isDeviceConnect() returns true. Otherwise
					// common_device_no is shown and nothing is measured.
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(this, R.string.common_device_no,
								Toast.LENGTH_SHORT).show();
					} else {
						// The delegate must be set before getTempByType so this activity receives
						// the getDeviceTemValue callback.
						PineManager.sharedPineManager().setDelegate(this);
						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				}
				//使用的时间超过10天通知注册
				else if(day>10){
					Toast.makeText(this,
							getString(R.string.common_code_tem),
							Toast.LENGTH_SHORT).show();
				}
				else{
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(this, R.string.common_device_no,
								Toast.LENGTH_SHORT).show();
					} else {
						PineManager.sharedPineManager().setDelegate(this);
						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				}
			}
			break;
		case R.id.water_ll_family:
		case R.id.water_btn_family:
			{
				// Each navigation branch starts the target screen and then finishes this one, so
				// going back from the target does not return here.
				Intent intent = new Intent(this, CFamilyHealthActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.water_ll_tea:
		case R.id.water_btn_tea:
			{
				Intent intent = new Intent(this, CTeaActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.water_ll_coffee:
		case R.id.water_btn_coffee:
			{
				Intent intent = new Intent(this, CCoffeeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void getDeviceID(String strDeviceID) {	
	}
	
	public void getDeviceTemValue(PINE_TEMP_TYPE temperatureType, float value,
			TEM_RESULT result) {
		// The displayed value comes from getObjectTem on the shared manager, not from the value
		// argument of this callback.
		float objectTem = PineManager.sharedPineManager().getObjectTem();
		// The delegate is cleared once a reading arrives; the next test press sets it again.
		PineManager.sharedPineManager().setDelegate(null);
		Toast.makeText(this, getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT).show();
		// Any other m_measureJudge value, such as the initial 0, shows the success toast but
		// leaves the digits unchanged.
		if (m_measureJudge == 1) {
			setWaterTemperatureHint(objectTem);
		} else if (m_measureJudge == 2) {
			setMilkTemperatureHint(objectTem);
		}
	}
	
	public void getLowVoltageNotice() {
	}
	
	/**
	 * 水温测量提示
	 * 
	 * @param temValue
	 */
	private void setWaterTemperatureHint(float temValue) {
		// setFloatToInt splits the reading into digits used by index: 0 for tens, 1 for units and
		// 2 for the first decimal.
		int[] bitValue = CBitmapUtilManager.setFloatToInt(this, temValue);
		// The first argument is 0 for the tens digit and 1 for the units and decimal digits.
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV,
				bitValue[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV,
				bitValue[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV,
				bitValue[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);

		// The hint image is updated from the same reading through objectTemperatureColorChange.
		TemperatureRecordManager.sharedTemperatureRecordManager()
				.objectTemperatureColorChange(this, m_temperatureHintImgV,
						temValue);
	}
	
	/**
	 * 牛奶温度测量提示
	 * 
	 * @param temValue
	 */
	private void setMilkTemperatureHint(float temValue) {
		// Same digit drawing as setWaterTemperatureHint; only the final hint call differs, using
		// milkTemChange.
		int[] bitValue = CBitmapUtilManager.setFloatToInt(this, temValue);
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV,
				bitValue[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV,
				bitValue[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV,
				bitValue[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);

		TemperatureRecordManager.sharedTemperatureRecordManager()
				.milkTemChange(this, m_temperatureHintImgV, temValue);
	}
}
