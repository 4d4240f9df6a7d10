/*
 * Lets the user pick a stored drink entry and take object-temperature readings from a shared
 * PineManager device, drawing each result as digit images with a hint image. onCreate builds the
 * absolute-positioned display and wires every clickable view to onClick. onResume restores the
 * last pick from the "coffee_prf" preferences, which onActivityResult writes after a selection.
 * Each of the two measure buttons records which one was pressed in m_measureJudge, registers this
 * activity as the device delegate and requests a reading. getDeviceTemValue then clears the
 * delegate and hands the reading to the display method chosen by m_measureJudge.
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

public class CCoffeeActivity extends CBaseActivity implements
		View.OnClickListener, PineInterface {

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

	private Button m_choiceBtn = null;
	private Button m_waterTemBtn = null;
	private TextView m_choiceNameTv = null;
	private Button m_coffeeTemBtn = null;

	private LinearLayout m_familyLl = null;
	private Button m_familyBtn = null;
	private LinearLayout m_teaLl = null;
	private Button m_teaBtn = null;
	private LinearLayout m_coffeeLl = null;
	private Button m_coffeeBtn = null;
	private LinearLayout m_waterLl = null;
	private Button m_waterBtn = null;
	
	/**
	 * Ratio of the decoded background bitmap's height to the 599-unit design height, set once in
	 * addViewAbL; every design coordinate is multiplied by it, e.g. a decoded height of 599 gives
	 * 1.0 and x 135 stays 135 before pxToDip.
	 */
	private float scalt = 0.0f;
	private float scale = 0.0f;
	
	/**
	 * Current selection; null until getPrefenecData or onActivityResult supplies one, and both
	 * measure buttons refuse to request a reading while it is null.
	 */
	private CMilkDTO m_milkDTO = null;
	
	/**
	 * 0 before any measurement, 1 after the water-tem button, 2 after the milk-tem button; it
	 * keeps its last value and decides how getDeviceTemValue displays the next reading.
	 */
	private int m_measureJudge = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coffee);
		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; onActivityResult runs before onResume, so a fresh selection is
		// already saved when this reads it back.
		getPrefenecData();
		

		float enTmp = PineManager.sharedPineManager().getEnTem();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Each measure tap calls setDelegate(this) again, so nothing re-registers on resume.
		PineManager.sharedPineManager().unSetDelegate();
	}

	private void getPrefenecData() {
		// Reads the four keys onActivityResult writes; the name is stored under "teaName" and the
		// id under "teaID".
		SharedPreferences prf = getSharedPreferences("coffee_prf", MODE_PRIVATE);
		String teaID = prf.getString("teaID", "");
		String teaName = prf.getString("teaName", "");
		Float temValue = prf.getFloat("temValue", 0);
		String tag = prf.getString("tag", "");
		// The empty-string default marks "nothing saved yet"; in that case m_milkDTO is left
		// untouched and the name view keeps its current visibility. temValue falls back to 0 when
		// absent.
		if (!teaID.equals("")) {
			m_milkDTO = new CMilkDTO(teaID, teaName, temValue.floatValue(), tag);
			m_choiceNameTv.setVisibility(View.VISIBLE);
			m_choiceNameTv.setText(m_milkDTO.milkName);
		}
	}

	private void findView() {
		m_backLl = (LinearLayout) findViewById(R.id.coffee_ll_back);
		m_backBtn = (Button) findViewById(R.id.coffee_btn_back);
		
		m_titleTv = (TextView) findViewById(R.id.coffee_tv_title);
		m_searchLl = (LinearLayout) findViewById(R.id.coffee_ll_home);
		m_searchBtn = (Button) findViewById(R.id.coffee_btn_home);

		m_showAbl = (AbsoluteLayout) findViewById(R.id.coffee_abl_show);
		m_choiceBtn = (Button) findViewById(R.id.coffee_btn_choice);
		
		m_waterTemBtn = (Button) findViewById(R.id.coffee_btn_water_tem);
		m_choiceNameTv = (TextView) findViewById(R.id.coffee_tv_choice_name);
		m_coffeeTemBtn = (Button) findViewById(R.id.coffee_btn_milk_tem);

		m_familyLl = (LinearLayout) findViewById(R.id.coffee_ll_family);
		m_familyBtn = (Button) findViewById(R.id.coffee_btn_family);
		m_teaLl = (LinearLayout) findViewById(R.id.coffee_ll_tea);
		m_teaBtn = (Button) findViewById(R.id.coffee_btn_tea);
		m_coffeeLl = (LinearLayout) findViewById(R.id.coffee_ll_coffee);
		m_coffeeBtn = (Button) findViewById(R.id.coffee_btn_coffee);
		m_waterLl = (LinearLayout) findViewById(R.id.coffee_ll_water);
		m_waterBtn = (Button) findViewById(R.id.coffee_btn_water);
		
		addViewAbL(m_showAbl);
	}
	
	/**
	 * Decodes the background only to learn its height, then creates six image views and places
	 * them at fixed coordinates on a 508 by 599 design canvas scaled by scalt. The four digit and
	 * unit views start with the img_test_number placeholder until a reading replaces them.
	 */
	private void addViewAbL(AbsoluteLayout showAbl){
		Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
		int bitmapHeight = tmpBitmap.getHeight();
		scalt = (float)(bitmapHeight / 599.0);
		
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

		AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		// The background is sized 599 by 508 design units times scalt, converted through pxToDip
		// with the same factor.
		temperatureLP.height = CBitmapUtilManager.pxToDip(this, 599.0f * scalt, scalt);
		temperatureLP.width = CBitmapUtilManager.pxToDip(this, 508.0f * scalt, scalt);
		m_temperatureBgImgV.setLayoutParams(temperatureLP);
		// Added first so the digit, unit and hint views added after it are drawn on top of it.
		showAbl.addView(m_temperatureBgImgV);

		CImageAttributeDTO temperatureDecadeAttribute = CBitmapUtilManager
				.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		// All four number slots share y 222 and step right along x: tens at 135, ones at 195,
		// decimal at 260 and unit at 335.
		CBitmapUtilManager.setBitmapAbsultuLocation(showAbl,
				m_temperatureDecadeImgV, temperatureDecadeAttribute,
				CBitmapUtilManager.pxToDip(this, 135.0f * scalt, scalt),
				CBitmapUtilManager.pxToDip(this, 222.0f * scalt, scalt));

		CImageAttributeDTO temperatureSingleDigitAttribute = CBitmapUtilManager
				.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(showAbl,
				m_temperatureSingleDigitImgV, temperatureSingleDigitAttribute,
				CBitmapUtilManager.pxToDip(this, 195.0f * scalt, scalt),
				CBitmapUtilManager.pxToDip(this, 222.0f * scalt, scalt));

		CImageAttributeDTO temperatureDecimalAttribute = CBitmapUtilManager
				.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(showAbl,
				m_temperatureDecimalImgV, temperatureDecimalAttribute,
				CBitmapUtilManager.pxToDip(this, 260.0f * scalt, scalt),
				CBitmapUtilManager.pxToDip(this, 222.0f * scalt, scalt));// 260,222

		CImageAttributeDTO temperatureUnitAttribute = CBitmapUtilManager
				.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(showAbl,
				m_temperatureUnitImgV, temperatureUnitAttribute,
				CBitmapUtilManager.pxToDip(this, 335.0f * scalt, scalt),
				CBitmapUtilManager.pxToDip(this, 222.0f * scalt, scalt));// 335,222

		CImageAttributeDTO temperatureHintAttribute = CBitmapUtilManager
				.getBitmapAtt(this, R.drawable.img_layer_default, scalt);
		// The hint image sits below the digits at design position 88, 400.
		CBitmapUtilManager.setBitmapAbsultuLocation(showAbl,
				m_temperatureHintImgV, temperatureHintAttribute,
				CBitmapUtilManager.pxToDip(this, 88.0f * scalt, scalt),
				CBitmapUtilManager.pxToDip(this, 400.0f * scalt, scalt));// 88,400
	}

	/**
	 * Every view uses this activity as its click listener, so all behaviour is in onClick's switch
	 * on the view id.
	 */
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);

		m_choiceBtn.setOnClickListener(this);
		m_waterTemBtn.setOnClickListener(this);
		m_choiceNameTv.setOnClickListener(this);
		m_coffeeTemBtn.setOnClickListener(this);

		m_teaLl.setOnClickListener(this);
		m_teaBtn.setOnClickListener(this);
		m_familyLl.setOnClickListener(this);
		m_familyBtn.setOnClickListener(this);
		m_waterLl.setOnClickListener(this);
		m_waterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each layout and its button share one case, so tapping either the row or the button has
		// the same effect.
		switch (v.getId()) {
		case R.id.coffee_ll_back:
		case R.id.coffee_btn_back:
			finish();
			break;
		case R.id.coffee_ll_home:
		case R.id.coffee_btn_home:
			// Goes through the app-wide CAppManager rather than finish(), unlike the back case.
			CAppManager.getAppManager()
			.finishActivity();
			break;
		case R.id.coffee_btn_water_tem:
			// Measuring needs a selection first; without one only a toast is shown.
			if (m_milkDTO != null) {

				m_measureJudge = 1;

				CThermometerApplication app = (CThermometerApplication) getApplicationContext();
				// Gate: with no stored code and a gap of more than 10 days since the first
				// recorded time, only a toast is shown, e.g. gapDay 11 blocks and gapDay 10
				// proceeds. With a code, the day count is not consulted.
				String codeString = app.getpreferenceData();
				int gapDay = app.getGapCount(app.getFirstTime(),
						app.getSystemTime());
				if (codeString == null || codeString.equals("")) {
					if (gapDay > 10) {
						Toast.makeText(this,
								getString(R.string.common_code_tem),
								Toast.LENGTH_SHORT).show();
					} else {
						// When isDeviceConnect() returns false, a toast is shown and this break
						// leaves the whole switch before the delegate is set, so no reading is
						// requested.
						if (!PineManager.sharedPineManager().isDeviceConnect()) {
							Toast.makeText(this, R.string.common_device_no,
									Toast.LENGTH_SHORT).show();
							break;
						}

						// The delegate is set before the request so the reading callback can reach
						// getDeviceTemValue.
						PineManager.sharedPineManager().setDelegate(this);
						PineManager.sharedPineManager().getTempByType(
								PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				} else {
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(this, R.string.common_device_no,
								Toast.LENGTH_SHORT).show();
						break;
					}

					PineManager.sharedPineManager().setDelegate(this);
					PineManager.sharedPineManager().getTempByType(
							PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
				}
				break;
			} else {
				Toast.makeText(
						this,
						this.getString(R.string.coffee_select_coffee_tem),
						Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.coffee_ll_tea:
		case R.id.coffee_btn_tea:
			// Each screen switch starts the target and finishes this activity, so they replace
			// each other instead of stacking.
			intent = new Intent(this, CTeaActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.coffee_ll_family:
		case R.id.coffee_btn_family:
			intent = new Intent(this, CFamilyHealthActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.coffee_btn_choice:
		case R.id.coffee_tv_choice_name:
			intent = new Intent(this, CSelectMilkActivity.class) ;
			CThermometerApplication app_ = (CThermometerApplication) getApplicationContext() ;
			// The "tag" extra is 6 when checkLanguage() is true and 3 otherwise; request code 100
			// is the one onActivityResult checks.
			boolean status = app_.checkLanguage() ;
			if(status){
				intent.putExtra("tag", 6);
			} else {
				intent.putExtra("tag", 3);
			}
			startActivityForResult(intent, 100) ;
			break;
		case R.id.coffee_btn_milk_tem:
			if (m_milkDTO != null) {

				// Same gate and request as the water-tem case; only the value stored in
				// m_measureJudge differs, which selects setMilkTemperatureHint later.
				m_measureJudge = 2;

				CThermometerApplication app = (CThermometerApplication) getApplicationContext();
				String codeString = app.getpreferenceData();
				int gapDay = app.getGapCount(app.getFirstTime(),
						app.getSystemTime());
				if (codeString == null || codeString.equals("")) {
					if (gapDay > 10) {
						Toast.makeText(this,
								getString(R.string.common_code_tem),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!PineManager.sharedPineManager().isDeviceConnect()) {
							Toast.makeText(this, R.string.common_device_no,
									Toast.LENGTH_SHORT).show();
							break;
						}

						PineManager.sharedPineManager().setDelegate(this);
						PineManager.sharedPineManager().getTempByType(
								PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
					}
				} else {
					if (!PineManager.sharedPineManager().isDeviceConnect()) {
						Toast.makeText(this, R.string.common_device_no,
								Toast.LENGTH_SHORT).show();
						break;
					}

					PineManager.sharedPineManager().setDelegate(this);
					PineManager.sharedPineManager().getTempByType(
							PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
				}
				break;
			} else {
				Toast.makeText(
						this,
						this.getString(R.string.coffee_select_coffee_tem),
						Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.coffee_ll_water:
		case R.id.coffee_btn_water:
			intent = new Intent(this, CWaterActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void getLowVoltageNotice() {

	}

	@Override
	public void getDeviceID(String deviceID) {

	}

	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE tempType, float value,
			TEM_RESULT result) {

		// The value parameter and result are not read; the reading is fetched again from the
		// manager as its object temperature, and the success toast is shown whatever result
		// reports.
		float resultTmp = PineManager.sharedPineManager().getObjectTem();

		// Clearing the delegate means later device callbacks are not delivered here until another
		// measure tap registers it again.
		PineManager.sharedPineManager().setDelegate(null);
		Toast.makeText(this,
				getString(R.string.common_tem_success_hint),
				Toast.LENGTH_SHORT).show();
		
		// With m_measureJudge still 0, only the toast appears and nothing is drawn.
		if (m_measureJudge == 1) {
			setWaterTemperatureHint(resultTmp, m_milkDTO);
		} else if (m_measureJudge == 2) {
			setMilkTemperatureHint(resultTmp);
		}
	}
	
	private void setWaterTemperatureHint(float milkTemvalue, CMilkDTO milkdto){
		// setFloatToInt splits the reading into three digits, indexes 0 to 2 being tens, ones and
		// first decimal, each drawn in the slot placed at design x 135, 195 and 260.
		int[] digits = CBitmapUtilManager.setFloatToInt(this, milkTemvalue);
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV,
				digits[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV,
				digits[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV,
				digits[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);

		// The hint image depends on both the reading and the selected entry's stored temValue;
		// milkdto is non-null because the measure path only starts when m_milkDTO is set.
		TemperatureRecordManager.sharedTemperatureRecordManager().milkWaterTemChange(this, m_temperatureHintImgV,
				milkTemvalue, milkdto.temValue);
	}
	
	/**
	 * Same digit and unit drawing as setWaterTemperatureHint, but the hint depends on the reading
	 * alone.
	 */
	private void setMilkTemperatureHint(float milkTemvalue){
		int[] digits = CBitmapUtilManager.setFloatToInt(this, milkTemvalue);
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV,
				digits[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV,
				digits[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV,
				digits[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);

		TemperatureRecordManager.sharedTemperatureRecordManager().milkTemChange(this, m_temperatureHintImgV,
				milkTemvalue);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 100 is handled; cancelled or other results change
		// nothing.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 100) {
				// The selection screen returns the chosen entry in the extras under the key
				// "CMilkDTO".
				CMilkDTO milkDTO = ( CMilkDTO ) data.getExtras().get(
						"CMilkDTO");
				m_milkDTO = milkDTO;
				m_choiceNameTv.setVisibility(View.VISIBLE);
				m_choiceNameTv.setText(m_milkDTO.milkName);
				
				// Persists the pick under the keys getPrefenecData reads, so it survives leaving
				// and restarting this screen; commit writes synchronously before the switch ends.
				SharedPreferences prf = getSharedPreferences("coffee_prf",
						MODE_PRIVATE);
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
