/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no package registry serves. It has only
 * the members CSettingActivity calls, and hands location on from Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.app.Application;

/**
 * Owns the location manager. start and stop turn its updates on and off; destroy ends them.
 */
public class BMapManager {

	private MKLocationManager m_locationManager = null;

	public BMapManager(Application application) {

		m_locationManager = new MKLocationManager(application);
	}

	/**
	 * The key is checked by Baidu's servers in the real SDK; the stand-in needs none, and the
	 * listener for key results may be null.
	 */
	public boolean init(String key, Object generalListener) {

		return true;
	}

	public boolean start() {

		m_locationManager.start();
		return true;
	}

	public boolean stop() {

		m_locationManager.stop();
		return true;
	}

	public void destroy() {

		m_locationManager.destroy();
	}

	public MKLocationManager getLocationManager() {

		return m_locationManager;
	}
}
