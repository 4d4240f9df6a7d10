/*
 * Mutable record of one temperature reading, holding its id, value, time and a UserInfo.UserState.
 * The data is exposed both as public fields and through getters and setters.
 */
package com.obmevex.base;

public class TemperatureRecord {
	public int recordID;

	public float recordValue;

	public Long time;

	public UserInfo.UserState userState;

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public float getRecordValue() {
		return recordValue;
	}

	public void setRecordValue(float recordValue) {
		this.recordValue = recordValue;
	}

	public long getTime() {
		// time is a boxed Long, so this unboxing throws NullPointerException if time was never
		// set.
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public UserInfo.UserState getUserState() {
		return userState;
	}

	public void setUserState(UserInfo.UserState userState) {
		this.userState = userState;
	}

}
