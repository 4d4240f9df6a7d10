/*
 * Serializable holder for one measurement session, giving its row id and the id of the group it
 * belongs to, both kept as strings.
 */
package com.obmevex.bean;

import java.io.Serializable;

public class CMeasureDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	private String measureID;
	private String groupID;
	
	public String getMeasureID() {
		return measureID;
	}
	public void setMeasureID(String measureID) {
		this.measureID = measureID;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
}
