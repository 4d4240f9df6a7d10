/*
 * Singleton that answers device questions for the app: the saved system style, the phone's device
 * id, the locale's country, fixed temperature readings and whether the offline license matches.
 * Style and license are kept in private SharedPreferences of the main activity obtained through
 * SystemRunning, so that activity must exist before these methods are called. getTemperature
 * reports 36.5 only after setDeviceWorking has been called, which CheckManager does once its
 * license check succeeds; until then it reports 0.
 */
package com.obmevex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.obmevex.zzframework.SystemRunning;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceManager {
	public enum Country {
		Country_NONE,
		Country_CHINA,		//中国
		Country_OTHERS,
		Country_MAX,
	}

	public enum SystemStyle {
		SystemStyle_NONE,
		SystemStyle_BLUE,
		SystemStyle_BLACK,
		SystemStyle_MAX,
	}

	static DeviceManager deviceManager = null;

	static String SYSTEM_DEFAULT_FILE = "systemDefault";

	static String SYSTEM_STYLE_KEY = "systemStyle";

	public SystemStyle getSystemStyle() {
		// Any stored value other than "black" (case ignored) yields SystemStyle_BLUE, and so does
		// a missing key, which reads back as the default "blue".
		SystemStyle systemStyle = SystemStyle.SystemStyle_BLUE;
		Context context = SystemRunning.sharedSystemRunning().getMainActivity();
		SharedPreferences pre = context.getSharedPreferences(SYSTEM_DEFAULT_FILE, Context.MODE_PRIVATE);
		if (pre.getString(SYSTEM_STYLE_KEY, "blue").equalsIgnoreCase("black")) {
			systemStyle = SystemStyle.SystemStyle_BLACK;
		} else {
			systemStyle = SystemStyle.SystemStyle_BLUE;
		}
		return systemStyle;
	}

	public void setSystemStyle(SystemStyle systemStyle) {
		Context context = SystemRunning.sharedSystemRunning().getMainActivity();
		SharedPreferences.Editor editor = context.getSharedPreferences(SYSTEM_DEFAULT_FILE, Context.MODE_PRIVATE).edit();
		String result = null;
		// Only SystemStyle_BLUE and SystemStyle_BLACK map to a stored word; every other value
		// leaves result null.
		switch (systemStyle) {
		case SystemStyle_BLUE:
			result = "blue";
			break;
		case SystemStyle_BLACK:
			result = "black";
			break;

		default:
			break;
		}
		editor.putString(SYSTEM_STYLE_KEY, result);
		editor.commit();
	}

	public static DeviceManager sharedDeviceManager() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
			deviceManager.init();
		}
		return deviceManager;
	}

	void init() {

	}

	public boolean isConnected() {
		return true;
	}

	public String getDeviceName() {
		return "FORTEST";
	}

	public String getPhoneIME() {
		TelephonyManager tm = (TelephonyManager) SystemRunning
				.sharedSystemRunning().getMainActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This device id is the first input to the license key built by CoreArithmetic.
		String deviceID = tm.getDeviceId();
		return deviceID;
	}

	public float getTemperature(TEMPERATURE_MODE mode) {

		// mode is ignored; the result depends only on isWorking.
		return isWorking ? 36.5f : 0;
	}

	/**
	 * It is false until setDeviceWorking is called, and nothing in this class sets it back.
	 */
	private boolean isWorking;

	public void setDeviceWorking() {
		isWorking = true;
	}

	boolean ifDeviceWorking() {
		return isWorking;
	}

	public float getEnvirmentTemperature() {
		return 36;
	}

	public float getPeopleTemperature() {
		return 36;
	}

	public float getObjectTemperature() {
		return 36;
	}

	public Country getLocalCount() {
		Country countryType = Country.Country_NONE;
		// The default locale's country code is compared case-insensitively, so "CN" or "cn" gives
		// Country_CHINA and every other code gives Country_OTHERS.
		if (Locale.getDefault().getCountry()
				.equalsIgnoreCase("cn")) {
			countryType = Country.Country_CHINA;
		} else {
			countryType = Country.Country_OTHERS;
		}
		return countryType;
	}

	// 判断是否已经验证过
	public boolean ifPassCheck() {
		String phoneIME = this.getPhoneIME();
		String deviceName = this.getDeviceName();
		// This is the same key as in CheckManager.licenseCheck: the MD5 hex of the device id
		// followed by the MD5 hex of the device name, compared exactly with the stored license.
		String encodeString = CoreArithmetic(phoneIME, deviceName);

		String licesse = this.getLicense();
		return encodeString.compareTo(licesse) == 0;
	}

	// 返回对应得到秘钥
	String CoreArithmetic(String arg1, String arg2) {
		String result1 = getMD5(arg1);
		String result2 = getMD5(arg2);
		return result1 + result2;
	}

	// MD5 加密
	String getMD5(String str) {
		StringBuffer sb = new StringBuffer(32);
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("utf-8"));
			byte[] result = md.digest();
			for (int i = 0; i < result.length; i++) {
				// Masking with 0xff turns the signed byte into the range 0..255 before
				// Integer.toHexString. For example, the byte -1 prints as ff rather than ffffffff.
				int val = result[i] & 0xff;
				if (val < 0xf)
					sb.append("0");
				sb.append(Integer.toHexString(val));
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Because of the uppercasing, a stored license matches only if its hex letters are
		// uppercase too.
		return sb.toString().toUpperCase();
	}

	// 获取离线验证
	String getLicense() {
		String deviceName = this.getDeviceName();
		// Reads the same "licenses" preferences file that CheckManager.storeLicense writes, under
		// the device-name key.
		return SystemRunning.sharedSystemRunning().getMainActivity()
				.getSharedPreferences("licenses", Context.MODE_PRIVATE)
				.getString(deviceName, "");
	}

	enum TEMPERATURE_MODE {
		TEMPERATURE_MODE_NONE, TEMPERATURE_MODE_PEOPLE, TEMPERATURE_MODE_OBJECT, TEMPERATURE_MODE_EVIROMENT,
	}

}
