/*
 * Shows the bedroom's ambient temperature as digit images over a background picture, and lets the
 * user move to the other baby-care screens. onCreate inflates the layout, builds the overlay in
 * findView and addViewAbL, then wires the click listeners. A tap on the test button passes a
 * licence or trial check and a device-connection check, then registers this activity as the
 * PineManager delegate and asks for an environment reading. The reading comes back through
 * getDeviceTemValue, which clears the delegate and sends the value to setTemperatureHint to redraw
 * the digits and the hint image.
 */
package com.obmevex.therm.baby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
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

public class CBedroomActivity extends CBaseActivity implements View.OnClickListener,PineInterface{
	/** 顶部 */
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private LinearLayout m_searchLl = null;
    private Button m_searchBtn = null;
	
    /** 中部布局 */
	private AbsoluteLayout m_showAbl = null;
	private ImageView m_temperatureBgImgV = null;
	private ImageView m_temperatureDecadeImgV = null;
	private ImageView m_temperatureSingleDigitImgV = null;
	private ImageView m_temperatureDecimalImgV = null;
	private ImageView m_temperatureUnitImgV = null;
	private ImageView m_temperatureHintImgV = null;
    /** 测量按鈕 */
    private Button m_testBtn = null;
    
	/** 底部布局 */
	private LinearLayout m_babyHelperLl = null;
	private Button m_babyHelperBtn = null;
	private LinearLayout m_powderedMilkLl = null;
	private Button m_powderedMilkBtn = null;
	private LinearLayout m_bathroomLl = null;
	private Button m_bathroomBtn = null;
	private LinearLayout m_bedroomLl = null;
	private Button m_bedroomBtn = null;
	
	/**
	 * Ratio of the hint bitmap's decoded height to a 599-unit reference height, set in addViewAbL;
	 * every overlay size and offset is multiplied by it.
	 */
	private float scalt=0;
	private  float scale =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bedroom);
		this.findView();
		this.setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		float temValue = PineManager.sharedPineManager().getEnTem();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the delegate while paused keeps reading callbacks from reaching an activity
		// that is not in the foreground.
		PineManager.sharedPineManager().unSetDelegate();
	}
	
	private void findView() {
		// 顶部
		m_backLl = (LinearLayout) findViewById(R.id.bedroom_ll_back);
		m_backBtn = (Button) findViewById(R.id.bedroom_btn_back);
		m_titleTv = (TextView) findViewById(R.id.bedroom_tv_title);
		m_searchLl = (LinearLayout) findViewById(R.id.bedroom_ll_home);
        m_searchBtn = (Button) findViewById(R.id.bedroom_btn_home);
		
		// 中部
		m_showAbl = (AbsoluteLayout) findViewById(R.id.bedroom_abl_show);
		// 測量按鈕
		m_testBtn = (Button) findViewById(R.id.bedroom_btn_test);

		// 底部
		m_babyHelperLl = (LinearLayout) findViewById(R.id.bedroom_ll_baby);
		m_babyHelperBtn = (Button) findViewById(R.id.bedroom_btn_baby);
		m_powderedMilkLl = (LinearLayout) findViewById(R.id.bedroom_ll_powdered_milk);
		m_powderedMilkBtn = (Button) findViewById(R.id.bedroom_btn_powdered_milk);
		m_bathroomLl = (LinearLayout) findViewById(R.id.bedroom_ll_bathroom);
		m_bathroomBtn = (Button) findViewById(R.id.bedroom_btn_bathroom);
		m_bedroomLl = (LinearLayout) findViewById(R.id.bedroom_ll_bedroom);
		m_bedroomBtn = (Button) findViewById(R.id.bedroom_btn_bedroom);
		
		// Must run after m_showAbl is looked up, because the overlay image views are added to that
		// layout.
		this.addViewAbL(m_showAbl);
	}
	
	/** 要添加在绝对布局的控件 */
	private void addViewAbL(AbsoluteLayout absoluteLayout) {
		//计算图片的缩放比例
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
		int bitmapHeight = bitmap.getHeight();
		// The background image is treated as 599 units tall, so a decoded height of 1198 px gives
		// scalt 2.0, and a unit offset such as 222 becomes 444 px before the dip conversion.
		scalt = (float) (bitmapHeight/599.0);
		
		/** 初始化内部控件资源引用 */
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
		
		// 底层控件
		AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		// Sizes the background to 508 by 599 reference units, so it keeps the picture's aspect
		// ratio at any decoded density.
		temperatureLP.height = CBitmapUtilManager.pxToDip(this, scalt*599 , scalt);
		temperatureLP.width = CBitmapUtilManager.pxToDip(this, scalt*508, scalt);
		m_temperatureBgImgV.setLayoutParams(temperatureLP);
		absoluteLayout.addView(m_temperatureBgImgV);
		// 上层控件
		CImageAttributeDTO temperatureDecadeImgVAtt = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number,scalt);	
		// The four number views share the row at y 222 and sit at x 135, 195, 260 and 335 (tens,
		// units, decimal, unit sign); each is sized from the img_test_number bitmap at the same
		// scale.
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecadeImgV, temperatureDecadeImgVAtt, CBitmapUtilManager.pxToDip(this, scalt*135, scalt), CBitmapUtilManager.pxToDip(this, scalt*222, scalt));
		CImageAttributeDTO temperatureSingleDigitImgVAtt = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number,scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureSingleDigitImgV, temperatureSingleDigitImgVAtt, CBitmapUtilManager.pxToDip(this, scalt*195, scalt), CBitmapUtilManager.pxToDip(this, scalt*222, scalt));
		CImageAttributeDTO temperatureDecimalImgVAtt = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number,scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecimalImgV, temperatureDecimalImgVAtt, CBitmapUtilManager.pxToDip(this, scalt*260, scalt), CBitmapUtilManager.pxToDip(this, scalt*222, scalt));
		CImageAttributeDTO temperatureUnitImgVAtt = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number,scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureUnitImgV, temperatureUnitImgVAtt, CBitmapUtilManager.pxToDip(this, scalt*335, scalt), CBitmapUtilManager.pxToDip(this, scalt*222, scalt));
		CImageAttributeDTO temperatureHintImgVAtt = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_layer_default,scalt);
		// The hint image sits lower, at (88, 400), below the digit row.
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureHintImgV, temperatureHintImgVAtt, CBitmapUtilManager.pxToDip(this, scalt*88, scalt), CBitmapUtilManager.pxToDip(this, scalt*400, scalt));
	}
	
	/**
	 * The bedroom tab is this screen itself, so its layout and button get no listener and have no
	 * case in onClick.
	 */
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_testBtn.setOnClickListener(this);
		m_babyHelperLl.setOnClickListener(this);
		m_babyHelperBtn.setOnClickListener(this);
		m_powderedMilkLl.setOnClickListener(this);
		m_powderedMilkBtn.setOnClickListener(this);
		m_bathroomLl.setOnClickListener(this);
		m_bathroomBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bedroom_ll_back:
		case R.id.bedroom_btn_back:
			// Back only closes this screen. Home hands off to the shared CAppManager.
			this.finish();
			break;

		case R.id.bedroom_ll_home:
		case R.id.bedroom_btn_home:
            CAppManager.getAppManager().finishActivity();
			break;
			
		// Both the back layout and its button map to the same case, and the same holds for each
		// tab pair, so a tap anywhere on an entry acts the same.
		case R.id.bedroom_btn_test:
			// 判断激活码与试用天数
			CThermometerApplication myApp = (CThermometerApplication) getApplicationContext();
			String code = myApp.getpreferenceData();
			int dayCount = myApp.getGapCount(myApp.getFirstTime(), myApp.getSystemTime());
			// With no stored code, a measurement is allowed only while the gap from first use to
			// now is at most 10. For example, 10 passes and 11 shows the activation-code toast and
			// measures nothing.
			if (code==null||code.equals("")) {
				if (dayCount>10) {
					Toast.makeText(CBedroomActivity.this, this.getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
				} else {
					//判断连接状态
					if(PineManager.sharedPineManager().isDeviceConnect() == false){
						 Toast.makeText(this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
						 // This break leaves the whole switch, so no delegate is set and no
						 // reading is requested while the device is disconnected.
						 break;
					}
					 // The delegate has to be set before the request, or the reading callback
					 // would have no receiver.
					 PineManager.sharedPineManager().setDelegate(this);
		        	 //获取环境温度
		             PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_ENVIR);
				}
			} else {
				//判断连接状态
				if(PineManager.sharedPineManager().isDeviceConnect() == false){
					 // Same check as in the trial branch: an activated app still needs a connected
					 // device before it measures.
					 Toast.makeText(this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
					 break;
				}
				 PineManager.sharedPineManager().setDelegate(this);
	        	 //获取环境温度
	             PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_ENVIR);
			}
			 
			break;

		case R.id.bedroom_ll_baby:
		case R.id.bedroom_btn_baby:
			// The current screen is finished after the new tab starts, so switching tabs replaces
			// this activity instead of piling it onto the back stack.
			Intent intentBaby = new Intent(CBedroomActivity.this,CBabyHelperActivity.class);
			this.startActivity(intentBaby);
			this.finish();
			break;

		case R.id.bedroom_ll_powdered_milk:
		case R.id.bedroom_btn_powdered_milk:
			Intent intentPm= new Intent(CBedroomActivity.this,CPowderedMilkActivity.class);
			this.startActivity(intentPm);
			this.finish();
			break;

		case R.id.bedroom_ll_bathroom:
		case R.id.bedroom_btn_bathroom:
			Intent intentBathroom= new Intent(CBedroomActivity.this,CBathroomActivity.class);
			this.startActivity(intentBathroom);
			this.finish();
			break;
			
		default:
			break;
		}
	}
	
	  // 体温协议
	@Override
	public void getDeviceID(String deviceID) {}
	/**
	 * This screen uses only temperature readings from PineInterface, so the device-ID and
	 * low-voltage callbacks do nothing here.
	 */
	@Override
	public void getLowVoltageNotice() {}
	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE tempType, float value,
			TEM_RESULT result) {
		// The displayed value comes from PineManager's stored environment temperature, not from
		// the value argument of this callback.
		float temValue = PineManager.sharedPineManager().getEnTem();
		// Clearing the delegate right away means one tap of the test button produces one screen
		// update.
		PineManager.sharedPineManager().setDelegate(null);
		Toast.makeText(this, getResources().getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT).show();
		setTemperatureHint(temValue);
	}
	/** 设置测量成功后的提示框 */
	private void setTemperatureHint(float temValue) {
		// The float is split into an int array, and its first three entries drive the tens, units
		// and decimal digit images in that order.
		int[] temInt = CBitmapUtilManager.setFloatToInt(CBedroomActivity.this,temValue);
		// The tens digit is drawn with mode 0, while the units and decimal digits use mode 1.
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, temInt[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, temInt[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, temInt[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		// The hint image under the digits is chosen by TemperatureRecordManager from the same
		// value read above.
		TemperatureRecordManager.sharedTemperatureRecordManager().bedroomTemChange(this,m_temperatureHintImgV, temValue);
	}
}
