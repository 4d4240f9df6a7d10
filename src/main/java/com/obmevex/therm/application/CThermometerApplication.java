/*
 * Reads two saved settings, the verification code and the first-use date, and offers the date
 * helpers used with them: today's date in the same yyyy-MM-dd form, and the whole-day gap between
 * two such dates, so callers can count the days since first use.
 */
package com.obmevex.therm.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.obmevex.util.DateManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序的Application: the verification code, the first-use date of the trial and the language.
 */
public class CThermometerApplication extends Application {

	/**
	 * The verification code that CSettingActivity saves at SettingPre/checkCode once the server
	 * has accepted the device; "" when the device is not verified.
	 */
	public String getpreferenceData() {
		SharedPreferences sharedPreferences = getSharedPreferences("SettingPre", MODE_PRIVATE);
		return sharedPreferences.getString("checkCode", "");
	}

	/**
	 * The first-use date (yyyy-MM-dd) that CFirstStartPageActivity saves at FirstStartTime/time;
	 * today when it is not saved yet.
	 */
	public String getFirstTime() {
		SharedPreferences setting = getSharedPreferences("FirstStartTime", MODE_PRIVATE);
		// With no saved date the default is today, so the gap from first use comes out as 0.
		return setting.getString("time", getSystemTime());
	}

	/** 今天的日期 (yyyy-MM-dd) */
	public String getSystemTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/** 两个日期 (yyyy-MM-dd) 之间相差的天数 */
	public int getGapCount(String startDate, String endDate) {
		long gap = DateManager.getDayToDate(endDate) - DateManager.getDayToDate(startDate);
		// Rounding instead of truncating keeps a short day whole: 86400000 ms gives 1, and
		// 82800000 ms (23 hours) gives 0.958, which also rounds to 1.
		return (int) Math.round(gap / (24 * 60 * 60 * 1000.0));
	}

	/** true when the phone's language is not Chinese: the us_ images and the English lists. */
	public boolean checkLanguage() {
		return !Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
	}
}
