/*
 * Serializable holder of an id, name, float value and tag; the four-argument constructor fills all
 * four fields in one call.
 */
package com.obmevex.bean;

import java.io.Serializable;

public class CMilkDTO implements Serializable{
	private static final long serialVersionUID = 1L;

	public String milkID;
	public String milkName;
	public float temValue;
	public String tag;
	
	public CMilkDTO() {
	}
	
	public CMilkDTO(String id, String name, float value, String tag) {
		this.milkID = id;
		this.milkName = name;
		this.temValue = value;
		this.tag = tag;
	}
}
