/*
 * Serializable record of a member: name, sex, latest float temperature value, its time, and the
 * owning group id.
 */
package com.obmevex.bean;

import java.io.Serializable;

public class CMembersDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String membersID;
	public String membersName;
	public String sex;
	public float temValue;
	public long time;
	public String groupID;
}
