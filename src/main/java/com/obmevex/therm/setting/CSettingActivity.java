/*
 * Runs the settings screen, where the user picks Celsius or Fahrenheit, nudges a temperature
 * correction in 0.1 steps and verifies the device by scanning a code. The choices go to three
 * preference files: "temMode" holds the unit, "correctionCode_prf" the correction and "SettingPre"
 * the check code. onCreate starts location updates, which keep the latest coordinates in fields,
 * then loads the saved check code, binds the views and sets the click listeners. A scan starts
 * CaptureActivity, and an OK result goes through initData to settingManager together with the
 * phone's device id and the last coordinates. The reply arrives in getDeviceCheckReplyCB while
 * this activity is registered as the manager's observer.
 */
package com.obmevex.therm.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapActivity;
import com.obmevex.messagemanagers.CSettingManager;
import com.obmevex.messagemanagers.CSettingManagerInterface;
import com.obmevex.therm.R;
import com.obmevex.therm.setting.scan.CaptureActivity;
import com.obmevex.util.WindowDialogUtil;
import com.obmevex.zzframework.SystemRunning;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 设置Activity
 */
public class CSettingActivity extends MapActivity implements View.OnClickListener,CSettingManagerInterface,LocationListener {
	
	/** 
	 * 控件
	 */
	//返回
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	//返回、搜索
	private LinearLayout m_searchLl = null;
	private Button m_searchBtn = null;
	//扫描
	private TextView m_scanTv = null;
	//摄氏度
	private LinearLayout m_cTemLl = null;
	private ImageView m_cTemImgV = null;
	//华氏度
	private LinearLayout m_fTemLl = null;
	private ImageView m_fTemImgV = null;
	//校正温度
	private Button m_reduceBtn = null;
	/**
	 * Holds the shown correction; addOrReduce parses this text back as its starting value, so the
	 * text must stay a plain number.
	 */
	private TextView m_correctionCodeTt = null;
	private Button m_addBtn  = null;
	// The one-decimal format of the correction, for findView and addOrReduce alike.
	private DecimalFormat m_correctionFormat = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
	
	/** 
	 * 管理对象
	 */
	//设置管理
	private CSettingManager settingManager = CSettingManager.getInstance();
	//ProgressDialog
	private ProgressDialog m_progressDialog = null;
	//百度地图
	private BMapManager mapManager;
	private MKLocationManager mLocationManager = null;
	/**
	 * Last fix from onLocationChanged; both stay 0 until a non-null location arrives, and initData
	 * sends whatever is held at that moment.
	 */
	private double m_longitude = 0;
	private double m_latitude = 0;
	
	/**
	 * Network prompt, built once by showNetworkAlertDialog and reused; the alert-button cases in
	 * onClick dismiss it and read its left button label.
	 */
	protected Dialog m_dialog = null;
	
	/**
	 * Saved check code; a non-empty value means verification already succeeded, which findView
	 * shows by disabling the scan text.
	 */
	private String m_license = "";
	
	/**
	 * @see 生成方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The calls below must keep their order: preferences are read before findView, which
		// checks m_license, and findView fills the fields that setListener then uses.
		setContentView(R.layout.layout_setting);
		//获取百度地图
		setBaiduData();
		//获取序列号
		getpreferenceData();
		//初始化控件
		findView();
		//监听事件
		setListener();
	}
	
	//onResume
	@Override
	protected void onResume() {
		
		// Registration follows the visible lifetime: it is removed again in onPause, so
		// device-check replies reach getDeviceCheckReplyCB only while registered.
		if(settingManager != null){
			settingManager.registerObserver(this);
		}
		if(mapManager != null){
			mapManager.start();
		}
		
		super.onResume();
	}
	
	//onPause
	@Override
	protected void onPause() {
		
		if(settingManager != null){
			settingManager.unregisterObserver(this);
		}
		if(mapManager != null){
			mapManager.stop();
		}
		super.onPause();
	}
	
	//onDestroy
	@Override
	protected void onDestroy() {
		
		// Nulling the manager after destroy makes the null checks in onResume and onPause skip it
		// from then on.
		if (mapManager != null) {
			
			mapManager.destroy();
			mapManager = null;
		}
		mLocationManager = null;
		super.onDestroy();
	}
	
	private void setBaiduData(){
		
		// Creates and initialises the map manager, hands it to the map activity base, then
		// subscribes this activity to location updates so that onLocationChanged keeps m_longitude
		// and m_latitude current.
		mapManager = new BMapManager(getApplication());
		mapManager.init("YOUR_BAIDU_MAP_KEY",null);
		super.initMapActivity(mapManager);
		mLocationManager = mapManager.getLocationManager();
		mLocationManager.requestLocationUpdates(this);
		mLocationManager.enableProvider(0);
	}
	
	/**
	 * @see 获取数据
	 */
	private void getpreferenceData(){

		// The empty default stands for no saved check code, which leaves scanning enabled.
		SharedPreferences sharedPreferences = getSharedPreferences("SettingPre", Activity.MODE_PRIVATE);
		m_license = sharedPreferences.getString("checkCode", "");
	}
	
	/**
	 * @see 初始化控件
	 */
	private void findView(){
		
		this.m_backLl = (LinearLayout)findViewById(R.id.setting_ll_back);
		this.m_backBtn = (Button)findViewById(R.id.setting_btn_back);
		this.m_searchLl = (LinearLayout)findViewById(R.id.setting_ll_search);
		this.m_searchBtn = (Button)findViewById(R.id.setting_btn_search);
		this.m_scanTv = (TextView)findViewById(R.id.setting_tv_scan);
		this.m_cTemLl = (LinearLayout)findViewById(R.id.setting_ll_c);
		this.m_cTemImgV = (ImageView)findViewById(R.id.setting_imgv_c);
		this.m_fTemLl = (LinearLayout)findViewById(R.id.setting_ll_f);
		this.m_fTemImgV = (ImageView)findViewById(R.id.setting_imgv_f);
		this.m_reduceBtn = (Button)findViewById(R.id.setting_btn_reduce);
		this.m_correctionCodeTt = (TextView)findViewById(R.id.setting_tv_correction_code);
		this.m_addBtn = (Button)findViewById(R.id.setting_btn_add);
		
		// Defaults to 0 when nothing is saved; a stored 0.3f, for example, is shown as 0.3.
		float corrCode = getSharedPreferences("correctionCode_prf",Activity.MODE_PRIVATE)
				                  .getFloat("correctionCode", 0);

		// Shown through the one-decimal format that addOrReduce uses.
		this.m_correctionCodeTt.setText(m_correctionFormat.format(corrCode));
		
		// temModelChange redraws both unit images and also writes the mode back, so opening the
		// screen re-saves the mode unchanged.
		int model = getSharedPreferences("temMode",Activity.MODE_PRIVATE).
						getInt("mode", 0);
		temModelChange(model);
		
		// Null and empty both count as not verified, so the scan text stays clickable.
		if(m_license != null && !m_license.equals("")){
			
			this.m_scanTv.setEnabled(false);
			this.m_scanTv.setText(this.getString(R.string.setting_successful_verification));
		}else{
			
			this.m_scanTv.setEnabled(true);
			this.m_scanTv.setText(this.getString(R.string.setting_scan_code));
		}
	}
	
	/**
	 * @see 监听事件
	 */
	private void setListener(){
		
		this.m_backLl.setOnClickListener(this);
		this.m_backBtn.setOnClickListener(this);
		this.m_searchLl.setOnClickListener(this);
		this.m_searchBtn.setOnClickListener(this);
		this.m_scanTv.setOnClickListener(this);
		this.m_reduceBtn.setOnClickListener(this);
		this.m_addBtn.setOnClickListener(this);
		this.m_cTemLl.setOnClickListener(this);
		this.m_fTemLl.setOnClickListener(this);
		
	}
	
	/**
	 * @see 监听实现
	 */
	public void onClick(View v) {
		
		// One handler serves the screen's views and also the two dialog buttons that
		// showNetworkAlertDialog wires to this activity.
		switch (v.getId()) {
		
		    //返回
			case R.id.setting_ll_back:
			case R.id.setting_btn_back:
			{
				this.finish();
			}
			break;
			
			//扫描二维码
			case R.id.setting_tv_scan:
			{
				// When offline the prompt is shown and the scanner is not started.
				if(this.showNetworkAlertDialog()){
					
					return;
				}
				Intent intent = new Intent(CSettingActivity.this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 100 is matched in onActivityResult, which treats an OK result as a
				// scanned code.
				this.startActivityForResult(intent, 100);
			}
			break;
			
			//摄氏度
			case R.id.setting_ll_c:
			{
				temModelChange(0);
			}
			break;
			
			//华氏度
			case R.id.setting_ll_f:
			{
				temModelChange(1);
			}
			break;
			
			//校正度数减少
			case R.id.setting_btn_reduce:
			{
				// 1 means decrease and 0 means increase, as addOrReduce expects.
				addOrReduce(1);
			}
			break;
			
			//校正度数增加
			case R.id.setting_btn_add:
			{
				addOrReduce(0);
			}
			break;
			
			case R.id.alert_dialog_imgv_btnleft:{
				
				// Only a left button whose label equals the network-setting string opens wireless
				// settings; it also uses request code 100, so its return goes through the same
				// case in onActivityResult.
				m_dialog.dismiss();
				TextView buttonTV = (TextView)m_dialog.findViewById(R.id.alert_dialog_tv_btnleft);
				String buttonName = buttonTV.getText().toString();
				if(buttonName.equalsIgnoreCase(this.getString(R.string.network_setting))){
					
					Intent wifiSettingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");    
                    startActivityForResult(wifiSettingsIntent,100);
				}
				
			}break;
			
			case R.id.alert_dialog_imgv_btnright:{
				
				m_dialog.dismiss();
			}break;
			
			default:
			break;
		}	
	}
	
	/**
	 * @see 校正温度增减
	 * @param num 0加  1减
	 */
	private void addOrReduce(int num){
		
		// Steps the correction by 0.1 within about -0.5 to 0.5 and saves it. Example: text 0.4
		// parses to 0.4 and becomes 0.5; a further add finds 0.5 not below 0.5, shows the maximum
		// toast and stores 0.5 again.
		SharedPreferences settingPreferences = getSharedPreferences("correctionCode_prf",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=settingPreferences.edit();
		DecimalFormat    df   = m_correctionFormat;
		String corrCodeStr = this.m_correctionCodeTt.getText().toString().trim();
		float corrCodeFloat = 0;
		// Empty text counts as 0.
		if(corrCodeStr == null || corrCodeStr.equals("")){
			
			corrCodeFloat = 0;
		}else{
			
			corrCodeFloat = Float.parseFloat(corrCodeStr);
		}
		if( num == 0){
			
			if( corrCodeFloat < 0.5){
				
				corrCodeFloat = corrCodeFloat + 0.1f;
			}else{
				
				Toast.makeText(this, this.getString(R.string.personal_data_max),Toast.LENGTH_SHORT).show();
			}
			// The text shows the value rounded to one decimal while the unrounded float is stored;
			// since the next call parses the text, float error does not build up over many steps.
			this.m_correctionCodeTt.setText(df.format(corrCodeFloat));
		}else{
			
			if( corrCodeFloat > -0.5){
				
				corrCodeFloat = corrCodeFloat - 0.1f;
			}else{
				
				Toast.makeText(this, this.getString(R.string.personal_data_min),Toast.LENGTH_SHORT).show();
			}
			this.m_correctionCodeTt.setText(df.format(corrCodeFloat));
		}
		// Saved even when a limit blocked the change.
		editor.putFloat("correctionCode", corrCodeFloat);
		editor.commit();
	}
	
	/**
	 * @see 摄氏度、华氏度切换
	 * @param mode  0摄氏度   1华氏度
	 */
	private void temModelChange(int mode){
		
		// Any mode other than 0 draws the Fahrenheit selection but stores the raw value;
		// CBitmapUtilManager converts only when it reads exactly 1.
		SharedPreferences setting = getSharedPreferences("temMode", Activity.MODE_PRIVATE);   
        SharedPreferences.Editor editor = setting.edit();
        
        if(mode == 0){
			//摄氏度
        	this.m_cTemImgV.setImageResource(R.drawable.img_select_button_click_blue);
        	this.m_fTemImgV.setImageResource(R.drawable.img_select_button_click_normal);
		}else{
			//华氏度
			this.m_fTemImgV.setImageResource(R.drawable.img_select_button_click_blue);
        	this.m_cTemImgV.setImageResource(R.drawable.img_select_button_click_normal);
		}
        editor.putInt("mode", mode);
        editor.commit();
	}
	
	/**
	 * @see ActivityForResult扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
			//扫描
			case 100:
			{
				// Extras are read only on RESULT_OK; the "result" string is the scanned text,
				// passed on as the code to check.
				if (resultCode == RESULT_OK) {
					
					initData(data.getExtras().getString("result"));
				}
			}
			break;
				
			default:
			break;
		}
	}
	
	/**
	 * @see 判断网络是否连接
	 */
	public boolean isNetworkConnected() {   
		
        ConnectivityManager cm = (ConnectivityManager) 
        getSystemService(Context.CONNECTIVITY_SERVICE);   
        NetworkInfo ni = cm.getActiveNetworkInfo();   
        // Connecting counts as connected; no active network gives false.
        return ni != null && ni.isConnectedOrConnecting();   
	}	
	
	/*
     * 显示两个按钮的dialog
     */
    protected boolean showNetworkAlertDialog() {
    	
    	boolean showFlag = false;
    	if(!isNetworkConnected()){
    		
        	// The dialog is built on the first call and only reshown if hidden later; the button
        	// listeners below are set again on every call.
        	if(this.m_dialog == null){
        		
        		this.m_dialog = WindowDialogUtil.showPromptTwoBtnDialog(this, 
        				this.getString(R.string.network_not_connected), 
        				this.getString(R.string.network_setting), 
        				this.getString(R.string.common_cancel));
        		
        	}else if(!this.m_dialog.isShowing()){
        		
        		this.m_dialog.show();  
        	}
        	
        	ImageView setting = (ImageView)m_dialog.findViewById(R.id.alert_dialog_imgv_btnleft);
        	ImageView cancel = (ImageView)m_dialog.findViewById(R.id.alert_dialog_imgv_btnright);
             
        	setting.setOnClickListener(this);
        	cancel.setOnClickListener(this);
        	
        	showFlag = true;
    	}
    	// true tells onClick that the scan was blocked.
    	return showFlag;
    }
	
	/**
	 * @see 设备信息
	 */
	private void initData(String deviceid){
		
		// Registers before sending so that the reply reaches getDeviceCheckReplyCB, which also
		// dismisses the loading dialog shown next.
		settingManager.registerObserver(this);
		this.m_progressDialog = WindowDialogUtil.showLoadingDialog(this);
		// The device id is read through the main activity held by SystemRunning, not through this
		// activity.
		TelephonyManager tm = (TelephonyManager)SystemRunning.sharedSystemRunning().getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);     
		String deviceID = tm.getDeviceId();
		// Sends the scanned code, the phone device id and the last longitude and latitude, which
		// are 0 if no fix has arrived.
		settingManager.getDeviceCheck(deviceid, deviceID, m_longitude, m_latitude);
	}

	//不显示路线
	@Override
	protected boolean isRouteDisplayed() {
		
		return false;
	}

	//验证回调
	public void getDeviceCheckReplyCB(String result, String checkCode,String reason) {
		
		// The loading dialog is closed first, whatever the result.
		WindowDialogUtil.dismissLoadingDialog(this, this.m_progressDialog);
		// Only an OK result, in any letter case, saves the check code that getpreferenceData reads
		// on the next open.
		if(result.equalsIgnoreCase("OK")){
			
			Toast.makeText(this, R.string.setting_successful_verification, Toast.LENGTH_SHORT).show();
			SharedPreferences sharedPreferences = getSharedPreferences("SettingPre", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("checkCode",checkCode);
			editor.commit();
			
			this.m_scanTv.setEnabled(false);
			this.m_scanTv.setText(this.getString(R.string.setting_successful_verification));
		}else{
			
			// On failure the reason text is shown and scanning stays enabled for another try.
			Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
		}
	}

	//定位回调
	public void onLocationChanged(Location location) {

		// Null fixes are ignored and the previous coordinates are kept.
		if (location != null) {
			
			m_longitude = location.getLongitude();
			m_latitude = location.getLatitude();
		}
	}

	/**
	 * The remaining interface callbacks have empty bodies and do nothing on this screen.
	 */
	@Override
	public void pregnantRecordReplyCB(String result) {

	}

	@Override
	public void getForecastResultCB(String result, String forecast_result) {

	}

	@Override
	public void preWomanInfoReplyCB(String result) {

	}
	
	
	
}
