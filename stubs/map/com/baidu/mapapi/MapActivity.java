/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no package registry serves. It has only
 * the members CSettingActivity calls, and hands location on from Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.app.Activity;

/**
 * Base of a screen that uses the map manager.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Ties the screen to the manager. No map view is drawn by this stand-in, so there is nothing
	 * to set up.
	 */
	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
