/*
 * Serializable bean for one pregnancy reading: its id, the float value, three integer choices for
 * menses, status and sleep, and the time as a long beside separate month, day and hour strings.
 * The long and the strings are set independently, so code that fills one must fill the others to
 * keep them describing the same moment.
 */
package com.obmevex.bean;

import java.io.Serializable;

/**
 * One pregnancy reading of Pregnant.db with the menses, status and sleep choices made for it.
 */
public class CPregnantDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String pregnantID;
	private float temValue;
	/**
	 * Stored as plain codes; no range is checked here.
	 */
	private int menses;
	private int status;
	private int sleep;
	private long time;
	private String month;
	private String day;
	private String hour;
	
	public String getPregnantID() {
		return pregnantID;
	}
	public void setPregnantID(String pregnantID) {
		this.pregnantID = pregnantID;
	}
	public float getTemValue() {
		return temValue;
	}
	public void setTemValue(float temValue) {
		this.temValue = temValue;
	}
	public int getMenses() {
		return menses;
	}
	public void setMenses(int menses) {
		this.menses = menses;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSleep() {
		return sleep;
	}
	public void setSleep(int sleep) {
		this.sleep = sleep;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
}
