/*
 * Serializable holder pairing a group's row id with its display name.
 */
package com.obmevex.bean;

import java.io.Serializable;

public class CGroupDTO implements Serializable{
	private static final long serialVersionUID = 1L;

	public String groupID;
	public String groupName;
}
