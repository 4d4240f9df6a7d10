/*
 * Lazily created single holder for a Context set by setMainActivity; sharedSystemRunning creates
 * the instance on first call and returns that same one afterward.
 */
package com.obmevex.therm;

import android.content.Context;

/**
 * 程序全局变量保持
 * 
 */

public class SystemRunning {
	static SystemRunning systemRunning;// 本身

	private Context mainActivity;

	// 获得对象
	public static SystemRunning sharedSystemRunning() {

		if (systemRunning == null) {
			systemRunning = new SystemRunning();
		}

		return systemRunning;
	}

	public Context getMainActivity() {

		return mainActivity;
	}

	public void setMainActivity(Context mainActivity) {

		this.mainActivity = mainActivity;
	}
}
