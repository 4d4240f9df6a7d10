/*
 * Serializable profile of one user, holding a name, an icon path, a state enum and a public
 * numeric ID. getUserStateString turns the state into display text taken from the main activity's
 * string resources, which SystemRunning must already hold.
 */
package com.obmevex.base;

import android.content.Context;

import com.obmevex.therm.R;
import com.obmevex.zzframework.SystemRunning;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private String userName;
	private String iconPath;
	private UserState userState;
	public int userID;
	public enum UserState{
		NONE,NORMAL,FEVER,PREGNANCY
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public UserState getUserState() {
		return userState;
	}
	public String getUserStateString(){
		Context context=SystemRunning.sharedSystemRunning().getMainActivity();
		// Preset to the NONE text. Each enum case overwrites it, so this default only shows if a
		// constant is added to UserState without a matching case.
		String stateName=context.getResources().getString(R.string.statenone);
		// userState stays null until setUserState is called; that counts as NONE.
		switch(userState == null ? UserState.NONE : userState){
		case NONE:
			stateName=context.getResources().getString(R.string.statenone);
			break;
		case NORMAL:
			stateName=context.getResources().getString(R.string.statenormal);
			break;
		case FEVER:
			stateName=context.getResources().getString(R.string.statefever);
			break;
		case PREGNANCY:
			stateName=context.getResources().getString(R.string.statepregnancy);
			break;	
		
		}
		return stateName;
	}
	public void setUserState(UserState userState) {
		this.userState = userState;
	}
	
	
}
