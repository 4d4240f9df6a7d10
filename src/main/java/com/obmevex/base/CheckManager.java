/*
 * Decides whether this device holds a matching offline license and, if so, switches the shared
 * DeviceManager into its working state. The expected key is the uppercase hex MD5 of the phone's
 * device id followed by that of the device name. licenseCheck compares this key with the string
 * stored under the device name in the "licenses" preferences. The singleton runs the check once,
 * from init, when it is first requested.
 */
package com.obmevex.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmevex.zzframework.SystemRunning;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckManager {
	private static CheckManager checkManager = null;
	
	private CheckInterface checkObsever = null;
	
	DeviceManager deviceManager = null;
	
	public static CheckManager sharedCheckManager(){
		// init runs right after construction, so deviceManager is set before any caller receives
		// the instance.
		if(checkManager == null){
			checkManager = new CheckManager();
			checkManager.init();
		}
		return checkManager;
	}
	
	void init(){
		deviceManager = DeviceManager.sharedDeviceManager();
		if(licenseCheck()){
			deviceManager.setDeviceWorking();
		}
	}
	
	public CheckInterface getCheckObsever() {
		return checkObsever;
	}

	public void setCheckObsever(CheckInterface checkObsever) {
		this.checkObsever = checkObsever;
	}

	void storeLicense(String licenseContent){
		String deviceName = deviceManager.getDeviceName();
		// Entries are keyed by device name, so each device name keeps its own license entry.
		// commit writes synchronously before returning.
		SharedPreferences.Editor editor = SystemRunning.sharedSystemRunning().getMainActivity().getSharedPreferences("licenses", Context.MODE_PRIVATE).edit();
		editor.putString(deviceName, licenseContent);
		editor.commit();
	}
	
	String getLicense(){
		String deviceName = deviceManager.getDeviceName();
		return SystemRunning.sharedSystemRunning().getMainActivity().getSharedPreferences("licenses", Context.MODE_PRIVATE).getString(deviceName,"");
	}

	public boolean licenseCheck(){
		String phoneIME  = deviceManager.getPhoneIME();
		String deviceName  = deviceManager.getDeviceName();
		String encodeString = CoreArithmetic(phoneIME,deviceName);
		
		String licesse = getLicense();
		// compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
		// match against the stored text.
		return encodeString.compareTo(licesse) == 0;
	}
	
	// 返回对应得到秘钥
	String CoreArithmetic(String arg1, String arg2){
		String result1 = getMD5(arg1);
		String result2 = getMD5(arg2);
		return result1 + result2;
	}
	
	String getMD5(String str) {
        StringBuffer sb = new StringBuffer(32);
        try {
			
        	MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(str.getBytes("utf-8"));
			byte[] result = md.digest();
			for (int i = 0; i < result.length; i++) {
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
		return sb.toString().toUpperCase();
    }
}
