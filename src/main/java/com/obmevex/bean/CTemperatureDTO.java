/*
 * Serializable bean for one reading: its own id, the user, group and measure ids it belongs to,
 * the float value, and the time in a long next to month, day and hour strings. None of the setters
 * checks or derives anything, so the strings agree with the time only if the code that fills the
 * bean makes them agree.
 */
package com.obmevex.bean;

import java.io.Serializable;

/**
 * One row of table_temprecord: a reading of a user (or of a group member in a round), with the
 * time it was taken and its month, day and hour strings used to group the charts.
 */
public class CTemperatureDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String temperatureID;
	private String userID;
	/**
	 * The bean does not require either the user id or the group id; a reading may carry one or
	 * both.
	 */
	private String groupID;
	private String measureID;
	private float temValue;
	private long time;
	private String month;
	private String day;
	private String hour;
	
	public String getTemperatureID() {
		return temperatureID;
	}
	public void setTemperatureID(String temperatureID) {
		this.temperatureID = temperatureID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getMeasureID() {
		return measureID;
	}
	public void setMeasureID(String measureID) {
		this.measureID = measureID;
	}
	public float getTemValue() {
		return temValue;
	}
	public void setTemValue(float temValue) {
		this.temValue = temValue;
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
