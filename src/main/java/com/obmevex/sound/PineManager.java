/*
 * Tracks a headset-connected thermometer through the shared PineDatas object. While a wired
 * headset with a microphone is plugged in, it keeps CService running and a receiver registered for
 * its data broadcasts, and it stops both on unplug. Command methods write three bytes into
 * PineDatas.tx_data and raise if_snd_cmd for another component to send. Each data broadcast stamps
 * m_time, which isDeviceConnect checks, and notifies the delegate; readings come from PineDatas
 * with a stored correction added. sharedPineManager must come first, and managerRelease tears
 * everything down.
 */
package com.obmevex.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.obmevex.zzframework.SystemRunning;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PineManager {
	/**
	 * Shared singleton holding the plug state, the tx_data command buffer with its if_snd_cmd
	 * flag, and the latest readings; assigned in managerInit.
	 */
	PineDatas pineDatas = null;
	boolean isPeopleMode = true;
	/**
	 * Non-null only while CService is started, so setDelegate and unSetDelegate touch
	 * CService.delayTime only then.
	 */
	Intent service = null;
	PineInterface m_delegate = null;
	private BroadcastReceiver headsetPlugReceiver;
	private PineDeviceBroadRecceiver receiver;

	Timer timer = null;
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			creatServices();

			timer.cancel();
			timer = null;
		}
	};

	Timer time = null;
	/**
	 * Time in milliseconds of the last data broadcast; 0 means none has arrived, which
	 * isDeviceConnect reads as disconnected.
	 */
	Long m_time = (long) 0;
	static PineManager pineManager = null;

	public void managerRelease() {
		Context context = SystemRunning.sharedSystemRunning().getMainActivity();
		if(headsetPlugReceiver != null)
		{
			context.unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		destroyServices();
		// Cleared so the next sharedPineManager call builds and initializes a fresh manager.
		pineManager = null;
	}
	public static PineManager sharedPineManager() {
		// Created lazily; managerInit needs SystemRunning's main activity to exist by the first
		// call.
		if (pineManager == null) {
			pineManager = new PineManager();
			pineManager.managerInit();
		}
		return pineManager;
	}
	public void destroyServices() {
		// 停止服务并注销数据广播接收
		if (service != null && receiver != null) {
			Context context = SystemRunning.sharedSystemRunning()
					.getMainActivity();
			// Runs only when both the service and the data receiver are set, and leaves both null
			// so creatServices can start them again.
			context.stopService(service);
			service = null;
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void creatServices() {
		System.out.println("###########Start Service begin###############");
		// Nothing starts without a headset; the null checks below start the service and register
		// the receiver at most once however often this runs.
		if (pineDatas.if_plug_in == false)
			return;
		System.out.println("###########Start Service###############");
		Context context = SystemRunning.sharedSystemRunning().getMainActivity();
		if (service == null) {
			service = new Intent(context, CService.class); // 实例化组件，准备开始服务了
			context.startService(service); // 启动服务
		}
		if (receiver == null) {
			receiver = new PineDeviceBroadRecceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.MY_RECEIVER");
			context.registerReceiver(receiver, filter);
		}
	}

	void managerInit() {
		pineDatas = PineDatas.sharedPineDatas();
		// if_plug_in is true only with a headset in, so the creatServices call below starts the
		// services only then; later plug events start and stop them.
		pineDatas.if_plug_in = false;
		AudioManager audioManager = (AudioManager) SystemRunning
				.sharedSystemRunning().getMainActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		// 插入耳机判断
		if (audioManager.isWiredHeadsetOn()) {
			pineDatas.if_plug_in = true;
		}
		
		//注册插拔耳机消息
		registerHeadsetBroadcase();
		creatServices();
	}
	public void setDelegate(PineInterface delegate) {
		m_delegate = delegate;
		// CService.delayTime is set to -1 while a delegate is attached and to 1000 once it is
		// removed.
		if (service != null)
			CService.delayTime = -1;
	}
	public void unSetDelegate() {
		m_delegate = null;
		if (service != null)
			CService.delayTime = 1000;
	}

	// 接收耳机插拔广播，插入时启动服务，拔出时停止服务
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				String name = intent.getStringExtra("name");
				int microphone = intent.getIntExtra("microphone", -1);
				String logInfo = "st=" + Integer.toString(state) + " nm="
						+ name + " mic=" + Integer.toString(microphone);
				Log.d("dbg", logInfo);
				// Missing extras read as -1 and match neither branch. A plug with no microphone
				// (state 1, microphone 0) changes nothing, while any unplug (state 0) stops the
				// services.
				if ((state == 1) && (microphone == 1)) {
					pineDatas.if_plug_in = true;
					creatServices();
					System.out.println("############in################");
				} else if (state == 0) {
					pineDatas.if_plug_in = false;
					destroyServices();
					System.out.println("############out################");
				}
			}
		}
	}

	// ///////////注册耳机插拔广播
	void registerHeadsetBroadcase() {
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			SystemRunning.sharedSystemRunning().getMainActivity()
					.registerReceiver(headsetPlugReceiver, filter);
		}
	}

	// /////////////////////////数据CService广播数据接收
	private class PineDeviceBroadRecceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String str_rev = bundle.getString("result");
			context = SystemRunning.sharedSystemRunning().getMainActivity();
			// Stamps the arrival time for isDeviceConnect; the delegate then gets a people-type
			// reading with value 0 and an OK result.
			m_time = (long) 0;
			Calendar ca = Calendar.getInstance();
			m_time = ca.getTimeInMillis();

			if (m_delegate != null) {
				m_delegate.getDeviceTemValue(
						PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE, 0,
						PineInterface.TEM_RESULT.TEM_RESULT_OK);
			}
		}
	}

	// ////////////////////////Pine Manager基本服务
	public String getTempByType(PineInterface.PINE_TEMP_TYPE temType) {
		String temValue = null;
		switch(temType)
		{
		case PINE_TEMP_TYPE_PEOPLE:
			break;
		case PINE_TEMP_TYPE_ENVIR:
			break;
		}

		return temValue;
	}
	// /////////////////////////下发指令函数
	public void openPineDevice() {
		System.out.println("send open device cmd!");
		// Each command writes all three bytes before raising if_snd_cmd, so the flag is seen only
		// once the bytes are in place.
		pineDatas.tx_data[0] = 0xff;
		pineDatas.tx_data[1] = 0x00;
		pineDatas.tx_data[2] = 0x00;
		pineDatas.if_snd_cmd = true;
	}

	public void closePineDevice() {
		pineDatas.tx_data[0] = 0xff;
		pineDatas.tx_data[1] = 0x00;
		// The third byte is the XOR of the first two: 0xff ^ 0x00 = 0xff.
		pineDatas.tx_data[2] = pineDatas.tx_data[0] ^ pineDatas.tx_data[1];
		pineDatas.if_snd_cmd = true;
	}

	public void changePineDeviceTemMode() {
		pineDatas.tx_data[0] = 0xff;
		pineDatas.tx_data[1] = 0xfc;
		// 0xff ^ 0xfc = 0x03.
		pineDatas.tx_data[2] = pineDatas.tx_data[0] ^ pineDatas.tx_data[1];
		pineDatas.if_snd_cmd = true;
	}

	public void measureTemperature() {
		System.out.println("get temperature!");
		pineDatas.tx_data[0] = 0xff;
		pineDatas.tx_data[1] = 0xfe;
		// 0xff ^ 0xfe = 0x01.
		pineDatas.tx_data[2] = pineDatas.tx_data[0] ^ pineDatas.tx_data[1];
		pineDatas.if_snd_cmd = true;
	}

	// /////////////////////数据接收相关函数
	public boolean isDeviceConnect() {
		boolean result = false;
		if (m_time == 0) {
			result = false;
		} else {
			Calendar ca = Calendar.getInstance();
			Long time = ca.getTimeInMillis();
			// Connected means the last broadcast came less than 10000 ms ago: 9999 ms gives true,
			// 10000 ms gives false.
			result = (time - m_time) < 10000 ? true : false;
		}
		return result;
	}
	public float getBodyTem() {
		return corrected(pineDatas.m_bodyTem);
	}

	public float getObjectTem() {
		return corrected(pineDatas.m_objectTem);
	}

	/** The correction steps in tenths, so the corrected reading is rounded to a tenth. */
	private float corrected(float tem) {
		// Example: reading 36.54 with correction 0.3 gives 368.4 after scaling, rounds to 368, and
		// returns 36.8.
		return Math.round((tem +getTemDeviant())*10)/10f;
	}

	public float getEnTem() {
		// Unlike the body and object readings, this value gets no correction and no rounding.
		return pineDatas.m_enTem ;
	}
	
	private float getTemDeviant() 
	{
		float correctionCode = 0.0f;
		// Read from preferences on every call, so a newly saved correction affects the next
		// reading; it is 0 when none was saved.
		SharedPreferences sharedPreferences = SystemRunning.sharedSystemRunning().getMainActivity().getSharedPreferences("correctionCode_prf", Context.MODE_PRIVATE);
		correctionCode = sharedPreferences.getFloat("correctionCode", 0.0f);
		return correctionCode;
	}
	
	public String getBodyTemShow() {
		return String.valueOf(getBodyTem());
	}

	public String getObjectTemShow() {	
		return String.valueOf(getObjectTem());
	}

	public String getEnTemShow() {		
		float value=getEnTem();
		Log.v("tem",value+"");
		return String.valueOf(value);
	}
}
