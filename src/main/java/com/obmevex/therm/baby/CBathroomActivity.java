/*
 * Shows a device-measured object temperature and the ambient temperature as digit images, each set
 * laid out over a background image in its own AbsoluteLayout. findView builds both layouts once;
 * onResume reads the ambient value from PineManager and draws it. The test button checks
 * activation or the trial period and device connection, registers this activity as PineManager's
 * delegate and requests an object reading. getDeviceTemValue then clears the delegate and draws
 * the result with a hint image. onPause unsets the delegate, and the baby, milk and bedroom
 * buttons open their screens and close this one.
 */
package com.obmevex.therm.baby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
 * 居家健康-浴室
 */
public class CBathroomActivity extends CBaseActivity implements View.OnClickListener , PineInterface {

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
    private AbsoluteLayout m_enTemAbl = null;
    private ImageView m_enTemperatureBgImgV = null;
    private ImageView m_enTemperatureDecadeImgV = null;
    private ImageView m_enTemperatureSingleDigitImgV = null;
    private ImageView m_enTemperatureDecimalImgV = null;
    private ImageView m_enTemperatureUnitImgV = null;
    private LinearLayout m_babyHelperLl = null;             // 宝宝助手
    private Button m_babyHelperBtn = null;
    private LinearLayout m_powderedMilkLl = null;           // 奶粉
    private Button m_powderedMilkBtn = null;
    private LinearLayout m_bathroomLl = null;               // 洗澡
    private Button m_bathroomBtn = null;
    private LinearLayout m_bedroomLl = null;                // 卧房
    private Button m_bedroomBtn = null;

    /**
     * Ratio of a decoded background bitmap's height to its design height. addViewAbL sets it and
     * setViewScale then overwrites it, and each builder uses only its own value.
     */
    private float scalt = 0.0f;
    private float scale = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bathroom);
        findView();
        setListener();
    }

    /**
     * Redraws the ambient digits every time the screen becomes visible. This relies on the ambient
     * image views that findView created in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        float temValue = PineManager.sharedPineManager().getEnTem();
        setEnTemperatureHint(temValue);
    }

    /**
     * Releases any delegate registration made by the test button while this screen was in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PineManager.sharedPineManager().unSetDelegate();
    }

    /**
     * addViewAbL must run before setViewScale. Both write scalt, and each uses its value while
     * building its own layout.
     */
    private void findView() {
        m_backLl = (LinearLayout) findViewById(R.id.bathroom_ll_back);
        m_backBtn = (Button) findViewById(R.id.bathroom_btn_back);
        m_titleTv = (TextView) findViewById(R.id.bathroom_tv_title);
        m_searchLl = (LinearLayout) findViewById(R.id.bathroom_ll_home);
        m_searchBtn = (Button) findViewById(R.id.bathroom_btn_home);
        m_showAbl = (AbsoluteLayout) findViewById(R.id.bathroom_abl_show);
        m_testBtn = (Button) findViewById(R.id.bathroom_btn_test);
        m_enTemAbl = (AbsoluteLayout) findViewById(R.id.bathroom_abl_entem);
        m_babyHelperLl = (LinearLayout) findViewById(R.id.bathroom_ll_baby);
        m_babyHelperBtn = (Button) findViewById(R.id.bathroom_btn_baby);
        m_powderedMilkLl = (LinearLayout) findViewById(R.id.bathroom_ll_powdered_milk);
        m_powderedMilkBtn = (Button) findViewById(R.id.bathroom_btn_powdered_milk);
        m_bathroomLl = (LinearLayout) findViewById(R.id.bathroom_ll_bathroom);
        m_bathroomBtn = (Button) findViewById(R.id.bathroom_btn_bathroom);
        m_bedroomLl = (LinearLayout) findViewById(R.id.bathroom_ll_bedroom);
        m_bedroomBtn = (Button) findViewById(R.id.bathroom_btn_bedroom);

        // 显示测量温度
        addViewAbL(m_showAbl);
        // 设置环境温度
        setViewScale(m_enTemAbl);
    }

    /**
     * Every position and size here is given in units of a 508 by 599 design background and
     * multiplied by scalt. For example, if the background decodes 898 pixels tall, scalt is about
     * 1.499, and the tens digit's x offset of 135 becomes about 202 before the pxToDip conversion.
     */
    private void addViewAbL(AbsoluteLayout absoluteLayout) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_family_health_imgb_layer_hint);
        int bitmapHeight = bitmap.getHeight();
        // Dividing by 599.0 keeps the ratio fractional. Integer division by 599 would give 0 for
        // any bitmap shorter than 599 pixels.
        scalt = (float) (bitmapHeight / 599.0);

        // 测量温度显示View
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

        AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,0,0);
        // Gives the background an explicit size equal to the scaled design size, so the digit
        // offsets below line up with it.
        temperatureLP.height = CBitmapUtilManager.pxToDip(CBathroomActivity.this, 599 * scalt, scalt);
        temperatureLP.width = CBitmapUtilManager.pxToDip(CBathroomActivity.this, 508 * scalt, scalt);
        m_temperatureBgImgV.setLayoutParams(temperatureLP);
        absoluteLayout.addView(m_temperatureBgImgV);

        // 设置10位温度输出View
        CImageAttributeDTO bitmapAttributeDTO1 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        // The four digit views share the design y of 222 and sit at x 135, 195, 260 and 335 for
        // tens, ones, decimal and unit. The hint image sits lower, at x 88 and y 400.
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_temperatureDecadeImgV,
                bitmapAttributeDTO1,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 135 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 222 * scalt, scalt));

        // 设置个位温度输出View
        CImageAttributeDTO bitmapAttributeDTO2 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_temperatureSingleDigitImgV,
                bitmapAttributeDTO2,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 195 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 222 * scalt, scalt));

        // 设置温度输出小数位View
        CImageAttributeDTO bitmapAttributeDTO3 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_temperatureDecimalImgV,
                bitmapAttributeDTO3,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 260 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 222 * scalt, scalt));

        // 设置温度输出单位
        CImageAttributeDTO bitmapAttributeDTO4 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_temperatureUnitImgV,
                bitmapAttributeDTO4,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 335 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 222 * scalt, scalt));

        // 设置温度输出提示View
        CImageAttributeDTO bitmapAttributeDTO6 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_layer_default, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_temperatureHintImgV,
                bitmapAttributeDTO6,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 88 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 400 * scalt, scalt));
    }

    // 设置View显示信息 温度
    private void setViewScale(AbsoluteLayout absoluteLayout) {
        // Uses the same scheme as addViewAbL, with a 528 by 112 design background. The four digits
        // sit in a single row at y 21 and x 215, 272, 340 and 415.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_room_temperature_yelley_bg);
        int bitmapHeight = bitmap.getHeight();
        // Replaces the scalt that addViewAbL computed. Nothing after this step uses the
        // object-temperature ratio again.
        scalt = (float) (bitmapHeight / 112.0);

        // 环境温度显示View
        m_enTemperatureBgImgV = new ImageView(this);
        AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,0,0);
        temperatureLP.height = CBitmapUtilManager.pxToDip(CBathroomActivity.this, 112 * scalt, scalt);
        temperatureLP.width = CBitmapUtilManager.pxToDip(CBathroomActivity.this, 528 * scalt, scalt);
        m_enTemperatureBgImgV.setLayoutParams(temperatureLP);
        absoluteLayout.addView(m_enTemperatureBgImgV);
        m_enTemperatureBgImgV.setImageResource(R.drawable.img_room_temperature_yelley_bg);

        m_enTemperatureDecadeImgV = new ImageView(this);
        m_enTemperatureDecadeImgV.setImageResource(R.drawable.img_test_number);
        m_enTemperatureSingleDigitImgV = new ImageView(this);
        m_enTemperatureSingleDigitImgV.setImageResource(R.drawable.img_test_number);
        m_enTemperatureDecimalImgV = new ImageView(this);
        m_enTemperatureDecimalImgV.setImageResource(R.drawable.img_test_number);
        m_enTemperatureUnitImgV = new ImageView(this);
        m_enTemperatureUnitImgV.setImageResource(R.drawable.img_test_number);

        CImageAttributeDTO bitmapAttributeDTO1 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_enTemperatureDecadeImgV,
                bitmapAttributeDTO1,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 215 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 21 * scalt, scalt));

        CImageAttributeDTO bitmapAttributeDTO2 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_enTemperatureSingleDigitImgV,
                bitmapAttributeDTO2,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 272 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 21 * scalt, scalt));

        CImageAttributeDTO bitmapAttributeDTO3 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_enTemperatureDecimalImgV,
                bitmapAttributeDTO3,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 340 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 21 * scalt, scalt));

        CImageAttributeDTO bitmapAttributeDTO4 = CBitmapUtilManager.getBitmapAtt(CBathroomActivity.this, R.drawable.img_test_number, scalt);
        CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout,
                m_enTemperatureUnitImgV,
                bitmapAttributeDTO4,
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 415 * scalt, scalt),
                CBitmapUtilManager.pxToDip(CBathroomActivity.this, 21 * scalt, scalt));
    }

    /**
     * The back and home pairs, test, baby, powdered milk and bedroom controls all route to
     * onClick.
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
        m_bedroomLl.setOnClickListener(this);
        m_bedroomBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bathroom_ll_back:                         // 退出
            case R.id.bathroom_btn_back:
                finish();
                break;
            case R.id.bathroom_ll_home:                         // 主页
            case R.id.bathroom_btn_home:
                CAppManager.getAppManager().finishActivity();
                break;
            case R.id.bathroom_btn_test:                        // 测量
                // 判断10天试用时间
                CThermometerApplication thermometerApplication = (CThermometerApplication)getApplicationContext();
                String preference = thermometerApplication.getpreferenceData();
                int gapCount = thermometerApplication.getGapCount(thermometerApplication.getFirstTime(), thermometerApplication.getSystemTime());
                // A non-empty preference skips the day count entirely. The only remaining check is
                // the device connection.
                if(preference != null && !preference.equals("")) {
                    // The request is sent only when isDeviceConnect() returns true. Otherwise a
                    // toast is shown and nothing else happens.
                    if(!PineManager.sharedPineManager().isDeviceConnect()) {
                        Toast.makeText(this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Registers this activity as the delegate before sending the request, so the
                    // reading comes back through getDeviceTemValue.
                    PineManager.sharedPineManager().setDelegate(this);
                    PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
                } else {
                    // For example, a gap of 10 still measures, while a gap of 11 shows the
                    // activation-code message and sends no request.
                    if(gapCount > 10) {
                        // 超过10天提示用户需要激活码
                        Toast.makeText(this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
                    } else {
                        if(!PineManager.sharedPineManager().isDeviceConnect()) {
                            Toast.makeText(this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        PineManager.sharedPineManager().setDelegate(this);
                        PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_OBJECT);
                    }
                }
                break;
            case R.id.bathroom_ll_baby:
            case R.id.bathroom_btn_baby:
                // Each of these three navigation cases starts the target screen and then finishes
                // this one, so Back from the target does not return here.
                Intent babyintent = new Intent(this, CBabyHelperActivity.class);
                startActivity(babyintent);
                finish();
                break;
            case R.id.bathroom_ll_powdered_milk:
            case R.id.bathroom_btn_powdered_milk:
                Intent milkintent = new Intent(this, CPowderedMilkActivity.class);
                startActivity(milkintent);
                finish();
                break;
            case R.id.bathroom_ll_bedroom:
            case R.id.bathroom_btn_bedroom:
                Intent bedroomintent = new Intent(this, CBedroomActivity.class);
                startActivity(bedroomintent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void getDeviceID(String s) {

    }

    /**
     * Reads the object temperature from PineManager rather than using the temValue argument. It
     * then clears the delegate, so each press of the test button draws one reading at most.
     */
    @Override
    public void getDeviceTemValue(PineInterface.PINE_TEMP_TYPE temptype, float temValue, PineInterface.TEM_RESULT tem_result) {
        float temperatureValue = 0.0f;
        temperatureValue = PineManager.sharedPineManager().getObjectTem();
        PineManager.sharedPineManager().setDelegate(null);
        Toast.makeText(this, getResources().getString(R.string.common_tem_success_hint), Toast.LENGTH_SHORT).show();
        setTemperatureHint(temperatureValue);
    }

    @Override
    public void getLowVoltageNotice() {

    }

    /**
     * setFloatToInt splits the value into digit values, and its first three entries drive the
     * tens, ones and decimal images. The raw value also goes to TemperatureRecordManager, which
     * sets the hint image for the bathroom object reading.
     */
    private void setTemperatureHint(float temValue) {
        int[] heatTemperatureIntArray = CBitmapUtilManager.setFloatToInt(CBathroomActivity.this, temValue);
        CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, heatTemperatureIntArray[0]);
        CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, heatTemperatureIntArray[1]);
        CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, heatTemperatureIntArray[2]);
        CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
        TemperatureRecordManager.sharedTemperatureRecordManager().bathroomObjectTemChange(this, m_temperatureHintImgV, temValue);
    }

    /**
     * Draws the ambient reading in the same three-digit-plus-unit form, using the bathroom digit
     * and unit setters. This path sets no hint image.
     */
    private void setEnTemperatureHint(float enTemValue) {
        int[] heatTemperatureIntArray = CBitmapUtilManager.setFloatToInt(CBathroomActivity.this, enTemValue);
        CBitmapUtilManager.setBathroomNumBitmapShow(0, m_enTemperatureDecadeImgV, heatTemperatureIntArray[0]);
        CBitmapUtilManager.setBathroomNumBitmapShow(1, m_enTemperatureSingleDigitImgV, heatTemperatureIntArray[1]);
        CBitmapUtilManager.setBathroomNumBitmapShow(1, m_enTemperatureDecimalImgV, heatTemperatureIntArray[2]);
        CBitmapUtilManager.setBathroomUnitBitmapShow(this, m_enTemperatureUnitImgV);
    }
}
