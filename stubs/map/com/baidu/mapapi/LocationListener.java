/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no package registry serves. It has only
 * the members CSettingActivity calls, and hands location on from Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.location.Location;

/**
 * Receives location fixes from MKLocationManager.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
