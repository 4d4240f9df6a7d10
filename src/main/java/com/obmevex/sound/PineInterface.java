/*
 * Declares callbacks for a temperature value with its kind and outcome, a low-voltage notice and a
 * device id, along with two enums naming temperature kinds and results; in each enum, NONE and MAX
 * bracket the real values.
 */
package com.obmevex.sound;

public interface PineInterface {
	public enum TEM_RESULT {
		TEM_RESULT_NONE,
		TEM_RESULT_OK,
		TEM_RESULT_ERROR,
		TEM_RESULT_MAX
	}
	
	public enum PINE_TEMP_TYPE {
		PINE_TEMP_TYPE_NONE,
		PINE_TEMP_TYPE_OBJECT,
		PINE_TEMP_TYPE_ENVIR,
		PINE_TEMP_TYPE_PEOPLE,
		PINE_TEMP_TYPE_MAX
	}
	
	/********************************************
	 * 回调温度值
	 ********************************************/
	public abstract void getDeviceTemValue(PINE_TEMP_TYPE temType,float devTem,TEM_RESULT result);
	
	/********************************************
	 * 电量不足通知
	 ********************************************/
	public abstract void getLowVoltageNotice();
	
	/********************************************
	 * 回调设备id
	 ********************************************/
	public abstract void getDeviceID(String id);
}
