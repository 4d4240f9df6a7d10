/*
 * Serializable holder of a user's id, name, sex and a tag string.
 */
package com.obmevex.bean;

import java.io.Serializable;

public class CUserDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String userID;
	public String userName;
	public String sex;
	public String tag;
}
