/*
 * Lets the user pick a target temperature entry, then measure either water or prepared milk with a
 * connected thermometer, showing the reading as digit images plus a hint image. The chosen
 * CMilkDTO comes back from CSelectMilkActivity in onActivityResult under request code 100, is
 * saved to the "milk_prf" preferences, and is restored from them on every resume. Each measure
 * button sets m_measureJudge, registers this activity as the PineManager delegate and asks for an
 * object temperature. getDeviceTemValue then clears the delegate and routes the reading by
 * m_measureJudge. The temperature panel is built in code on an AbsoluteLayout, scaled from the
 * height of its background bitmap.
 */
package com.obmevex.therm.baby;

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
import com.obmevex.util.CAppManager;
import com.obmevex.util.CBitmapUtilManager;

public class CPowderedMilkActivity extends CBaseActivity implements View.OnClickListener,
PineInterface{
	// 返回按钮区
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	// 标题区
	private TextView m_titleTv = null;
	// 主页按钮区
	private LinearLayout m_searchLl = null;
	private Button m_searchBtn = null;

	// 显示区 
	private AbsoluteLayout m_showAbl = null;
	/**
	 * The panel images are created in addViewAbL rather than looked up in the layout, so they are
	 * non-null only after findView has run.
	 */
	private ImageView m_temperatureBgImgV = null;// 温度显示背景
	private ImageView m_temperatureDecadeImgV = null;// 温度十位显示
	private ImageView m_temperatureSingleDigitImgV = null;// 温度个位显示
	private ImageView m_temperatureDecimalImgV = null;// 温度小数点显示
	private ImageView m_temperatureUnitImgV = null;// 温度单位显示
	private ImageView m_temperatureHintImgV = null;// 温度提示显示


	// 按键区 

	private Button m_choiceBtn = null;// 选择
	private Button m_waterTemBtn = null;// 测量水温
	private TextView m_choiceNameTv = null;// 水温文字提示
	private Button m_milkTemBtn = null;// 测量温度
	private LinearLayout m_babyHelperLl = null;
	private Button m_babyHelperBtn = null;
	private LinearLayout m_powderedMilkLl = null;
	private Button m_powderedMilkBtn = null;
	private LinearLayout m_bathroomLl = null;
	private Button m_bathroomBtn = null;
	private LinearLayout m_bedroomLl = null;
	private Button m_bedroomBtn = null;

	// 属性区
	private float scalt = 0;
	private float scale = 0;
	/**
	 * The selected entry stays null until a selection is restored from preferences or returned by
	 * CSelectMilkActivity, and both measure buttons refuse to request a reading while it is null.
	 */
	private CMilkDTO m_milkDTO = null;
	/**
	 * Set by a button just before a reading is requested and read in getDeviceTemValue to pick
	 * which hint to show; any other value, including the initial 0, shows nothing.
	 */
	private int m_measureJudge = 0;// 1: 测量水温  2: 测量奶温


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before findView, and findView must run before setListener,
		// because setListener dereferences every field that findView assigns.
		setContentView(R.layout.layout_powdered_milk);
		findView();
		setListener();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a selection saved on an earlier visit is shown again;
		// onActivityResult writes the same keys.
		getPrefenecData();
		//测量环境温度
		float enValue = PineManager.sharedPineManager().getEnTem();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the setDelegate calls in onClick; the delegate is set only right before a
		// reading is requested, and is cleared here and in getDeviceTemValue.
		PineManager.sharedPineManager().unSetDelegate();
	}


	/**
	 * 获取奶粉配制的温度数据
	 */
	private void getPrefenecData(){
		SharedPreferences prf = getSharedPreferences("milk_prf", MODE_PRIVATE);
		// These keys match those written in onActivityResult; each one falls back to an empty
		// string or 0 when nothing has been saved.
		String teaID = prf.getString("teaID", "");
		String teaName = prf.getString("teaName", "");
		Float temValue = prf.getFloat("temValue", 0);
		String tag = prf.getString("tag", "");
		// 主要是判断有没有ID
		if(!teaID.equals("")){
			// An empty teaID means no saved selection, so m_milkDTO keeps its current value. For
			// example, a teaID of "3" with a temValue of 70 rebuilds an entry whose target is 70.
			m_milkDTO = new CMilkDTO(teaID,teaName,temValue,tag);
			m_choiceNameTv.setVisibility(View.VISIBLE);
			m_choiceNameTv.setText(m_milkDTO.milkName);
		}
	}


	/**
	 * 初始化控件
	 */
	private void findView(){
		// 返回
		m_backLl = (LinearLayout)findViewById(R.id.powdered_milk_ll_back);
		m_backBtn = (Button)findViewById(R.id.powdered_milk_btn_back);
		// 标题区
		m_titleTv = (TextView)findViewById(R.id.powdered_milk_tv_title);
		// 主页
		m_searchLl = (LinearLayout)findViewById(R.id.powdered_milk_ll_home);
		m_searchBtn = (Button)findViewById(R.id.powdered_milk_btn_home);

		// 温度显示区域
		m_showAbl = (AbsoluteLayout)findViewById(R.id.powdered_milk_abl_show);
		m_choiceBtn = (Button)findViewById(R.id.powdered_milk_btn_choice);
		m_waterTemBtn = (Button)findViewById(R.id.powdered_milk_btn_water_tem);
		m_choiceNameTv = (TextView)findViewById(R.id.powdered_milk_tv_choice_name);
		m_milkTemBtn = (Button)findViewById(R.id.powdered_milk_btn_milk_tem);
		m_babyHelperLl = (LinearLayout)findViewById(R.id.powdered_milk_ll_baby);
		m_babyHelperBtn = (Button)findViewById(R.id.powdered_milk_btn_baby);
		m_powderedMilkLl = (LinearLayout)findViewById(R.id.powdered_milk_ll_powdered_milk);
		m_powderedMilkBtn = (Button)findViewById(R.id.powdered_milk_btn_powdered_milk);
		m_bathroomLl = (LinearLayout)findViewById(R.id.powdered_milk_ll_bathroom);
		m_bathroomBtn = (Button)findViewById(R.id.powdered_milk_btn_bathroom);
		m_bedroomLl = (LinearLayout)findViewById(R.id.powdered_milk_ll_bedroom);
		m_bedroomBtn = (Button)findViewById(R.id.powdered_milk_btn_bedroom);

		// 初始化显示部分
		addViewAbL(m_showAbl);
	}


	/**
	 * 在页面上绘出需显示的部分。
	 */
	private void addViewAbL(AbsoluteLayout ab){
		// The background bitmap is decoded only to read its height.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
		// scalt = height / 599.0, so a decoded height of 1198 gives 2.0 and a height of 599 gives
		// 1.0; every size and offset below is multiplied by scalt and passed through pxToDip.
		int height = bmp.getHeight();
		// 以背景图的高度计算缩放比例
		scalt = (float)(height/599.0);
		// 此处是各个显示部分
		// 背景
		m_temperatureBgImgV = new ImageView(this);
		m_temperatureBgImgV.setImageResource(R.drawable.img_family_health_imgb_layer_hint);
		// 十位
		m_temperatureDecadeImgV = new ImageView(this);
		m_temperatureDecadeImgV.setImageResource(R.drawable.img_test_number);
		// 个位
		m_temperatureSingleDigitImgV = new ImageView(this);
		m_temperatureSingleDigitImgV.setImageResource(R.drawable.img_test_number);
		// 小数点
		m_temperatureDecimalImgV = new ImageView(this);
		m_temperatureDecimalImgV.setImageResource(R.drawable.img_test_number);
		// 单位
		m_temperatureUnitImgV = new ImageView(this);
		m_temperatureUnitImgV.setImageResource(R.drawable.img_test_number);
		// 提示
		m_temperatureHintImgV = new ImageView(this);
		m_temperatureHintImgV.setImageResource(R.drawable.img_layer_default);

		//设置背景
		AbsoluteLayout.LayoutParams temLp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		// The background is pinned at (0,0) with its size taken from the scaled 599 by 508 box, so
		// the other images are placed relative to its top-left corner.
		temLp.height = CBitmapUtilManager.pxToDip(this, 599*scalt, scalt);
		temLp.width = CBitmapUtilManager.pxToDip(this, 508*scalt, scalt);
		m_temperatureBgImgV.setLayoutParams(temLp);
		ab.addView(m_temperatureBgImgV);
		// 设置其余各个部分
		CImageAttributeDTO att1 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		// The four digit slots share y 222 and step right along x at 135, 195, 260 and 335, all
		// scaled by scalt; getBitmapAtt is called for each slot with the same drawable.
		CBitmapUtilManager.setBitmapAbsultuLocation(ab,m_temperatureDecadeImgV, att1,CBitmapUtilManager.pxToDip(this, 135*scalt, scalt),CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		CImageAttributeDTO att2 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(ab,m_temperatureSingleDigitImgV, att2,CBitmapUtilManager.pxToDip(this, 195*scalt, scalt),CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		CImageAttributeDTO att3 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(ab,m_temperatureDecimalImgV, att3,CBitmapUtilManager.pxToDip(this, 260*scalt, scalt),CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		CImageAttributeDTO att4 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(ab,m_temperatureUnitImgV, att4,CBitmapUtilManager.pxToDip(this, 335*scalt, scalt),CBitmapUtilManager.pxToDip(this, 222*scalt, scalt));
		CImageAttributeDTO att6 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_layer_default, scalt);
		// The hint image sits below the digits at (88, 400) before scaling, and it is the view
		// handed to TemperatureRecordManager when a reading arrives.
		CBitmapUtilManager.setBitmapAbsultuLocation(ab,m_temperatureHintImgV, att6,CBitmapUtilManager.pxToDip(this, 88*scalt, scalt),CBitmapUtilManager.pxToDip(this, 400*scalt, scalt));
	}

	/**
	 * 给控件添加监听
	 */
	private void setListener(){
		// Only views that have a case in onClick do anything when clicked; the others fall through
		// the switch.
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_choiceBtn.setOnClickListener(this);
		m_waterTemBtn.setOnClickListener(this);
		m_choiceNameTv.setOnClickListener(this);
		m_milkTemBtn.setOnClickListener(this);
		m_babyHelperLl.setOnClickListener(this);
		m_babyHelperBtn.setOnClickListener(this);
		m_bathroomLl.setOnClickListener(this);
		m_bathroomBtn.setOnClickListener(this);
		m_bedroomLl.setOnClickListener(this);
		m_bedroomBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.powdered_milk_ll_back:
		case R.id.powdered_milk_btn_back:
			finish();
			break;
		case R.id.powdered_milk_ll_home:
		case R.id.powdered_milk_btn_home:
			// 返回主页
			CAppManager.getAppManager().finishActivity();
			break;
		case R.id.powdered_milk_btn_water_tem:
			// 测量水温
			if (m_milkDTO != null) {
				// A reading is requested only when an entry is selected, because
				// setWaterTemperatureHint compares the reading with m_milkDTO.temValue;
				// m_measureJudge is set first so the callback knows which hint to draw.
				m_measureJudge = 1;
				CThermometerApplication temApp = (CThermometerApplication)getApplicationContext();

				String code = temApp.getpreferenceData();
				// ll is the gap between the first-use time and now, as computed by getGapCount,
				// and it is checked only when no code is stored. With an empty code, an ll of 11
				// refuses the request with common_code_tem, while an ll of 10 or less still allows
				// a reading.
				int ll = temApp.getGapCount(temApp.getFirstTime(), temApp.getSystemTime());

				if (code == null || code.equals("")) {
					if(ll > 10){
						Toast.makeText(CPowderedMilkActivity.this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
					}else{
						// When isDeviceConnect returns false, the common_device_no toast is shown
						// and nothing is requested. The reading is only requested when it returns
						// true.
						if (!PineManager.sharedPineManager().isDeviceConnect()) {
							Toast.makeText(CPowderedMilkActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
						}else {
							// The delegate must be registered before getTempByType so that the
							// result reaches getDeviceTemValue.
							PineManager.sharedPineManager().setDelegate(this);
							PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
						}
					}
				}else{
					// With a stored code the gap check is skipped, and only the device connection
					// is checked.
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(CPowderedMilkActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
					}else {
						PineManager.sharedPineManager().setDelegate(this);
						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				}

			}else {
				//先选择 需要喝的水温
				Toast.makeText(this, getResources().getString(R.string.milk_select_milk_tem), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.powdered_milk_btn_choice:
		case R.id.powdered_milk_tv_choice_name:
			// 选择水温
			Intent intent = new Intent(this, CSelectMilkActivity.class);
			// checkLanguage chooses the tag: true sends 4 and false sends 1. CSelectMilkActivity
			// shows the same milk title for both but queries rows by the tag value.
			CThermometerApplication application = (CThermometerApplication)this.getApplicationContext();
			if(application.checkLanguage()){
				intent.putExtra("tag", 4);
			}else{
				intent.putExtra("tag", 1);
			}
			// Request code 100 is the only one that onActivityResult handles.
			startActivityForResult(intent, 100);
			break;
		case R.id.powdered_milk_btn_milk_tem:
			// 测量温度，根据所选择的 冲泡奶粉，进行测量，记录
			if (m_milkDTO != null) {
				// This uses the same gating as the water button, except that m_measureJudge 2
				// makes the callback show the milk hint, which takes no target value.
				m_measureJudge = 2;
				CThermometerApplication temApp = (CThermometerApplication)getApplicationContext();

				String code = temApp.getpreferenceData();
				int ll = temApp.getGapCount(temApp.getFirstTime(), temApp.getSystemTime());

				if (code == null || code.equals("")) {
					if(ll > 10){
						Toast.makeText(CPowderedMilkActivity.this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
					}else{
						if (!PineManager.sharedPineManager().isDeviceConnect()) {
							Toast.makeText(CPowderedMilkActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
						}else {
							PineManager.sharedPineManager().setDelegate(this);
							PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
						}
					}
				}else{
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(CPowderedMilkActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
					}else {
						PineManager.sharedPineManager().setDelegate(this);
						PineManager.sharedPineManager().getTempByType(PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				}
			}else {
				//先选择 需要喝的水温
				Toast.makeText(this, getResources().getString(R.string.milk_select_milk_tem), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.powdered_milk_ll_baby:
		case R.id.powdered_milk_btn_baby:
			// 婴儿
			Intent babyIntent = new Intent(this,CBabyHelperActivity.class);
			// Each navigation case starts the other screen and then finishes this one, so this
			// screen is no longer below it in the back stack.
			startActivity(babyIntent);
			finish();
			break;
		case R.id.powdered_milk_ll_bathroom:
		case R.id.powdered_milk_btn_bathroom:
			// 沐浴
			Intent bathroomIntent = new Intent(this,CBathroomActivity.class);
			startActivity(bathroomIntent);
			finish();
			break;
		case R.id.powdered_milk_ll_bedroom:
		case R.id.powdered_milk_btn_bedroom:
			// 卧室
			Intent bedroomIntent = new Intent(this,CBedroomActivity.class);
			startActivity(bedroomIntent);
			finish();
			break;
		}
	}


	@Override
	public void getDeviceID(String deviceID) {

	}


	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE temType, float temValue,
			TEM_RESULT temResult) {
		// The displayed value comes from PineManager.getObjectTem, not from the temValue
		// parameter.
		float objectTem = PineManager.sharedPineManager().getObjectTem();
		// The delegate is cleared as soon as one result arrives, so another reading needs another
		// button press.
		PineManager.sharedPineManager().setDelegate(null);
		Toast.makeText(CPowderedMilkActivity.this, getResources().getString(R.string.common_tem_success_hint),Toast.LENGTH_SHORT).show();
		if (m_measureJudge == 1) {
			setWaterTemperatureHint(objectTem,m_milkDTO);
		}else if (m_measureJudge == 2) {
			setMilkTemperatureHint(objectTem);
		}
	}


	@Override
	public void getLowVoltageNotice() {

	}

	/**
	 * 显示热水的提示
	 * 
	 * @param temValue
	 * @param milkDTO
	 */
	private void setWaterTemperatureHint(float temValue,CMilkDTO milkDTO) {
		// 分解 设置测量的温度
		int[] digits = CBitmapUtilManager.setFloatToInt(this, temValue);
		// The three values from setFloatToInt fill the tens, units and decimal images in that
		// order, and the unit image is set on its own; the hint call then compares the reading
		// with the selected target.
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, digits[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, digits[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, digits[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		// 水温变化 提示
		TemperatureRecordManager.sharedTemperatureRecordManager().milkWaterTemChange(this, m_temperatureHintImgV,temValue,milkDTO.temValue);
	}


	/**
	 * 显示奶温的提示
	 * 
	 * @param temValue
	 */
	private void setMilkTemperatureHint(float temValue) {

		// 分解 设置测量的温度
		int[] digits = CBitmapUtilManager.setFloatToInt(this, temValue);
		// The digit layout is the same as the water hint; only the hint call differs, and it does
		// not read m_milkDTO.
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, digits[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, digits[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, digits[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
		// 奶温变化 提示
		TemperatureRecordManager.sharedTemperatureRecordManager().milkTemChange(this, m_temperatureHintImgV, temValue);
	}


	/**
	 * 选择牛奶后的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 100 is handled, so a cancelled selection leaves
		// m_milkDTO and the label unchanged.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 100) {
				// The entry is read from the serializable "CMilkDTO" extra that
				// CSelectMilkActivity puts in onItemClick.
				m_milkDTO = (CMilkDTO)data.getExtras().get("CMilkDTO");
				m_choiceNameTv.setVisibility(View.VISIBLE);
				m_choiceNameTv.setText(m_milkDTO.milkName);
				// The same four keys read by getPrefenecData are written, so the choice survives
				// leaving and reopening the screen; commit writes before returning.
				SharedPreferences prf = getSharedPreferences("milk_prf",MODE_PRIVATE);
				SharedPreferences.Editor editor = prf.edit();
				editor.putString("teaName", m_milkDTO.milkName);
				editor.putFloat("temValue", m_milkDTO.temValue);
				editor.putString("teaID", m_milkDTO.milkID);
				editor.putString("tag", m_milkDTO.tag);
				editor.commit();
			}
			break;

		default:
			break;
		}
	}

}
