/*
 * Reads an object temperature from a connected thermometer through the shared PineManager and
 * shows it as digit images over a scaled background, either for water or for the tea itself. A
 * chosen tea comes back from CSelectMilkActivity through onActivityResult, is saved to the tea_prf
 * preferences and is reloaded in onResume; until one exists, the measure buttons only show a
 * toast. Each measure press records the mode in m_measureJudge, registers this activity as
 * delegate and requests a reading. getDeviceTemValue then clears the delegate and sends the
 * reading to the water or tea display according to that mode, and onPause also drops the delegate.
 */
package com.obmevex.therm.familyhealth;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obmevex.bean.CMilkDTO;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.therm.baby.CSelectMilkActivity;
import com.obmevex.util.CAppManager;
import com.obmevex.util.CBitmapUtilManager;

/**
 * Tea temperature detection activity
 *
 */
public class CTeaActivity extends CBaseActivity implements View.OnClickListener, PineInterface {

	private LinearLayout m_backLl = null;	//back layout
	private Button m_backBtn = null;	//back button
	private TextView m_titleTv = null;		//title
	private LinearLayout m_searchLl = null;	//home layout
	private Button m_searchBtn = null;	//home button
	private AbsoluteLayout m_showAbl = null;	//Temperature display
	
	private ImageView m_temperatureBgImgV = null;	//temperature background
	private ImageView m_temperatureDecadeImgV = null;	//tens digit
	private ImageView m_temperatureSingleDigitImgV = null;	//single digit
	private ImageView m_temperatureDecimalImgV = null;		//decimal 
	private ImageView m_temperatureUnitImgV = null;			//Unit
	private ImageView m_temperatureHintImgV = null;			//Temp tips
	
	private Button m_choiceBtn = null;	//Select the tea
	private Button m_waterTemBtn = null;	//Measuring Water buttons
	private TextView m_choiceNameTv = null;	//Name of the selected tea
	private Button m_teaTemBtn = null;	//Detect tea 
	
	private LinearLayout m_familyLl = null;	//family layout
	private Button m_familyBtn = null;	//family button
	private LinearLayout m_teaLl = null;	//tea layout
	private Button m_teaBtn = null;		//tea button
	private LinearLayout m_coffeeLl = null;	//Coffee layout
	private Button m_coffeeBtn = null;	//coffeee button
	private LinearLayout m_waterLl = null;	//Boiling water layout
	private Button m_waterBtn = null;	//Water Button
	
	/**
	 * Set once in addViewAbL before any image is placed; every position and size there is a
	 * constant multiplied by it, so the overlay scales with the decoded background.
	 */
	private float scalt = 0;		//ScaleScale控制
	/**
	 * Null until a tea is loaded from tea_prf or returned by the selection screen; while it is
	 * null, both measure buttons show a toast instead of measuring.
	 */
	private CMilkDTO m_milkDTO = null;	//selected tea 
	/**
	 * Set to 1 or 2 when a measure button is pressed with a tea selected, before the code and
	 * device checks, and read in getDeviceTemValue to pick the display. It keeps its last value
	 * between readings, and at 0 a reading updates no image.
	 */
	private int m_measureJudge = 0;		//Detection type
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_tea);
		
		// findView must run before setListener, which calls setOnClickListener on the fields it
		// fills; findView also builds the overlay images that the result methods later update.
		this.findView();
		this.setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a tea saved in an earlier session shows again; it only fills
		// m_milkDTO and the name when a stored ID exists, and it never clears a selection.
		this.getPrefenecData();
		//获取环境温度值
		float enValue = PineManager.sharedPineManager().getEnTem();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops measurement callbacks while the screen is not in front; the next measure press
		// sets the delegate again.
		PineManager.sharedPineManager().unSetDelegate();
	}
	
	/**
	 * get save data from sharedpreference
	 */
	private void getPrefenecData() {
		SharedPreferences prf = this.getSharedPreferences("tea_prf", MODE_PRIVATE);
		String teaID = prf.getString("teaID", "");
		String teaName = prf.getString("teaName", "");
		Float temValue = prf.getFloat("temValue", 0);
		String tag = prf.getString("tag", "");
		
		// An empty teaID, the default when nothing was saved, means no tea has been chosen; the
		// keys match those written in onActivityResult, and temValue falls back to 0.
		if(!teaID.equals("")){
			m_milkDTO = new CMilkDTO(teaID, teaName, temValue, tag);
			m_choiceNameTv.setVisibility(View.VISIBLE);
			m_choiceNameTv.setText(m_milkDTO.milkName);
		}
	}
	
	/**
	 * find view
	 */
	private void findView() {
		m_backLl = (LinearLayout) this.findViewById(R.id.tea_ll_back);
		m_backBtn = (Button) this.findViewById(R.id.tea_btn_back);
		m_titleTv = (TextView) this.findViewById(R.id.tea_tv_title);
		m_searchLl = (LinearLayout) this.findViewById(R.id.tea_ll_home);
		m_searchBtn = (Button) this.findViewById(R.id.tea_btn_home);
		m_showAbl = (AbsoluteLayout) this.findViewById(R.id.tea_abl_show);
		
		m_choiceBtn = (Button) this.findViewById(R.id.tea_btn_choice);
		m_waterTemBtn = (Button) this.findViewById(R.id.tea_btn_water_tem);
		m_choiceNameTv = (TextView) this.findViewById(R.id.tea_tv_choice_name);
		m_teaTemBtn = (Button) this.findViewById(R.id.tea_btn_milk_tem);
		
		m_familyLl = (LinearLayout) this.findViewById(R.id.tea_ll_family);
		m_familyBtn = (Button) this.findViewById(R.id.tea_btn_family);
		m_teaLl = (LinearLayout) this.findViewById(R.id.tea_ll_tea);
		m_teaBtn = (Button) this.findViewById(R.id.tea_btn_tea);
		m_coffeeLl = (LinearLayout) this.findViewById(R.id.tea_ll_coffee);
		m_coffeeBtn = (Button) this.findViewById(R.id.tea_btn_coffee);
		m_waterLl = (LinearLayout) this.findViewById(R.id.tea_ll_water);
		m_waterBtn = (Button) this.findViewById(R.id.tea_btn_water);
		
		this.addViewAbL(m_showAbl);
	}
	
	/**
	 * add view into AbsoluteLayout
	 * @param absoluteLayout
	 */
	private void addViewAbL(AbsoluteLayout absoluteLayout) {
		//根据图片之间的缩放进行缩放
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_family_health_imgb_layer_hint);
		int height = bitmap.getHeight();
		// Decoded height divided by 599 gives the scale. For a decoded height of 1198, scalt is
		// 2.0, so the tens digit below gets 2.0*135 = 270 and 2.0*222 = 444 before pxToDip
		// converts them.
		scalt = (float) (height/599.0);
		
		//温度背景
		m_temperatureBgImgV = new ImageView(this);
		m_temperatureBgImgV.setImageResource(R.drawable.img_family_health_imgb_layer_hint);
		//十位数
		m_temperatureDecadeImgV = new ImageView(this);
		m_temperatureDecadeImgV.setImageResource(R.drawable.img_test_number);
		//个位数
		m_temperatureSingleDigitImgV = new ImageView(this);
		m_temperatureSingleDigitImgV.setImageResource(R.drawable.img_test_number);
		//小数位
		m_temperatureDecimalImgV = new ImageView(this);
		m_temperatureDecimalImgV.setImageResource(R.drawable.img_test_number);
		//单位
		m_temperatureUnitImgV = new ImageView(this);
		m_temperatureUnitImgV.setImageResource(R.drawable.img_test_number);
		//温度提示
		m_temperatureHintImgV = new ImageView(this);
		m_temperatureHintImgV.setImageResource(R.drawable.img_layer_default);
		
		
		// The background is added first, at 0,0, so the digit and hint images added after it draw
		// over it; its height is 599 times scalt and its width 508 times scalt, both passed
		// through pxToDip.
		AbsoluteLayout.LayoutParams paramsIBG = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		paramsIBG.height = CBitmapUtilManager.pxToDip(this, scalt*599, scalt);
		paramsIBG.width = CBitmapUtilManager.pxToDip(this, scalt*508, scalt);
		m_temperatureBgImgV.setLayoutParams(paramsIBG);
		absoluteLayout.addView(m_temperatureBgImgV);

		//十位数
		CImageAttributeDTO attributeDTO1 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		// The digit views share y = 222*scalt and step right along x at 135, 195 and 260, with the
		// unit at 335. Each is sized from img_test_number by getBitmapAtt, then handed with its
		// coordinates to setBitmapAbsultuLocation.
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecadeImgV, attributeDTO1,
				CBitmapUtilManager.pxToDip(this, scalt*135,scalt),
				CBitmapUtilManager.pxToDip(this, scalt*222,scalt));
		//个位数
		CImageAttributeDTO attributeDTO2 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureSingleDigitImgV, attributeDTO2,
				CBitmapUtilManager.pxToDip(this, scalt*195,scalt),
				CBitmapUtilManager.pxToDip(this, scalt*222,scalt));
		//小数位
		CImageAttributeDTO attributeDTO3 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecimalImgV, attributeDTO3,
				CBitmapUtilManager.pxToDip(this, scalt*260,scalt),
				CBitmapUtilManager.pxToDip(this, scalt*222,scalt));
		//单位
		CImageAttributeDTO attributeDTO4 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureUnitImgV, attributeDTO4,
				CBitmapUtilManager.pxToDip(this, scalt*335,scalt),
				CBitmapUtilManager.pxToDip(this, scalt*222,scalt));
		//提示层
		CImageAttributeDTO attributeDTO6 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_layer_default, scalt);
		// The hint image sits lower, at 88 and 400 times scalt, and shows img_layer_default until
		// a result is passed to TemperatureRecordManager together with this view.
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureHintImgV, attributeDTO6,
				CBitmapUtilManager.pxToDip(this, scalt*88,scalt),
				CBitmapUtilManager.pxToDip(this, scalt*400,scalt));
		
	}

	/**
	 * set listener
	 */
	private void setListener() {
		// Each layout and its button are both registered, and onClick handles every such pair as
		// one target.
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		
		m_choiceBtn.setOnClickListener(this);
		m_waterTemBtn.setOnClickListener(this);
		m_choiceNameTv.setOnClickListener(this);
		m_teaTemBtn.setOnClickListener(this);
		
		m_familyLl.setOnClickListener(this);
		m_familyBtn.setOnClickListener(this);
		m_coffeeLl.setOnClickListener(this);
		m_coffeeBtn.setOnClickListener(this);
		m_waterLl.setOnClickListener(this);
		m_waterBtn.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Back finishes only this screen. The family, coffee and water entries start their screen
		// and then finish this one, so switching between them does not stack screens.
		switch (v.getId()) {
		case R.id.tea_ll_back:
		case R.id.tea_btn_back:
			this.finish();
			break;
		case R.id.tea_ll_home:
		case R.id.tea_btn_home:
			CAppManager.getAppManager().finishActivity();
			break;
			//Test the temperature of the water
		case R.id.tea_btn_water_tem:
			// Measures hot water for the selected tea. When the stored code is null or empty, a
			// reading is allowed only while getGapCount from first use to now is 10 or less; at 11
			// the common_code_tem toast shows and nothing is requested. A non-empty code skips
			// that count and goes straight to the device check. The delegate is set only after
			// that check passes and before getTempByType, so the reply reaches getDeviceTemValue.
			if(m_milkDTO != null){
				m_measureJudge =1;// 1 表示热水水温值的测量
				CThermometerApplication application = (CThermometerApplication) getApplicationContext();
    			String code =  application.getpreferenceData();
    			int day =  application.getGapCount(application.getFirstTime(), application.getSystemTime());
    			if (code == null || code.equals("")) {
    				if (day>10) {
    					Toast.makeText(this, this.getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
    				}else {
    					//Test whether a thermometer is connected
    					if(!PineManager.sharedPineManager().isDeviceConnect()){
    						Toast.makeText(this, R.string.common_device_no,Toast.LENGTH_SHORT).show();
    					}else{
    						//接收测量结果回调
    						PineManager.sharedPineManager().setDelegate(this);
    						//表示获取制定类型的温度值
    						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
    				    }	
    				}
				} else {
					//Test whether a thermometer is connected
					if(!PineManager.sharedPineManager().isDeviceConnect()){
						Toast.makeText(this, R.string.common_device_no,Toast.LENGTH_SHORT).show();
					}else{
						//接收测量结果回调
						PineManager.sharedPineManager().setDelegate(this);
						//表示获取制定类型的温度值
						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
				    }	
				}
			}else{
				Toast.makeText(this, this.getString(R.string.tea_select_tea_tem), Toast.LENGTH_SHORT).show();
			}
			break;
			//Select the tea
		case R.id.tea_btn_choice:
		case R.id.tea_tv_choice_name:
			// Opens the selection list with request code 100, the value onActivityResult checks
			// for; the tag extra is 5 when checkLanguage returns true and 2 otherwise.
			intent = new Intent(this, CSelectMilkActivity.class);
			CThermometerApplication application = (CThermometerApplication) this.getApplicationContext();
			boolean checkLanguage = application.checkLanguage();
			if (checkLanguage) {
				intent.putExtra("tag", 5);
			}else {
				intent.putExtra("tag", 2);
			}
			this.startActivityForResult(intent, 100);//请求码，与onActivityResult中的判断对应
			break;
			//Detection of tea temperature
		case R.id.tea_btn_milk_tem:
			// Uses the same gating as the water branch but sets mode 2, so the reading is shown
			// without comparing it to the tea's stored temValue.
			if(m_milkDTO != null){
				m_measureJudge =2; 	//表示茶的测量
				CThermometerApplication application1 = (CThermometerApplication) getApplicationContext();
    			String code1 =  application1.getpreferenceData();
    			int day1 =  application1.getGapCount(application1.getFirstTime(), application1.getSystemTime());
    			if (code1 == null || code1.equals("")) {
    				if (day1>10) {
    					Toast.makeText(this, this.getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
    				}else {
    					//Test whether a thermometer is connected
    					if(!PineManager.sharedPineManager().isDeviceConnect()){
    						Toast.makeText(this, R.string.common_device_no,Toast.LENGTH_SHORT).show();
    					}else{
    						//接收测量结果回调
    						PineManager.sharedPineManager().setDelegate(this);
    						//表示获取制定类型的温度值
    						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
    				    }	
    				}
				} else {
					//Test whether a thermometer is connected
					if(!PineManager.sharedPineManager().isDeviceConnect()){
						Toast.makeText(this, R.string.common_device_no,Toast.LENGTH_SHORT).show();
					}else{
						//接收测量结果回调
						PineManager.sharedPineManager().setDelegate(this);
						//表示获取制定类型的温度值
						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
				    }	
				}
			} else {
				Toast.makeText(this, this.getString(R.string.tea_select_tea_tem), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tea_ll_family:
		case R.id.tea_btn_family:
			intent = new Intent(this, CFamilyHealthActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.tea_ll_coffee:
		case R.id.tea_btn_coffee:
			intent = new Intent(this, CCoffeeActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.tea_ll_water:
		case R.id.tea_btn_water:
			intent = new Intent(this, CWaterActivity.class);
			this.startActivity(intent);
			this.finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void getDeviceID(String deviceID) {
		
	}

	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE tempType, float value,
			TEM_RESULT result) {
		//测量的温度值
		float objectTem = PineManager.sharedPineManager().getObjectTem();
		// The reading comes from getObjectTem rather than from the value argument. The delegate is
		// cleared here after one result and is set again by the next measure press.
		PineManager.sharedPineManager().setDelegate(null);
		
		Toast.makeText(this, this.getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT).show();
		// Mode 1 needs m_milkDTO for its temValue; the water button only sets 1 when a tea is
		// selected. With any other mode, the success toast still shows but no image changes.
		if (m_measureJudge == 1) {			//表示热水温度值的测量
			this.setWaterTemperatureHint(objectTem, m_milkDTO);
		}else if (m_measureJudge == 2) {	//表示茶的测量
			this.setTeaTemperatureHint(objectTem);
		}
	}

	@Override
	public void getLowVoltageNotice() {
		
	}
	
	/**
	 * Water temperature measurement show
	 * @param value			Measure temperature value
	 * @param milkDTO		selected tea			
	 */
	private void setWaterTemperatureHint(float value, CMilkDTO milkDTO) {
		//将温度值转换为整数，保留一位数
		int[] temIntS = CBitmapUtilManager.setFloatToInt(this, value);
		//根据获取的温度值，显示在屏幕上
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, temIntS[0]);
		// The array from setFloatToInt is read at indexes 0 to 2 only, for tens, ones and decimal;
		// the first argument is 0 for the tens view and 1 for the other two.
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, temIntS[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, temIntS[2]);
		// After the digits and unit are drawn, the measured value and the tea's temValue go to
		// teaWaterTemChange together with the hint view, which is where the water reading is set
		// against the chosen tea.
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		//获取到测量结果
		TemperatureRecordManager.sharedTemperatureRecordManager().teaWaterTemChange(this,m_temperatureHintImgV, value,milkDTO.temValue);
	}
	
	/**
	 * Tea temperature measurement show
	 * @param value
	 */
	private void setTeaTemperatureHint(float value) {
		//将温度值转换为整数，保留一位数
		int[] temIntS = CBitmapUtilManager.setFloatToInt(this, value);
		//根据获取的温度值，显示在屏幕上
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, temIntS[0]);
		// Draws the digits the same way as the water method; the hint update here passes only the
		// measured value, with no tea target.
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, temIntS[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, temIntS[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		//获取到测量结果
		TemperatureRecordManager.sharedTemperatureRecordManager().teaTemChange(this, m_temperatureHintImgV, value);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Switches on resultCode first, so a cancelled or failed selection leaves the current tea
		// and the saved preferences as they were.
		switch (resultCode) {//-1表示正常，使用RESULT_OK代替是一样的
		case RESULT_OK:
			if (requestCode == 100) {
				// The selection screen returns the tea as the CMilkDTO extra. It replaces
				// m_milkDTO and is written to tea_prf under the keys getPrefenecData reads, and
				// commit writes synchronously, so the choice survives a restart.
				CMilkDTO milkDTO = (CMilkDTO) data.getExtras().get("CMilkDTO");
				m_milkDTO = milkDTO;
				m_choiceNameTv.setVisibility(View.VISIBLE);
				m_choiceNameTv.setText(m_milkDTO.milkName);
				//将选择的茶保存到SharedPreferences
				SharedPreferences prf = this.getSharedPreferences("tea_prf", MODE_PRIVATE);
				SharedPreferences.Editor edit = prf.edit();
				edit.putString("teaName", m_milkDTO.milkName);
				edit.putFloat("temValue", m_milkDTO.temValue);
				edit.putString("teaID", m_milkDTO.milkID);
				edit.putString("tag", m_milkDTO.tag);
				edit.commit();
			}
			break;

		default:
			break;
		}
	}

}
