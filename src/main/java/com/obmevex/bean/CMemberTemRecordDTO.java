/*
 * Serializable bean for one member and one day: the id and name, the day string, three float
 * readings and a list of reading texts. Nothing keeps the three floats and the list in step;
 * whoever fills the bean decides both.
 */
package com.obmevex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A member's readings of one day for the day list and the export: the three newest and all of them as text.
 */
public class CMemberTemRecordDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String memberID;
	private String memberName;
	private String day;
	private float firstTem;
	private float secondTem;
	private float thirdTem;
	private ArrayList<String> temList;
	
	public String getMemberID() {
		return memberID;
	}
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public float getFirstTem() {
		return firstTem;
	}
	public void setFirstTem(float firstTem) {
		this.firstTem = firstTem;
	}
	public float getSecondTem() {
		return secondTem;
	}
	public void setSecondTem(float secondTem) {
		this.secondTem = secondTem;
	}
	public float getThirdTem() {
		return thirdTem;
	}
	public void setThirdTem(float thirdTem) {
		this.thirdTem = thirdTem;
	}
	public ArrayList<String> getTemList() {
		return temList;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list also change this
	 * record.
	 */
	public void setTemList(ArrayList<String> temList) {
		this.temList = temList;
	}
}
