/*
 * Keeps one shared, lazily made stack of open activities; finishing the top one both removes it
 * from the stack and calls finish on it unless it is already finishing.
 */
package com.obmevex.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the open CBaseActivity screens: each adds itself on create and removes itself on
 * destroy; finishActivity() closes the screen on top, so calling it several times steps back
 * through the screens.
 */
public class CAppManager {
	private static CAppManager instance = null;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static CAppManager getAppManager() {
		if (instance == null) {
			instance = new CAppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束栈顶的Activity */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removal happens even when the activity is already finishing, so a screen closed by
			// other means is still dropped here.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
